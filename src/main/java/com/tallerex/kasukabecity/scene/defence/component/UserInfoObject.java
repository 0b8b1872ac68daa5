/*
 * Draws a card for one user: a background, an avatar icon, an optional relation badge, the level,
 * a nickname, the name, and a transparent touch area that passes primary clicks to onTouch.
 * Callers set the public fields after construction and before init(), because init reads them once
 * to build the children; later changes do not redraw the card. Subclasses override onTouch to
 * react to taps, and the default does nothing.
 */
package com.tallerex.kasukabecity.scene.defence.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.Icon;
import com.tallerex.kasukabecity.entity.staticdata.IconHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ProfileManager;

public class UserInfoObject extends AbstractComponent {

    /**
     * Maps the integer relation status to a constant; the status values 0 to 3 are each held by
     * exactly one constant.
     */
    public enum UserType {
        FOLLOW(1), FOLLOWER(2), FRIEND(3),

        NON(0)

        ;

        private final int status;

        private UserType(int status) {
            this.status = status;
        }

        /**
         * Searches the constants one by one, and any unmatched status falls back to NON; e.g.
         * valueOf(5) returns NON. This int overload sits beside the enum's built-in
         * valueOf(String).
         */
        public static UserType valueOf(int status) {
            for (final UserType state : UserType.values()) {
                if (state.status == status)
                    return state;
            }
            return NON;
        }
    }

    private RootStage rootStage;

    public int userIconId;
    public int rank;
    public int nicknameId;
    public String name;
    public String code;

    /**
     * Read by init to pick the badge: NON shows none. init expects a non-null value here, because
     * null passes the NON check and then reaches the switch.
     */
    public UserType type;

