/*
 * Builds one 640×85 row of the quest list: a framed background, the quest's icon, an optional new
 * badge, a title, a wrapped hint and then a reward area. All pieces are created in init from the
 * QuestDetailModel passed to the constructor. They are placed in an inner Group sized to the
 * scaled frame and anchored with PositionUtil. The reward area follows the model's reward mode: a
 * NORMAL quest shows XP and shell icons with their amounts, while an ITEM quest shows a
 * GeneralIcon for the reward plus a localized count. Title and hint are shrunk by font scale when
 * they would overflow fixed bounds.
 */
package com.tallerex.kasukabecity.scene.mission.quest;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.NewIcon;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.QuestManager;
import com.tallerex.kasukabecity.logic.ShadowUtils;

public class QuestDetail extends AbstractComponent {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 85;
    private static final int FONT_SIZE_MEDIUM=20;
    private static final int FONT_SIZE_SMALL=FONT_SIZE_MEDIUM-5;

    private final RootStage rootStage;

    private final QuestDetailModel model;

    /**
     * Package-private, so only classes in this package, such as QuestList, create rows; the
     * constructor only stores its arguments and builds nothing until init.
     */
    QuestDetail(RootStage rootStage, QuestDetailModel model) {
        this.rootStage = rootStage;
        this.model = model;
    }

