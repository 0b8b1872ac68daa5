/*
 * Builds a full-stage popup that shows one gacha prize. It centres a ruby background group holding
 * the item image, rarity stars, two localized text lines, the rarity headline art, a pair of
 * sparkle images and, for first-time items, a blinking NEW badge. The constructor only stores its
 * inputs, so init() must run before startStretchAnimation or startHopAnimationIfCharacter, because
 * those animate the sparkle images and itemImage that init creates. Children are placed with
 * setAnchor relative to ruby_bg, which is then scaled as a whole and centred in this stage-sized
 * component.
 */
package com.tallerex.kasukabecity.scene.gacha.component;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleBy;
import static com.tallerex.kasukabecity.framework.PositionUtil.setAnchor;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.gacha.model.GachaType;
import com.tallerex.kasukabecity.scene.gacha.model.ItemModel;
import com.tallerex.kasukabecity.scene.gacha.model.presentation.GachaPresentationLogic;

public class GachaResultWindow extends AbstractComponent {
    private final RootStage rootStage;
    private final ItemModel item;
    /**
     * When true, init adds the blinking NEW badge beside the item image.
     */
    private final boolean newItem;
    /**
     * Chooses the second text line: roulette_text16 when true, roulette_text17 otherwise.
     */
    private final boolean lastItem;

    public ItemModel getItem() {
        return this.item;
    }

    /**
     * The wrapper carries the fit scale, so the hop animation can move and stretch itemImage
     * inside it without touching that scale.
     */
    private Group itemImageWrapper;
    private Actor itemImage;
    private AtlasImage kirakiraTopLeft;
    private AtlasImage kirakiraTopRight;

    public GachaResultWindow(RootStage rootStage, ItemModel item, boolean newItem, boolean lastItem) {
        this.rootStage = rootStage;
        this.item = item;
        this.newItem = newItem;
        this.lastItem = lastItem;
    }

