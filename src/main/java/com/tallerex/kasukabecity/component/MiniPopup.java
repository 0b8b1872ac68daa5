/*
 * Short-lived speech bubble with an optional title and a body text. It plays a sound when it is
 * built and starts its own timed fade-out as soon as it is added to a parent. After showTime
 * seconds it fades over animeTime seconds and removes itself, and closeRightNow removes it at
 * once. isRemoved makes removal happen only once and makes any later attempt to attach it to a
 * parent throw an exception.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class MiniPopup extends BubbleObject {

	private static final float DEFAULT_ANIME_SEC = 2.f;
	private static final float DEFAULT_DIPLAY_SEC = 3.f;

	private static final float BASE_OFFSET_Y = -25f;
	private static final float DEFAULT_TEXT_SIZE = 30f;

	private final LabelObject title;
	private final LabelObject text;
	private final float animeTime;
	private final float showTime;
	private final float fontSize;
	/**
	 * Holds the larger of the title and text label widths, read right after each label is set up;
	 * it stays 0 for the title part when there is no title.
	 */
	protected final int textWidth;

	private boolean isRemoved = false;

	/**
	 * ミニポップアップを表示する{@link MiniPopup}
	 * 
	 * @param titleMessage
	 *            タイトルの文字列
	 * @param titleColor
	 *            タイトルの色
	 * @param textMessage
	 *            テキストの文字列
	 * @param textColor
	 *            テキストの色
	 * @param fontSize
	 *            フォントの大きさ
	 * @param showTime
	 *            表示時間
	 * @param animeTime
	 *            アニメーションの時間
	 */
	public MiniPopup(RootStage stage, String titleMessage, Color titleColor, String textMessage, Color textColor, float fontSize, float showTime,
			float animeTime) {
		super(stage);
		int tempWidth = 0;

		// A title is created only when it has a non-empty message and a color. Otherwise title
		// stays null, which setTitlePosition checks for.
		if (titleMessage != null && !titleMessage.isEmpty() && titleColor != null) {
			title = new LabelObject(LabelObject.FontType.DEFAULT, (int) fontSize);
			title.setColor(titleColor);
			title.setAlignment(Align.top);
			title.setWidth(370);
			title.setWrap(true);
			title.setText(titleMessage);

			tempWidth = (int) title.getWidth();

			addActor(title);
			PositionUtil.setAnchor(title, Align.top, 0, -20);
		} else {
			title = null;
		}
		// text生成
		text = new LabelObject(LabelObject.FontType.DEFAULT, (int) fontSize);
		text.setAlignment(Align.center);
		text.setColor(textColor);
		text.setWidth(370);
		text.setWrap(true);
		text.setText(textMessage);

		tempWidth = (int) text.getWidth() > tempWidth ? (int) text.getWidth() : tempWidth;
		this.textWidth = tempWidth;

		addActor(text);
		PositionUtil.setAnchor(text, Align.center, 0, 0);

		// The sound plays when the popup is built, not when it is added to the stage.
		stage.seManager.play("se/ok_mes.mp3");
		// Touch is disabled so that taps pass through the popup to the actors beneath it.
		setTouchable(Touchable.disabled);

		this.fontSize = fontSize;
		this.showTime = showTime;
		this.animeTime = animeTime;

	}

	/**
	 * ミニポップアップを表示する{@link MiniPopup}
	 * 
	 * @param textMessage
	 *            テキストの文字列
	 * @param color
	 *            テキストの色
	 */
	public MiniPopup(RootStage stage, String textMessage, Color color) {
		this(stage, null, null, textMessage, color);
	}

	/**
	 * ミニポップアップを表示する{@link MiniPopup}
	 * 
	 * @param titleMessage
	 *            タイトルの文字列
	 * @param titleColor
	 *            タイトルの色
	 * @param textMessage
	 *            テキストの文字列
	 * @param textColor
	 *            テキストの色
	 */
	public MiniPopup(RootStage stage, String titleMessage, Color titleColor, String textMessage, Color textColor) {
		this(stage, titleMessage, titleColor, textMessage, textColor, DEFAULT_TEXT_SIZE, DEFAULT_DIPLAY_SEC, DEFAULT_ANIME_SEC);
	}

	/**
	 * 最初にセットするときのみ有効<br/>
	 * 再度セットしようとすると普通に例外出ます
	 */
	@Override
	protected void setParent(Group parent) {
		// The parent is set first, so removal (a null parent) returns after updating Actor state.
		// Moving a live popup to a new parent starts a second fade sequence.
		super.setParent(parent);
		if (parent == null) {
			return;
		}
		if (isRemoved) {
			throw new UnsupportedOperationException("コンポーネントの再配置はできません");
		}
		// アニメーション開始
		closeWithAnime();
	}

	/**
	 * アニメと共に終了する
	 */
	private void closeWithAnime() {
		// With the defaults, the popup stays for 3 seconds and then fades for 2 seconds, 5 seconds
		// in total.
		addAction(Actions.sequence(Actions.delay(showTime), Actions.fadeOut(animeTime, Interpolation.fade), Actions.run(new Runnable() {
			@Override
			public void run() {
				disposeAndRemove();
			}
		})));
	}

	/**
	 * アニメを経由せずに閉じる
	 */
	public void closeRightNow() {
		disposeAndRemove();
	}

	/**
	 * 表示の、タイトルの位置調整を指定
	 * 
	 * @param titleOffset
	 *            オフセット値
	 */
	public void setTitlePosition(float titleOffset) {
		if (title == null) {
			Logger.debug("MiniPopup#title = null or empty");
			return;
		}

		// The offset is added to the base offset of -20 used at construction.
		PositionUtil.setAnchor(title, Align.top, 0, titleOffset + -20);
	}

	/**
	 * 表示の、テキストの位置調整を指定
	 * 
	 * @param textOffset
	 *            オフセット値
	 */
	public void setTextPosition(float textOffset) {
		PositionUtil.setCenter(text, 0, textOffset);
	}

	private void disposeAndRemove() {
		// This guard stops the fade sequence's callback from removing the popup again after
		// closeRightNow.
		if (isRemoved) {
			return;
		}
		isRemoved = true;
		remove();
	}
}
