/*
 * Builds the gacha list card for a defence character: an actor group 360 high whose width follows
 * the character image. The card holds a two-column info table with rarity stars, the localized
 * name, maximum AP and KP, a type line and dashed separators. It also has an info icon that opens
 * the character's status scene, a super-boss badge when one applies, and a blinking NEW badge. The
 * constructor checks the item type and looks up the DefenceCharacter that every later setup step
 * reads. init() builds the image first, because its size is copied by the info table. There is no
 * separate tap area; the image itself takes touches.
 */
package com.tallerex.kasukabecity.scene.gacha.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.InfoIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.Boss;
import com.tallerex.kasukabecity.entity.staticdata.BossHolder;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacter;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.gacha.DefenceCharaStatusScene;
import com.tallerex.kasukabecity.scene.gacha.GachaLogic;
import com.tallerex.kasukabecity.scene.gacha.model.GachaType;
import com.tallerex.kasukabecity.scene.gacha.model.ItemModel;
import com.tallerex.kasukabecity.scene.gacha.model.presentation.GachaPresentationLogic;

/**
 * ディフェンスキャラアイテムコンポーネント
 */
public class DefenceCharaItemComponent extends ItemComponent {
    
    public static final float HEIGHT = 360;
    public static final float MIN_WIDTH = 200;
    
    private static final float ITEM_INFO_GROUP_HEIGHT = 120;
    private static final float STARS_HEIGHT = 24;
    private static final float CHARA_NAME_HEIGHT = 24;
    private static final float APKP_MAX_INFO_HEIGHT = 20;
    private static final float CHARA_TYPE_INFO_HEIGHT = 20;
    private static final float DASHED_LINE_HEIGHT = 12;
    
    private Actor image;
    private Table itemInfoGroup;
    private InfoIcon infoIcon;
    private Group newMarkGroup;
    private RootStage rootStage;
    DefenceCharacterStatusComponent characterStatusComponent;
    /**
     * Static character data looked up by itemModel.id, used for the name, AP/KP values, type text,
     * super-boss check and status scene.
     */
    DefenceCharacter defenceCharacter;
    
    /**
     * コンストラクタ
     * @param itemModel コンポーネントのもとになるアイテムモデル
     * @param rootStage ルートステージ
     * @throws IllegalArgumentException アイテムのタイプがDEFENCE_CHARAでない場合
     */
    public DefenceCharaItemComponent(ItemModel itemModel, RootStage rootStage) {
        super(itemModel, rootStage.gameData, rootStage.assetManager);
        this.rootStage = rootStage;
        if (itemModel.type != GachaType.DEFENCE_CHARA) {
            GachaType type = GachaType.DEFENCE_CHARA;
            throw new IllegalArgumentException(getClass().getName() + "can not be constracted from an itemModel whose type is not " + type.name());
        }
        // ディフェンスキャラクターを取得
        defenceCharacter = DefenceCharacterHolder.INSTANCE.findById(itemModel.id);
    }

    @Override
    public void init() {
        // The image must come first because it fixes the width used by the info table, and the NEW
        // mark is added last so it draws on top.
        setupItemImage();
        setupItemInfoGroup();
        setupNewMark();
    }
    
    /**
     * アイテムの画像のセットアップ
     */
    private void setupItemImage() {
        //アイテムの画像を作成
        image = GachaPresentationLogic.createItemImage(itemModel, assetManager);
        // Unlike the decoration card, the image itself receives touches, because this card has no
        // tap area.
        image.setTouchable(Touchable.enabled);
        addActor(image);
        // The image is fitted into the 240 units above the 120-high strip; for example, a 360-high
        // image gets scale 240 / 360 ≈ 0.667. A zero-high image fails the test, keeps scale 1, and
        // the card width becomes MIN_WIDTH.
        if (image.getHeight() >= HEIGHT - ITEM_INFO_GROUP_HEIGHT) {
            float imageScale = (HEIGHT - ITEM_INFO_GROUP_HEIGHT) / image.getHeight();
            image.setScale(imageScale);
        }

        // setScale(float) set both axes, so scaleX times WIDE_SCALE applies the wide-screen factor
        // on top of the fit.
        image.setScale(image.getScaleX() * RootStage.WIDE_SCALE);
        // The card is never narrower than 200, even when the scaled image is.
        float width = Math.max(image.getWidth() * image.getScaleX(), MIN_WIDTH);
        setSize(width, HEIGHT);
        PositionUtil.setAnchor(image, Align.bottom, 0.0f, ITEM_INFO_GROUP_HEIGHT + 5.0f);
    }
    
