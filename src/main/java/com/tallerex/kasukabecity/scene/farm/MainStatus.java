/*
 * Builds the top status bar: an XP group with level and XP text, a shell counter and a ruby
 * counter on either side of top centre, and a hidden TicketStatus. The xp, shell and ruby fields
 * start from coreData and afterwards move only through addXp, addShell and addRuby, each of which
 * redraws every label through refreshLabels. The level number, by contrast, is always read
 * straight from coreData. checkLvUpAction returns an action that the caller must attach. It
 * compares the displayed xp, not the stored xp, with the next level's threshold before it queues
 * the level-up scene.
 */
package com.tallerex.kasukabecity.scene.farm;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.GeneralIcon.IconType;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.TicketMedalType;
import com.tallerex.kasukabecity.entity.FarmMode;
import com.tallerex.kasukabecity.entity.staticdata.Level;
import com.tallerex.kasukabecity.entity.staticdata.LevelHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.levelup.LevelUpScene;
import com.tallerex.kasukabecity.scene.levelup.model.LevelUp;
import com.tallerex.kasukabecity.scene.purchase.PurchaseScene;

/**
 * Status bar of the farm: level and XP gauge, shells, rubies and the ticket/medal counter. The
 * numbers shown are kept apart from the game data: callers change the data themselves and move
 * these counters with addXp/addShell/addRuby (negative values are spending), often when a reward
 * effect arrives.
 */
public class MainStatus extends Group {
    private final RootStage rootStage;
    private final FarmScene farmScene;

    /** False while a full scene hides the XP gauge. */
    public boolean showXp = true;
    /** The same flag for scenes that are not on the popup layer (purchase scene). */
    public boolean showXpStride = true;
    /** Keeps the XP gauge shown even when showXp is off (travel during the tutorial). */
    public boolean forceShowXpStatus = false;
    public final TicketStatus ticketStatus;

    private int xp;
    private int shell;
    private int ruby;
    private final Group xpGroup = new Group();
    private final LabelObject lvLabel = new LabelObject(LabelObject.FontType.BOLD, 26);
    private final LabelObject xpLabel = new LabelObject(LabelObject.FontType.BOLD, 22);
    private final Counter shellCounter;
    private final Counter rubyCounter;
    private boolean levelUpQueued;

