/*
 * Shows one 150 by 200 grid cell for a deco model. The constructor only stores state and sets the
 * size. init fetches the model's image, scales it to fit, tints it by status and anchors it at the
 * bottom. It also registers a click listener, so nothing is shown or tappable until init runs.
 */
package com.tallerex.kasukabecity.scene.collection.component.deco;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.collection.component.AbstractDecoItemModel;

public class DecoItem extends AbstractComponent {

    final private AbstractDecoItemModel model;
    private final int position;
    public final static float WIDTH = 150f;
    public final static float HEIGHT = 200f;
    public Actor decoImage;
    private final DecoComponent.DecoItemCallback callback;
    private final RootStage rootStage;
    private final Array<Disposable> disposeItems = new Array<>();

    public DecoItem(RootStage rootStage, AbstractDecoItemModel model, int position,
            DecoComponent.DecoItemCallback callback) {
        this.rootStage = rootStage;
        this.model = model;
        this.callback = callback;
        this.position = position;

        setSize(WIDTH, HEIGHT);
    }

    @Override
    public void init() {
        // If this block fails, decoImage may be left null, and getDecoImage then returns null.
        try {
            decoImage = model.getDecoImage(rootStage);
            // Only DecoItemModel images are refit: the height goes to 189 and wide images to 140,
            // taking the smaller scale. With a raw height of 378 after dividing out BASE_SCALE,
            // scaleY is 0.5. If the raw width is 350, scaleX is 0.4 and wins. Other models keep a
            // scale of 1.
            float scaleY = 1;
            if (model instanceof DecoItemModel) {
                scaleY = 189f / (decoImage.getHeight() / DecoImage.BASE_SCALE);
                if (decoImage.getWidth() > 140f) {
                    float scaleX = 140 / (decoImage.getWidth() / DecoImage.BASE_SCALE);
                    if (scaleX < scaleY) {
                        scaleY = scaleX;
                    }
                }
            }
            // Whatever fit is chosen, the scale never exceeds 1.3 times BASE_SCALE.
            decoImage.setScale(Math.min(scaleY, DecoImage.BASE_SCALE * 1.3f));

            // GRAY_OUT tints gray, SILHOUETTE draws black at half the alpha, and VISIBLE keeps the
            // image's own colour. The black is read component by component, so the shared Color
            // constant is not changed.
            if (model.status == AbstractDecoItemModel.Status.GRAY_OUT) {
                decoImage.setColor(Color.GRAY);
            } else if (model.status == AbstractDecoItemModel.Status.SILHOUETTE) {
                Color c = Color.BLACK;
                decoImage.setColor(c.r, c.g, c.b, c.a * 0.5f);
            }

            // With the image untouchable, hits inside the cell land on the cell itself, where the
            // click listener is attached.
            decoImage.setTouchable(Touchable.disabled);
            addActor(decoImage);
            // The image sits centred 10 above the cell's bottom edge.
            PositionUtil.setAnchor(decoImage, Align.bottom, 0, 10f);
        } catch (NullPointerException e) {
            // 画像が取得できない場合は画像なしで表示する
        }

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only pointer 0 or below is accepted, so taps from extra fingers are ignored.
                // Cells that are not VISIBLE never report a tap.
                if (event.getPointer() <= 0) {
                    if (model.status == AbstractDecoItemModel.Status.VISIBLE) {
                        callback.onDecoItemTapped(position);
                    }
                }
            }
        });
    }

    @Override
    public void dispose() {
        for (Disposable item : disposeItems) {
            item.dispose();
        }
    }

    public int getPosition() {
        return position;
    }

    public Actor getDecoImage() {
        return decoImage;
    }
}