    /**
     * 各種情報を表示するグループの設定
     */
    private void setupItemInfoGroup() {
        itemInfoGroup = new Table();
        itemInfoGroup.setSize(getWidth(), ITEM_INFO_GROUP_HEIGHT);
        addActor(itemInfoGroup);
        // Disabling touch here covers the table and all of its children. The info icon and the
        // badge are added to the card directly, so they still respond.
        itemInfoGroup.setTouchable(Touchable.disabled);
        
        // One COMMON atlas lookup serves both dashed lines and the super-boss badge.
        TextureAtlas atlas = assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        
        //レア度の星
        HorizontalGroup stars = GachaPresentationLogic.createRareStars(itemModel.rarity, STARS_HEIGHT, assetManager, false);
        // The AP/KP row creates two columns, so every single-cell row spans both with colspan(2).
        // Row heights are 24 + 24 + 12 + 20 + 20 + 12 = 112, inside the 120-high strip.
        itemInfoGroup.add(stars).expandX().height(STARS_HEIGHT).colspan(2).row();
        
        //ディフェンスキャラクター名
        LabelObject nameLabel = new LabelObject(LabelObject.FontType.DEFAULT, 18);
        nameLabel.setWrap(true);
        nameLabel.setColor(Color.WHITE);
        nameLabel.setSize(itemInfoGroup.getWidth() * 0.8f, ITEM_INFO_GROUP_HEIGHT);
        // The name comes from the DefenceCharacter in the session language, not from
        // itemModel.name.
        nameLabel.setText(defenceCharacter.getName(rootStage.gameData.sessionData.lang));
        nameLabel.setAlignment(Align.center);         
        itemInfoGroup.add(nameLabel).height(CHARA_NAME_HEIGHT).colspan(2).row();
        itemInfoGroup.add(GachaPresentationLogic.createDashedLine(atlas)).height(DASHED_LINE_HEIGHT).top().colspan(2).row();
        
        //AP,KPの最大値
        LabelObject apText = new LabelObject(LabelObject.FontType.DEFAULT, 14);
        LabelObject kpText = new LabelObject(LabelObject.FontType.DEFAULT, 14);
        apText.setColor(Color.WHITE);
        kpText.setColor(Color.WHITE);
        
        // Each line is a localized label, the localized colon text, then the computed maximum
        // value.
        String colon = LocalizeHolder.INSTANCE.getText("w_colon");
        String ap_info_text = LocalizeHolder.INSTANCE.getText("ch_status3") 
                    + colon + GachaLogic.getMaxAP(defenceCharacter);
        String kp_info_text = LocalizeHolder.INSTANCE.getText("ch_status5") 
                    + colon + GachaLogic.getMaxKP(defenceCharacter);
        apText.setText(ap_info_text);
        kpText.setText(kp_info_text);
        
        // expand() on both cells splits the row evenly, centring AP in the left column and KP in
        // the right.
        itemInfoGroup.add(apText).height(APKP_MAX_INFO_HEIGHT).center().expand();
        itemInfoGroup.add(kpText).height(APKP_MAX_INFO_HEIGHT).center().expand().row();

        Actor typeInformationText = GachaPresentationLogic.createCharaTypeTextOf(defenceCharacter, 14);
        itemInfoGroup.add(typeInformationText).height(CHARA_TYPE_INFO_HEIGHT).colspan(2).row();
        itemInfoGroup.add(GachaPresentationLogic.createDashedLine(atlas)).height(DASHED_LINE_HEIGHT).top().colspan(2).row();

        // Always created, unlike on the decoration card, so dispose always has an icon to release.
        infoIcon = new InfoIcon(rootStage) {
            @Override
            public void onClick() {
                super.onClick();
                // The status scene is built for this card's character with useAnimation switched
                // off, then handed to the observer to open.
                DefenceCharaStatusScene scene = new DefenceCharaStatusScene(rootStage, DefenceCharaItemComponent.this.defenceCharacter);
                scene.useAnimation = false;
                // observer is used without a null check here, so it must be set before the icon
                // can be clicked.
                DefenceCharaItemComponent.this.observer.onRequestToOpenNewScene(scene);
            }
        };
        infoIcon.setScale(0.55f);

        //INFOボタン
        addActor(infoIcon);
        PositionUtil.setAnchor(infoIcon, Align.bottomRight, 0.0f, itemInfoGroup.getHeight() - (infoIcon.getHeight() * infoIcon.getScaleY()) + 5.0f);
        
        // The badge appears only when super_boss_id resolves to a Boss and super_ap_rate is
        // positive.
        Boss superBoss = BossHolder.INSTANCE.findById(defenceCharacter.super_boss_id);
        if (superBoss != null && defenceCharacter.super_ap_rate > 0) {
            Group superBossGroup = new Group();
            AtlasImage superBossAtlas = new AtlasImage(atlas.findRegion("common_button_round"));
            // scene2d's Group.addActor removes an actor from its previous parent, so the image
            // ends up as a child of superBossGroup alone.
            addActor(superBossAtlas);
            superBossAtlas.setScale(0.25f);
            // The group takes the image's scaled size (a quarter of its region size), so centring
            // the image and the label inside it lines them up.
            superBossGroup.setSize(superBossAtlas.getWidth() * superBossAtlas.getScaleX(), superBossAtlas.getHeight() * superBossAtlas.getScaleY());
            superBossGroup.addActor(superBossAtlas);
            PositionUtil.setAnchor(superBossAtlas, Align.center, 0.0f, 0.0f);

            LabelObject superBossLabel = new LabelObject(LabelObject.FontType.BOLD, 11);
            superBossLabel.setText(LocalizeHolder.INSTANCE.getText("roulette_text22"));
            superBossLabel.setAlignment(Align.center);
            // The label is sized to its preferred text size so that centring places the text
            // itself in the middle of the badge.
            superBossLabel.setSize(superBossLabel.getPrefWidth(), superBossLabel.getPrefHeight());
            superBossGroup.addActor(superBossLabel);
            PositionUtil.setAnchor(superBossLabel, Align.center, 0.0f, 0.0f);
            addActor(superBossGroup);
            // The offset of the info height plus 10 places the badge above the strip, at the same
            // right edge as the info icon.
            PositionUtil.setAnchor(superBossGroup, Align.bottomRight, 0.0f, itemInfoGroup.getHeight() + 10);
        }
    }
    
