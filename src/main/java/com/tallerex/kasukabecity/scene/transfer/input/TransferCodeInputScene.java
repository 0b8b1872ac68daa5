/*
 * Collects two values before submitting them to TransferManager.changeMachine: a six-letter
 * uppercase code and a nine-digit token. Each value is entered through the platform text input
 * dialog, opened by tapping its InputCodeButton. Values accepted by each CodeInputListener are
 * stored in the code and token fields and shown on their buttons. The OK button is enabled only
 * while both fields match their patterns. Submitting shows a wait layer, then on success shows a
 * message and closes the scene. On failure it either closes the scene or shows one of three
 * dialogs: update required, a change-machine error, or a network error.
 */
package com.tallerex.kasukabecity.scene.transfer.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.api.ApiConstants;
import com.tallerex.kasukabecity.api.common.model.ErrorRes;
import com.tallerex.kasukabecity.api.user.model.ModelChangeRes;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.BorderType;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.component.dialog.MessageDialog;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.component.shader.ShaderProgramHolder;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PackageType;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.DebugLogic;
import com.tallerex.kasukabecity.scene.transfer.TransferManager;
import com.tallerex.kasukabecity.scene.transfer.TransferWindowBase;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.regex.Pattern;

public class TransferCodeInputScene extends TransferWindowBase {

	/**
	 * Both headers are resolved once, when the class is initialised. Each serves as a row caption
	 * and as the title of its input dialog.
	 */
	private static final String headerCode = LocalizeHolder.INSTANCE.getText("model_change_09");
	private static final String headerTransferCode = LocalizeHolder.INSTANCE.getText("model_change_10");

	/**
	 * Both patterns are used with matches(). The code must be exactly six letters A to Z, so
	 * "abcdef" or "ABCDE" fails. The token must be exactly nine digits 0 to 9.
	 */
	private static final Pattern codePattern = Pattern.compile("^[A-Z]{6}$");
	private static final Pattern transferCodePattern = Pattern.compile("^\\d{9}$");

	/**
	 * This instance initializer runs after the TransferWindowBase constructor returns, so it
	 * receives the rootStage that constructor stored.
	 */
	private final Input.TextInputListener codeInputListener = new CodeInputListener(rootStage, headerCode, codePattern,
			new CodeInputListener.OnMatchesListener() {
				@Override
				public void onMatches(String code) {
					TransferCodeInputScene.this.code = code;
					inputCodeBtn.updateText(code);
					// Re-evaluates both fields, so OK becomes enabled only if the other value was
					// already accepted too.
					okButton.setEnabled(isInputtedCode());
				}

			});
	private final Input.TextInputListener transferCodeInputListener = new CodeInputListener(rootStage,
			headerTransferCode, transferCodePattern, new CodeInputListener.OnMatchesListener() {
				@Override
				public void onMatches(String token) {
					TransferCodeInputScene.this.token = token;
					inputTransferCodeBtn.updateText(token);
					okButton.setEnabled(isInputtedCode());
				}

			});

	private CommonSmallButton okButton;
	private InputCodeButton inputCodeBtn;
	private InputCodeButton inputTransferCodeBtn;

	/**
	 * Both fields start empty, so isInputtedCode is false at first and the first dialog opens
	 * blank. After that, each field only ever holds text that passed its pattern.
	 */
	private String code = "";
	private String token = "";
	/**
	 * A dark overlay drawn over the OK button while it is disabled.
	 */
	private AtlasImage buttonFilter;

	public TransferCodeInputScene(RootStage rootStage) {
		// title() is static because no instance method may be called while evaluating the
		// superclass constructor's arguments.
		super(rootStage, title());
	}

	@Override
	protected void init(Group group) {
		super.init(group);

		// ボタン作成 ==================================================================================================
		okButton = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				Logger.debug("click OKボタン");
				changeMachine();
			}

