package com.tallerex.kasukabecity.scene.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.tallerex.kasukabecity.Play;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.InfoData;
import com.tallerex.kasukabecity.entity.staticdata.DailyExplore;
import com.tallerex.kasukabecity.entity.staticdata.DailyExploreHolder;
import com.tallerex.kasukabecity.entity.staticdata.DailyMission;
import com.tallerex.kasukabecity.entity.staticdata.DailyMissionHolder;
import com.tallerex.kasukabecity.entity.staticdata.LevelHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.QuestHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.scene.farm.farmlayer.FarmButton;
import com.tallerex.kasukabecity.scene.farm.farmlayer.MoveDecoLayer;
import com.tallerex.kasukabecity.scene.mission.daily_explore.DailyExploreManager;
import com.tallerex.kasukabecity.scene.shop.ShopItem;
import com.tallerex.kasukabecity.scene.travel.Outings;
import com.tallerex.kasukabecity.scene.travel.TravelScene;
import com.tallerex.kasukabecity.scene.travel.logic.TravelDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import stub.device.Device;

/** Quests, daily missions and the daily explore, played from the farm on the shared player. */
@RunWith(RobolectricTestRunner.class)
public class MissionTest {

    /**
     * A bench bought in the shop and placed fulfils the daily mission "buy a deco" and the place
     * quests it completes: the mission's popup posts its item to the information box and the
     * missions window tells it is done; the quests' popups pay their shell and XP.
     */
    @Test
    public void questAndDailyMissionFulfilledPayTheirRewards() {
        Device d = Play.playerOnFarm();
        GameData data = d.game().rootStage.gameData;
        CoreData core = data.coreData;
        DailyMission mission = DailyMissionHolder.INSTANCE.findById(4);
        Shop bench = ShopHolder.INSTANCE.findById(1001);
        if (core.shell < bench.price_coin) {
            Outings.open(d);
            Outings.go(d, 0);
            Outings.close(d);
            Play.closePopups(d);
        }
        Set<Integer> cleared = new HashSet<>(data.userData.questData.quest_complete);
        int posted = data.userData.local_info_data.size();
        int shell = core.shell, xp = totalXp(core);
        openShopTab(d, "'" + bench.name_ja + "'");
        d.tap(shopItem(d.game().rootStage.getRoot(), bench.id));
        d.frames(60);
        place(d);
        assertTrue("the mission's popup", d.until(() -> data.userData.daily_mission_data.complete.contains(mission.id), 600));
        Play.closePopups(d);

        InfoData info = data.userData.local_info_data.get(posted);
        assertEquals(mission.reward_id, info.rewardId);
        assertEquals(mission.reward_number, info.rewardCount);
        int questShell = 0, questXp = 0;
        for (int id : data.userData.questData.quest_complete) {
            if (cleared.contains(id)) continue;
            questShell += QuestHolder.INSTANCE.findById(id).reward_shell;
            questXp += QuestHolder.INSTANCE.findById(id).reward_xp;
        }
        assertTrue("a place quest cleared", questShell > 0);
        assertEquals(shell - bench.price_coin + questShell, core.shell);
        assertEquals(xp + questXp, totalXp(core));

        d.tap(Play.farmScene(d).iconLayer.farmIconLayer.questButton);
        d.frames(60);
        d.tap(tab(d.game().rootStage.getRoot(), MissionTab.MissionTabType.DAILY_MISSION));
        d.frames(40);
        assertTrue("done: " + d.screen(), d.screen().contains("'" + LocalizeHolder.INSTANCE.getText("quest_reward_text4") + "'"));
    }

    /** XP earned so far: the current level's and what the levels reached took. */
    public static int totalXp(CoreData core) {
        int sum = core.xp;
        for (int lv = 2; lv <= core.lv; lv++) sum += LevelHolder.INSTANCE.findById(lv).required_xp;
        return sum;
    }

    /** Outings to places not yet stamped today until the stamp card's first reward cell is stamped: it pays its shell. */
    @Test
    public void dailyExploreRewardCellPays() {
        Device d = Play.playerOnFarm();
        GameData data = d.game().rootStage.gameData;
        CoreData core = data.coreData;
        DailyExplore cell = null;
        for (DailyExplore e : DailyExploreHolder.INSTANCE.findByGroupId(data.userData.daily_explore.group_id)) {
            if (cell == null && DailyExploreManager.isRewardCell(e) && e.reward_type == 3 && !DailyExploreManager.isStamped(data, e)) cell = e;
        }
        boolean paid = false;
        for (int n = 0; n < 6 && !paid; n++) {
            if (Play.first(d.game().rootStage.getRoot(), TravelScene.class) == null) {
                Play.closePopups(d);
                Outings.open(d);
            }
            int index = 0;
            while (data.userData.daily_explore.stamped_explore.contains(TravelDataManager.getExplore(data, index).id)) index++;
            int shell = core.shell;
            int[] shown = Outings.go(d, index);
            if (DailyExploreManager.isStamped(data, cell)) {
                assertEquals("the cell's shell with the outing's", shell + shown[0] + cell.reward_number, core.shell);
                paid = true;
            }
        }
        assertTrue("the reward cell was stamped", paid);
    }

    /** Drags the deco being placed over the farm until its OK button places it on free ground. */
    private static void place(Device d) {
        MoveDecoLayer layer = Play.farmScene(d).farmLayer.moveDecoLayer;
        for (int i = 0; i < 12 && layer.isActive(); i++) {
            d.tap(Play.first(layer, FarmButton.class));
            d.frames(20);
            if (!layer.isActive()) break;
            Actor ghost = ((Group) layer.getChildren().first()).getChildren().first();
            Vector2 c = ghost.localToStageCoordinates(new Vector2(ghost.getWidth() / 2, ghost.getHeight() / 2));
            d.game().rootStage.stageToScreenCoordinates(c);
            d.drag(c.x, c.y, c.x + (i % 2 == 0 ? -90 : 180), c.y + 45);
            d.frames(10);
        }
        assertTrue("placed", !layer.isActive());
    }

    /** Taps the shop's tabs in turn until the line shows. */
    private static void openShopTab(Device d, String line) {
        d.tap(Play.farmScene(d).iconLayer.farmIconLayer.shopButton);
        d.frames(60);
        for (int x = 253; x < 800 && !d.screen().contains(line); x += 105) {
            d.tap(x, 763);
            d.frames(30);
        }
        assertTrue(line + ": " + d.screen(), d.screen().contains(line));
    }

    private static ShopItem shopItem(Actor actor, int shopId) {
        if (actor instanceof ShopItem && ((ShopItem) actor).model.shop.id == shopId) return (ShopItem) actor;
        if (!(actor instanceof Group)) return null;
        for (Actor child : ((Group) actor).getChildren()) {
            ShopItem found = shopItem(child, shopId);
            if (found != null) return found;
        }
        return null;
    }

    private static MissionTab tab(Actor actor, MissionTab.MissionTabType type) {
        if (actor instanceof MissionTab && ((MissionTab) actor).tabType == type) return (MissionTab) actor;
        if (!(actor instanceof Group)) return null;
        for (Actor child : ((Group) actor).getChildren()) {
            MissionTab found = tab(child, type);
            if (found != null) return found;
        }
        return null;
    }
}
