/*
 * Builds one row of a ranking list for any player from a PlayerRankingInfo, in one of two layouts
 * chosen by whether a RankingTitle is given. Without one, the header shows the rank and the body a
 * point icon with points; with one, the header shows the title name and the body the competition
 * text and points. A level of 0 marks an entry with no valid user, which hides the icon, social
 * badge, names and info button and shows "---" for level and points. The info button calls
 * onClickInfoButton, which is empty here, so a subclass overrides it to react to clicks.
 */
package com.tallerex.kasukabecity.scene.ranking.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.InfoIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.RankingEventPointIcon;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.ranking.model.PlayerRankingInfo;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventModel;
import com.tallerex.kasukabecity.scene.ranking.model.RankingTitle;

public class PlayerRankingInfoComponent extends Group {

    /**
     * Protected, so a subclass overriding onClickInfoButton can read which player the row shows.
     */
    protected final PlayerRankingInfo playerRankingInfo;
    /**
     * Null selects the rank-and-points layout; non-null selects the title-and-competition layout
     * in createHeaderLabel and initBody.
     */
    private final RankingTitle title;
    private final RootStage rootStage;

    public PlayerRankingInfoComponent(RootStage rootStage, PlayerRankingInfo playerRankingInfo) {
        // A null title gives the plain rank layout.
        this(rootStage, playerRankingInfo, null);
    }

