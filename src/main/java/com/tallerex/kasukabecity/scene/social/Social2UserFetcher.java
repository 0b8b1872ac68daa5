/*
 * Loads users for a list of codes and reports either the users found or an error code, with a
 * user, through a callback.
 */
package com.tallerex.kasukabecity.scene.social;

import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.scene.social.model.Social2User;

public interface Social2UserFetcher {
    interface FetcherCallback {
        void onSuccess(Array<Social2User> result);

        void onFailure(int errorCode, Social2User user);
    }

    void fetch(Array<String> codes, final Social2UserFetcher.FetcherCallback callback);
}
