/*
 * Request body for creating a battle, carrying the battle code, event id, client version, boss id,
 * level and hit points, arrival time and reward. Unlike the response models it has no
 * ignoreUnknown annotation. toString prints every field, including the nested Reward.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence.model;

public class BattleCreateReq {
    public String code;
    public String defenceEventId;
    public String clientVersion;
    public int bossId;
    public int bossLv;
    public int bossHp;
    public long reachedAt;
    public Reward reward;

    @Override
    public String toString() {
        return "BattleCreateReq{" +
                "code='" + code + '\'' +
                ", defenceEventId='" + defenceEventId + '\'' +
                ", clientVersion='" + clientVersion + '\'' +
                ", bossId=" + bossId +
                ", bossLv=" + bossLv +
                ", bossHp=" + bossHp +
                ", reachedAt=" + reachedAt +
                ", reward=" + reward +
                '}';
    }
}
