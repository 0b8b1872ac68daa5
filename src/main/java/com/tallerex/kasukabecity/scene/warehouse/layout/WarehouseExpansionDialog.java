/*
 * Builds a popup that shows a warehouse's capacity change from the current limit to the next one,
 * each item the expansion needs with held and required counts, and an expand button that shows the
 * ruby price of any missing items. init reads the requirement and both limits from
 * WarehouseManager and closes at once when there is nothing to show. A click re-reads the
 * shortfall and isExpandable, then expands directly, asks for ruby confirmation through the nested
 * RubyConfirmationDialog, or opens ShortRubyDialog with a path to PurchaseScene. expand applies
 * the upgrade, deducts ruby through farmScene.mainStatus, calls the onExpand hook and closes;
 * subclasses may override that hook and onGotoInboxFromPurchaseScene.
 */
package com.tallerex.kasukabecity.scene.warehouse.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntIntMap;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.component.dialog.MessageDialog;
import com.tallerex.kasukabecity.component.dialog.ShortRubyDialog;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.logic.WarehouseManager.WarehouseType;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.purchase.PurchaseScene;

import java.util.HashMap;
import java.util.Map;

import static com.tallerex.kasukabecity.framework.PositionUtil.setAnchor;
import static com.tallerex.kasukabecity.framework.PositionUtil.setCenter;
import static com.tallerex.kasukabecity.logic.WarehouseManager.costOfItems;
import static com.tallerex.kasukabecity.logic.WarehouseManager.currentLimit;
import static com.tallerex.kasukabecity.logic.WarehouseManager.isExpandable;
import static com.tallerex.kasukabecity.logic.WarehouseManager.nextLimit;
import static com.tallerex.kasukabecity.logic.WarehouseManager.requiredItemForExpand;
import static com.tallerex.kasukabecity.logic.WarehouseManager.shortItemForExpand;

public class WarehouseExpansionDialog extends CommonWindow {
    /**
     * Used for the ruby deduction in expand and passed on to ShortRubyDialog and PurchaseScene.
     */
    private final FarmScene farmScene;
    private final WarehouseType type;

    public WarehouseExpansionDialog(RootStage rootStage, FarmScene farmScene, WarehouseType type) {
        super(rootStage);
        this.farmScene = farmScene;
        this.type = type;
    }

