/*
 * Builds one 210×170 tile of the development-score ranking from a single ranker record: background
 * art that depends on rank and list position, the user icon, a follow-status word, a rank badge,
 * the score, the name and the code. All parts are created in init(), and their add order sets both
 * draw order and which child gets a tap first. Taps on the tile open the user's farm view through
 * componentModel and notify postVisitedSomeonesValleyListener. refresh() re-reads the follow
 * status from the model and updates the user record, the follow control, the status word and any
 * open farm view.
 */
package com.tallerex.kasukabecity.scene.social.tab.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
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
import com.tallerex.kasukabecity.scene.social.Social2DataManager;
import com.tallerex.kasukabecity.scene.social.Social2Scene;
import com.tallerex.kasukabecity.scene.social.model.Social2DevelopmentRanker;
import com.tallerex.kasukabecity.scene.social.model.Social2Model;
import com.tallerex.kasukabecity.scene.social.model.Social2User;
import com.tallerex.kasukabecity.scene.social.view.FriendViewFarmScene;

/**
 * ソーシャル2 - 発展度タブ - ランキング個別コンポーネント.<br>
 * 親から指定した発展度ランキング情報を基に表示する.
 */
public class Social2DevelopmentRankerComponent extends AbstractComponent implements Social2UserComponentLayer {
	/** アイコンIDが0の場合の既定アイコンID. */
	private static final int DEFAULT_USER_ID = 100101;
	/** コンポーネントの高さ. */
	static final float HEIGHT = 170;
	/** コンポーネントの幅. */
	private static final float WIDTH = 210;

	/**
	 * Scale for the user icon, passed to setScale in initUserIcon.
	 */
	private static final float USERICON_SCALE = 2.52f / TextureAtlasConstants.REMOTE_SCALE;

	/**
	 * Disposed by dispose(). Only the follow-status control is registered here, and only on tiles
	 * for other users.
	 */
	private final Array<Disposable> disposables = new Array<Disposable>();

	/** ルートステージ. */
	private final RootStage rootStage;
	/**
	 * Farm viewing is turned off on this scene when the valley animation finishes and turned back
	 * on when it closes.
	 */
	private final Social2Scene social2Scene;
	/** 発展度ランカーモデル. */
	private final Social2DevelopmentRanker ranker;
	/** ソーシャルモデル. */
	private final Social2Model model;
	/** フォロステータスコンポーネント. */
	private Social2FollowStatusComponent followStatus;
	/** ユーザレコード. */
	private final Social2User user;

	/**
	 * Assigned by create() right after the constructor, because the model needs a reference to
	 * this component. It stays null if the constructor is used alone, and both tap handlers call
	 * it.
	 */
	private Social2UserComponentModel componentModel;

	/**
	 * Called after each tap on the touch area, once componentModel has handled it.
	 */
	private PostVisitedSomeonesValleyListener postVisitedSomeonesValleyListener;
	
	/** ユーザアイコン. */
	private AtlasImage iconImage;
	/** ユーザアイコンラインイメージ. */
	private AtlasImage letterImage;
	/** ユーザアイコンラインの背景イメージ. */
	private AtlasImage letterBackgroundImage;
	/**
	 * Null while the follow status is NONE. updateUserStatusIcon creates or removes it as the
	 * status changes.
	 */
	private AtlasImage statusImage;
	private AtlasImage developmentRank;
	private LabelObject developmentScoreCaption;
	private LabelObject developmentScore;
	/** ユーザ名ラベル. */
	private LabelObject userName;
	/** ユーザIDラベル. */
	private LabelObject userId;
	/** 農園閲覧Scene. */
	FriendViewFarmScene friendScene;
	
	/**
	 * コンストラクタ.
	 * @param rootStage	ルートステージ
	 * @param model		モデル
	 */
	private Social2DevelopmentRankerComponent(RootStage rootStage, Social2Scene social2Scene,
			Social2DevelopmentRanker ranker,
			Social2Model model,
			PostVisitedSomeonesValleyListener postVisitedSomeonesValleyListener) {
		this.rootStage = rootStage;
		this.social2Scene = social2Scene;
		this.ranker = ranker;
		this.model = model;
		this.postVisitedSomeonesValleyListener = postVisitedSomeonesValleyListener;
		// Built once from the ranker. refresh() later overwrites its status from the model.
		this.user = newSocial2User();
	}