    @Override
    public void init() {
        // Covering the whole stage with a centred origin lets the window be scaled or faded around
        // the screen centre.
        setSize(rootStage.getWidth(), rootStage.getHeight());
        setOrigin(Align.center);

        Group ruby_bg = new Group();
        TextureAtlas regionObj = rootStage.assetManager.get("image/sale_banner_ruby_bg.txt", TextureAtlas.class);
        AtlasRegion ruby_bgregion = regionObj.findRegion("sale_banner_ruby_bg");
        AtlasImage ruby_bgImage = new AtlasImage(ruby_bgregion);
        ruby_bg.addActor(ruby_bgImage);
        // The group takes the background's size so that later setAnchor calls on its children
        // resolve against the background's bounds.
        ruby_bg.setSize(ruby_bgImage.getWidth(), ruby_bgImage.getHeight());
        ruby_bg.setOrigin(Align.center);
        setAnchor(ruby_bgImage, Align.center, 0, 0);


        // アイテム画像
        itemImage = GachaPresentationLogic.createResultItemImage(item, rootStage.assetManager);
        itemImageWrapper = new Group();
        itemImageWrapper.addActor(itemImage);
        itemImageWrapper.setSize(itemImage.getWidth(), itemImage.getHeight());
        setAnchor(itemImage, Align.bottom, 0, 0);

        float widthLimit = ruby_bg.getWidth() * 0.8f;
        float heightLimit = ruby_bg.getHeight() * 0.55f;
        // The item gets at most 1.3 times its own scale, and never more than fits in 80% of the
        // background's width and 55% of its height. Example: background 500x400 and image 200x100
        // at scale 1 give limits 400 and 220, a fit of min(2.0, 2.2) = 2.0, so the cap of 1.3
        // wins.
        float itemScale = Math.min(itemImage.getScaleX() * 1.3f, Math.min(widthLimit / itemImage.getWidth(), heightLimit / itemImage.getHeight()));
        itemImageWrapper.setScale(itemScale);
        ruby_bg.addActor(itemImageWrapper);
        // The wrapper is anchored only after its scale is set, 40 units above the background
        // centre, leaving room for the stars and text below.
        setAnchor(itemImageWrapper, Align.center, 0, 40);

        // 星
        HorizontalGroup stars = GachaPresentationLogic.createRareStars(item.rarity, 40, rootStage.assetManager, true);
        ruby_bg.addActor(stars);
        setAnchor(stars, Align.bottom, 0, 135);

        LabelObject textLabel01 = new LabelObject(LabelObject.FontType.DEFAULT, 26);
        LabelObject textLabel02 = new LabelObject(LabelObject.FontType.DEFAULT, 23);
        textLabel01.setText(LocalizeHolder.INSTANCE.getText("roulette_text19", item.name));
        if (lastItem) {
            textLabel02.setText(LocalizeHolder.INSTANCE.getText("roulette_text16", item.name));
        } else {
            textLabel02.setText(LocalizeHolder.INSTANCE.getText("roulette_text17", item.name));
        }
        textLabel01.setAlignment(Align.center);
        textLabel02.setAlignment(Align.center);
        ruby_bg.addActor(textLabel01);
        ruby_bg.addActor(textLabel02);
        setAnchor(textLabel01, Align.bottom, 0, 80);
        setAnchor(textLabel02, Align.bottom, 0, 60);

        TextureAtlas atlas = rootStage.assetManager.get("image/gacha.txt", TextureAtlas.class);
        AtlasImage textSlash = new AtlasImage(atlas.findRegion("gacha_popup_font_get"));
        ruby_bg.addActor(textSlash);
        float concentRatioX;
        // Rarity 3 shows the rare headline and rarity above 3 the super-rare one, both at x -110.
        // The "get" art then shifts right by 175 or 195 to sit after the headline. Below rarity 3
        // there is no headline and the "get" art sits near the centre at 10.
        if (item.rarity >= 3) {
            if (item.rarity == 3) {
                // レア
                AtlasImage text = new AtlasImage(atlas.findRegion("gacha_popup_font_rare"));
                ruby_bg.addActor(text);
                setAnchor(text, Align.top, -110, 15);
                concentRatioX = 175;
            } else {
                // スーパーレア
                AtlasImage text = new AtlasImage(atlas.findRegion("gacha_popup_font_superrare"));
                ruby_bg.addActor(text);
                setAnchor(text, Align.top, -110, 15);
                concentRatioX = 195;
            }
        } else {
            concentRatioX = 10;
        }
        // This must run before concentRatioX is reused for the sparkle offset further down.
        setAnchor(textSlash, Align.top, concentRatioX, 15);

        TextureAtlas fieldAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        AtlasRegion concentRatio = fieldAtlas.findRegion("LvUP_illust_flower1");

        kirakiraTopLeft = new AtlasImage(concentRatio);
        kirakiraTopRight = new AtlasImage(concentRatio);
        kirakiraTopLeft.setScale(0.75f);
        kirakiraTopRight.setScale(0.75f);
        kirakiraTopRight.setFlip(true);
        ruby_bg.addActor(kirakiraTopLeft);
        ruby_bg.addActor(kirakiraTopRight);
        // Sparkle offsets are a quarter of the sparkle's size plus fixed padding. The right
        // sparkle's horizontal offset reuses concentRatioX, whose headline value has already been
        // applied.
        float concentRatioW = kirakiraTopLeft.getWidth() * 0.25f + 35;
        float concentRatioH = kirakiraTopLeft.getHeight() * 0.25f + 20;
        concentRatioX = kirakiraTopRight.getWidth() * 0.25f + 15;
        concentRatioH = kirakiraTopRight.getHeight() * 0.25f + 20;
        setAnchor(kirakiraTopLeft, Align.topLeft, -concentRatioW, concentRatioH);
        setAnchor(kirakiraTopRight, Align.topRight, concentRatioX, concentRatioH);
        // Origins sit at each sparkle's inner bottom corner, so the stretch animation pulses them
        // toward the item rather than around their own centres.
        kirakiraTopLeft.setOrigin(Align.bottomRight);
        kirakiraTopRight.setOrigin(Align.bottomLeft);

        if (newItem) {
            Group newItemLabelWrapper = new Group(); //ラベルをグループに追加する
            ruby_bg.addActor(newItemLabelWrapper); //追加
            TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
            AtlasImage masuImage = new AtlasImage(commonAtlas.findRegion("common_icon_masu1")); //マス
            newItemLabelWrapper.addActor(masuImage);
            newItemLabelWrapper.setSize(masuImage.getWidth(), masuImage.getHeight());
            AtlasImage newImage = new AtlasImage(commonAtlas.findRegion("common_icon_new")); //new画像
            newItemLabelWrapper.addActor(newImage);//newを追加
            setAnchor(newImage, Align.center, 0, 0);//newの位置
            newItemLabelWrapper.setScale(0.45f);
            // Half the item's width at its own scaleX; the wrapper's fit scale is not included.
            // Example: width 200 at scale 1 gives 100, so the badge centre lands at x -120 and y
            // 150 from the background centre.
            float offsetForNew = itemImage.getWidth() * itemImage.getScaleX() / 2;//itemImageの横幅 * itemImageの縮尺 / 2
            setAnchor(newItemLabelWrapper, Align.center, -offsetForNew - 20, 150);

            //newラベルのアクションを付ける
            newItemLabelWrapper.addAction(Actions.forever(Actions.sequence(
                    Actions.fadeOut(0.2f),
                    Actions.delay(0.5f),
                    Actions.fadeIn(0.2f),
                    Actions.delay(1.4f)
            )));
        }

        ruby_bg.setScale(RootStage.WIDE_SCALE * 0.91f);
        addActor(ruby_bg);
        setAnchor(ruby_bg, Align.center, 0, 0);
    }