			// Besides the base enabled state, this also blocks touches and shows the dark filter
			// while the button is disabled. It dereferences buttonFilter, so it works only once
			// the filter below exists.
			@Override
			public void setEnabled(boolean enabled) {
				if (enabled) {
					super.setEnabled(true);
					setTouchable(Touchable.enabled);
					buttonFilter.setVisible(false);
				} else {
					super.setEnabled(false);
					setTouchable(Touchable.disabled);
					buttonFilter.setVisible(true);
				}
			}
		};
		okButton.setScale(0.8f);
		window.addActor(okButton);
		PositionUtil.setAnchor(okButton, Align.bottom, 0, 20);

		LabelObject buttonText = new LabelObject(FontType.DEFAULT, 38, ColorConstants.TEXT_BASIC,
				ColorConstants.TEXT_BASIC, BorderType.THIN);
		buttonText.setAlignment(Align.center);
		buttonText.setText(LocalizeHolder.INSTANCE.getText("button_ok", ""));
		okButton.imageGroup.addActor(buttonText);
		PositionUtil.setCenter(buttonText, 0, 0);

		// フィルタ
		TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON);
		buttonFilter = new AtlasImage(commonAtlas.findRegion("common_button_halfsquare1")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// Drawing through the single-colour shader together with the colour set below
				// turns the button shape into a flat black silhouette at 50% alpha. Setting the
				// shader back to null restores the batch's default shader for the actors drawn
				// after it.
				batch.setShader(ShaderProgramHolder.getSingleColorShader());
				super.draw(batch, parentAlpha);
				batch.setShader(null);
			}
		};
		okButton.imageGroup.addActor(buttonFilter);
		buttonFilter.setColor(0, 0, 0, 0.5f);

		// Starts disabled because both fields are empty. This call also makes the filter visible.
		okButton.setEnabled(false);

		// デバッグ用設定
		if (PackageType.isDebugModePackage()) {
			setupDebugSetting(group);
		}
	}

	private static String title() {
		return LocalizeHolder.INSTANCE.getText("model_change_13");
	}

	@Override
	protected void initContent(Group group) {
		// 説明文 ======================================================================================================
		LabelObject message = new LabelObject(FontType.BOLD, 18);
		message.setAlignment(Align.topLeft);
		message.setWidth(580);
		message.setWrap(true);
		message.setText(LocalizeHolder.INSTANCE.getText("model_change_14"));
		group.addActor(message);
		PositionUtil.setAnchor(message, Align.topLeft, 120, -110);

		// 1行目 ======================================================================================================
		Group codeTitle = makeHeader(headerCode);
		group.addActor(codeTitle);
		PositionUtil.setAnchor(codeTitle, Align.left, 100, 0);

		inputCodeBtn = new InputCodeButton(rootStage);
		inputCodeBtn.setScale(0.8f);
		autoDisposables.add(inputCodeBtn);
		group.addActor(inputCodeBtn);

		PositionUtil.setCenter(inputCodeBtn, 155, -28);

		inputCodeBtn.addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				// Opens the dialog prefilled with the last accepted code, so the player can edit
				// it. Any rejected retry comes back blank, from CodeInputListener.
				Gdx.input.getTextInput(codeInputListener, headerCode, code, "");
			}
		});

		// 2行目 ======================================================================================================
		Group transferCodeTitle = makeHeader(headerTransferCode);
		group.addActor(transferCodeTitle);
		PositionUtil.setAnchor(transferCodeTitle, Align.left, 100, -60);

		inputTransferCodeBtn = new InputCodeButton(rootStage);
		inputTransferCodeBtn.setScale(0.8f);
		autoDisposables.add(inputTransferCodeBtn);
		group.addActor(inputTransferCodeBtn);

		PositionUtil.setCenter(inputTransferCodeBtn, 155, -90);

		inputTransferCodeBtn.addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				Gdx.input.getTextInput(transferCodeInputListener, headerTransferCode, token, "");
			}
		});
	}

	/**
	 * Rechecks both stored values against their patterns. For example, code "ABCDEF" with token
	 * "12345678" returns false, because the token has only eight digits.
	 */
	private boolean isInputtedCode() {
		if (!codePattern.matcher(code).matches()) {
			return false;
		}
		if (!transferCodePattern.matcher(token).matches()) {
			return false;
		}
		return true;
	}

	/**
	 * Builds a 325×64 caption row: a bold label in 250 units of width, plus an ellipsis anchored
	 * at the right edge. The parameter hides the static field of the same name and is used for
	 * both rows.
	 */
	private Group makeHeader(String headerCode) {
		Group group = new Group();
		group.setSize(325, 64);

		LabelObject label = new LabelObject(FontType.BOLD, 28);
		label.setWidth(250);
		label.setText(headerCode);
		group.addActor(label);
		PositionUtil.setAnchor(label, Align.left, 40, -30);

		// Shrinks the font when the text is wider than the label width minus a 20-unit margin. For
		// example, a preferred width of 460 scales the font by 230 / 460 = 0.5.
		if (label.getWidth() - 20f < label.getPrefWidth()) {
			label.setFontScale(label.getFontScaleX() * (label.getWidth() - 20f) / label.getPrefWidth());
		}

		LabelObject dash = makeDash();
		group.addActor(dash);
		PositionUtil.setAnchor(dash, Align.right, -15, -30);

		return group;
	}

	private LabelObject makeDash() {
		LabelObject label = new LabelObject(FontType.BOLD, 35);
		label.setAlignment(Align.right);
		label.setText("…");
		return label;
	}

	private void changeMachine() {
		// The wait layer stays up until one of the callbacks hides it. Each outcome does its UI
		// work inside the runnable passed to hideWaitTime.
		rootStage.loadingLayer.showAndInitWaitMode();

		TransferManager.changeMachine(rootStage, code, token, new TransferManager.TransferCallback<ModelChangeRes>() {
			@Override
			public void onSuccess(ModelChangeRes res) {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					public void run() {
						String title = "";
						String message = LocalizeHolder.INSTANCE.getText("model_change_15");

						// The dialog is queued and the scene is closed straight after, so its OK
						// handler does nothing.
						new MessageDialog(rootStage, title, message, true) {

							@Override
							protected void showContent(String message) {
								content = new LabelObject(FontType.DEFAULT, 27);
								content.setText(message);
								content.pack();
								window.addActor(content);

								PositionUtil.setAnchor(content, Align.center, 0, 40);

								content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
							}

							@Override
							public void onOk() {
							}
						}.showQueue();

						closeScene();
					}
				});
			}

			@Override
			public void onFailure(int status, byte[] result) {
				rootStage.loadingLayer.hideWaitTime(new Runnable() {
					public void run() {
						// When the popup queue already holds more than one entry, the scene closes
						// without adding an error dialog of its own.
						if (rootStage.popupLayer.getQueueSize() > 1) {
							TransferCodeInputScene.this.closeScene();
							return;
						}

						// This branch handles a 400 response whose body decodes to the downgrade
						// error code. Its OK handler clears both values and labels and disables
						// OK, so the player has to enter them again.
						if (needUpdate(status, result)) {
							String title = LocalizeHolder.INSTANCE.getText("system_9");
							String message = LocalizeHolder.INSTANCE.getText("system_10");
							MessageDialog dialog = new MessageDialog(rootStage, title, message) {
								@Override
								public void onOk() {
									code = "";
									token = "";
									inputCodeBtn.updateText("");
									inputTransferCodeBtn.updateText("");
									okButton.setEnabled(false);
								}

								@Override
								protected void showContent(String message) {
									content = new LabelObject(FontType.DEFAULT, 24);
									content.setAlignment(Align.center);
									content.setText(message);

									content.getColor().a = 0f;
									window.addActor(content);
									PositionUtil.setAnchor(content, Align.center, 0, 40);
									content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
								}
							};
							dialog.useAnimation = false;
							dialog.showScene(TransferCodeInputScene.this);
							return;
						}

						// This is tested only after the downgrade check, so a response that meets
						// both conditions shows the update dialog.
						if (status == ApiConstants.ERROR_CODE_CHANGE_MACHINE) {
							String title = LocalizeHolder.INSTANCE.getText("model_change_16");
							String message = LocalizeHolder.INSTANCE.getText("model_change_17");
							MessageDialog dialog = new MessageDialog(rootStage, title, message) {
								@Override
								public void onOk() {
									code = "";
									token = "";
									inputCodeBtn.updateText("");
									inputTransferCodeBtn.updateText("");
									okButton.setEnabled(false);
								}

								@Override
								protected void showContent(String message) {
									content = new LabelObject(FontType.DEFAULT, 24);
									content.setAlignment(Align.center);
									content.setText(message);
									content.getColor().a = 0f;
									window.addActor(content);

									// The red, wrapping second line is anchored lower than the
									// main message (200 versus 320 units below the top). Both
									// start transparent and fade in together over 0.3 s.
									PositionUtil.setAnchor(content, Align.top, 0, -200);
									content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));

									LabelObject message2 = new LabelObject(FontType.DEFAULT, 24);
									message2.setAlignment(Align.center);
									message2.setColor(Color.RED);
									message2.setWidth(630);
									message2.setWrap(true);
									message2.setText(LocalizeHolder.INSTANCE.getText("model_change_22"));
									message2.getColor().a = 0f;
									window.addActor(message2);

									PositionUtil.setAnchor(message2, Align.top, 0, -320);
									message2.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
								}
							};
							// Unlike the other two dialogs, this one follows the scene's own
							// animation setting.
							dialog.useAnimation = useAnimation;
							dialog.showScene(TransferCodeInputScene.this);
							return;
						}

						// Every other failure lands here, including other statuses and a 400 body
						// that is empty or unparseable.
						NetworkErrorDialog networkErrorDialog = new NetworkErrorDialog(rootStage);
						networkErrorDialog.useAnimation = false;
						networkErrorDialog.showScene(TransferCodeInputScene.this);
					}
				});
			}
		});
	}

	/**
	 * Adds two tappable labels in the bottom corners that flip bits 1 and 2 of rootStage.debugMode
	 * through DebugLogic. After each toggle the label reads the bit back to show on or off.
	 */
	private void setupDebugSetting(Group group) {
		class ToggleText extends LabelObject {
			private final String text;
			private final int bit;

			public ToggleText(RootStage rootStage, String text, int bit) {
				super(FontType.DEFAULT, 24);
				this.text = text;
				this.bit = bit;

				refresh();
				addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						DebugLogic.toggleDebugMode(rootStage, bit);
						refresh();
					}
				});
				setTouchable(Touchable.enabled);
			}

			public void refresh() {
				// Any nonzero masked value counts as on. For example, debugMode 3 with bit 2 gives
				// 3 & 2 = 2, which shows "on".
				String status = (rootStage.debugMode & bit) != 0 ? "on" : "off";
				setText(text + "\n" + status);

				// The size is recomputed after every text change because "on" and "off" have
				// different widths, and the corner anchoring depends on the actor's size.
				setSize(getPrefWidth() * getScaleX(), getPrefHeight() * getScaleY());
				setAlignment(Align.center);
			}
		}
		ToggleText label = new ToggleText(rootStage, "fps", 1);
		group.addActor(label);
		PositionUtil.setAnchor(label, Align.bottomRight, 0, 0);

		ToggleText buttonLabel = new ToggleText(rootStage, "button", 2);
		group.addActor(buttonLabel);
		PositionUtil.setAnchor(buttonLabel, Align.bottomLeft, 0, 0);
	}

	/**
	 * Returns true only for status 400 with a non-empty UTF-8 JSON body whose code equals the
	 * downgrade constant. A null or empty body, or a parse failure, returns false, which sends the
	 * caller on to its later branches.
	 */
	private boolean needUpdate(int statusCode, byte[] result) {
		if (statusCode != 400) {
			return false;
		}

		// error detail 取得
		if (result == null || result.length == 0) {
			return false;
		}

		String json = new String(result, ApiConstants.UTF8);

		ErrorRes errorRes;
		// A parse failure is logged with the raw body and treated as not requiring an update.
		ObjectMapper mapper = new ObjectMapper();
		try {
			errorRes = mapper.readValue(json, ErrorRes.class);
		} catch (IOException e) {
			Logger.debug("Json parse error. json[" + json + "]");
			return false;
		}

		// The constant is the receiver of equals, so a null code simply compares unequal.
		if (ApiConstants.TRANSFER_DOWNGRADE.equals(errorRes.code)) {
			return true;
		}

		return false;
	}
}
