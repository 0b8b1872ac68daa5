/*
 * Holds the data for one paint tab: its TabType, the game data and the PaintListDecoModel entries
 * shown in it. loadItemModel fills the list from PaintManager using the type's index; it must be
 * called before items is read, and each call appends again. TabType lists three tabs, each with
 * its own tab number, index and shop atlas image keys, and builds the matching
 * PaintListTabContents.
 */
package com.tallerex.kasukabecity.scene.custom.paint.select;

import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.PaintManager;

public class PaintListTabModel {

	private final GameData gameData;
	protected final TabType type;
	protected final Array<PaintListDecoModel> items = new Array<>(true,1024, PaintListDecoModel.class);
	protected PaintListModel PaintListModel;
	protected final String title;

	protected PaintListTabModel(final GameData gameData, TabType type,PaintListModel PaintListModel) {
		this.gameData = gameData;
		this.type = type;
		this.PaintListModel = PaintListModel;
		// title keeps the image key, not display text.
		this.title = type.getTitleImageKey();
	}

	protected void loadItemModel() {
		// Each deco info returned for this tab's index becomes one list model, in the same order.
		for(PaintManager.PaintDecoInfo decoInfo:PaintManager.getPaintDecoInfos(gameData, type.index)){
			items.add(new PaintListDecoModel(gameData,decoInfo));
		}
	}

	protected enum TabType {
		/**
		 * tabNumber and index differ: MANMADE is tab 1 at index 0, BUILDING tab 4 at index 1,
		 * FENCE tab 3 at index 2.
		 */
		MANMADE(1, 0) {
			@Override
			String getTitleImageKey() {
				return "shop_font_made";
			}

			@Override
			public String getIconKey() {
				return "shop_icon_made";
			}
		},
		BUILDING(4, 1) {
			@Override
			String getTitleImageKey() {
				return "shop_font_building";
			}

			@Override
			public String getIconKey() {
				return "shop_icon_build";
			}
		},
		FENCE(3, 2) {
			@Override
			String getTitleImageKey() {
				return "shop_font_load";
			}

			@Override
			public String getIconKey() {
				return "shop_icon_fence";
			}
		};
		public final int tabNumber;
		public final int index;

		TabType(int tabNumber, int index) {
			this.tabNumber = tabNumber;
			this.index = index;
		}
		public String getAtlasName() {
			return "image/shop.txt";
		}

		abstract String getTitleImageKey();

		public abstract String getIconKey();

		/**
		 * Builds the contents from the type argument, not from this constant.
		 */
		public PaintListTabContents getContent(final RootStage rootStage,
		                                       TabType type,
		                                       Array<PaintListDecoModel> items,
		                                       PaintDecoSelectScene.PaintListCallBack callBack) {
			return new PaintListTabContents(rootStage,type,items,callBack);
		}

		/**
		 * Linear search that returns null when no tab has that number, e.g. 2.
		 */
		public static TabType findByTabNumber(int tabNumber) {
			for (TabType type : TabType.values()) {
				if (type.tabNumber == tabNumber) {
					return type;
				}
			}
			return null;
		}

		public boolean isNew() {
			return false;
		}
	}
}
