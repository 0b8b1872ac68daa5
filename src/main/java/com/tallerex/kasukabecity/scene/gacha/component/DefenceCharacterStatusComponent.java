/*
 * Builds a fixed panel of one defence character's stats: a framed portrait, the name, a
 * level-limit note, rarity stars, max AP and KP, the character type, a super-target line, the
 * equipped skill and a close button. The constructor only stores the stage and the character, and
 * init builds every child, so init must run before the panel is shown. Most rows are placed at
 * fixed offsets from the panel's top or bottom, and a few are placed from the measured widths of
 * labels already added. Closing is passed to the subclass through onClickCloseButton.
 */
package com.tallerex.kasukabecity.scene.gacha.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.Boss;
import com.tallerex.kasukabecity.entity.staticdata.BossHolder;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacter;
import com.tallerex.kasukabecity.entity.staticdata.DefenceSkill;
import com.tallerex.kasukabecity.entity.staticdata.DefenceSkillHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.defence.DefenceManager;
import com.tallerex.kasukabecity.scene.gacha.GachaLogic;
import com.tallerex.kasukabecity.scene.gacha.model.presentation.GachaPresentationLogic;

/**
 * Subclasses supply only the close behaviour, and all layout is in init.
 */
public abstract class DefenceCharacterStatusComponent extends AbstractComponent{

    private RootStage rootStage;
    private DefenceCharacter defenceCharacter;

    /**
     * Nothing is built here, so the component stays empty until init is called.
     */
    public DefenceCharacterStatusComponent(RootStage rootStage, DefenceCharacter defenceCharacter) {
        this.rootStage = rootStage;
        this.defenceCharacter = defenceCharacter;
    }

