/*
 * Fetches users by passing the codes, game data and connection manager to
 * Social2DataManager.fetchUsers and relaying its callback; successful user lists pass through
 * unchanged.
 */
package com.tallerex.kasukabecity.scene.social;

import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.framework.ConnectionManager;
import com.tallerex.kasukabecity.scene.social.model.Social2User;

public class Social2UserFetcherImpl implements Social2UserFetcher {

    private GameData gameData;
    private ConnectionManager connectionManager;

    public Social2UserFetcherImpl(GameData gameData, ConnectionManager connectionManager) {
        this.gameData = gameData;
        this.connectionManager = connectionManager;
    }

    @Override
    public void fetch(Array<String> codes, final Social2UserFetcher.FetcherCallback callback) {
        Social2DataManager.fetchUsers(gameData, connectionManager, codes, new Social2DataManager.SocialCallback<Array<Social2User>>() {
            @Override
            public void onSuccess(Array<Social2User> result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode, Array<Social2User> result) {
                // The failure's user array is dropped; the caller gets only the error code and a
                // null user.
                callback.onFailure(errorCode, null);
            }
        });
    }
}
