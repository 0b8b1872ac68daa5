/*
 * Runs one placement session for a deco: startNew or startMove fill the ghost through setup,
 * dragging and the flip button change tileX, tileY and flip, and setTile recolours the ghost by
 * isPlaceable and lays out the buttons. Each session ends through confirm, cancel or store. Each
 * reads the session fields it needs before close clears them, then hands the tile to the FarmLayer
 * with putDeco or storeDeco. A picked-up tile leaves its grid first, and its old x, y and flip are
 * kept so cancel can put it back unchanged. Visibility doubles as the session flag that isActive
 * reports.
 */
package com.tallerex.kasukabecity.scene.farm.farmlayer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.TileUtil;

/**
 * Placement ghost: the deco being placed (bought, taken from storage, or picked up with a long
 * press) follows the finger over the grid, tinted red where its footprint does not fit, with
 * OK, cancel, flip and, when moving, store buttons above it. The ghost is drawn at the farm scale;
 * the buttons keep their size.
 */
public class MoveDecoLayer extends Group {
    /**
     * Ghost tints chosen in setTile: slightly transparent white where isPlaceable holds, reddish
     * where it does not.
     */
    private static final Color VALID = new Color(1f, 1f, 1f, 0.85f);
    private static final Color INVALID = new Color(1f, 0.35f, 0.35f, 0.85f);

    private final RootStage rootStage;
    private final FarmLayer farmLayer;
    /**
     * Only this group is scaled by setFarmScale, so the ghost follows the zoom while its sibling,
     * buttons, keeps its size.
     */
    private final Group ghostLayer = new Group();
    private final Group ghost = new Group();
    private final Group buttons = new Group();
    /**
     * Kept as a field so setup can hide it for new decos and for fields holding a crop.
     */
    private final FarmButton storeButton;
    /**
     * Reused output buffer for PositionUtil.getFarmPosition.
     */
    private final float[] xy = new float[2];
    private DecoImage ghostImage;
    private Shop shop;
    /** The tile being moved, or null when a new deco is placed. */
    private TileData moving;
    /**
     * Position and flip the moving tile had when picked up; cancel writes them back.
     */
    private int movingX, movingY;
    private boolean movingFlip;
    /**
     * Current anchor tile of the ghost, written only by setTile.
     */
    private int tileX, tileY;
    private boolean flip;
    /**
     * Tile of the last confirm; -1 means none, and startNew then falls back to the screen centre.
     */
    private int lastDeployX = -1, lastDeployY = -1;
    /**
     * Callbacks of a new-deco session. startMove clears them, and confirm and cancel copy them out
     * before close nulls them.
     */
    private Runnable onComplete, onCancel;

