/*
 * Builds a character slot icon inside a frame scaled to 0.7. If id is 0, it shows an "unorganized"
 * placeholder with a localized label. Otherwise it shows the portrait, a level label, a skill
 * gauge and rarity stars. The constructor that takes data keeps the BattleParameter.DefenceChara,
 * so act re-reads its skillGage every frame. The int-only constructor draws a gauge that does not
 * change. setSkillMeter switches between the partial meter and a blinking full image.
 */
package com.tallerex.kasukabecity.scene.defence.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.MeterObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacter;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.scene.defence.model.BattleParameter;

public class DefenceCharaObject extends Group {
    /**
     * Static character data found by id; it stays null when id is 0, and act relies on that to
     * skip updates.
     */
    private DefenceCharacter defenceCharacter;
    private BattleParameter.DefenceChara defenceChara;
    private MeterObject skillMeter;
    private AtlasImage skillMaxMeter;
    /**
     * Only created for a non-zero id, so setCharaColor needs a real character.
     */
    private AtlasImage charaImage;
    private final AssetManager assetManager;

    public DefenceCharaObject(AssetManager assetManager, BattleParameter.DefenceChara charaData) {
        // A null charaData becomes id 0, which builds the placeholder.
        this(assetManager, charaData == null ? 0 : charaData.id, charaData == null ? 0 : charaData.skillGage, charaData == null ? 0 : charaData.lv);
        // This is assigned after this() returns, so the build uses the copied values and only act
        // reads the live object.
        this.defenceChara = charaData;
    }

