/*
 * Field tile on the own farm. Its growth is stored only as item_id and set_time in the tile, so
 * each stage is worked out again from the clock. A half-second repeating action calls refresh,
 * which picks the crop sprite for the current stage and shows the sparkle when ripe; it rebuilds
 * the sprite only when the stage or crop changes. A tap harvests a ripe crop or opens the layer's
 * crop menu. plant, finishWithRuby and harvest change the tile, request a save and then refresh.
 */
package com.tallerex.kasukabecity.scene.farm.farmlayer.deco;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.effect.KiraEffectObject;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.entity.staticdata.DailyMission;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.TileUtil;
import com.tallerex.kasukabecity.logic.CalcUtil;
import com.tallerex.kasukabecity.logic.QuestManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.scene.farm.farmlayer.FarmLayer;
import com.tallerex.kasukabecity.scene.mission.daily_mission.DailyMissionManager;

/**
 * A field (function type 1). Planting takes one crop of the chosen kind from the warehouse and
 * stores it in the tile (item_id, set_time); it grows in three stages over Item.required_sec
 * (the sprite "item&lt;ID&gt;-crop&lt;1|2|3&gt;", as on a visited farm) and sparkles when ripe.
 * Harvesting puts {@link #HARVEST_COUNT} of it into the warehouse and gives the item's XP (quest
 * type 19 and the daily "harvest" mission count it).
 * The soil image lives in the field layer ({@link #hatakeLayerObject}).
 */
public class Func1Object extends DecoObject {
    /** Crops gained per harvest: the planted one back plus one. */
    public static final int HARVEST_COUNT = 2;

    /**
     * Set from outside; when present, setTilePosition moves it along, so soil and crop stay
     * together.
     */
    public Actor hatakeLayerObject = null;
    private final KiraEffectObject kira;
    /**
     * The stage and crop now drawn; -1 means nothing is drawn, which forces a rebuild on the next
     * refresh.
     */
    private int shownItemId = -1;
    private int shownIndex = -1;

