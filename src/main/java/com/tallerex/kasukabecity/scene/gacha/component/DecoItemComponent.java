/*
 * Builds the gacha list card for a decoration item: an actor group 360 high whose width follows
 * the item image, with a tap area over the whole card, an info table holding rarity stars, the
 * item name and a caution slot, an info icon when the item has popup text, and a blinking NEW
 * badge. The constructor only checks the item type and stores references; init() must then be
 * called to build the children. The image step runs first because it sets the size that the tap
 * area and the info table copy. Taps and info-icon clicks are passed to the inherited observer,
 * and nothing is sent while it is null.
 */
package com.tallerex.kasukabecity.scene.gacha.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.InfoIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.gacha.model.GachaType;
import com.tallerex.kasukabecity.scene.gacha.model.ItemModel;
import com.tallerex.kasukabecity.scene.gacha.model.presentation.GachaPresentationLogic;

/**
 * デコアイテム用コンポーネント
 */
public class DecoItemComponent extends ItemComponent {
    
    public static final float HEIGHT = 360;
    public static final float MIN_WIDTH = 200;
    
    private static final float ITEM_INFO_GROUP_HEIGHT = 120;
    private static final float STARS_HEIGHT = 24;
    
    private Group newMarkGroup;
    /** アイテムの画像 */
    private Actor image;
    /** 各種情報表示用グループ */
    private Table itemInfoGroup;
    /** インフォアイコン */
    private InfoIcon infoIcon;

    /**
     * Kept so the info icon built in setupItemInfoGroup can be given the root stage.
     */
    private RootStage rootStage;

    /**
     * コンストラクタ
     * @param itemModel コンポーネントの元となるアイテムモデル
     * @param rootStage ルートステージ
     * @throws IllegalArgumentException アイテムモデルのタイプがDECOでない場合
     */
    public DecoItemComponent(ItemModel itemModel, RootStage rootStage) {
        super(itemModel, rootStage.gameData, rootStage.assetManager);
        this.rootStage = rootStage;
        // The super call must come first in Java, so the type is checked only after the base class
        // has stored the model.
        if (itemModel.type != GachaType.DECO) {
            GachaType type = GachaType.DECO;
            throw new IllegalArgumentException(getClass().getName() + "can not be constracted from an itemModel whose type is not " + type.name());
        }
    }

    /**
     * 初期化
     */
    @Override
    public void init() {
        // Order matters: setupItemImage sets this component's size, which the tap area and info
        // table read through getWidth() and getHeight(), and the NEW mark is added last so it is
        // drawn over everything else.
        setupItemImage();
        setupTapArea();
        setupItemInfoGroup();
        setupNewMark();
    }
    
    /**
     * アイテムの画像のセットアップ
     */
    private void setupItemImage() {
        //アイテムの画像を作成
        image = GachaPresentationLogic.createItemImage(itemModel, assetManager);
        // The image ignores touches so that taps on the picture are handled by the tap area.
        image.setTouchable(Touchable.disabled);
        addActor(image);
        // With a zero-height image no scale can be computed, so the card falls back to MIN_WIDTH
        // by HEIGHT and the image keeps its scale.
        if (image.getHeight() == 0) {
            setSize(MIN_WIDTH, HEIGHT);
        } else {
            // The image must fit the 240 units left above the 120-high info strip. For example, a
            // 480-high image gets scale 240 / 480 = 0.5, while a 200-high image keeps scale 1.
            if (image.getHeight() >= HEIGHT - ITEM_INFO_GROUP_HEIGHT) {
                float imageScale = (HEIGHT - ITEM_INFO_GROUP_HEIGHT) / image.getHeight();
                image.setScale(imageScale);
            }
            // setScale(float) sets both axes to the same value, so scaleX stands for the fit
            // scale, which is then multiplied by WIDE_SCALE.
            image.setScale(image.getScaleX() * RootStage.WIDE_SCALE);
            // For example, a 300x480 image scaled by 0.5 * WIDE_SCALE gives a width of 150 *
            // WIDE_SCALE, and the card stays 200 wide unless that width is larger.
            float width = Math.max(image.getWidth() * image.getScaleX(), MIN_WIDTH);
            setSize(width, HEIGHT);
        }
        // The vertical offset of 125 (120 + 5) lifts the image clear of the info strip.
        PositionUtil.setAnchor(image, Align.bottom, 0.0f, ITEM_INFO_GROUP_HEIGHT + 5.0f);
    }
    
