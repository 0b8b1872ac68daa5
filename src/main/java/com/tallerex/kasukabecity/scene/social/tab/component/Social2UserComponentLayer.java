/*
 * Operations a user card exposes: its shown user and model, linking a friend farm scene, deferred
 * character loading, and callbacks for the valley animation finishing its show and closing.
 */
package com.tallerex.kasukabecity.scene.social.tab.component;

import com.tallerex.kasukabecity.scene.social.model.Social2Model;
import com.tallerex.kasukabecity.scene.social.model.Social2User;
import com.tallerex.kasukabecity.scene.social.view.FriendViewFarmScene;

public interface Social2UserComponentLayer {
	Social2User getUser();

	Social2Model getModel();

	void setFriendScene(FriendViewFarmScene friendScene);

	void lazyLoad(Social2User currentUser);

	void onShowValleyAnimationComplete();
	void onCloseValleyAnimation();
}
