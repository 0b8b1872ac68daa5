/*
 * Draws one user card in the social lists: character images, a letter background, level, name,
 * code, a follow-status icon and a blinking new mark. A Social2UserComponentModel built in the
 * constructor creates the character pair and handles taps, and it reaches back into the card
 * through the layer methods. init must run once before refresh, refreshByUser or lazyLoad, since
 * they use the character pair, labels and follow status it creates. lazyLoad then attaches the
 * character images through a deferred action. Subclasses decide whether the background is flipped
 * and supply the valley animation callbacks.
 */
package com.tallerex.kasukabecity.scene.social.tab.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.social.FollowExecutor;
import com.tallerex.kasukabecity.scene.social.FriendListFactory;
import com.tallerex.kasukabecity.scene.social.model.Social2Model;
import com.tallerex.kasukabecity.scene.social.model.Social2User;
import com.tallerex.kasukabecity.scene.social.view.FriendViewFarmScene;

abstract public class Social2UserComponent extends AbstractComponent implements Social2UserComponentLayer {
	public static final float WIDTH = 210f;
	public static final float HEIGHT = 170f;
	private Social2UserComponentModel componentModel;
	private Social2FollowStatusComponent followStatus;

	private Social2UserComponentModel.CharacterPair charaPair;

	private AtlasImage letterImage;

	private Array<Disposable> disposables = new Array<>();
	private final RootStage rootStage;

	final Social2Model model;
	FriendViewFarmScene friendScene;

	/** 表示するキャラクター画像のインデックス */
	int charaImageIndex;

	/** ユーザーデータ */
	Social2User user;

	private LabelObject userName;
	private AtlasImage newMark;
	private LabelObject userId;
	private LabelObject level;

	private boolean useNewMark = false;

	public Social2UserComponent(RootStage rootStage,
	                            Social2User user,
	                            Social2Model model, int charaImageIndex,
	                            FriendListFactory friendListFactory,
	                            FollowExecutor followExecutor) {
		this.rootStage = rootStage;
		this.user = user;
		this.charaImageIndex = charaImageIndex;
		this.model = model;
		componentModel = new Social2UserComponentModel(this, rootStage, friendListFactory, followExecutor);
	}