    public MoveDecoLayer(RootStage rootStage, FarmLayer farmLayer) {
        this.rootStage = rootStage;
        this.farmLayer = farmLayer;
        // Only the ghost and the buttons take touches; empty space passes on to the farm.
        setTouchable(Touchable.childrenOnly);
        ghostLayer.setTouchable(Touchable.childrenOnly);
        addActor(ghostLayer);
        ghostLayer.addActor(ghost);
        addActor(buttons);
        // Dragging keeps the grab point under the finger. touchDown stores where on the ghost it
        // was touched, relative to the bottom centre, and touchDragged subtracts that offset again
        // before snapping to a tile.
        ghost.addListener(new InputListener() {
            private float offsetX, offsetY;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only the first pointer drags the ghost; other fingers are left to other
                // listeners.
                if (pointer != 0) {
                    return false;
                }
                // Keeps the scroll pane from panning while the ghost is dragged.
                event.stop();
                // Offset from the bottom centre, the point setTile anchors to the tile. A touch at
                // (60, 30) on a ghost 100 wide gives an offset of (10, 30).
                offsetX = x - ghost.getWidth() / 2f;
                offsetY = y;
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // Moving the adjusted point into ghostLayer space gives the new bottom centre in
                // unscaled farm coordinates, since the zoom sits on ghostLayer; that is why the
                // tile lookup uses scale 1.
                Vector2 p = ghost.localToParentCoordinates(new Vector2(x - offsetX, y - offsetY));
                // The farm point of a tile is its lower corner; half a row up is inside the tile.
                int[] tile = PositionUtil.getTilePosition(p.x, p.y + PositionUtil.GRID_H / 2f, 1f);
                // setTile runs only when the tile changes, so isPlaceable and the button layout
                // are not redone on every drag event.
                if (tile[0] != tileX || tile[1] != tileY) {
                    setTile(tile[0], tile[1]);
                }
            }
        });
        // Buttons are laid out in the order they are added: OK, cancel, flip, store.
        buttons.addActor(new FarmButton(rootStage, TextureAtlasConstants.COMMON, "common_icon_ok", new Runnable() {
            @Override
            public void run() {
                confirm();
            }
        }));
        CloseButton cancel = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                cancel();
            }
        };
        cancel.init();
        buttons.addActor(cancel);
        buttons.addActor(new FarmButton(rootStage, TextureAtlasConstants.LAYOUT, "layout_icon_reverse", new Runnable() {
            @Override
            public void run() {
                setFlip(!flip);
            }
        }));
        storeButton = new FarmButton(rootStage, TextureAtlasConstants.COMMON, "shop_icon_box", new Runnable() {
            @Override
            public void run() {
                store();
            }
        });
        buttons.addActor(storeButton);
        // Hidden until a session starts; isActive depends on this.
        setVisible(false);
    }

    /** Forgets the last placement, so the next new deco starts at the screen centre. */
    public void resetLastDeployXy() {
        lastDeployX = lastDeployY = -1;
    }

    public boolean isActive() {
        return isVisible();
    }

    /** Shows a new deco of the shop entry for placement. */
    public void startNew(int shopId, Runnable onComplete, Runnable onCancel) {
        this.onComplete = onComplete;
        this.onCancel = onCancel;
        this.moving = null;
        setup(ShopHolder.INSTANCE.findById(shopId), false);
        // Starts at the tile of the last confirm. That tile may now be occupied, in which case the
        // ghost starts red.
        if (lastDeployX >= 0) {
            setTile(lastDeployX, lastDeployY);
        } else {
            // Otherwise the stage centre is converted into deco-layer coordinates and snapped to a
            // tile.
            Vector2 centre = farmLayer.decoLayer.stageToLocalCoordinates(
                    new Vector2(rootStage.getWidth() / 2f, rootStage.getHeight() / 2f));
            int[] tile = PositionUtil.getTilePosition(centre.x, centre.y, 1f);
            setTile(tile[0], tile[1]);
        }
    }

    /** Picks up a placed tile: it leaves its grid until it is put down again. */
    public void startMove(TileData td) {
        // Moves report back through farmLayer.endMoveDeco instead of callbacks.
        this.onComplete = null;
        this.onCancel = null;
        this.moving = td;
        movingX = td.x;
        movingY = td.y;
        movingFlip = td.is_flip;
        // Taken off its grid and its display object before the ghost shows. isPlaceable then sees
        // the old cells as free, so the deco can be dropped back on the same spot.
        TileUtil.removeTile(farmLayer.gridOf(td), td);
        farmLayer.removeDecoObject(td);
        setup(ShopHolder.INSTANCE.findById(td.id), td.is_flip);
        setTile(td.x, td.y);
    }

    private void setup(Shop shop, boolean flip) {
        this.shop = shop;
        // Drops the previous image, sizes the ghost to the new one and puts the image's bottom
        // centre on the ghost's bottom centre, the point setTile anchors.
        ghost.clearChildren();
        ghostImage = DecoImage.create(rootStage.assetManager, shop.id);
        ghost.setSize(ghostImage.getWidth(), ghostImage.getHeight());
        ghost.addActor(ghostImage);
        ghostImage.setPosition(ghost.getWidth() / 2f, 0, Align.bottom);
        // Must follow DecoImage.create, because setFlip writes to ghostImage.
        setFlip(flip);
        // A field with a crop would lose it in storage.
        storeButton.setVisible(moving != null && moving.item_id == 0);
        setSize(farmLayer.getWidth(), farmLayer.getHeight());
        setVisible(true);
        // Keeps the layer drawn above its siblings.
        toFront();
    }

    private void setFlip(boolean flip) {
        this.flip = flip;
        ghostImage.setFlip(flip);
    }

    private void setTile(int x, int y) {
        tileX = x;
        tileY = y;
        // The farm point is the tile's lower corner; with Align.bottom, the ghost's bottom centre
        // sits on it.
        PositionUtil.getFarmPosition(xy, x, y);
        ghost.setPosition(xy[0], xy[1], Align.bottom);
        ghostImage.setColor(isPlaceable() ? VALID : INVALID);
        layoutButtons();
    }

    /** Scales the ghost with the farm; called by the farm layer on zoom. */
    void setFarmScale(float scale) {
        ghostLayer.setScale(scale);
        setSize(farmLayer.getWidth(), farmLayer.getHeight());
        layoutButtons();
    }

    private void layoutButtons() {
        // Nothing to lay out while hidden, for example when the farm zooms outside a session.
        if (!isVisible()) {
            return;
        }
        // Top centre of the ghost in this layer's space with the zoom applied, so the buttons sit
        // right above the scaled image.
        Vector2 top = ghost.localToAscendantCoordinates(this, new Vector2(ghost.getWidth() / 2f, ghost.getHeight()));
        // The start x is -90 * (n - 1) / 2 over all children, hidden ones included, and each
        // visible button takes the next 90 step. With 4 children the start is -135, so with the
        // store button hidden the other three sit at -135, -45 and 45.
        float x = -90f * (buttons.getChildren().size - 1) / 2f;
        for (int i = 0; i < buttons.getChildren().size; i++) {
            if (buttons.getChildren().get(i).isVisible()) {
                buttons.getChildren().get(i).setPosition(x, 0, Align.bottom);
                x += 90f;
            }
        }
        // The row sits 10 pixels above the ghost's top.
        buttons.setPosition(top.x, top.y + 10);
    }

    /** Whether the whole footprint is inside the grid, on free ground of its grid and on unlocked land. */
    private boolean isPlaceable() {
        GameData gameData = rootStage.gameData;
        int size = shop.size;
        // Checked before any grid or move-map read below.
        if (!TileUtil.isMoveRange(tileX, tileY, size)) {
            return false;
        }
        // Priority-1 ground pieces live in tiles2 and everything else in tiles, so a piece only
        // collides with pieces of its own kind.
        TileData[][] grid = shop.priority == 1 ? gameData.tiles2 : gameData.tiles;
        // One scratch TileData carries each cell's x and y to isNotExpandedArea.
        TileData cell = new TileData();
        // The footprint grows from the anchor towards lower x and y. A size-2 deco at (10, 10)
        // covers (10, 10), (9, 10), (10, 9) and (9, 9).
        for (int dy = 0; dy < size; dy++) {
            for (int dx = 0; dx < size; dx++) {
                cell.x = tileX - dx;
                cell.y = tileY - dy;
                // sessionData.move holds the map's placement type per cell; 0 is no ground.
                if (grid[cell.y][cell.x] != null || gameData.sessionData.move[cell.y][cell.x] == 0
                        || TileUtil.isNotExpandedArea(gameData, cell)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void confirm() {
        // On an invalid spot an error sound plays and the session stays open.
        if (!isPlaceable()) {
            rootStage.seManager.play("se/dialog2.mp3");
            return;
        }
        TileData td = moving;
        if (td == null) {
            // A new deco gets its shop id and placing time; a moved one keeps its own.
            td = new TileData();
            td.id = shop.id;
            td.set_time = System.currentTimeMillis();
        }
        td.x = tileX;
        td.y = tileY;
        td.is_flip = flip;
        lastDeployX = tileX;
        lastDeployY = tileY;
        // isNew and done are read before close, which nulls moving and onComplete.
        boolean isNew = moving == null;
        Runnable done = onComplete;
        close();
        farmLayer.putDeco(td, isNew);
        rootStage.seManager.play("se/set.mp3");
        // A new-deco session with a callback hands control back to its caller. Otherwise,
        // including every move, the farm layer leaves move mode.
        if (done != null) {
            done.run();
        } else {
            farmLayer.endMoveDeco();
        }
    }

    private void cancel() {
        // Both are read before close clears them.
        Runnable canceled = onCancel;
        TileData td = moving;
        close();
        // A moved tile goes back with its original position and flip, as a deco that is not new.
        // For a new deco nothing is placed and only the cancel callback runs.
        if (td != null) {
            td.x = movingX;
            td.y = movingY;
            td.is_flip = movingFlip;
            farmLayer.putDeco(td, false);
            farmLayer.endMoveDeco();
        } else if (canceled != null) {
            canceled.run();
        }
    }

    /** Puts the picked-up deco into storage instead of back on the farm. */
    private void store() {
        // moving is read before close nulls it. The button is only shown when moving is set, so td
        // is never null here.
        TileData td = moving;
        close();
        farmLayer.storeDeco(td);
        farmLayer.endMoveDeco();
    }

    private void close() {
        // Clears the session state and the ghost, and hides the layer, which also makes isActive
        // false and layoutButtons a no-op.
        moving = null;
        onComplete = onCancel = null;
        ghost.clearChildren();
        setVisible(false);
    }
}
