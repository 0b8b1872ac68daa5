/*
 * Derives running totals from the level rows held under the "level" key. Each public query pairs a
 * FieldCount that reads one Level field with one of two walks. count adds that field over every
 * level up to a given id. getLv walks the levels in id order until a running total reaches a
 * target, then returns that level's id.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.badlogic.gdx.utils.Array;

import java.util.Comparator;

public class LevelHolder extends AbstractHolder<Level> {
    public static final LevelHolder INSTANCE = new LevelHolder();

    public LevelHolder() {
        super("level", Level.class);
    }

    public int currentHanatumiCount(int level) {
        // Spots are cumulative: with added_ohana_spot 1, 0 and 2 on levels 1 to 3, level 2 gives 1
        // and level 3 gives 3.
        return count(level, new FieldCount() {
            @Override
            public int count(Level level) {
                return level.added_ohana_spot;
            }
        });
    }

    public int currentHamabeCount(int level) {
        return count(level, new FieldCount() {
            @Override
            public int count(Level level) {
                return level.added_hamabe_spot;
            }
        });
    }

    public int currentUnlockArea(int level) {
        return count(level, new FieldCount() {
            @Override
            public int count(Level level) {
                return level.unlocked_valley_size_id;
            }
        });
    }


    public int limitTakibiUpgrade(int level) {
        return count(level, new FieldCount() {
            @Override
            public int count(Level level) {
                return level.up_takibi_lv_limit;
            }
        });
    }

    public int limitDiyUpgrade(int level) {
        return count(level, new FieldCount() {
            @Override
            public int count(Level level) {
                return level.up_diy_lv_limit;
            }
        });
    }

    public int limitKnitUpgrade(int level) {
        return count(level, new FieldCount() {
            @Override
            public int count(Level level) {
                return level.up_knit_lv_limit;
            }
        });
    }

    public int getHamabeRequiredLv(final int target) {
        return getLv(target, new FieldCount() {
            @Override
            public int count(Level level) {
                return level.added_hamabe_spot;
            }
        });
    }


    public int getHanaRequiredLv(final int target) {
        return getLv(target, new FieldCount() {
            @Override
            public int count(Level level) {
                return level.added_ohana_spot;
            }
        });
    }

    private int getLv(int target, FieldCount field) {
        // Sorted into a local array because the running total must follow id order, which the
        // map's values need not keep.
        Array<Level> levels = this.map.values().toArray();
        levels.sort(new Comparator<Level>() {
            @Override
            public int compare(Level o1, Level o2) {
                return o1.id - o2.id;
            }
        });

        // The total starts at 1 rather than 0. With per-level values 1, 0, 2 and target 3, it
        // reads 2, 2, then 4, and returns level 3's id; a target of 1 or less is met at the lowest
        // level when that level's value is not negative.
        int total = 1;
        for (Level level : levels) {
            total += field.count(level);
            if (total >= target) {
                return level.id;
            }
        }
        return 1000; // no level reaches the target
    }

    private int count(int level, FieldCount field) {
        int total = 0;
        for (Level stLv : findAll()) {
            // The test is inclusive, and iteration order does not matter because only a sum is
            // taken; a level below every id gives 0.
            if (stLv.id <= level) {
                total += field.count(stLv);
            }
        }
        return total;
    }

    /**
     * Reads one int field from a Level, so count and getLv can run the same walk over different
     * columns.
     */
    private interface FieldCount {
        int count(Level level);
    }


}
