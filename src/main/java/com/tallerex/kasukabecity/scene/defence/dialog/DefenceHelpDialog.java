/*
 * Shows the players who answered a help request as a two-column list, or an illustration with a
 * message when there are none. Each constructor fills exactly one of the two helper arrays, one
 * for regular helpers and one for event helpers, and leaves the other null;
 * `getUserInfoObjectList` turns whichever array is set into tappable user rows. Tapping a row
 * fetches that user's data and opens a profile scene over this dialog. A flag allows only one
 * fetch or open profile at a time. The given voice plays once the show animation completes and
 * stops when the close animation starts, and the popup atlas loaded in the constructors is
 * unloaded in `dispose`.
 */
package com.tallerex.kasukabecity.scene.defence.dialog;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.api.battle.defence.help.model.Helper;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.defence.component.UserInfoObject;
import com.tallerex.kasukabecity.scene.menu.ProfileEditScene;
import com.tallerex.kasukabecity.scene.social.Social2DataManager;

public class DefenceHelpDialog extends SceneObject {
	private final Group window = new Group();
	private final String localizeKey;
	/**
	 * Set only by the regular constructor; the event constructor leaves it null.
	 */
	private final Helper[] helpers;
	/**
	 * Set only by the event constructor; the regular constructor leaves it null.
	 */
	private final com.tallerex.kasukabecity.api.defenceevent.defence.help.model.Helper[] eventHelpers;
	private final String emptyLocalizeKey;
	private final String voiceName;