    /**
     * Each sparkle dips to 90% of the scale it has when this is called and returns, twice. Each
     * cycle takes 0.34 s, so the pulse lasts 0.68 s. Requires init to have run.
     */
    public void startStretchAnimation() {
        float defaultConcentRatioLeftScale = kirakiraTopLeft.getScaleX();
        float shrunkConcentRatioLeftScale = defaultConcentRatioLeftScale * 0.9f;
        RepeatAction actionConcentRatioLeft = Actions.repeat(2, Actions.sequence(
                Actions.scaleTo(shrunkConcentRatioLeftScale, shrunkConcentRatioLeftScale, 0.02f),
                Actions.delay(0.15f),
                Actions.scaleTo(defaultConcentRatioLeftScale, defaultConcentRatioLeftScale, 0.02f),
                Actions.delay(0.15f)
        ));
        kirakiraTopLeft.addAction(actionConcentRatioLeft);
        float defaultConcentRatioRightScale = kirakiraTopRight.getScaleX();
        float shrunkConcentRatioRightScale = defaultConcentRatioRightScale * 0.9f;
        RepeatAction actionConcentRatioRight = Actions.repeat(2, Actions.sequence(
                Actions.scaleTo(shrunkConcentRatioRightScale, shrunkConcentRatioRightScale, 0.02f),
                Actions.delay(0.15f),
                Actions.scaleTo(defaultConcentRatioRightScale, defaultConcentRatioRightScale, 0.02f),
                Actions.delay(0.15f)
        ));
        kirakiraTopRight.addAction(actionConcentRatioRight);
    }

    //キャラが跳ねるアクション
    public void startHopAnimationIfCharacter() {
        GachaType gachaType = item.type;
        boolean isCharacter = gachaType == GachaType.DEFENCE_CHARA || gachaType == GachaType.EXPEDITION_CHARA;
        if (!isCharacter) {
            return;
        }
        SequenceAction action = Actions.sequence();
        action.addAction(Actions.scaleBy(0.0f, -0.01f, 0.025f)); // 潰れる
        action.addAction(parallel(
                Actions.scaleBy(0.0f, 0.01f, 0.025f), // 伸ばす
                // イメージを上げる
                Actions.moveBy(0.0f, 20.0f, 0.17750001f, Interpolation.exp10)
        ));
        action.addAction(Actions.moveBy(0.0f, -20.0f, 0.17750001f, Interpolation.exp10)); // 元の位置に戻す
        // 再生する
        itemImage.addAction(action);
    }
}
