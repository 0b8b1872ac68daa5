/*
 * Draws one expedition house door slot, keyed by spaceId, as two stacked layers. One layer shows
 * the assigned character with a plate carrying rarity stars, level and an info button; the other
 * shows the empty door with a plus button. init builds both layers, and only their visibility
 * decides which one shows. A tap on either layer runs onClick, which either reports that no
 * character is free or opens character selection for this door. attach and detach write the
 * favourite character for spaceId into game data and rebuild or tear down the character view, and
 * refresh keeps the level text current.
 */
package com.tallerex.kasukabecity.scene.expedition.house.layout.house;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Predicate;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.InfoIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.RareStarStatus;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacter;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ExpeditionLogic;
import com.tallerex.kasukabecity.scene.expedition.house.ExpeditionHouseEventHandler;
import com.tallerex.kasukabecity.scene.expedition.house.ExpeditionHouseRefreshable;
import com.tallerex.kasukabecity.scene.expedition.house.ExpeditionSoundDelegate;
import com.tallerex.kasukabecity.scene.expedition.house.model.ExpeditionCharaModel;
import com.tallerex.kasukabecity.scene.expedition.house.model.SelectionCharacterModel;
import com.tallerex.kasukabecity.scene.expedition.house.view.ExpeditionHouseScene;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

public class ExpeditionOpenDoorComponent extends AbstractComponent implements ExpeditionHouseRefreshable<ExpeditionCharaModel> {

    private final RootStage rootStage;
    private final FarmScene farmScene;
    public SelectionCharacter character;
    /**
     * True once a character view has been built on this door. attach sets it and detach clears it,
     * and refresh only updates text while it is true.
     */
    private boolean attacheCharacter;
    public final int spaceId;
    /**
     * Holds the door image, the character and the touch area, and is visible only while a
     * character is assigned.
     */
    private Group attachDoorLayer = new Group();
    private Actor touchArea;
    private final ExpeditionHouseScene parent;
    private Group plateLayer;
    private LabelObject lv;
    /**
     * Empty-door layer with the plus button, visible only while no character is assigned.
     */
    private Group detachDoorLayer = new Group();
    public Actor infoIcon;

    public ExpeditionOpenDoorComponent(int spaceId, RootStage rootStage, FarmScene farmScene,
                                       ExpeditionHouseScene parent, SelectionCharacter character, boolean attacheCharacter) {
        this.spaceId = spaceId;
        this.rootStage = rootStage;
        this.character = character;
        this.farmScene = farmScene;
        this.attacheCharacter = attacheCharacter;
        this.parent = parent;

    }

