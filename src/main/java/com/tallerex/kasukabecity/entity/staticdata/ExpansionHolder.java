/*
 * Holds Expansion records from "expansion" behind a shared INSTANCE, with no filter.
 */
package com.tallerex.kasukabecity.entity.staticdata;

public class ExpansionHolder extends AbstractHolder<Expansion> {

    public static final ExpansionHolder INSTANCE = new ExpansionHolder();

    public ExpansionHolder() {
        super("expansion", Expansion.class);
    }


}
