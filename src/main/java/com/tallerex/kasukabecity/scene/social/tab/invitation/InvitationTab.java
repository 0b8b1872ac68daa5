/*
 * Builds the invitation tab of the social scene: a pulsing info bubble, a character illustration,
 * a platform-specific share layout, the player's invitation code and a copy button. The
 * constructor only stores the stage and model and creates one InvitationTabLogic. All actors are
 * built in init, which fetches atlases from the stage's asset manager, so those atlases must
 * already be loaded. The layouts and the copy button all route clicks through the package-private
 * logic field. update does nothing, and dispose calls the parent's dispose before disposing the
 * entries of the disposables array.
 */
package com.tallerex.kasukabecity.scene.social.tab.invitation;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.social.Social2Scene;
import com.tallerex.kasukabecity.scene.social.Social2TabContent;
import com.tallerex.kasukabecity.scene.social.model.Social2Model;
import com.tallerex.kasukabecity.scene.social.model.Social2User;

public class InvitationTab extends Social2TabContent {
    private final RootStage rootStage;
    private Array<Disposable> disposables = new Array<>();
    private final Social2Model model;
    /**
     * Package-private so the layout classes' click handlers can reach the same logic instance.
     */
    final  InvitationTabLogic logic;

    public InvitationTab(RootStage rootStage, Social2Model model) {
        this.rootStage = rootStage;
        this.model = model;
        logic = new InvitationTabLogic(rootStage);
    }

    @Override public void init() {
        setSize(RootStage.GAME_WIDTH, 162);

        TextureAtlas socialAtlas = rootStage.assetManager.get("image/social.txt", TextureAtlas.class);
        TextureAtlas social32Atlas = rootStage.assetManager.get("image/social32.txt", TextureAtlas.class);

        Group infoGroup = new Group();
        // The wide scale is applied before the pulse action is built. That action reads the
        // current scale, so on iPhone X it pulses around WIDE_SCALE rather than around 1.
        if (RootStage.isIPhoneX) {
            infoGroup.setScale(RootStage.WIDE_SCALE);
        }
        {
            TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
            TextureAtlas.AtlasRegion window = commonAtlas.findRegion("common_window_info");
            AtlasImage windowImage = new AtlasImage(window);
            infoGroup.addActor(windowImage);
            windowImage.setScale(0.6f);

            // The group size is the scaled window size minus 10 on each axis. With a bottom-center
            // origin, scaling grows the bubble upward and outward from its bottom edge.
            infoGroup.setSize(windowImage.getWidth() * windowImage.getScaleX() - 10, windowImage.getHeight() * windowImage.getScaleY() - 10);
            infoGroup.setOrigin(Align.bottom);
            PositionUtil.setCenter(windowImage, 0, 0);

            // Loops forever: scale up to 1.05 times the base over 0.5 s, then back to the base
            // over 0.5 s, using pow2 easing. The base is captured here, so with a base scale of s
            // it goes s, then 1.05s, then s.
            infoGroup.addAction(Actions.forever(Actions.sequence(
                    Actions.scaleTo(infoGroup.getScaleX() * 1.05f, infoGroup.getScaleY() * 1.05f, 0.5f, Interpolation.pow2),
                    Actions.scaleTo(infoGroup.getScaleX(), infoGroup.getScaleY(), 0.5f, Interpolation.pow2)
            )));

            LabelObject infoText = new LabelObject(LabelObject.FontType.BOLD, 16);
            infoText.setAlignment(Align.center);
            infoText.setText(LocalizeHolder.INSTANCE.getText("s_code_text14"));
            infoGroup.addActor(infoText);
            PositionUtil.setCenter(infoText, 0, 10);

            addActor(infoGroup);
            // The x offset adds the notch offset to the 20-unit margin, so the bubble clears the
            // notch on devices that have one.
            PositionUtil.setAnchor(infoGroup, Align.bottomLeft, PositionUtil.IPhoneX.getNotchOffset() + 20, 90);
        }

        {
            AtlasImage chara1 = new AtlasImage(social32Atlas.findRegion("social_illust_chara1"));
            chara1.setScale(0.6f);
            addActor(chara1);
            PositionUtil.setAnchor(chara1, Align.left, 30, -40);
        }

        // Only iOS gets the four-icon row. Android and every other application type, such as
        // desktop, fall through to the Android layout.
        switch (Gdx.app.getType()) {
            case iOS:
                //マイコード左側に配置
                new InvitationIosLayout(this, rootStage, socialAtlas).draw();
                break;
            case Android:
                //マイコード右側(中央)に配置
                new InvitationAndroidLayout(this, rootStage, socialAtlas).draw();
                break;
            default:
                //マイコード右側(中央)に配置
                new InvitationAndroidLayout(this, rootStage, socialAtlas).draw();
                break;
        }

        //player's invitation code
        float m = PositionUtil.IPhoneX.getNotchOffset() / 2f;
        {
            Group inviteGroup = new Group();
            LabelObject text = new LabelObject(LabelObject.FontType.BOLD, 18);
            text.setText(LocalizeHolder.INSTANCE.getText("s_code_text2"));
            inviteGroup.addActor(text);
            PositionUtil.setCenter(text, -10, 30);

            AtlasImage windowImage = new AtlasImage(socialAtlas.findRegion("social_window_coad2"));
            windowImage.setScale(0.6f);
            inviteGroup.addActor(windowImage);
            PositionUtil.setCenter(windowImage, 60, -10);

            LabelObject codeLabel = new LabelObject(LabelObject.FontType.DEFAULT, 26);
            String code = String.valueOf(rootStage.gameData.coreData.code);
            Color textColor = ColorConstants.TEXT_BASIC;
            codeLabel.setText(code);
            inviteGroup.addActor(codeLabel);
            // The code label is anchored to the group's right side, while the heading and the code
            // window are centered. Long codes therefore grow leftward.
            PositionUtil.setAnchor(codeLabel, Align.right, 10, -10);

            //align
            addActor(inviteGroup);
            // The group sits at y 110 from the bottom-right, above the copy button, which is at y
            // 20 with a similar x.
            PositionUtil.setAnchor(inviteGroup, Align.bottomRight, -160 - m, 110);
        }

        //copy button
        TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        // This anonymous subclass copies the code on click. Its init runs super.init first and
        // then adds a black shadow at 55% alpha and a localized label to imageGroup.
        Actor copyButton = new CommonSmallButton(rootStage) {
            @Override public void onClick() {
                logic.copyInviteCode();
            }

            @Override
            public void init() {
                super.init();
                TextureAtlas.AtlasRegion window = commonAtlas.findRegion("common_button_halfsquare1");
                shadow = new AtlasImage(window);
                shadow.setColor(0, 0, 0, 0.55f);
                LabelObject text = new LabelObject(LabelObject.FontType.BOLD, 30);
                text.setText(LocalizeHolder.INSTANCE.getText("s_code_text3"));
                imageGroup.addActor(text);
                PositionUtil.setCenter(text, -40, 0);
            }
        };
        copyButton.setScale(0.6f);
        addActor(copyButton);
        PositionUtil.setAnchor(copyButton, Align.bottomRight, -50 - m, 20);
    }

    @Override public void update(Social2Scene.UpdateEvent e, Social2User userData) {
    }

    /**
     * The parent is disposed first, and then each entry in disposables.
     */
    @Override public void dispose() {
        super.dispose();
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
    }
}
