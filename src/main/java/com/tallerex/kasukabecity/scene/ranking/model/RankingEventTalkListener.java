/*
 * Adapts StoryManager.ScriptListener for ranking event talk scripts, so a subclass only has to
 * supply onComplete while init and onProgram do nothing.
 */
package com.tallerex.kasukabecity.scene.ranking.model;

import com.tallerex.kasukabecity.entity.staticdata.StoryScript;
import com.tallerex.kasukabecity.logic.StoryManager;

/**
 * ランキングイベントのトークスクリプトの後に行う処理をかく抽象クラス
 */
public abstract class RankingEventTalkListener implements StoryManager.ScriptListener {

	@Override
	public void init() {
	}

	@Override
	public abstract void onComplete();

	@Override
	public void onProgram(StoryScript storyScript) {
	}

}
