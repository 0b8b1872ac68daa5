/*
 * Step ids for the expedition-house tutorial, saved as story progress and matched against script
 * target ids. The listener compares them with < and ==, so their numeric order matters more than
 * the order they are declared in; MOVED_TO_EXPEDITION_CHARA, for example, is 70 and sorts below
 * TAPPED_FARM_CHARA at 75.
 */
package com.tallerex.kasukabecity.scene.expedition.house.tutorial;

public class ExpeditionHouseTutorialStatus {
    private ExpeditionHouseTutorialStatus() {}
    public static final int GOT_EXPANSION_ITEM = 10;
    public static final int RELEASE_AREA_2 = 20;
    public static final int TAPPED_EXPEDTION_HOUSE = 30;
    public static final int TAPPED_DOOR = 40;
    public static final int TAPPED_CHARA = 50;
    public static final int TAPPED_OK = 55;
    public static final int MOVED_TO_FARM = 65;
    public static final int TAPPED_FARM_CHARA = 75;
    public static final int MOVED_TO_EXPEDITION_CHARA = 70;
    public static final int COMPLETE = 100;


}
