/*
 * Builds and owns the destination slot models shown on the travel screen, plus the window model
 * for the selected slot. The constructor wraps each saved slot and rolls canceled ones that are
 * not waiting. It then appends new slots until the count reaches the unlocked-explore limit, and
 * finally may assign a new travel event to one active slot. Reward creation reads the index the
 * window model was last updated with, so a slot must be selected through window before
 * determineReward or createTutorialReward.
 */
package com.tallerex.kasukabecity.scene.travel.model;

import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Explore;
import com.tallerex.kasukabecity.entity.staticdata.ExploreHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.travel.logic.TravelDataManager;
import com.tallerex.kasukabecity.scene.travel.logic.TravelEventLogic;
import com.tallerex.kasukabecity.scene.travel.logic.TravelLogic;
import com.tallerex.kasukabecity.scene.travel.logic.TravelReward;

import java.util.TimeZone;

public class TravelModel {

    private final GameData gameData;
    private final TimeZone timeZone;
    public final Array<TravelDestinationModel> destinations = new Array<>(true, 8, TravelDestinationModel.class);
    public final TravelWindowModel window;
    private final FarmScene farmScene;
    /**
     * Shared by every slot model through their overridden canUseRewardVideoForReloadDestination,
     * so one setter call changes the answer for all of them.
     */
    private boolean canUseRewardVideoForReloadDestiation;

    public TravelModel(GameData gameData, boolean tutorial, TimeZone timeZone, FarmScene scene) {
        this.gameData = gameData;
        this.timeZone = timeZone;
        this.farmScene = scene;

        // Capped at 6 slots and at the number of explores the player's level unlocks, e.g. 4
        // unlocked explores allow 4 slots.
        int allowedDestinationCount = Math.min(6, getUnlockedExplores(gameData).size);
        int currentDestinationCount = TravelDataManager.size(gameData);

        //init current destination models
        for (int i = 0; i < currentDestinationCount; i++) {
            // Anonymous subclass so the slot reads the reward-video flag from this model rather
            // than its own fixed false.
            TravelDestinationModel model = new TravelDestinationModel(gameData, i, scene) {
                @Override
                public boolean canUseRewardVideoForReloadDestination() {
                    return TravelModel.this.canUseRewardVideoForReloadDestination();
                }
            };
            destinations.add(model);

            // A slot with no destination that is not in its waiting period gets a fresh
            // destination right away.
            if (model.isCanceled() && !model.isWaiting()) {
                model.updateCanceled();
            }
        }

        // With 4 allowed and 2 saved slots, 2 new ones are added; a zero or negative difference
        // adds none and never removes slots.
        int newSlotCount = allowedDestinationCount - currentDestinationCount;
        if (newSlotCount > 0) {
            Logger.debug(String.format("Add %d new slot(s)", newSlotCount));
            //init new destination models
            for (int i = 0; i < newSlotCount; i++) {
                int index = TravelDataManager.addNewTravelData(gameData);
                // A negative index means TravelDataManager created no slot, so the remaining
                // additions are skipped.
                if (index < 0) {
                    break;
                }

                TravelDestinationModel model = new TravelDestinationModel(gameData, index, scene) {
                    @Override
                    public boolean canUseRewardVideoForReloadDestination() {
                        return TravelModel.this.canUseRewardVideoForReloadDestination();
                    }
                };
                if (tutorial) {
                    model.updateTutorial();
                } else {
                    model.update();
                }
                destinations.add(model);
            }
        }

        initTravelEvent();

        window = new TravelWindowModel(gameData);
    }

    @SuppressWarnings("unchecked")
    private static Array<Explore> getUnlockedExplores(GameData gameData) {
        Array<Explore> available = new Array<>(true, 32, Explore.class);
        for (Explore explore : ExploreHolder.INSTANCE.findAll()) {
            if (explore.unlocked_lv > gameData.coreData.lv) {
                continue;
            }
            Logger.debug("availableExplore:" + explore.name_en);
            available.add(explore);
        }
        return available;
    }

    public TravelReward determineReward() {
        long now = System.currentTimeMillis();
        return TravelLogic.createTravelReward(gameData, window.getIndex(), now);
    }

    private void initTravelEvent() {
        long curTime = System.currentTimeMillis();
        if (TravelEventLogic.shouldSetNewEvent(gameData, curTime)) {
            // random() on an empty libGDX Array yields null, which the check below covers when
            // every slot is canceled.
            TravelDestinationModel destination = extractActiveDestinations().random();
            if (destination != null) {
                destination.checkNewEvent();
            }
        }
    }

    public TravelReward createTutorialReward() {
        return TravelLogic.createTutorialReward(gameData, window.getIndex());
    }

    private Array<TravelDestinationModel> extractActiveDestinations() {
        Array<TravelDestinationModel> destinations2 = new Array<>(false, destinations.size,
                TravelDestinationModel.class);
        for (TravelDestinationModel destination : destinations) {
            if (destination.isCanceled()) {
                continue;
            }
            destinations2.add(destination);
        }
        return destinations2;
    }

    public void setAvailabilityOfRewardVideoForReloadDestination(boolean isAvailable) {
        this.canUseRewardVideoForReloadDestiation = isAvailable;
    }

    public boolean canUseRewardVideoForReloadDestination() {
        return canUseRewardVideoForReloadDestiation;
    }
}
