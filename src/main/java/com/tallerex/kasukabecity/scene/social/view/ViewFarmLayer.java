/*
 * Renders a read-only farm from another player's GameData. showUserData rebuilds the tile objects
 * through TileUtil, creates wandering characters, then resets the zoom and centres the view.
 * refresh sorts the decorated tiles into the deco and land layers, and refreshChara runs every
 * frame to slot each character between decorations by depth. Five full-size child layers are
 * scaled together, and the owning ViewFarmScene's FarmScroll is read and moved during a pinch. A
 * pinch needs beginFarmScale to record the starting scale and scroll offset before farmZoom
 * applies ratios to them.
 */
package com.tallerex.kasukabecity.scene.social.view;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.entity.staticdata.Chara;
import com.tallerex.kasukabecity.entity.staticdata.CharaHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.TileUtil;
import com.tallerex.kasukabecity.logic.ExpeditionLogic;
import com.tallerex.kasukabecity.scene.farm.FarmScroll;
import com.tallerex.kasukabecity.scene.farm.farmlayer.DecoLayer;
import com.tallerex.kasukabecity.scene.farm.farmlayer.ExpansionLayer;
import com.tallerex.kasukabecity.scene.farm.farmlayer.FarmBgLayer;
import com.tallerex.kasukabecity.scene.farm.farmlayer.HatakeLayer;
import com.tallerex.kasukabecity.scene.farm.farmlayer.LandLayer;
import com.tallerex.kasukabecity.scene.farm.farmlayer.chara.FarmChara;
import com.tallerex.kasukabecity.scene.farm.farmlayer.chara.RandomWalkChara;

import java.util.Comparator;

public class ViewFarmLayer extends AbstractComponent {
	public FarmBgLayer bgLayer;
	public LandLayer landLayer;
	public HatakeLayer hatakeLayer;
	public DecoLayer decoLayer;
	public ExpansionLayer expansionLayer;
	
	private final RootStage rootStage;
	private final ViewFarmScene farmScene;
	public float farmScale = 1f;
	public Array<TileData> decoSort = new Array<TileData>();
	public Array<TileData> landSort = new Array<TileData>();
	public Array<FarmChara> farmCharas=new Array<FarmChara>();
	private Array<FarmChara> addCharas=new Array<FarmChara>();
	
	GameData currentUserData;

	/**
	 * Orders characters by ascending y. The float difference is truncated to int, so characters
	 * less than one unit apart compare as equal.
	 */
	public final Comparator<FarmChara> charaComparator = new Comparator<FarmChara>() {
		@Override
		public int compare(FarmChara o1, FarmChara o2) {
			float diffY = o1.getY() - o2.getY();
			return (int) (diffY);
		}
	};

	public ViewFarmLayer(RootStage rootStage, ViewFarmScene scene) {
		this.rootStage = rootStage;
		this.farmScene = scene;
		// Unscaled farm extent. setFarmScale multiplies both sides, so 0.75 gives 4914 by 2625.
		setSize(6552f, 3500f);
	}

	public void init() {
		expansionLayer = new ExpansionLayer(rootStage.assetManager);
		bgLayer = new FarmBgLayer(rootStage, rootStage.gameData, rootStage.assetManager);
		landLayer = new LandLayer(rootStage);
		hatakeLayer = new HatakeLayer(rootStage);
		decoLayer = new DecoLayer(rootStage);
		expansionLayer.setSize(6552f, 3500f);
		bgLayer.setSize(6552f, 3500f);
		landLayer.setSize(6552f, 3500f);
		decoLayer.setSize(6552f, 3500f);
		hatakeLayer.setSize(6552f, 3500f);

		// Children draw in insertion order, so landLayer is drawn first and decoLayer last, on top
		// of the others.
		addActor(landLayer);
		addActor(bgLayer);
		addActor(hatakeLayer);
		addActor(expansionLayer);
		addActor(decoLayer);

		// These are the libGDX gesture settings: a 15-unit half tap square, a 0.2 s tap interval,
		// a 0.5 s long press and a 1 s maximum fling delay.
		decoLayer.addListener(new ActorGestureListener(15, 0.2f, 0.5f, 1) {
			@Override
			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Pointer 1 is the second finger, so the zoom baseline is recorded the moment a
				// pinch begins.
				if (pointer == 1) {
					beginFarmScale();
				}
				super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void zoom(InputEvent event, float initialDistance, float distance) {
				farmZoom(initialDistance, distance);
			}
		});
		// Starts at 75%. setFarmScale skips the scroll layout if the scene has no scroll yet.
		setFarmScale(0.75f);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Re-placing characters every frame keeps their draw order correct as they walk past
		// decorations.
		refreshChara();
	}

