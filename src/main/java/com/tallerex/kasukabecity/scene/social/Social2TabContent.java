/*
 * Base for a tab's content panel; subclasses update it for a followed or unfollowed user.
 */
package com.tallerex.kasukabecity.scene.social;

import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.scene.social.model.Social2User;

public abstract class Social2TabContent extends AbstractComponent {
    public abstract void update(Social2Scene.UpdateEvent event, Social2User social2User);
}
