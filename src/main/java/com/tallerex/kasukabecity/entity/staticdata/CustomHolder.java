/*
 * Holds Custom records from "custom" behind a shared INSTANCE, accepts only enabled ones and
 * filters by skill type.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.badlogic.gdx.utils.Array;

public class CustomHolder extends AbstractHolder<Custom> {
    public static final CustomHolder INSTANCE = new CustomHolder();

    public CustomHolder() {
        super("custom", Custom.class);
    }

    /**
     * Answers true only for an enable_flag of exactly 1; 0, 2 or a negative value answer false.
     */
    @Override protected boolean custom(Custom data) {
        return (data.enable_flag == 1);
    }

    public Array<Custom> findBySkillType(int skillType) {
        // Array.of(Custom.class) gives a typed backing array; when nothing matches the array stays
        // empty.
        Array<Custom> ret = Array.of(Custom.class);
        for (Custom data : findAll()) {
            if (data.skill_type == skillType) ret.add(data);
        }
        return ret;
    }

}