	public void refresh() {
		// Collects only non-null tiles that carry a deco from the main grid. The sort uses
		// TileData's natural ordering, which also sets the order refreshChara walks.
		decoSort.clear();
		for (TileData[] td : currentUserData.tiles) {
			for (TileData tt : td) {
				if (tt != null && tt.deco != null) {
					decoSort.add(tt);
				}
			}
		}
		decoSort.sort();
		decoLayer.clearChildren();
		landLayer.clearChildren();

		for (TileData tt : decoSort) {
			TileUtil.addDecoObject(rootStage, decoLayer,landLayer,hatakeLayer, tt);
			tt.deco.setFlip(tt.is_flip);
			tt.deco.refresh();
		}

		landSort.clear();
		// The second grid, tiles2, goes through the same collect, sort and add pass and is kept in
		// landSort.
		for (TileData[] td : currentUserData.tiles2) {
			for (TileData tt : td) {
				if (tt != null && tt.deco != null) {
					landSort.add(tt);
				}
			}
		}
		landSort.sort();
		landLayer.clearChildren();
		for (TileData tt : landSort) {
			TileUtil.addDecoObject(rootStage, decoLayer, landLayer,hatakeLayer, tt);
			tt.deco.setFlip(tt.is_flip);
			tt.deco.refresh();
		}
		refreshChara();
		expansionLayer.refresh(currentUserData);
	}

	public void refreshChara() {
		// Working copy of the characters still to place. Each one is detached first so it can be
		// reinserted at its new depth.
		addCharas.clear();
		addCharas.addAll(farmCharas);
		for (FarmChara c : farmCharas) {
			c.remove();
		}
		addCharas.sort(charaComparator);
		
		// For each decoration in sorted order, characters whose sortValue is no greater than the
		// tile's are inserted just before that deco, so they draw beneath it. Tiles whose Shop
		// priority is 1 never act as a divider. Walking the list backwards lets removeValue drop
		// entries without skipping the next one.
		for (TileData tt : decoSort) {
			if (((Shop) ShopHolder.INSTANCE.findById(tt.id)).priority == 1) {
				continue;
			}
			for (int i = addCharas.size - 1; i >= 0; i--) {
				FarmChara c = addCharas.get(i);
				if (c.sortValue() <= tt.sortValue()) {
					decoLayer.addActorBefore(tt.deco, c);
					addCharas.removeValue(c, true);
				}
			}
			if (addCharas.size == 0) {
				break;
			}
		}
		// Characters that came after every decoration are appended last and draw above all of
		// them. When decoSort is empty, this is every character.
		for (FarmChara c : addCharas) {
			decoLayer.addActor(c);
		}
	}

	public void setupFarmChara(GameData userData) {
		farmCharas.clear();
		// Creates a walker for each initial character and each favorite id. If a constructor
		// throws, the error is logged and that character is left out, so the list can be shorter
		// than the ids.
		for (Chara c : CharaHolder.INSTANCE.findInitialCharacters()) {
			try {
				RandomWalkChara walkchara = new RandomWalkChara(rootStage, rootStage.assetManager, userData, farmScene.farmLogic, null, c.id);
				farmCharas.add(walkchara);
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
			}
		}
		for (Integer charaid : ExpeditionLogic.getFavoriteCharaIds(userData)) {
			try {
				RandomWalkChara walkchara = new RandomWalkChara(rootStage, rootStage.assetManager, userData, farmScene.farmLogic, null, charaid);
				farmCharas.add(walkchara);
			} catch (Exception e) {
				Logger.debug(e.getMessage(), e);
			}
		}
		// The cast holds because only RandomWalkChara instances are added above.
		for (int i = 0; i < farmCharas.size; i++) {
			RandomWalkChara c = (RandomWalkChara) farmCharas.get(i);
			c.randomPosition();
		}
	}