	public DefenceHelpDialog(RootStage rootStage, String localizeKey, String emptyLocalizeKey, Helper[] helpers, String voiceName) {
		super(rootStage);
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.DEFENCE_HELP_POP);
		this.localizeKey = localizeKey;
		this.helpers = helpers;
		this.eventHelpers = null;
		this.emptyLocalizeKey = emptyLocalizeKey;
		this.voiceName = voiceName;
	}

	public DefenceHelpDialog(RootStage rootStage, String localizeKey, String emptyLocalizeKey, com.tallerex.kasukabecity.api.defenceevent.defence.help.model.Helper[] eventHelpers, String voiceName) {
		super(rootStage);
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.DEFENCE_HELP_POP);
		this.localizeKey = localizeKey;
		this.helpers = null;
		this.eventHelpers = eventHelpers;
		this.emptyLocalizeKey = emptyLocalizeKey;
		this.voiceName = voiceName;
	}

	@Override
	protected void init(Group rootGroup) {
		// Ensures the popup atlas requested in the constructor has finished loading before it is
		// read below.
		rootStage.assetManager.finishLoading();
		{
			TextureAtlas popAtlas = rootStage.assetManager.get("image/raid_pop_help.txt", TextureAtlas.class);
			AtlasImage popImage = new AtlasImage(popAtlas.findRegion("raid_pop_help")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5, -5);
					super.draw(batch, parentAlpha);
				};
			};
			// Scale is applied before sizing the window, so the window matches the enlarged popup.
			popImage.setScale(1.08f);
			window.setSize(popImage.getWidth() * popImage.getScaleX(), popImage.getHeight() * popImage.getScaleY());
			rootGroup.addActor(window);
			PositionUtil.setCenter(window, 0, -30);
			{
				window.addActor(popImage);
				PositionUtil.setCenter(popImage, 0, 0);
			}
			{
				LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 22);
				window.addActor(label);
				PositionUtil.setAnchor(label, Align.top, 0, -48);
				label.setText(LocalizeHolder.INSTANCE.getText(localizeKey));
				label.setAlignment(Align.center);
			}
		}
		{
			final Array<UserInfoObject> userInfoObjectList = getUserInfoObjectList();
			if (0 < userInfoObjectList.size) {
				int index = 1;
				for (UserInfoObject userInfo : userInfoObjectList) {
					userInfo.setScale(0.86f);
					// two columns, rows going downward
					int x = index % 2 == 0 ? 555 : 245;
					window.addActor(userInfo);
					// Rows start at y 405 (465 − 60) and step down 80 every two entries. Index 1
					// goes to (245, 405), index 2 to (555, 405) and index 3 to (245, 325).
					userInfo.setPosition(x, (int) (465 - 60) + ((index - 1) / 2) * -80);
					index += 1;
				}
			} else {
				// Reached when neither array yields a row, whether it is null, empty or holds only
				// null entries; the illustration and the empty-state text take the list's place.
				TextureAtlas raidAtlas = rootStage.assetManager.get(TextureAtlasConstants.RAID32, TextureAtlas.class);
				AtlasImage profileIllust = new AtlasImage(raidAtlas.findRegion("raid_illust_nothelped"));
				profileIllust.setScale(1.125f);
				window.addActor(profileIllust);
				PositionUtil.setCenter(profileIllust, 0, 20);
				LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 22);
				window.addActor(label);
				PositionUtil.setAnchor(label, Align.bottom, 0, 100);
				label.setText(LocalizeHolder.INSTANCE.getText(emptyLocalizeKey));
				label.setAlignment(Align.center);
			}
		}
		{
			CloseButton btn = new CloseButton(rootStage) {
				@Override
				public void onClick() {
					DefenceHelpDialog.this.closeScene();
				}
			};
			btn.setScale(btn.getScaleX() * 0.7f);
			window.addActor(btn);
			PositionUtil.setAnchor(btn, Align.topRight, -20, -20);
		}
	}

	@Override
	public void closeScene() {
		super.closeScene();
	}

	@Override
	protected void dispose() {
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.DEFENCE_HELP_POP);
	}

	@Override
	public void onShowAnimationComplete() {
		super.onShowAnimationComplete();
		rootStage.voiceManager.play(voiceName);
	}

	@Override
	public void onCloseAnimation() {
		super.onCloseAnimation();
		// Stops the voice started in onShowAnimationComplete so it does not keep playing after the
		// dialog goes away.
		rootStage.voiceManager.stop();
	}

	/**
	 * Prefers the regular helper array; the event array is read only when the regular one is null.
	 * Null entries are skipped. Each row copies the icon, state, level, name, helper code and
	 * nickname, and when tapped it opens that helper's profile.
	 */
	private Array<UserInfoObject> getUserInfoObjectList() {
		final Array<UserInfoObject> userInfoObjectList = new Array<UserInfoObject>(10);
		if (helpers != null) {
			for (final Helper helper : helpers) {
				if (helper != null) {
					final UserInfoObject obj = new UserInfoObject(rootStage) {
						@Override
						protected void onTouch() {
							super.onTouch();
							showProfileScene(helper.help.helperCode);
						}
					};
					obj.userIconId = helper.iconId;
					obj.type = UserInfoObject.UserType.valueOf(helper.state);
					obj.rank = helper.level;
					obj.name = helper.name;
					obj.code = helper.help.helperCode;
					obj.nicknameId = helper.nicknameId;
					userInfoObjectList.add(obj);
				}
			}
		} else if (eventHelpers != null) {
			for (final com.tallerex.kasukabecity.api.defenceevent.defence.help.model.Helper helper : eventHelpers) {
				if (helper != null) {
					final UserInfoObject obj = new UserInfoObject(rootStage) {
						@Override
						protected void onTouch() {
							super.onTouch();
							showProfileScene(helper.help.helperCode);
						}
					};
					obj.userIconId = helper.iconId;
					obj.type = UserInfoObject.UserType.valueOf(helper.state);
					obj.rank = helper.level;
					obj.name = helper.name;
					obj.code = helper.help.helperCode;
					obj.nicknameId = helper.nicknameId;
					userInfoObjectList.add(obj);
				}
			}
		}
		return userInfoObjectList;
	}

	/**
	 * Stops repeated taps from starting more fetches while one is running or a profile is open. It
	 * is cleared when the fetch fails or the profile scene closes.
	 */
	private boolean isShowProfileScene = false;

	private void showProfileScene(String helperCode) {
		if (isShowProfileScene) {
			return;
		}
		isShowProfileScene = true;
		Social2DataManager.fetchFriendValley(rootStage, helperCode, new Social2DataManager.SocialCallback<GameData>() {
			@Override
			public void onSuccess(final GameData gameData) {
				// The profile scene is created through runGameThread so it is built on the game
				// thread regardless of which thread delivers the callback.
				rootStage.environment.runGameThread(new Runnable() {
					public void run() {
						new ProfileEditScene(rootStage, gameData) {
							@Override
							public void closeScene() {
								super.closeScene();
								// Cleared only after the profile closes, which allows another row
								// to open a profile again.
								isShowProfileScene = false;
							};
						}.showScene(DefenceHelpDialog.this);
					}
				});
			}

			@Override
			public void onFailure(int statusCode, GameData errorBody) {
				// On failure the flag is simply reset, with no error shown, so the row can be
				// tapped again.
				isShowProfileScene = false;
			}
		});
	}
}
