/*
 * Plays and stops sound effects by asset path, fetching each Sound from the stage's asset manager
 * on first use and keeping it in seMap so later calls reuse it. Play, loop and stop do nothing
 * while the saved sound-effect setting is off. removeCache stops, disposes and forgets cached
 * sounds so their memory can be released.
 */
package com.tallerex.kasukabecity;

import com.badlogic.gdx.audio.Sound;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.SeManager;

import java.util.HashMap;
import java.util.Map;

class SeManagerImpl implements SeManager {
	private final Map<String, Sound> seMap = new HashMap<String, Sound>();
	private final RootStage rootStage;

    public SeManagerImpl(RootStage rootStage) {
        this.rootStage = rootStage;
	}
	
	@Override
	public void play(String filePath) { //SEを再生、引数はSEファイルのAssetManager上のパス
        if (filePath != null && !filePath.isEmpty() && rootStage.gameData.localSaveData.setting_data.se) {
            // The first request for a path fetches the already loaded asset; a repeat request
            // stops the running instance so the effect restarts instead of overlapping.
            if (!seMap.containsKey(filePath)) {
                Sound se = rootStage.assetManager.get(filePath, Sound.class);
				seMap.put(filePath, se);
			}
			else {//再生中のSEがあれば停止
				seMap.get(filePath).stop();
			}
			if (seMap.get(filePath) != null) {
				seMap.get(filePath).play(1f, 1f, 0f);
			} 
		}	
	}

	@Override
	public void playLoop(String filePath) { //SEをループ再生、引数はSEファイルのAssetManager上のパス
        if (filePath != null && !filePath.isEmpty() && rootStage.gameData.localSaveData.setting_data.se) {
            if (!seMap.containsKey(filePath)) {
                Sound se = rootStage.assetManager.get(filePath, Sound.class);
				seMap.put(filePath, se);
			}
			else {//再生中のSEがあれば停止
				seMap.get(filePath).stop();
			}
			if (seMap.get(filePath) != null) {
				seMap.get(filePath).loop(1f, 1f, 0f);
			}
		}		
	}

	@Override
	public void stop(String filePath) { //引数のSEが再生中なら停止
        // Because the setting is checked here too, a sound that is still playing is not stopped
        // while effects are turned off.
        if (filePath != null && !filePath.isEmpty() && rootStage.gameData.localSaveData.setting_data.se) {
            if (seMap.containsKey(filePath)) { 
                seMap.get(filePath).stop();  
            }   
        }
	}

	@Override
	public void removeCache(String...filePaths) { //複数のSEファイルを破棄。引数はAssetManager上のパス
		for (String filePath : filePaths) {
            // A null or empty path ends the whole loop, so paths after it are not removed.
            if (filePath == null || filePath.isEmpty()) {
                break;
            }
            if (seMap.containsKey(filePath)) {
                Sound se = seMap.get(filePath);
                se.stop();
                se.dispose();
                seMap.remove(filePath);
            }			
		}
	}
}