    /**
     * The component size is the door region times 0.7 while the image is drawn at 0.68. A 200x300
     * region therefore gives a 140x210 component, slightly larger than the drawn door. This size
     * must be set before either layer is laid out, because both layers copy it.
     */
    @Override
    public void init() {
        TextureAtlas roomatlas = rootStage.assetManager.get("image/expedition.txt");
        AtlasImage door = new AtlasImage(roomatlas.findRegion("expeditionhouse_door_open"));
        touchArea = new Actor();
        door.setScale(0.68f);
        float scale = 0.7f;
        setSize(door.getWidth() * scale, door.getHeight() * scale);

        attachDoorLayer.setSize(getWidth(), getHeight());
        attachDoorLayer.addActor(door);
        PositionUtil.setCenter(door, 0, 0);

        touchArea.setSize(getWidth(), getHeight());
        attachDoorLayer.addActor(touchArea);
        PositionUtil.setCenter(touchArea, 0, 0);

        // A character passed to the constructor is laid out right away. attacheCharacter still
        // comes from the constructor argument, not from this check.
        if (character != null) {
            this.detachDoorLayer.setVisible(false);
            this.attachDoorLayer.setVisible(true);
            attachCharacterLayout(character);
        } else {
            this.detachDoorLayer.setVisible(true);
            this.attachDoorLayer.setVisible(false);
        }

        touchArea.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // Only the first pointer of a multi-touch gesture opens selection.
                if (event.getPointer() > 0) return;
                ExpeditionSoundDelegate.onOk(rootStage.seManager);
                onClick();
            }
        });
        // Both layers are always built and added. Later calls only toggle their visibility.
        detachLayout();
        addActor(attachDoorLayer);
        addActor(detachDoorLayer);
    }

    /**
     * The plus button calls the same onClick as a tap on a filled door. The ruby shop image goes
     * into the button's imageGroup so it is drawn as part of the button.
     */
    private void detachLayout() {
        detachDoorLayer.setSize(getWidth(), getHeight());
        TextureAtlas roomatlas = rootStage.assetManager.get("image/expedition.txt");
        AtlasImage openDoorImage = new AtlasImage(roomatlas.findRegion("expeditionhouse_door_open"));
        detachDoorLayer.addActor(openDoorImage);
        openDoorImage.setScale(0.68f);
        PositionUtil.setCenter(openDoorImage, 0, 0);

        TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON);
        AbstractButton plusButton = new AbstractButton(rootStage,
                commonAtlas.findRegion("common_button_plus")) {
            @Override
            public void onClick() {
                ExpeditionOpenDoorComponent.this.onClick();
            }
        };
        detachDoorLayer.addActor(plusButton);
        plusButton.setScale(0.3f);
        PositionUtil.setCenter(plusButton, 30, 5);

        Image rubyShop = new Image(commonAtlas.findRegion("common_button_rubyshop"));
        plusButton.imageGroup.addActor(rubyShop);
        rubyShop.setScale(2.0f);
        PositionUtil.setCenter(rubyShop, -3, 5);
    }

    /**
     * Scales the character so its height is 65% of the door height. For a 210-high door and a
     * 160-high character, the scale is 210*0.65/160 ≈ 0.853. The character is inserted before
     * touchArea so the touch area stays above it and still receives taps.
     */
    private void attachCharacterLayout(SelectionCharacter character) {
        float scale = 0.65f;
        float height = getHeight();
        character.setScale(height * scale / character.getHeight());
        this.character = character;
        this.attachDoorLayer.addActorBefore(touchArea, character);
        // Lifts the figure by 15 minus the region's offsetY, never below zero. An offsetY of 10
        // gives 5, and an offsetY of 20 gives -5, which is clamped to 0.
        float at = -(character.getOffsetY()) + 15;
        PositionUtil.setAnchor(character, Align.bottom | Align.center, 30, at < 0 ? 0 : at);
        plateLayout(character);
    }

    /**
     * Any previous plate is hidden first. A null model therefore leaves no plate visible and lv
     * unchanged.
     */
    private void plateLayout(SelectionCharacter character) {
        TextureAtlas roomatlas = rootStage.assetManager.get("image/expedition.txt");
        SelectionCharacterModel model = character.model;
        if (plateLayer != null) plateLayer.setVisible(false);
        if (model == null) return;

        plateLayer = new Group();
        AtlasImage plate = new AtlasImage(roomatlas.findRegion("expeditionhouse_plate"));
        plateLayer.addActor(plate);
        plateLayer.setSize(plate.getWidth(), plate.getHeight());
        plate.setScale(0.8f, 0.7f);
        PositionUtil.setCenter(plate, 0, 20);

        // Reads the character's rarity for the star display.
        RareStarStatus rareStar = new RareStarStatus(rootStage, character == null ? 0 : character.model.rarity);
        plateLayer.addActor(rareStar);
        PositionUtil.setCenter(rareStar, -40, -1);


        AtlasImage m = new AtlasImage(roomatlas.findRegion("expedition_mark"));
        plateLayer.addActor(m);
        m.setScale(0.65f,0.65f);
        PositionUtil.setCenter(m, -100, 10);

        lv = new LabelObject(LabelObject.FontType.BOLD, 24);
        String levelText = getLevelText(model.level, model.exLevel);
        lv.setText(LocalizeHolder.INSTANCE.getText("ch_status1") + levelText);
        plateLayer.addActor(lv);
        lv.pack();
        PositionUtil.setCenter(lv, -5, 22);

        infoIcon = createIcon();
        infoIcon.setScale(0.3f);
        // The info button shows only when the info window holds info for this model's id.
        infoIcon.setVisible(parent.infoWindow.hasInfo(character.model.id));
        plateLayer.addActor(infoIcon);
        PositionUtil.setAnchor(infoIcon, Align.right, 0, 10);

        addActor(plateLayer);
        PositionUtil.setAnchor(plateLayer, Align.top, 30, -getHeight() - (-0f));
    }

    /**
     * Level 12 with exLevel 3 gives "12+3". An exLevel of 0 or less gives just "12".
     */
    private String getLevelText(int lv, int exLv) {
        return exLv > 0 ? String.valueOf(lv) + "+" + exLv : String.valueOf(lv);
    }

    /**
     * Builds an info button with an InfoIcon inside its imageGroup. Its 65x90 size gets a touch
     * area 120 wider and 70 taller (185x160) so it is easy to hit on the small plate. A click
     * opens the info window for this door component.
     */
    private Actor createIcon() {
        final InfoIcon icon = new InfoIcon(rootStage);
        AbstractButton info = new AbstractButton(rootStage, rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class).findRegion("common_icon_i")) {
            @Override
            public void init() {
                super.init();

                icon.setScale(20f / 7f);
                imageGroup.addActor(icon);
                PositionUtil.setCenter(icon, -1, 8);
            }

            @Override
            public void onClick() {
                ExpeditionOpenDoorComponent.this.parent.infoWindow.showItemInfo(ExpeditionOpenDoorComponent.this);
            }
        };
        info.se = "se/ok_mes.mp3";
        info.setDefaultScale(0.66f);
        info.setSize(65, 90);
        PositionUtil.setCenter(info.imageGroup, 0, 0);
        info.setTouchSize(info.getWidth() + 120f, info.getHeight() + 70f);
        PositionUtil.setCenter(info.touchArea, 0, 0);

        return info;
    }

    /**
     * Builds the list of candidates from the sorted expedition characters. An empty door accepts
     * only characters whose group is unused. A filled door also accepts its current character,
     * matched by chara id, so the player can reselect it.
     */
    public void onClick() {

        Iterable<SearchCharacter> filtered;
        final boolean isEmptyDoor = this.character == null;
        // Selectable: characters whose group is unused, plus the one already on this door
        filtered = ExpeditionLogic.getSortedExpeditionCharacters(rootStage.gameData)
                .select(new Predicate<SearchCharacter>() {
                    @Override
                    public boolean evaluate(SearchCharacter candidate) {
                        boolean use = ExpeditionLogic.isGroupUsed(rootStage.gameData, candidate.id);
                        boolean isSelectableCharacter = use ? false : true;
                        if (isEmptyDoor) {
                            return isSelectableCharacter;
                        } else {
                            return ExpeditionOpenDoorComponent.this.character.model.chara.id == candidate.id || !use;
                        }
                    }
                });

        // Only checks whether any candidate exists. If none does, a shortage dialog with a ruby
        // shop prompt is shown instead of the selection screen.
        if (!filtered.iterator().hasNext()) {
            String charaShortText = LocalizeHolder.INSTANCE.getText("house_text51");
            String goRubyShopText = LocalizeHolder.INSTANCE.getText("house_text52");
            CharacterShortageDialog d = new CharacterShortageDialog(rootStage, charaShortText, goRubyShopText, true);
            d.showScene(parent);
        } else {
            // The info window is reset before the selection screen opens, which gets this
            // component.
            parent.infoWindow.reset();
            ExpeditionHouseEventHandler.showSelectionFavoriteCharacter(rootStage, farmScene, parent, this);
        }
    }

    /**
     * Does nothing when the stored favourite for spaceId already has this chara id, so choosing
     * the same character again neither resets rewards nor rebuilds the view. Otherwise it stores
     * the new favourite and starts its rewards from the current time.
     */
    public void attach(ExpeditionCharaModel model) {
        if (ExpeditionLogic.getFavoriteCharaId(rootStage.gameData, spaceId) != model.chara.id) {
            ExpeditionLogic.putFavoriteChara(rootStage.gameData, spaceId, model.chara.id);
            ExpeditionLogic.initReward(rootStage.gameData, model.chara.id, System.currentTimeMillis());
            this.detachDoorLayer.setVisible(false);
            this.attachDoorLayer.setVisible(true);
            // The first attach builds the view. Later attaches replace it only when the chara id
            // differs, disposing the old character first.
            if (!attacheCharacter) {
                attacheCharacter = true;
                // Level and exLevel are read from game data, not from the passed model.
                SelectionCharacterModel chara = new SelectionCharacterModel(model.id, model.chara, ExpeditionLogic.getCurrentLevel(rootStage.gameData, model.chara.id),
                        ExpeditionLogic.getCurrentExLevel(rootStage.gameData, model.chara.id), model.rarity, model.reward, model.bonus);
                attachCharacterLayout(new SelectionCharacter(rootStage, chara));
            } else {
                if (character != null && character.model.chara.id != model.chara.id) {
                    attacheCharacter = true;
                    character.chara.setVisible(false);
                    character.dispose();
                    SelectionCharacterModel chara = new SelectionCharacterModel(model.id, model.chara, ExpeditionLogic.getCurrentLevel(rootStage.gameData, model.chara.id),
                            ExpeditionLogic.getCurrentExLevel(rootStage.gameData, model.chara.id), model.rarity, model.reward, model.bonus);
                    attachCharacterLayout(new SelectionCharacter(rootStage, chara));
                }
            }

        }
    }

    /**
     * Always clears the favourite for spaceId and shows the empty door. The character and plate
     * are torn down only if a character view exists.
     */
    public void detach() {
        ExpeditionLogic.removeFavoriteChara(rootStage.gameData, spaceId);
        this.attachDoorLayer.setVisible(false);
        this.detachDoorLayer.setVisible(true);
        if (attacheCharacter && character != null) {
            attacheCharacter = false;
            character.chara.setVisible(false);
            plateLayer.setVisible(false);
            character.dispose();
            character = null;
        }
    }

    /**
     * Matches by model id. lv exists only after a plate has been built, so doors without a plate
     * are skipped.
     */
    @Override
    public void refresh(ExpeditionCharaModel model) {
        if (lv != null && attacheCharacter && character.model.id == model.id) {
            String levelText = getLevelText(model.level, model.exLevel);
            lv.setText(LocalizeHolder.INSTANCE.getText("ch_status1") + levelText);
        }

    }
}
