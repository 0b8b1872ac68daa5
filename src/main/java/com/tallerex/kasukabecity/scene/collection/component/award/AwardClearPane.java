/*
 * Abstract popup that slides an AwardClearItem at 0.7 scale down into view, starts its count-up,
 * then accepts taps and calls onShow. After 2.9 more seconds it slides back up, removes itself and
 * calls onHide; a tap starts the same exit at once. close acts only on its first call, so onHide
 * fires a single time whichever path ends first.
 */
package com.tallerex.kasukabecity.scene.collection.component.award;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.entity.staticdata.Award;
import com.tallerex.kasukabecity.entity.staticdata.AwardHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public abstract class AwardClearPane extends AbstractComponent {
    public static final float PANE_WIDTH = 380;
    public static final float PANE_HEIGHT = 300;

    private final RootStage rootStage;
    private final AwardItemModel model;
    private boolean isClosed;

    public abstract void onShow(AwardItemModel model);

    public abstract void onHide(AwardItemModel model);

    public AwardClearPane(RootStage rootStage, AwardItemModel model) {
        this.rootStage = rootStage;
        this.model = model;
    }

    @Override
    public void init() {
        setSize(PANE_WIDTH, PANE_HEIGHT);
        // Taps are ignored until the entrance finishes, so hide cannot start mid-slide.
        setTouchable(Touchable.disabled);

        addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                hide();
            }
        });

        // Position is the award's 1-based place in AwardHolder.findAll order: the third award
        // listed gives 3, and an id not found ends at the total count plus one.
        int position = 1;
        for (Award award : AwardHolder.INSTANCE.findAll()) {
            if (award.id == model.award.id) {
                break;
            }
            position++;
        }
        AwardClearItem item = new AwardClearItem(rootStage, model, position);
        addActor(item);
        item.setScale(0.7f);
        PositionUtil.setCenter(item, 0, 0);
        addAction(Actions.sequence(
                Actions.moveBy(0, -PANE_HEIGHT, 0.25f),
                Actions.delay(0.1f),
                item.clearEffectAction(),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Reached right after the 0.1-second delay, because the item's
                        // clearEffectAction finishes as soon as it installs its loop; the count-up
                        // keeps ticking on the item while onShow runs.
                        setTouchable(Touchable.enabled);
                        onShow(model);
                    }
                }),
                Actions.delay(2.9f),
                Actions.moveBy(0, PANE_HEIGHT, 0.25f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                })
        ));

    }

    private void hide() {
        setTouchable(Touchable.disabled);
        // Clearing the pending timeline drops the timed slide-out, so only this exit animation
        // plays.
        clearActions();
        addAction(Actions.sequence(
                Actions.moveBy(0, PANE_HEIGHT, 0.25f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                })
        ));
    }

    private void close() {
        // The flag keeps a second call from removing the pane again, when it no longer has a
        // parent, and from calling onHide twice.
        if (isClosed) {
            return;
        }
        isClosed = true;
        getParent().removeActor(this);
        onHide(model);
    }
}
