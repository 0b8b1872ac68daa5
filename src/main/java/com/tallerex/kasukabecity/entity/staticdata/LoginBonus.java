/*
 * Holds one login-bonus row with its order, sheet and reward codes, reward type and value;
 * compareTo sorts rows by ascending id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginBonus implements Comparable<LoginBonus> {

    public int id;
    public int order;
    public int sheet_code;
    public int reward_code;
    public int reward_type;

    public int reward_value;

    @Override
    public int compareTo(LoginBonus o) {
        return this.id - o.id;
    }
}
