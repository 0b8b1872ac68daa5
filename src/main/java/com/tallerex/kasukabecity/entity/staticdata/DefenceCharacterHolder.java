/*
 * Holds DefenceCharacter records from "defence_character" behind a shared INSTANCE.
 */
package com.tallerex.kasukabecity.entity.staticdata;

public class DefenceCharacterHolder extends AbstractHolder<DefenceCharacter> {
    public static final DefenceCharacterHolder INSTANCE = new DefenceCharacterHolder();

    public DefenceCharacterHolder() {
        super("defence_character", DefenceCharacter.class);
    }

    @Override
    protected boolean custom(DefenceCharacter data) {
        if (data.enable_flag == 1) return true;
        else return false;
    }
}
