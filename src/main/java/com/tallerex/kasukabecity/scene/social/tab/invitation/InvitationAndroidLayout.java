/*
 * Builds the Android-style share controls of the invitation tab: a social-network icon button and
 * a small labelled button. Both are added to the owning InvitationTab, and both call the same
 * logic.chooseSnsForAndroid, so either one starts the same share flow. InvitationTab creates this
 * class and calls draw during its init, on Android and on every platform type that is not iOS.
 */
package com.tallerex.kasukabecity.scene.social.tab.invitation;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

class InvitationAndroidLayout {
    private final RootStage rootStage;
    private final InvitationTab component;
    private final TextureAtlas socialAtlas;

    InvitationAndroidLayout(InvitationTab component, RootStage rootStage, TextureAtlas socialAtlas) {
        this.rootStage = rootStage;
        this.component = component;
        this.socialAtlas = socialAtlas;
    }

    /**
     * Each call creates new actors and adds them to the tab, so calling draw a second time would
     * stack duplicate buttons.
     */
    public void draw() {
        //android apps
        AbstractButton androidButton = new AbstractButton(rootStage, socialAtlas.findRegion("social_sns_android")) {
            @Override
            public void onClick() {
                component.logic.chooseSnsForAndroid();
            }
        };
        androidButton.setScale(0.6f);
        component.addActor(androidButton);
        // Anchored 60 units left of the tab's center. The text button below sits 220 to the right,
        // which keeps the pair side by side.
        PositionUtil.setAnchor(androidButton, Align.center, -60, 0);

        CommonSmallButton invitationButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                component.logic.chooseSnsForAndroid();
            }
        };
        invitationButton.setScale(0.7f);
        component.addActor(invitationButton);
        PositionUtil.setCenter(invitationButton, 220, 0);

        LabelObject label2 = new LabelObject(LabelObject.FontType.DEFAULT, 35);
        label2.setText(LocalizeHolder.INSTANCE.getText("s_code_text15"));
        // The label is added to the button's imageGroup rather than to the tab, so it is placed
        // relative to the button's image.
        invitationButton.imageGroup.addActor(label2);
        PositionUtil.setCenter(label2, -30, 0);
    }
}