    @Override
    public void init() {
        setSize(WIDTH, HEIGHT);

        // Both atlases must already be loaded in the asset manager, because get only returns
        // loaded assets and does not load them.
        TextureAtlas common = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        TextureAtlas mission = rootStage.assetManager.get(TextureAtlasConstants.MISSION, TextureAtlas.class);

        Group root = new Group();

        AtlasImage bg = new AtlasImage(mission.findRegion("mission_frame"));
        bg.setScale(6.7799997f / TextureAtlasConstants.SCALE);
        // The group takes the frame's scaled size so that the anchors of the other pieces are
        // measured against the visible frame; setScale with one value sets both axes, so the X
        // scale also serves for the height.
        root.setSize(bg.getWidth() * bg.getScaleX(), bg.getHeight() * bg.getScaleX());
        addActor(root);
        root.addActor(bg);
        PositionUtil.setAnchor(bg, Align.center, 0, 0);

        // findRegion with an index selects the numbered region, so the model's icon code picks
        // which quest icon is shown.
        AtlasImage thumbnail = new AtlasImage(mission.findRegion("mission_icon", model.getIconCode()));
        root.addActor(thumbnail);
        thumbnail.setScale(6.6000004f / TextureAtlasConstants.SCALE);
        PositionUtil.setAnchor(thumbnail, Align.left, 20, 0);

        // The badge appears only while QuestManager reports this quest id as new in the current
        // game data; the negative x offset makes it hang off the top-left corner.
        if (QuestManager.isNewQuest(rootStage.gameData,model.getId())) {
            NewIcon newIcon = new NewIcon(rootStage);
            root.addActor(newIcon);
            newIcon.setScale(0.6f);
            PositionUtil.setAnchor(newIcon,Align.topLeft,-30,5);
        }

        LabelObject titleLabel = new LabelObject(LabelObject.FontType.BOLD, FONT_SIZE_MEDIUM, Color.WHITE, new Color(0xF421AFFF));
        root.addActor(titleLabel);
        titleLabel.setText("●" + model.getTitle());
        // The label is sized to its preferred text size before anchoring, so the top-left anchor
        // places the text itself.
        titleLabel.setSize(titleLabel.getPrefWidth() * titleLabel.getScaleX(), titleLabel.getPrefHeight() * titleLabel.getScaleY());
        PositionUtil.setAnchor(titleLabel, Align.topLeft, 110, -10);
        // Caps the title at 350 wide by shrinking the font scale in proportion: a preferred width
        // of 700 gives a factor of 350/700 = 0.5.
        if(350<titleLabel.getPrefWidth()){
            titleLabel.setFontScale(titleLabel.getFontScaleX()*350/titleLabel.getPrefWidth());
        }

        LabelObject description = new LabelObject(LabelObject.FontType.BOLD, FONT_SIZE_SMALL, ColorConstants.TEXT_BASIC, Color.WHITE);
        // A fixed width of 350 with wrap on makes long hints break into lines, which raises the
        // preferred height checked below.
        description.setWidth(350);
        description.setWrap(true);
        root.addActor(description);
        description.setText(model.getDescription());
        PositionUtil.setAnchor(description, Align.topLeft, 115, -53);
        // Caps the wrapped hint at 35 tall in the same way: a preferred height of 70 halves the
        // font scale.
        if(35<description.getPrefHeight()){
            description.setFontScale(description.getFontScaleX()*35/description.getPrefHeight());
        }

        // getRewardMode gives NORMAL only when the reward flag is 0 and ITEM otherwise, so exactly
        // one branch runs.
        switch (model.getRewardMode()) {
            case NORMAL: {
                // The anonymous subclass draws a shadow offset 2 right and 2 down before drawing
                // the icon, so the shadow sits behind it.
                AtlasImage xp = new AtlasImage(common.findRegion("common_icon_XP")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.375f, 2, -2);
                        super.draw(batch, parentAlpha);
                    }
                };
                root.addActor(xp);
                // The scale is multiplied rather than set, so whatever scale the image already has
                // is halved.
                xp.setScale(xp.getScaleX() * 0.5f);
                PositionUtil.setAnchor(xp, Align.center, 155, 0);

                AtlasImage shell = new AtlasImage(common.findRegion("common_icon_money1")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.375f, 2, -2);
                        super.draw(batch, parentAlpha);
                    }
                };
                root.addActor(shell);
                shell.setScale(shell.getScaleX() * 0.5f);
                PositionUtil.setAnchor(shell, Align.center, 245, 0);


                LabelObject xpNumber = new LabelObject(LabelObject.FontType.DEFAULT, FONT_SIZE_MEDIUM);
                root.addActor(xpNumber);
                // Amounts are printed as plain integers; each label is sized to its text and
                // anchored by its left edge at x 500 and x 590, so longer numbers grow to the
                // right.
                xpNumber.setText(Integer.toString(model.getXp()));
                xpNumber.setSize(xpNumber.getPrefWidth() * xpNumber.getScaleX(), xpNumber.getPrefHeight() * xpNumber.getScaleY());
                PositionUtil.setAnchor(xpNumber, Align.left, 500, -3);

                LabelObject sellNumber = new LabelObject(LabelObject.FontType.DEFAULT, FONT_SIZE_MEDIUM);
                root.addActor(sellNumber);
                sellNumber.setText(Integer.toString(model.getShell()));
                sellNumber.setSize(sellNumber.getPrefWidth() * sellNumber.getScaleX(), sellNumber.getPrefHeight() * sellNumber.getScaleY());
                PositionUtil.setAnchor(sellNumber, Align.left, 590, -3);

            }
            break;
            case ITEM: {
                // Maps the numeric reward type to an icon category; any code not listed here
                // leaves iconType as null when it is passed to GeneralIcon.
                GeneralIcon.IconType iconType = null;
                switch (model.getRewardType()){
                    case 1:
                        iconType= GeneralIcon.IconType.RUBY;
                        break;
                    case 3:
                        iconType= GeneralIcon.IconType.ITEM;
                        break;
                    case 4:
                        iconType= GeneralIcon.IconType.DECO;
                        break;
                    case 16:
                        iconType= GeneralIcon.IconType.EXPEDITION;
                        break;
                    case 17:
                        iconType= GeneralIcon.IconType.DEFENCE;
                        break;
                    case 19:
                        iconType= GeneralIcon.IconType.ICON;
                        break;
                    case 20:
                        iconType= GeneralIcon.IconType.NICKNAME;
                        break;
                }
                GeneralIcon icon = new GeneralIcon(rootStage, iconType, model.getRewardId(), 1, true);
                root.addActor(icon);
                icon.setScale(icon.getScaleX() * 0.80f);
                PositionUtil.setAnchor(icon, Align.center, 160, 0);

                LabelObject number = new LabelObject(LabelObject.FontType.BOLD,FONT_SIZE_MEDIUM);
                // The reward count is filled into the localized template under the key
                // house_text11.
                number.setText(LocalizeHolder.INSTANCE.getText("house_text11", model.getRewardNumber()));
                root.addActor(number);
                PositionUtil.setAnchor(number,Align.center,195,0);
            }
            break;
        }
    }


}
