/*
 * Shows a small question-mark button that opens a help web page for a screen. Each PageType
 * carries the page slug that goes into the help URL. Clicking builds a FramedWebViewScene with a
 * fixed voice clip and a help header, then shows it over the parent scene. The click does nothing
 * while a story is active, unless the button was made for a tutorial.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.constant.Url;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;

public class QuestionButton extends AbstractButton {

	public static enum PageType {

		EXPLORE("01_explore"), RECYCLE("02_freemarket_sell"), TRADE("03_freemarket_trade"), COLLECTION("04_collection"), POST(
				"05_post"), BOSS_SELECT("06_boss"), BATTLE_CONFIRMATION("07_boss_pre"), ORGANIZATION("08_d_formation"), DEFENCE_HOUSE(
						"09_d_base"), EXPEDITION_HOUSE("10_s_base"), WAREHOUSE_PRODUCT("11_item_depot"), WAREHOUSE_SHELF("12_shelf"), WAREHOUSE_CROP(
								"13_crops_depot"), SHOP("14_shop"), CUSTOM("15_function"), REFORM(
										"16_reform_list"), MOVE_TOOL("17_storage"), PAINT_FRAME_LIST("18_decopaint_workbench"), PAINT_LIST(
										"19_paintdeco_list");

		/**
		 * This is the slug passed to Url.getQuestionUrl along with the session language.
		 */
		private final String url;

		private PageType(String url) {
			this.url = url;
		}
	}

	/**
	 * A new scene is stored here on each accepted click and replaces the one before.
	 */
	public FramedWebViewScene helpScene;
	private SceneObject parent;
	private PageType page;
	private Runnable onShowAnimationComplete;
	private Runnable onClickCloseButton;
	private boolean isTutorial;

	public QuestionButton(SceneObject parent, PageType page) {
		// Without a tutorial, neither callback is set.
		this(parent, page, null, null, false);
	}

	public QuestionButton(SceneObject parent, PageType page, Runnable onShowAnimationComplete, Runnable onClickCloseButton, boolean isTutorial) {
		// The region is fetched by a static helper because instance members cannot be used before
		// super() returns.
		super(parent.rootStage, findRegion(parent.rootStage));
		this.parent = parent;
		this.page = page;
		this.onShowAnimationComplete = onShowAnimationComplete;
		this.onClickCloseButton = onClickCloseButton;
		this.isTutorial = isTutorial;
	}

	@Override
	public void init() {
		super.init();
		shadow.setVisible(false);
		// The button is scaled to 40 units wide. For example, a region 80 wide gives a scale of
		// 0.5.
		setScale(40f / getWidth());
	}

	@Override
	public void onClick() {
		// A tutorial button opens help even while a story is active; otherwise the story must be
		// inactive.
		if (isTutorial || !rootStage.gameData.sessionData.storyActive) {
			String url = Url.getQuestionUrl(rootStage.gameData.sessionData.lang, page.url);
			helpScene = new FramedWebViewScene(rootStage, url, onShowAnimationComplete, onClickCloseButton, isTutorial) {
				@Override
				protected String getVoiceName() {
					return "voice/shinchan_1017.mp3";
				}

				@Override
				protected void header(Group group) {
					TextureAtlas infoAtlas = rootStage.assetManager.get("image/info.txt", TextureAtlas.class);
					AtlasImage header = new AtlasImage(infoAtlas.findRegion("info_text_help"));
					header.setScale(0.65f);
					group.addActor(header);
					// The header is centred on the group's top edge, then raised by 45% of its
					// unscaled height so it sits over the frame.
					PositionUtil.setAnchor(header, Align.center | Align.top, 0, header.getHeight() * 0.45f);
				}
			};
			helpScene.showScene(parent);
		}
	}

	static final AtlasRegion findRegion(RootStage rootStage) {
		return rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class).findRegion("common_button_question");
	}

}