	@Override
	public void init() {
		setSize(WIDTH, HEIGHT);
		// Only children receive touches, so taps land on the tap area, the follow icon or
		// later-added actors, never on the card itself.
		setTouchable(Touchable.childrenOnly);


		// ComponentModelでキャラクターを初期化して取得
		charaPair = componentModel.initializeUserObject();

		TextureAtlas socialAtlas = rootStage.assetManager.get("image/social.txt", TextureAtlas.class);
		// タップ領域
		Group tapArea = new Group();
		// The tap area is 10 narrower than the card and shifted 5 right, leaving a 5-wide margin
		// on each side. It is added first, so actors added after it win hits where they overlap.
		tapArea.setSize(WIDTH - 10, HEIGHT);
		tapArea.addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				super.tap(event, x, y, count, button);
				onTapFriendViewFarm();
			}
		});
		addActor(tapArea);
		PositionUtil.setAnchor(tapArea, Align.bottomLeft, 5f, 0f);

		// 背景
		letterImage = new AtlasImage(socialAtlas.findRegion("social_friend_tab")) {
			@Override
			public void draw(Batch batch, float alpha) {
				ShadowUtils.drawShadow(this, this.sprite, batch, alpha, 0.2f, 3.0f, -3.0f);
				super.draw(batch, alpha);
			}
		};
		letterImage.setScale(0.65f);
		addActor(letterImage);
		PositionUtil.setCenter(letterImage, 0f, 0f);
		// The flip follows the subclass's rule for the character image index and is applied again
		// on every refresh.
		letterImage.setVFlip(isVFlipBackground(charaImageIndex));

		// キャラクター画像の初期化
		componentModel.initCharacterImage();


		LabelObject levelLabel = new LabelObject(LabelObject.FontType.BOLD, 20);
		addActor(levelLabel);
		levelLabel.setText(LocalizeHolder.INSTANCE.getText("w_level"));
		PositionUtil.setAnchor(levelLabel, Align.bottom, 10f, 115f);

		LabelObject level = new LabelObject(LabelObject.FontType.BOLD, 40);
		level.setColor(new Color(0xff0a8fff));
		level.setAlignment(Align.center);
		addActor(level);
		this.level = level;
		PositionUtil.setAnchor(level, Align.bottom, 40f, 85f);

		// The icon starts from the model's status for this user's code, and its taps are handed to
		// the component model with the status at tap time.
		followStatus = new Social2FollowStatusComponent(rootStage, model.getStatusOf(user.code)) {
			@Override
			protected void onTap(int status) {
				componentModel.onTapFollowStatus(status);
			}
		};
		followStatus.setScale(1f);
		addActor(followStatus);
		disposables.add(followStatus);
		PositionUtil.setAnchor(followStatus, Align.bottomLeft, 20f, 5f);

		TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
		AtlasImage cut = new AtlasImage(commonAtlas.findRegion("common_line"));
		addActor(cut);
		cut.setScale(0.4f);
		PositionUtil.setAnchor(cut, Align.bottom, 0f, 63f);

		// Newマーク
		newMark = new AtlasImage(commonAtlas.findRegion("common_icon_new"));
		newMark.setScale(0.6f);
		addActor(newMark);
		PositionUtil.setAnchor(newMark, Align.topRight, -5f, -5f);
		// Blinks forever on a 2.3 s cycle: 0.2 s fade out, 0.5 s hidden, 0.2 s fade in, then 1.4 s
		// shown.
		newMark.addAction(Actions.forever(Actions.sequence(
				Actions.fadeOut(0.2f),
				Actions.delay(0.5f),
				Actions.fadeIn(0.2f),
				Actions.delay(1.4f)
		)));
		// Applies any enableNewMark or disableNewMark call made before init, when the mark did not
		// exist yet.
		newMark.setVisible(useNewMark);

		// ユーザー名
		LabelObject userName = new LabelObject(LabelObject.FontType.BOLD, 14);
		addActor(userName);
		this.userName = userName;
		PositionUtil.setAnchor(userName, Align.bottom, -15f, 50f);

		// ユーザーID
		LabelObject userId = new LabelObject(LabelObject.FontType.BOLD, 14);
		addActor(userId);
		this.userId = userId;
		PositionUtil.setAnchor(userId, Align.bottom, -15f, 35f);

		// refreshWith below skips updateBy when given the same user object, so the labels are
		// filled here for the initial user.
		if(user != null) {
			updateBy(user);
		}

		refreshWith(user);
	}

	protected void onTapFriendViewFarm() {
		componentModel.onTapFriendViewFarm();
	}

	private void updateBy(Social2User user) {
		// ユーザーネーム
		userName.setText(user.name);
		// Names wider than 95 are shrunk to fit: a preferred width of 190 at font scale 1 gives
		// scale 0.5.
		if (95f < userName.getPrefWidth()) {
			userName.setFontScale(userName.getFontScaleX() * 95f / userName.getPrefWidth());
		}

		// ユーザーID
		String id = String.format("(%s)", String.valueOf(user.code));
		// The code is shown in parentheses, so 1234 becomes (1234).
		userId.setText(id);

		// レベル
		String l = String.valueOf(user.level);
		level.setText(l);

		// This sets the icon from the user's own status; refreshWith then overrides it with the
		// model's status for the same code.
		followStatus.update(user.status);
	}

	public Social2User getShowingUser() {
		return user;
	}

	public void setFriendListFactory(FriendListFactory friendListFactory) {
		this.componentModel.friendListFactory = friendListFactory;
	}

	public void enableNewMark() {
		useNewMark = true;
		if (newMark != null) {
			newMark.setVisible(true);
		}
	}

	public void disableNewMark() {
		useNewMark = false;
		if (newMark != null) {
			newMark.setVisible(false);
		}
	}

	public void refresh() {
		refreshWith(user);
	}

	public void refreshByUser(Social2User user) {
		refreshWith(user);
	}

	private void refreshWith(Social2User user) {
		// Compares references, so passing the same user object keeps the labels unchanged while
		// the status, images and icons below are still refreshed.
		if(this.user != user) {
			this.user = user;
			updateBy(user);
		}

		componentModel.initCharacterImage();

		int status;
		// Status is read from the model by user code, not from the user object, and it drives both
		// the character face and the follow icon.
		status = model.getStatusOf(this.user.code);

		// char image
		boolean isFollowFriend = status == 3;
		// Status 3 shows the smiling image and hides the normal one; any other status does the
		// opposite.
		charaPair.normal.setVisible(!isFollowFriend);
		charaPair.normal.applyStatus(status);
		charaPair.smile.setVisible(isFollowFriend);
		charaPair.smile.applyStatus(status);
		// An icon id of 0 is replaced with 100101 for both images.
		charaPair.normal.updateIcon(user.iconId == 0 ? 100101 : user.iconId);
		charaPair.smile.updateIcon(user.iconId == 0 ? 100101 : user.iconId);

		// follow status
		followStatus.refresh(status);
		letterImage.setVFlip(isVFlipBackground(charaImageIndex));

		// A friend farm scene is refreshed only after setFriendScene has linked one.
		if (friendScene != null) {
			friendScene.refresh();
		}
	}

	protected abstract boolean isVFlipBackground(int charaImageIndex);

	@Override
	public void lazyLoad(final Social2User currentUser) {
		// Runs as an action on this component's next act. The images are added after every other
		// child, so they are drawn and hit above the rest of the card.
		addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				charaPair.normal.updateIcon(currentUser.iconId == 0 ? 100101 : currentUser.iconId);
				charaPair.smile.updateIcon(currentUser.iconId == 0 ? 100101 : currentUser.iconId);
				addActor(charaPair.normal);
				addActor(charaPair.smile);
				PositionUtil.setAnchor(charaPair.normal, Align.bottom, 60f, 105f);
				PositionUtil.setAnchor(charaPair.smile, Align.bottom, 60f, 105f);

				// Visibility here follows the passed user's own status, while applyStatus uses the
				// model's status for that user's code.
				boolean isFollowFriend = currentUser != null && currentUser.status == 3;
				charaPair.normal.setVisible(!isFollowFriend);
				charaPair.smile.setVisible(isFollowFriend);
				if (currentUser != null) {
					charaPair.normal.applyStatus(model.getStatusOf(currentUser.code));
					charaPair.smile.applyStatus(model.getStatusOf(currentUser.code));
				}
			}
		}));
	}

	@Override
	public Social2User getUser() {
		return user;
	}

	@Override
	public Social2Model getModel() {
		return model;
	}

	@Override
	public void setFriendScene(FriendViewFarmScene friendScene) {
		this.friendScene = friendScene;
	}
}
