/*
 * Builds a profile window for any player's GameData: header art, icon, name, level, development
 * score, nickname, friend code, a last-login age for other players, and that player's defence team
 * row. init uses isSelf to decide whether the data is the viewer's own, and only then shows the
 * change buttons and builds the nickname and icon pickers, which those buttons swap in place of
 * the team row. Each picker holds its pending choice until its OK button writes it into the shared
 * GameData, requests a save, and restores the team row and plain header. applyNewIcon is the
 * single path that rebuilds the icon actor, both at start and for previews.
 */
package com.tallerex.kasukabecity.scene.menu;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.Predicate;
import com.badlogic.gdx.utils.TimeUtils;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.ScrollPaneH;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacter;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.Icon;
import com.tallerex.kasukabecity.entity.staticdata.IconHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.Nickname;
import com.tallerex.kasukabecity.entity.staticdata.NicknameHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ProfileManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.defence.component.DefenceCharaObject;
import com.tallerex.kasukabecity.scene.defence.house.DefenceHouseManager;
import com.tallerex.kasukabecity.scene.social.model.Social2Model;
import com.tallerex.kasukabecity.scene.social.tab.component.SocialUserInfoObject;

public class ProfileEditScene extends CommonWindow {

	/**
	 * Player whose profile is shown; when it is the viewer's own data, the pickers and the name
	 * dialog refresh from it and the pickers write edits straight into it.
	 */
	private final GameData someoneGameData;
	private DefenceOrganizationComponent defenceComponent;
	private SocialUserInfoObject iconObject;
	private AtlasImage profileHeader, profileChangeHeader;
	/**
	 * Icon id substituted whenever the stored icon_id is 0.
	 */
	private static final int DEFAULT_USER_ID = 100101;
	private CommonSmallButton iconChangeButton;
	private NickNameSelectComponent nicknameComponent;
	private IconSelectComponent iconComponent;
	private LabelObject nicknameObject;
	/**
	 * Shared x offset from the window centre for the left-hand column of text labels.
	 */
	private static final float LABEL_POSITION_X = -100;

	public ProfileEditScene(RootStage rootStage, GameData someoneGameData) {
		super(rootStage);
		this.someoneGameData = someoneGameData;
	}

	@Override
	protected void init(Group group) {
		super.init(group);
		// finishLoading blocks until every queued asset is loaded, so the assetManager.get calls
		// below find their atlases instead of failing on assets still in flight.
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.PROFILE);
		rootStage.assetManager.finishLoading();

		// With no data the window stays empty apart from what the base init built; the atlas is
		// still loaded so dispose can unload it either way.
		if (someoneGameData == null) {
			return;
		}

		// Profile state is initialised only for the viewer's own data, the only case in which the
		// pickers that query ProfileManager.hasNickname and hasIcon are built.
		if (isSelf(someoneGameData)) {
			ProfileManager.init(someoneGameData);
		}

		TextureAtlas profileAtlas = rootStage.assetManager.get("image/social.txt",
			TextureAtlas.class);
		// Both headers sit at the same top anchor; exactly one is visible, with the change header
		// shown while a picker is open.
		profileHeader = new AtlasImage(profileAtlas.findRegion("social_profile_font"));
		profileChangeHeader = new AtlasImage(profileAtlas.findRegion("social_profile_change"));
		profileHeader.setScale(0.7f);
		profileChangeHeader.setScale(0.7f);
		window.addActor(profileHeader);
		window.addActor(profileChangeHeader);
		PositionUtil.setAnchor(profileHeader, Align.top, 0, 0);
		PositionUtil.setAnchor(profileChangeHeader, Align.top, 0, 0);
		// The icon built next is created while iconChangeButton is still null, so applyNewIcon
		// appends it; later rebuilds insert it before the button instead.
		profileChangeHeader.setVisible(false);

		// UserIcon(変更用) ・・・(1)
		applyNewIcon(someoneGameData.coreData.icon_id);

