/*
 * Draws a selection highlight around a character. It uses two single-colour copies of the same
 * character art, a half-transparent gray shadow and a tinted contour, each slightly larger than
 * the marked image, and flanks them with two mirrored flower images. The constructor builds and
 * scales the copies from the given CharaImage's current scale, and init places everything.
 * changePosition can later re-align the copies vertically with the character image, while their x
 * stays on this mark's bottom-centre anchor.
 */
package com.tallerex.kasukabecity.scene.expedition.house.layout.selection;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CharaImage;
import com.tallerex.kasukabecity.component.shader.ShaderProgramHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.expedition.house.model.ExpeditionCharaModel;

public class ChoosingMark extends AbstractComponent {
    static final float WIDTH = 182f;
    static final float HEIGHT = 202f;
    private final RootStage rootStage;

    private final CharaImage shadow;
    private final CharaImage contour;
    private final float scale;
    private final CharaImage charaImage;

    public ChoosingMark(RootStage rootStage, float offsetY, CharaImage charaImage, ExpeditionCharaModel model) {
        setSize(WIDTH, HEIGHT);
        this.rootStage = rootStage;
        float baseScale = charaImage.getScaleX();
        // The copies are 5% larger than the character so they show as a rim around it.
        scale = baseScale * 1.05f;
        // Each copy draws with the single-colour shader, so only its silhouette appears, in its
        // own colour. The shader is reset to null afterwards so that later actors in the same
        // batch draw normally.
        contour = new CharaImage(rootStage.assetManager, model.chara, 6, true) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.setShader(ShaderProgramHolder.getSingleColorShader());
                super.draw(batch, parentAlpha);
                batch.setShader(null);
            }
        };
        shadow = new CharaImage(rootStage.assetManager, model.chara, 6, true) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.setShader(ShaderProgramHolder.getSingleColorShader());
                super.draw(batch, parentAlpha);
                batch.setShader(null);
            }
        };
        this.charaImage = charaImage;
        // copy so the shared Color.GRAY constant is not modified
        Color c = new Color(Color.GRAY);
        // Alpha 0.5 makes the shadow half transparent.
        c.set(c.r, c.g, c.b, 1f / 2f);
        Color gray = c;
        shadow.setColor(gray);
        // The contour colour is copied from the component package's ChoosingMark default, so
        // tinting the contour does not alter that shared value.
        Color contourColor = new Color(com.tallerex.kasukabecity.component.ChoosingMark.DEFAULT_COLOR);
        contour.setColor(contourColor);
        shadow.setScale(scale);
        contour.setScale(scale);
        // Height is in unscaled units. With a base scale of 0.5 the copies use 0.525, so 202 /
        // 0.525 ≈ 384.8; an offsetY of 20 then removes 20 × 0.5 = 10, leaving about 374.8.
        shadow.setHeight(HEIGHT / scale - offsetY * baseScale);
        contour.setHeight(HEIGHT / scale - offsetY * baseScale);
    }

    @Override
    public void init() {
        float offsetScale = 0.40f;

        // The flowers sit a quarter of the shadow's width to each side of centre and a quarter of
        // its height above it; the second one is flipped to mirror the first.
        float offsetX = shadow.getWidth() / 4f;
        float offsetY = shadow.getHeight() / 4f;
        TextureAtlas.AtlasRegion ar = rootStage.assetManager.get("image/common/common.txt", TextureAtlas.class).findRegion("LvUP_illust_flower1");
        AtlasImage kirakira = new AtlasImage(ar);
        kirakira.setScale(offsetScale);
        addActor(kirakira);
        PositionUtil.setCenter(kirakira, -offsetX, offsetY);

        ar = rootStage.assetManager.get("image/common/common.txt", TextureAtlas.class).findRegion("LvUP_illust_flower1");
        AtlasImage kirakira1 = new AtlasImage(ar);
        kirakira1.setFlip(true);
        kirakira1.setScale(offsetScale);
        addActor(kirakira1);
        PositionUtil.setCenter(kirakira1, offsetX, offsetY);

        // The shadow is added first so the contour draws over it; the shadow sits 5 units right of
        // centre so it shows on one side.
        addActor(shadow);
        addActor(contour);
        PositionUtil.setAnchor(contour, Align.bottom | Align.center, 0, 0);
        contour.setPosition(contour.getX(), charaImage.getY());
        PositionUtil.setAnchor(shadow, Align.bottom | Align.center, 5, 0);
        shadow.setPosition(shadow.getX(), charaImage.getY());
    }

    /**
     * The character's position is treated as stage coordinates and converted into this mark's
     * space. Only y is applied, so the copies keep their horizontal anchor.
     */
    void changePosition() {
        Vector2 v2 = new Vector2(charaImage.getX(), charaImage.getY());
        stageToLocalCoordinates(v2);
        contour.setPosition(contour.getX(), v2.y);
        shadow.setPosition(shadow.getX(), v2.y);
    }
}
