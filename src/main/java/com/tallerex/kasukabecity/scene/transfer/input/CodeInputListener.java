/*
 * Checks text typed into the platform's text input dialog against a regular expression. A
 * non-matching entry reopens the same dialog with an empty field. A matching entry is handed to
 * the callback on the game thread.
 */
package com.tallerex.kasukabecity.scene.transfer.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;

import java.util.regex.Pattern;

class CodeInputListener implements Input.TextInputListener {

	private final RootStage rootStage;
	private final String title;
	private final Pattern pattern;
	private final OnMatchesListener listener;

	public CodeInputListener(RootStage rootStage, String title, Pattern pattern, OnMatchesListener listener) {
		this.rootStage = rootStage;
		this.title = title;
		this.pattern = pattern;
		this.listener = listener;
	}

	@Override
	public void input(String text) {
		// マッチング
		if (!pattern.matcher(text).matches()) {
			Logger.debug("コード間違い");
			// Reopens with a blank default, so the rejected text is discarded. There is no retry
			// limit; only cancelling ends the loop, and canceled does nothing.
			Gdx.input.getTextInput(this, title, "", "");
			return;
		}

		if (listener != null) {
			// The callback is posted through runGameThread instead of being called here, so the
			// listener's actor updates run from that queue.
			rootStage.environment.runGameThread(new Runnable() {
				@Override
				public void run() {
					listener.onMatches(text);
				}
			});
		}
	}

	@Override
	public void canceled() {
	}

	interface OnMatchesListener {
		void onMatches(String code);
	}
}
