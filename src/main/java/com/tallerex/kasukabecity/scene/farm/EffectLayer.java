/*
 * Plays reward animations on a touch-disabled group above the scene. Each show method builds an
 * icon actor and hands it to fly. After a delay, fly pops the icon up and then either moves it to
 * a stage-coordinate target or floats and fades it. It then runs a callback and removes the icon.
 * The callbacks are where the displayed counters change: the warehouse display count and the main
 * status shell, ruby, XP and ticket counters. Because the delayed start is an action on the layer
 * itself, clearEffectLayer cancels effects still waiting as well as those already flying.
 */
package com.tallerex.kasukabecity.scene.farm;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.GeneralIcon.IconType;
import com.tallerex.kasukabecity.component.effect.FlyingEventIconImage;
import com.tallerex.kasukabecity.component.effect.FlyingItemImage;
import com.tallerex.kasukabecity.component.effect.FlyingRankingEventIconImage;
import com.tallerex.kasukabecity.component.effect.FlyingRubyImage;
import com.tallerex.kasukabecity.component.effect.FlyingShellImage;
import com.tallerex.kasukabecity.component.effect.FlyingTicketMedalImage;
import com.tallerex.kasukabecity.component.effect.FlyingXpImage;
import com.tallerex.kasukabecity.component.effect.KiraKiraEffectObject;
import com.tallerex.kasukabecity.constant.TicketMedalType;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.WarehouseManager;

/**
 * Reward effects above every layer, in stage coordinates. The callers change the game data
 * themselves; these effects only move the on-screen counters of the status bar, silo and
 * warehouse when the icon arrives. The last float of each show method is a start delay in
 * seconds. Nothing is loaded in the constructor: the layer exists before the asset manager is set
 * up.
 */
public class EffectLayer extends Group {
    private final RootStage rootStage;

    public EffectLayer(RootStage rootStage) {
        this.rootStage = rootStage;
        // With touch disabled, flying icons never block taps on the scene below.
        setTouchable(Touchable.disabled);
    }

    /** Drops every running and pending effect (scene switch). */
    public void clearEffectLayer() {
        // clearActions cancels starts still inside their delay, and clearChildren removes icons
        // already on screen; both are needed to stop everything.
        clearActions();
        clearChildren();
    }

    /** A crop or product adds its count to the silo's or warehouse's display counter when it lands. */
    public void showGetItem(FarmScene farmScene, int itemId, int count, float x, float y, float delay) {
        showGetItem(farmScene, itemId, count, x, y, delay, true);
    }

    /** addToDisplay: false where the caller's WarehouseManager.addWarehouse has counted the item already. */
    public void showGetItem(FarmScene farmScene, final int itemId, final int count, float x, float y, float delay,
                            final boolean addToDisplay) {
        Item item = ItemHolder.INSTANCE.findById(itemId);
        // An unknown item id shows no effect and changes no counter.
        if (item == null) return;
        // With no target, items float up and fade, and the count is added when the fade ends.
        fly(new FlyingItemImage(rootStage, item, count), x, y, delay, null, new Runnable() {
            @Override
            public void run() {
                if (addToDisplay) WarehouseManager.addDisplayWarehouse(rootStage.gameData, itemId, count);
            }
        });
    }

    public void showGetShell(final FarmScene farmScene, final int amount, float x, float y, float delay) {
        // Without a farm scene the target is null, so the shell floats and fades, and the callback
        // skips the counter.
        fly(new FlyingShellImage(rootStage, amount), x, y, delay, statusTarget(farmScene, IconType.SHELL, amount), new Runnable() {
            @Override
            public void run() {
                if (farmScene != null) farmScene.mainStatus.addShell(amount);
            }
        });
    }

    public void showGetRuby(final FarmScene farmScene, final int amount, float x, float y, float delay) {
        fly(new FlyingRubyImage(rootStage, amount), x, y, delay, statusTarget(farmScene, IconType.RUBY, amount), new Runnable() {
            @Override
            public void run() {
                if (farmScene != null) farmScene.mainStatus.addRuby(amount);
            }
        });
    }

    public void showGetXp(final FarmScene farmScene, final int amount, float x, float y, float delay) {
        fly(new FlyingXpImage(rootStage, amount), x, y, delay, statusTarget(farmScene, IconType.XP, amount), new Runnable() {
            @Override
            public void run() {
                if (farmScene != null) farmScene.mainStatus.addXp(amount);
            }
        });
    }

