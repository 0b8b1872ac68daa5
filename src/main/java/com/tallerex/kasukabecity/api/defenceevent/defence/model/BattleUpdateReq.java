/*
 * Request body for reporting battle progress. It names the battle by numeric id and code and
 * carries score, target type and damage, three byte-array payloads, user core data, a list of Help
 * entries and a list of ApiDetail measurements. It defines no toString, so logging it shows only
 * the default class-name-and-hash form.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence.model;

import com.tallerex.kasukabecity.entity.ApiDetail;
import com.tallerex.kasukabecity.entity.CoreData;

import java.util.List;

public class BattleUpdateReq {
    public long battleId;
    public String code;                         //バトルコード（１）
    public String defenceEventId;               //ディフェンスイベントID（１）
    public String clientVersion;                //クライアントのバージョン（１）
    public String uuid;
    public int point;                           //スコア（１）
    public int targetType;                      //ユニット種類（１） 1:支援ユニット　2:抱き着きユニット
    public int damage;                          //ダメージ値（１） headHp + bodyHp
    public byte[] tiles;                        //エリア進行状況データ 暗号化したJSON（１）
    public byte[] tiles2;                       //バトルデバッグ情報
    public byte[] userData;                     //ユーザーデータ（１）
    public CoreData coreData;                   //ユーザーデータ
    public List<Help> helps;                    //ヘルプデータ
    public List<ApiDetail> details;             //不正対策用の計測データのフォーマットそのものを準拠
}
