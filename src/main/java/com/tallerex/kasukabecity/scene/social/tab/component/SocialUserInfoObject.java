/*
 * Draws a user's icon with an optional follow status label, both taken from texture atlases held
 * by the AssetManager. The constructor only stores the icon id and status. init forces pending
 * assets to finish loading and then builds both images, and updateIcon and applyStatus can be
 * called again later to replace them. An icon id of 0 means the default icon id, both in the
 * constructor and in updateIcon.
 */
package com.tallerex.kasukabecity.scene.social.tab.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;

public class SocialUserInfoObject extends AbstractComponent {

    private static final int DEFAULT_USER_ID = 100101;      // デフォルトで設定するアイコンID

    private AtlasImage iconImage;
    private AtlasImage statusImage;

    private AssetManager assetManager;
    private int userIconId;
    private int followStatus;

    public SocialUserInfoObject(final AssetManager assetManager, int iconId, int followStatus) {
        this.assetManager = assetManager;
        userIconId = iconId == 0 ? DEFAULT_USER_ID : iconId;
        this.followStatus = followStatus;
    }

    @Override
    public void init() {
        assetManager.finishLoading();
        updateIcon(userIconId);
        applyStatus(followStatus);
    }

    private UserStatus followStatusToUserStatus(int status) {
        // Codes 0 to 3 map to none, follow, follower and friend; any other code counts as none and
        // shows no label.
        switch (status) {
            case 0:
                return UserStatus.NON;
            case 1:
                return UserStatus.FOLLOW;
            case 2:
                return UserStatus.FOLLOWER;
            case 3:
                return UserStatus.FRIEND;
            default:
                return UserStatus.NON;
        }
    }

    public void updateIcon(int iconId) {
        // The icon atlas must already be loaded, which init ensures by calling finishLoading
        // first.
        final TextureAtlas atlas = assetManager.get(TextureAtlasConstants.SOCIAL_ICON, TextureAtlas.class);

        userIconId = iconId == 0 ? DEFAULT_USER_ID : iconId;

        // 既に存在している場合、不可視にし子から外す
        if (iconImage != null) {
            iconImage.setVisible(false);
            removeActor(iconImage);
        }

        TextureAtlas.AtlasRegion region = atlas.findRegion("icon" + userIconId);
        // When the requested region is missing from the atlas, two fixed icon regions are tried in
        // turn.
        if (region == null) {
            region = atlas.findRegion("icon" + "100001");
        }

        if (region == null) {
            region = atlas.findRegion("icon" + "100101");
        }

        iconImage = new AtlasImage(region);
        // Scales the icon to 90 pixels wide whatever the region's size; a region 180 wide, for
        // example, gets a scale of 0.5.
        iconImage.setScale(90f / iconImage.getWidth());
        addActor(iconImage);
        PositionUtil.setAnchor(iconImage, Align.center, 3 - 128, 5);
    }

    /**
     * ユーザーの「フォロー、フォロワー、フレンド済み」ステータスを適用
     */
    public void applyStatus(int followStatus) {
        // Status labels come from a different atlas than the icon.
        final TextureAtlas atlas = assetManager.get("image/social.txt", TextureAtlas.class);
        UserStatus userStatus = followStatusToUserStatus(followStatus);
        TextureAtlas.AtlasRegion region = null;

        //----------- 表示テクスチャの切り替え -----------
        // 今までの情報を一旦破棄
        if (statusImage != null) {
            statusImage.remove();
            statusImage = null;
        }
        if (userStatus != UserStatus.NON) {
            switch (userStatus) {
                case FRIEND:
                    region = atlas.findRegion("social_word_friend");
                    break;
                case FOLLOWER:
                    region = atlas.findRegion("social_word_follwers");
                    break;
                case FOLLOW:
                    region = atlas.findRegion("social_word_follow");
                    break;
            }

            // A region missing from the atlas leaves the object with no label.
            if (region != null) {
                statusImage = new AtlasImage(region);
                addActor(statusImage);
                PositionUtil.setAnchor(statusImage, Align.bottom, -130, -60);
            }
        }
    }

    /**
     * フォローステータスの画像の拡大・縮小
     *
     * @param scale 拡大縮小率
     */
    public void setScaleStatusImage(float scale) {
        // Does nothing while no label is shown, so it has effect only after applyStatus has added
        // one.
        if (statusImage != null) {
            statusImage.setScale(scale);
        }
    }

    private enum UserStatus {
        FOLLOW,
        FOLLOWER,
        FRIEND,
        NON,
    }
}
