/*
 * Shows popups one at a time: posted scenes wait in a queue, and each one's close callback removes
 * it and shows the next. Popups are children of this group, which itself takes no touches.
 */
package com.tallerex.kasukabecity.framework;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;

public class PopupLayer extends Group {
    private final Array<SceneObject> queue = new Array<SceneObject>();
    private final RootStage rootStage;

    public PopupLayer(RootStage rootStage) {
        this.rootStage = rootStage;
        setTouchable(Touchable.childrenOnly);
    }

    public synchronized void post(SceneObject scene) {
        queue.add(scene);
        // Only the first post starts the chain; later ones wait until the head closes.
        if (queue.size == 1) {
            showNext();
        }
    }

    public synchronized int getQueueSize() {
        return queue.size;
    }

    private void showNext() {
        if (queue.size == 0) {
            return;
        }
        SceneObject scene = queue.first();
        scene.setOnClose(new Runnable() {
            @Override
            public void run() {
                // queueが空の場合は何もしない
                if(queue.size == 0) return;
                // The head is removed before onDeleteQueue runs, and the next popup is shown only
                // if one was still waiting. Example: three queued, the head closes, two remain,
                // and the new head is shown.
                SceneObject scene = queue.removeIndex(0);
                boolean nextExists = queue.size > 0;
                scene.onDeleteQueue();
                if (nextExists) {
                    showNext();
                }
            }
        });
        scene.showScene(this);
    }


    synchronized void clearQueueOnNetworkError() {
        // 先頭のポップアップだけを残す
        if(queue.size == 1) return;

        // libGDX removeRange includes both ends, so with five queued, indices 1 to 4 go and only
        // the showing popup stays.
        queue.removeRange(1, queue.size-1);
    }

    /**
     * 表示中のポップアップをアニメーションなしで閉じ、queueを空にする。
     */
    public void initForReturnToTitle() {
        if (rootStage.loadingLayer.isVisible()) {
            rootStage.loadingLayer.hideWaitTime(null);
            rootStage.loadingLayer.clearWaitAction();
            rootStage.loadingLayer.setVisible(false);
        }

        if(0 < queue.size ) {
            SceneObject first = queue.first();

            // 子のSceneObjectを先に閉じる
            for(Actor actor: first.getChildren()) {
                if(actor instanceof SceneObject) {
                    ((SceneObject)actor).useAnimation = false;
                    ((SceneObject)actor).closeScene();
                }
            }

            first.useAnimation = false;
            first.closeScene();
        }
        queue.clear();
    }
}
