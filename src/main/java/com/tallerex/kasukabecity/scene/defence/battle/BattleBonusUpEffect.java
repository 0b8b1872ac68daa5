/*
 * Plays a sparkle animation once, then returns itself to the shared Pools pool for its class and
 * detaches from its parent. init rewinds the animation to frame 0 and clears its loop count, so an
 * instance obtained again from the pool replays from the start.
 */
package com.tallerex.kasukabecity.scene.defence.battle;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.tallerex.kasukabecity.component.SsImage;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.ssplayer.SsAnimation;
import com.fasterxml.jackson.databind.ObjectMapper;

public class BattleBonusUpEffect extends Group {
    SsImage kirakiraEffect;
    public BattleBonusUpEffect(BattleScene battleScene, AssetManager assetManager){
        try{
            ObjectMapper objectMapper=new ObjectMapper();
            SsAnimation anime = battleScene.createSsAnimation(objectMapper, "spritestudio/effect/fever_bonus/", "fever_kirakira_anime_1.json");
            kirakiraEffect=new SsImage(anime);
            // A loop count of 1 makes the sprite stop after a single pass, which is what fires the
            // end callback.
            kirakiraEffect.sprite.setLoop(1);
            addActor(kirakiraEffect);
            kirakiraEffect.sprite.setEndCallback(new Runnable() {
                @Override
                public void run() {
                    // The effect is freed before removal, so the pool can hand it out again once
                    // it leaves the stage.
                    Pools.get(BattleBonusUpEffect.class).free(BattleBonusUpEffect.this);
                    BattleBonusUpEffect.this.remove();
                }
            });
            kirakiraEffect.setPosition(0,0,Align.center);
        }catch(Exception ex){
            Logger.debug("load error",ex);
        }
    }
    public void init() {
        kirakiraEffect.sprite.clearLoopCount();
        kirakiraEffect.sprite.setFrameNo(0);
    }
}
