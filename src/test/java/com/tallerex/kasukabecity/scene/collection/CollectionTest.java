/*
 * Plays a player's farm on a Device and checks one award from being cleared through to its
 * collection reward. Buying a road from the shop clears the deco buyer award, whose popup counter
 * must stop at the first star's target. Opening the collection then pays the first star's reward
 * exactly once. The helpers find actors by walking the stage tree, tap them, and step frames until
 * a condition holds or a frame budget runs out.
 */
package com.tallerex.kasukabecity.scene.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.tallerex.kasukabecity.Keyboard;
import com.tallerex.kasukabecity.Play;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.InfoData;
import com.tallerex.kasukabecity.entity.staticdata.AwardHolder;
import com.tallerex.kasukabecity.scene.collection.component.award.AwardClearItem;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.farm.farmlayer.FarmButton;
import com.tallerex.kasukabecity.scene.shop.ShopItem;
import com.tallerex.kasukabecity.scene.shop.ShopTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.device.Device;

/** Awards and the collection's rewards for the stars they give. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
    /** The deco buyer award and the collection reward for the first award star (staticdata). */
    private static final int DECO_BUYER = 8;
    /**
     * Id of the InfoData entry the first star's reward adds to local_info_data.
     */
    private static final String FIRST_STAR_REWARD = "local_collection_id:7";
    /**
     * Shop id of the road that buyARoad looks for.
     */
    private static final int ROAD = 3001;

    private static int rewards(GameData data) {
        // Entries are counted rather than just found, so a second payout would show as 2.
        int n = 0;
        for (InfoData info : data.userData.local_info_data) {
            if (FIRST_STAR_REWARD.equals(info.id)) n++;
        }
        return n;
    }

    /**
     * Depth-first walk of the actor tree; a matching Group is collected, but its children are not
     * searched.
     */
    private static <T> List<T> all(Group g, Class<T> type, List<T> out) {
        for (Actor a : g.getChildren()) {
            if (type.isInstance(a)) out.add(type.cast(a));
            else if (a instanceof Group) all((Group) a, type, out);
        }
        return out;
    }

    /** Shop, the tab that sells roads, a road, placed where the game puts it. */
    private static void buyARoad(Device d) {
        FarmScene farm = Play.farmScene(d);
        d.tap(farm.iconLayer.farmIconLayer.shopButton);
        assertTrue(d.until(() -> d.screen().contains("ShopScene"), 120));
        d.frames(60);
        ShopItem road = null;
        // Each tab is tapped in turn until one lists a ShopItem whose shop id is ROAD.
        for (ShopTab tab : all(d.game().rootStage.getRoot(), ShopTab.class, new ArrayList<>())) {
            d.tap(tab);
            d.frames(30);
            for (ShopItem item : all(d.game().rootStage.getRoot(), ShopItem.class, new ArrayList<>())) {
                if (item.model.shop.id == ROAD) road = item;
            }
            if (road != null) break;
        }
        assertNotNull("the shop sells roads", road);
        d.tap(road);
        // Tapping the road opens the move layer that places it; its first FarmButton is then
        // tapped to place it.
        assertTrue(d.until(() -> farm.farmLayer.moveDecoLayer.isActive(), 120));
        d.frames(30);
        d.tap(Play.first(farm.farmLayer.moveDecoLayer, FarmButton.class));
        d.frames(30);
    }

    private static void openCollection(Device d) {
        d.tap(Play.farmScene(d).iconLayer.farmIconLayer.menuButton);
        assertTrue(d.until(() -> d.screen().contains("MenuScene"), 120));
        d.frames(90);
        Keyboard.tapBesideLabel(d, "コレクション");
        assertTrue(d.until(() -> d.screen().contains("CollectionScene"), 120));
        // The first visit's talk moves on with taps.
        FarmScene farm = Play.farmScene(d);
        // At least two passes run even if no talk is active yet. After that, up to 30 passes
        // continue only while the story manager is active, with a tap at a fixed screen point each
        // time.
        for (int i = 0; i < 30 && (i < 2 || farm.storyManager.isActive()); i++) {
            d.frames(40);
            if (farm.storyManager.isActive()) d.tap(512, 650);
        }
    }

    @Test
    public void anAwardWhoseConditionIsMetPaysItsRewardOnce() {
        Device d = Play.playerOnFarm();
        GameData data = d.game().rootStage.gameData;
        // The collection has no entry for key 7 yet, so the reward cannot already have been paid.
        assertFalse("the first award star was not rewarded yet", data.userData.collection_data.collection_status.containsKey(7));
        int shell = data.coreData.shell;

        buyARoad(d);
        // The road costs 5 shells.
        assertEquals(shell - 5, data.coreData.shell);
        assertTrue("the award is cleared", d.until(() -> data.userData.collection_data.award_clear_status.containsKey(DECO_BUYER), 300));
        // While the clear popup holds, its counter steps up to the first star's target and stops there.
        AwardClearItem card = Play.first(d.game().rootStage.getRoot(), AwardClearItem.class);
        assertNotNull("the clear popup is up", card);
        d.frames(60);
        assertNotNull("the clear popup is still up", Play.first(d.game().rootStage.getRoot(), AwardClearItem.class));
        // After 60 more frames the card has no actions left, so its counter animation has
        // finished.
        assertEquals("the clear effect ended", 0, card.getActions().size);
        int target = AwardHolder.INSTANCE.findById(DECO_BUYER).required_number_1;
        // The screen must show target/target and never target+1/target. For example, with a target
        // of 1, '<1/1>' is shown but '<2/1>' is not.
        assertTrue(d.screen(), d.screen().contains(String.format("'<%d/%d>'", target, target)));
        assertFalse(d.screen(), d.screen().contains(String.format("'<%d/%d>'", target + 1, target)));
        Play.closePopups(d);

        openCollection(d);
        // Opening the collection pays the reward, waiting up to 900 frames for this text to
        // appear.
        assertTrue(d.screen(), d.until(() -> d.screen().contains("ごほうびゲット！"), 900));
        assertEquals(1, rewards(data));
        // Collection status key 7 is set to 1 once the reward is paid.
        assertEquals(Integer.valueOf(1), data.userData.collection_data.collection_status.get(7));
        d.frames(60);
        Play.closePopups(d);

        openCollection(d);
        // On a second visit, 300 frames pass without the text returning, and the reward count
        // stays at 1.
        d.frames(300);
        assertFalse(d.screen().contains("ごほうびゲット！"));
        assertEquals("paid once", 1, rewards(data));
    }
}
