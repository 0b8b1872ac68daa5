/*
 * Plays levelled players on a Device through the Nohara house menu: a reform, and painting a
 * stored bench red. Each test checks what is spent and received against CustomHolder, PaintHolder
 * and SettingHolder data. It then pauses and destroys the game, starts again, and reads the saved
 * result. openHouse taps the house and works through whatever story starts: it closes help pages,
 * follows arrows, or taps a fixed point. The house's first visit plays the reform story, so the
 * paint test plays that first when it has not been done. store and closeAll repeat their steps a
 * bounded number of times until the tile is empty or the farm is back on top.
 */
package com.tallerex.kasukabecity.scene.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.tallerex.kasukabecity.Levels;
import com.tallerex.kasukabecity.Play;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.FramedWebViewScene;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.entity.staticdata.Custom;
import com.tallerex.kasukabecity.entity.staticdata.CustomHolder;
import com.tallerex.kasukabecity.entity.staticdata.Paint;
import com.tallerex.kasukabecity.entity.staticdata.PaintHolder;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.custom.paint.PaintFrameObject;
import com.tallerex.kasukabecity.scene.custom.paint.PaintScriptListener;
import com.tallerex.kasukabecity.scene.custom.paint.select.PaintListDecoComponent;
import com.tallerex.kasukabecity.scene.custom.reform.CustomDecoComponent;
import com.tallerex.kasukabecity.scene.custom.reform.ReformScene;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.farm.farmlayer.MoveDecoLayer;
import com.tallerex.kasukabecity.scene.farm.farmlayer.StoryTalkLayer;
import com.tallerex.kasukabecity.scene.farm.farmlayer.deco.NoharaHouseDecoObject;
import com.tallerex.kasukabecity.scene.shop.FreeMarketTest;
import com.tallerex.kasukabecity.scene.shop.ShopTest;
import com.tallerex.kasukabecity.scene.shop.model.ShopTabModel.TabType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import stub.device.Device;

/** The house menu of a levelled player's farm: the Nohara house reformed. */
@RunWith(RobolectricTestRunner.class)
public class CustomTest {
    /**
     * Custom id of the living-room reform.
     */
    private static final int LIVING = 10202;

    /**
     * The house opens the menu, whose first visit plays the reform story (its helps closed, its
     * arrow followed); the reform chosen in the list costs its shells and items, the house on the
     * farm becomes it, and it stays so after the game is stopped and started again.
     */
    @Test
    public void reformChangesTheHouseAndKeepsItOverARestart() {
        // At level 6 the house's first visit plays the reform story.
        Device d = Levels.playerAt(6);
        CoreData core = d.game().rootStage.gameData.coreData;
        openReform(d);
        Custom living = CustomHolder.INSTANCE.findById(LIVING);
        // Shells and both ingredient counts are read before choosing, so each spend can be checked
        // below.
        long shells = core.shell;
        int wallpaper = count(core, living.item1_id), paint = count(core, living.item2_id);
        // The list is in the reforms' order: the usual house, then the living room.
        d.tap(Play.all(d.game().rootStage.getRoot(), CustomDecoComponent.class).get(living.order - 1));
        d.frames(40);
        // tapOn returns false when the label is not on screen; the screen dump is the failure
        // message.
        assertTrue(d.screen(), d.tapOn("決定"));
        d.frames(40);
        assertTrue(d.screen(), d.tapOn("OK"));
        // The result dialog can take up to 900 frames to appear.
        assertTrue(d.screen(), d.until(() -> d.screen().contains("ReformResultDialog"), 900));
        assertEquals(LIVING, core.custom_deco_id);
        // The reform costs its coin_value in shells and item1_num and item2_num of its two items.
        assertEquals(shells - living.coin_value, core.shell);
        assertEquals(wallpaper - living.item1_num, count(core, living.item1_id));
        assertEquals(paint - living.item2_num, count(core, living.item2_id));
        Play.closePopups(d);
        d.frames(60);
        // Pausing before stopping and destroying the controller takes the game through its pause
        // path before the restart.
        d.pause();
        d.controller.stop().destroy();

        // A new Device starts the game again, so the reform must come from the saved data.
        Device again = Play.startToFarm();
        Play.closePopups(again);
        assertEquals("kept", LIVING, again.game().rootStage.gameData.coreData.custom_deco_id);
    }

