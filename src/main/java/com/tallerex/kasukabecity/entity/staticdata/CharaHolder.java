/*
 * Holds Chara records from the "character" source behind a shared INSTANCE. It accepts a record
 * only when its id is a starter id or SearchCharacterHolder knows it, and it finds the starter set
 * or the members of a group.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.constant.Constants;

import java.io.IOException;

public class CharaHolder extends AbstractHolder<Chara> {
    public static final CharaHolder INSTANCE = new CharaHolder();

    static {
        // Static initializers run in textual order, so this load runs once, after INSTANCE above
        // has been constructed.
        try {
            // SearchCharacterHolderを読み込んでおく
            SearchCharacterHolder.INSTANCE.load();
        } catch (IOException e) {
        }
    }

    public CharaHolder() {
        super("character", Chara.class);
    }

    /**
     * Checks Constants.INIT_CHARA_IDS first, then answers whether SearchCharacterHolder.findById
     * returns non-null for the id.
     */
    @Override protected boolean custom(Chara data) {
        for (int init_id : Constants.INIT_CHARA_IDS) {
            if (init_id == data.id)
                return true;
        }
        return (SearchCharacterHolder.INSTANCE.findById(data.id) != null);
    }

    /**
     * Adds one entry per starter id, in the order of INIT_CHARA_IDS, holding whatever findById
     * returns for it.
     */
    public Array<Chara> findInitialCharacters() {
        Array<Chara> ret = new Array<Chara>();
        for (int init_id : Constants.INIT_CHARA_IDS) {
            ret.add(findById(init_id));
        }
        return ret;
    }

    /**
     * Linear scan over findAll; an unmatched group id gives an empty array.
     */
    public Array<Chara> findByGroupCharacterId(int groupCharacterId) {
        Array<Chara> ret = new Array<Chara>();
        for (Chara data : findAll()) {
            if (data.group_character_id == groupCharacterId) ret.add(data);
        }
        return ret;
    }
}
