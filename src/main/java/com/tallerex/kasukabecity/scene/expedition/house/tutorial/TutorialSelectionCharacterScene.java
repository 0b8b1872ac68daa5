/*
 * Runs the character-selection screen as a tutorial step that offers only the tutorial character.
 * searchExpeditionCharacters builds the list from that single static entry plus the player's
 * levels. init locks the panel and buttons and points the story arrow at the first grid element.
 * Tapping that element unlocks OK, moves the arrow onto it and records progress 50. closeScene
 * records 55 and advances the story, which TutorialExpeditionHouseScene.draw picks up to finish
 * the house step.
 */
package com.tallerex.kasukabecity.scene.expedition.house.tutorial;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.entity.staticdata.Chara;
import com.tallerex.kasukabecity.entity.staticdata.CharaHolder;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacter;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacterHolder;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ExpeditionLogic;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.expedition.house.layout.house.ExpeditionOpenDoorComponent;
import com.tallerex.kasukabecity.scene.expedition.house.layout.selection.ExpeditionCharaGridComponent;
import com.tallerex.kasukabecity.scene.expedition.house.layout.selection.ExpeditionCharaGridElement;
import com.tallerex.kasukabecity.scene.expedition.house.model.ExpeditionCharaModel;
import com.tallerex.kasukabecity.scene.expedition.house.model.SelectionCharacterModel;
import com.tallerex.kasukabecity.scene.expedition.house.view.SelectionCharacterScene;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

public class TutorialSelectionCharacterScene extends SelectionCharacterScene {

    public TutorialSelectionCharacterScene(RootStage rootStage, FarmScene farmScene, ExpeditionOpenDoorComponent caller) {
        super(rootStage, farmScene, caller);
    }

    /**
     * Empty, so the base scene's back handling is skipped while the tutorial waits for a choice.
     */
    @Override
    protected void onBack() {
    }

    @Override
    protected Array<ExpeditionCharaModel> searchExpeditionCharacters() {
        super.getCharacterId();

        // One-element list holding only the tutorial character's search data.
        Array<SearchCharacter> searchCharacters = Array.with(
                SearchCharacterHolder.INSTANCE.findById(ExpeditionHouseTutorialListener.TUTORIAL_CHARA_ID)
                );
        final Array<ExpeditionCharaModel> ret = new Array<ExpeditionCharaModel>();
        for (SearchCharacter searchCharacter : searchCharacters) {
            Chara chara = CharaHolder.INSTANCE.findById(searchCharacter.id);
            // Entries without matching Chara data are skipped, so the result may be empty.
            if (chara == null) {
                continue;
            }

            // Combines static search data (rewards, bonuses, rarity) with the player's saved
            // reward interval and levels read from gameData.
            ExpeditionCharaModel expeditionCharaModel = new ExpeditionCharaModel(
                    searchCharacter.id,
                    chara,
                    searchCharacter,
                    new SelectionCharacterModel.Reward(
                            searchCharacter.reward_num,
                            searchCharacter.reward_type,
                            searchCharacter.reward_up_rate,
                            ExpeditionLogic.getRewardInterval(rootStage.gameData, searchCharacter.id)
                    ),
                    new SelectionCharacterModel.Bonus(
                            searchCharacter.bonus_up_rate,
                            searchCharacter.bonus_item_rate,
                            searchCharacter.bonus_item_id1,
                            searchCharacter.bonus_item_id2,
                            searchCharacter.bonus_item_id3,
                            searchCharacter.bonus_item_id4
                    ),
                    searchCharacter.rarity,
                    ExpeditionLogic.getCurrentLevel(rootStage.gameData, searchCharacter.id),
                    ExpeditionLogic.getCurrentExLevel(rootStage.gameData, searchCharacter.id),
                    ExpeditionLogic.getLimitLevel(rootStage.gameData, searchCharacter.id)
            );
            ret.add(expeditionCharaModel);
        }
        return ret;
    }

    @Override
    protected void init(final Group contentLayer) {
        super.init(contentLayer);
        // With a one-entry list, the first grid element is the tutorial character.
        ExpeditionCharaGridElement first = grid.elements.first();
        // Starts unselected so the tutorial proceeds only through the tap callback below.
        first.unselect();

        if (selectedChara != null) {
            selectedChara.refresh(null);
            selectedChara.setTouchable(Touchable.disabled);
        }

        closeButton.setTouchable(Touchable.disabled);
        okButton.setTouchable(Touchable.disabled);
        rejectButton.setTouchable(Touchable.disabled);

        Vector2 vec = new Vector2();
        // vec starts at 0,0, so this yields the header's local origin in this scene's coordinates.
        headerImage.localToAscendantCoordinates(TutorialSelectionCharacterScene.this, vec);

        farmScene.storyManager.addArrow(contentLayer);
        farmScene.storyManager.currentArrow.setScale(0.5f);
        // The arrow sits at half the sum of the header origin and the element height: header
        // origin y 600 and element y 100 give (600 + 100 - 20) / 2 = 340. On wide screens it is
        // then lowered by 50 * WIDE_SCALE.
        float y = vec.y + first.getY() - 20;
        y /= 2.0f;
        if (RootStage.isWideScreen()) {
            y -= 50 * RootStage.WIDE_SCALE;
        }
        farmScene.storyManager.currentArrow.setPosition(vec.x + headerImage.getWidth() / 4.0f + 5, y);
        first.addCallback(new ExpeditionCharaGridComponent.RecommendCharaCallback() {

            @Override
            public void onCharaItemTapped(int top, ExpeditionCharaModel selectedTitleModel) {
                // OK becomes tappable only after the character is tapped; the selection panel
                // stays locked.
                okButton.setTouchable(Touchable.enabled);
                selectedChara.setTouchable(Touchable.disabled);

                Vector2 vec = new Vector2();
                // A fresh vector so the arrow follows the OK button's origin in scene coordinates,
                // offset 10 right and 20 up.
                okButton.localToAscendantCoordinates(TutorialSelectionCharacterScene.this, vec);

                farmScene.storyManager.addArrow(contentLayer);
                farmScene.storyManager.currentArrow.setPosition(vec.x + 10, vec.y + 20);

                // Progress 50 records the tap, using the story manager's current id rather than a
                // fixed story.
                UserDataManager.setStoryProgress(rootStage.gameData, farmScene.storyManager.story_id, 50);
            }

            @Override
            public void onDisableCharaItemTapped(int top, ExpeditionCharaModel selected) {
            }
        });
    }

    @Override
    public void closeScene() {
        super.closeScene();
        // Written after the base close; 55 is the value the house scene's draw waits for before
        // moving to 65.
        UserDataManager.setStoryProgress(rootStage.gameData, farmScene.storyManager.story_id, 55);
        farmScene.storyManager.nextAction();
    }
}