    /**
     * A bench bought and put into storage is painted red: the house's second visit plays the paint
     * story (its arrows followed, its red paints received), the recipe takes the bench and the
     * paints, the work is finished at once for rubies, and the red bench received stays in storage
     * after a restart.
     */
    @Test
    public void paintTurnsAStoredBenchRedAndKeepsItOverARestart() {
        Device d = Levels.playerAt(8);
        GameData g = d.game().rootStage.gameData;
        // Paint 1 is the red paint: it takes a stored bench and red paint items, and gives a red
        // bench.
        Paint red = PaintHolder.INSTANCE.findById(1);
        // The shop's first opening at this level plays the free market story.
        if (UserDataManager.getStoryProgress(g, StoryId.FREE_MARKET) < 100) FreeMarketTest.playMarketStory(d, new int[1]);
        // Earns 20 shells before buying the bench.
        ShopTest.earnShells(d, 20);
        TileData bench = ShopTest.buyAndPlace(d, TabType.MANMADE, red.ingredient_shop_id);
        Play.closePopups(d);
        // Only a bench in storage can be painted, so the placed bench is stored first.
        store(d, bench);
        // Baselines for the stored benches, the red benches and the paints.
        int benches = UserDataManager.getStorage(g, red.ingredient_shop_id), reds = UserDataManager.getStorage(g, red.shop_id);
        int paints = count(g.coreData, red.ingredient_item_id[0]);
        // The house's first visit plays the reform story instead, so that story is played and
        // backed out of first, leaving the next visit for the paint story.
        if (UserDataManager.getStoryProgress(g, StoryId.REFORM) < 100) {
            openReform(d);
            closeAll(d);
        }
        openHouse(d);
        assertEquals("the paint story played", 100, UserDataManager.getStoryProgress(g, StoryId.DECO_PAINT));
        // The paint story hands over GET_ITEM_COUNT red paints.
        assertEquals(paints + PaintScriptListener.GET_ITEM_COUNT, count(g.coreData, red.ingredient_item_id[0]));
        // The first entry in the paint list is the one chosen.
        d.tap(Play.first(d.game().rootStage.getRoot(), PaintListDecoComponent.class));
        d.frames(30);
        int rubies = g.coreData.ruby;
        assertTrue(d.screen(), d.tapOn("決定"));
        d.frames(60);
        // Choosing the recipe takes ingredient_shop_number benches from storage and
        // ingredient_item_number[0] paints.
        assertEquals(benches - red.ingredient_shop_number, UserDataManager.getStorage(g, red.ingredient_shop_id));
        assertEquals(paints + PaintScriptListener.GET_ITEM_COUNT - red.ingredient_item_number[0], count(g.coreData, red.ingredient_item_id[0]));
        // The frame at work offers to finish it at once; once finished it hands the deco over.
        PaintFrameObject frame = Play.first(d.game().rootStage.getRoot(), PaintFrameObject.class);
        d.tap(frame);
        d.frames(40);
        assertTrue(d.screen(), d.tapOn("OK"));
        // For example, with required_sec 2500 and 1 ruby per 1000 seconds, the cost is (2500 +
        // 500) / 1000 = 3 rubies, so 2.5 rounds up.
        d.frames(40);
        // The rubies for finishing at once: the paint's seconds at the setting's rubies per 1000 seconds, rounded.
        assertEquals(rubies - (red.required_sec * SettingHolder.INSTANCE.getSetting().paint_time_ruby + 500) / 1000, g.coreData.ruby);
        // Tapping the finished frame again adds one red bench to storage.
        d.tap(frame);
        d.frames(60);
        assertEquals(reds + 1, UserDataManager.getStorage(g, red.shop_id));
        closeAll(d);
        d.frames(60);
        // Pause, then stop and destroy, as in the reform test, so the restart reads saved data.
        d.pause();
        d.controller.stop().destroy();

        Device again = Play.startToFarm();
        Play.closePopups(again);
        assertEquals("kept", reds + 1, UserDataManager.getStorage(again.game().rootStage.gameData, red.shop_id));
    }

