/*
 * Base class for the content panel shown under each mission tab. It keeps the root stage and its
 * owning MissionScene, and init sizes it to 680×440. setAnimation stores an animation flag and an
 * AnimationListener that carries two explore IDs and an event flag; MissionTab forwards these
 * values from MissionScene.
 */
package com.tallerex.kasukabecity.scene.mission;

import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.framework.RootStage;

public abstract class AbstractMissionTabContent extends AbstractComponent {

	protected final RootStage rootStage;

	protected final MissionScene parent;

	private static final int PREF_WIDTH = 680;
	private static final int PREF_HEIGHT = 440;

	protected boolean animation;
	protected AnimationListener animationListener;

	public AbstractMissionTabContent(RootStage rootStage, MissionScene parent, MissionTab.MissionTabType tabType) {
		this.rootStage = rootStage;
		this.parent = parent;
		// MissionScene finds a panel in its content group by this name, so each tab type's panel
		// needs a distinct name.
		setName(tabType.name());
	}

	@Override
	public void init() {
		this.setSize(PREF_WIDTH, PREF_HEIGHT);
	}

	void setAnimation(boolean animation, AnimationListener animationListener) {
		this.animation = animation;
		this.animationListener = animationListener;
	}

	public static class AnimationListener {
		public int dailyExploreId;
		public int exploreId;
		public boolean event;

		public AnimationListener(int dailyExploreId, int exploreId, boolean event) {
			this.dailyExploreId = dailyExploreId;
			this.exploreId = exploreId;
			this.event = event;
		}
	}
}
