/*
 * Declares the two operations, follow and unfollow, that take a Social2User and report their
 * outcome through a SocialCallback carrying a Social2Response.
 */
package com.tallerex.kasukabecity.scene.social;

import com.tallerex.kasukabecity.scene.social.model.Social2User;

public interface FollowExecutor {
    void follow(Social2User social2User, Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback);
    void unfollow(Social2User social2User, Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback);
}
