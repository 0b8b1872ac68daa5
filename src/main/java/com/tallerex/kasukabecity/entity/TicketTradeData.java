/*
 * Saved ticket trade state. It has no ignoreUnknown annotation, unlike most entities here.
 * deco_update_at is a boxed Long that starts at 0. The traded reward ids form a set, so a repeated
 * id is kept once.
 */
package com.tallerex.kasukabecity.entity;

import com.tallerex.kasukabecity.entity.staticdata.TradeDeco;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TicketTradeData {
    public Long deco_update_at = 0L;
    public boolean new_lineup;
    public List<TradeDeco> random_decos = new ArrayList<>();
    public Set<Integer> traded_reward_id = new HashSet<>();
}
