/*
 * Minimal request body that names a battle by its code and event id.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence.model;

public class BattleReq {
    public String code;                 //バトルコード（１）
    public String defenceEventId;       //ディフェンスイベントID（１）
}
