/*
 * An abstract announcement popup scene. init first loads the announcement atlas and waits for it,
 * then builds a shadowed background, a tappable "do not show" checkbox row and the subclass
 * content from initContent, and adds a close button last. Both the close button and the back
 * button go through closeWithAnnouncementState, which saves the checkbox state for sceneId and
 * today's date before closeScene. hideCheckBox hides the row but presets the checkbox from the
 * stored state. dispose unloads the atlas that init loaded.
 */
package com.tallerex.kasukabecity.component.dialog;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CheckBoxObject;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.ResourceManager.TextureAtlasSet;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.DatetimeUtils;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.logic.UserDataManager;

public abstract class AbstractAnnouncement extends SceneObject {
    
    /**
     * Background actor, created in init from backgroundAtlasRegion; its draw renders a shadow
     * before the image itself.
     */
    protected AtlasImage backgroundImage;
    
    /** 非表示チェックボックス */
    CheckBoxObject check;
    
    /** コンテンツ */
    protected Group content = new Group();
    
    /** チェックボックス */
    protected final Group checkBoxGroup = new Group();
    /**
     * Key under which the announcement state is both saved on close and read by hideCheckBox.
     */
    private final int sceneId;
    
    /** 背景の画像。{@link #AbstractAnnouncement(RootStage, int)}を使うと common_pop を利用します */
    private AtlasRegion backgroundAtlasRegion;

    /**
     * @param backgroundAtlasRegion 背景の画像
     */
    public AbstractAnnouncement(RootStage rootStage, int sceneId, AtlasRegion backgroundAtlasRegion) {
        super(rootStage);
        this.sceneId = sceneId;
        this.backgroundAtlasRegion = backgroundAtlasRegion;
    }
    
    public AbstractAnnouncement(RootStage rootStage, int sceneId) {
        // The default region is fetched from assetManager at construction time, so
        // image/common_pop.txt must already be loaded; AssetManager.get throws when it is not.
        this(rootStage, sceneId, createDefaultTextureRegion(rootStage));
    }

    private static AtlasRegion createDefaultTextureRegion(RootStage rootStage) {
        return rootStage.assetManager.<TextureAtlas> get("image/common_pop.txt").findRegion("common_pop");
    }

    /**
     * Final, so subclasses shape the popup only through initContent, which runs after the
     * background and checkbox exist and before the close button.
     */
    @Override
    protected final void init(Group parent) {
        ResourceManager.INSTANCE.loadTextureAtlas(TextureAtlasSet.ANNOUNCEMENT);
        // finishLoading blocks until every queued asset is loaded, so the announcement atlas is
        // usable inside initContent.
        rootStage.assetManager.finishLoading();
        backgroundImage = new AtlasImage(backgroundAtlasRegion) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.50f, 5, -5);
                super.draw(batch, parentAlpha);
            }
        };
        content.addActor(backgroundImage);
        backgroundImage.setScale(0.9f);
        // content takes the scaled background size, e.g. a 600x400 region at 0.9 gives 540x360, so
        // later anchors line up with the visible frame.
        content.setSize(backgroundImage.getWidth() * backgroundImage.getScaleX(),
                backgroundImage.getHeight() * backgroundImage.getScaleY());
        PositionUtil.setCenter(backgroundImage, 0, 0);
        content.addActor(checkBoxGroup);
        checkBoxGroup.setScale(0.85f);
        checkBoxGroup.setSize(170, 60);
        PositionUtil.setAnchor(checkBoxGroup, Align.bottomLeft, 50, 60);
        check = new CheckBoxObject(rootStage);
        autoDisposables.add(check);
        checkBoxGroup.addActor(check);
        PositionUtil.setAnchor(check, Align.bottomLeft, 0, 5);
        // The listener sits on the whole group, so a tap on either the box or its label flips the
        // selection.
        checkBoxGroup.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                check.setSelected(!check.isSelected());
            }
        });
        LabelObject checkLabel = new LabelObject(FontType.BOLD, 20);
        checkLabel.setText(LocalizeHolder.INSTANCE.getText("ad_text1"));
        checkLabel.pack();
        checkBoxGroup.addActor(checkLabel);
        PositionUtil.setAnchor(checkLabel, Align.left, 55, 0);

        parent.addActor(content);
        PositionUtil.setCenter(content, 0f, -30f);
        // Content is already sized and centred here; the close button is added afterwards so it
        // sits above anything the subclass adds.
        initContent(content);

        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                closeWithAnnouncementState();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 0.79f);
        content.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, 7, 0);
    }

    /**
     * サブクラスで内容をセットする。
     */
    protected abstract void initContent(Group content);

    /** BackButtonでの挙動を指定 */
    @Override
    protected void onBack() {
        closeWithAnnouncementState();
    }
    
    /** 告知状態を保存してcloseSceneを呼ぶ */
    public void closeWithAnnouncementState() {
        // The state is saved before closeScene so it uses the checkbox as the user left it.
        updateNonAnnouncement();
        closeScene();
    }

    @Override
    protected void dispose() {
        ResourceManager.INSTANCE.unloadTextureAtlas(TextureAtlasSet.ANNOUNCEMENT);
    }

    /** 非告知設定 */
    private void updateNonAnnouncement() {
        // Today's date as an int in the environment's time zone, stored with the flag for the
        // per-day check.
        int dateValue = DatetimeUtils.formatDateInt(rootStage.environment.getTimeZone(), System.currentTimeMillis());
        UserDataManager.updateAnnouncement(rootStage.gameData, sceneId, check.isSelected(), dateValue);
    }

    /** 非告知チェックボックスを隠す */
    public void hideCheckBox() {
        checkBoxGroup.setVisible(false);
        int dateValue = DatetimeUtils.formatDateInt(rootStage.environment.getTimeZone(), System.currentTimeMillis());
        // Selected when isAnnouncement is false for today, so a close through
        // closeWithAnnouncementState writes back a value that follows the stored state rather than
        // user input.
        if (UserDataManager.isAnnouncement(rootStage.gameData, sceneId, dateValue)) {
            check.setSelected(false);
        } else {
            check.setSelected(true);
        }
    }
}