	/**
	 * The only way to get a working instance: it builds the component first, then a component
	 * model that holds a reference back to it.
	 */
	public static Social2DevelopmentRankerComponent create(RootStage rootStage, Social2Scene scene, Social2DevelopmentRanker ranker,
			Social2Model model, FriendListFactory friendListFactory, PostVisitedSomeonesValleyListener postVisitedSomeonesValleyListener,
			FollowExecutor followExecutor) {
		Social2DevelopmentRankerComponent component = new Social2DevelopmentRankerComponent(rootStage, scene, ranker, model, postVisitedSomeonesValleyListener);
		component.componentModel = new Social2UserComponentModel(component, rootStage, friendListFactory, followExecutor);
		return component;
	}
	
	private Social2User newSocial2User() {
		return new Social2User(ranker.code, ranker.name, ranker.level, 0L, 0, ranker.iconId, ranker.nicknameId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init() {
		setSize(WIDTH, HEIGHT);
		// The tile itself is never hit. Only its children are, so taps land on the touch group or
		// the follow-status control.
		setTouchable(Touchable.childrenOnly);
		// 矩形全体のタッチ領域
		initTouchArea();
		// ユーザアイコンライン絵
		initLetterImage();
		initLetterBackground();
		// 境界線絵
		initBorderLine();
		// ユーザアイコン絵
		initUserIcon();
		// ユーザステータスアイコン絵
		initUserStatusIcon();
		// ユーザランク絵
		initRank();
		// 発展度スコア見出しラベル
		initDevelopmentScoreCaption();
		// 発展度スコアラベル
		initDevelopmentScore();
		// フォロステータス
		initFollowStatus();
		// ユーザ名ラベル
		initUserName();
		// ユーザIDラベル
		initUserId();
	}

	/**
	 * 矩形全体のタッチ領域.<br>
	 */
	private void initTouchArea() {
		// 自分自身ならタッチ領域を作らない
		if (ranker.code.equals(rootStage.gameData.coreData.code)) {
			// The player's own entry gets no touch area, so tapping it does nothing.
			return;
		}
		Group group = new Group();
		// Width 200 anchored 5 from the left, so the area covers x 5 to 205 of the 210-wide tile.
		group.setSize(WIDTH - 10.0f, HEIGHT);
		group.addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				super.tap(event, x, y, count, button);
				componentModel.onTapFriendViewFarm();
				postVisitedSomeonesValleyListener.update();
			}
		});
		addActor(group);
		PositionUtil.setAnchor(group, Align.bottomLeft, 5, 0);
	}

	/**
	 * ユーザアイコンラインイメージ.<br>
	 */
	private void initLetterImage() {
		TextureAtlas atlas = rootStage.assetManager.get("image/social.txt", TextureAtlas.class);
		letterImage = new AtlasImage(atlas.findRegion("social_friend_tab")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn before the sprite so the image covers it.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.2f, 3.0f, -3.0f);
				super.draw(batch, parentAlpha);
			}
		};
		letterImage.setScale(0.65f);
		addActor(letterImage);
		PositionUtil.setCenter(letterImage, 0, 0);
		// Alternating background: even indices draw upright and odd indices draw flipped, e.g.
		// index 3 gives 3 % 2 = 1, so it is flipped.
		letterImage.setVFlip(isVFlipBackground());
	}

	private boolean isVFlipBackground() {
		return ranker.index % 2 != 0;
	}

	private void initLetterBackground() {
		letterBackgroundImage = findLetterBackgroundAtlasImage();
		// Only ranks 1 to 3 have a background, e.g. rank 2 loads "social_develop_bg2". Ranks that
		// tie share the same art.
		if (letterBackgroundImage == null) {
			return;
		}
		letterBackgroundImage.setScale(0.65f);
		addActor(letterBackgroundImage);
		PositionUtil.setCenter(letterBackgroundImage, 0, 0);
	}

	private AtlasImage findLetterBackgroundAtlasImage() {
		TextureAtlas atlas = rootStage.assetManager.get("image/social.txt", TextureAtlas.class);
		switch (ranker.rank) {
		case 1:
		case 2:
		case 3: return new AtlasImage(atlas.findRegion("social_develop_bg" + ranker.rank));
		default: return null;
		}
	}
	
	/**
	 * 境界線絵.<br>
	 */
	private void initBorderLine() {
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
		AtlasImage borderLineImage = new AtlasImage(atlas.findRegion("common_line"));
		addActor(borderLineImage);
		borderLineImage.setScale(0.4f);
		// Scaled before anchoring so the anchor uses the scaled size.
		PositionUtil.setAnchor(borderLineImage, Align.bottom, 0, 63);
	}

	/**
	 * ユーザアイコン絵.<br>
	 */
	private void initUserIcon() {
		TextureAtlas.AtlasRegion iconRegion = findIconAtlasRegion();
		iconImage = new AtlasImage(iconRegion);
		iconImage.setScale(USERICON_SCALE);
		addActor(iconImage);
		PositionUtil.setAnchor(iconImage, Align.bottom, -40, 73);
	}

	private TextureAtlas.AtlasRegion findIconAtlasRegion() {
		// An icon id of 0 falls back to the default id.
		int iconId = ranker.iconId == 0 ? DEFAULT_USER_ID : ranker.iconId;
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.SOCIAL_ICON, TextureAtlas.class);
		// Three lookups in order: the requested icon, then "icon100001", then "icon100101". The
		// result can still be null if none of the three regions exist.
		TextureAtlas.AtlasRegion iconRegion = atlas.findRegion("icon" + iconId);
		if (iconRegion != null) {
			return iconRegion;
		}
		iconRegion = atlas.findRegion("icon" + 100001);
		if (iconRegion != null) {
			return iconRegion;
		}
		return atlas.findRegion("icon" + 100101);
	}

	/**
	 * ユーザステータスアイコン絵.<br>
	 */
	private void initUserStatusIcon() {
		TextureAtlas.AtlasRegion statusRegion = findUserStatusIconRegion();
		if (statusRegion == null) {
			return;
		}
		statusImage = new AtlasImage(statusRegion);
		statusImage.setScale(0.8f);
		addActor(statusImage);
		PositionUtil.setAnchor(statusImage, Align.bottom, -44, 57);
	}

	private TextureAtlas.AtlasRegion findUserStatusIconRegion() {
		TextureAtlas atlas = rootStage.assetManager.get("image/social.txt", TextureAtlas.class);
		Social2DataManager.Social2UserStatus userStatus = Social2DataManager.getSocial2UserStatus(model, ranker.code);
		// NONE yields null so no status word is shown. Any other enum value fails fast with
		// IllegalStateException.
		switch (userStatus) {
		case FRIEND: return atlas.findRegion("social_word_friend");
		case FOLLOWING: return atlas.findRegion("social_word_follow");
		case FOLLOWER: return atlas.findRegion("social_word_follwers");
		case NONE: return null;
		default: throw new IllegalStateException();
		}
	}

	/**
	 * 発展度ランク絵.<br>
	 */
	private void initRank() {
		developmentRank = findRankAtlasImage();
		if (developmentRank == null) {
			return;
		}
		developmentRank.setScale(0.55f);
		addActor(developmentRank);
		PositionUtil.setAnchor(developmentRank, Align.bottom, 40, 110);
		// Ranks above 3 share the generic "label4" badge with the number printed over it, e.g.
		// rank 7 shows label4 plus "7".
		if (ranker.rank > 3) {
			LabelObject rankerLabel = new LabelObject(LabelObject.FontType.BOLD, 18);
			rankerLabel.setAlignment(Align.center);
			rankerLabel.setText(String.valueOf(ranker.rank));
			rankerLabel.pack();
			addActor(rankerLabel);
			PositionUtil.setAnchor(rankerLabel, Align.bottom, 19, 118);
		}
	}

	private AtlasImage findRankAtlasImage() {
		TextureAtlas atlas = rootStage.assetManager.get("image/social.txt", TextureAtlas.class);
		// Local subclass so both badge cases draw the same drop shadow as the letter image.
		class RankAtlasImage extends AtlasImage {
			public RankAtlasImage(TextureAtlas.AtlasRegion region) {
				super(region);
			}

			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.2f, 3.0f, -3.0f);
				super.draw(batch, parentAlpha);
			}
		}
		switch (ranker.rank) {
		case 1:
		case 2:
		case 3: return new RankAtlasImage(atlas.findRegion("social_develop_label" + ranker.rank));
		// Every rank outside 1 to 3 uses the generic badge.
		default: return new RankAtlasImage(atlas.findRegion("social_develop_label" + 4));
		}
	}

	/**
	 * 発展度スコア見出しラベル.<br>
	 */
	private void initDevelopmentScoreCaption() {
		developmentScoreCaption = new LabelObject(LabelObject.FontType.BOLD, 14);
		String caption = LocalizeHolder.INSTANCE.getText("s_text31");
		developmentScoreCaption.setText(caption);
		addActor(developmentScoreCaption);
		PositionUtil.setAnchor(developmentScoreCaption, Align.bottom, 0, 100);
	}

	/**
	 * 発展度スコアラベル.<br>
	 */
	private void initDevelopmentScore() {
		developmentScore = new LabelObject(LabelObject.FontType.BOLD, 27);
		String developmentScoreText = String.format("%d", ranker.developmentScore);
		developmentScore.setText(developmentScoreText);
		developmentScore.setAlignment(Align.right);
		// Colour is given as a packed RGBA8888 int.
		developmentScore.setColor(new Color(0xff0a8fff));
		addActor(developmentScore);
		// Right-aligned at 85 right of bottom centre (WIDTH / 2 − 20 = 105 − 20).
		PositionUtil.setAnchor(developmentScore, Align.bottom, WIDTH / 2.0f - 20, 80);
	}

	/**
	 * フォロステータス.<br>
	 * 自分自身なら生成しない.
	 */
	private void initFollowStatus() {
		// Same self check as the touch area: no follow control on the player's own tile.
		if (ranker.code.equals(rootStage.gameData.coreData.code)) {
			return;
		}
		Social2DataManager.Social2UserStatus userStatus = Social2DataManager.getSocial2UserStatus(model, ranker.code);
		int followStatusCode = userStatus.toCode();
		// A tap passes the new status code to componentModel, which does the follow or unfollow
		// work.
		followStatus = new Social2FollowStatusComponent(rootStage, followStatusCode) {
			@Override
			protected void onTap(int newStatus) {
				componentModel.onTapFollowStatus(newStatus);
			}
		};
		followStatus.setScale(1.0f);
		followStatus.update(followStatusCode);
		addActor(followStatus);
		// Registered so dispose() releases it along with the tile.
		disposables.add(followStatus);
		PositionUtil.setAnchor(followStatus, Align.bottomLeft, 20, 5);
	}

	/**
	 * ユーザ名ラベル.<br>
	 */
	private void initUserName() {
		userName = new LabelObject(LabelObject.FontType.BOLD, 14);
		userName.setText(ranker.name);
		float expectWidth = 95;
		// Names wider than 95 px are shrunk to fit and never enlarged. For example, a preferred
		// width of 190 multiplies the font scale by 95 / 190 = 0.5.
		if (userName.getPrefWidth() > expectWidth) {
			userName.setFontScale(userName.getFontScaleX() * expectWidth / userName.getPrefWidth());
		}
		addActor(userName);
		PositionUtil.setAnchor(userName, Align.bottom, -15, 50);
	}

	/**
	 * ユーザIDラベル.
	 */
	private void initUserId() {
		userId = new LabelObject(LabelObject.FontType.BOLD, 14);
		String userIdText = String.format("(%s)", String.valueOf(ranker.code));
		userId.setText(userIdText);
		addActor(userId);
		PositionUtil.setAnchor(userId, Align.bottom, -15, 35);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		for (Disposable disposable : disposables) {
			disposable.dispose();
		}
	}

	/**
	 * 最新のフォロー状態で表示を更新する.
	 */
	public void refresh() {
		// The status must be updated first, because the follow control reads user.status on the
		// next line.
		updateUserStatus();
		if (followStatus != null) {
			followStatus.update(user.status);
		}
		updateUserStatusIcon();
		updateFriendScene();
	}

	private void updateUserStatus() {
		Social2DataManager.Social2UserStatus userStatus = Social2DataManager.getSocial2UserStatus(model, ranker.code);
		user.status = userStatus.toCode();
	}
	
	private void updateUserStatusIcon() {
		TextureAtlas.AtlasRegion statusRegion = findUserStatusIconRegion();
		if (statusRegion == null) {
			removeActor(statusImage);
			statusImage = null;
			return;
		}
		// A status that changes from NONE to a real value creates the image here. Otherwise only
		// its region is swapped.
		if (statusImage == null) {
			statusImage = new AtlasImage(statusRegion);
			statusImage.setScale(0.8f);
			addActor(statusImage);
			PositionUtil.setAnchor(statusImage, Align.bottom, -44, 57);
		}
		statusImage.updateAtlasRegion(statusRegion);
	}

	private void updateFriendScene() {
		if (friendScene != null) {
			// Set through setFriendScene while this user's farm view is open. Null otherwise.
			friendScene.refresh();
		}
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
	public void lazyLoad(Social2User user) {

	}

	@Override
	public void setFriendScene(FriendViewFarmScene friendScene) {
		this.friendScene = friendScene;
	}

	@Override
	public void onShowValleyAnimationComplete() {
		// 農園閲覧シーン表示完了時に農園閲覧を無効化する
		social2Scene.disableFarmViewing();
	}

	@Override
	public void onCloseValleyAnimation() {
		social2Scene.enableFarmViewing();
	}

	/**
	 * ソーシャルで誰かの村を見ることを通知するリスナー
	 */
	public interface PostVisitedSomeonesValleyListener {
		void update();
	}
}