    public PlayerRankingInfoComponent(RootStage rootStage, PlayerRankingInfo playerRankingInfo, RankingTitle title) {
        // The fields must be assigned before createHeaderLabel and initBody run below, since both
        // read title, playerRankingInfo and rootStage.
        this.rootStage = rootStage;
        this.playerRankingInfo = playerRankingInfo;
        this.title = title;

        TextureAtlas eventAtlas = rootStage.assetManager.get("image/event.txt");
        AtlasImage windowBackImage = new AtlasImage(eventAtlas.findRegion("event_window_user2"));
        addActor(windowBackImage);
        windowBackImage.setScale(0.9f);

        setSize(windowBackImage.getWidth() * 0.9f, windowBackImage.getHeight() * 0.9f);
        PositionUtil.setCenter(windowBackImage, 0, 0);

        //ヘッダー(順位表示またはタイトル表示)
        {
            LabelObject header = createHeaderLabel();
            addActor(header);
            PositionUtil.setAnchor(header, Align.center, -250f, 0f);

            // A header ending past x = 122 is moved left so it ends exactly at 122; e.g. x 70 and
            // width 70 give x 52.
            if(header.getX()+header.getWidth() > 122) {
                header.setX(122 - header.getWidth());
            }
        }

        //本文(ポイントまたは対競争相手)を表示
        initBody();

        //プレイヤーに関する情報を表示
        if(isInfoForValidUser()) {
            //アイコン
            GeneralIcon component = new GeneralIcon(rootStage, GeneralIcon.IconType.ICON, playerRankingInfo.iconId, 1f, false);
            addActor(component);
            PositionUtil.setAnchor(component, Align.left, 310f, 1f);

            //ソーシャルラベル
            TextureAtlas socialAtlas = rootStage.assetManager.get("image/social.txt", TextureAtlas.class);
            // At most one badge is shown, checked in the order friend, follower, following, so a
            // player who is both friend and follower gets the friend badge. The badge is added to
            // the icon itself, so it moves with it.
            if(RankingEventModel.isFriend(rootStage, playerRankingInfo.code)) {
                AtlasImage image = new AtlasImage(socialAtlas.findRegion("social_word_friend"));
                component.addActor(image);
                image.setScale(0.66f);
                PositionUtil.setAnchor(image, Align.bottom, 0, 0);
            } else if(RankingEventModel.isFollower(rootStage, playerRankingInfo.code)) {
                AtlasImage image = new AtlasImage(socialAtlas.findRegion("social_word_follwers"));
                component.addActor(image);
                image.setScale(0.66f);
                PositionUtil.setAnchor(image, Align.bottom, 0, 0);
            } else if(RankingEventModel.isFollowing(rootStage, playerRankingInfo.code)) {
                AtlasImage image = new AtlasImage(socialAtlas.findRegion("social_word_follow"));
                component.addActor(image);
                image.setScale(0.66f);
                PositionUtil.setAnchor(image, Align.bottom, 0, 0);
            }
        }

        //レベル
        {
            LabelObject levelTextLabel = new LabelObject(LabelObject.FontType.DEFAULT, 16);
            levelTextLabel.setText(LocalizeHolder.INSTANCE.getText("w_level"));
            levelTextLabel.pack();

            addActor(levelTextLabel);
            PositionUtil.setAnchor(levelTextLabel, Align.center, 80f, 15f);

            LabelObject levelLabel = new LabelObject(LabelObject.FontType.BOLD, 30);
            // The same level check decides the value, so an entry with level 0 shows "---" rather
            // than 0.
            if(isInfoForValidUser()) {
                levelLabel.setText(String.valueOf(playerRankingInfo.level));
            } else {
                levelLabel.setText("---");
            }
            levelLabel.pack();

            addActor(levelLabel);
            PositionUtil.setAnchor(levelLabel, Align.center, 80f, -10f);
        }

        if(isInfoForValidUser()) {
            //ニックネーム
            LabelObject nicknameLabel = new LabelObject(LabelObject.FontType.BOLD, 22);
            nicknameLabel.setText(playerRankingInfo.nickname);
            nicknameLabel.pack();

            // A name wider than 150 is wrapped in a Group scaled by 150 / width; e.g. a 200-wide
            // name gets scale 0.75 and draws 150 wide, while the label keeps its packed size.
            if(nicknameLabel.getWidth() > 150f){
                Group group = new Group();
                addActor(group);
                group.addActor(nicknameLabel);
                float scale = 150f / nicknameLabel.getWidth();
                group.setScale(scale);
                group.setSize(150f, scale * nicknameLabel.getHeight());

                PositionUtil.setAnchor(nicknameLabel, Align.center, 0, 0);
                PositionUtil.setAnchor(group, Align.center, 200f, 15f);
            } else{
                addActor(nicknameLabel);
                PositionUtil.setAnchor(nicknameLabel, Align.center, 200f, 15f);
            }

            //プレイヤー名
            TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON);
            AtlasImage lineImage = new AtlasImage(commonAtlas.findRegion("common_line"));
            addActor(lineImage);
            lineImage.setScale(0.45f);
            PositionUtil.setAnchor(lineImage, Align.right, -45f, 1f);

            LabelObject playerNameLabel;
            // The row whose code equals the local player's own code in gameData.coreData gets its
            // name in red.
            if(rootStage.gameData.coreData.code.equals(playerRankingInfo.code)) {
                playerNameLabel = new LabelObject(LabelObject.FontType.BOLD, 22, Color.RED);
            } else {
                playerNameLabel = new LabelObject(LabelObject.FontType.BOLD, 22);
            }

            playerNameLabel.setText(playerRankingInfo.name);
            playerNameLabel.pack();

            // Same shrink as the nickname: a name wider than 150 is drawn at scale 150 / width
            // inside its own group.
            if(playerNameLabel.getWidth() > 150f) {
                Group group1 = new Group();
                addActor(group1);
                group1.addActor(playerNameLabel);
                float scale = 150f / playerNameLabel.getWidth();
                group1.setScale(scale);
                group1.setSize(150f, scale * playerNameLabel.getHeight());

                PositionUtil.setAnchor(playerNameLabel, Align.center, 0, 0);
                PositionUtil.setAnchor(group1, Align.center, 200f, -15f);
            } else {
                addActor(playerNameLabel);
                PositionUtil.setAnchor(playerNameLabel, Align.center, 200f, -15f);
            }

            //詳細ボタン
            if(!rootStage.gameData.coreData.code.equals(playerRankingInfo.code)) {
                InfoIcon infoIcon = new InfoIcon(rootStage) {
                    @Override
                    public void onClick() {
                        super.onClick();
                        PlayerRankingInfoComponent.this.onClickInfoButton();
                    }
                };
                addActor(infoIcon);
                PositionUtil.setAnchor(infoIcon, Align.right, -10f, 0f);
            }

        }

    }

    /**
     * Returns a packed, unattached label; the caller adds and places it. Without a title, a rank
     * of 0 or below shows "---" in place of the number. With a title, the title name is shown
     * centered instead of a rank.
     */
    private LabelObject createHeaderLabel() {
        if(title == null) {
            LabelObject rankingLabel = new LabelObject(LabelObject.FontType.BOLD, 23, Color.WHITE);
            int rank = playerRankingInfo.rank;
            if(rank <= 0) {
                rankingLabel.setText(LocalizeHolder.INSTANCE.getText("ranking_event03", "---"));
            } else {
                rankingLabel.setText(LocalizeHolder.INSTANCE.getText("ranking_event03", String.valueOf(rank)));
            }
            rankingLabel.pack();
            return rankingLabel;
        } else {
            LabelObject labelObject = new LabelObject(LabelObject.FontType.BOLD, 21, Color.WHITE);
            labelObject.setText(title.titleName);
            labelObject.setAlignment(Align.center);
            labelObject.pack();
            return labelObject;
        }
    }

    /**
     * Fills the middle area. With no title it uses the same point layout as
     * MyRankingInfoComponent: the icon is shrunk to at most 40.25 wide and the number is
     * overlapped 5 units by its suffix. With a title it stacks the competition text 14 above
     * center and the localized points text 14 below, both at x -105.
     */
    private void initBody() {
        if(title == null) {
            RankingEventPointIcon component = new RankingEventPointIcon(rootStage);
            addActor(component);
            if(component.getWidth() > 40.25f) {
                component.setScale(40.25f /component.getWidth());
            }
            PositionUtil.setAnchor(component, Align.center, -161f, 0);

            HorizontalGroup pointGroup = new HorizontalGroup();
            pointGroup.space(-5f);
            LabelObject rankingPointLabel1 = new LabelObject(LabelObject.FontType.BOLD, 23);
            LabelObject rankingPointLabel2 = new LabelObject(LabelObject.FontType.BOLD, 22);

            rankingPointLabel1.setText(getPointText());
            rankingPointLabel2.setText(LocalizeHolder.INSTANCE.getText("ranking_event18", ""));

            rankingPointLabel1.pack();
            rankingPointLabel2.pack();
            pointGroup.addActor(rankingPointLabel1);
            pointGroup.addActor(rankingPointLabel2);
            pointGroup.pack();

            addActor(pointGroup);
            PositionUtil.setAnchor(pointGroup, Align.center, -81, 0);
        } else {
            LabelObject header = new LabelObject(LabelObject.FontType.BOLD, 19);
            LabelObject competitionLabel = new LabelObject(LabelObject.FontType.BOLD, 22);

            header.setText(title.competition);
            competitionLabel.setText(LocalizeHolder.INSTANCE.getText("ranking_event35", getPointText()));

            header.pack();
            competitionLabel.pack();

            addActor(header);
            addActor(competitionLabel);

            PositionUtil.setAnchor(header, Align.center, -105f, 14);
            PositionUtil.setAnchor(competitionLabel, Align.center, -105f, -14);
        }
    }

    /**
     * Level 0 marks an entry with no usable player data; each optional part of the row checks
     * this.
     */
    private boolean isInfoForValidUser() {
        return playerRankingInfo.level != 0;
    }

    /**
     * Returns the point value, or "---" for an entry with level 0 even when point holds a number.
     */
    private String getPointText() {
        if(isInfoForValidUser()) {
            return String.valueOf(playerRankingInfo.point);
        } else {
            return "---";
        }
    }

    /**
     * Empty hook called after InfoIcon's own click handling; override it to react to the info
     * button.
     */
    protected void onClickInfoButton() {
    }
}
