/*
 * One bubble and one content group serve every balloon. Each show method first calls hide to clear
 * the content and the tracked target, fills cells through itemCell at column times CELL, sizes
 * everything with layout, and finally positions the balloon with placeAbove. Rows stack upward by
 * CELL, so row 0 is the bottom. field and function record which target is open. act uses them with
 * restLabel to tick the remaining time every frame, and closes the balloon once the work ends,
 * changes, or its target is removed from its parent. Buttons call back into the target and hide
 * the balloon only when the target reports success.
 */
package com.tallerex.kasukabecity.scene.farm.farmlayer;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.BubbleObject;
import com.tallerex.kasukabecity.component.CoinCardTextSmallButton;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.ItemInformationBalloon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.ShortItemDialog;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.Expansion;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.CalcUtil;
import com.tallerex.kasukabecity.logic.DatetimeUtils;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.scene.farm.farmlayer.deco.Func1Object;
import com.tallerex.kasukabecity.scene.farm.farmlayer.deco.FuncDecoObject;

import java.util.List;

/**
 * The farm's one balloon, shown above a tapped field, function deco or expansion board in
 * farm-layer coordinates (unscaled, so it keeps its size while zooming): crops to plant with their
 * stock, the time left with a ruby finish, a function deco's products and level, or the items an
 * expansion needs. Item cells are named "item&lt;ID&gt;", a function deco's item in work
 * "work&lt;ID&gt;" and its queued ones "slot&lt;ID&gt;".
 */
public class FarmBalloon extends Group {
    /**
     * Side length of a square item cell. All positions and sizes are multiples of it.
     */
    private static final float CELL = 110f;
    private final RootStage rootStage;
    private final FarmLayer farmLayer;
    private final BubbleObject bubble;
    private final Group content = new Group();
    private Func1Object field;
    private FuncDecoObject function;
    /**
     * Id of the item in work when showFunction ran. act hides the balloon once the deco is working
     * on something else.
     */
    private int functionItemId;
    private LabelObject restLabel;
    /** While an item cell is pressed, its time, facility and ingredient stock, as in travel requests. */
    private ItemInformationBalloon info;

    public FarmBalloon(RootStage rootStage, FarmLayer farmLayer) {
        this.rootStage = rootStage;
        this.farmLayer = farmLayer;
        bubble = new BubbleObject(rootStage);
        addActor(bubble);
        addActor(content);
        setVisible(false);
    }

    /**
     * Resets all state. The info balloon is closed here too, because it lives in the scene's
     * content layer, not inside this balloon.
     */
    public void hide() {
        field = null;
        function = null;
        restLabel = null;
        closeInfo();
        content.clearChildren();
        setVisible(false);
    }

