/*
 * Lays out the iOS share row: four SocialIconButton subclasses for mail, Facebook, Twitter and
 * LINE. Each names its atlas region through getRegionName and forwards clicks to the matching
 * chooseXForIos method on the tab's shared logic. The buttons are placed left to right by one
 * running slot counter, so their order in draw is their order on screen. InvitationTab calls draw
 * once from init, and only when the app type is iOS.
 */
package com.tallerex.kasukabecity.scene.social.tab.invitation;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.social.tab.component.SocialIconButton;

class InvitationIosLayout {
    private final RootStage rootStage;
    private final InvitationTab component;
    private final TextureAtlas socialAtlas;

    InvitationIosLayout(InvitationTab component, RootStage rootStage, TextureAtlas socialAtlas) {
        this.rootStage = rootStage;
        this.component = component;
        this.socialAtlas = socialAtlas;
    }

    public void draw() {
        // Despite its name, this is a slot index and not a size. Each setCenter call reads it and
        // then post-increments it, so mail, Facebook, Twitter and LINE get slots 0, 1, 2 and 3.
        float size = 0;

        //mail
        SocialIconButton mailButton = new SocialIconButton(rootStage, socialAtlas) {
            @Override
            public void onClick() {
                component.logic.chooseMailForIos();
            }

            @Override
            protected String getRegionName() {
                return "social_icon_mail";
            }
        };
        mailButton.setScale(0.6f);
        component.addActor(mailButton);
        // The center x is -200 + (width / 2 + 40) * slot, using getWidth, which in scene2d
        // excludes the 0.6 scale. For example, with a width of 100 the four centers land at -200,
        // -110, -20 and 70.
        PositionUtil.setCenter(mailButton, -200 + (mailButton.getWidth() / 2 + 40) * size++, 0);

        //facebook
        SocialIconButton facebookButton = new SocialIconButton(rootStage, socialAtlas) {
            @Override
            public void onClick() {
                component.logic.chooseFacebookForIos();
            }

            @Override
            protected String getRegionName() {
                return "social_icon_facebook";
            }
        };
        facebookButton.setScale(0.6f);
        component.addActor(facebookButton);
        // The same formula is used with this button's own width. Buttons of different widths would
        // therefore be spaced unevenly.
        PositionUtil.setCenter(facebookButton, -200 + (facebookButton.getWidth() / 2 + 40) * size++, 0);

        //twitter
        SocialIconButton twitterButton = new SocialIconButton(rootStage, socialAtlas) {
            @Override
            public void onClick() {
                component.logic.chooseTwitterForIos();
            }

            @Override
            protected String getRegionName() {
                return "social_icon_twitter";
            }
        };
        twitterButton.setScale(0.6f);
        component.addActor(twitterButton);
        PositionUtil.setCenter(twitterButton, -200 + (twitterButton.getWidth() / 2 + 40) * size++, 0);

        //line
        SocialIconButton lineButton = new SocialIconButton(rootStage, socialAtlas) {
            @Override
            public void onClick() {
                component.logic.chooseLineForIos();
            }

            @Override
            protected String getRegionName() {
                return "social_icon_line";
            }
        };
        lineButton.setScale(0.6f);
        component.addActor(lineButton);
        // This is the last slot, so adding a fifth button only needs the same pattern; the row
        // keeps extending to the right.
        PositionUtil.setCenter(lineButton, -200 + (lineButton.getWidth() / 2 + 40) * size++, 0);
    }

}
