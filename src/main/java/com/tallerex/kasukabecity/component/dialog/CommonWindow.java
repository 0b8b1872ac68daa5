/*
 * A base dialog scene. init centres a common_pop background at 0.75 (mini) or 0.9 scale inside
 * window, 35 units below middle. It puts the close button on a separate same-size layer added
 * after window, so the button sits on top. Subclasses call super.init and then add their own
 * actors. Sounds play right after showScene and closeScene, and the close button's tap goes
 * through clickCloseButton.
 */
package com.tallerex.kasukabecity.component.dialog;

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

/** ダイアログ */
public class CommonWindow extends SceneObject {

    public final Group window = new Group();

    public String openSe = "se/dialog1.mp3";
    public String closeSe = "se/dialog2.mp3";
    private final Group closeButtonLayer = new Group();
    public static final float SCALE_WINDOW_NOMAL = 0.9f;
    public static final float SCALE_WINDOW_MINI = 0.75f;
    public  final boolean isMiniWindow;
    
    protected CloseButton closeButton;
    
    public CommonWindow(RootStage rootStage) {
            this(rootStage, false);
    }

    /**
     * @param isMini ミニウィンドウかどうか
     */
    public CommonWindow(RootStage rootStage, boolean isMini) {
        super(rootStage);
        this.isMiniWindow = isMini;
    }

    @Override
    protected void init(Group parent) {
        final AtlasRegion back = rootStage.assetManager.get("image/common_pop.txt", TextureAtlas.class)
                .findRegion("common_pop");

        AtlasImage backImage = new AtlasImage(back);
        
        // For example, a mini window combines 0.75 with the region's existing scale.
        float scale = isMiniWindow ? SCALE_WINDOW_MINI : SCALE_WINDOW_NOMAL ;
        backImage.setScale(backImage.getScaleX() * scale);
        window.setSize(backImage.getWidth() * backImage.getScaleX(), backImage.getHeight() * backImage.getScaleY());
        parent.addActor(window);
        PositionUtil.setCenter(window, 0, -35);
        
        //クローズボタンを受け取れ、一番上に置くためにGroupを作成
        closeButtonLayer.setSize(backImage.getWidth() * backImage.getScaleX(), backImage.getHeight() * backImage.getScaleY());
        parent.addActor(closeButtonLayer);
        PositionUtil.setCenter(closeButtonLayer, 10, 10);
        // childrenOnly makes the layer itself ignore touches, so its empty area does not block the
        // window underneath.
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
        PositionUtil.setAnchor(closeButton, Align.topRight, -10, -40);
    }
    
    /**
     * Hides the whole layer and the close button with it; showCloseButton restores it.
     */
    protected void hideCloseButton(){
        closeButtonLayer.setVisible(false);
    }
    
    protected void showCloseButton(){
        closeButtonLayer.setVisible(true);
    }

    @Override
    public void dispose() {
    }
    
    @Override
    public void showScene(Group stage){
        super.showScene(stage);
        rootStage.seManager.play(openSe);
    }

    @Override
    public void closeScene(){
        // The close sound plays after the base close, matching the open sound that plays after
        // showScene.
        super.closeScene();
        rootStage.seManager.play(closeSe);
    }
    
    /** ダイアログ閉じるボタンを押した時の処理 */
    public void clickCloseButton() 
    {
        closeScene();
    }
}
