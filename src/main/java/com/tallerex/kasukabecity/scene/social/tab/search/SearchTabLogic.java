/*
 * Handles the search tab's actions: prompting for a user code, sharing a hashtag link, and looking
 * up a user by code. The prompt's answer is normalised and checked, then returned to SearchTab. A
 * lookup shows the loading layer, queries the server, and on the game thread either shows the user
 * card or a dialog.
 */
package com.tallerex.kasukabecity.scene.social.tab.search;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.component.dialog.MessageDialog;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.constant.Url;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.social.Social2DataManager;
import com.tallerex.kasukabecity.scene.social.Social2UserDBProxy;
import com.tallerex.kasukabecity.scene.social.model.Social2Model;
import com.tallerex.kasukabecity.scene.social.model.Social2User;

class SearchTabLogic {
	private final RootStage rootStage;
	private final SearchTab tab;

	SearchTabLogic(RootStage rootStage, SearchTab tab) {
		this.rootStage = rootStage;
		this.tab = tab;
	}

	/**
	 * The text prompt may answer off the game thread, so all UI work is posted through
	 * runGameThread.
	 */
	void applyUserIdText(final Social2Model model) {
		Input.TextInputListener inputListener = new Input.TextInputListener() {
			@Override
			public void input(final String text) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						// For example, "ab1c" becomes "ABC": it is three letters long, so the
						// error dialog appears and the short code is still shown in the field.
						String code = formatCode(text);
						// Codes longer than six letters are rejected without being displayed.
						if (code.length() != 6) {
							String title = LocalizeHolder.INSTANCE.getText("s_request_text18");
							String message = LocalizeHolder.INSTANCE.getText("s_request_text19");
							new MessageDialog(rootStage, title, message) {
								@Override
								public void onOk() {
								}
							}.showScene(rootStage.popupLayer);
							if (code.length() < 6) {
								tab.onInputUserId(code);
							}
							return;
						} else {
							// フォロー済み判定
							for (Social2User followUser : model.getFollowingUsers(true)) {
								// Entering a user who is already followed gives a dialog, and the
								// field is left unchanged.
								if (followUser.code.equals(code)) {
									String title = LocalizeHolder.INSTANCE.getText("s_request_text16");
									String message = LocalizeHolder.INSTANCE.getText("s_request_text17");
									new MessageDialog(rootStage, title, message) {
										@Override
										public void onOk() {
										}
									}.showScene(rootStage.popupLayer);
									return;
								}
							}

							// 自分のUserID判定
							String myCode = rootStage.gameData.coreData.code;
							// The player's own code is rejected in the same way.
							if (myCode.equals(code)) {
								String title = LocalizeHolder.INSTANCE.getText("s_request_text14");
								String message = LocalizeHolder.INSTANCE.getText("s_request_text15");
								new MessageDialog(rootStage, title, message) {
									@Override
									public void onOk() {
									}
								}.showScene(rootStage.popupLayer);
								return;
							}
						}
						// Only a six-letter code that passes both checks starts the blink and
						// fills the field.
						tab.onBlickButton();
						tab.onInputUserId(code);
					}
				});
			}

			@Override
			public void canceled() {
				Logger.debug("Input.TextInputListener#canceled()");
			}
		};
		String inputHint = LocalizeHolder.INSTANCE.getText("s_request_text8", "");
		Gdx.input.getTextInput(inputListener, inputHint, "", "");
	}

	/**
	 * The link is chosen by the session language and opened by the platform.
	 */
	void tweetWithHashTag() {
		String url = Url.getTwitterUrl(rootStage.gameData.sessionData.lang);
		Gdx.net.openURI(url);
	}

	/**
	 * Looks up exactly one code; a null code means nothing was entered, so no request is sent.
	 */
	void searchMooUserById(final String inputCode) {
		if (inputCode == null) {
			return;
		}
		tab.onStopBlickButton();
		rootStage.loadingLayer.showAndInitWaitMode();
		rootStage.loadingLayer.showNoTips();

		// Both callbacks move to the game thread and close the loading layer first, then act in
		// hideWaitTime's callback.
		Social2DataManager.queryDBProxy(rootStage.gameData, Array.with(inputCode), new Social2UserDBProxy.Social2UserDBProxyCallback() {
			@Override
			public void onSuccess(final ObjectMap<String, Social2User> response) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						Logger.debug("SearchTab onClickOk onSuccess (runGameThread)");
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								// An empty response ends silently, with no dialog.
								if (response.size == 0) {
									return;
								}
								Social2User user = response.get(inputCode);
								tab.onShowUserLayout(user);
							}
						});
					}
				});
			}

			@Override
			public void onFailure(final int status) {
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						rootStage.loadingLayer.hideWaitTime(new Runnable() {
							@Override
							public void run() {
								// A 404 status shows a not-found message; any other status shows
								// the generic network error dialog.
								if (status == 404) {
									String text = LocalizeHolder.INSTANCE.getText("s_text3");
									new MessageDialog(rootStage, "", text, true) {
										@Override
										public void onOk() {
										}
									}.showScene(rootStage.popupLayer);
								} else {
									new NetworkErrorDialog(rootStage).showScene(rootStage.popupLayer);
								}
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Keeps only the letters A to Z after upper-casing, and drops digits and every other
	 * character.
	 */
	private String formatCode(String code) {
		char[] sources = code.toUpperCase().toCharArray();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < sources.length; i++) {
			// Characters from 0xFF21 to 0xFF3A are shifted down by the distance from 0xFF21 to
			// 'A', which maps that range onto 'A' to 'Z' before the letter filter runs.
			if (sources[i] >= 0xFF21 && sources[i] <= 0xFF3A) {
				sources[i] -= (0xFF21 - 0x41);
			}
			if (sources[i] >= 'A' && sources[i] <= 'Z') {
				builder.append(sources[i]);
			}
		}
		return builder.toString();
	}
}
