/*
 * Builds the reward tab of the ranking event screen: a banner with a date line chosen by event
 * status, one toggle button per reward type, the player's current rank and points, and a
 * scrollable list of achievements with their rewards. showRewardOf is the only switch between
 * types. It swaps button images between the selected and unselected regions and shows the matching
 * list, which getRewardsVerticalGroupOfCurrentRewardType builds on first request and caches in
 * rewardDisplays. A long press on a reward calls updateBalloon, which re-attaches the shared
 * balloon, fills it from the static-data holders and places it beside the icon. Releasing the
 * touch or starting a drag hides the balloon again.
 */
package com.tallerex.kasukabecity.scene.ranking.component.content;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.InfoBalloon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.ScrollPaneV;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.CharaHolder;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.IconHolder;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.NicknameHolder;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ProfileManager;
import com.tallerex.kasukabecity.scene.ranking.RankingEventScene;
import com.tallerex.kasukabecity.scene.ranking.model.RankingAchievement;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventModel;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventRewardType;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventStatus;
import com.tallerex.kasukabecity.scene.ranking.reward.RankingEventRewardModel;
import com.tallerex.kasukabecity.scene.ranking.reward.RankingEventRewardObject;

public class RewardContent extends AbstractTabContent {
    /**
     * Holds one button per reward type, filled in init. showRewardOf looks buttons up here to swap
     * their images, so every type it receives needs an entry, which the loop over values()
     * provides.
     */
    private final ObjectMap<RankingEventRewardType, CommonSmallButton> rewardButtons = new ObjectMap<RankingEventRewardType, CommonSmallButton>();
    /**
     * Caches lists by reward type. A type has an entry only after it has been shown at least once.
     */
    private final ObjectMap<RankingEventRewardType, ScrollPaneV> rewardDisplays = new ObjectMap<RankingEventRewardType, ScrollPaneV>();
    /**
     * Holds the type whose list is visible. It stays null until the first showRewardOf call, and
     * that null is what lets the first call skip hiding a previous list.
     */
    private RankingEventRewardType showingRankingEventRewardType = null;
    /**
     * Field initializers run after the super constructor, so rootStage is already usable here.
     * Index -1 selects the region stored without an index number.
     */
    private final TextureAtlas.AtlasRegion selectedButtonAtlasRegion = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class).findRegion("common_button_halfsquare1", -1);
    /**
     * The unselected look is the same region name stored under index 2.
     */
    private final TextureAtlas.AtlasRegion unselectedButtonAtlasRegion = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class).findRegion("common_button_halfsquare1", 2);
    private LabelObject balloonTextRewardName;
    private LabelObject balloonTextRewardDescription;
    private VerticalGroup balloonText;
    /**
     * Holds the one tooltip balloon shared by all reward icons. It is created at the end of init
     * and stays hidden until a long press.
     */
    InfoBalloon balloon;

    public RewardContent(RootStage rootStage, RankingEventScene parentScene) {
        super(rootStage, parentScene);
    }

    @Override
    public void init() {
        super.init();

        final RankingEventStatus eventStatus = getRankingEventModel().eventStatus;

        final TextureAtlas event = rootStage.assetManager.get("image/event32.txt", TextureAtlas.class);

        {
            final AtlasImage image = new AtlasImage(event.findRegion("limiteve_banner3"));
            // Scales the banner to the content width. For example, a 300-wide region in 600-wide
            // content gets scale 2.
            image.setScale(getWidth() / image.getWidth());
            addActor(image);
            PositionUtil.setAnchor(image, Align.top, 0f, 10f);

            final LabelObject dateLabel = new LabelObject(LabelObject.FontType.BOLD, 15);
            // INFO shows the start date. EVENT shows the end date. Every other status falls to the
            // third message, also with the end date.
            if (eventStatus == RankingEventStatus.INFO) {
                dateLabel.setText(LocalizeHolder.INSTANCE.getText("ranking_event26", getRankingEventModel().startDate));
            } else if (eventStatus == RankingEventStatus.EVENT) {
                dateLabel.setText(LocalizeHolder.INSTANCE.getText("ranking_event01", getRankingEventModel().endDate));
            } else {
                dateLabel.setText(LocalizeHolder.INSTANCE.getText("ranking_event25", getRankingEventModel().endDate));
            }
            dateLabel.pack();
            addActor(dateLabel);
            PositionUtil.setAnchor(dateLabel, Align.top, 0f, -47.5f);
        }

        {
            // 内容を切り替えるための CommonSmallButton の表示群
            final HorizontalGroup buttonGroup = new HorizontalGroup();
            // Creates one button per enum constant, so each reward type gets its own tab button.
            for (final RankingEventRewardType type : RankingEventRewardType.values()) {
                // Each anonymous button captures its own loop variable, so a click routes to
                // showRewardOf with that button's type.
                final CommonSmallButton button = new CommonSmallButton(rootStage, 2) {
                    @Override
                    public void onClick() {
                        showRewardOf(type);
                    }
                };
                // With a top-left origin, the 0.6 scale below shrinks the button toward its
                // top-left corner.
                button.setOrigin(Align.topLeft);
                buttonGroup.addActor(button);

                final LabelObject typeNameLabel = new LabelObject(LabelObject.FontType.BOLD, 23);
                typeNameLabel.setText(type.rewardTypeName);
                typeNameLabel.pack();
                button.imageGroup.addActor(typeNameLabel);
                // Centers the label inside the button's image group, so it moves and scales with
                // the button.
                PositionUtil.setCenter(typeNameLabel, 0f, 0f);

                // HorizontalGroup spaces children by their unscaled size, so the negative spacing
                // set below pulls the shrunken buttons closer together.
                button.setScale(button.getScaleX() * 0.6f);

                rewardButtons.put(type, button);
            }
            // The group must be packed after all buttons are added, so its size covers the whole
            // row before it is anchored.
            buttonGroup.space(-60.0f);
            buttonGroup.pack();

            addActor(buttonGroup);
            PositionUtil.setAnchor(buttonGroup, Align.topLeft, 10, -75);
        }

        {
            // 現在の順位とポイント表示
            final HorizontalGroup myRankGroup = new HorizontalGroup();

            final int myRank = getRankingEventModel().getMyRank();

            final LabelObject rankLabelJp = new LabelObject(LabelObject.FontType.BOLD, 23);
            // Shows the number only when the rank is positive, the player took part and the status
            // is not TOTALLING. Otherwise the same message gets "---" in place of the number.
            if (myRank > 0 && !getRankingEventModel().hasNotParticipatedInEvent() && eventStatus != RankingEventStatus.TOTALLING) {
                rankLabelJp.setText(LocalizeHolder.INSTANCE.getText("w_current") + LocalizeHolder.INSTANCE.getText("w_colon")
                        + LocalizeHolder.INSTANCE.getText("ranking_event03", String.valueOf(myRank)));
            } else {
                rankLabelJp.setText(LocalizeHolder.INSTANCE.getText("w_current") + LocalizeHolder.INSTANCE.getText("w_colon")
                        + LocalizeHolder.INSTANCE.getText("ranking_event03", "---"));
            }
            rankLabelJp.pack();
            myRankGroup.addActor(rankLabelJp);

            final HorizontalGroup pointGroup = new HorizontalGroup();
            pointGroup.space(-5.0f);

            final LabelObject myPointValueLabelJp = new LabelObject(LabelObject.FontType.BOLD, 23);
            final LabelObject pointLabelJp = new LabelObject(LabelObject.FontType.BOLD, 22);
            // Concatenating with an empty string turns the point count into text.
            myPointValueLabelJp.setText("" + getRankingEventModel().getMyRankingPoint());
            // Passes an empty argument so that only the unit text of this message is shown after
            // the number.
            pointLabelJp.setText(LocalizeHolder.INSTANCE.getText("ranking_event18", ""));
            myPointValueLabelJp.pack();
            pointLabelJp.pack();
            pointGroup.addActor(myPointValueLabelJp);
            pointGroup.addActor(pointLabelJp);
            pointGroup.pack();
            myRankGroup.addActor(pointGroup);
            myRankGroup.space(10.0f);
            myRankGroup.pack();

            addActor(myRankGroup);
            PositionUtil.setAnchor(myRankGroup, Align.topLeft, 370f, -90f);
        }

        // Builds and shows the RANKING list first. Since no type is showing yet, nothing is
        // hidden. This runs before the balloon exists, which works because the listeners only read
        // the balloon when a gesture fires.
        showRewardOf(RankingEventRewardType.RANKING);

        // 吹き出し描画に必要なデータを準備
        final TextureAtlas productAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        balloon = new InfoBalloon(productAtlas, 1.0f);
        balloonTextRewardName = new LabelObject(LabelObject.FontType.BOLD, 22);
        balloonTextRewardDescription = new LabelObject(LabelObject.FontType.BOLD, 22);
        balloonTextRewardName.setAlignment(Align.center);
        balloonTextRewardDescription.setAlignment(Align.center);
        balloonText = new VerticalGroup();
        balloonText.space(5);
        // The balloon is not added to this content here. updateBalloon attaches it on each long
        // press.
        balloon.addActor(balloonText);
        balloon.setVisible(false);
    }

    /**
     * Clicking the type that is already shown returns at once. Otherwise the previous button is
     * given the unselected image and its list is hidden. This must happen before the field
     * changes, because the getter reads the field: changing the field first would hide the new
     * list instead of the old one.
     */
    void showRewardOf(final RankingEventRewardType type) {
        if (showingRankingEventRewardType == type) {
            return;
        } else if (showingRankingEventRewardType != null) {
            rewardButtons.get(showingRankingEventRewardType).image.updateAtlasRegion(unselectedButtonAtlasRegion);
            getRewardsVerticalGroupOfCurrentRewardType().setVisible(false);
        }

        // The field must be set before the getter call below, so that the new type's list is
        // fetched from the cache or built.
        showingRankingEventRewardType = type;
        rewardButtons.get(type).image.updateAtlasRegion(selectedButtonAtlasRegion);
        getRewardsVerticalGroupOfCurrentRewardType().setVisible(true);
    }

    /**
     * Returns the cached list for the current type, or builds one full width and 315 high, anchors
     * it to the bottom and stores it so later switches reuse it. A freshly added actor is visible,
     * and showRewardOf sets the visibility it needs afterwards.
     */
    private ScrollPaneV getRewardsVerticalGroupOfCurrentRewardType() {
        final ScrollPaneV storedScrollPaneV = rewardDisplays.get(showingRankingEventRewardType);
        if (storedScrollPaneV != null) {
            return storedScrollPaneV;
        }

        final ScrollPaneV scrollPaneV = createRewardsScrollPaneV(getRankingEventModel(), showingRankingEventRewardType);
        scrollPaneV.setSize(getWidth(), 315f);
        addActor(scrollPaneV);
        PositionUtil.setAnchor(scrollPaneV, Align.bottom, 0f, 0f);
        rewardDisplays.put(showingRankingEventRewardType, scrollPaneV);
        return scrollPaneV;
    }

    /**
     * Builds a two-column table. Each achievement gets a 120x97 cell with its text, then a row of
     * its reward icons. A divider row sits between achievements. The table is then wrapped in a
     * vertical scroll pane.
     */
    private ScrollPaneV createRewardsScrollPaneV(final RankingEventModel rankingEventModel, final RankingEventRewardType rankingEventRewardType) {
        final Table table = new Table();
        table.padTop(5.0f);
        table.setWidth(getWidth());

        final TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        final TextureAtlas.AtlasRegion line = commonAtlas.findRegion("LvUP_window_base");
        // An empty array gives a table with no rows, and so an empty scroll pane.
        final Array<RankingAchievement> rankingAchievements = getRankingEventModel().getAchievements(rankingEventRewardType);

        for (final RankingAchievement rankingAchievement : rankingAchievements) {
            // テーブルのセルを作成
            {
                final LabelObject content;
                final int fontSize;
                // TITLE rows use size 18 and every other type uses 19. Highlighted achievements
                // are drawn in yellow, the rest in white.
                if (rankingEventRewardType == RankingEventRewardType.TITLE) {
                    fontSize = 18;
                } else {
                    fontSize = 19;
                }
                if (rankingAchievement.shouldBeHighlighted) {
                    content = new LabelObject(LabelObject.FontType.BOLD, fontSize, Color.YELLOW, ColorConstants.TEXT_BASIC);
                } else {
                    content = new LabelObject(LabelObject.FontType.BOLD, fontSize, Color.WHITE, ColorConstants.TEXT_BASIC);
                }
                content.setText(rankingAchievement.content);
                content.setAlignment(Align.center);
                content.pack();
                // Text wider than 114 is put in an inner group that carries the scale, leaving the
                // label's own size alone. For example, a 228-wide label gets scale 114/228 = 0.5
                // and is centered in a 120x97 box.
                if (content.getWidth() > 114) {
                    Group c = new Group();
                    c.addActor(content);
                    c.setSize(content.getWidth(), content.getHeight());
                    PositionUtil.setCenter(content, 0, 0);

                    Group clipGroup = new Group();
                    clipGroup.addActor(c);
                    // c's width was just set to the label's width, so this ratio is always below 1
                    // inside this branch.
                    c.setScale(114f / c.getWidth());
                    clipGroup.setSize(120f, 97f);
                    PositionUtil.setCenter(c, 0, 0);

                    table.add(clipGroup).width(120f).height(97f).center();
                } else {
                    table.add(content).width(120f).height(97f).center();
                }
                final HorizontalGroup horizontalGroup = new HorizontalGroup();
                for (final RankingEventRewardModel rankingEventRewardModel : rankingAchievement.rewards) {
                    final RankingEventRewardObject rankingEventRewardObject = new RankingEventRewardObject(rootStage, rankingEventRewardModel);
                    horizontalGroup.addActor(rankingEventRewardObject);
                    // A reward that is not enabled gets a star icon at 0.7 scale anchored to its
                    // right edge.
                    if (!rankingEventRewardModel.enabled) {
                        // 配布済みアイコン
                        AtlasImage icon = new AtlasImage(commonAtlas.findRegion("common_icon_star"));
                        rankingEventRewardObject.addActor(icon);
                        icon.setScale(0.7f);
                        PositionUtil.setAnchor(icon, Align.right, 20f, 20f);
                    }
                    // Using libGDX's constructor order, the arguments are half tap square size 15,
                    // tap count interval 0.1 s, long press duration 0.2 s and max fling delay 1 s.
                    // Holding a reward for 0.2 s opens the balloon.
                    rankingEventRewardObject.addListener(new ActorGestureListener(15.0f, 0.1f, 0.2f, 1f) {
                        @Override
                        public boolean longPress(Actor actor, float x, float y) {
                            updateBalloon(rankingEventRewardModel);

                            // Converts a point offset by (-130, 120) from the icon's origin into
                            // this content's coordinates, so the balloon sits above and to the
                            // left of the icon. Its x is then capped at 480.
                            Vector2 vector2 = rankingEventRewardObject.localToAscendantCoordinates(RewardContent.this, new Vector2(-130, 120));
                            balloon.setPosition(Math.min(vector2.x, 480), vector2.y);
                            return true;
                        }

                        @Override
                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            // Any release of the touch hides the balloon, whether or not a long
                            // press fired.
                            balloon.setVisible(false);
                        }
                    });
                    // Starting a drag, such as scrolling the list, also hides the balloon.
                    rankingEventRewardObject.addListener(new DragListener() {
                        @Override
                        public void dragStart(InputEvent event, float x, float y, int pointer) {
                            balloon.setVisible(false);
                        }
                    });
                }
                // The row is packed at full size and then scaled to 0.7 from its left edge. Its
                // table cell is content width minus 200, left-aligned and 97 high.
                horizontalGroup.space(25f);
                horizontalGroup.pack();
                horizontalGroup.setScale(0.7f);
                horizontalGroup.setOrigin(Align.left);
                table.add(horizontalGroup).width(getWidth() - 200f).expandX().fillX().height(97f).left();
                table.row();
            }

            // Compares by reference with the last element, so every achievement except the last
            // gets a divider row below it.
            if (rankingAchievement != rankingAchievements.get(rankingAchievements.size - 1)) {
                // 最後の行以外は境界線を入れる
                Image image = new Image(line);
                image.setOrigin(Align.bottom);
                // Stretches the divider to the content width. The wrapper group is then sized to
                // the scaled bounds, so the table cell reserves that space. colspan 2 lets it span
                // both columns.
                image.setScale(getWidth() / image.getWidth());
                image.setY(20);

                Group c = new Group();
                c.addActor(image);
                c.setSize(image.getWidth() * image.getScaleX(), image.getHeight() * image.getScaleY());

                PositionUtil.setCenter(image, 0f, 5f);
                table.add(c).colspan(2);
                table.row();
            }
        }

        // Lays out the table before wrapping it, so its size is known when the scroll pane is
        // built.
        table.layout();
        return new ScrollPaneV(rootStage, table);
    }

    /**
     * Removing and re-adding the balloon puts it last among the children. It is then drawn above
     * lists that were added after it, since those are built only when a type is first shown.
     */
    void updateBalloon(final RankingEventRewardModel rankingEventRewardModel) {
        balloon.remove();
        addActor(balloon);

        final Lang lang = rootStage.gameData.sessionData.lang;

        final String rewardName = getName(rankingEventRewardModel, lang);
        final String rewardDescription = getDescription(rankingEventRewardModel, lang);

        // When both the name and the description are null or empty, the balloon stays hidden.
        if ((rewardName == null || rewardName.isEmpty()) && (rewardDescription == null || rewardDescription.isEmpty())) {
            balloon.setVisible(false);
        } else {
            // Clears the children first, because the two labels are reused. They are added again,
            // inside new wrappers, only when their text is present.
            balloonText.clearChildren();

            if (rewardName != null && !rewardName.isEmpty()) {
                this.balloonTextRewardName.setText(rewardName);

                // The name may use 73% of the balloon's width and 15% of its height. The
                // description below may use 75% and 30%.
                final Group rewardNameLabelWrapper = createWrapper(this.balloonTextRewardName, balloon.getWidth() * 0.73f, balloon.getHeight() * 0.15f);
                balloonText.addActor(rewardNameLabelWrapper);
            }
            if (rewardDescription != null && !rewardDescription.isEmpty()) {
                this.balloonTextRewardDescription.setText(rewardDescription);

                final Group balloonTextRewardDescriptionWrapper = createWrapper(this.balloonTextRewardDescription, balloon.getWidth() * 0.75f, balloon.getHeight() * 0.3f);
                balloonText.addActor(balloonTextRewardDescriptionWrapper);
            }

            balloonText.pack();
            PositionUtil.setAnchor(balloonText, Align.center, -3f, 12.5f);

            balloon.setVisible(true);
        }
    }

    /**
     * Looks up the display name in the static-data holder that matches the reward type. Nicknames
     * come from ProfileManager. A type not listed here falls to an empty string, which
     * updateBalloon treats as no name.
     */
    private static String getName(final RankingEventRewardModel rankingEventRewardModel, final Lang lang) {
        switch (rankingEventRewardModel.type) {
            case ICON:
                return IconHolder.INSTANCE.findById(rankingEventRewardModel.id).getName(lang);
            case DECO:
                return ShopHolder.INSTANCE.findById(rankingEventRewardModel.id).getName(lang);
            case DEFENCE:
                return DefenceCharacterHolder.INSTANCE.findById(rankingEventRewardModel.id).getName(lang);
            case EXPEDITION:
                return CharaHolder.INSTANCE.findById(rankingEventRewardModel.id).getName(lang);
            case NICKNAME:
                return ProfileManager.getNickname(rankingEventRewardModel.id, lang);
            case ITEM:
                return ItemHolder.INSTANCE.findById(rankingEventRewardModel.id).getName(lang);
        }
        return "";
    }

    /**
     * Works the same way as getName for descriptions. EXPEDITION descriptions come from
     * SearchCharacterHolder, while their names come from CharaHolder.
     */
    private static String getDescription(final RankingEventRewardModel rankingEventRewardModel, final Lang lang) {
        switch (rankingEventRewardModel.type) {
            case ICON:
                return IconHolder.INSTANCE.findById(rankingEventRewardModel.id).getIconDescription(lang);
            case DECO:
                return ShopHolder.INSTANCE.findById(rankingEventRewardModel.id).getPopupText(lang);
            case DEFENCE:
                return DefenceCharacterHolder.INSTANCE.findById(rankingEventRewardModel.id).getDescription(lang);
            case EXPEDITION:
                return SearchCharacterHolder.INSTANCE.findById(rankingEventRewardModel.id).getDescription(lang);
            case NICKNAME:
                return NicknameHolder.INSTANCE.findById(rankingEventRewardModel.id).getNicknameDescription(lang);
            case ITEM:
                return ItemHolder.INSTANCE.findById(rankingEventRewardModel.id).getItemDescription(lang);
        }
        return "";
    }

    /**
     * Fits a label inside a box. A label that is too wide scales the wrapper by the width ratio. A
     * label that is too tall takes the smaller of that scale and the height ratio. Otherwise the
     * wrapper shrinks to the label's height. For example, a 300x40 label in a 150x30 box gives
     * min(0.5, 0.75) = 0.5.
     */
    private static Group createWrapper(final LabelObject labelObject, final float wrapperWidth, final float wrapperHeight) {
        final Group wrapper = new Group();
        wrapper.setSize(wrapperWidth, wrapperHeight);
        // Group.addActor first detaches the reused label from the wrapper it sat in before.
        wrapper.addActor(labelObject);

        labelObject.pack();
        if (labelObject.getWidth() > wrapperWidth) {
            wrapper.setScale(wrapperWidth / labelObject.getWidth());
        }
        if (labelObject.getHeight() > wrapperHeight) {
            wrapper.setScale(Math.min(wrapper.getScaleX(), wrapperHeight / labelObject.getHeight()));
        } else {
            wrapper.setHeight(labelObject.getHeight());
        }
        PositionUtil.setCenter(labelObject, 0, 0);
        // A center origin makes the scale shrink the wrapper about its middle.
        wrapper.setOrigin(Align.center);

        return wrapper;
    }

    @Override
    public void playOpenVoice(final RankingEventStatus status, final boolean comeBackFromDifferentScene) {
        rootStage.voiceManager.play("voice/shinchan_1134.mp3");
    }

    @Override
    public void fetchNecessaryDatasBeforeInitialize(final RankingEventModel.UpdateRankingDataCallback callback) {
        // This tab needs no extra data, so it reports success right away.
        callback.onSuccess();
    }
}