    @Override
    public void init() {
        TextureAtlas common = rootStage.assetManager.get(TextureAtlasConstants.COMMON,
                TextureAtlas.class);
        AtlasImage atlasImage = new AtlasImage(common.findRegion("raid_window_charainfo"));
        atlasImage.setScale(0.72f);
        addActor(atlasImage);
        // Scaling an actor leaves its own width and height unchanged, so the panel's size applies
        // the same 0.72 factor by hand to match the scaled frame.
        setSize(atlasImage.getWidth() * 0.72f, atlasImage.getHeight()*0.72f);
        PositionUtil.setAnchor(atlasImage,Align.bottomLeft, 0,0);

        Lang lang = rootStage.gameData.sessionData.lang;

        Actor image = GachaPresentationLogic.createDefenceCharaGachaItemImage(rootStage.assetManager, defenceCharacter.id);
        // Portraits taller than 180 are shrunk to exactly 180 tall, so a 240-high image gets scale
        // 0.75, and shorter ones keep scale 1.
        if(image.getHeight() > 180) {
            image.setScale(180 / image.getHeight());
        }
        addActor(image);
        // The portrait's bottom edge is raised by half the panel height, so it fills the upper
        // half of the frame.
        PositionUtil.setAnchor(image,Align.bottom, 0,getHeight()/2);

        LabelObject labelObjectName = new LabelObject(LabelObject.FontType.BOLD, 22);
        labelObjectName.setText(defenceCharacter.getName(lang));
        labelObjectName.setAlignment(Align.center);

        addActor(labelObjectName);
        PositionUtil.setAnchor(labelObjectName,Align.top, 0,-40);

        LabelObject labelObjectLimit = new LabelObject(LabelObject.FontType.BOLD, 15);
        // The level limit comes from global settings and is the same for every character.
        labelObjectLimit.setText(LocalizeHolder.INSTANCE.getText("roulette_text27",SettingHolder.INSTANCE.getSetting().defence_last_lv_limit));
        labelObjectLimit.setAlignment(Align.left);
        addActor(labelObjectLimit);
        PositionUtil.setAnchor(labelObjectLimit,Align.topLeft, 11,-87.5f);

        HorizontalGroup stars = GachaPresentationLogic.createRareStars(defenceCharacter.rarity, 28, rootStage.assetManager, true);
        addActor(stars);
        PositionUtil.setAnchor(stars,Align.center, 0,-20);
        String w_colon = LocalizeHolder.INSTANCE.getText("w_colon");
        // Every stat row is 85% of the panel width.
        float width = getWidth() * 0.85f;

        LabelObject labelAp = new LabelObject(LabelObject.FontType.BOLD, 16);
        labelAp.setText(LocalizeHolder.INSTANCE.getText("ch_status3") + w_colon + GachaLogic.getMaxAP(defenceCharacter));
        labelAp.setSize(width, 16);
        labelAp.setAlignment(Align.left);

        addActor(labelAp);
        PositionUtil.setAnchor(labelAp,Align.top, 0,-280);

        LabelObject labelkp = new LabelObject(LabelObject.FontType.BOLD, 16);
        labelkp.setText(LocalizeHolder.INSTANCE.getText("ch_status5") + w_colon + GachaLogic.getMaxKP(defenceCharacter));
        labelkp.setAlignment(Align.left);
        labelkp.setSize(width, 16);

        addActor(labelkp);
        PositionUtil.setAnchor(labelkp,Align.top, 0,-301);

        LabelObject labelTypeText = new LabelObject(LabelObject.FontType.BOLD, 15);
        labelTypeText.setText(LocalizeHolder.INSTANCE.getText("ch_status7") + w_colon);
        labelTypeText.setSize(width, 16);

        addActor(labelTypeText);
        PositionUtil.setAnchor(labelTypeText,Align.top, 0,-322);

        // The type label's text colour comes from the character's type and is paired with white.
        LabelObject labelType = new LabelObject(LabelObject.FontType.BOLD, 15, DefenceManager.getBossTypeColor(defenceCharacter.chara_type), Color.WHITE);
        labelType.setText(DefenceManager.getBossTypeName(defenceCharacter.chara_type));
        labelType.setSize(width, 16);

        addActor(labelType);
        // This label sits on the same row as the "type" caption and is shifted right by the
        // caption's measured width, so it follows the caption directly.
        PositionUtil.setAnchor(labelType,Align.top, labelTypeText.getPrefWidth(),-322);

        LabelObject labelspeceText = new LabelObject(LabelObject.FontType.BOLD, 15);
        labelspeceText.setText(LocalizeHolder.INSTANCE.getText("ch_status9","" ));
        labelspeceText.setSize(width, 16);

        addActor(labelspeceText);
        // This label is shifted by the caption width plus the type name width, so it follows both
        // labels on the same row.
        PositionUtil.setAnchor(labelspeceText,Align.top, labelTypeText.getPrefWidth() + labelType.getPrefWidth(),-322);

        LabelObject labelSuperTargetText = new LabelObject(LabelObject.FontType.BOLD, 16);
        labelSuperTargetText.setText(LocalizeHolder.INSTANCE.getText("ch_status8") + w_colon);
        labelSuperTargetText.setAlignment(Align.left);
        labelSuperTargetText.setSize(width,labelSuperTargetText.getPrefHeight());

        addActor(labelSuperTargetText);
        PositionUtil.setAnchor(labelSuperTargetText,Align.top, 0,-343);

        LabelObject labelSuperTarget = new LabelObject(LabelObject.FontType.BOLD, 16);
        Boss boss = BossHolder.INSTANCE.findById(defenceCharacter.super_boss_id);
        // The super-target text is shown only when the boss exists and the rate is positive. A
        // missing boss or a rate of zero or less falls back to the "ch_status11" text, which is
        // also used when there is no skill.
        if (boss != null && defenceCharacter.super_ap_rate > 0) {
            labelSuperTarget.setText(LocalizeHolder.INSTANCE.getText("ch_status10", boss.name_ja, defenceCharacter.super_ap_rate));
        }else{
            labelSuperTarget.setText(LocalizeHolder.INSTANCE.getText("ch_status11"));
        }
        labelSuperTarget.setAlignment(Align.left);
        // The value label is narrowed by the caption's full width and set to wrap, then given its
        // preferred height so every wrapped line fits.
        labelSuperTarget.setWidth(width - labelSuperTargetText.getPrefWidth());
        labelSuperTarget.setWrap(true);
        labelSuperTarget.setHeight(labelSuperTarget.getPrefHeight());
        addActor(labelSuperTarget);
        // The label is offset by half the caption width, matching the narrowing by the whole
        // caption width above.
        PositionUtil.setAnchor(labelSuperTarget,Align.top, labelSuperTargetText.getPrefWidth()/2,-343);

        DefenceSkill defenceSkill = DefenceSkillHolder.INSTANCE.findById(defenceCharacter.equip_skill);

        LabelObject labelSkillTitle = new LabelObject(LabelObject.FontType.BOLD, 16);
        if(defenceSkill == null){
            labelSkillTitle.setText(LocalizeHolder.INSTANCE.getText("ch_status6") + w_colon + LocalizeHolder.INSTANCE.getText("ch_status11"));
        }else{
            labelSkillTitle.setText(LocalizeHolder.INSTANCE.getText("ch_status6") + w_colon + defenceSkill.getName(lang));
        }
        labelSkillTitle.setAlignment(Align.center);

        // Packing sizes the title to its text before it is anchored 65 above the bottom, so its
        // own y is final for the description below.
        labelSkillTitle.pack();
        addActor(labelSkillTitle);
        PositionUtil.setAnchor(labelSkillTitle,Align.bottom, 0,65);


        // With no equipped skill, only the title with the fallback text appears.
        if(defenceSkill != null) {
            LabelObject labelSkillDescription = new LabelObject(LabelObject.FontType.BOLD, 16);

            labelSkillDescription.setText(defenceSkill.getDescription(lang));
            labelSkillDescription.pack();
            labelSkillDescription.setAlignment(Align.left);

            addActor(labelSkillDescription);
            PositionUtil.setAnchor(labelSkillDescription, Align.bottom, 0, 20);
            // The anchor call sets the horizontal position, and this line then replaces y so the
            // description's top meets the title's bottom, at the title's y minus the description's
            // height.
            labelSkillDescription.setY(labelSkillTitle.getY() - labelSkillDescription.getHeight());
        }

        // The button's click goes to the outer panel's abstract handler, so the subclass decides
        // what closing does.
        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                DefenceCharacterStatusComponent.this.onClickCloseButton();
            }
        };
        closeButton.setScale(.3f);
        addActor(closeButton);
        PositionUtil.setAnchor(closeButton,Align.topRight,25,25);

    }

    protected abstract void onClickCloseButton();
}
