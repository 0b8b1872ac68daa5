/*
 * Loads battle sound effects into the shared AssetManager once per path, keeping the loaded paths
 * in seCache so allUnload can release them from both SeManager's cache and the AssetManager at the
 * end of the battle.
 */
package com.tallerex.kasukabecity.scene.defence.battle;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.logic.SeManager;

public class BattleSoundManager {
    private AssetManager assetManager;
    private SeManager seManager;
    private Array<String> seCache = new Array<>(String.class);

    public BattleSoundManager(AssetManager assetManager, SeManager seManager) {
        this.assetManager = assetManager;
        this.seManager = seManager;
    }

    public void loadSe(String path) {
        if (seCache.contains(path, false)) {
            return;
        }
        Logger.debug("battle load SE:" + path);
        assetManager.load(path, Sound.class);
        // finishLoading blocks until the queued sound is ready, so a caller can play it right
        // after this returns.
        assetManager.finishLoading();
        seCache.add(path);

    }

    public void allUnload() {
        seManager.removeCache(seCache.toArray());
        for (String s : seCache) {
            assetManager.unload(s);
        }

        Logger.debug("battle uload SE:\n" + seCache.toString("\n"));
    }
}
