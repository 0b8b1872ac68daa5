/*
 * Builds a HUD button that runs a supplied Runnable when clicked and carries three extras: a
 * hidden corner badge, an optional blink on its image group, and an optional tutorial arrow. A
 * capture listener stops a player's touchDown before the button's own listeners see it whenever
 * isTapAllowed refuses. onClick itself never checks, so code that calls it directly always gets
 * the action. useIconBadge and showCount share one badge, so whichever ran last decides its text
 * and visibility.
 */
package com.tallerex.kasukabecity.scene.farm;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.component.BadgeObject;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.StoryManager;
import com.tallerex.kasukabecity.scene.shop.freemarket.FreeMarketDataManager;

/**
 * One HUD button of the farm. onClick performs its action from anywhere (other scenes "press" the
 * gacha button); a tap by the player is ignored while a story or the tutorial runs, unless the
 * story arrow points at this button.
 */
public class FarmIconButton extends AbstractButton {
    private final FarmScene farmScene;
    private final Runnable action;
    private final BadgeObject badge;
    /**
     * The running blink, kept so setBlink can remove exactly this action; null while not blinking.
     */
    private Action blinkAction;
    /**
     * Arrow added by addTutorialArrowIfNecessary; the next click removes it.
     */
    private TutorialArrow shopArrow;

    public FarmIconButton(RootStage rootStage, FarmScene farmScene, AtlasRegion region, Runnable action) {
        super(rootStage, region);
        this.farmScene = farmScene;
        this.action = action;
        badge = new BadgeObject(rootStage);
        addActor(badge);
        // Top-right anchor with zero offset puts the badge over the icon's corner.
        PositionUtil.setAnchor(badge, Align.topRight, 0, 0);
        badge.setVisible(false);
        // Player taps are filtered before they reach the button's own click listener.
        addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (!isTapAllowed()) {
                    // Stopping the event in the capture phase keeps the button's own click
                    // listener from ever seeing this touch.
                    event.stop();
                }
                // Returning false leaves the touch unclaimed, so normal click handling still runs
                // when the tap is allowed.
                return false;
            }
        });
    }

    @Override
    public void onClick() {
        // The arrow is dropped before the action runs, so it is gone even if the action opens
        // another scene; later clicks find null and skip this.
        if (shopArrow != null) {
            shopArrow.remove();
            shopArrow = null;
        }
        action.run();
    }

    /** Player taps go through here; scripted presses call onClick directly. */
    boolean isTapAllowed() {
        StoryManager storyManager = farmScene.storyManager;
        if (!farmScene.isTutorial() && !storyManager.isActive()) return true;
        // During a story only the button holding the current arrow as a descendant accepts taps; a
        // null arrow blocks every button.
        return storyManager.currentArrow != null && storyManager.currentArrow.isDescendantOf(this);
    }

    /** Re-evaluates the "!" mark; what it means depends on the button. */
    public void updateExclamationBadge() {
        useIconBadge(hasNews());
    }

    /**
     * Subclasses override this; the base button never shows the mark.
     */
    protected boolean hasNews() {
        return false;
    }

    /** Shows or hides the "!" badge. */
    public void useIconBadge(boolean b) {
        badge.setVisible(b);
        if (b) {
            // Text is only set when shown; a hidden badge keeps whatever text it had.
            badge.updateText("!");
        }
    }

    /** Shows a number badge; 0 hides it. */
    public void showCount(int count) {
        // A negative count hides the badge just like 0.
        badge.setVisible(count > 0);
        if (count > 0) {
            badge.updateText(Integer.toString(count));
        }
    }

    /** Blinks the button, e.g. when new quests are available. */
    public void setBlink(boolean b) {
        // Any running blink is removed first and alpha reset to 1, so two calls with true never
        // stack and false leaves the image fully opaque.
        if (blinkAction != null) {
            imageGroup.removeAction(blinkAction);
            blinkAction = null;
            imageGroup.getColor().a = 1f;
        }
        if (b) {
            // One cycle fades to 0.4 alpha over 0.5 s and back over 0.5 s, a 1 s period repeated
            // forever.
            blinkAction = Actions.forever(Actions.sequence(Actions.alpha(0.4f, 0.5f, Interpolation.fade),
                    Actions.alpha(1f, 0.5f, Interpolation.fade)));
            imageGroup.addAction(blinkAction);
        }
    }

    /** Points at the shop button when the free market has just been unlocked. */
    public void addTutorialArrowIfNecessary() {
        // At most one arrow at a time, and only once the free-market tutorial is ready in the game
        // data.
        if (shopArrow != null || !FreeMarketDataManager.isReadyToStartFreeMarketTutorial(rootStage.gameData)) return;
        shopArrow = new TutorialArrow(rootStage);
        addActor(shopArrow);
        // The y offset equals the arrow's own height, so the arrow floats one arrow-height above
        // the button's top.
        PositionUtil.setAnchor(shopArrow, Align.top, 0, shopArrow.getHeight());
    }
}