    public DefenceCharaObject(AssetManager assetManager, int id, int skillGage, int lv) {
        this.assetManager = assetManager;
        TextureAtlas atlas = assetManager.get("image/raid/raid.txt");
        TextureAtlas commonAtlas = assetManager.get(TextureAtlasConstants.COMMON);
        TextureAtlas iconAtlas = assetManager.get(TextureAtlasConstants.RAID_CHARA_ICON);

        TextureAtlas.AtlasRegion frame = commonAtlas.findRegion("raid_charaicon_frame");
        AtlasImage frameImage = new AtlasImage(frame);
        frameImage.setScale(frameImage.getScaleX() * 0.7f);
        // A bottom-left origin makes the 0.7 scale shrink toward the group's corner.
        frameImage.setOrigin(Align.bottomLeft);
        addActor(frameImage);
        // Scaling does not change an image's own size, so the group size is set to the scaled
        // frame. For example, a 100x120 frame gives 70x84.
        setSize(frame.getRegionWidth() * 0.7f, frame.getRegionHeight() * 0.7f);

        if (id == 0) {
            TextureAtlas.AtlasRegion unknown = atlas.findRegion("raid_charaicon_unorganization");
            AtlasImage unknownImage = new AtlasImage(unknown);
            addActor(unknownImage);

            String textOrganization = LocalizeHolder.INSTANCE.getText("df_text16");
            LabelObject labelOrganization = new LabelObject(LabelObject.FontType.DEFAULT, 16);
            labelOrganization.setColor(ColorConstants.TEXT_BASIC);
            labelOrganization.setText(textOrganization);
            labelOrganization.setAlignment(Align.center);
            addActor(labelOrganization);
            PositionUtil.setCenter(labelOrganization, 1, 0);
            // The early return skips the gauge and stars, so skillMeter stays null here; act's
            // null check on defenceCharacter keeps setSkillMeter from running.
            return;
        }

        TextureAtlas.AtlasRegion team = commonAtlas.findRegion("raid_charaicon_team");
        AtlasImage teamImage = new AtlasImage(team);
        teamImage.setScale(teamImage.getScaleX() * 0.7f);
        teamImage.setOrigin(Align.bottomLeft);
        addActor(teamImage);

        defenceCharacter = DefenceCharacterHolder.INSTANCE.findById(id);

        TextureAtlas.AtlasRegion charaIcon = iconAtlas.findRegion("d_charaicon-" + id);
        charaImage = new AtlasImage(charaIcon);
        charaImage.setScale(charaImage.getScaleX() * 6.0f / TextureAtlasConstants.REMOTE_SCALE);
        addActor(charaImage);
        PositionUtil.setAnchor(charaImage, Align.bottomLeft, 0, 0);

        TextureAtlas.AtlasRegion lvRegion = atlas.findRegion("raid_charaicon_level");
        AtlasImage lvTitle = new AtlasImage(lvRegion);
        addActor(lvTitle);
        PositionUtil.setAnchor(lvTitle, Align.topLeft, 0, 5);

        LabelObject labelDamage = new LabelObject(LabelObject.FontType.BOLD, 13);
        labelDamage.setText(LocalizeHolder.INSTANCE.getText("bs_status1") + lv);
        labelDamage.setColor(Color.WHITE);
        addActor(labelDamage);
        PositionUtil.setAnchor(labelDamage, Align.topLeft, 18, -12);

        // The empty background, the partial meter and the max image share one scale and one
        // anchor, so they stack exactly.
        TextureAtlas.AtlasRegion skillGaugeBg = atlas.findRegion("raid_skillgauge_empty");
        AtlasImage skillGaugeBGImage = new AtlasImage(skillGaugeBg);
        addActor(skillGaugeBGImage);
        skillGaugeBGImage.setScale(0.63f);
        PositionUtil.setAnchor(skillGaugeBGImage, Align.bottom, 3, 2);

        TextureAtlas.AtlasRegion skillGauge = atlas.findRegion("raid_skillgauge_decrease");
        skillMeter = new MeterObject(skillGauge);
        addActor(skillMeter);
        skillMeter.setScale(0.63f);
        PositionUtil.setAnchor(skillMeter, Align.bottom, 3, 2);

        TextureAtlas.AtlasRegion skillGaugeMax = atlas.findRegion("raid_skillgauge_max");
        skillMaxMeter = new AtlasImage(skillGaugeMax);
        addActor(skillMaxMeter);
        skillMaxMeter.setScale(0.63f);
        PositionUtil.setAnchor(skillMaxMeter, Align.bottom, 3, 2);
        // Blinks forever: fade to 0.6 alpha over 0.15 s, hold 0.5 s, back to full over 0.15 s,
        // hold 0.5 s, a 1.3 s cycle.
        skillMaxMeter.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.6f, 0.15f, Interpolation.fade), Actions.delay(0.5f), Actions.alpha(1, 0.15f, Interpolation.fade), Actions.delay(0.5f))));

        int rare = DefenceCharacterHolder.INSTANCE.findById(id).rarity;
        // One star per rarity point, 20 px apart from x 17; rarity 3 puts stars at 17, 37 and 57.
        for (int order = 0; order < rare; order++) {
            TextureAtlas.AtlasRegion star = commonAtlas.findRegion("common_rarestar");
            AtlasImage starImage = new AtlasImage(star);
            starImage.setScale(0.71428573f);
            addActor(starImage);
            PositionUtil.setAnchor(starImage, Align.bottomLeft, 17 + 20 * order, 25);
        }

        // The gauge percent is skillGage over skill_point times 100; 30 out of 120 gives 25.
        setSkillMeter(skillGage * 100F / (float) defenceCharacter.skill_point);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Both must be set: defenceChara only comes from the data constructor, and
        // defenceCharacter only from a non-zero id.
        if (defenceCharacter != null && defenceChara != null) {
            setSkillMeter(defenceChara.skillGage * 100F / (float) defenceCharacter.skill_point);
        }
    }

    private void setSkillMeter(float v) {
        // Values above 100 clamp to full, so an overfilled gauge shows the max image.
        v = MathUtils.clamp(v, 0, 100);
        // isEqual allows a small float tolerance, so a value of about 100 counts as full.
        if (MathUtils.isEqual(v, 100)) {
            skillMeter.setVisible(false);
            skillMaxMeter.setVisible(true);
        } else {
            skillMeter.setVisible(true);
            skillMaxMeter.setVisible(false);
            skillMeter.setPercent(v);
        }
    }

    public DefenceCharacter getDefenceCharacter() {
        return defenceCharacter;
    }

    public void setCharaColor(float r, float g, float b, float a) {
        charaImage.setColor(r, g, b, a);
    }
}
