/*
 * Draws a status icon made of a badge background, an icon image and, for the NEW, BUILD and
 * EXCLAMATION types, an extra framed icon with a dark drop shadow that hides the badge. init
 * builds the badge and then calls refresh. refresh picks atlas regions for the current EmoType,
 * creating the icon images on first use and swapping their regions on later calls. setEmoType
 * triggers refresh only when the type changes, so both must follow init. startAnimation adds a
 * forever scale pulse and, for four types, a pop-in followed by frame cycling on emoImage;
 * stopAnimation clears these and restores the last requested scale.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.tallerex.kasukabecity.component.shader.ShaderProgramHolder;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class EmoObject extends AbstractComponent {

    /**
     * Scale last passed to startAnimation. stopAnimation sets it back after clearing actions, so a
     * stopped icon keeps its requested size rather than the size the pulse had reached.
     */
    private float baseScale = 1.0f;
    private final RootStage rootStage;
    private EmoType emoType;
    /**
     * Badge background. Its region is replaced by some types, and it is shown only while funcImage
     * is absent.
     */
    AtlasImage base;
    AtlasImage emoImage;
    /**
     * Created on the first refresh for NEW, BUILD or EXCLAMATION, and reused by later refreshes
     * through updateAtlas.
     */
    FuncObjectImage funcImage;
    private final AssetManager assetManager;
    private boolean flip;

    public EmoObject(RootStage rootStage, AssetManager assetManager, EmoType emoType) {
        this.rootStage = rootStage;
        this.emoType = emoType;
        this.assetManager = assetManager;
    }

    /**
     * @param isNpc 画像を左右反転させるかどうか
     */
    public EmoObject(RootStage rootStage, AssetManager assetManager, EmoType emoType, boolean isNpc) {
        this.rootStage = rootStage;
        this.emoType = emoType;
        this.assetManager = assetManager;
        // Only the base image is mirrored, in init; emoImage and funcImage are not.
        flip = isNpc;
    }

    @Override
    public void init() {
        // base must exist before refresh runs: the NOTE and EXPEDITION cases replace its region,
        // and every path past the switch sets its visibility.
        AtlasRegion region = ((TextureAtlas) assetManager.get(TextureAtlasConstants.EMO)).findRegion("emo_icon_base");
        base = new AtlasImage(region);
        base.setFlip(flip);
        addActor(base);
        // This is only an initial size; refresh replaces it with funcImage's size when a funcImage
        // exists.
        setSize(base.getWidth(), base.getHeight());
        refresh();
    }

    public void startAnimation(float scale) {
        // Without a stage there is no asset manager to load frame regions from, so the icon stays
        // static and baseScale is left unchanged.
        if (rootStage == null) {
            return;
        }

        baseScale = scale;
        // Only these four types get the pop-in and frame cycling; every other type gets just the
        // pulse below.
        boolean isNoteType = emoType == EmoType.NOTE || emoType == EmoType.SUN;
        boolean isExpType = emoType == EmoType.EXPEDITION || emoType == EmoType.EXPEDITION_ITEM;

        if (isExpType || isNoteType) {
            String imageName;
            float durationUnit;
            float durationFrame;
            // The first frame is shown for durationUnit and each later frame for durationFrame.
            // For example, EXPEDITION_ITEM holds its first frame for 1.0 s and then flips every
            // 0.2 s.
            switch (emoType) {
                case EXPEDITION:
                    durationUnit = 0.2f;
                    durationFrame = 0.2f;
                    imageName = "emo_tanken_icon_good";
                    break;
                case EXPEDITION_ITEM:
                    durationUnit = 1.0f;
                    durationFrame = 0.2f;
                    imageName = "emo_tanken_icon_verygood_1";
                    break;
                case SUN:
                    durationUnit = 0.5f;
                    durationFrame = 0.5f;
                    imageName = "emo_icon_verygood_1";
                    break;
                default:
                    durationUnit = 0.5f;
                    durationFrame = 0.5f;
                    imageName = "emo_icon_good";
                    break;
            }
            // findRegions returns every indexed region with this name, in index order, and these
            // become the animation frames.
            Array<AtlasRegion> regions = ((TextureAtlas) rootStage.assetManager.get(TextureAtlasConstants.EMO)).findRegions(imageName);
            // The icon starts at a tenth of the target size so the scaleTo below pops it up over
            // 0.75 s. With scale 2, for example, it grows from 0.2 to 2.
            this.setScale(0.10f * scale);
            RotateToAction rotationLeft = Actions.rotateTo(-30, 0.5f, Interpolation.fade);
            rotationLeft.setActor(emoImage);
            if (funcImage != null) {
                rotationLeft.setActor(funcImage);
            }
            RotateToAction rotationRight = Actions.rotateTo(5, 0.5f, Interpolation.fade);
            rotationRight.setActor(emoImage);
            if (funcImage != null) {
                rotationRight.setActor(funcImage);
            }

            // Frame cycling starts only after the pop-in finishes, because both steps sit in one
            // sequence.
            this.addAction(Actions.sequence(
                    Actions.scaleTo(scale, scale, 0.75f, Interpolation.fade),
                    getUpdateRegionAction(durationUnit, durationFrame, regions)
            ));
        }

        // This pulse is added for every type, alongside the sequence above. It shrinks the icon to
        // 75% of scale and back, taking 1.5 s per cycle.
        this.addAction(Actions.forever(Actions.sequence(
                Actions.scaleTo(0.75f * scale, 0.75f * scale, 0.75f, Interpolation.fade),
                Actions.scaleTo(scale, scale, 0.75f, Interpolation.fade)
        )));
    }

    /**
     * Each loop runs updateRegion exactly regions.size times, so the cursor wraps back to 0 at the
     * end of every loop. With 3 regions, durationUnit 1.0 and durationFrame 0.2, a loop shows
     * frame 0 for 1.0 s and frames 1 and 2 for 0.2 s each, 1.4 s in total.
     */
    private Action getUpdateRegionAction(final float durationUnit, final float durationFrame, final Array<AtlasRegion> regions) {
        Runnable updateRegion = new Runnable() {
            private int index = 0;

            @Override
            public void run() {
                // regions must be non-empty, since the first run reads index 0.
                AtlasRegion region = regions.get(index);
                emoImage.updateAtlasRegion(region);

                // The index persists across forever iterations because it lives in the Runnable
                // instance; the wrap keeps it within the array.
                if (++index >= regions.size) {
                    index = 0;
                }
            }
        };
        // 先頭のコマは durationUnit、残りのコマは durationFrame ずつ表示する
        return Actions.forever(Actions.sequence(
                Actions.run(updateRegion),
                Actions.delay(durationUnit),
                Actions.repeat(regions.size - 1, Actions.sequence(
                        Actions.run(updateRegion),
                        Actions.delay(durationFrame)
                ))
        ));
    }

    /**
     * This removes every action, frame cycling included, so emoImage keeps whichever frame it last
     * showed.
     */
    public void stopAnimation() {
        clearActions();
        this.setScale(baseScale);
    }

    public void setEmoType(EmoType emoType) {
        // Setting the same type again is a no-op and skips rebuilding the images.
        if (emoType == this.emoType) {
            return;
        }
        this.emoType = emoType;
        refresh();
    }

    /**
     * Each case sets emoImage (and, for the first three, funcImage) from its atlas regions,
     * creating the actor only on first use. Afterwards the size and centering are redone from
     * whichever images exist.
     */
    public void refresh() {
        TextureAtlas imageAtlas;
        switch (emoType) {
            case NEW:
                imageAtlas = assetManager.get(TextureAtlasConstants.COMMON);
                AtlasRegion newImage = imageAtlas.findRegion("common_icon_new");
                if (emoImage == null) {
                    addActor(emoImage = new AtlasImage(newImage));
                } else {
                    emoImage.updateAtlasRegion(newImage);
                }
                imageAtlas = assetManager.get("image/product.txt");
                AtlasRegion cleanBack = imageAtlas.findRegion("product_icon_clean_back");
                AtlasRegion cleanIcon = imageAtlas.findRegion("product_icon_clean");
                if (funcImage == null) {
                    funcImage = new FuncObjectImage(cleanBack, cleanIcon);
                    // addActorBefore puts funcImage ahead of emoImage in the child order, so the
                    // frame is drawn underneath the icon.
                    addActorBefore(emoImage, funcImage);
                } else {
                    // updateAtlas takes (shadow, back), the reverse of the constructor's order.
                    // Both calls therefore give the back region to emoback and the icon region to
                    // the shadow.
                    funcImage.updateAtlas(cleanIcon, cleanBack);
                }
                break;
            case BUILD:
                imageAtlas = assetManager.get("image/product.txt");
                AtlasRegion clean = imageAtlas.findRegion("product_icon_clean");
                if (emoImage == null) {
                    addActor(emoImage = new AtlasImage(clean));
                } else {
                    emoImage.updateAtlasRegion(clean);
                }
                cleanBack = imageAtlas.findRegion("product_icon_clean_back");
                cleanIcon = imageAtlas.findRegion("product_icon_clean");
                if (funcImage == null) {
                    funcImage = new FuncObjectImage(cleanBack, cleanIcon);
                    addActorBefore(emoImage, funcImage);
                } else {
                    funcImage.updateAtlas(cleanIcon, cleanBack);
                }
                break;
            case EXCLAMATION:
                imageAtlas = assetManager.get(TextureAtlasConstants.EMO);
                // This uses the region named emo_icon with atlas index 3.
                AtlasRegion exclamation = imageAtlas.findRegion("emo_icon", 3);
                if (emoImage == null) {
                    addActor(emoImage = new AtlasImage(exclamation));
                } else {
                    emoImage.updateAtlasRegion(exclamation);
                }
                imageAtlas = assetManager.get("image/product.txt");
                cleanIcon = imageAtlas.findRegion("product_icon_clean");
                cleanBack = imageAtlas.findRegion("product_icon_clean_back");
                if (funcImage == null) {
                    funcImage = new FuncObjectImage(cleanBack, cleanIcon);
                    addActorBefore(emoImage, funcImage);
                } else {
                    funcImage.updateAtlas(cleanIcon, cleanBack);
                }
                break;
            case NOTE:
                imageAtlas = assetManager.get(TextureAtlasConstants.EMO);
                exclamation = imageAtlas.findRegion("emo_icon_good");
                if (emoImage == null) {
                    addActor(emoImage = new AtlasImage(exclamation));
                } else {
                    emoImage.updateAtlasRegion(exclamation);
                }
                // NOTE restores the default badge region, which the EXPEDITION types replace with
                // their own.
                exclamation = imageAtlas.findRegion("emo_icon_base");
                base.updateAtlasRegion(exclamation);
                break;
            case SUN:
                imageAtlas = assetManager.get(TextureAtlasConstants.EMO);
                exclamation = imageAtlas.findRegion("emo_icon_verygood_1");
                if (emoImage == null) {
                    addActor(emoImage = new AtlasImage(exclamation));
                } else {
                    emoImage.updateAtlasRegion(exclamation);
                }
                break;
            case BAD:
                // BAD changes no image and returns before the resizing, recentering and
                // badge-visibility steps, so the previous type's look remains.
                return;
            case EXPEDITION:
                imageAtlas = assetManager.get(TextureAtlasConstants.EMO);
                exclamation = imageAtlas.findRegion("emo_tanken_icon_good");
                if (emoImage == null) {
                    addActor(emoImage = new AtlasImage(exclamation));
                } else {
                    emoImage.updateAtlasRegion(exclamation);
                }
                exclamation = imageAtlas.findRegion("emo_tanken_icon_base");
                base.updateAtlasRegion(exclamation);
                break;
            case EXPEDITION_ITEM:
                imageAtlas = assetManager.get(TextureAtlasConstants.EMO);
                exclamation = imageAtlas.findRegion("emo_tanken_icon_verygood_1");
                if (emoImage == null) {
                    addActor(emoImage = new AtlasImage(exclamation));
                } else {
                    emoImage.updateAtlasRegion(exclamation);
                }
                exclamation = imageAtlas.findRegion("emo_tanken_icon_base");
                base.updateAtlasRegion(exclamation);
                break;
        }
        // When a framed icon exists, the component is sized to it and the frame is recentered,
        // because the new regions may differ in size.
        if (funcImage != null) {
            setSize(funcImage.getWidth(), funcImage.getHeight());
            PositionUtil.setCenter(funcImage, 0, 0);
        }
        // The badge is visible only when there is no framed icon.
        base.setVisible(funcImage == null);
        PositionUtil.setCenter(emoImage, 0, 0);
    }

    /**
     * Draws a back image with a silhouette of the icon region beneath it as a shadow. The shadow
     * is tinted black at half alpha, scaled by 1.1 and centered with a -10 offset from the back's
     * position.
     */
    private static class FuncObjectImage extends AbstractComponent {
        private final AtlasImage shadow;
        private final AtlasImage emoback;

        private FuncObjectImage(AtlasRegion emoback, AtlasRegion shadow) {
            // Both regions are required; a missing atlas region fails here rather than later when
            // drawing.
            if (shadow == null || emoback == null) {
                throw new GdxRuntimeException("FuncObjectImage require not null");
            }
            this.shadow = new AtlasImage(shadow) {

                @Override
                public void draw(Batch batch, float parentAlpha) {
                    // The holder's shader is used only for the shadow's draw. Resetting it to null
                    // afterward restores the batch's default shader for every later actor.
                    batch.setShader(ShaderProgramHolder.getSingleColorShader());
                    super.draw(batch, parentAlpha);
                    batch.setShader(null);
                }


            };
            this.emoback = new AtlasImage(emoback);
        }

        @Override
        public void init() {
            shadow.setColor(Color.BLACK);
            // The alpha is lowered after setColor because Color.BLACK is opaque; this makes the
            // shadow half-transparent.
            shadow.getColor().a = 0.5f;
            shadow.setScale(1.1f);
            addActor(shadow);
            addActor(emoback);
            setSize(emoback.getWidth(), emoback.getHeight());
            PositionUtil.setCenter(emoback, 0, 0);
            PositionUtil.setCenter(shadow, 0, -10);
        }

        /**
         * After swapping regions, the size and both centerings are recomputed, as in init, so a
         * differently sized back region stays aligned.
         */
        void updateAtlas(AtlasRegion shadow, AtlasRegion emoback) {
            this.shadow.updateAtlasRegion(shadow);
            this.emoback.updateAtlasRegion(emoback);
            setSize(this.emoback.getWidth(), this.emoback.getHeight());
            PositionUtil.setCenter(this.emoback, 0, 0);
            PositionUtil.setCenter(this.shadow, 0, -10);
        }
    }

    public enum EmoType {
        NEW, BUILD, EXCLAMATION, NOTE, SUN, BAD, EXPEDITION, EXPEDITION_ITEM,
    }
}
