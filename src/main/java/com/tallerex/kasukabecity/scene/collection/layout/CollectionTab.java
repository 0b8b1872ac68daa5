/*
 * Each tab button stands for one Type, and clicking it asks the CollectionScene to show that
 * type's content. init enlarges the inherited button, narrows its image and shadow, then adds the
 * type's icon and localized caption to the image group. Type carries per-category layout values, a
 * caption key and an ordering value. It also carries per-category behavior: the title region, a
 * shadowed icon, the reward text template and the maximum star count. Star counts come from
 * CollectionManager, keyed by the type's index.
 */
package com.tallerex.kasukabecity.scene.collection.layout;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.CollectionDataHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.CollectionManager;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.collection.CollectionModel;
import com.tallerex.kasukabecity.scene.collection.CollectionScene;

public class CollectionTab extends CommonButton {

    /**
     * Every tab hands this same value to the CommonButton constructor.
     */
    private static final int TAB_INDEX = 2;

    private final Array<Disposable> disposeItem = new Array<>();

    private final Type type;
    private final CollectionScene scene;


    public CollectionTab(RootStage rootStage, Type type, CollectionScene scene) {
        super(rootStage, TAB_INDEX);
        this.type = type;
        this.scene = scene;

        // Set in the constructor so the selection sound is in place before init or any click.
        se = "se/select.mp3";
    }

