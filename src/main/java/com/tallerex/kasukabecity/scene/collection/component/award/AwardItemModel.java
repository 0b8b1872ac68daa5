/*
 * Wraps one Award with the player's progress and clear status, both read from CollectionManager
 * when the model is built, and turns them into display pieces: a formatted name, a count text,
 * three tinted star images and a fill ratio. The status decides which required number is the
 * current target, and the name, count text and fill ratio all go through getTargetProgress. Status
 * and target stay fixed after construction, while progress can still be changed through
 * setProgress.
 */
package com.tallerex.kasukabecity.scene.collection.component.award;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Award;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.CollectionManager;

import java.text.MessageFormat;

public class AwardItemModel implements Comparable<AwardItemModel> {
    /**
     * When true, the constructor starts progress one below the current target instead of using the
     * stored progress.
     */
    final private boolean inClearEffect;
    private int progress;

    public final Award award;
    public final CollectionManager.AwardClearStatus status;

    public AwardItemModel(Award award, GameData gameData) {
        this(award, gameData, false);
    }

    public AwardItemModel(Award award, GameData gameData, boolean inClearEffect) {
        this.award = award;
        this.inClearEffect = inClearEffect;
        this.progress = CollectionManager.getAwardProgress(gameData, award.id);
        this.status = CollectionManager.getAwardClearStatus(gameData, award.id);

        // Runs after status is set because getTargetProgress switches on it; a target of 10 gives
        // a starting progress of 9.
        if (inClearEffect) {
            progress = getTargetProgress() - 1;
        }
    }

    public String getName(RootStage rootStage) {
        // The target fills placeholder {0} and value_specified fills {1}; passing them as strings
        // keeps MessageFormat from adding digit grouping, so 1000 stays "1000" instead of becoming
        // "1,000".
        return MessageFormat.format(award.getName(rootStage.gameData.sessionData.lang),
                Integer.toString(getTargetProgress()), Integer.toString(award.value_specified));
    }

    public String getClearCountText(RootStage rootStage) {
        // After the third task is cleared only the bare count is shown; otherwise it reads as
        // progress over target, such as "3/10".
        if (status == CollectionManager.AwardClearStatus.TASK3_CLEAR) {
            return String.format("%d", progress);
        } else {
            return String.format("%d/%d", progress, getTargetProgress());
        }
    }

    public AtlasImage getLeftStar(RootStage rootStage) {
        // The left star turns white as soon as the status is anything other than NOT_CLEAR.
        if (status == CollectionManager.AwardClearStatus.NOT_CLEAR) {
            return getFlower(rootStage, Color.GRAY);
        }
        return getFlower(rootStage, Color.WHITE);
    }

    public AtlasImage getMiddleStar(RootStage rootStage) {
        // The middle star stays gray for NOT_CLEAR and TASK1_CLEAR and turns white for any other
        // status.
        if (status == CollectionManager.AwardClearStatus.NOT_CLEAR
                || status == CollectionManager.AwardClearStatus.TASK1_CLEAR) {
            return getFlower(rootStage, Color.GRAY);
        }

        return getFlower(rootStage, Color.WHITE);
    }

    public AtlasImage getRightStar(RootStage rootStage) {
        // The right star is white only once the third task is cleared.
        if (status == CollectionManager.AwardClearStatus.TASK3_CLEAR) {
            return getFlower(rootStage, Color.WHITE);
        }
        return getFlower(rootStage, Color.GRAY);
    }

    /**
     * Builds a new star image on every call from the common atlas, shrunk to 0.3 and tinted; the
     * atlas must already be loaded in the asset manager, or the get call fails.
     */
    public AtlasImage getFlower(RootStage rootStage, Color color) {
        TextureAtlas textureAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON,
                TextureAtlas.class);
        AtlasImage star = new AtlasImage(textureAtlas.findRegion("common_icon_star"));
        star.setScale(0.3f);
        star.setColor(color);
        return star;
    }

    public Color getTextColor() {
        return ColorConstants.TEXT_BASIC;
    }

    public float getClearLevel() {
        // A fully cleared award always shows a full bar, whatever the progress count.
        if (status == CollectionManager.AwardClearStatus.TASK3_CLEAR) {
            return 1f;
        }

        // The ratio is capped at 1, so progress 12 against a target of 10 gives 1 instead of 1.2.
        return Math.min(((float) progress) / getTargetProgress(), 1f);
    }

    /**
     * NOT_CLEAR falls to the default and uses the first required number, TASK1_CLEAR uses the
     * second, and both TASK2_CLEAR and TASK3_CLEAR use the third.
     */
    public final int getTargetProgress() {
        switch (status) {
            case TASK1_CLEAR:
                return award.required_number_2;
            case TASK2_CLEAR:
            case TASK3_CLEAR:
                return award.required_number_3;
            default:
                return award.required_number_1;
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public int compareTo(AwardItemModel o) {
        // Sorts awards by ascending award.orders.
        return award.orders - o.award.orders;
    }
}
