/*
 * Own-farm deco whose image switches between a resting state 0 and a tap state 1. onTap first does
 * the base tap (repair, or sound and bounce). Then, if the deco is intact and its image is idle,
 * it starts the tap state. Effect 4 images are given a randomly chosen character link.
 * cancelAnimation forces an intact image back to rest.
 */
package com.tallerex.kasukabecity.scene.farm.farmlayer.deco;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.deco.Effect3Interface;
import com.tallerex.kasukabecity.component.deco.Effect4Interface;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.entity.staticdata.AnimationLink;
import com.tallerex.kasukabecity.entity.staticdata.AnimationLinkHolder;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.TileUtil;
import com.tallerex.kasukabecity.scene.farm.farmlayer.FarmLayer;

/**
 * Deco with an effect animation (shop effect 3 or 4) or a looping animation. A tap plays the tap
 * animation: effect 3 its own, effect 4 one of the character links of the shop, picked at random.
 */
public class EffectDecoObject extends DecoObject {

    public EffectDecoObject(RootStage rootStage, FarmLayer farmLayer, TileData td, DecoImage decoImage) {
        super(rootStage, farmLayer, td, decoImage);
    }

    /** Stops a running tap animation and shows the resting image (a story is starting). */
    public void cancelAnimation() {
        // A destroyed deco keeps its destroyed image; setting state 0 would hide the damage.
        if (TileUtil.isDestroyed(td)) {
            return;
        }
        if (decoImage instanceof Effect3Interface) {
            ((Effect3Interface) decoImage).setState(0, NOOP);
        } else if (decoImage instanceof Effect4Interface) {
            ((Effect4Interface) decoImage).setState(0, null, NOOP);
        }
    }

    @Override
    protected void onTap() {
        super.onTap();
        // Checked again after super.onTap, because a destroyed deco was only sent to repair and
        // must not animate.
        if (TileUtil.isDestroyed(td)) {
            return;
        }
        if (decoImage instanceof Effect3Interface) {
            Effect3Interface effect = (Effect3Interface) decoImage;
            // Starts only from rest, so a tap during a running animation just bounces; an image
            // with no tap link never animates.
            if (effect.getState() == 0 && effect.getTapAnimeationlink() != null) {
                effect.setState(1, NOOP);
            }
        } else if (decoImage instanceof Effect4Interface) {
            Effect4Interface effect = (Effect4Interface) decoImage;
            // An empty or missing link list leaves the image at rest. Example: with three links,
            // MathUtils.random(2) returns 0, 1 or 2, each equally likely.
            Array<AnimationLink> links = AnimationLinkHolder.INSTANCE.getCharas(shop.id);
            if (effect.getState() == 0 && links != null && links.size > 0) {
                effect.setState(1, links.get(MathUtils.random(links.size - 1)), NOOP);
            }
        }
    }
}