    @Override
    protected void init(Group windowContainer) {
        super.init(windowContainer);
        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        // All three lookups run before any actor is added, so both early closes below return with
        // the window still empty.
        HashMap<Integer, Integer> items = requiredItemForExpand(rootStage.gameData, type);
        int current = currentLimit(rootStage.gameData, type);
        int max = nextLimit(rootStage.gameData, type);
        // A null requirement map means there is nothing to list, so the window closes without
        // building content.
        if (items == null) {
            closeScene();
            return;
        }

        // A next limit of -1 is treated as no further level; the window closes instead of showing
        // a target.
        if (max == -1) {
            closeScene();
            return;
        }

        LabelObject header = new LabelObject(LabelObject.FontType.BOLD, 30);
        header.setText(LocalizeHolder.INSTANCE.getText("si_text1", type.getName()));
        header.setAlignment(Align.center);
        window.addActor(header);
        setAnchor(header, Align.top, 0, -100);

        {
            Group limitGroup = new Group();
            limitGroup.setSize(500, 100);
            window.addActor(limitGroup);
            setCenter(limitGroup, 0, 85);

            String regionName;
            // CROP uses the silo icon; every other type gets the other icon.
            if (type == WarehouseType.CROP) {
                regionName = "keep_icon_silo";
            } else {
                regionName = "keep_icon_souko";
            }

            // Two copies of one region: the back copy is added first, tinted half-transparent
            // black and offset by (+2, -2), so it draws beneath as a drop shadow.
            AtlasImage siloBack = new AtlasImage(atlas.findRegion(regionName));
            AtlasImage silo = new AtlasImage(atlas.findRegion(regionName));
            limitGroup.addActor(siloBack);
            limitGroup.addActor(silo);
            siloBack.setScale(0.75f);
            silo.setScale(0.75f);
            setCenter(siloBack, -153, -2);
            setCenter(silo, -155, 0);
            siloBack.setColor(0, 0, 0, 0.5f);

            LabelObject currentLabel = new LabelObject(LabelObject.FontType.BOLD, 42);
            currentLabel.setText(String.valueOf(current));
            currentLabel.setAlignment(Align.center);
            currentLabel.setSize(100, currentLabel.getPrefHeight());
            limitGroup.addActor(currentLabel);
            setCenter(currentLabel, -80, 0);

            AtlasImage arrow = new AtlasImage(atlas.findRegion("common_button_next"));
            arrow.setFlip(true);
            arrow.setScale(0.225f);
            limitGroup.addActor(arrow);
            setAnchor(arrow, Align.center, 0, 0);

            LabelObject maxLabel = new LabelObject(LabelObject.FontType.BOLD, 42);
            maxLabel.setAlignment(Align.center);
            maxLabel.setColor(Color.CYAN);
            maxLabel.setText(String.valueOf(max));
            maxLabel.setSize(100, maxLabel.getPrefHeight());
            limitGroup.addActor(maxLabel);
            setCenter(maxLabel, 75, 0);
        }

        {
            // Index -1 picks the atlas region entry stored without an index.
            AtlasImage requireBack = new AtlasImage(atlas.findRegion("LvUP_window_base", -1));
            requireBack.setScale(0.5f);
            window.addActor(requireBack);
            setAnchor(requireBack, Align.center, 0, -10);
        }

        {
            Group requireItems = new Group();
            TextureAtlas atlas2 = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
            // Width is 150 per required item, so three items give a 450-wide strip.
            requireItems.setSize(items.size() * 150, 150);
            int i = 0;
            // HashMap iteration order is unspecified, so the left-to-right order of items follows
            // whatever order the map yields.
            for (Map.Entry<Integer, Integer> entry : items.entrySet()) {
                int itemId = entry.getKey();
                int requireItemCount = entry.getValue();
                int currentItemCount = WarehouseManager.getWarehouse(rootStage.gameData, itemId);
                Group group = new Group();
                group.setSize(130, 150);

                String regionName = "item" + itemId;
                AtlasImage itemBack = new AtlasImage(atlas2.findRegion(regionName));
                AtlasImage item = new AtlasImage(atlas2.findRegion(regionName));
                group.addActor(itemBack);
                group.addActor(item);
                itemBack.setScale(0.6f);
                item.setScale(0.6f);

                setAnchor(itemBack, Align.top, 2, -2);
                setAnchor(item, Align.top, 0, 0);

                itemBack.setColor(0, 0, 0, 0.5f);
                LabelObject currentItemCountLabel = new LabelObject(LabelObject.FontType.BOLD, 32);
                // Held count turns the shortage colour when below the requirement, e.g. 3 held
                // against 5 required.
                currentItemCountLabel.setColor(currentItemCount >= requireItemCount ? ColorConstants.TEXT_BASIC : ColorConstants.TEXT_SHORT);
                currentItemCountLabel.setText(String.valueOf(currentItemCount));
                currentItemCountLabel.setAlignment(Align.right);
                group.addActor(currentItemCountLabel);
                setAnchor(currentItemCountLabel, Align.bottomRight, -75, 35);

                LabelObject slash = new LabelObject(LabelObject.FontType.BOLD, 32);
                slash.setText("/");
                slash.setAlignment(Align.center);
                group.addActor(slash);
                setAnchor(slash, Align.bottom, 0, 35);

                LabelObject requireItemCountLabel = new LabelObject(LabelObject.FontType.BOLD, 32);
                requireItemCountLabel.setAlignment(Align.left);
                requireItemCountLabel.setText(String.valueOf(requireItemCount));
                group.addActor(requireItemCountLabel);
                setAnchor(requireItemCountLabel, Align.bottomLeft, 75, 35);

                requireItems.addActor(group);
                // Each 130-wide cell is bottom-centred in its 150-wide column: i = 0 centres at x
                // = 75, spanning 10 to 140, leaving 10 units on each side.
                group.setPosition(i * 150 + 75, 0, Align.bottom);

                i++;
            }

            window.addActor(requireItems);
            setCenter(requireItems, 0, -60);
        }


        CommonButton expandButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                onClickExpansionButton();
            }
        };
        expandButton.setScale(0.7f);
        window.addActor(expandButton);
        setAnchor(expandButton, Align.bottom, 0, 40);

        HorizontalGroup buttonText = new HorizontalGroup();
        buttonText.space(5);
        IntIntMap shortItem = shortItemForExpand(rootStage.gameData, type);
        // The ruby icon and price are added only when the missing items cost more than zero; the
        // price turns the shortage colour when coreData.ruby cannot cover it.
        int needRuby = costOfItems(shortItem);
        if (needRuby > 0) {
            AtlasImage dia = new AtlasImage(atlas.findRegion("common_icon_money2"));
            // Scaling does not change layout width, so the size is set by hand to the scaled size
            // less 4 for the HorizontalGroup to space it; a 100-wide icon becomes 60 - 5 + 1 = 56.
            // Origin bottom-left keeps the drawn image inside that box.
            dia.setOrigin(Align.bottomLeft);
            dia.setScale(0.6f);
            dia.setSize(dia.getWidth() * 0.6f - 5 + 1, dia.getHeight() * 0.6f);
            buttonText.addActor(dia);
            LabelObject rubyLabel = new LabelObject(LabelObject.FontType.BOLD, 30);
            rubyLabel.setColor(rootStage.gameData.coreData.ruby >= needRuby ? ColorConstants.TEXT_BASIC : ColorConstants.TEXT_SHORT);
            rubyLabel.setAlignment(Align.left);
            rubyLabel.setText(String.valueOf(needRuby));
            buttonText.addActor(rubyLabel);
        }

        LabelObject buttonTextLabel = new LabelObject(LabelObject.FontType.BOLD, 30);
        buttonTextLabel.setAlignment(Align.right);
        buttonTextLabel.setText(LocalizeHolder.INSTANCE.getText("si_text2"));
        buttonText.addActor(buttonTextLabel);

        // Fixing the size to its preferred size lets setCenter centre the row on the button image.
        buttonText.setSize(buttonText.getPrefWidth(), buttonText.getPrefHeight());
        expandButton.imageGroup.addActor(buttonText);
        setCenter(buttonText, 0, 0);
    }

    void onClickExpansionButton() {
        // The shortfall is re-read at click time instead of reusing the value from init, so it
        // matches current holdings; null makes the click do nothing.
        IntIntMap shortItem = shortItemForExpand(rootStage.gameData, type);
        if (shortItem == null) {
            return;
        }
        boolean rsp = isExpandable(rootStage.gameData, type);
        boolean isShort = shortItem.size != 0;
        // Expandable with nothing missing expands at once; expandable with missing items asks to
        // confirm the ruby price, and onOk expands; otherwise the player lacks ruby and the
        // short-ruby dialog opens.
        if (rsp && !isShort) {
            expand();
        } else if (rsp) {
            int needRuby = costOfItems(shortItem);
            new RubyConfirmationDialog(rootStage, type, needRuby) {
                @Override
                public void onOk() {
                    expand();
                }
            }.showScene(this);
        } else {
            showShortRubyDialog();
        }
    }

    private void showShortRubyDialog() {
        IntIntMap shortItem = shortItemForExpand(rootStage.gameData, type);
        if (shortItem == null) {
            return;
        }
        int needRuby = costOfItems(shortItem);
        ShortRubyDialog dialog = new ShortRubyDialog(rootStage, farmScene, needRuby) {
            @Override
            protected void onClick() {
                // Inside the PurchaseScene subclass, this means the scene, so the dialog is
                // captured here to be closed when the purchase scene finishes its close animation,
                // with its closeSe cleared afterwards.
                final ShortRubyDialog closeTarget = this;
                PurchaseScene purchaseScene = new PurchaseScene(rootStage, farmScene) {
                    @Override
                    public void onGoToInbox() {
                        super.onGoToInbox();
                        // Going to the inbox from the shop also runs this window's hook, which by
                        // default closes it.
                        onGotoInboxFromPurchaseScene();
                    }

                    @Override
                    public void onCloseAnimation() {
                        super.onCloseAnimation();
                        closeTarget.closeScene();
                        closeTarget.closeSe = null;
                    }
                };
                // Here this is the ShortRubyDialog, so the shop opens over that dialog.
                purchaseScene.showScene(this);
            }
        };
        dialog.showScene(this);
    }

    private void expand() {
        // The shortfall is read before WarehouseManager.expand runs, so the ruby charged is the
        // cost of what was missing before the upgrade; null aborts with no change.
        IntIntMap shortItem = shortItemForExpand(rootStage.gameData, type);
        if (shortItem == null) {
            return;
        }

        WarehouseManager.expand(rootStage.gameData, type);
        // addRuby takes a signed amount, so the cost is negated to deduct it.
        farmScene.mainStatus.addRuby(-costOfItems(shortItem));
        // The hook runs before closeScene so subclasses react while the window is still open.
        onExpand();
        closeScene();
    }

    /**
     * Default reaction to the shop's inbox jump: close this window.
     */
    protected void onGotoInboxFromPurchaseScene() {
        closeScene();
    }

    /**
     * Empty hook for subclasses to react after a successful expansion.
     */
    protected void onExpand() {
    }

    /**
     * Confirmation message showing the ruby price for missing items; the caller supplies onOk.
     */
    private static abstract class RubyConfirmationDialog extends MessageDialog {
        private final int shortDiaCount;

        public RubyConfirmationDialog(RootStage rootStage, WarehouseType type, int shortDiaCount) {
            // Title and content come from static helpers because they are needed in the super
            // call, before any field is set.
            super(rootStage, getTitle(), getContent(type), true);
            this.shortDiaCount = shortDiaCount;
        }

        private static String getTitle() {
            return LocalizeHolder.INSTANCE.getText("si_text12");
        }

        private static String getContent(WarehouseType type) {
            return LocalizeHolder.INSTANCE.getText("si_text13", type.getName());
        }

        @Override
        protected void init(Group windowContainer) {
            super.init(windowContainer);
            // This label is the inherited message label; the local label declared further down
            // only shadows it from that point on.
            label.setColor(ColorConstants.TEXT_BASIC);
            TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
            AtlasImage dia = new AtlasImage(atlas.findRegion("common_icon_money2"));
            dia.setScale(0.6f);
            window.addActor(dia);

            // Offset is half the window width less 50; a 600-wide window gives 250.
            float length = window.getWidth() / 2 - 50;
            setAnchor(dia, Align.left, length, -7.5f);

            LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 35);
            label.setAlignment(Align.left);
            label.setText(String.valueOf(shortDiaCount));
            window.addActor(label);
            // The count starts 5 units after the icon's scaled width: an 80-wide icon at 0.6 gives
            // 250 + 48 + 5 = 303.
            setAnchor(label, Align.left, length + dia.getWidth() * dia.getScaleX() + 5, -7.5f);
        }
    }
}
