/*
 * Holds one battle record read from JSON: boss id and level, current and maximum hit points, an
 * arrival time, a reward, a state code and a creation time. Because unknown properties are
 * ignored, Jackson skips any JSON property the class lacks. toString prints every field for
 * logging.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Battle {
    public long id;
    public String code;
    public String clientVersion;
    public int bossId;
    public int bossLv;
    public int hp;
    public int maxHp;
    public long reachedAt;
    /**
     * May be null; string concatenation in toString then prints "null" instead of calling
     * Reward.toString.
     */
    public Reward reward;
    public int state;
    public long createdAt;

    @Override
    public String toString() {
        return "Battle{" +
                "id=" + id +
                ", code='" + code + '\'' +
                ", clientVersion='" + clientVersion + '\'' +
                ", bossId=" + bossId +
                ", bossLv=" + bossLv +
                ", hp=" + hp +
                ", maxHp=" + maxHp +
                ", reachedAt=" + reachedAt +
                ", reward=" + reward +
                ", state=" + state +
                ", createdAt=" + createdAt +
                '}';
    }
}