	/**
	 * Pinch baseline, written by beginFarmScale and read by setFarmScale.
	 */
	float startScale;
	float startX, startY;

	public void farmZoom(float initialDistance, float distance) {
		// A negative initial distance only resets the baseline and does not scale.
		if (initialDistance < 0) {
			beginFarmScale();
			return;
		}
		// Passes the ratio of the current finger distance to the initial one, for example 300 /
		// 200 = 1.5.
		setFarmScale(distance / initialDistance, startScale, startX, startY);
	}

	public void setFarmScale(float newScale, float sclale, float x, float y) {
		float scale = this.farmScale;
		// The scale is relative to the pinch start: a startScale of 0.75 times a ratio of 1.5
		// gives 1.125, which is clamped to 1. If the scale is already at that bound, the method
		// returns early, so repeated events at the limit change nothing.
		newScale = startScale * (newScale);
		if (newScale > 1) {
			if (Math.abs(scale - 1) < 0.001f) {
				return;
			}
			newScale = 1;
		}
		if (newScale < 0.4f) {
			if (Math.abs(scale - 0.4f) < 0.001f) {
				return;
			}
			newScale = 0.4f;
		}
		// 縮小率
		float invScale = newScale / scale;

		// Keeps the viewport centre on the same farm point. With a 1000-wide scroll at scrollX 500
		// the centre is 1000. Zooming from 0.75 to 1 gives invScale 1.333, so the centre moves to
		// 1333 and the new scrollX is 833.
		FarmScroll scroll = farmScene.scroll;
		float baseX = scroll.getWidth() / 2f;
		float baseY = scroll.getHeight() / 2f;
		float cameraX = baseX + scroll.getScrollX();
		float cameraY = baseY + scroll.getScrollY();

		setFarmScale(newScale);
		x = cameraX * invScale;
		y = cameraY * invScale;
		x -= scroll.getWidth() / 2f;
		y -= scroll.getHeight() / 2f;
		scroll.setScrollX(x);
		scroll.setScrollY(y);
		scroll.updateVisualScroll();
	}

	public void setFarmScale(float newScale) {
		this.farmScale = newScale;
		// The layer's own size is scaled so the scroll pane sees the zoomed extent. The children
		// keep their unscaled size and are scaled only visually.
		setSize(6552f * farmScale, 3500f * farmScale);
		bgLayer.setScale(farmScale);
		expansionLayer.setScale(farmScale);
		landLayer.setScale(farmScale);
		hatakeLayer.setScale(farmScale);
		decoLayer.setScale(farmScale);
		if (farmScene.scroll != null) {
			farmScene.scroll.layout();
		}
	}

	public void dispose() {
		bgLayer.dispose();
		expansionLayer.dispose();
		decoLayer.dispose();
	}

	public void beginFarmScale() {
		FarmScroll scroll = farmScene.scroll;
		// Syncs the visual scroll first so the recorded offsets match what is on screen.
		scroll.updateVisualScroll();
		startX = scroll.getScrollX();
		startY = scroll.getScrollY();
		startScale = farmScale;
	}
	
	void showUserData(GameData userData) {
		// The previous farm's house image is disposed before the layers are rebuilt.
		if (decoLayer.viewNoharaHouseDecoObject != null) {
			decoLayer.viewNoharaHouseDecoObject.dispose();
		}
		// The tiles from initViewTile must exist before the func2 positions are computed. The
		// characters from setupFarmChara must exist before refresh places them through
		// refreshChara.
		currentUserData = userData;
		hatakeLayer.clearChildren();
		TileUtil.initViewTile(rootStage, this, currentUserData);
		farmScene.farmLogic.calcFunc2Position(currentUserData);
		setupFarmChara(currentUserData);
		refresh();
		if (userData != null && decoLayer.viewNoharaHouseDecoObject != null) {
			decoLayer.viewNoharaHouseDecoObject.setCustomId(userData.coreData.custom_deco_id);
		}
		
		// Each farm shown opens at 75% zoom, centred.
		setFarmScale(0.75f);
		farmScene.scroll.setScrollPercentX(0.5f);
		farmScene.scroll.setScrollPercentY(0.5f);
		farmScene.scroll.updateVisualScroll();
		
	}
}