    @Override
    public void init() {
        super.init();

        // The whole tab grows by 1.15, but the image and shadow are narrowed by 1.2, so their net
        // width is about 1.15 / 1.2 ≈ 0.96 of the base while their height stays at 1.15.
        setScale(getScaleX() * 1.15f);
        image.setScaleX(image.getScaleX() / 1.2f);
        shadow.setScaleX(shadow.getScaleX() / 1.2f);
        Actor iconImage = type.getIconImage(rootStage);
        iconImage.setScale(type.getScale());
        imageGroup.addActor(iconImage);
        // The icon is offset from the bottom-left corner by per-type amounts; DECO, for example,
        // sits at (20, 10) with scale 1.
        PositionUtil.setAnchor(iconImage, Align.bottomLeft, type.getOffsetX(), type.getOffsetY());
        LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 31);
        label.setAlignment(Align.center);
        label.setText(LocalizeHolder.INSTANCE.getText(type.getLocalizeKey()));
        imageGroup.addActor(label);
        // The caption is shrunk by the same 1.2 as the image and shifted 25 units right of center,
        // away from the icon at the bottom-left.
        label.setScale(label.getScaleX() / 1.2f);
        PositionUtil.setAnchor(label, Align.center, 25, 0);
    }

    @Override
    public void dispose() {
        // Disposes each entry of disposeItem in insertion order.
        for (Disposable disposable : disposeItem) {
            disposable.dispose();
        }
    }

    @Override
    public void onClick() {
        // The scene receives the tab's type, and that choice decides which collection content is
        // shown.
        scene.switchComponent(type);
    }

    /**
     * Constructor arguments in order: index, icon scale, icon x offset, icon y offset, caption
     * key, and ordering value. In every constant the index and the ordering value are currently
     * equal.
     */
    public enum Type {
        /**
         * Both character types share the same layout values and the key "pt_character", but they
         * override getLocalizeKey, so their captions use co_text14 and co_text15 instead. DECO,
         * LIMITED_DECO and AWARD keep their constructor keys.
         */
        DEFENCE_CHARA(0, 1.15f, 15, 5, "pt_character", 0) {
            @Override
            public TextureAtlas.AtlasRegion getTitleImage(RootStage rootStage) {
                TextureAtlas atlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
                return atlas.findRegion("collection_font_boueichara");
            }

            @Override
            Actor getIconImage(RootStage rootStage) {
                TextureAtlas atlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
                return new AtlasImage(atlas.findRegion("button_icon_chara")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        // The shadow is drawn before super.draw so the icon is painted on top of
                        // it; each type's icon repeats this pattern.
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha,
                                0.55f, 3, -3);
                        super.draw(batch, parentAlpha);
                    }
                };
            }

            @Override
            public String getRewardText(String text) {
                // Inserts the given text into the in_text4 template. The expedition type uses the
                // same template, and the other types use their own.
                return LocalizeHolder.INSTANCE.getText("in_text4", text);
            }

            @Override
            public int getMaxStar(CollectionModel model) {
                // One star per defence character model, so the maximum equals the list size.
                return model.defenceCharaModels.size;
            }

            @Override
            public String getLocalizeKey() {
                return "co_text14";
            }
        },
        EXPEDITION_CHARA(1, 1.15f, 15, 5, "pt_character", 1) {
            @Override
            public TextureAtlas.AtlasRegion getTitleImage(RootStage rootStage) {
                TextureAtlas atlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
                return atlas.findRegion("collection_font_tankenchara");
            }

            @Override
            Actor getIconImage(RootStage rootStage) {
                TextureAtlas atlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
                return new AtlasImage(atlas.findRegion("button_icon_tankenchara")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha,
                                0.55f, 3, -3);
                        super.draw(batch, parentAlpha);
                    }
                };
            }

            @Override
            public String getRewardText(String text) {
                return LocalizeHolder.INSTANCE.getText("in_text4", text);
            }

            @Override
            public int getMaxStar(CollectionModel model) {
                return model.expeditionCharaModels.size;
            }

            @Override
            public String getLocalizeKey() {
                return "co_text15";
            }
        },
        DECO(2, 1.f, 20, 10, "pt_deco_n", 2) {
            @Override
            public TextureAtlas.AtlasRegion getTitleImage(RootStage rootStage) {
                TextureAtlas atlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
                return atlas.findRegion("collection_font_deco");
            }

            @Override
            Actor getIconImage(RootStage rootStage) {
                TextureAtlas atlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
                return new AtlasImage(atlas.findRegion("button_icon_deco")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha,
                                0.55f, 3, -3);
                        super.draw(batch, parentAlpha);
                    }
                };
            }

            @Override
            public String getRewardText(String text) {
                return LocalizeHolder.INSTANCE.getText("in_text5", text);
            }

            @Override
            public int getMaxStar(CollectionModel model) {
                return model.decoModels.size;
            }
        },
        LIMITED_DECO(3, 0.95f, 30, 10, "pt_deco_r", 3) {
            @Override
            public TextureAtlas.AtlasRegion getTitleImage(RootStage rootStage) {
                TextureAtlas atlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
                return atlas.findRegion("collection_font_premiumdeco");
            }

            @Override
            Actor getIconImage(RootStage rootStage) {
                TextureAtlas atlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
                return new AtlasImage(atlas.findRegion("button_icon_premiumdeco")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha,
                                0.55f, 3, -3);
                        super.draw(batch, parentAlpha);
                    }
                };
            }

            @Override
            public String getRewardText(String text) {
                return LocalizeHolder.INSTANCE.getText("in_text10", text);
            }

            @Override
            public int getMaxStar(CollectionModel model) {
                // Unlike the other types, the limit comes from static collection data looked up by
                // this type's index (3), not from the model.
                return CollectionDataHolder.INSTANCE.findMaxStarByTabId(Type.LIMITED_DECO.index);
            }
        },
        AWARD(4, 0.55f, 30, 17, "pt_award", 4) {
            @Override
            public TextureAtlas.AtlasRegion getTitleImage(RootStage rootStage) {
                TextureAtlas atlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
                return atlas.findRegion("collection_font_memory");
            }

            @Override
            Actor getIconImage(RootStage rootStage) {
                // The award icon is the star from the common atlas rather than a region from the
                // collection atlas.
                TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
                return new AtlasImage(atlas.findRegion("common_icon_star")) {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha,
                                0.55f, 3, -3);
                        super.draw(batch, parentAlpha);
                    }
                };
            }

            @Override
            public String getRewardText(String text) {
                return LocalizeHolder.INSTANCE.getText("in_text6", text);
            }

            @Override
            public int getMaxStar(CollectionModel model) {
                // Each award counts for three stars; 5 award models give a maximum of 15.
                return model.awardModels.size * 3;
            }
        };

        /**
         * The index is the tab id passed to CollectionManager and CollectionDataHolder; the
         * ordering value is matched only by findByOrders.
         */
        public final int index;
        private final float scale;
        private final float offsetX;
        private final float offsetY;
        private final String localizeKey;
        private final int orders;

        Type(int select, float scale, float offsetX, float offsetY, String key, int order) {
            this.index = select;
            this.scale = scale;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.localizeKey = key;
            this.orders = order;
        }

        public int getStarCount(GameData gameData) {
            return CollectionManager.getStar(gameData, index);
        }

        /**
         * Both star queries defer to CollectionManager with this type's index; the display variant
         * may differ from the raw count.
         */
        public int getStarDisplayCount(GameData gameData) {
            return CollectionManager.getStarDisplay(gameData, index);
        }

        public float getScale() {
            return scale;
        }

        public float getOffsetX() {
            return offsetX;
        }

        public float getOffsetY() {
            return offsetY;
        }

        public String getLocalizeKey() {
            return localizeKey;
        }

        public abstract TextureAtlas.AtlasRegion getTitleImage(RootStage rootStage);

        abstract Actor getIconImage(RootStage rootStage);

        public abstract String getRewardText(String text);

        public abstract int getMaxStar(CollectionModel model);

        /**
         * Scans the constants in declaration order and returns the first whose ordering value
         * matches. A value with no match, such as 5, returns null, so callers must handle null.
         */
        public static Type findByOrders(int orders) {
            for (Type type : values()) {
                if (type.orders == orders) {
                    return type;
                }
            }
            return null;
        }
    }
}