    /**
     * タップエリアの設定
     */
    private void setupTapArea() {
        Actor tapArea = new Actor();
        // The tap area covers the whole card. It is added before the info group, so the info icon,
        // added later, sits above it and is hit first.
        tapArea.setSize(getWidth(), getHeight());
        tapArea.setTouchable(Touchable.enabled);
        tapArea.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                if (observer != null) {
                    observer.onClick(DecoItemComponent.this);
                }
            }
        });
        addActor(tapArea);
    }
    
    /**
     * 各種情報を表示するグループの設定
     */
    private void setupItemInfoGroup() {
        itemInfoGroup = new Table();
        itemInfoGroup.setSize(getWidth(), ITEM_INFO_GROUP_HEIGHT);
        addActor(itemInfoGroup);
        // The table itself takes no touches, which lets taps on its empty space fall through to
        // the tap area underneath.
        itemInfoGroup.setTouchable(Touchable.childrenOnly);
        //レア度の星
        HorizontalGroup stars = GachaPresentationLogic.createRareStars(itemModel.rarity, STARS_HEIGHT, assetManager, false);
        // Row heights: stars 24, name 48, and the caution row takes whatever height remains.
        itemInfoGroup.add(stars).height(STARS_HEIGHT).center().row();
        
        //スキルの有無に応じた注意画像
        Actor cautionImage = getCautionImage();
        LabelObject nameLabel = new LabelObject(LabelObject.FontType.DEFAULT, 18);
        nameLabel.setWrap(true);
        nameLabel.setColor(Color.WHITE);
        nameLabel.setSize(itemInfoGroup.getWidth() * 0.8f, ITEM_INFO_GROUP_HEIGHT);
        nameLabel.setText(itemModel.name);
        nameLabel.setAlignment(Align.center);
        itemInfoGroup.add(nameLabel).height(48).row();
        // expandY gives this row the leftover height. A blank Actor still occupies the row when
        // there is no caution image.
        itemInfoGroup.add(cautionImage).expandY().row();

        //詳細ボタン
        String text = itemModel.popupText;
        // The icon exists only when popupText is neither null nor empty, which is why
        // hasInfoIconButton and dispose test infoIcon for null.
        if (text != null && !text.equals("")) {
            infoIcon = new InfoIcon(rootStage) {
                @Override
                public void onClick() {
                    super.onClick();
                    Vector2 touchPoint = new Vector2(0, 0);
                    // Converts the icon's local origin (0,0) into this card's coordinates, so the
                    // observer knows where to place the balloon.
                    localToAscendantCoordinates(DecoItemComponent.this, touchPoint);
                    if (DecoItemComponent.this.observer != null) {
                        DecoItemComponent.this.observer.onRequestedToShowInfoBalloon(DecoItemComponent.this, touchPoint);
                    }
                }
            };
            infoIcon.setScale(0.55f);
            addActor(infoIcon);
            PositionUtil.setAnchor(infoIcon, Align.bottomRight, 0.0f, itemInfoGroup.getHeight() - (infoIcon.getHeight() * infoIcon.getScaleY()) + 5.0f);
        }
    }
    
    /**
     * 注意画像を取得
     * スキルを持つデコの場合は注意画像、
     * それ以外の場合はまっさらのActor
     * @return イメージ画像またはActor
     */
    private Actor getCautionImage() {
        // Requires a Shop entry for itemModel.id, because shop is read without a check.
        Shop shop = ShopHolder.INSTANCE.findById(itemModel.id);
        int skillType = shop.skill_type;
        Actor actor;
        // Any non-zero skill_type counts as having a skill and gets the caution image.
        if (skillType != 0) {
            AtlasImage image;
            TextureAtlas atlas = assetManager.get("image/gacha.txt", TextureAtlas.class);
            image = new AtlasImage(atlas.findRegion("gacha_caution"));
            actor = image;
        } else {
            actor = new Actor();
        }
        return actor;
    }
    
    /**
     * NEWマークのセットアップ
     */
    private void setupNewMark() {
        boolean isNew = GachaPresentationLogic.isNewItem(gameData, itemModel);
        if (isNew) {
            // newMarkGroup is set only on this branch, so it stays null for items that are not
            // new.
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
            // Blinks forever on a 2.3-second cycle: shown for 1.4 s, fades out over 0.2 s, stays
            // hidden 0.5 s, then fades in over 0.2 s.
            newMarkGroup.addAction(Actions.forever(Actions.sequence(Actions.delay(1.4f), Actions.fadeOut(0.2f), Actions.delay(0.5f), Actions.fadeIn(0.2f))));
        }
    }

    @Override
    public boolean hasInfoIconButton() {
        return infoIcon != null;
    }
    
    @Override
    public void dispose() {
        super.dispose();
        // The icon is optional, so it is disposed only if it was created.
        if (infoIcon != null) infoIcon.dispose();
    }

}
