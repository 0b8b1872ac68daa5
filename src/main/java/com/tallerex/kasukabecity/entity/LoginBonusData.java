/*
 * Jackson bean; the id and the time start at zero until a bonus is recorded.
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Last login bonus received.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginBonusData {
    public int last_login_bonus_id;
    /** Epoch milliseconds. */
    public long last_reward_get_time;
}
