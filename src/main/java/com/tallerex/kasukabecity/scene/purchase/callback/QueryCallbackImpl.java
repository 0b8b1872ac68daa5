/*
 * Receives the store's price query result, copies it into sessionData.priceStrings on the game
 * thread and hands control to subclass hooks. afterSuccess runs when at least one price arrived.
 * Otherwise afterFail runs with a fresh NetworkErrorDialog. Both outcomes hide the loading layer
 * afterwards.
 */
package com.tallerex.kasukabecity.scene.purchase.callback;

import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.iap.QueryCallback;

public abstract class QueryCallbackImpl implements QueryCallback {
    private final RootStage rootStage;

    public QueryCallbackImpl(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void onResult(final ObjectMap<String, String> queryResult) {
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                // Clearing before putAll replaces the previous prices instead of merging, so
                // products missing from this result lose their old price.
                rootStage.gameData.sessionData.priceStrings.clear();
                rootStage.gameData.sessionData.priceStrings.putAll(queryResult);
                // An empty result is treated as a failure; onFailure then posts its own
                // game-thread task to build the dialog.
                if (rootStage.gameData.sessionData.priceStrings.size <= 0) {
                    onFailure();
                } else {
                    afterSuccess();
                    rootStage.loadingLayer.setVisible(false);
                }
            }
        });
    }

    @Override
    public void onFailure() {
        Logger.debug("価格一覧取得失敗");
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
                // The dialog is only created here; the subclass decides how to show it.
                afterFail(dialog);
                rootStage.loadingLayer.setVisible(false);
            }
        });
    }

    protected abstract void afterFail(NetworkErrorDialog dialog);

    protected abstract void afterSuccess();
}
