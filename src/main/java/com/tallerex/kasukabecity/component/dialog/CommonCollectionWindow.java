/*
 * A collection-style dialog scene. init builds a shadowed background at scale 0.75 inside window,
 * centred 30 units below middle. It adds a separate closeButtonLayer of the same size after
 * window, so the close button is drawn above it. Open and close sounds play right after showScene
 * and closeScene, and the close button goes through the overridable clickCloseButton.
 */
package com.tallerex.kasukabecity.component.dialog;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.ShadowUtils;

/** コレクション用 ダイアログ */
public class CommonCollectionWindow extends SceneObject {

    public final Group window = new Group();

    /**
     * Public sound paths, read when the scene is shown or closed, so they can be swapped before
     * either call.
     */
    public String openSe = "se/ok_mes.mp3";
    public String closeSe = "se/dialog2.mp3";
    private final Group closeButtonLayer = new Group();
    /**
     * Both constants are 0.75, and init applies SCALE_WINDOW_NOMAL whatever isMiniWindow holds.
     */
    public static final float SCALE_WINDOW_NOMAL = 0.75f;
    public static final float SCALE_WINDOW_MINI = 0.75f;
    public final boolean isMiniWindow;
    protected CloseButton closeButton;

    public CommonCollectionWindow(RootStage rootStage) {
            this(rootStage, false);
    }

    /**
     * @param isMini ミニウィンドウかどうか
     */
    public CommonCollectionWindow(RootStage rootStage, boolean isMini) {
        super(rootStage);
        this.isMiniWindow = isMini;
    }

    @Override
    protected void init(Group parent) {
        // The collection atlas must already be loaded, because AssetManager.get throws otherwise.
        final AtlasRegion back = rootStage.assetManager.get("image/collection_window_detail2.txt", TextureAtlas.class)
                .findRegion("collection_window_detail2");
        AtlasImage backImage = new AtlasImage(back) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5, -5);
                super.draw(batch, parentAlpha);
            }
        };
        backImage.setScale(backImage.getScaleX() * SCALE_WINDOW_NOMAL);
        window.setSize(backImage.getWidth() * backImage.getScaleX(), backImage.getHeight() * backImage.getScaleY());
        parent.addActor(window);
        PositionUtil.setCenter(window, 0, -30);
        
        //クローズボタンを受け取れ、一番上に置くためにGroupを作成
        closeButtonLayer.setSize(backImage.getWidth() * backImage.getScaleX(), backImage.getHeight() * backImage.getScaleY());
        parent.addActor(closeButtonLayer);
        PositionUtil.setCenter(closeButtonLayer, 10, 10);
        // childrenOnly lets touches fall through the layer's empty area to the window and reach
        // only the close button.
        closeButtonLayer.setTouchable(Touchable.childrenOnly);

        window.addActor(backImage);
        PositionUtil.setCenter(backImage, 0, 0);

        closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                clickCloseButton();
            }
        };
        closeButton.setScale(closeButton.getScaleX() * 0.7f);
        closeButtonLayer.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, -20, -65);
    }

    @Override
    protected void dispose() {
    }
    
    @Override
    public void showScene(Group stage){
        super.showScene(stage);
        rootStage.seManager.play(openSe);
    }

    @Override
    public void closeScene(){
        super.closeScene();
        rootStage.seManager.play(closeSe);
    }

    public void clickCloseButton() 
    {
        closeScene();
    }
}
