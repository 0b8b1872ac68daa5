/*
 * Base actor for every deco on a farm map, plus the factories that choose which subclass a tile
 * gets. The factories read the tile's shop id and the image's function and effect data to pick
 * house, field, function, effect or plain objects, and register the house on its layer. Each
 * instance keeps the tile record it was built from and places itself from tile coordinates. On the
 * own farm it routes gestures to onTap or to the layer's move mode. refresh maps the destroyed
 * flag into the image; subclasses override refresh and onTap with their own behaviour.
 */
package com.tallerex.kasukabecity.scene.farm.farmlayer.deco;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.deco.DecoState;
import com.tallerex.kasukabecity.component.deco.Effect3Interface;
import com.tallerex.kasukabecity.component.deco.Effect4Interface;
import com.tallerex.kasukabecity.component.deco.StaticDecoImage;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.entity.staticdata.FunctionDeco;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.TileUtil;
import com.tallerex.kasukabecity.scene.farm.farmlayer.FarmLayer;
import com.tallerex.kasukabecity.scene.social.view.ViewDecoObject;
import com.tallerex.kasukabecity.scene.social.view.ViewFarmLayer;
import com.tallerex.kasukabecity.scene.social.view.ViewFunc1Object;
import com.tallerex.kasukabecity.scene.social.view.ViewFunc2Object;
import com.tallerex.kasukabecity.scene.social.view.ViewFunc3Object;
import com.tallerex.kasukabecity.scene.social.view.ViewFunc4Object;
import com.tallerex.kasukabecity.scene.social.view.ViewNoharaHouseDecoObject;
import com.tallerex.kasukabecity.scene.social.view.ViewSaitamaCameraObject;
import com.tallerex.kasukabecity.scene.social.view.ViewStaticDecoObject;

/**
 * A placed decoration: a group at the tile's farm point (bottom centre) holding the deco image and,
 * above it, {@link #decoFront} for overlays such as crops. On the player's own farm (farmLayer not
 * null) a tap goes to {@link #onTap()} and a long press starts moving the deco.
 * The constructor must not call refresh(): subclasses set their own fields after super().
 */
public class DecoObject extends Group {
    protected final RootStage rootStage;
    /** The owning farm; null on a visited farm. */
    protected final FarmLayer farmLayer;
    /**
     * Shared, mutable record: subclasses change its item_id and set_time in place and then request
     * a save.
     */
    public TileData td;
    public final DecoImage decoImage;
    /**
     * Taken from the image when it carries one, otherwise looked up by the tile id.
     */
    public final Shop shop;
    public final FunctionDeco func;
    /** Resting scale of the image, which the touch bounce returns to. */
    public float baseScale;
    /**
     * Scratch buffer that every setTilePosition call overwrites; read it only right after such a
     * call.
     */
    public final float[] xy = new float[2];
    /**
     * Sized like the group and touch-disabled, so overlays never take taps meant for the deco.
     */
    public final Group decoFront = new Group();