    /**
     * NEWマークのセットアップ
     */
    private void setupNewMark() {
        boolean isNew = GachaPresentationLogic.isNewItem(gameData, itemModel);
        if (isNew) {
            // newMarkGroup is assigned only for new items; its 2.3-second blink is shown 1.4 s,
            // fades out 0.2 s, stays hidden 0.5 s, then fades in 0.2 s.
            addActor(newMarkGroup = new Group());
            TextureAtlas atlas = assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
            AtlasImage masuImage = new AtlasImage(atlas.findRegion("common_icon_masu1"));
            newMarkGroup.addActor(masuImage);
            newMarkGroup.setSize(masuImage.getWidth(), masuImage.getHeight());
            AtlasImage newImage = new AtlasImage(atlas.findRegion("common_icon_new"));
            newMarkGroup.addActor(newImage);
            PositionUtil.setAnchor(newImage, Align.center, 0.0f, 0.0f);
            newImage.rotateBy(25);
            newMarkGroup.setScale(0.4f);
            PositionUtil.setAnchor(newMarkGroup, Align.topLeft, -20.0f, 10.0f);
            newMarkGroup.addAction(Actions.forever(Actions.sequence(Actions.delay(1.4f), Actions.fadeOut(0.2f), Actions.delay(0.5f), Actions.fadeIn(0.2f))));
        }
    }
    
    @Override
    public void dispose() {
        super.dispose();
        // Releases the info icon after the base class cleanup.
        if (infoIcon != null) infoIcon.dispose();
    }

    @Override
    public boolean hasInfoIconButton() {
        return false;
    }

}
