/*
 * A single 80×85 cell in the daily explore stamp grid. The constructor loads the mission atlas
 * and, when the cell is already stamped, loads the stamp region named after the two-digit
 * exploreId. init adds a circle background (pink for reward cells, blue otherwise), lays the stamp
 * on top when the cell is stamped, and adds a reward layer that is visible only while the cell is
 * unstamped. That layer holds either the reward icon with its count or the cell's 1-based number.
 * copy builds a fresh cell from the same arguments.
 */
package com.tallerex.kasukabecity.scene.mission.daily_explore;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.DailyExplore;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class DailyExploreDetail extends AbstractComponent {
    final DailyExplore dailyExplore;
    private final int exploreId;
    Group rewardLayer;
    private final RootStage rootStage;
    private TextureAtlas missionAtlas;
    public static final int WIDTH = 80;
    public static final int HEIGHT = 85;
    /**
     * Zero-based position, displayed as index + 1.
     */
    int index;
    AtlasImage stampImage;


    DailyExploreDetail(RootStage rootStage, DailyExplore dailyExplore, int exploreId, int index) {
        this.rootStage = rootStage;
        this.dailyExplore = dailyExplore;
        this.exploreId = exploreId;
        this.index = index;
        missionAtlas = rootStage.assetManager.get(TextureAtlasConstants.MISSION, TextureAtlas.class);

        // exploreId 3 gives region "stamp_stamp03". When the cell is not stamped, stampImage stays
        // null, and init uses it only under the same isStamped check.
        if(DailyExploreManager.isStamped(rootStage.gameData, dailyExplore)) {
            TextureAtlas.AtlasRegion atlasRegion = missionAtlas.findRegion("stamp_stamp"+String.format("%02d", exploreId));
            stampImage = new AtlasImage(atlasRegion);
        }
    }

    @Override
    public void init() {
        setSize(WIDTH, HEIGHT);

        // 丸の画像を追加
        AtlasImage image;
        if(DailyExploreManager.isRewardCell(dailyExplore)) {
            // リワードならピンク表示
            image = new AtlasImage(missionAtlas.findRegion("stamp_maru_blue"));
            image.updateAtlasRegion(missionAtlas.findRegion("stamp_maru_pink"));
        } else {
            // リワードでなければ青表示
            image = new AtlasImage(missionAtlas.findRegion("stamp_maru_blue"));
        }
        addActor(image);
        // Scales the circle so that its width matches the cell width.
        image.setScale(getWidth()/ image.getWidth());

        PositionUtil.setAnchor(image, Align.center, 0,0);

        if(DailyExploreManager.isStamped(rootStage.gameData, dailyExplore)) {
            addActor(stampImage);
            // Stamp is scaled relative to TextureAtlasConstants.SCALE and centered over the
            // circle.
            stampImage.setScale(6.6000004f/TextureAtlasConstants.SCALE);
            PositionUtil.setAnchor(stampImage, Align.center, 0,0);
        }

        rewardLayer = new Group();
        // Sized to the cell's scaled size so that centering its children lines them up with the
        // circle.
        rewardLayer.setSize(getWidth() *getScaleX(), getHeight()*getScaleY());
        addActor(rewardLayer);
        PositionUtil.setCenter(rewardLayer, 0, 0);

        // Once the cell is stamped, the number or reward is hidden and only the stamp is left
        // visible.
        rewardLayer.setVisible(!DailyExploreManager.isStamped(rootStage.gameData, dailyExplore));

        if(DailyExploreManager.isRewardCell(dailyExplore)) {
            // 報酬ある場合アイコンと個数表示
            GeneralIcon icon = DailyExploreManager.rewardTypeToGeneralIcon(rootStage, dailyExplore.reward_type, dailyExplore.reward_id);
            rewardLayer.addActor(icon);
            // The icon is only ever shrunk, never enlarged. A 100-wide icon in an 80-wide cell
            // gets scale 0.8.
            if(getWidth()<icon.getWidth()) {
                icon.setScale(getWidth() / icon.getWidth());
            }
            PositionUtil.setAnchor(icon, Align.center, 0, 0);

            // 報酬数が2以上の場合
            if (1 < dailyExplore.reward_number) {
                LabelObject labelNumber = new LabelObject(LabelObject.FontType.BOLD, 23, ColorConstants.TEXT_BASIC, Color.WHITE, LabelObject.BorderType.LIGHT);
                labelNumber.setText("x"+String.valueOf(dailyExplore.reward_number));
                labelNumber.setAlignment(Align.right);
                rewardLayer.addActor(labelNumber);
                PositionUtil.setAnchor(labelNumber, Align.bottomRight, 5,15);
                // fitWidth is 80/2 + 5 = 45. A label with a preferred width of 60 has its font
                // scale multiplied by 45/60 = 0.75.
                float fitWidth = getWidth()/2f+5;
                if (fitWidth < labelNumber.getPrefWidth()) {
                    labelNumber.setFontScale(labelNumber.getFontScaleX() * fitWidth / labelNumber.getPrefWidth());
                }
            }
        } else {
            // ふつうは数字を表示する
            LabelObject labelNumber = new LabelObject(LabelObject.FontType.BOLD, 34, new Color(0x65c7bdff));
            // Index 0 shows "1".
            labelNumber.setText(String.valueOf(this.index+1));
            labelNumber.setAlignment(Align.center);
            rewardLayer.addActor(labelNumber);
            PositionUtil.setAnchor(labelNumber, Align.center, 0, 0);
        }

    }

    DailyExploreDetail copy() {
        // The stamp state is read again in the constructor, so the copy reflects the current
        // stamped state.
        return new DailyExploreDetail(rootStage, dailyExplore, exploreId, index);
    }
}
