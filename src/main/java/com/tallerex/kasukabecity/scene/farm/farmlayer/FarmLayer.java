/*
 * Builds and runs the player's town view. The constructor stacks the land, scenery, field,
 * locked-land and deco layers, then the ghost and balloon on top, cleans both tile grids, and lets
 * refresh add one deco actor per anchor tile. Every frame, act re-inserts the walking characters
 * between the decos by depth key, so their draw order follows their movement. Pinch zoom works in
 * two steps: beginFarmScale records the base scale, and setFarmScale scales from that base while
 * keeping the view centre fixed. Placing, moving and storing a deco all end in afterTilesChanged,
 * which recalculates, requests a save and rebuilds the layers.
 */
package com.tallerex.kasukabecity.scene.farm.farmlayer;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.tallerex.kasukabecity.entity.FarmMode;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.entity.staticdata.Chara;
import com.tallerex.kasukabecity.entity.staticdata.CharaHolder;
import com.tallerex.kasukabecity.entity.staticdata.Expansion;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.TileUtil;
import com.tallerex.kasukabecity.logic.ExpeditionLogic;
import com.tallerex.kasukabecity.logic.QuestManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.scene.defence.DefenceManager;
import com.tallerex.kasukabecity.scene.farm.FarmLogic;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.farm.FarmScroll;
import com.tallerex.kasukabecity.scene.farm.farmlayer.chara.FarmChara;
import com.tallerex.kasukabecity.scene.farm.farmlayer.chara.RandomWalkChara;
import com.tallerex.kasukabecity.scene.farm.farmlayer.deco.DecoObject;
import com.tallerex.kasukabecity.scene.farm.farmlayer.deco.Func1Object;
import com.tallerex.kasukabecity.scene.farm.farmlayer.deco.FuncDecoObject;
import com.tallerex.kasukabecity.scene.warehouse.WarehouseScene;

import java.util.Comparator;

/**
 * The player's own town: the land, scenery, field soil, locked land and deco layers built from
 * gameData.tiles / tiles2, the walking characters depth-sorted among the decos, pinch zoom, and on
 * top the placement ghost ({@link #moveDecoLayer}) and the field/expansion balloon.
 * FarmScene drives placement through {@link #deployMode}, {@link #startDeployDeco} and
 * {@link #restoreDecoLayerMode}; a long press on a deco moves it.
 */
public class FarmLayer extends Group {
    /**
     * This scale is applied at the end of the constructor and is the base for the first pinch.
     */
    public static final float DEFAULT_SCALE = 0.75f;

    private final RootStage rootStage;
    public final FarmScene farmScene;
    private final FarmLogic farmLogic;
    public final FarmBgLayer bgLayer;
    public final LandLayer landLayer;
    public final HatakeLayer hatakeLayer;
    public final ExpansionLayer expansionLayer;
    public final DecoLayer decoLayer;
    public final MoveDecoLayer moveDecoLayer;
    /**
     * The balloon is hidden on every scale change, on taps outside the farm objects and when a
     * placement or move starts.
     */
    private final FarmBalloon balloon;

    public final Array<FarmChara> farmCharas = new Array<FarmChara>();
    /**
     * Scratch list for refreshChara, holding the characters not yet inserted.
     */
    private final Array<FarmChara> addCharas = new Array<FarmChara>();
    /**
     * All decos of both grids in depth order; refreshChara walks it every frame.
     */
    private final Array<TileData> decoSort = new Array<TileData>();
    /**
     * Per-grid scratch list that refresh sorts before adding the actors.
     */
    private final Array<TileData> gridSort = new Array<TileData>();
    /**
     * Starts at 1, matching the unscaled layers, until setFarmScale(DEFAULT_SCALE) runs.
     */
    private float farmScale = 1f;
    /** Scale at the start of the current pinch. */
    public float startScale = DEFAULT_SCALE;
    private float startX, startY;

    /**
     * Sorts by y ascending, so refreshChara, which walks the list from the end, handles the
     * highest character first.
     */
    private final Comparator<FarmChara> charaComparator = new Comparator<FarmChara>() {
        @Override
        public int compare(FarmChara o1, FarmChara o2) {
            return Float.compare(o1.getY(), o2.getY());
        }
    };

