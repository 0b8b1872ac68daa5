/*
 * Declares how a user card is created for a user and a character image index.
 */
package com.tallerex.kasukabecity.scene.social.tab.component;

import com.tallerex.kasukabecity.scene.social.model.Social2User;

public interface Social2UserComponentFactory {
	int MAX_CHARA_IMAGE_INDEX = 5;

	Social2UserComponent create(Social2User user, int charaImageIndex);
}