    public void showGetEventPoint(FarmScene farmScene, int count, float x, float y, float delay) {
        // Event points get neither a target nor a callback, so this is only visual.
        fly(new FlyingEventIconImage(rootStage, count), x, y, delay, null, null);
    }

    public void showGetRankingEventPoint(FarmScene farmScene, int count, float x, float y, float delay) {
        fly(new FlyingRankingEventIconImage(rootStage, count), x, y, delay, null, null);
    }

    /**
     * addToStatus: whether the status bar's ticket counter takes the count (the free market shows
     * its own count and passes false).
     */
    public void showGetTicketMedal(final FarmScene farmScene, final int count, final TicketMedalType type, float x, float y,
                                   float delay, final boolean addToStatus) {
        fly(new FlyingTicketMedalImage(rootStage, count, type), x, y, delay, null, new Runnable() {
            @Override
            public void run() {
                if (addToStatus && farmScene != null) {
                    farmScene.mainStatus.ticketStatus.addTicket(type, count);
                }
            }
        });
    }

    public void showKirakira(float x, float y, float scale) {
        final KiraKiraEffectObject kira = new KiraKiraEffectObject(rootStage);
        addActor(kira);
        kira.setScale(scale);
        kira.setPosition(x, y, Align.center);
        // The sparkle removes itself after 2 seconds.
        kira.addAction(Actions.delay(2f, Actions.removeActor()));
    }

    /** Flies a reward icon into the mail button. */
    public void showSendPost(IconLayer iconLayer, GeneralIcon icon, int count, float x, float y) {
        if (icon == null) return;
        // The icon starts at once and runs no callback on arrival.
        fly(icon, x, y, 0, buttonPosition(iconLayer.farmIconLayer.infoButton), null);
    }

    /** Flies a deco into the shop button, where stored decos are kept. */
    public void showStoreDeco(IconLayer iconLayer, int shopId, float x, float y, float delay) {
        GeneralIcon icon = new GeneralIcon(rootStage, IconType.DECO, shopId, 1f, false);
        fly(icon, x, y, delay, buttonPosition(iconLayer.farmIconLayer.shopButton), null);
    }

    private Vector2 buttonPosition(Actor button) {
        // The button's centre is converted to stage coordinates when the effect is requested, not
        // when the icon lands.
        return button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2));
    }

    /**
     * Gains fly into their counter; spending (negative) floats up from the counter. Null without a
     * farm scene.
     */
    private Vector2 statusTarget(FarmScene farmScene, IconType type, int amount) {
        if (farmScene == null) return null;
        return farmScene.mainStatus.getTargetPosition(type);
    }

    /**
     * After the delay the image pops up at (x, y), then moves to target and runs onArrive there;
     * without a target it floats up and fades. onArrive runs exactly once in both cases.
     */
    private void fly(final Actor image, final float x, final float y, float delay, final Vector2 target, final Runnable onArrive) {
        // The image is only added to the layer once the delay has passed.
        addAction(Actions.delay(delay, Actions.run(new Runnable() {
            @Override
            public void run() {
                addActor(image);
                image.setPosition(x, y, Align.center);
                if (target == null) {
                    // The icon rises 80 units over 1.2s, then 20 more while fading for 0.3s, so
                    // onArrive runs about 1.5s after it appears.
                    image.addAction(Actions.sequence(
                            Actions.moveBy(0, 80, 1.2f, Interpolation.pow2Out),
                            Actions.parallel(Actions.moveBy(0, 20, 0.3f), Actions.fadeOut(0.3f)),
                            Actions.run(safe(onArrive)),
                            Actions.removeActor()));
                    return;
                }
                // target is a centre point while moveTo places the bottom-left corner. A 40x40
                // image aimed at (500, 900) therefore moves to (480, 880).
                float tx = target.x - image.getWidth() / 2;
                float ty = target.y - image.getHeight() / 2;
                // The icon rises 60 units in 0.4s, waits 0.3s and then accelerates to the target
                // in 0.6s, so onArrive runs 1.3s after it appears.
                image.addAction(Actions.sequence(
                        Actions.moveBy(0, 60, 0.4f, Interpolation.pow2Out),
                        Actions.delay(0.3f),
                        Actions.moveTo(tx, ty, 0.6f, Interpolation.pow2In),
                        Actions.run(safe(onArrive)),
                        Actions.removeActor()));
            }
        })));
    }

    /**
     * Wrapping the callback lets a null onArrive go through Actions.run and simply do nothing.
     */
    private static Runnable safe(final Runnable r) {
        return new Runnable() {
            @Override
            public void run() {
                if (r != null) r.run();
            }
        };
    }
}
