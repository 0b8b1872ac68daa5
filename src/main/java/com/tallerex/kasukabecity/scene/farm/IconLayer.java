/*
 * Builds the farm HUD on top of a FarmIconLayer, which owns the buttons, and adds a shop badge, a
 * menu badge and the development score label to them. Visibility is decided in refresh from four
 * conditions at once: isShowUIs, isRankingReward, showButtons and FARM mode. setMode and
 * showButtons call refresh themselves, but callers that change the two public flags must call
 * refresh afterwards. FarmIconLayer rereads its badges on every refresh and also once a second
 * through a repeating action.
 */
package com.tallerex.kasukabecity.scene.farm;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.BadgeObject;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

/**
 * The farm HUD. In FARM mode the normal button set is shown; in DECO mode (a deco being placed)
 * the buttons are away.
 */
public class IconLayer extends Group {

    public enum Mode {
        FARM, DECO
    }

    public final FarmScene farmScene;
    public final FarmIconLayer farmIconLayer;
    /** Whether the HUD is shown at all. */
    public boolean isShowUIs = true;
    /** Cleared while a ranking reward dialog is up. */
    public boolean isRankingReward = true;

    private final RootStage rootStage;
    private Mode mode = Mode.FARM;
    private boolean showButtons = true;
    private final BadgeObject shopBadge;
    private final BadgeObject menuBadge;
    private final LabelObject developmentLabel = new LabelObject(LabelObject.FontType.BOLD, 24);

    public IconLayer(RootStage rootStage, FarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        setSize(rootStage.getWidth(), rootStage.getHeight());
        // Only the children take touches, so empty HUD area is not hit and does not swallow taps
        // meant for the farm.
        setTouchable(Touchable.childrenOnly);
        farmIconLayer = new FarmIconLayer(rootStage, farmScene);
        addActor(farmIconLayer);

        shopBadge = new BadgeObject(rootStage);
        farmIconLayer.shopButton.addActor(shopBadge);
        PositionUtil.setAnchor(shopBadge, Align.topLeft, 0, 0);
        menuBadge = new BadgeObject(rootStage);
        farmIconLayer.menuButton.addActor(menuBadge);
        PositionUtil.setAnchor(menuBadge, Align.topRight, 0, 0);
        // The menu badge stays hidden until showMenuBadge(true) is called.
        menuBadge.setVisible(false);

        // Status window: the development score, which collection rewards raise.
        developmentLabel.setSize(200, 30);
        farmIconLayer.addActor(developmentLabel);
        // The label is a child of farmIconLayer, so it hides together with the buttons. It sits 80
        // below the top left corner and is pushed right by the notch offset to clear a notch.
        PositionUtil.setAnchor(developmentLabel, Align.topLeft, 20 + PositionUtil.IPhoneX.getNotchOffset(), -80);

        // Starts from the number of new decos held in user data. Later changes arrive only through
        // showShopBadge.
        showShopBadge(rootStage.gameData.userData.new_decos.size());
        refresh();
        // Mail, followers, gachas and bosses change while the farm is shown.
        addAction(Actions.forever(Actions.delay(1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                refreshBadges();
            }
        }))));
    }

    public Mode getMode() {
        return mode;
    }

    void setMode(Mode mode) {
        this.mode = mode;
        refresh();
    }

    /** Re-applies the visibility of the HUD from its flags and the unlocked features. */
    public void refresh() {
        farmIconLayer.refreshUnlocks();
        // All four conditions must hold. In DECO mode, for example, the buttons are hidden even
        // with every flag true.
        farmIconLayer.setVisible(isShowUIs && isRankingReward && showButtons && mode == Mode.FARM);
        refreshStatusWindow();
        refreshBadges();
    }

    public void refreshStatusWindow() {
        developmentLabel.setText(Integer.toString(rootStage.gameData.coreData.development_score));
    }

    /** Hides the buttons while a clear popup slides in, and brings them back. */
    public void showButtons(boolean b) {
        showButtons = b;
        refresh();
    }

    /** Marks the menu when a new award or collection reward is waiting. */
    public void showMenuBadge(boolean b) {
        menuBadge.setVisible(b);
        if (b) {
            // The text is set only when showing. Hiding the badge keeps its old text.
            menuBadge.updateText("!");
        }
    }

    /** Shows the number of newly unlocked decos on the shop button. */
    public void showShopBadge(int newDecoCount) {
        // A count of zero or less hides the badge and clears its text; a count of 3 shows "3".
        shopBadge.setVisible(newDecoCount > 0);
        shopBadge.updateText(newDecoCount > 0 ? Integer.toString(newDecoCount) : "");
    }

    void refreshBadges() {
        farmIconLayer.refreshBadges();
    }
}