    public MainStatus(RootStage rootStage, FarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        setSize(rootStage.getWidth(), rootStage.getHeight());
        // Sized to the whole stage, but only the children take touches, so the bar does not block
        // the farm underneath.
        setTouchable(Touchable.childrenOnly);
        // These are snapshots of the stored values. From here on the display and the data can
        // differ until the add calls catch up.
        xp = rootStage.gameData.coreData.xp;
        shell = rootStage.gameData.coreData.shell;
        ruby = rootStage.gameData.coreData.ruby;

        xpGroup.setSize(260, 60);
        GeneralIcon xpIcon = new GeneralIcon(rootStage, IconType.XP, 0, 0.8f, false);
        xpGroup.addActor(xpIcon);
        PositionUtil.setAnchor(xpIcon, Align.left, 0, 0);
        lvLabel.setSize(180, 30);
        xpLabel.setSize(180, 26);
        xpGroup.addActor(lvLabel);
        PositionUtil.setAnchor(lvLabel, Align.left, 70, 12);
        xpGroup.addActor(xpLabel);
        PositionUtil.setAnchor(xpLabel, Align.left, 70, -14);
        addActor(xpGroup);
        // Anchored at the top left and pushed right by the notch offset so the gauge clears a
        // notch.
        PositionUtil.setAnchor(xpGroup, Align.topLeft, 10 + PositionUtil.IPhoneX.getNotchOffset(), -10);

        shellCounter = new Counter(IconType.SHELL);
        addActor(shellCounter);
        PositionUtil.setAnchor(shellCounter, Align.top, -120, -10);
        rubyCounter = new Counter(IconType.RUBY);
        addActor(rubyCounter);
        PositionUtil.setAnchor(rubyCounter, Align.top, 120, -10);
        // Tapping the rubies opens the ruby shop.
        rubyCounter.setTouchable(Touchable.enabled);
        rubyCounter.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                openPurchaseScene();
            }
        });

        ticketStatus = new TicketStatus(rootStage);
        addActor(ticketStatus);
        PositionUtil.setAnchor(ticketStatus, Align.topRight, -200, -10);
        // Hidden until showTicketStatus picks a kind.
        ticketStatus.setVisible(false);
        refreshLabels();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Evaluated every frame, so a change to the public flags shows on the next act with no
        // extra call. For example, showXp true, showXpStride false and forceShowXpStatus false
        // hides the gauge.
        xpGroup.setVisible((showXp && showXpStride) || forceShowXpStatus);
    }

    public void addXp(int delta) {
        // The sum is not clamped. The label shows whatever total results from the deltas.
        xp += delta;
        refreshLabels();
    }

    public void addShell(int delta) {
        shell += delta;
        refreshLabels();
    }

    public void addRuby(int delta) {
        ruby += delta;
        refreshLabels();
    }

    public void showTicketStatus(TicketMedalType type) {
        ticketStatus.setType(type);
        ticketStatus.setVisible(true);
    }

    public void hideTicketStatus() {
        ticketStatus.setVisible(false);
    }

    /** Re-reads the HUD badges, e.g. the mail count after a trade sent its reward to the mail. */
    public void refreshBadge() {
        farmScene.iconLayer.refreshBadges();
    }

    /** Stage position of a counter icon, where reward effects fly to. */
    public Vector2 getTargetPosition(IconType type) {
        // Any type other than SHELL or RUBY, XP included, targets the XP group.
        Group target = type == IconType.SHELL ? shellCounter : type == IconType.RUBY ? rubyCounter : xpGroup;
        // Uses a point 30 units in from the left edge at half height, where each group's
        // left-anchored icon sits.
        Vector2 v = new Vector2(30, target.getHeight() / 2);
        return target.localToStageCoordinates(v);
    }

    /**
     * Polls every second and, when the data allows a level up and the farm is idle, queues the
     * level-up scene once; the next one is queued only after it has closed.
     */
    public Action checkLvUpAction() {
        return Actions.forever(Actions.delay(1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                // Skips the tick while a scene is already queued or while the stored data does not
                // allow a level up.
                if (levelUpQueued || !UserDataManager.canLvUp(rootStage.gameData)) return;
                // A story's talk layer stays until its fade ends, when the next story may start.
                if (farmScene.isTutorial() || farmScene.storyManager.isActive() || rootStage.helpLayer.hasChildren()) return;
                // Also waits while the popup queue holds anything, while the fade layer is
                // visible, or while the farm is in any mode other than NORAML.
                if (rootStage.popupLayer.getQueueSize() > 0 || rootStage.fadeLayer.isVisible()
                        || rootStage.gameData.sessionData.getFarmMode() != FarmMode.NORAML) return;
                Level next = LevelHolder.INSTANCE.findById(rootStage.gameData.coreData.lv + 1);
                // Waits until the on-screen XP has caught up with the level threshold.
                if (xp < next.required_xp) return;
                // Set before the scene is shown, so the next tick one second later cannot queue a
                // second scene.
                levelUpQueued = true;
                // The popup queue takes the scene's onClose for itself, so the flag is cleared when
                // the queue lets the scene go.
                new LevelUpScene(rootStage, farmScene, LevelUp.to(rootStage, next.id)) {
                    @Override
                    public void onDeleteQueue() {
                        super.onDeleteQueue();
                        levelUpQueued = false;
                    }
                }.showQueue();
            }
        })));
    }

    void openPurchaseScene() {
        // During the tutorial or a running story the tap is ignored and no shop opens.
        if (farmScene.isTutorial() || farmScene.storyManager.isActive()) return;
        new PurchaseScene(rootStage, farmScene).showQueue();
    }

    /**
     * Rebuilds every label. With no next level the XP reads as a bare number such as 1200;
     * otherwise it reads 1200/1500.
     */
    private void refreshLabels() {
        lvLabel.setText("Lv." + rootStage.gameData.coreData.lv);
        Level next = LevelHolder.INSTANCE.findById(rootStage.gameData.coreData.lv + 1);
        xpLabel.setText(next == null ? Integer.toString(xp) : xp + "/" + next.required_xp);
        shellCounter.label.setText(Integer.toString(shell));
        rubyCounter.label.setText(Integer.toString(ruby));
    }

    /**
     * One icon-and-number counter. It is an inner class so it can use the outer rootStage to build
     * its icon.
     */
    private class Counter extends Group {
        final LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 26);

        Counter(IconType type) {
            setSize(220, 60);
            setTouchable(Touchable.childrenOnly);
            GeneralIcon icon = new GeneralIcon(rootStage, type, 0, 0.8f, false);
            addActor(icon);
            PositionUtil.setAnchor(icon, Align.left, 0, 0);
            // Right alignment keeps the last digit in place as the number grows.
            label.setAlignment(Align.right);
            label.setSize(140, 40);
            addActor(label);
            PositionUtil.setAnchor(label, Align.right, -10, 0);
        }
    }
}