    public FarmLayer(RootStage rootStage, FarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.farmLogic = farmScene.farmLogic;
        GameData gameData = rootStage.gameData;
        setSize(PositionUtil.FARM_SIZE_WIDTH, PositionUtil.FARM_SIZE_HEIGHT);

        expansionLayer = new ExpansionLayer(rootStage.assetManager);
        bgLayer = new FarmBgLayer(rootStage, gameData, rootStage.assetManager);
        landLayer = new LandLayer(rootStage);
        hatakeLayer = new HatakeLayer(rootStage);
        decoLayer = new DecoLayer(rootStage);
        decoLayer.setTouchable(Touchable.childrenOnly);
        for (Group layer : new Group[]{landLayer, bgLayer, hatakeLayer, expansionLayer, decoLayer}) {
            layer.setSize(PositionUtil.FARM_SIZE_WIDTH, PositionUtil.FARM_SIZE_HEIGHT);
            addActor(layer);
        }
        moveDecoLayer = new MoveDecoLayer(rootStage, this);
        addActor(moveDecoLayer);
        balloon = new FarmBalloon(rootStage, this);
        addActor(balloon);

        // The arguments are libGDX's half tap square (15 px), tap count interval (0.2 s), long
        // press duration (0.5 s) and max fling delay (1 s).
        addListener(new ActorGestureListener(15, 0.2f, 0.5f, 1) {
            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A second finger starts a pinch: the current scale and scroll are its base.
                if (pointer == 1) {
                    beginFarmScale();
                }
                // super still has to run so the gesture detector tracks both pointers for zoom.
                super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void zoom(InputEvent event, float initialDistance, float distance) {
                farmZoom(initialDistance, distance);
            }

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // A tap on empty ground or scenery closes the balloon; taps on decos, land, locked
                // land or the balloon are left to those actors' own handlers.
                Actor target = event.getTarget();
                if (!target.isDescendantOf(decoLayer) && !target.isDescendantOf(landLayer)
                        && !target.isDescendantOf(expansionLayer) && !target.isDescendantOf(balloon)) {
                    balloon.hide();
                }
            }
        });

