/*
 * Lists the currencies a gacha can charge. Each constant supplies its icon art, the player's
 * balance, a localized confirmation text and icon scales for the list, confirmation dialog and run
 * button. The shared canRunGachaBy compares the balance from cost with a required unit. Each
 * constant also carries the matching GachaDataManager.CostType.
 */
package com.tallerex.kasukabecity.scene.gacha.model;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.logic.GachaDataManager;
import com.tallerex.kasukabecity.logic.ShadowUtils;

public enum GachaRunCostType {
    ACTION_CARD(GachaDataManager.CostType.ACTION_CARD) {
        @Override
        public TextureAtlas.AtlasRegion getIconRegion(AssetManager assetManager) {
            TextureAtlas atlas = assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
            return atlas.findRegion("common_icon_money2");
        }

        @Override
        public AtlasImage getIconImage(AssetManager assetManager) {
            AtlasImage image = new AtlasImage(getIconRegion(assetManager)) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The shadow is drawn before the sprite so the icon renders on top of it.
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.3f, 3, -3);
                    super.draw(batch, parentAlpha);
                }
            };
            return image;
        }

        @Override
        public int cost(GameData gameData) {
            // Action-card gachas are paid from the ruby balance.
            return gameData.coreData.ruby;
        }

        @Override
        public float getGachaComponentIconScale() {
            return 0.4f;
        }

        @Override
        public float getGachaConfirmationDialogIconScale() {
            return 0.5f;
        }

        @Override
        public float getRunButtonScale() {
            return 0.6f;
        }


        @Override
        public String confirmationText() {
            return LocalizeHolder.INSTANCE.getText("roulette_text2");
        }

    },
    GACHA_MEDAL(GachaDataManager.CostType.GACHA_MEDAL) {
        @Override
        public TextureAtlas.AtlasRegion getIconRegion(AssetManager assetManager) {
            TextureAtlas atlas = assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
            return atlas.findRegion("common_icon_gmedal");
        }

        @Override
        public AtlasImage getIconImage(AssetManager assetManager) {
            return new AtlasImage(getIconRegion(assetManager)) {
                @Override
                public void draw(Batch batch, float parentAlpha) {
                    ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.3f, 3, -3);
                    super.draw(batch, parentAlpha);
                }
            };
        }

        @Override
        public int cost(GameData gameData) {
            // Medal gachas are paid from the gacha_medal balance.
            return gameData.coreData.gacha_medal;
        }

        @Override
        public String confirmationText() {
            return LocalizeHolder.INSTANCE.getText("roulette_text13");
        }

        @Override
        public float getGachaComponentIconScale() {
            return 0.2f;
        }

        @Override
        public float getGachaConfirmationDialogIconScale() {
            return 0.3f;
        }


        @Override
        public float getRunButtonScale() {
            return 0.35f;
        }

    };

    public abstract TextureAtlas.AtlasRegion getIconRegion(AssetManager assetManager);

    public abstract AtlasImage getIconImage(AssetManager assetManager);

    public abstract int cost(GameData gameData);

    public abstract String confirmationText();

    public abstract float getGachaComponentIconScale();

    public abstract float getGachaConfirmationDialogIconScale();

    public abstract float getRunButtonScale();

    /**
     * The matching GachaDataManager cost type, fixed per constant by its constructor argument.
     */
    public final GachaDataManager.CostType costType;

    GachaRunCostType(GachaDataManager.CostType ct) {
        costType = ct;
    }

    /**
     * The balance only has to equal the unit. Example: 100 rubies against a unit of 100 returns
     * true, and against 101 returns false.
     */
    public boolean canRunGachaBy(GameData gameData, int unit) {
        return cost(gameData) >= unit;
    }

}
