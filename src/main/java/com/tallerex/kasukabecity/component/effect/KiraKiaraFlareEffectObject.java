/*
 * Builds a non-touchable effect that layers a sparkle animation and a flare effect, both centred
 * at the group's local point (0, 0) via PositionUtil. The group takes its size from the sparkle,
 * and the flare is scaled to the sparkle's width.
 */
package com.tallerex.kasukabecity.component.effect;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class KiraKiaraFlareEffectObject extends AbstractComponent {

    private final RootStage rootStage;

    public KiraKiaraFlareEffectObject(RootStage rootStage) {
        this.rootStage = rootStage;
    }

    @Override
    public void init() {
        KiraKiraEffectObject kirakiraObject = new KiraKiraEffectObject(rootStage);
        // Size is copied from the sparkle, so the group's centre origin matches the sparkle's
        // bounds.
        setSize(kirakiraObject.getWidth(), kirakiraObject.getHeight());
        setOrigin(Align.center);
        setTouchable(Touchable.disabled);

        kirakiraObject.setOrigin(Align.bottomLeft);
        addActor(kirakiraObject);
        PositionUtil.setCenter(kirakiraObject, 0, 0);

        FlareEffectObject flareEffectObject = new FlareEffectObject(rootStage);
        addActor(flareEffectObject);
        // For example, a 150-wide sparkle and a 300-wide flare give scale 0.5, so both appear the
        // same width.
        flareEffectObject.setScale(kirakiraObject.getWidth()/flareEffectObject.getWidth());
        PositionUtil.setCenter(flareEffectObject, 0, 0);
    }
}
