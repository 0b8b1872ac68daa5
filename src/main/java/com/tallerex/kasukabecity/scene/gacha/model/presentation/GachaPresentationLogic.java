/*
 * Builds the scene2d actors and text used by the gacha screens, choosing artwork and item widgets
 * by gacha type. The nested enum holds one strategy per gacha type, and the static wrappers look
 * up the matching constant from a GachaModel or ItemModel and delegate to it. The remaining
 * helpers build shared pieces: rarity stars, character type text, reward and bonus rows, a dashed
 * divider and the end-date text. Timing checks compare a gacha's end time with the current clock
 * and with the player's known gacha ids.
 */
package com.tallerex.kasukabecity.scene.gacha.model.presentation;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CharaImage;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.CharaHolder;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacter;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacter;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.defence.DefenceManager;
import com.tallerex.kasukabecity.scene.gacha.GachaLogic;
import com.tallerex.kasukabecity.scene.gacha.component.DecoItemComponent;
import com.tallerex.kasukabecity.scene.gacha.component.DefenceCharaItemComponent;
import com.tallerex.kasukabecity.scene.gacha.component.ExpeditionCharaItemComponent;
import com.tallerex.kasukabecity.scene.gacha.component.ItemComponent;
import com.tallerex.kasukabecity.scene.gacha.model.GachaModel;
import com.tallerex.kasukabecity.scene.gacha.model.GachaType;
import com.tallerex.kasukabecity.scene.gacha.model.ItemModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class GachaPresentationLogic {

    /**
     * Each constant supplies every image and component factory for one GachaType, so adding a
     * gacha type means adding a constant that overrides all six abstract methods and a branch in
     * get.
     */
    public enum GachaTypePresentation {
        DEFENCE_CHARA {
            @Override
            public Actor createItemImage(int itemId, AssetManager am) {
                // The inner group holds the region image shifted by the negative packed offsets so
                // the trimmed pixels start at the group origin; the returned outer group is sized
                // to the scaled packed area, so layout sees only the visible pixels.
                TextureAtlas.AtlasRegion region = am.get(TextureAtlasConstants.RAID_CHARA, TextureAtlas.class).findRegion("d-" + itemId);
                AtlasImage real = new AtlasImage(region);
                Group group = new Group();
                group.addActor(real);
                real.setPosition(-region.offsetX, -region.offsetY);

                Group rot = new Group();
                // The inner group is scaled rather than the returned group, so callers can still
                // scale or move the returned actor without disturbing this fit.
                float scale = 4.736842f / TextureAtlasConstants.REMOTE_SCALE;
                group.setScale(scale);
                rot.addActor(group);
                rot.setSize(region.packedWidth * scale, region.packedHeight * scale);

                return rot;
            }

            @Override
            public Actor createResultItemImage(int itemId, AssetManager am) {
                TextureAtlas atlas = am.get(TextureAtlasConstants.RAID_CHARA, TextureAtlas.class);
                // A larger variant named with the "_large" suffix is preferred for result screens;
                // when the atlas has no such region, the normal "d-" region is used with identical
                // positioning and scaling.
                TextureAtlas.AtlasRegion region = atlas.findRegion("d-" + itemId + "_large");
                if (region == null) {
                    region = atlas.findRegion("d-" + itemId);
                }

                AtlasImage real = new AtlasImage(region);
                Group group = new Group();
                group.addActor(real);
                real.setPosition(-region.offsetX, -region.offsetY);

                Group rot = new Group();
                float scale = 4.736842f / TextureAtlasConstants.REMOTE_SCALE;
                group.setScale(scale);
                rot.addActor(group);
                rot.setSize(region.packedWidth * scale, region.packedHeight * scale);

                return rot;
            }

            @Override
            public Actor createItemImageForMatrix(int itemId, AssetManager am) {
                // Children are added frame, then team overlay, then character, and scene2d draws
                // children in that order, so the character icon is drawn on top.
                Group matrixActor = new Group();
                TextureAtlas common = am.get(TextureAtlasConstants.COMMON);
                TextureAtlas specific = am.get(TextureAtlasConstants.RAID_CHARA_ICON);

                TextureAtlas.AtlasRegion frameRegion = common.findRegion("raid_charaicon_frame");
                AtlasImage frame = new AtlasImage(frameRegion);
                frame.setScale(0.72f);
                frame.setOrigin(Align.bottomLeft);
                matrixActor.addActor(frame);
                // The group takes the frame's scaled size, which gives the icon its footprint in
                // the matrix; the team overlay uses the same 0.72 scale and bottom-left origin so
                // it lines up with the frame.
                matrixActor.setSize(frameRegion.getRegionWidth() * 0.72f, frameRegion.getRegionHeight() * 0.72f);

                AtlasImage team = new AtlasImage(common.findRegion("raid_charaicon_team"));
                team.setScale(0.72f);
                team.setOrigin(Align.bottomLeft);
                matrixActor.addActor(team);

                AtlasImage chara = new AtlasImage(specific.findRegion("d_charaicon-" + itemId));
                // matrixActor was just created, so its scale is still 1 here and the icon scale is
                // effectively 6 divided by REMOTE_SCALE.
                chara.setScale(matrixActor.getScaleX() * 6 / TextureAtlasConstants.REMOTE_SCALE);
                matrixActor.addActor(chara);
                PositionUtil.setAnchor(chara, Align.center, 0, 0);

                return matrixActor;
            }

            @Override
            public Actor createGachaImage(AssetManager am) {
                TextureAtlas gachaAtlas = am.get("image/gacha32.txt", TextureAtlas.class);
                return new AtlasImage(gachaAtlas.findRegion("gacha_top", 1));
            }

            @Override
            public AtlasImage createGachaTitleLabel(AssetManager am) {
                TextureAtlas gachaAtlas = am.get("image/gacha.txt", TextureAtlas.class);
                return new AtlasImage(gachaAtlas.findRegion("gacha_font_defensegacha"));
            }

            // Return types of the createItemComponent overrides are narrowed to the concrete
            // component class, which Java allows for overrides.
            @Override
            public DefenceCharaItemComponent
            createItemComponent(ItemModel item, RootStage stage) {
                return new DefenceCharaItemComponent(item, stage);
            }
        },
        EXPEDITION_CHARA {
            @Override
            public Actor createItemImage(int itemId, AssetManager am) {
                CharaImage real = new CharaImage(am, CharaHolder.INSTANCE.findById(itemId),
                        8, true);
                Group group = new Group();
                group.addActor(real);
                // Offsets come from the first layer's region in atlas pixels and are multiplied by
                // UI32_BASE_SCALE, the same factor used for the size below, so the visible pixels
                // start at the inner group's origin.
                real.setPosition(-real.layer1.getAtlasRegion().offsetX * CharaImage.UI32_BASE_SCALE, -real.layer1.getAtlasRegion().offsetY * CharaImage.UI32_BASE_SCALE);

                Group rot = new Group();
                float scale = 0.8f;
                group.setScale(scale);
                rot.addActor(group);
                // The outer size multiplies packed size, UI32_BASE_SCALE and the 0.8 group scale,
                // so a packed width of 100 becomes 80 times UI32_BASE_SCALE.
                rot.setSize(real.layer1.getAtlasRegion().packedWidth * CharaImage.UI32_BASE_SCALE * scale,
                        real.layer1.getAtlasRegion().packedHeight * CharaImage.UI32_BASE_SCALE * scale);

                return rot;
            }

            @Override
            public Actor createResultItemImage(int itemId, AssetManager am) {
                // Expedition characters use one image for lists, results and the matrix, so both
                // of these methods reuse createItemImage.
                return createItemImage(itemId, am);
            }

            @Override
            public Actor createItemImageForMatrix(int itemId, AssetManager am) {
                return createItemImage(itemId, am);
            }

            @Override
            public Actor createGachaImage(AssetManager am) {
                TextureAtlas gachaAtlas = am.get("image/gacha32.txt", TextureAtlas.class);
                return new AtlasImage(gachaAtlas.findRegion("gacha_top", 2));
            }

            @Override
            public AtlasImage createGachaTitleLabel(AssetManager am) {
                TextureAtlas gachaAtlas = am.get("image/gacha.txt", TextureAtlas.class);
                return new AtlasImage(gachaAtlas.findRegion("gacha_font_expeditiongacha"));
            }

            @Override
            public ExpeditionCharaItemComponent createItemComponent(ItemModel item, RootStage stage) {
                return new ExpeditionCharaItemComponent(item, stage);
            }
        },
        DECO {
            @Override
            public Actor createItemImage(int itemId, AssetManager am) {
                // The wrapper group copies the decoration's size and bottom-anchors the decoration
                // inside it through PositionUtil.setAnchor.
                Group group = new Group();
                DecoImage deco = DecoImage.create(am, itemId);
                group.addActor(deco);
                group.setSize(deco.getWidth(), deco.getHeight());
                PositionUtil.setAnchor(deco, Align.bottom, 0, 0);
                return group;
            }

            @Override
            public Actor createResultItemImage(int itemId, AssetManager am) {
                return createItemImage(itemId, am);
            }

            @Override
            public Actor createItemImageForMatrix(int itemId, AssetManager am) {
                return createItemImage(itemId, am);
            }

            @Override
            public Actor createGachaImage(AssetManager am) {
                TextureAtlas atlas = am.get("image/gacha.txt", TextureAtlas.class);
                return new AtlasImage(atlas.findRegion("gacha_top", 3));
            }

            @Override
            public AtlasImage createGachaTitleLabel(AssetManager am) {
                TextureAtlas gachaAtlas = am.get("image/gacha.txt", TextureAtlas.class);
                return new AtlasImage(gachaAtlas.findRegion("gacha_font_decogacha"));
            }

            @Override
            public DecoItemComponent createItemComponent(ItemModel item, RootStage stage) {
                return new DecoItemComponent(item, stage);
            }
        };


        /**
         * Image shown for a single item in the gacha lineup; implementations return a sized
         * wrapper so layout code can use its width and height.
         */
        public abstract Actor createItemImage(int itemId, AssetManager am);

        /**
         * Compact image for grid displays; only the defence constant builds a separate framed
         * icon.
         */
        public abstract Actor createItemImageForMatrix(int itemId, AssetManager am);

        /**
         * Image for the draw result screen; only the defence constant differs from
         * createItemImage.
         */
        public abstract Actor createResultItemImage(int itemId, AssetManager am);

        public abstract Actor createGachaImage(AssetManager am);

        /**
         * Title graphic for the gacha, taken from a named region of the gacha atlas.
         */
        public abstract AtlasImage createGachaTitleLabel(AssetManager am);

        public static GachaTypePresentation get(GachaModel gacha) {
            return get(gacha.gachaType);
        }

        /**
         * Maps the model enum to its presentation by identity comparison; any other value,
         * including null, yields null.
         */
        public static GachaTypePresentation get(GachaType gachaType) {
            if (gachaType == GachaType.DEFENCE_CHARA) {
                return DEFENCE_CHARA;
            } else if (gachaType == GachaType.EXPEDITION_CHARA) {
                return EXPEDITION_CHARA;
            } else if (gachaType == GachaType.DECO) {
                return DECO;
            }
            return null;
        }

        /**
         * Creates the list widget for one item of this gacha type, handing it the item model and
         * the root stage.
         */
        public abstract ItemComponent createItemComponent(ItemModel item, RootStage stage);
    }

    public static Actor createDefaultGachaImage(GachaModel gacha, AssetManager am) {
        return GachaTypePresentation.get(gacha).createGachaImage(am);
    }

    public static AtlasImage createGachaTitleLabel(GachaModel gacha, AssetManager am) {
        return GachaTypePresentation.get(gacha).createGachaTitleLabel(am);
    }

    public static Actor createItemImage(ItemModel model, AssetManager am) {
        return GachaTypePresentation.get(model.type).createItemImage(model.id, am);
    }

    public static Actor createResultItemImage(ItemModel model, AssetManager am) {
        return GachaTypePresentation.get(model.type).createResultItemImage(model.id, am);
    }

    /**
     * Always uses the defence presentation regardless of any model type, so callers get the
     * "_large" result art for a defence character id.
     */
    public static Actor createDefenceCharaGachaItemImage(AssetManager am, int itemId) {
        return GachaTypePresentation.DEFENCE_CHARA.createResultItemImage(itemId, am);
    }

    public static Array<ItemComponent> createItemComponents(GachaModel gacha, RootStage stage) {
        // One component is created per item, in the order of gacha.items; an empty item list gives
        // an empty array.
        Array<ItemComponent> items = new Array<>();
        for (ItemModel model : gacha.items) {
            items.add(GachaTypePresentation.get(gacha.gachaType).createItemComponent(model, stage));
        }

        return items;
    }

    public static Actor createCharaTypeTextOf(DefenceCharacter chara, int fontSize) {
        HorizontalGroup group = new HorizontalGroup();

        LabelObject prefix = new LabelObject(LabelObject.FontType.DEFAULT, fontSize, Color.WHITE);
        // The line is built from three labels, the localized caption plus a colon, the type name,
        // and a closing text, placed side by side by the HorizontalGroup.
        prefix.setText(LocalizeHolder.INSTANCE.getText("ch_status7") + LocalizeHolder.INSTANCE.getText("w_colon"));
        prefix.pack();

        int bossType = chara.chara_type;
        // The type name label takes the color returned by DefenceManager.getBossTypeColor for
        // chara_type, with white as the second color argument, so each type is shown in its own
        // color.
        LabelObject bossTypeText = new LabelObject(LabelObject.FontType.DEFAULT, fontSize, DefenceManager.getBossTypeColor(bossType), Color.WHITE);
        bossTypeText.setText(DefenceManager.getBossTypeName(bossType));
        bossTypeText.pack();

        LabelObject suffix = new LabelObject(LabelObject.FontType.DEFAULT, fontSize, Color.WHITE);
        // ch_status9 is looked up with an empty string argument, so any placeholder in that text
        // is filled with nothing.
        suffix.setText(LocalizeHolder.INSTANCE.getText("ch_status9", ""));
        suffix.pack();

        group.addActor(prefix);
        group.addActor(bossTypeText);
        group.addActor(suffix);

        return group;
    }

    /**
     * Draws rarity copies of the star region scaled to the given height, spaced 5 units apart; a
     * rarity of zero or less adds no stars and the group ends up with zero width.
     */
    public static HorizontalGroup createRareStars(int rarity, float height, AssetManager am, boolean isBig) {
        TextureAtlas atlas = am.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        HorizontalGroup rareStars = new HorizontalGroup();
        rareStars.space(5f);

        final float rarity_scale;
        final float rarity_width;
        TextureAtlas.AtlasRegion rarityImg = atlas.findRegion(getStarRegionName(isBig));
        // The scale fits the region to the requested height: a region 40 high with height 20 gives
        // scale 0.5, and width becomes region width times 0.5.
        rarity_scale = height / rarityImg.getRegionHeight();
        rarity_width = rarityImg.getRegionWidth() * rarity_scale;

        for (int i = 0; i < rarity; i++) {
            AtlasImage rare = new AtlasImage(rarityImg);
            rare.setScale(rarity_scale);
            // Each star's actor size is set to its scaled footprint so the HorizontalGroup spaces
            // the stars by their drawn width rather than the unscaled region width.
            rare.setSize(rarity_width, height);
            rare.setOrigin(Align.bottomLeft);
            rareStars.addActor(rare);
        }

        // Width comes from the group's preferred width after all stars are added, so it includes
        // the 5 unit gaps between stars.
        rareStars.setSize(rareStars.getPrefWidth(), height);
        return rareStars;
    }

    private static String getStarRegionName(boolean isBig) {
        if (isBig) {
            return "common_rarestar_big";
        }
        return "common_rarestar";
    }

    /**
     * reward_interval is split into whole hours and leftover minutes, and each part is written
     * only when it is at least 1: 135 gives "2" with the hour word then "15" with the minute word,
     * 60 gives only hours, and 0 gives an empty string inside the house_text13 template.
     */
    public static String createRewardIntervalText(SearchCharacter chara) {
        StringBuilder sb = new StringBuilder();
        int hours = chara.reward_interval / 60;
        if (hours >= 1) {
            sb.append(hours);
            sb.append(LocalizeHolder.INSTANCE.getText("w_hr"));
        }

        int minutes = chara.reward_interval - (hours * 60);
        if (minutes >= 1) {
            sb.append(minutes);
            sb.append(LocalizeHolder.INSTANCE.getText("w_min"));
        }

        return LocalizeHolder.INSTANCE.getText("house_text13", sb.toString());
    }

    /**
     * Lays out in one row the reward icon with its maximum count and, when the character has bonus
     * items, a caption, the bonus item icons and a trailing label.
     */
    public static Actor createRewardInfo(SearchCharacter item,
                                         AssetManager am,
                                         float w,
                                         float h) {
        TextureAtlas atlas = am.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        HorizontalGroup root = new HorizontalGroup();
        root.space(4f);
        root.setSize(w, h);

        Group rewardGroup = new Group();
        AtlasImage moneyIcon = getRewardImage(item, atlas);
        moneyIcon.setOrigin(Align.bottomLeft);
        // getHeight still returns the unscaled height here, so an icon 40 high with h of 20 gets
        // scale 0.5 and a 20 high footprint.
        float scale = h / moneyIcon.getHeight();
        moneyIcon.setScale(scale);
        moneyIcon.setSize(moneyIcon.getWidth() * scale, moneyIcon.getHeight() * scale);
        rewardGroup.addActor(moneyIcon);

        LabelObject moneyLabel = new LabelObject(
                LabelObject.FontType.DEFAULT,
                14);
        moneyLabel.setColor(Color.WHITE);
        int maxNum = GachaLogic.getMaxRewardNum(item);
        moneyLabel.setText(LocalizeHolder.INSTANCE.getText("house_text11", maxNum));
        float labelWidth = moneyLabel.getPrefWidth();
        moneyLabel.setSize(labelWidth, h);
        // The label starts right after the scaled icon inside rewardGroup, and rewardGroup is
        // sized to both so the outer row allots the full width.
        moneyLabel.setX(moneyIcon.getWidth());
        moneyLabel.setAlignment(Align.left);
        rewardGroup.addActor(moneyLabel);

        rewardGroup.setSize(moneyIcon.getWidth() + labelWidth, h);
        root.addActor(rewardGroup);

        // ボーナス品種画像
        Array<AtlasImage> itemImages = createBonusItemImages(item,
                am.get(TextureAtlasConstants.ITEM, TextureAtlas.class), h);
        // With no bonus item found the row ends after the reward part, so the caption and trailing
        // label appear only when at least one bonus icon exists.
        if (itemImages.size == 0) {
            return root;
        }

        LabelObject boostText = new LabelObject(
                LabelObject.FontType.DEFAULT,
                10);
        boostText.setColor(Color.WHITE);
        boostText.setText(LocalizeHolder.INSTANCE.getText("house_text10"));
        boostText.setAlignment(Align.center);
        root.addActor(boostText);

        HorizontalGroup group = new HorizontalGroup();
        for (AtlasImage img : itemImages) {
            group.addActor(img);
        }
        root.addActor(group);

        Group plus = new Group();
        float padding = 7.5f;
        LabelObject plusLabel = new LabelObject(
                LabelObject.FontType.DEFAULT,
                12,
                Color.WHITE);
        plusLabel.setText(LocalizeHolder.INSTANCE.getText("roulette_text35"));
        plusLabel.pack();
        plus.addActor(plusLabel);
        // The group is 7.5 units narrower than the label and the label is moved 7.5 units left, so
        // the label is drawn 7.5 units into the space before it while keeping its right edge at
        // the group's right edge.
        plus.setSize(plusLabel.getWidth() + -padding, plusLabel.getHeight());
        plusLabel.setX(-padding);
        root.addActor(plus);
        return root;
    }

    /**
     * Checks the four bonus slots in fixed order and keeps only ids that ItemHolder resolves, so
     * the result holds zero to four images in slot order.
     */
    private static Array<AtlasImage> createBonusItemImages(SearchCharacter chara,
                                                           TextureAtlas atlas,
                                                           float labelHeight) {
        Array<AtlasImage> images = new Array<>();
        AtlasImage image1 = getBonusItemImageIfExists(chara.bonus_item_id1, atlas, labelHeight);
        AtlasImage image2 = getBonusItemImageIfExists(chara.bonus_item_id2, atlas, labelHeight);
        AtlasImage image3 = getBonusItemImageIfExists(chara.bonus_item_id3, atlas, labelHeight);
        AtlasImage image4 = getBonusItemImageIfExists(chara.bonus_item_id4, atlas, labelHeight);
        if (image1 != null) images.add(image1);
        if (image2 != null) images.add(image2);
        if (image3 != null) images.add(image3);
        if (image4 != null) images.add(image4);
        return images;
    }

    private static AtlasImage getBonusItemImageIfExists(int bonus_item_id1, TextureAtlas atlas, float labelHeight) {
        Item item1 = ItemHolder.INSTANCE.findById(bonus_item_id1);
        if (item1 == null) {
            return null;
        }

        // The region name is "item" followed by the id of the resolved Item, and the image is
        // scaled and sized the same way as the reward icon so all icons share one height.
        AtlasImage itemImage1 = new AtlasImage(atlas.findRegion("item" + item1.id));
        itemImage1.setOrigin(Align.bottomLeft);
        float scale = labelHeight / itemImage1.getHeight();
        itemImage1.setScale(scale);
        itemImage1.setSize(itemImage1.getWidth() * scale, itemImage1.getHeight() * scale);
        return itemImage1;
    }

    /**
     * reward_type 1 selects the experience icon and 2 the money icon; any other value throws
     * IllegalArgumentException, so createRewardInfo fails for such characters.
     */
    private static AtlasImage getRewardImage(SearchCharacter item, TextureAtlas atlas) {
        if (item.reward_type == 1) {
            return new AtlasImage(atlas.findRegion("common_icon_XP"));
        } else if (item.reward_type == 2) {
            return new AtlasImage(atlas.findRegion("common_icon_money1"));
        } else {
            throw new IllegalArgumentException("the reward type of a searchChara must be set");
        }
    }

    public static Actor createDashedLine(TextureAtlas commonAtlas) {
        Group lineWrap = new Group();
        AtlasImage line = new AtlasImage(commonAtlas.findRegion("gacha_line"));
        // The 5/7 factor is applied both to the drawing scale and to the wrapper size so the
        // wrapper's bounds match the drawn line.
        line.setScale(line.getScaleX() * 5 / 7f);
        line.setOrigin(Align.bottomLeft);
        lineWrap.addActor(line);
        lineWrap.setSize(line.getWidth() * 5 / 7f, line.getHeight() * 5 / 7f);
        return lineWrap;
    }

    /**
     * gacha.endDate is read as epoch milliseconds and formatted as month/day and 24 hour time in
     * the given time zone, and the result fills the limited_event02 template; a new formatter is
     * built on each call.
     */
    public static String createPreiodText(GachaModel gacha, TimeZone remoteTimeZone) {
        Date end = new Date(gacha.endDate);
        SimpleDateFormat format = new SimpleDateFormat("MM/dd' 'HH:mm");
        format.setTimeZone(remoteTimeZone);
        return LocalizeHolder.INSTANCE.getText("limited_event02", format.format(end));
    }

    public static boolean shouldShowExpiredTime(GachaModel gacha) {
        // True only for decoration gachas that are not tutorials.
        return gacha.gachaType == GachaType.DECO && !gacha.isTutorial;
    }

    public static boolean isOnSale(GachaModel model) {
        return false;
    }

    public static boolean isNewGacha(GameData gameData, GachaModel model) {
        // A gacha counts as new only when it is not a tutorial, its id is absent from the player's
        // known_gachas, and it does not end within the next day.
        return !model.isTutorial && !gameData.userData.gacha_data.known_gachas.contains(model.id)
                && !willBeExpiredSoon(model);
    }

    public static boolean willBeExpiredSoon(GachaModel model) {
        final long ONE_DAY_MILL = 24 * 60 * 60 * 1000;
        // Compares the time left against 86,400,000 ms; a gacha that has already ended has a
        // negative remainder and also returns true, while tutorial gachas always return false.
        return !model.isTutorial && (model.endDate - new Date().getTime()) < ONE_DAY_MILL;
    }

    public static boolean isNewItem(GameData gameData, ItemModel item) {
        return false;
    }
}