        // Blockers must be cleared before initTile, which rebuilds them from the anchors.
        clearBlockers(gameData.tiles);
        clearBlockers(gameData.tiles2);
        TileUtil.initTile(rootStage, gameData, this);
        farmLogic.calcFunc2Position(gameData);
        // The characters are created before refresh so that its refreshChara can insert them.
        setupFarmChara();
        refresh();
        setFarmScale(DEFAULT_SCALE);
    }

    /**
     * Blocker cells are rebuilt from their anchors by TileUtil.putTile; tiles of unknown decos are
     * dropped.
     */
    private static void clearBlockers(TileData[][] tiles) {
        for (TileData[] row : tiles) {
            for (int x = 0; x < row.length; x++) {
                // A cell is cleared when it is a blocker or when its id is not in the shop data.
                if (row[x] != null && (row[x].blocker != 0 || ShopHolder.INSTANCE.findById(row[x].id) == null)) {
                    row[x] = null;
                }
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // This runs after the children have moved, so a character that walks past a deco changes
        // sides in the same frame.
        refreshChara();
    }

    /**
     * Re-adds every deco of both grids in depth order (land pieces to the land layer, fields with
     * their soil), re-reads their state, re-inserts the characters and redraws the locked land.
     */
    public void refresh() {
        GameData gameData = rootStage.gameData;
        decoLayer.clearChildren();
        landLayer.clearChildren();
        decoSort.clear();
        // Each grid is sorted and added on its own, so every decoLayer actor from tiles comes
        // before those from tiles2; decoSort merges both only for placing characters.
        for (TileData[][] grid : new TileData[][][]{gameData.tiles, gameData.tiles2}) {
            gridSort.clear();
            for (TileData[] row : grid) {
                for (TileData tile : row) {
                    // Blocker cells and tiles without a deco object are skipped, so a multi-cell
                    // deco is added once, through its anchor.
                    if (tile != null && tile.blocker == 0 && tile.deco != null) {
                        gridSort.add(tile);
                    }
                }
            }
            gridSort.sort();
            for (TileData tile : gridSort) {
                TileUtil.addDecoObject(rootStage, decoLayer, landLayer, hatakeLayer, tile);
                // Flip and state are applied after addDecoObject so that the actor shows the
                // tile's current data.
                tile.deco.setFlip(tile.is_flip);
                tile.deco.refresh();
            }
            decoSort.addAll(gridSort);
        }
        // refreshChara needs decoSort in ascending order to find the first deco at or behind each
        // character.
        decoSort.sort();
        refreshChara();
        expansionLayer.refresh(gameData);
    }

    /**
     * Re-inserts each character just before the first deco whose depth key is not lower than its
     * own; characters in front of every deco go on top.
     */
    private void refreshChara() {
        addCharas.clear();
        addCharas.addAll(farmCharas);
        for (FarmChara c : farmCharas) {
            // Removed without unfocus, so a tap on a walking character is not cancelled.
            if (c.getParent() != null) {
                c.getParent().removeActor(c, false);
            }
        }
        // Example: decos with keys 10, 20 and 30 and a character with key 15. The character is
        // inserted before deco 20; a character with key 35 fits before none and is appended on
        // top.
        addCharas.sort(charaComparator);
        for (TileData tile : decoSort) {
            if (addCharas.size == 0) {
                break;
            }
            // Only decos whose actor sits in decoLayer can anchor an insertion; land pieces sit in
            // landLayer.
            if (tile.deco == null || tile.deco.getParent() != decoLayer) {
                continue;
            }
            for (int i = addCharas.size - 1; i >= 0; i--) {
                FarmChara c = addCharas.get(i);
                if (c.sortValue() <= tile.sortValue()) {
                    // addActorBefore puts each new character directly before the deco. Characters
                    // are handled from highest y to lowest, so among those placed before one deco
                    // the lowest y is drawn last.
                    decoLayer.addActorBefore(tile.deco, c);
                    addCharas.removeIndex(i);
                }
            }
        }
        // The characters left over are in front of every deco and are drawn above all of them.
        for (FarmChara c : addCharas) {
            decoLayer.addActor(c);
        }
    }

    /**
     * The walking characters: the initial ones and the expedition favourites, at random places. A
     * character that cannot be built is skipped.
     */
    public void setupFarmChara() {
        // The old characters are removed first, so a second call does not leave duplicates in
        // decoLayer.
        for (FarmChara c : farmCharas) {
            c.remove();
        }
        farmCharas.clear();
        GameData gameData = rootStage.gameData;
        // The ids are not de-duplicated, so an id that is both initial and a favourite gets two
        // walkers.
        Array<Integer> ids = new Array<Integer>();
        for (Chara c : CharaHolder.INSTANCE.findInitialCharacters()) {
            ids.add(c.id);
        }
        ids.addAll(ExpeditionLogic.getFavoriteCharaIds(gameData));
        for (Integer id : ids) {
            try {
                RandomWalkChara chara = new RandomWalkChara(rootStage, rootStage.assetManager, gameData, farmLogic, this, id);
                chara.randomPosition();
                farmCharas.add(chara);
            } catch (Exception e) {
                // A failure is only logged, and that character is missing from the farm.
                Logger.debug(e.getMessage(), e);
            }
        }
    }

    /** Releases the house's custom atlas; for FarmScene.dispose(). */
    public void dispose() {
        decoLayer.dispose();
        bgLayer.dispose();
        expansionLayer.dispose();
    }

    // ---- zoom ----------------------------------------------------------------------------

    public void farmZoom(float initialDistance, float distance) {
        // A negative distance starts a new pinch (keyboard zoom passes -1 first).
        if (initialDistance < 0) {
            beginFarmScale();
            return;
        }
        // Example: a pinch from 200 px to 300 px gives a ratio of 1.5; with startScale 0.75 the
        // target is 1.125, before clamping.
        setFarmScale(distance / initialDistance, startScale, startX, startY);
    }

    /**
     * This must run before the zoom events of a pinch, or the ratio would be applied to an old
     * base scale.
     */
    public void beginFarmScale() {
        FarmScroll scroll = farmScene.scroll;
        if (scroll != null) {
            // The visual scroll is brought up to date before it is read, so the base position
            // matches what is on screen.
            scroll.updateVisualScroll();
            startX = scroll.getScrollX();
            startY = scroll.getScrollY();
        }
        startScale = farmScale;
    }

    /**
     * Zooms to startScale * ratio (clamped to PositionUtil.MIN/MAX_SCALE) keeping the centre of the
     * view in place. Only the ratio is used; the other arguments are kept for the callers.
     */
    public void setFarmScale(float ratio, float startScale, float scrollX, float scrollY) {
        float newScale = Math.max(PositionUtil.MIN_SCALE, Math.min(PositionUtil.MAX_SCALE, this.startScale * ratio));
        // Changes under 0.001 are dropped, so small gesture noise does not relayout the scroll
        // pane.
        if (Math.abs(newScale - farmScale) < 0.001f) {
            return;
        }
        // Example: going from 0.75 to 1.5 gives invScale 2, so a view centre at content x 1000
        // moves to 2000, and scrollX becomes 2000 minus half the width, which keeps the same farm
        // point in the middle.
        float invScale = newScale / farmScale;
        FarmScroll scroll = farmScene.scroll;
        if (scroll == null) {
            setFarmScale(newScale);
            return;
        }
        // The centre is read before setFarmScale, because that call relayouts the scroll pane,
        // which may change the scroll values.
        float cameraX = scroll.getWidth() / 2f + scroll.getScrollX();
        float cameraY = scroll.getHeight() / 2f + scroll.getScrollY();
        setFarmScale(newScale);
        scroll.setScrollX(cameraX * invScale - scroll.getWidth() / 2f);
        scroll.setScrollY(cameraY * invScale - scroll.getHeight() / 2f);
        scroll.updateVisualScroll();
    }

    /** Scales the layers, resizes this group for the scroll pane and records the farm scale. */
    public void setFarmScale(float newScale) {
        farmScale = newScale;
        // The scale is also stored in session data, where code outside this layer can read it.
        rootStage.gameData.sessionData.farmScale = newScale;
        // Scaling the children does not change this group's reported size, so the size is set
        // directly for the scroll pane to measure.
        setSize(PositionUtil.FARM_SIZE_WIDTH * newScale, PositionUtil.FARM_SIZE_HEIGHT * newScale);
        for (Group layer : new Group[]{landLayer, bgLayer, hatakeLayer, expansionLayer, decoLayer}) {
            layer.setScale(newScale);
        }
        // The ghost layer is not in the list of scaled layers; it gets the scale through its own
        // call.
        moveDecoLayer.setFarmScale(newScale);
        balloon.hide();
        if (farmScene.scroll != null) {
            farmScene.scroll.layout();
        }
    }

    // ---- placement (FarmScene.deployMode / startDeployDeco / restoreDecoLayerMode) -----

    /** Enters placement of a new deco of the shop entry (FarmMode.NEW_DECO). */
    public void deployMode(Shop shop) {
        balloon.hide();
        // Only the mode changes here; the ghost appears once startDeployDeco is called.
        rootStage.gameData.sessionData.setFarmMode(FarmMode.NEW_DECO);
    }

    /**
     * Shows the ghost of the deco; OK puts it on the farm and runs onComplete, cancel runs
     * onCancel. Payment or storage bookkeeping is the caller's.
     */
    public void startDeployDeco(int shopId, Runnable onComplete, Runnable onCancel) {
        moveDecoLayer.startNew(shopId, onComplete, onCancel);
    }

    /** Back to normal taps after a placement (FarmMode.NORAML). */
    public void restoreDecoLayerMode() {
        rootStage.gameData.sessionData.setFarmMode(FarmMode.NORAML);
    }

    /** Whether taps on decos and characters act now (normal mode, nothing being placed). */
    public boolean isDecoTouchEnabled() {
        return rootStage.gameData.sessionData.getFarmMode() == FarmMode.NORAML && !moveDecoLayer.isActive();
    }

    /** Long press: picks the deco up (FarmMode.MOVE_DECO) with the HUD hidden. */
    public void startMoveDeco(DecoObject deco) {
        // Ignored during the tutorial and while another deco is being placed or moved.
        if (farmScene.isTutorial() || moveDecoLayer.isActive()) {
            return;
        }
        balloon.hide();
        rootStage.gameData.sessionData.setFarmMode(FarmMode.MOVE_DECO);
        farmScene.iconLayer.showButtons(false);
        moveDecoLayer.startMove(deco.td);
    }

    /**
     * Counterpart of startMoveDeco: it restores the normal mode and the HUD, then re-checks the
     * quests.
     */
    void endMoveDeco() {
        rootStage.gameData.sessionData.setFarmMode(FarmMode.NORAML);
        farmScene.iconLayer.showButtons(true);
        farmScene.checkQuestClear();
    }

    TileData[][] gridOf(TileData td) {
        GameData gameData = rootStage.gameData;
        // The grid is found by identity at the tile's own cell in tiles2; any other tile counts as
        // tiles.
        return gameData.tiles2[td.y][td.x] == td ? gameData.tiles2 : gameData.tiles;
    }

    /** Takes a deco's actors off the farm (the tile itself stays as it is). */
    void removeDecoObject(TileData td) {
        if (td.deco == null) {
            return;
        }
        td.deco.remove();
        // A field also has a soil actor in hatakeLayer, which must be removed as well.
        if (td.deco instanceof Func1Object && ((Func1Object) td.deco).hatakeLayerObject != null) {
            ((Func1Object) td.deco).hatakeLayerObject.remove();
        }
    }

    /** Puts a tile into its grid (land pieces into tiles2) with a new deco object. */
    void putDeco(TileData td, boolean isNew) {
        GameData gameData = rootStage.gameData;
        // Shop priority 1 sends the tile to tiles2 and anything else to tiles; the last putTile
        // argument tells whether the target is tiles.
        TileData[][] grid = ShopHolder.INSTANCE.findById(td.id).priority == 1 ? gameData.tiles2 : gameData.tiles;
        if (isNew) {
            // Quest type 21 advances only for newly placed decos, not moved ones.
            QuestManager.progressQuestType21(gameData, td);
        }
        TileUtil.putTile(rootStage, grid, this, td, grid == gameData.tiles);
        afterTilesChanged();
    }

    /** Puts a picked-up deco into storage and flies it to the HUD. */
    void storeDeco(TileData td) {
        UserDataManager.addStorage(rootStage.gameData, td.id, 1);
        // The point starts at the tile's position in decoLayer and is converted through stage
        // coordinates into effectLayer coordinates, so the flying icon starts where the deco was.
        Vector2 point = decoLayer.localToStageCoordinates(new Vector2(PositionUtil.getFarmPosition(td.x, td.y)[0],
                PositionUtil.getFarmPosition(td.x, td.y)[1]));
        rootStage.effectLayer.stageToLocalCoordinates(point);
        rootStage.effectLayer.showStoreDeco(farmScene.iconLayer, td.id, point.x, point.y, 0);
        // With deco null, refresh skips this tile, so no actor is rebuilt for it.
        td.deco = null;
        afterTilesChanged();
    }

    /**
     * Order: the func2 positions, the development score, a save request, and finally the rebuild
     * of every layer from the changed grids.
     */
    private void afterTilesChanged() {
        GameData gameData = rootStage.gameData;
        farmLogic.calcFunc2Position(gameData);
        UserDataManager.updateDevelopmentScore(gameData);
        gameData.sessionData.requestSave();
        refresh();
    }

    // ---- taps ------------------------------------------------------------------------------

    /** Repairs a deco destroyed in a defence battle; gives Setting.repaired_xp. */
    public void repairDeco(DecoObject deco) {
        GameData gameData = rootStage.gameData;
        DefenceManager.repair(deco.td, System.currentTimeMillis());
        int xp = SettingHolder.INSTANCE.getSetting().repaired_xp;
        // XP and its effect appear only when repaired_xp is positive; the save, the sound and the
        // deco refresh always happen.
        if (xp > 0) {
            UserDataManager.addXp(gameData, xp, new ApiCause(ApiCause.CauseType.DEFENCE, "repair id=" + deco.td.id));
            Vector2 point = deco.localToStageCoordinates(new Vector2(deco.getWidth() / 2f, deco.getHeight() / 2f));
            rootStage.effectLayer.stageToLocalCoordinates(point);
            rootStage.effectLayer.showGetXp(farmScene, xp, point.x, point.y, 0);
        }
        gameData.sessionData.requestSave();
        rootStage.seManager.play("se/success2.mp3");
        deco.refresh();
    }

    public void hideBalloon() {
        balloon.hide();
    }

    public void showCropMenu(Func1Object field) {
        balloon.showField(field);
    }

    public void showFunctionMenu(FuncDecoObject function) {
        balloon.showFunction(function);
    }

    public void showExpansion(Expansion expansion, Actor board) {
        if (isDecoTouchEnabled()) {
            balloon.showExpansion(expansion, board);
        }
    }

    /** Whether the expansion is open to unlock (level, previous land) and the rubies cover the items not in stock. */
    public boolean canExpand(Expansion expansion) {
        GameData gameData = rootStage.gameData;
        // isExpansionEnabled returns 0 when the expansion is open; any other value blocks it.
        if (UserDataManager.isExpansionEnabled(gameData, expansion.id) != 0) {
            return false;
        }
        // With every item in stock, shortRuby is 0, so an expansion is allowed even with no
        // rubies.
        return shortRuby(expansion) <= gameData.coreData.ruby;
    }

    /** The rubies for the items the expansion needs beyond the stock, at each item's expansion_ruby. */
    public int shortRuby(Expansion expansion) {
        return WarehouseManager.costOfItems(shortItems(expansion));
    }

    /**
     * Example: 5 of an item are required and 2 are in stock, so the map gets the item id with a
     * shortage of 3. Slots whose id is 0 or that have no shortage are left out.
     */
    private IntIntMap shortItems(Expansion expansion) {
        int[] ids = {expansion.required_item1_id, expansion.required_item2_id, expansion.required_item3_id};
        int[] numbers = {expansion.required_item1_number, expansion.required_item2_number, expansion.required_item3_number};
        IntIntMap shortItems = new IntIntMap(3);
        for (int i = 0; i < ids.length; i++) {
            int shortage = numbers[i] - WarehouseManager.getWarehouse(rootStage.gameData, ids[i]);
            if (ids[i] > 0 && shortage > 0) {
                shortItems.put(ids[i], shortage);
            }
        }
        return shortItems;
    }

    /** Unlocks the land, paying the required items; the items not in stock are bought with rubies first. */
    public void expand(Expansion expansion) {
        if (!canExpand(expansion)) {
            return;
        }
        GameData gameData = rootStage.gameData;
        IntIntMap shortItems = shortItems(expansion);
        int ruby = WarehouseManager.costOfItems(shortItems);
        if (ruby > 0) {
            // The shortage is added to the warehouse before the deduction below; for example stock
            // 2 plus 3 bought gives 5, and removing the required 5 leaves 0.
            for (IntIntMap.Entry entry : shortItems) {
                WarehouseManager.addWarehouse(gameData, entry.key, entry.value);
            }
            UserDataManager.addRuby(gameData, -ruby, new ApiCause(ApiCause.CauseType.EXPANSION, "expansion_id=" + expansion.id));
            farmScene.mainStatus.addRuby(-ruby);
        }
        int[] ids = {expansion.required_item1_id, expansion.required_item2_id, expansion.required_item3_id};
        int[] numbers = {expansion.required_item1_number, expansion.required_item2_number, expansion.required_item3_number};
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] > 0 && numbers[i] > 0) {
                WarehouseManager.addWarehouse(gameData, ids[i], -numbers[i]);
            }
        }
        // The land is unlocked before the quest progress and the save request, so both see it as
        // open.
        UserDataManager.expansionFarm(gameData, expansion.id);
        QuestManager.progressQuestType14(gameData);
        gameData.sessionData.requestSave();
        // The sparkle is placed at the expansion's board cell, converted from decoLayer through
        // the stage into effectLayer.
        float[] xy = PositionUtil.getFarmPosition(expansion.board_position[0], expansion.board_position[1]);
        Vector2 point = decoLayer.localToStageCoordinates(new Vector2(xy[0], xy[1]));
        rootStage.effectLayer.stageToLocalCoordinates(point);
        rootStage.effectLayer.showKirakira(point.x, point.y, 1f);
        rootStage.seManager.play("se/success2.mp3");
        // Redraws the locked land, so the unlocked piece disappears.
        expansionLayer.refresh(gameData);
        farmScene.checkQuestClear();
    }

    /** Opens the warehouse (e.g. when a harvest does not fit into the silo). */
    public void openWarehouse(WarehouseManager.WarehouseType type) {
        // The farm is hidden once the warehouse has fully appeared and shown again as soon as its
        // closing animation starts.
        new WarehouseScene(rootStage, farmScene, type) {
            @Override
            public void onShowAnimationComplete() {
                super.onShowAnimationComplete();
                farmScene.setVisible(false);
            }

            @Override
            public void onCloseAnimation() {
                super.onCloseAnimation();
                farmScene.setVisible(true);
            }
        }.showQueue();
    }
}