    public Func1Object(RootStage rootStage, FarmLayer farmLayer, TileData tileData, DecoImage decoImage) {
        super(rootStage, farmLayer, tileData, decoImage);
        // The field itself is drawn by the soil image; this object only shows the crop.
        decoImage.setVisible(false);
        // Added after decoFront, so the sparkle is drawn over the crop.
        addActor(kira = new KiraEffectObject(rootStage.assetManager));
        PositionUtil.setAnchor(kira, Align.bottom, 0, 0);
        kira.setScale(0.66f);
        kira.setVisible(false);
        // Growth raises no event of its own, so a refresh every half second moves the crop through
        // its stages for as long as the actor keeps its actions.
        addAction(Actions.forever(Actions.delay(0.5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }))));
    }

    public Item getItem() {
        // An item_id of 0 or below means an empty field.
        return td.item_id > 0 ? ItemHolder.INSTANCE.findById(td.item_id) : null;
    }

    /** Milliseconds until the crop is ripe; 0 when ripe or empty. */
    public long getRestMillis() {
        Item item = getItem();
        if (item == null) {
            return 0;
        }
        // Example: planted at time t with required_sec 60, at t + 45000 ms this returns 15000;
        // from t + 60000 on it stays 0.
        return Math.max(0, td.set_time + item.required_sec * 1000L - System.currentTimeMillis());
    }

    public boolean isRipe() {
        // The item_id test keeps an empty field from counting as ripe, since getRestMillis also
        // returns 0 then.
        return td.item_id > 0 && getRestMillis() == 0;
    }

    @Override
    public void refresh() {
        Item item = getItem();
        if (item == null || TileUtil.isDestroyed(td)) {
            // Empty or destroyed fields show no crop and no sparkle; resetting the markers makes
            // the next crop draw again.
            decoFront.clearChildren();
            shownItemId = shownIndex = -1;
            kira.setVisible(false);
            return;
        }
        long time = System.currentTimeMillis() - td.set_time;
        long required = item.required_sec * 1000L;
        // Example: with 60000 ms required, 30000 ms elapsed gives stage 1 (exactly half still
        // counts as 1), 30001 gives 2, and 60000 or more gives 3.
        int index = time >= required ? 3 : time <= required / 2 ? 1 : 2;
        kira.setVisible(index == 3);
        // The sparkle is set on every call, but the sprite is rebuilt only when the stage or crop
        // changed, so the image is not recreated on each poll.
        if (index == shownIndex && item.id == shownItemId) {
            return;
        }
        shownIndex = index;
        shownItemId = item.id;
        decoFront.clearChildren();
        TextureAtlas.AtlasRegion region = rootStage.assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class)
                .findRegion("item" + item.id + "-crop" + index);
        // With no matching atlas region the front stays empty, but the markers are already set, so
        // the lookup is not repeated until the stage or crop changes.
        if (region != null) {
            AtlasImage image = new AtlasImage(region);
            image.setScale(DecoImage.BASE_SCALE);
            decoFront.addActor(image);
            PositionUtil.setAnchor(image, Align.bottom, 0, 0);
        }
    }

    @Override
    public void setTilePosition(int x, int y) {
        super.setTilePosition(x, y);
        if (hatakeLayerObject != null) {
            // Copies the group's lower-left corner, which the bottom anchor above has just set, to
            // the soil actor.
            hatakeLayerObject.setPosition(getX(), getY());
        }
    }

    @Override
    protected void onTap() {
        // Destroyed fields take the base path, which sends them to repair.
        if (TileUtil.isDestroyed(td)) {
            super.onTap();
            return;
        }
        // The bounce plays in both cases, before the harvest or the menu.
        startTouchAnime();
        if (isRipe()) {
            harvest();
        } else {
            farmLayer.showCropMenu(this);
        }
    }

    /**
     * Plants one crop of the item taken from the warehouse; false when none is in stock or the
     * field is not empty.
     */
    public boolean plant(Item item) {
        // Fails with no side effects on a busy field or an empty stock; otherwise the stock drops
        // by exactly one.
        if (td.item_id > 0 || WarehouseManager.getWarehouse(rootStage.gameData, item.id) <= 0) {
            return false;
        }
        WarehouseManager.addWarehouse(rootStage.gameData, item.id, -1);
        td.item_id = item.id;
        // Growth is measured from this moment, in milliseconds since the epoch.
        td.set_time = System.currentTimeMillis();
        rootStage.gameData.sessionData.requestSave();
        rootStage.seManager.play("se/select.mp3");
        refresh();
        return true;
    }

    /**
     * Ripens the crop at once for rubies (CalcUtil.cropTimeRuby); false when rubies are short.
     */
    public boolean finishWithRuby() {
        Item item = getItem();
        // There is nothing to speed up on an empty or ripe field.
        if (item == null || isRipe()) {
            return false;
        }
        int cost = getFinishRuby();
        if (rootStage.gameData.coreData.ruby < cost) {
            return false;
        }
        UserDataManager.addRuby(rootStage.gameData, -cost, new ApiCause(ApiCause.CauseType.HARVEST, "item_id=" + item.id));
        // The on-screen status is adjusted separately from the stored ruby count.
        farmLayer.farmScene.mainStatus.addRuby(-cost);
        // Moving set_time back by the full growth time makes getRestMillis return 0, and refresh
        // then shows stage 3 with the sparkle.
        td.set_time = System.currentTimeMillis() - item.required_sec * 1000L;
        rootStage.gameData.sessionData.requestSave();
        refresh();
        return true;
    }

    public int getFinishRuby() {
        Item item = getItem();
        // The price depends on the player's level and the crop; an empty field costs 0.
        return item == null ? 0 : CalcUtil.cropTimeRuby(rootStage.gameData.coreData.lv, item);
    }

    /**
     * Moves the ripe crop into the warehouse; a full silo opens the warehouse instead.
     */
    public void harvest() {
        final Item item = getItem();
        // The warehouse takes two callbacks: the first runs once both crops are stored, the second
        // when there is no room, in which case the field keeps its ripe crop.
        WarehouseManager.addWarehouse(rootStage.gameData, item.id, HARVEST_COUNT, new Runnable() {
            @Override
            public void run() {
                // The field is cleared only after the crops were stored.
                td.item_id = 0;
                td.set_time = 0;
                UserDataManager.addXp(rootStage.gameData, item.reward_xp, new ApiCause(ApiCause.CauseType.HARVEST, "item_id=" + item.id));
                QuestManager.progressQuestType19(rootStage.gameData, item);
                DailyMissionManager.addCount(farmLayer.farmScene, rootStage.gameData, DailyMission.MissionType.ITEM, item.id, HARVEST_COUNT);
                rootStage.gameData.sessionData.requestSave();
                // The popups appear at this deco's centre, mapped through stage space into the
                // effect layer's own coordinates.
                Vector2 point = localToStageCoordinates(new Vector2(getWidth() / 2f, getHeight() / 2f));
                rootStage.effectLayer.stageToLocalCoordinates(point);
                rootStage.effectLayer.showGetItem(farmLayer.farmScene, item.id, HARVEST_COUNT, point.x, point.y, 0);
                if (item.reward_xp > 0) {
                    rootStage.effectLayer.showGetXp(farmLayer.farmScene, item.reward_xp, point.x, point.y, 0.3f);
                }
                rootStage.seManager.play("se/success1.mp3");
                refresh();
            }
        }, new Runnable() {
            @Override
            public void run() {
                farmLayer.openWarehouse(WarehouseManager.WarehouseType.CROP);
            }
        });
    }
}