    /** Crop choice for an empty field, or the growing crop's time with a ruby finish. */
    public void showField(final Func1Object target) {
        hide();
        field = target;
        Item item = target.getItem();
        if (item == null) {
            // Crops for the current level, one cell each in a single row.
            Array<Item> crops = ItemHolder.INSTANCE.findByTypeAndLevel(Item.ItemType.CROP, rootStage.gameData.coreData.lv);
            for (int i = 0; i < crops.size; i++) {
                final Item crop = crops.get(i);
                int count = WarehouseManager.getWarehouse(rootStage.gameData, crop.id);
                Group cell = itemCell(crop.id, "x" + count, i);
                // A crop with no stock is drawn at 40% alpha and gets no listener, so tapping it
                // does nothing.
                if (count <= 0) {
                    cell.getColor().a = 0.4f;
                    continue;
                }
                cell.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Stops the event from reaching further listeners and parent actors, such
                        // as the farm under the balloon.
                        event.stop();
                        // field is read when the tap happens, so a balloon hidden in the meantime
                        // does nothing. Hiding happens only when planting succeeds.
                        if (field != null && field.plant(crop)) {
                            hide();
                        }
                    }
                });
            }
            // At least one column, so the bubble keeps a size even when no crops are found.
            layout(Math.max(1, crops.size), 1);
        } else {
            itemCell(item.id, "", 0);
            // Starts blank; act fills in the remaining time every frame.
            restLabel = label("");
            content.addActor(restLabel);
            // Within the 4-cell row, the time is centred at 1.5 cells and the finish button at 3.3
            // cells.
            restLabel.setPosition(CELL * 1.5f, CELL * 0.5f, Align.center);
            CoinCardTextSmallButton finish = new CoinCardTextSmallButton(rootStage, GeneralIcon.IconType.RUBY, target.getFinishRuby(),
                    LocalizeHolder.INSTANCE.getText("w_ok")) {
                @Override
                public void onClick() {
                    if (field != null && field.finishWithRuby()) {
                        hide();
                    }
                }
            };
            finish.init();
            content.addActor(finish);
            finish.setPosition(CELL * 3.3f, CELL * 0.5f, Align.center);
            layout(4, 1);
        }
        placeAbove(target);
    }

    /**
     * A function deco: while one can be started, the top row its products at the player's level
     * with their making time (greyed when ingredients are short; choosing one then offers the
     * missing ones for rubies; a press shows ItemInformationBalloon); the middle row the item in
     * work with its time left, a ruby finish and the workshop's queued items; the bottom row its
     * level with unlock or level up and its price.
     */
    public void showFunction(final FuncDecoObject target) {
        hide();
        function = target;
        // rows counts the filled rows from the bottom, and columns grows to the width of the
        // widest row.
        int rows = 0;
        int columns = 1;
        Group levelCell = new Group();
        levelCell.setSize(CELL, CELL);
        LabelObject levelLabel = label(LocalizeHolder.INSTANCE.getText("bs_status1") + target.getLevel());
        levelCell.addActor(levelLabel);
        PositionUtil.setAnchor(levelLabel, Align.center, 0, 0);
        content.addActor(levelCell);
        // The level-up button is centred at 1.8 cells, which widens this row to 3 columns. At
        // level 0 its text reads as unlock.
        if (target.canLevelUp()) {
            String text = target.getLevel() == 0 ? LocalizeHolder.INSTANCE.getText("function_unlock")
                    : LocalizeHolder.INSTANCE.getText("function_levelup", target.getLevel() + 1);
            CoinCardTextSmallButton levelUp = new CoinCardTextSmallButton(rootStage,
                    target.isLevelUpRuby() ? GeneralIcon.IconType.RUBY : GeneralIcon.IconType.SHELL, target.getLevelUpPrice(), text) {
                @Override
                public void onClick() {
                    if (function != null && function.levelUp()) {
                        hide();
                    }
                }
            };
            levelUp.init();
            content.addActor(levelUp);
            levelUp.setPosition(CELL * 1.8f, CELL * 0.5f, Align.center);
            columns = 3;
        }
        // The level row is always present as row 0.
        rows++;
        Item item = target.getItem();
        // Only work with time still left gets a row, so a finished item shows no time or queue.
        if (item != null && target.getRestMillis() > 0) {
            functionItemId = item.id;
            Group work = itemCell(item.id, "", 0);
            work.setY(CELL * rows);
            work.setName("work" + item.id);
            restLabel = label("");
            content.addActor(restLabel);
            restLabel.setPosition(CELL * 1.5f, CELL * (rows + 0.5f), Align.center);
            CoinCardTextSmallButton finish = new CoinCardTextSmallButton(rootStage, GeneralIcon.IconType.RUBY, target.getFinishRuby(),
                    LocalizeHolder.INSTANCE.getText("w_ok")) {
                @Override
                public void onClick() {
                    if (function != null && function.finishWithRuby()) {
                        hide();
                    }
                }
            };
            finish.init();
            content.addActor(finish);
            finish.setPosition(CELL * 3.3f, CELL * (rows + 0.5f), Align.center);
            List<Integer> slots = target.getSlotItems();
            for (int i = 0; i < slots.size(); i++) {
                // Queued items start at column 4, after the work cell, the time and the finish
                // button. For example, 2 slots make the row 6 columns wide.
                Group slot = itemCell(slots.get(i), "", 4 + i);
                slot.setY(CELL * rows);
                slot.setName("slot" + slots.get(i));
            }
            columns = Math.max(columns, 4 + slots.size());
            rows++;
        }
        if (target.canStart()) {
            Array<Item> recipes = target.getRecipes();
            for (int i = 0; i < recipes.size; i++) {
                final Item recipe = recipes.get(i);
                // The making time is shown by formatting now plus the required seconds, the same
                // way a remaining time is shown.
                final Group cell = itemCell(recipe.id, DatetimeUtils.formatRestTime(System.currentTimeMillis()
                        + CalcUtil.getItemRequiredSec(rootStage.gameData, recipe) * 1000L), i);
                cell.setY(CELL * rows);
                // A recipe with missing ingredients is only dimmed. Its listener stays, so make
                // can offer the missing items.
                if (target.getShortage(recipe).size > 0) {
                    cell.getColor().a = 0.4f;
                }
                cell.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        event.stop();
                        if (function != null) {
                            make(function, recipe);
                        }
                    }
                });
                // A press opens the info balloon at the top centre of the cell in stage
                // coordinates, and lifting the finger closes it.
                cell.addListener(new ActorGestureListener() {
                    @Override
                    public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        closeInfo();
                        info = new ItemInformationBalloon(rootStage);
                        farmLayer.farmScene.contentLayer.addActor(info);
                        Vector2 point = cell.localToStageCoordinates(new Vector2(CELL / 2f, CELL));
                        info.show(point.x, point.y, recipe);
                    }

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        closeInfo();
                    }
                });
            }
            // The recipe row is the highest row, above the level row and any work row.
            columns = Math.max(columns, recipes.size);
            rows++;
        }
        layout(columns, rows);
        placeAbove(target);
    }

    /** A tap that starts the item hides the balloon before this listener hears the finger lift. */
    private void closeInfo() {
        if (info != null) {
            info.close();
            info.remove();
            info = null;
        }
    }

    /**
     * Starts the item, or offers its missing ingredients for rubies (titled with the first of them)
     * and starts it once paid.
     */
    private void make(final FuncDecoObject target, final Item item) {
        // An empty shortage map means every ingredient is in stock.
        IntIntMap shortage = target.getShortage(item);
        if (shortage.size == 0) {
            if (target.start(item)) {
                hide();
            }
            return;
        }
        // Hidden before the dialog opens, so the balloon does not stay up behind it.
        hide();
        // Only the first key the map iterates gives the dialog its title, even when several items
        // are missing.
        String name = ItemHolder.INSTANCE.findById(shortage.keys().next()).getName(rootStage.gameData.sessionData.lang);
        new ShortItemDialog(rootStage, farmLayer.farmScene, name, shortage,
                new ApiCause(ApiCause.CauseType.HARVEST, "item_id=" + item.id)) {
            @Override
            protected void afterPaid() {
                super.afterPaid();
                // Starts the item once the dialog reports payment, using the target and item
                // captured at the tap.
                target.start(item);
            }
        }.showScene(farmLayer.farmScene);
    }

    /** The items an expansion needs, with the stock, and OK (with the rubies for the items not in stock) when it can be unlocked now. */
    public void showExpansion(final Expansion expansion, Actor board) {
        hide();
        // Three fixed requirement slots. An id of zero or less marks an empty slot, which takes no
        // column.
        int[] ids = {expansion.required_item1_id, expansion.required_item2_id, expansion.required_item3_id};
        int[] numbers = {expansion.required_item1_number, expansion.required_item2_number, expansion.required_item3_number};
        int column = 0;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] <= 0) {
                continue;
            }
            // Labels a cell as stock/needed, such as 3/5. The cell is dimmed to half alpha while
            // the stock is below the need.
            Group cell = itemCell(ids[i], WarehouseManager.getWarehouse(rootStage.gameData, ids[i]) + "/" + numbers[i], column++);
            if (WarehouseManager.getWarehouse(rootStage.gameData, ids[i]) < numbers[i]) {
                cell.getColor().a = 0.5f;
            }
        }
        if (farmLayer.canExpand(expansion)) {
            final Runnable expand = new Runnable() {
                @Override
                public void run() {
                    hide();
                    farmLayer.expand(expansion);
                }
            };
            Actor ok;
            // shortRuby gives the rubies owed for missing items. A result of 0 picks the plain OK
            // button; any other value picks the ruby button.
            int ruby = farmLayer.shortRuby(expansion);
            if (ruby == 0) {
                ok = new FarmButton(rootStage, TextureAtlasConstants.COMMON, "common_icon_ok", expand);
            } else {
                // The items not in stock are bought with rubies on the way.
                ok = new CoinCardTextSmallButton(rootStage, GeneralIcon.IconType.RUBY, ruby,
                        LocalizeHolder.INSTANCE.getText("w_ok")) {
                    @Override
                    public void onClick() {
                        expand.run();
                    }
                };
            }
            content.addActor(ok);
            // The OK button takes the next free column after the item cells.
            ok.setPosition(CELL * column + CELL / 2f, CELL / 2f, Align.center);
            column++;
        }
        // At least one column, so an expansion with no items and no OK still gets a bubble.
        layout(Math.max(1, column), 1);
        placeAbove(board);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (field != null && restLabel != null) {
            // Closes the balloon when the field is emptied, when it ripens, or when it is removed
            // from its parent.
            if (field.getItem() == null || field.isRipe() || field.getParent() == null) {
                hide();
                return;
            }
            // Adds the remaining millis to now, so formatRestTime receives an end time, as it does
            // for recipe times.
            restLabel.setText(DatetimeUtils.formatRestTime(System.currentTimeMillis() + field.getRestMillis()));
        }
        if (function != null && restLabel != null) {
            // Also closes the balloon when the deco has started a different item from the one
            // shown.
            if (function.getItem() == null || function.getItem().id != functionItemId || function.getRestMillis() == 0
                    || function.getParent() == null) {
                hide();
                return;
            }
            restLabel.setText(DatetimeUtils.formatRestTime(System.currentTimeMillis() + function.getRestMillis()));
        }
    }

    private Group itemCell(int itemId, String text, int column) {
        Group cell = new Group();
        cell.setName("item" + itemId);
        cell.setSize(CELL, CELL);
        TextureAtlas.AtlasRegion region = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class).findRegion("item" + itemId);
        if (region != null) {
            AtlasImage icon = new AtlasImage(region);
            // Shrinks icons so the longer side is at most 80, while smaller icons keep scale 1.
            // For example, a 160x100 icon gets scale 0.5.
            icon.setScale(Math.min(1f, 80f / Math.max(icon.getWidth(), icon.getHeight())));
            cell.addActor(icon);
            // Raised 10 above centre to leave room for the count label at the bottom.
            PositionUtil.setAnchor(icon, Align.center, 0, 10);
        }
        LabelObject count = label(text);
        cell.addActor(count);
        PositionUtil.setAnchor(count, Align.bottom, 0, 0);
        content.addActor(cell);
        // Every cell is placed in the bottom row. Callers move it up with setY.
        cell.setPosition(CELL * column, 0);
        return cell;
    }

    private LabelObject label(String text) {
        LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 22, ColorConstants.TEXT_BASIC);
        label.setText(text);
        // pack sizes the label to its text, so anchoring centres the text itself.
        label.pack();
        return label;
    }

    private void layout(int columns, int rows) {
        content.setSize(CELL * columns, CELL * rows);
        // Pads the content by 30 on each side and 25 at top and bottom. For example, 4x1 cells
        // make 440x110 content and a 500x160 balloon.
        setSize(content.getWidth() + 60, content.getHeight() + 50);
        bubble.setSize(getWidth(), getHeight());
        content.setPosition(30, 25);
    }

    private void placeAbove(Actor target) {
        // Converts the target's top centre into farm-layer coordinates. The balloon's bottom
        // centre is placed 20 units above that point.
        Vector2 p = target.localToAscendantCoordinates(farmLayer,
                new Vector2(target.getWidth() / 2f, target.getHeight()));
        setPosition(p.x, p.y + 20, Align.bottom);
        setVisible(true);
        // Brought to the front so other farm-layer children do not cover it.
        toFront();
    }
}
