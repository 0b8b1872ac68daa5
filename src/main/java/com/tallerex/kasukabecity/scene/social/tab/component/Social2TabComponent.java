/*
 * Builds the social screen's tab bar: six tab buttons, a background stretched to the game width,
 * and a content area whose tab pages are created on first use and then kept. init must run before
 * any other method, since it fills the tab array and creates the content area; it then opens tab 0
 * after a short delay. showTab switches the selection, hides every cached page and shows the
 * chosen one, while updateContents and dispose reach only pages already created.
 */
package com.tallerex.kasukabecity.scene.social.tab.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.social.Social2DataManager;
import com.tallerex.kasukabecity.scene.social.Social2Scene;
import com.tallerex.kasukabecity.scene.social.Social2Tab;
import com.tallerex.kasukabecity.scene.social.Social2TabContent;
import com.tallerex.kasukabecity.scene.social.Social2TabManager;
import com.tallerex.kasukabecity.scene.social.model.Social2Model;
import com.tallerex.kasukabecity.scene.social.model.Social2User;

public class Social2TabComponent extends AbstractComponent {
	private final RootStage rootStage;
	private final FarmScene farmScene;
	private final Social2Scene parent;
	private final Social2Model model;
	private final IntMap<Social2TabContent> contents = new IntMap<>();
	private Group contentArea;

	private Social2Tab[] tabs = new Social2Tab[6];

	float scale;

	public Social2TabComponent(RootStage rootStage, FarmScene farmScene, Social2Scene parent,
	                                 Social2Model model) {
		this.rootStage = rootStage;
		this.farmScene = farmScene;
		this.parent = parent;
		this.model = model;
	}

	public void init() {
		TextureAtlas socialAtlas = rootStage.assetManager.get("image/social.txt");
		TextureAtlas.AtlasRegion bg = socialAtlas.findRegion("social_base");
		// The background region is scaled to fill the game width, and its height follows the same
		// factor; a region half the game width would give scale 2 and a doubled height.
		scale = RootStage.GAME_WIDTH / (float)bg.getRegionWidth();
		float height = bg.getRegionHeight();
		setSize(RootStage.GAME_WIDTH, scale * height);
		Logger.debug("social2 scale=" + scale);
		Logger.debug("social2 height=" + getHeight());

		for(int i = 0; i < tabs.length; i++) {
			Social2Tab tab = new Social2Tab(rootStage, this, i);
			addActor(tab);
			// Tabs sit 120 apart starting at x 360, so tab 5 lands at 960, all shifted left by the
			// notch offset; they are added before the background, so it is drawn over them.
			tab.setPosition(360 + i * 120 - PositionUtil.IPhoneX.getNotchOffset(), scale * 220f, Align.bottom);
			tab.setScale(scale);
			tab.setOrigin(Align.bottom);

			tabs[i] = tab;

		}
		// Runs only after the loop, because it reads every entry of the tab array.
		refreshTabBadges();

		AtlasImage bgImage = new AtlasImage(bg);
		addActor(bgImage);
		bgImage.setOrigin(Align.bottomLeft);
		bgImage.setScale(scale);

		contentArea = new Group();
		addActor(contentArea);
		contentArea.setSize(getWidth(), getHeight());

		addListener(new InputListener());

		// The first tab opens through an action, so it happens 0.1 s later on this component's
		// act, and that call also plays the select sound.
		addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
			@Override
			public void run() {
				showTab(0);
			}
		})));
	}

	public void refreshTabBadges() {
		for(int i = 0; i < tabs.length; i++) {
			tabs[i].setBadge(createBadgeNumber(i));
		}
	}

	public void updateContents(Social2Scene.UpdateEvent event, Social2User user) {

		for(IntMap.Entry<Social2TabContent> content : contents.entries()) {
			content.value.update(event, user);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		for(Social2Tab tab : tabs) {
			tab.dispose();
		}
		for(AbstractComponent content : contents.values()) {
			content.dispose();
		}
	}

	public void showTab(int tabIndex) {
		Logger.debug("show tab index=" + tabIndex);
		for(int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(tabIndex == i);
		}

		for(AbstractComponent component : contents.values()) {
			component.setVisible(false);
		}
		// Pages are created once per index, cached and added to the content area; later calls
		// reuse the cached page.
		Social2TabContent content = contents.get(tabIndex);
		if(content == null) {
			content = Social2TabManager.createTabContent(rootStage, farmScene, parent, tabIndex);
			contents.put(tabIndex, content);
			contentArea.addActor(content);
		}
		content.setVisible(true);

		rootStage.seManager.play("se/select.mp3");
	}

	/**
	 * バッジに表示する数を作成
	 */
    private int createBadgeNumber(int index) {
		int badgeNumber = -1;

		// バッジに表示する数を確定
		switch(index) {
			case 0:
			case 1:
			case 2: {
				badgeNumber = 0;
				break;
			}
			case 3: {
				// Only tab 3 can show a nonzero badge, the size of the new followers snapshot; the
				// -1 start value is never returned for indexes 0 to 5.
				badgeNumber = Social2DataManager.getNewFollowersIdsSnapshot(rootStage.gameData).size;
				break;
			}
			case 4:
			case 5: {
				badgeNumber = 0;
			}
		} // end of switch
		return badgeNumber;
	}
}
