/*
 * Shows a speech-bubble popup describing one item, over a full-screen layer that ignores touch. It
 * always shows the item's name. For items tied to a facility it also shows the production time,
 * any time reduction, the facility name, and a row of ingredient entries with owned and required
 * counts. init must run first, building the bubble and its persistent children once. Each show
 * clamps the bubble into a scroll area, aims its pointer at the tapped point, clears the old
 * contents and fills them anew; close only hides. balloonScale shrinks the bubble while its
 * children are scaled by its inverse.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.entity.staticdata.FunctionDeco;
import com.tallerex.kasukabecity.entity.staticdata.FunctionDecoHolder;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.CalcUtil;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.logic.WarehouseManager;

public class ItemInformationBalloon extends AbstractComponent {

	public static final float DEFAULT_BALLOON_SCALE = 0.65f;
	private final Array<Disposable> disposables = new Array<Disposable>();
	private final RootStage rootStage;

	private float balloonScale;

	public ItemInformationBalloon(RootStage rootStage) {
		this(rootStage, DEFAULT_BALLOON_SCALE);
	}

	public ItemInformationBalloon(RootStage rootStage, float balloonScale) {
		this.rootStage = rootStage;
		this.balloonScale = balloonScale;
	}

	@Override
	public void init() {
		
		// The atlas is fetched by path, so the asset manager must already have it loaded.
		TextureAtlas billAtlas = rootStage.assetManager.get("image/product.txt");

		// The layer covers the whole game area, but with touch disabled, so taps reach the actors
		// beneath it.
		setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
		//タッチ無効
		setTouchable(Touchable.disabled);

		//吹き出し部
		bubble = new BubbleObject(rootStage);
		// The scale and the size cancel out on screen. With scale 0.65 the bubble is 800 × about
		// 176.9 locally but drawn 520 × 115, provided its own scale started at 1.
		bubble.setScale(bubble.getScaleX() * balloonScale);
		bubble.setSize(520 / balloonScale, 115 / balloonScale);
		addActor(bubble);

		// 商品名
		{
			// Dividing by balloonScale undoes the bubble's shrink, so this text keeps its font
			// size on screen; factory and waitingTime do the same.
			name = new LabelObject(FontType.DEFAULT, 20);
			//要検討。フォント掛け合わせの為、サイズ調整ハードコード
			name.setScale(name.getScaleX() / balloonScale);
			bubble.addActor(name);
		}

		{
			AtlasRegion region = billAtlas.findRegion("product_window_infomation3");

			AtlasImage actor = new AtlasImage(region);
			actor.setScale(0.605f / balloonScale);
			bubble.addActor(actor);
			// Four identical panels form a 2×2 grid: two columns 23 in from the left and right
			// edges, and two rows offset 38 and 3.
			PositionUtil.setAnchor(actor, Align.left, 23, 38);
		}
		{
			AtlasRegion region = billAtlas.findRegion("product_window_infomation3");

			AtlasImage actor = new AtlasImage(region);
			actor.setScale(0.605f / balloonScale);
			bubble.addActor(actor);
			PositionUtil.setAnchor(actor, Align.right, -23, 38);
		}
		{
			AtlasRegion region = billAtlas.findRegion("product_window_infomation3");

			AtlasImage actor = new AtlasImage(region);
			actor.setScale(0.605f / balloonScale);
			bubble.addActor(actor);
			PositionUtil.setAnchor(actor, Align.left, 23, 3);
		}
		{
			AtlasRegion region = billAtlas.findRegion("product_window_infomation3");

			AtlasImage actor = new AtlasImage(region);
			actor.setScale(0.605f / balloonScale);
			bubble.addActor(actor);
			PositionUtil.setAnchor(actor, Align.right, -23, 3);
		}

		// 制作時間部
		{
			waitingTime = new LabelObject(FontType.DEFAULT, 20);
			//要検討。フォント掛け合わせの為、サイズ調整ハードコード
			waitingTime.setScale(waitingTime.getScaleX() / balloonScale);
			bubble.addActor(waitingTime);
		}

		reduceTime = new Group();
		{
			//ICON
			{

				AtlasRegion region = billAtlas.findRegion("product_icon_accelerate");
				AtlasImage icon = new AtlasImage(region);
				icon.setScale(0.33f);
				reduceTime.addActor(icon);
				// The icon and the text share y 30, with the text starting 10 to the right of the
				// icon's centre.
				icon.setPosition(100, 30, Align.center);
			}
			//ReduceTime
			{
				reduceText = new LabelObject(FontType.DEFAULT, 20);
				Color c = ColorConstants.TEXT_BASIC;
				reduceText.setFontSize(16);
				reduceText.setColor(c);
				reduceText.setText("----");
				reduceText.pack();
				reduceTime.addActor(reduceText);
				reduceText.setPosition(110, 30, Align.left);
			}
			//Append to Parent
			reduceTime.setVisible(false);
			// The group is enlarged 1.5 times and stays hidden until show finds a positive
			// reduction.
			reduceTime.setScale(1.5f);
			bubble.addActor(reduceTime);
			reduceTime.setPosition(100, 62, Align.left);
		}

		{
			factory = new LabelObject(FontType.DEFAULT, 20);
			//要検討。フォント掛け合わせの為、サイズ調整ハードコード
			factory.setScale(factory.getScaleX() / balloonScale);
			bubble.addActor(factory);
		}

		{
			// The ingredient row is laid out left to right with gaps of 10. clearInfomation
			// detaches it, and show adds it back once it is filled.
			items = new HorizontalGroup();
			items.space(10);
			items.setScale(0.9f / balloonScale);
			bubble.addActor(items);
		}
	}

	/**
	 * These fields are created in init and are null before it, so show and clearInfomation both
	 * need init to have run.
	 */
	BubbleObject bubble;
	LabelObject name;
	LabelObject factory;
	LabelObject waitingTime;
	Group reduceTime;
	LabelObject reduceText;
	HorizontalGroup items;

	/**
	 * This also removes the ingredient row from the bubble and drops its entries, which remain in
	 * disposables until dispose.
	 */
	private void clearInfomation() {
		name.setFontSize(20);
		name.setAlignment(Align.center);
		name.setText("");
		waitingTime.setFontSize(20);
		waitingTime.setAlignment(Align.left);
		waitingTime.setText("");
		name.setFontSize(20);
		name.setAlignment(Align.right);
		factory.setText("");
		items.remove();
		items.clearChildren();
	}

	public void show(float stageX, float stageY, Item item) {
		// The whole game area is used as the clamp region, starting at x 0. The long overload
		// takes height before width.
		show(stageX, stageY, item, RootStage.GAME_HEIGHT, RootStage.GAME_WIDTH, 0);
	}

	public void show(float stageX, float stageY, Item item, float scrollHeight, float scrollWidth, float scrollX) {

		//商品制作に必要な素材の設定が不整合
		if (item.ingredient_id.length != item.ingredient_number.length)
			return;

		// Items whose ingredient id and count arrays differ in length were rejected just above,
		// before this sound and before anything is shown.
		rootStage.seManager.play("se/ok_mes.mp3");
		/*画面座標の正規化*/
		Vector2 stagePoint = new Vector2(stageX, stageY);
		// The tap is converted to this layer's coordinates, which the clamp bounds below also use.
		stageToLocalCoordinates(stagePoint);

		/*吹き出し表示位置を算出*/
		float popup_fit_x = 30 * balloonScale;
		float height = bubble.getHeight() * balloonScale;
		float width = bubble.getWidth() * balloonScale;
		float popupTuning = 5 * balloonScale;

		// At scale 0.65 the bubble is 520 wide, so the request starts 260 left of the tap plus
		// 19.5, and the bubble's bottom sits 115 + 3.25 above the tap.
		float popupRequestX = stagePoint.x - width / 2 + popup_fit_x;
		float popupRequestY = stagePoint.y + height + popupTuning;
		float stageWidth = scrollWidth;
		float stageHeight = scrollHeight;

		float popupX = 0;
		float popupY = 0;
		float arrowRelative = 0;

		// Left clamp: the bubble is pinned at scrollX, and the pointer is shifted by the overshoot
		// in unscaled bubble units. A tap at x 100 with scrollX 0 requests -140.5, which gives
		// arrowRelative -216.15.
		if (popupRequestX < scrollX) {
			popupX = scrollX;
			arrowRelative = (popupRequestX - scrollX) / balloonScale;
		} else {
			popupX = popupRequestX;
		}

		// Right clamp, using stageWidth alone: with width 1000 and a tap at 950, the request 709.5
		// is pinned to 480 and arrowRelative becomes (950 - 740 + 19.5) / 0.65 ≈ 353.08. When both
		// clamps apply, this one overrides the left result.
		if (stageWidth - width < popupX) {
			popupX = stageWidth - width;
			//XXX ポインターの位置を空中に置くための指定(得にハードコード)
			arrowRelative = (stagePoint.x - (stageWidth - width / 2) + popup_fit_x) / balloonScale;
		}

		// Only the top edge is clamped, and popupY has no lower bound.
		if (stageHeight - height < popupRequestY) {
			popupY = stageHeight - height;
		} else {
			popupY = popupRequestY;
		}
		// arrowRelative stays 0 when no horizontal clamp applied.
		bubble.setPointerPosition(arrowRelative);
		bubble.setPosition(popupX, popupY);
		bubble.setOrigin(Align.bottomLeft);

		/*情報を整理*/
		clearInfomation();
		// The contents were just reset, so for an item with function_id 0 only the name is filled
		// and everything else stays blank.
		Lang lang = rootStage.gameData.sessionData.lang;
		{
			name.setFontSize(20);
			name.setAlignment(Align.center);
			name.setText(item.getName(lang));
			name.pack();
			PositionUtil.setAnchor(name, Align.top, 0, -16);
		}
		/*情報を表示*/
		setVisible(true);
		// This is hidden on every show and turned back on only for a type-4 facility with a
		// positive reduction.
		reduceTime.setVisible(false);
		//function_idが正しく設定された商品のみ、機能設定の表示を行う
		if (item.function_id != 0) {
			/*制作時間*/
			{
				// The required seconds are converted to milliseconds for the formatter.
				int spendSecond = CalcUtil.getItemRequiredSec(rootStage.gameData, item);
				waitingTime.setFontSize(20);
				waitingTime.setText(convertDateStringFromMillis(rootStage, spendSecond * 1000));
				PositionUtil.setAnchor(waitingTime, Align.left, 18, 18);
				//短縮時間も表示する
				FunctionDeco master = FunctionDecoHolder.INSTANCE.findById(item.function_id);
				if (master.function_type == 4) {
					int level = UserDataManager.getFunctionLevel(rootStage.gameData, item.function_id);
					int reduceSecond = CalcUtil.getFunc4ReduceTime(rootStage.gameData, level);
					if (reduceSecond > 0) {
						reduceTime.setVisible(true);
						// The reduction is passed to the localized template as a negative number.
						String s = LocalizeHolder.INSTANCE.getText("function_text27", -reduceSecond);
						reduceText.setFontSize(16);
						reduceText.setText(s);
					}
				}
			}
			/*工場名*/
			{
				// The same facility master is looked up again to get its name in the session
				// language.
				String functionName = FunctionDecoHolder.INSTANCE.findById(item.function_id).getName(lang);
				factory.setFontSize(20);
				factory.setAlignment(Align.right);
				String f = LocalizeHolder.INSTANCE.getText("w_facirity") + " : " + functionName;
				factory.setText(f);
				PositionUtil.setAnchor(factory, Align.right, -18, 18);
			}
			/*材料表示*/
			{
				for (int c = 0; c < item.ingredient_id.length; ++c) {
					// An ingredient equal to the item itself is skipped, so the row can hold fewer
					// entries than the arrays.
					int ingredient_id = item.ingredient_id[c];

					//自身の商品が素材指定に入っていたら表示しない
					if (item.id == ingredient_id)
						continue;

					// The owned count comes from the warehouse, and the required count from the
					// matching index in ingredient_number.
					int own = WarehouseManager.getWarehouse(rootStage.gameData, ingredient_id);
					int require = item.ingredient_number[c];
					InfomationItem part = new InfomationItem(rootStage, ItemHolder.INSTANCE.findById(ingredient_id), own, require);
					// Each part is also kept for dispose, and parts from earlier shows stay in
					// that list.
					items.addActor(part);

					//Dispose予約
					disposables.add(part);
				}
				items.setOrigin(Align.center);
				// The row is sized to its preferred size so the bottom anchor, 20 up, positions it
				// by its real width.
				items.setSize(items.getPrefWidth(), items.getPrefHeight());
				bubble.addActor(items);
				PositionUtil.setAnchor(items, Align.bottom, 0, 20);
			}
		}
	}

	public void close() {
		setVisible(false);
	}

	@Override
	public void dispose() {
		// This disposes every ingredient part that any show call created.
		for (Disposable d : disposables) {
			d.dispose();
		}
	}

	private static final float TEXT_SIZE = 20f;

	/**
	 * ミリ秒を、ローカライズされた単位付きの文字列に変換します。
	 * 0の単位は出力せず、端数は切り捨てます。
	 */
	private static String convertDateStringFromMillis(RootStage rootStage, long millisec) {
		String text = "";
		StringBuilder builder = new StringBuilder();
		LocalizeHolder holder = LocalizeHolder.INSTANCE;

		//0秒以下 存在しない
		if (millisec <= 0) {
			// Values from 1 to 999 pass this check but still give an empty string, since every
			// unit truncates to 0.
			return builder.toString();
		}

		//0 日
		long sec = millisec / 1000;
		long min = sec / 60;
		long hour = min / 60;
		int day = (int)(hour / 24);
		if (day > 0) {
			builder.append(String.valueOf(day));
			builder.append(holder.getText("w_day"));
		}

		//1 時間
		int hour_cp = (int)(hour % 24);
		if (hour_cp > 0) {
			builder.append(String.valueOf(hour_cp));
			builder.append(holder.getText("w_hr"));
		}

		//2 分
		int min_cp = (int)(min % 60);
		if (min_cp > 0) {
			builder.append(String.valueOf(min_cp));
			builder.append(holder.getText("w_min"));
		}
		//3 秒
		int sec_cp = (int)(sec % 60);
		if (sec_cp > 0) {
			builder.append(String.valueOf(sec_cp));
			builder.append(holder.getText("w_sec"));
		}

		/*作成*/
		text = builder.toString();
		return text;
	}
}