    public DecoObject(RootStage rootStage, FarmLayer farmLayer, TileData td, DecoImage decoImage) {
        this.rootStage = rootStage;
        this.farmLayer = farmLayer;
        this.td = td;
        this.decoImage = decoImage;
        this.shop = decoImage.shop != null ? decoImage.shop : ShopHolder.INSTANCE.findById(td.id);
        this.func = decoImage.func;
        this.baseScale = decoImage.getScaleX();
        setSize(decoImage.getWidth(), decoImage.getHeight());
        addActor(decoImage);
        // Centres the image horizontally with its base on the group's bottom edge, matching the
        // bottom-centre farm point used by setTilePosition.
        decoImage.setPosition(getWidth() / 2f, 0, Align.bottom);
        decoFront.setSize(getWidth(), getHeight());
        decoFront.setTouchable(Touchable.disabled);
        addActor(decoFront);
        // A visited farm has a null farmLayer and gets no listener, so the gestures below never
        // run there.
        if (farmLayer != null) {
            // The arguments are halfTapSquareSize 20, tapCountInterval 0.4, longPressDuration 0.6
            // and maxFlingDelay 0.15: holding for 0.6 seconds within 20 pixels counts as a long
            // press.
            addListener(new ActorGestureListener(20, 0.4f, 0.6f, 0.15f) {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    // The layer's touch switch gates both gestures, so decos ignore input while it
                    // is off.
                    if (DecoObject.this.farmLayer.isDecoTouchEnabled()) {
                        DecoObject.this.farmLayer.hideBalloon();
                        onTap();
                    }
                }

                @Override
                public boolean longPress(com.badlogic.gdx.scenes.scene2d.Actor actor, float x, float y) {
                    if (!DecoObject.this.farmLayer.isDecoTouchEnabled() || !isMovable()) {
                        // Returning false leaves the long press unhandled, so nothing starts
                        // moving.
                        return false;
                    }
                    DecoObject.this.farmLayer.startMoveDeco(DecoObject.this);
                    return true;
                }
            });
        }
    }

    /**
     * Builds the player's own deco for a tile: the Nohara house, fields (function type 1), the other
     * function decos, effect/animation decos, or a plain one.
     */
    public static DecoObject createDecoObject(RootStage rootStage, FarmLayer farmLayer, TileData td) {
        // The image is built first because its shop and func data decide the subclass.
        DecoImage image = DecoImage.create(rootStage.assetManager, td.id);
        // The house test comes first, so it wins over any function or effect data its image
        // carries.
        if (td.id == NoharaHouseDecoObject.SHOP_ID) {
            NoharaHouseDecoObject house = new NoharaHouseDecoObject(rootStage, farmLayer, td, image);
            house.setCustomId(rootStage.gameData.coreData.custom_deco_id);
            // The layer keeps a direct reference to the house; each call with the house id
            // replaces it.
            farmLayer.decoLayer.noharaHouseDecoObject = house;
            return house;
        }
        if (image.func != null) {
            if (image.func.function_type == 1) {
                return new Func1Object(rootStage, farmLayer, td, image);
            }
            // Function types outside 1 to 4 fall through to the effect and plain checks.
            if (image.func.function_type >= 2 && image.func.function_type <= 4) {
                return new FuncDecoObject(rootStage, farmLayer, td, image);
            }
        }
        // Example: an item with effect 0 and animation 0 and no function data ends up as a plain
        // DecoObject.
        if (image.shop.effect == 3 || image.shop.effect == 4 || image.shop.animation != 0) {
            return new EffectDecoObject(rootStage, farmLayer, td, image);
        }
        return new DecoObject(rootStage, farmLayer, td, image);
    }

    /**
     * Builds the read-only deco of a visited farm, drawn from that player's data.
     */
    public static DecoObject createViewDecoObject(RootStage rootStage, ViewFarmLayer layer, TileData td, GameData data) {
        // Uses the same order as createDecoObject, but several view classes also get the visited
        // player's GameData to show that player's state.
        DecoImage image = DecoImage.create(rootStage.assetManager, td.id);
        if (td.id == NoharaHouseDecoObject.SHOP_ID) {
            ViewNoharaHouseDecoObject house = new ViewNoharaHouseDecoObject(rootStage, layer, td, image);
            layer.decoLayer.viewNoharaHouseDecoObject = house;
            return house;
        }
        // This id is tested before the function types, so it always gets its own view class.
        if (td.id == 10008) {
            return new ViewSaitamaCameraObject(rootStage, layer, td, data, image);
        }
        if (image.func != null) {
            switch (image.func.function_type) {
                case 1:
                    return new ViewFunc1Object(rootStage, layer, td, image);
                case 2:
                    return new ViewFunc2Object(rootStage, layer, td, data, image);
                case 3:
                    return new ViewFunc3Object(rootStage, layer, td, data, image);
                case 4:
                    return new ViewFunc4Object(rootStage, layer, td, data, image);
                // Unknown function types fall through to the static or plain view.
                default:
                    break;
            }
        }
        // The visited farm gives static images a class of their own; the own-farm factory makes no
        // such split.
        if (image instanceof StaticDecoImage) {
            return new ViewStaticDecoObject(rootStage, layer, td, image);
        }
        return new ViewDecoObject(rootStage, layer, td, image);
    }

    /**
     * Re-reads the tile state: a destroyed deco (defence) shows the destroyed image.
     */
    public void refresh() {
        // Without tile data there is nothing to show.
        if (td == null) {
            return;
        }
        // Only two states are set here: 6 when destroyed, 0 otherwise. Subclasses with more states
        // override refresh.
        int state = TileUtil.isDestroyed(td) ? 6 : 0;
        // Each image kind has its own setState signature; an image that implements none of these
        // interfaces is left unchanged.
        if (decoImage instanceof DecoState) {
            ((DecoState) decoImage).setState(rootStage.gameData, -1, state);
        } else if (decoImage instanceof Effect3Interface) {
            ((Effect3Interface) decoImage).setState(state, NOOP);
        } else if (decoImage instanceof Effect4Interface) {
            ((Effect4Interface) decoImage).setState(state, null, NOOP);
        }
    }

    public void setTilePosition(int x, int y) {
        // Converts tile coordinates to farm pixels in xy, then anchors the group's bottom centre
        // on that point.
        PositionUtil.getFarmPosition(xy, x, y);
        setPosition(xy[0], xy[1], Align.bottom);
    }

    /** Bounces the image to 110% and back. */
    public void startTouchAnime() {
        // Each half takes 0.1 seconds. Both targets are absolute, so overlapping bounces from
        // rapid taps still settle at baseScale. Example: baseScale 0.5 peaks at 0.55.
        decoImage.addAction(Actions.sequence(Actions.scaleTo(baseScale * 1.1f, baseScale * 1.1f, 0.1f, Interpolation.circle),
                Actions.scaleTo(baseScale, baseScale, 0.1f, Interpolation.circle)));
    }

    public void setFlip(boolean flip) {
        decoImage.setFlip(flip);
    }

    /** Whether a long press may pick this deco up (the house and fixed pieces stay). */
    public boolean isMovable() {
        // Only move_flag 1 allows moving, and the house never moves, whatever its flag.
        return shop.move_flag == 1 && td.id != NoharaHouseDecoObject.SHOP_ID;
    }

    /**
     * A tap on the own farm: a destroyed deco is repaired, otherwise the deco bounces.
     */
    protected void onTap() {
        // Repair takes priority: a destroyed deco gets no tap sound or bounce here.
        if (TileUtil.isDestroyed(td)) {
            farmLayer.repairDeco(this);
            return;
        }
        rootStage.seManager.play("se/select.mp3");
        startTouchAnime();
    }

    /**
     * Shared do-nothing callback for setState calls whose completion needs no reaction.
     */
    protected static final Runnable NOOP = new Runnable() {
        @Override
        public void run() {
        }
    };
}