    /** Taps the house on the farm and plays the reform story if it runs, up to the reform list. */
    private static void openReform(Device d) {
        openHouse(d);
        // The story must reach 100 and end with the ReformScene open.
        assertEquals("the reform story played", 100, UserDataManager.getStoryProgress(d.game().rootStage.gameData, StoryId.REFORM));
        assertNotNull("the story ends in the reform list", Play.first(d.game().rootStage.getRoot(), ReformScene.class));
        d.frames(40);
    }

    /** Taps the house on the farm and plays the story it starts (helps closed, arrows followed). */
    private static void openHouse(Device d) {
        FarmScene farm = Play.farmScene(d);
        // The house is the first NoharaHouseDecoObject in the farm layer; the custom scene must
        // open within 120 frames.
        d.tap(Play.first(farm.farmLayer, NoharaHouseDecoObject.class));
        assertTrue(d.until(() -> Play.first(d.game().rootStage.getRoot(), CustomScene.class) != null, 120));
        d.frames(40);
        // At most 60 passes while the story is active. An arrow inside a PaintFrameObject is
        // followed by tapping the frame's first AbstractButton; any other arrow is followed by
        // tapping its parent. An arrow that is off the stage is ignored.
        for (int i = 0; i < 60 && farm.storyManager.isActive(); i++) {
            FramedWebViewScene help = Play.first(d.game().rootStage.getRoot(), FramedWebViewScene.class);
            Actor arrow = farm.storyManager.currentArrow;
            if (help != null) d.tap(Play.first(help, CloseButton.class));
            else if (arrow != null && arrow.getStage() != null) d.tap(arrow.getParent() instanceof PaintFrameObject
                    ? Play.first((Group) arrow.getParent(), AbstractButton.class) : arrow.getParent());
            else d.tap(512, 650);
            // Each step gets 40 frames before the story state is checked again.
            d.frames(40);
        }
        // The story's talk layer fades away over the scene.
        assertTrue(d.until(() -> Play.first(d.game().rootStage.helpLayer, StoryTalkLayer.class) == null, 120));
    }

    /**
     * Long-presses the placed deco and puts it into storage; a deco standing in front of it, which the
     * press picks up instead, is put into storage before it.
     */
    private static void store(Device d, TileData td) {
        GameData g = d.game().rootStage.gameData;
        MoveDecoLayer move = Play.farmScene(d).farmLayer.moveDecoLayer;
        // At most 5 presses while the tile still holds this deco. Each press stores whichever deco
        // it picks up, so a deco in front is cleared before this one.
        for (int i = 0; i < 5 && g.tiles[td.y][td.x] == td; i++) {
            // The press aims at the deco's centre, converted from its local coordinates to stage
            // coordinates and then to screen coordinates.
            Vector2 c = td.deco.localToStageCoordinates(new Vector2(td.deco.getWidth() / 2, td.deco.getHeight() / 2));
            d.game().rootStage.stageToScreenCoordinates(c);
            // Held well past the long press's 0.6 s, which counts from the frame that takes the touch.
            d.press(c.x, c.y, 2000);
            assertTrue("picked up", move.isActive());
            // Taps child 3 of the move layer's child 1, the control that puts the picked-up deco
            // into storage.
            d.tap(((Group) move.getChildren().get(1)).getChildren().get(3));
            d.frames(30);
        }
        // An empty tile means the bench itself was stored, not just a deco in front of it.
        assertNull("the deco stored", g.tiles[td.y][td.x]);
    }

    /** Backs out of the open scenes to the farm. */
    private static void closeAll(Device d) {
        FarmScene farm = Play.farmScene(d);
        // At most 10 back presses, 40 frames apart, until the farm scene is on top of the back
        // stack.
        for (int i = 0; i < 10 && d.game().rootStage.backStack.peek() != farm; i++) {
            d.back();
            d.frames(40);
        }
        assertTrue(d.screen(), d.game().rootStage.backStack.peek() == farm);
    }

    private static int count(CoreData core, int itemId) {
        Integer n = core.warehouse.get(itemId);
        // An item that is missing from the warehouse counts as 0.
        return n == null ? 0 : n;
    }
}
