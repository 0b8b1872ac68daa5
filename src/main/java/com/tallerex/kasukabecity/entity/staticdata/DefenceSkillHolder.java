/*
 * Holds DefenceSkill records from "defence_skill" behind a shared INSTANCE, with no filter and no
 * extra lookups.
 */
package com.tallerex.kasukabecity.entity.staticdata;

public class DefenceSkillHolder extends AbstractHolder<DefenceSkill> {
    public static final DefenceSkillHolder INSTANCE = new DefenceSkillHolder();

    public DefenceSkillHolder() {
        super("defence_skill", DefenceSkill.class);
    }
}