    public UserInfoObject(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    /**
     * DEFAULT_ICON replaces an id of 0. UPDATE_ICON is the fallback used when the id has no static
     * Icon entry or when the atlas has no matching region.
     */
    private static final int DEFAULT_ICON = 100101;
    private static final int UPDATE_ICON = 100001;

    @Override
    public void init() {

        TextureAtlas raidAtlas = rootStage.assetManager.get("image/raid/raid.txt", TextureAtlas.class);
        TextureAtlas socialAtlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL_ICON, TextureAtlas.class);

        AtlasImage userBackImage = new AtlasImage(raidAtlas.findRegion("raid_window_user"));
        userBackImage.setScale(1);
        addActor(userBackImage);
        PositionUtil.setAnchor(userBackImage, Align.center, 0, 0);

        // An id of 0 is treated as unset. The substitution is written back to the field, so it
        // persists after init.
        if (userIconId == 0) {
            userIconId = DEFAULT_ICON;
        }
        Icon staticIcon = IconHolder.INSTANCE.findById(userIconId);
        // The region name is "icon" plus an id. That id comes from the static entry for userIconId
        // if one exists, or otherwise from the UPDATE_ICON entry. If the atlas lacks that region,
        // the next line falls back to the region for UPDATE_ICON directly.
        final TextureAtlas.AtlasRegion reg = socialAtlas.findRegion("icon" + (staticIcon != null ? staticIcon : IconHolder.INSTANCE.findById(UPDATE_ICON)).id);
        final TextureAtlas.AtlasRegion icon = reg != null ? reg : socialAtlas.findRegion("icon" + UPDATE_ICON);

        AtlasImage userImage = new AtlasImage(icon);
        // Fits the image inside 73x73 while keeping its aspect ratio by taking the smaller axis
        // scale; e.g. a 100x80 image gives scaleX 0.73 and scaleY 0.9125, so it uses 0.73 and is
        // drawn at 73x58.4.
        float maxWidth = 73, maxHeight = 73;
        float scaleX1 = maxWidth / userImage.getWidth(), scaleY1 = maxHeight / userImage.getHeight();
        float scale = scaleX1 < scaleY1 ? scaleX1 : scaleY1;
        userImage.setScale(scale);
        addActor(userImage);
        PositionUtil.setAnchor(userImage, Align.center, -130, 1);

        if (type != UserType.NON) {
            TextureAtlas socialAtlas1 = rootStage.assetManager.get("image/social.txt", TextureAtlas.class);
            TextureAtlas.AtlasRegion typeReg = null;
            switch (type) {
                case FOLLOW:
                    typeReg = socialAtlas1.findRegion("social_word_follow");
                    break;
                case FOLLOWER:
                    typeReg = socialAtlas1.findRegion("social_word_follwers");
                    break;
                case FRIEND:
                    typeReg = socialAtlas1.findRegion("social_word_friend");
                    break;
            }
            AtlasImage img1 = new AtlasImage(typeReg);
            // Multiplies the current scale rather than replacing it, so any scale the AtlasImage
            // starts with is kept and reduced by 5%.
            img1.setScale(img1.getScaleX() * 0.95f);
            addActor(img1);
            PositionUtil.setAnchor(img1, Align.bottom, -130, -48);
        }

        LabelObject labelLv = new LabelObject(LabelObject.FontType.DEFAULT, 16);
        addActor(labelLv);
        PositionUtil.setAnchor(labelLv, Align.center, -60, 20);
        labelLv.setText(LocalizeHolder.INSTANCE.getText("w_level"));
        labelLv.setAlignment(Align.center);

        LabelObject labelLv1 = new LabelObject(LabelObject.FontType.BOLD, 30);
        addActor(labelLv1);
        PositionUtil.setAnchor(labelLv1, Align.center, -60, -10);
        labelLv1.setText(String.valueOf(rank));
        labelLv1.setAlignment(Align.center);

        LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 16);
        addActor(label);
        PositionUtil.setAnchor(label, Align.center, -10, 20);
        label.setText(ProfileManager.getNickname(nicknameId, rootStage.gameData.sessionData.lang));
        label.setAlignment( Align.left);
        // Caps the nickname at 160 units wide by shrinking its font scale by maxWidth / prefWidth;
        // the name label below uses the same rule.
        float maxWidth1 = 160;
        if (maxWidth1 < label.getPrefWidth()) {
            label.setFontScale(label.getFontScaleX() * maxWidth1 / label.getPrefWidth());
        }

        TextureAtlas.AtlasRegion lineReg = raidAtlas.findRegion("raid_line");
        AtlasImage lineImage = new AtlasImage(lineReg);
        addActor(lineImage);
        PositionUtil.setAnchor(lineImage, Align.center, 73, 0);

        LabelObject label1 = new LabelObject(LabelObject.FontType.BOLD, 21);
        addActor(label1);
        PositionUtil.setAnchor(label1, Align.center, -10, -15);
        label1.setText(name);
        label1.setAlignment(Align.left);
        float maxWidth2 = 160;
        if (maxWidth2 < label1.getPrefWidth()) {
            label1.setFontScale(label1.getFontScaleX() * maxWidth2 / label1.getPrefWidth());
        }

        // Sized to the background's scaled bounds and added last, so it is checked first in
        // scene2d hit testing. That lets it catch taps anywhere over the card, in front of the
        // other children.
        Group touchGroup = new Group();
        touchGroup.setSize(userBackImage.getWidth() * userBackImage.getScaleX(), userBackImage.getHeight() * userBackImage.getScaleY());
        addActor(touchGroup);
        PositionUtil.setAnchor(touchGroup, Align.center, 0, 0);
        touchGroup.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Ignores any pointer but the first touch and any mouse button but the primary
                // one, so extra fingers and right or middle clicks do not trigger onTouch.
                if (0 < event.getPointer() || 0 < event.getButton()) {
                    return;
                }
                onTouch();
            }

        });

    }

    /**
     * Hook called on a primary click over the card. It is empty here so the card does nothing
     * unless a subclass overrides it.
     */
    protected void onTouch() {
    }

}
