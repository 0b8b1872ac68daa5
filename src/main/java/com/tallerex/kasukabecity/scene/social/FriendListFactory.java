/*
 * Turns a Social2Model into an Array of string codes through its single method.
 */
package com.tallerex.kasukabecity.scene.social;

import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.scene.social.model.Social2Model;

public interface FriendListFactory {
    Array<String> createFriendList(Social2Model model);
}