		// ユーザーIcon変更ボタン
		iconChangeButton = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				// Replaces the team row with the icon picker. The pickers exist only for the
				// viewer's own profile, which is also the only case in which this button is made
				// visible.
				defenceComponent.setVisible(false);
				iconComponent.setVisible(true);
				nicknameComponent.setVisible(false);
				profileChangeHeader.setVisible(true);
				profileHeader.setVisible(false);
			}

			@Override
			public void init() {
				super.init();
				// Caption is a localized label added to the button's imageGroup and shifted 40
				// units left of centre; the three change buttons share this setup.
				LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 40);
				label.setText(LocalizeHolder.INSTANCE.getText("pt_change_factor"));
				imageGroup.addActor(label);
				PositionUtil.setCenter(label, -40, 0);
			}

		};
		iconChangeButton.setScale(0.5f);
		window.addActor(iconChangeButton);
		autoDisposables.add(iconChangeButton);
		PositionUtil.setAnchor(iconChangeButton, Align.left, 175, 15);
		// Editing controls appear only for the viewer's own profile.
		iconChangeButton.setVisible(isSelf(someoneGameData));

		// ユーザー名
		final LabelObject userNameObject = new LabelObject(LabelObject.FontType.BOLD, 35);
		userNameObject.setText(someoneGameData.coreData.user_name);
		window.addActor(userNameObject);
		PositionUtil.setCenter(userNameObject, LABEL_POSITION_X, 140);

		// ユーザー名 変更ボタン
		CommonSmallButton nameChangeButton = new CommonSmallButton(rootStage) {

			@Override
			public void onClick() {
				// Opens the name dialog on top of this window; its closeScene is overridden so the
				// label below refreshes when it closes.
				NameChangeScene dialog = new NameChangeScene(rootStage) {
					@Override
					public void closeScene() {
						super.closeScene();

						// Reads the name back from someoneGameData, so a name stored there while
						// the dialog was open replaces the label text.
						String user_name = someoneGameData.coreData.user_name;
						userNameObject.setText(user_name);
					}
				};
				dialog.showScene(ProfileEditScene.this);
			}

			@Override
			public void init() {
				super.init();
				LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 40);
				label.setText(LocalizeHolder.INSTANCE.getText("pt_change_factor"));
				imageGroup.addActor(label);
				PositionUtil.setCenter(label, -40, 0);
			}

		};
		nameChangeButton.setScale(0.5f);
		window.addActor(nameChangeButton);
		autoDisposables.add(nameChangeButton);
		PositionUtil.setAnchor(nameChangeButton, Align.right, -40, 140);
		nameChangeButton.setVisible(isSelf(someoneGameData));

		// レベル
		LabelObject levelLabel = new LabelObject(LabelObject.FontType.BOLD, 22);
		// Each stat line is a localized prefix, the localized colon text and the value,
		// concatenated in that order.
		levelLabel.setText(
			LocalizeHolder.INSTANCE.getText("s_friends_text2") + LocalizeHolder.INSTANCE
				.getText("w_colon") + someoneGameData.coreData.lv);
		window.addActor(levelLabel);
		PositionUtil.setCenter(levelLabel, LABEL_POSITION_X, 100);

		// 開発力
		LabelObject developmentLabel = new LabelObject(LabelObject.FontType.BOLD, 22);
		developmentLabel.setText(
			LocalizeHolder.INSTANCE.getText("pt_develop") + LocalizeHolder.INSTANCE
				.getText("w_colon") + UserDataManager.getDevelopmentScore(someoneGameData));
		window.addActor(developmentLabel);
		PositionUtil.setCenter(developmentLabel, LABEL_POSITION_X, 75);

		// 称号
		if (someoneGameData.coreData.nickname_id == 0) {
			// A zero nickname id is replaced by a fixed default id, written back into the data
			// before the label and the nickname picker read it.
			someoneGameData.coreData.nickname_id = 10101;
		}
		// Kept as a field because the nickname picker blinks this label and rewrites it with
		// previews.
		nicknameObject = new LabelObject(LabelObject.FontType.BOLD, 22);
		nicknameObject.setText(
			LocalizeHolder.INSTANCE.getText("pt_title") + LocalizeHolder.INSTANCE
				.getText("w_colon") + ProfileManager
				.getNickname(someoneGameData.coreData.nickname_id,
					rootStage.getEnvironment().getLang()));
		window.addActor(nicknameObject);
		PositionUtil.setCenter(nicknameObject, LABEL_POSITION_X, 48);

		// 称号 変更ボタン
		CommonSmallButton nicknameChangeButton = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				// Same swap as the icon button, but shows the nickname picker instead.
				defenceComponent.setVisible(false);
				iconComponent.setVisible(false);
				nicknameComponent.setVisible(true);
				profileChangeHeader.setVisible(true);
				profileHeader.setVisible(false);
			}

			@Override
			public void init() {
				super.init();
				LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 40);
				label.setText(LocalizeHolder.INSTANCE.getText("pt_change_factor"));
				imageGroup.addActor(label);
				PositionUtil.setCenter(label, -40, 0);
			}

		};
		nicknameChangeButton.setScale(0.5f);
		window.addActor(nicknameChangeButton);
		autoDisposables.add(nicknameChangeButton);
		PositionUtil.setAnchor(nicknameChangeButton, Align.right, -40, 52);
		nicknameChangeButton.setVisible(isSelf(someoneGameData));

		// Friend ID
		LabelObject codeLabel = new LabelObject(LabelObject.FontType.BOLD, 22);
		codeLabel.setText(
			LocalizeHolder.INSTANCE.getText("model_change_09") + LocalizeHolder.INSTANCE
				.getText("w_colon") + someoneGameData.coreData.code);
		window.addActor(codeLabel);
		PositionUtil.setCenter(codeLabel, LABEL_POSITION_X, 21);

		// ログイン履歴
		if (!isSelf(someoneGameData)) {
			// Last-login age is shown only for other players and uses the single largest nonzero
			// unit of days, hours or minutes.
			LabelObject lastLoginDateLabel = new LabelObject(LabelObject.FontType.BOLD, 22);
			String lastLoginDate = LocalizeHolder.INSTANCE.getText("pt_login_history");
			// A stored value of 0 gets a fixed text instead of an age computed from the epoch.
			if (someoneGameData.userData.login_data.last_login == 0) {
				lastLoginDateLabel
					.setText(lastLoginDate + LocalizeHolder.INSTANCE.getText("w_colon") + " 0分前");
			} else {
				// last_login is held in seconds and converted to milliseconds before subtracting
				// from the current time.
				long diff = TimeUtils.millis()
					- someoneGameData.userData.login_data.last_login * 1000L;
				// Integer division truncates each unit: a diff of 5,400,000 ms gives 90 minutes, 1
				// hour, 0 days, so "1" with the hour unit is shown.
				long minute = diff / 1000L / 60L;
				long hour = minute / 60L;
				long day = hour / 24L;
				// For a diff of 90,000,000 ms, minute is 1500, hour 25 and day 1, so only the day
				// count is shown.
				if (day != 0) {
					lastLoginDateLabel.setText(
						lastLoginDate + LocalizeHolder.INSTANCE.getText("w_colon") + day
							+ LocalizeHolder.INSTANCE.getText("w_day")
							+ LocalizeHolder.INSTANCE.getText("pt_login_history_parts"));
				} else {
					if (hour != 0) {
						lastLoginDateLabel.setText(
							lastLoginDate + LocalizeHolder.INSTANCE.getText("w_colon") + hour
								+ LocalizeHolder.INSTANCE.getText("w_hr")
								+ LocalizeHolder.INSTANCE.getText("pt_login_history_parts"));
					} else {
						lastLoginDateLabel.setText(
							lastLoginDate + LocalizeHolder.INSTANCE.getText("w_colon") + minute
								+ LocalizeHolder.INSTANCE.getText("w_min")
								+ LocalizeHolder.INSTANCE.getText("pt_login_history_parts"));
					}
				}
			}
			window.addActor(lastLoginDateLabel);
			PositionUtil.setCenter(lastLoginDateLabel, LABEL_POSITION_X, -3);
		}
		// カスクベース　・・・(2)
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON,
			TextureAtlas.class);
		AtlasImage kasukuBase = new AtlasImage(atlas.findRegion("LvUP_window_base"));
		kasukuBase.setScale(0.65f);
		// For other players the base is inserted before the icon so it draws beneath it; for the
		// viewer's own profile it is appended after everything added so far.
		if (!isSelf(someoneGameData)) {
			window.addActorBefore(iconObject, kasukuBase);
		} else {
			window.addActor(kasukuBase);
		}
		PositionUtil.setCenter(kasukuBase, 0, -80);

		/**
		 * 防衛チームコンポーネント　・・・(3)
		 */
		defenceComponent = new DefenceOrganizationComponent(window.getWidth() - 20,
			window.getHeight() / 2.5f);
		// The team row, and for the viewer's own profile the two pickers, share the same size and
		// centre, so they overlay each other and visibility picks which one shows.
		window.addActor(defenceComponent);
		PositionUtil.setCenter(defenceComponent, 0, -135);

		if (isSelf(someoneGameData)) {
			//称号変更コンポーネント ・・(4)
			nicknameComponent = new NickNameSelectComponent(window.getWidth() - 20,
				window.getHeight() / 2.5f);
			iconComponent = new IconSelectComponent(window.getWidth() - 20,
				window.getHeight() / 2.5f);
			window.addActor(nicknameComponent);
			window.addActor(iconComponent);
			PositionUtil.setCenter(nicknameComponent, 0, -135);
			PositionUtil.setCenter(iconComponent, 0, -135);
			// These overridden setVisible calls have side effects: the nickname picker resets the
			// nickname label, and the icon picker rebuilds the icon from the stored icon_id.
			nicknameComponent.setVisible(false);
			iconComponent.setVisible(false);
			autoDisposables.add(nicknameComponent);
			autoDisposables.add(iconComponent);
		}

		autoDisposables.add(defenceComponent);

		// Plays a voice clip each time the window is built with data.
		rootStage.voiceManager.play("voice/shinchan_1072.mp3");

	}

	/**
	 * Rebuilds the icon actor for a given id, removing the previous one first. It is used for the
	 * initial icon, for live previews in the icon picker, and to restore the stored icon when that
	 * picker is shown or hidden.
	 */
	private void applyNewIcon(int icon_id) {
		if (iconObject != null) {
			iconObject.setVisible(false);
			window.removeActor(iconObject);
		}
		// An id of 0 falls back to DEFAULT_USER_ID.
		iconObject = new SocialUserInfoObject(rootStage.assetManager,
			icon_id == 0 ? DEFAULT_USER_ID : icon_id, 0);
		// Inserting before iconChangeButton keeps the button drawn above the enlarged icon.
		if (iconChangeButton != null) {
			window.addActorBefore(iconChangeButton, iconObject);
		} else {
			window.addActor(iconObject);
		}

		// Every rebuilt icon is registered for disposal, including ones later removed from the
		// window.
		autoDisposables.add(iconObject);
		iconObject.setScale(1.8f);
		// The relationship status badge is added only for other players, looked up in the viewer's
		// social model by the target's friend code.
		if (!isSelf(someoneGameData)) {
			Social2Model socialModel = new Social2Model(rootStage.gameData);
			int status = socialModel.getStatusOf(someoneGameData.coreData.code);
			iconObject.applyStatus(status);
			iconObject.setScaleStatusImage(0.8f);
		}
		PositionUtil.setAnchor(iconObject, Align.left, 390, 70);
	}

	/**
	 * Compares friend codes of the viewer's data and the target; a null code on the viewer's side
	 * would throw.
	 */
	private boolean isSelf(GameData targetUser) {
		return rootStage.gameData.coreData.code.equals(targetUser.coreData.code);
	}

	@Override
	public void dispose() {
		super.dispose();
		// Releases the atlas set that init loaded.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.PROFILE);
	}

	/**
	 * Fixed 115 by 88 cell holding one defence character image scaled to 0.87 and centred in it.
	 */
	private class CharaObject extends Group {
		private DefenceCharaObject charaImage;

		public CharaObject(int charaId, int skillGage, int lv) {
			this.setSize(115, 88);

			charaImage = new DefenceCharaObject(rootStage.assetManager, charaId, skillGage, lv);
			charaImage.setScale(0.87f);
			addActor(charaImage);
			PositionUtil.setAnchor(charaImage, Align.center, 0, 0);
		}
	}

	/**
	 * Row showing the player's selected defence characters with their AP and KP values, built from
	 * someoneGameData when init runs.
	 */
	private class DefenceOrganizationComponent extends AbstractComponent {

		DefenceOrganizationComponent(float width, float height) {
			setSize(width, height);
		}

		@Override
		public void init() {
			// ラべル
			LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 20);
			label.setText(LocalizeHolder.INSTANCE.getText("pt_party"));
			label.setAlignment(Align.center);
			addActor(label);
			PositionUtil.setAnchor(label, Align.top, 0, -5);

			// キャラ表示
			Array<Integer> charaIds = Array.with(
				someoneGameData.userData.defence_house_data.select_chara);
			// One cell per entry of select_chara, in order.
			for (int i = 0; i < charaIds.size; i++) {
				// A null entry is treated as id 0.
				int charaId = charaIds.get(i) == null ? 0 : charaIds.get(i);
				DefenceCharacter defenceChara = DefenceCharacterHolder.INSTANCE
					.findById(charaId);
				CharaObject charaObject;
				// An id not found in DefenceCharacterHolder yields a blank cell with id, gauge and
				// level 0 and no stat labels.
				if (defenceChara != null) {

					// Gauge, level, AP and KP come from DefenceHouseManager for this player's copy
					// of the character.
					int skillGage = DefenceHouseManager.getSkillGage(someoneGameData,
						defenceChara.id);
					int lv = DefenceHouseManager.getLv(someoneGameData, defenceChara.id);
					charaObject = new CharaObject(defenceChara.id, skillGage, lv);

					// AP
					LabelObject apLabel = new LabelObject(LabelObject.FontType.BOLD, 18);
					int ap = DefenceHouseManager.getApAndExAp(someoneGameData, defenceChara.id);
					apLabel.setText(LocalizeHolder.INSTANCE.getText("ch_status2") + LocalizeHolder.INSTANCE
						.getText("w_colon") + ap);
					charaObject.addActor(apLabel);
					PositionUtil.setAnchor(apLabel, Align.bottom, -35, -35);

					// KP
					LabelObject kpLabel = new LabelObject(LabelObject.FontType.BOLD, 18);
					int kp = DefenceHouseManager.getKpAndExKp(someoneGameData, defenceChara.id);
					kpLabel.setText(LocalizeHolder.INSTANCE.getText("ch_status4") + LocalizeHolder.INSTANCE
						.getText("w_colon") + kp);
					charaObject.addActor(kpLabel);
					PositionUtil.setAnchor(kpLabel, Align.bottom, -35, -55);

				} else {
					charaObject = new CharaObject(0, 0, 0);
				}
				// -選択キャラ画像-
				charaObject.setScale(0.85f);
				addActor(charaObject);
				// Cells are spaced 100 units apart from x 110, so the third entry (i = 2) is
				// anchored at x 310.
				PositionUtil.setAnchor(charaObject, Align.bottomLeft, i * 100 + 110, 80);
			}
		}
	}

	/**
	 * Scrollable picker of the nicknames the player owns; clicking one previews it in the nickname
	 * label and OK stores it.
	 */
	private class NickNameSelectComponent extends AbstractComponent {

		/**
		 * One column and two rows per group: each group stacks two nicknames vertically and groups
		 * run horizontally.
		 */
		private static final int COLUMN = 1;
		private static final int ROW = 2;
		// 選択したか否か
		Array<AtlasImage> selectedArray = new Array<>();
		/**
		 * selectedArray and nicknameArray are parallel, indexed by the slot number each click
		 * listener captures.
		 */
		IntArray nicknameArray = new IntArray();
		/**
		 * Pending nickname choice, starting from the stored id and stored only when OK is pressed.
		 */
		int nicknameId;

		NickNameSelectComponent(float width, float height) {
			this.setSize(width, height);
			nicknameId = someoneGameData.coreData.nickname_id;
		}

		@Override
		public void setVisible(boolean visible) {
			super.setVisible(visible);

			if (visible) {
				// Fades alpha to 0.85 then to 0.1 over 0.5 seconds each, repeating until
				// clearActions.
				RepeatAction action = Actions
					.forever(Actions.sequence(Actions.alpha(0.85f, 0.5f, Interpolation.fade),
						Actions.alpha(0.1f, 0.5f, Interpolation.fade)));
				nicknameObject.addAction(action);
			} else {
				nicknameObject.clearActions();
				nicknameObject.setColor(ColorConstants.TEXT_BASIC);
			}

			nicknameObject.setText(
				LocalizeHolder.INSTANCE.getText("pt_title") + LocalizeHolder.INSTANCE
					.getText("w_colon") + ProfileManager
					.getNickname(someoneGameData.coreData.nickname_id,
						rootStage.getEnvironment().getLang()));
		}

		@Override
		public void init() {
			HorizontalGroup iconShowGroup = new HorizontalGroup();

			Group iconGroup = new Group();
			iconGroup.debug();
			TextureAtlas profileAtlas = rootStage.assetManager.get("image/profile.txt",
				TextureAtlas.class);
			// Only nicknames that ProfileManager reports the player as owning are listed.
			Iterable<Nickname> nicknameList = NicknameHolder.INSTANCE.findAll()
				.select(new Predicate<Nickname>() {
					@Override
					public boolean evaluate(Nickname nickname) {
						return ProfileManager.hasNickname(someoneGameData, nickname);
					}
				});

			int index = 0;
			int groupCount = 0;
			for (Nickname nickname : nicknameList) {
				AtlasImage selected = new AtlasImage(
					profileAtlas.findRegion("profile_titlle_frame_select"));
				selected.setVisible(false);
				selected.setScale(0.7f);
				selectedArray.add(selected);
				nicknameArray.add(nickname.id);
				AtlasImage frame = new AtlasImage(profileAtlas.findRegion("profile_titlle_frame"));
				frame.setScale(0.7f);
				Actor listener = new Actor();
				listener.setSize(frame.getWidth(), frame.getHeight());
				// Captures the current index so each listener addresses its own entries in the
				// parallel arrays.
				final int slot = index;
				listener.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);
						Logger.debug("clicked!!!!");
						Logger.debug("x, y " + x + "," + y);
						// Hides every highlight before showing the clicked one, so at most one is
						// visible.
						for (AtlasImage image : selectedArray) {
							image.setVisible(false);
						}
						selectedArray.get(slot).setVisible(true);

						nicknameObject.setText(
							LocalizeHolder.INSTANCE.getText("pt_title") + LocalizeHolder.INSTANCE
								.getText("w_colon") + ProfileManager
								.getNickname(nicknameArray.get(slot),
									rootStage.getEnvironment().getLang()));
						nicknameId = nicknameArray.get(slot);
					}
				});

				LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 25);
				label.setText(nickname.getName(rootStage.getEnvironment().getLang()));
				label.setAlignment(Align.center);

				// Slot width is the frame's scaled width, since setScale does not change getWidth.
				float width = frame.getWidth() * frame.getScaleX();
				float widthPadding = 15;
				float position = 0;

				// 系列の折り返し
				if (index != 0 && index % COLUMN == 0) {
					// GroupのY方向の余白を設定
					position = 0 - (frame.getHeight() * frame.getScaleY() + widthPadding);
				}

				// Even indexes start a new group and reset the offset to the top row; odd ones
				// keep the downward offset computed above. Index 0 goes to group 1 at the top,
				// index 1 below it, index 2 opens group 2.
				if (index % ROW == 0) {
					groupCount++;
					iconGroup = new Group();
					iconGroup.setSize(width * COLUMN,
						(frame.getHeight() * frame.getScaleY()) * ROW);
					iconShowGroup.addActor(iconGroup);
					position = 0;
				}

				// Draw order follows add order: highlight behind the frame, then the transparent
				// click actor, then the name label.
				iconGroup.addActor(selected);
				iconGroup.addActor(frame);
				iconGroup.addActor(listener);
				iconGroup.addActor(label);

				// Every row is shifted up by 35, and the highlight a further 5, to sit on the
				// frame.
				float positionY = position + 35;
				PositionUtil.setAnchor(selected, Align.topLeft, -5, 5 + positionY);
				PositionUtil.setAnchor(frame, Align.topLeft, 0, positionY);
				PositionUtil.setAnchor(listener, Align.topLeft, 0, positionY);
				PositionUtil.setAnchor(label, Align.topLeft, 0 + frame.getWidth() / 3,
					-frame.getHeight() / 3 + positionY);

				index++;
			}

			iconShowGroup.setSize(getWidth() * 0.9f, getHeight());
			// Spacing between groups is set to the group count, for example 5 units for 5 groups.
			iconShowGroup.space(groupCount);
			ScrollPaneH scrollPane = new ScrollPaneH(rootStage, iconShowGroup);
			scrollPane.setupFadeScrollBars(0, 0);
			scrollPane.setSize(iconShowGroup.getWidth(), iconShowGroup.getHeight());
			addActor(scrollPane);
			PositionUtil.setCenter(scrollPane, 0, 0);
			// The scroll pane's two arrow images are re-added to this component and pinned to its
			// left and right edges.
			AtlasImage[] leftAniImg = scrollPane.getAtlasImageArrows();
			addActor(leftAniImg[0]);
			addActor(leftAniImg[1]);
			PositionUtil.setAnchor(leftAniImg[0], Align.left, 0, 0);
			PositionUtil.setAnchor(leftAniImg[1], Align.right, 0, 0);

			final CommonSmallButton button = new CommonSmallButton(rootStage) {
				@Override
				public void init() {
					super.init();
					LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 40);
					label.setAlignment(Align.center);
					label.setText(LocalizeHolder.INSTANCE.getText("w_ok"));
					imageGroup.addActor(label);
					PositionUtil.setCenter(label, 0, 0);
				}

				@Override
				public void onClick() {
					// Commits the pending nickname, requests a save, then hides this picker, which
					// rewrites the label from the id just stored.
					someoneGameData.coreData.nickname_id = nicknameId;
					someoneGameData.sessionData.requestSave();
					defenceComponent.setVisible(true);
					nicknameComponent.setVisible(false);
					iconComponent.setVisible(false);
					profileChangeHeader.setVisible(false);
					profileHeader.setVisible(true);
				}
			};
			button.setScale(0.6f);
			addActor(button);
			PositionUtil.setAnchor(button, Align.center | Align.bottom, 0, 10);
		}
	}

	/**
	 * Scrollable picker of the icons the player owns; clicking one previews it through
	 * applyNewIcon and OK stores it.
	 */
	private class IconSelectComponent extends AbstractComponent {
		private static final int COLUMN = 1;
		/**
		 * With ROW set to 1, every icon gets its own group, so the row offset computed before the
		 * reset is always overwritten.
		 */
		private static final int ROW = 1;
		// 選択したか否か
		Array<AtlasImage> selectedArray = new Array<>();
		IntArray iconArray = new IntArray();
		/**
		 * Pending icon choice, starting from the stored icon_id.
		 */
		int currentId;

		IconSelectComponent(float width, float height) {
			this.setSize(width, height);
			currentId = someoneGameData.coreData.icon_id;
		}

		@Override
		public void setVisible(boolean visible) {
			// Showing or hiding always rebuilds the icon from the stored id, discarding an
			// unconfirmed preview.
			super.setVisible(visible);
			applyNewIcon(someoneGameData.coreData.icon_id);
		}

		@Override
		public void init() {
			HorizontalGroup iconShowGroup = new HorizontalGroup();

			Group iconGroup = new Group();
			TextureAtlas profileAtlas = rootStage.assetManager.get("image/profile.txt",
				TextureAtlas.class);
			Iterable<Icon> iconList = IconHolder.INSTANCE.findAll().select(new Predicate<Icon>() {
				@Override
				public boolean evaluate(Icon icon) {
					// Only icons that ProfileManager reports the player as owning are listed.
					return ProfileManager.hasIcon(someoneGameData, icon);
				}
			});

			int index = 0;
			for (Icon icon : iconList) {
				AtlasImage selected = new AtlasImage(
					profileAtlas.findRegion("profile_icon_select"));
				selected.setVisible(false);
				selected.setScale(0.62f);
				selectedArray.add(selected);
				GeneralIcon generalIcon = new GeneralIcon(rootStage,
					GeneralIcon.IconType.ICON, icon.id, 1.0f, true);
				iconArray.add(icon.id);
				final int slot = index;
				generalIcon.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);
						for (AtlasImage image : selectedArray) {
							image.setVisible(false);
						}
						selectedArray.get(slot).setVisible(true);
						// Previews by rebuilding the window's icon, then records the choice for
						// OK.
						applyNewIcon(iconArray.get(slot));
						currentId = iconArray.get(slot);
					}
				});
				generalIcon.setScale(1.5f);

				float width = generalIcon.getWidth();
				float widthPadding = 15;
				float position = 0;
				// 系列の折り返し
				if (index != 0 && index % COLUMN == 0) {
					// GroupのY方向の余白を設定
					position =
						0 - (generalIcon.getHeight() * generalIcon.getScaleY() + widthPadding);
				}

				if (index % ROW == 0) {
					iconGroup = new Group();
					// Each group is the icon's unscaled width plus 50 wide, one scaled icon tall.
					iconGroup.setSize((width + 50) * COLUMN,
						(generalIcon.getHeight() * generalIcon.getScaleY()) * ROW);
					iconShowGroup.addActor(iconGroup);
					position = 0;
				}
				iconGroup.addActor(selected);
				iconGroup.addActor(generalIcon);
				float positionY = position + 30;
				PositionUtil.setAnchor(selected, Align.topLeft, 0, positionY);
				PositionUtil.setAnchor(generalIcon, Align.topLeft, 5, 0 + positionY - 5);
				index++;
			}

			iconShowGroup.setSize(getWidth() * 0.9f, getHeight());
			// Padding of 20 on each side and spacing of 2 between icon groups.
			iconShowGroup.padLeft(20);
			iconShowGroup.padRight(20);
			iconShowGroup.space(2);
			ScrollPaneH scrollPane = new ScrollPaneH(rootStage, iconShowGroup);
			scrollPane.setupFadeScrollBars(0, 0);
			scrollPane.setSize(iconShowGroup.getWidth(), iconShowGroup.getHeight());
			addActor(scrollPane);
			PositionUtil.setCenter(scrollPane, 0, 0);
			AtlasImage[] leftAniImg = scrollPane.getAtlasImageArrows();
			addActor(leftAniImg[0]);
			addActor(leftAniImg[1]);
			PositionUtil.setAnchor(leftAniImg[0], Align.left, 0, 0);
			PositionUtil.setAnchor(leftAniImg[1], Align.right, 0, 0);

			final CommonSmallButton button = new CommonSmallButton(rootStage) {
				@Override
				public void init() {
					super.init();
					LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 40);
					label.setAlignment(Align.center);
					label.setText(LocalizeHolder.INSTANCE.getText("w_ok"));
					imageGroup.addActor(label);
					PositionUtil.setCenter(label, 0, 0);
				}

				@Override
				public void onClick() {
					// Stores the pending icon before hiding this picker, so the setVisible(false)
					// rebuild shows the confirmed icon rather than the old one.
					someoneGameData.coreData.icon_id = currentId;
					someoneGameData.sessionData.requestSave();

					defenceComponent.setVisible(true);
					nicknameComponent.setVisible(false);
					iconComponent.setVisible(false);
					profileChangeHeader.setVisible(false);
					profileHeader.setVisible(true);
				}
			};
			addActor(button);
			button.setScale(0.6f);
			PositionUtil.setAnchor(button, Align.center | Align.bottom, 0, 10);

		}
	}
}
