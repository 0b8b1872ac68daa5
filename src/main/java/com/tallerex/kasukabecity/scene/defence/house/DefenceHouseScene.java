/*
 * Builds a screen that shows the player's selected defence characters as a row of slot columns,
 * each with a status card, plus buttons leading to training, gacha, the collection, help and
 * closing. The constructor records which BGM to restore and requests the atlas, and init waits for
 * loading, lays out fixed widgets and calls refresh to fill the slot row from the user data's
 * select_chara list. The training scene and the OrganizationScene opened by tapping a slot both
 * call refresh when they close, so the row reflects their changes. While story 10 is at a
 * sub-story from 0 to 99, every button and slot ignores taps, and init advances the farm's story
 * manager instead. dispose unloads the atlas, and the close animation restores the earlier BGM and
 * the farm's XP display.
 */
package com.tallerex.kasukabecity.scene.defence.house;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.MeterObject;
import com.tallerex.kasukabecity.component.QuestionButton;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacter;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.collection.CollectionScene;
import com.tallerex.kasukabecity.scene.collection.layout.CollectionTab;
import com.tallerex.kasukabecity.scene.defence.DefenceManager;
import com.tallerex.kasukabecity.scene.defence.OrganizationScene;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

public class DefenceHouseScene extends SceneObject {

    /**
     * One CharacterObject per entry of select_chara, in the same order; refresh empties and
     * rebuilds it, and reads indices 0 to 4 when placing slots.
     */
    private Array<CharacterObject> charaList = new Array<>(5);
    private final RootStage rootStage;
    /**
     * Track handed back to the BGM manager in onCloseAnimation, fixed once at construction.
     */
    private final String backupBgm;
    private final FarmScene farmScene;
    /**
     * Parent of the slot objects, kept separate from the scene group so refresh can clear it
     * without removing the buttons, and so it alone is shrunk on iPhone X.
     */
    private Group charaGroup = new Group();

    /**
     * コンストラクタ。
     * @param rootStage ゲーム本体のRootStageを指定してください
     */
    public DefenceHouseScene(RootStage rootStage, FarmScene farmScene) {
        super(rootStage, false);
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        // A playing "home_b" is recorded as "home", so closing returns to "home"; any other track,
        // including whatever getPlayingBgm gives when nothing named plays, is restored unchanged.
        backupBgm = "home_b".equals(rootStage.bgmManager.getPlayingBgm()) ? "home" : rootStage.bgmManager.getPlayingBgm();
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.DEFENCE_HOUSE);
    }

    /**
     * シーンの初期化。
     * @param group シーン本体に足すActorはこのGroupに足してください
     */
    @Override
    protected void init(Group group) {
        farmScene.mainStatus.showXp = false;
        // AssetManager.get throws if an asset is not fully loaded, so this blocks until the atlas
        // requested in the constructor and any other queued assets are ready.
        rootStage.assetManager.finishLoading();
        TextureAtlas atlas = rootStage.assetManager.get("image/defence.txt", TextureAtlas.class);
        TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        DefenceHouseBg bg = new DefenceHouseBg(rootStage);
        group.addActor(bg);
        PositionUtil.setCenter(bg, 0, 0);
        autoDisposables.add(bg);

        AtlasImage house = new AtlasImage(atlas.findRegion("defense_font_house"));
        group.addActor(house);
        PositionUtil.setAnchor(house, Align.top, 0, -5);

        // Sized to the whole scene so the slots, anchored around its centre, sit around the screen
        // centre.
        charaGroup.setSize(group.getWidth(), group.getHeight());
        // Shrinks the slot row on iPhone X by the notch offset relative to the scene width; for
        // example a width of 1000 and an offset of 80 give 1 - 80/1000 = 0.92, otherwise the
        // factor is 1.
        float scale = RootStage.isIPhoneX ? 1 - PositionUtil.IPhoneX.getNotchOffset() / group.getWidth() : 1;
        charaGroup.setScale(charaGroup.getScaleX() * scale);
        group.addActor(charaGroup);
        PositionUtil.setAnchor(charaGroup, Align.center, 0, 0);

        // First fill of the slot row; the same method runs again whenever the training or
        // organization scene closes.
        refresh();

        CommonButton kunren = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                // Each click handler on this screen starts with this check, so taps do nothing
                // during the story 10 tutorial.
                if (isGachaTutorial()) {
                    return;
                }
                // Training opens over this scene, and its closeScene override rebuilds the slots
                // so changed levels or stats appear at once.
                new DefenceTrainingScene(rootStage) {
                    @Override
                    public void closeScene() {
                        super.closeScene();
                        DefenceHouseScene.this.refresh();
                    }
                }.showScene(DefenceHouseScene.this);
            }

        };
        kunren.setScale(0.6f);
        group.addActor(kunren);
        PositionUtil.setAnchor(kunren, Align.bottomRight, -390, 5);

        AtlasImage kunrenIcon = new AtlasImage(atlas.findRegion("defense_icon_raise"));
        kunrenIcon.setScale(1.4f);
        kunren.imageGroup.addActor(kunrenIcon);
        PositionUtil.setAnchor(kunrenIcon, Align.center, -70, 0);

        LabelObject kunrenText = new LabelObject(LabelObject.FontType.BOLD, 30);
        kunrenText.setText(LocalizeHolder.INSTANCE.getText("house_text58"));
        kunren.imageGroup.addActor(kunrenText);
        PositionUtil.setAnchor(kunrenText, Align.center, 0, 0);

        CommonButton gacha = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                if (isGachaTutorial()) {
                    return;
                }
                // Closes this scene without animation, then fires the farm's own gacha button
                // handler, so the gacha opens just as it would from the farm screen.
                DefenceHouseScene.this.useAnimation = false;
                DefenceHouseScene.this.closeScene();
                farmScene.iconLayer.farmIconLayer.gachaButton.onClick();
            }
        };
        gacha.setScale(0.6f);
        group.addActor(gacha);
        PositionUtil.setAnchor(gacha, Align.bottomRight, -200, 5);

        AtlasImage gachaIcon = new AtlasImage(commonAtlas.findRegion("expeditionhouse_icon_gacha"));
        gachaIcon.setScale(0.95f);
        gacha.imageGroup.addActor(gachaIcon);
        PositionUtil.setAnchor(gachaIcon, Align.center, -70, 0);

        LabelObject gachaText = new LabelObject(LabelObject.FontType.BOLD, 30);
        gachaText.setText(LocalizeHolder.INSTANCE.getText("house_text2"));
        gacha.imageGroup.addActor(gachaText);
        PositionUtil.setAnchor(gachaText, Align.center, -30, 0);

        CommonButton collectionButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                if (isGachaTutorial()) {
                    return;
                }

                // Closes this scene without animation and queues the collection on its defence
                // character tab; the farm is hidden only once the collection's show animation has
                // finished, so the farm stays visible behind the transition.
                DefenceHouseScene.this.useAnimation = false;
                DefenceHouseScene.this.closeScene();
                new CollectionScene(rootStage, CollectionTab.Type.DEFENCE_CHARA, DefenceHouseScene.this.farmScene) {
                    @Override
                    public void onShowAnimationComplete() {
                        super.onShowAnimationComplete();
                        farmScene.setVisible(false);
                    }
                }.showQueue();
            }
        };
        collectionButton.setScale(0.6f);
        group.addActor(collectionButton);
        PositionUtil.setAnchor(collectionButton, Align.bottomRight, -10, 5);

        AtlasImage collectionIcon = new AtlasImage(commonAtlas.findRegion("shop_icon_box"));
        collectionIcon.setScale(0.6f);
        collectionButton.imageGroup.addActor(collectionIcon);
        PositionUtil.setAnchor(collectionIcon, Align.center, -80, 0);

        LabelObject collectionText = new LabelObject(LabelObject.FontType.BOLD, 26);
        collectionText.setText(LocalizeHolder.INSTANCE.getText("house_text3"));
        collectionButton.imageGroup.addActor(collectionText);
        PositionUtil.setAnchor(collectionText, Align.center, -50, 0);

        QuestionButton question = new QuestionButton(this, QuestionButton.PageType.DEFENCE_HOUSE);
        group.addActor(question);
        PositionUtil.setAnchor(question, Align.bottomLeft, 20, 25);

        CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                if (isGachaTutorial()) {
                    return;
                }
                DefenceHouseScene.this.closeScene();
            }
        };
        // Shrinks the close button to three quarters of whatever scale CommonButton gave it.
        closeButton.setScale(closeButton.getScaleX() * 3f / 4f);
        group.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, -10, -10);

        // Opening the house during the tutorial moves the story on by one action, since the
        // buttons here will not react.
        if (isGachaTutorial()) {
            farmScene.storyManager.nextAction();
        }
    }

    /**
     * True only while story 10's sub-story progress lies in 0 to 99: progress 50 gives true, -1 or
     * 100 give false. It is read afresh on every tap, so the lock lifts as soon as the story moves
     * past 99.
     */
    private boolean isGachaTutorial() {
        final int storyId = 10;
        final int LAST_SUBSTORYID = 100;
        int nowSubStoryId = UserDataManager.getStoryProgress(rootStage.gameData, storyId);
        if (nowSubStoryId < 0 || nowSubStoryId >= LAST_SUBSTORYID) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();
        // Switches to this screen's BGM only after the show animation ends; onCloseAnimation
        // switches back to backupBgm.
        rootStage.bgmManager.play("boueitai");
        rootStage.voiceManager.play("voice/shinchan_1055.mp3");
    }

    /**
     * Rebuilds the slot row from scratch: clearing both the list and the group first keeps them in
     * step and stops old slots from piling up on repeated calls.
     */
    private void refresh() {
        charaList.clear();
        charaGroup.clear();

        for(Integer id : rootStage.gameData.userData.defence_house_data.select_chara) {
            CharacterObject character;
            // A null entry means an empty slot; the null check must come before the int
            // constructor, because unboxing a null Integer would throw NullPointerException.
            if (id == null) {
                character = new CharacterObject();
            } else {
                character = new CharacterObject(id);
            }
            charaList.add(character);
            charaGroup.addActor(character);
        }
        // Places the five slots 200 apart, centred on the group and 12 below centre: x offsets
        // -400, -200, 0, 200 and 400.
        PositionUtil.setAnchor(charaList.get(0), Align.center, -400, -12);
        PositionUtil.setAnchor(charaList.get(1), Align.center, -200, -12);
        PositionUtil.setAnchor(charaList.get(2), Align.center, 0, -12);
        PositionUtil.setAnchor(charaList.get(3), Align.center, 200, -12);
        PositionUtil.setAnchor(charaList.get(4), Align.center, 400, -12);
    }

    /**
     * シーンの終了処理。
     */
    @Override
    protected void dispose() {
        // Releases the atlas that the constructor requested.
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.DEFENCE_HOUSE);
    }

    @Override
    protected void onBack() {
        // Back is ignored while the farm's story manager is active, so a running story cannot be
        // left through this screen.
        if (farmScene.storyManager.isActive()) {
            return;
        }

        // Makes the farm visible again before closing, since the collection flow may have hidden
        // it.
        farmScene.setVisible(true);
        closeScene();
    }

    @Override
    public void onCloseAnimation() {
        super.onCloseAnimation();
        rootStage.bgmManager.play(backupBgm);
        // Turns the XP display back on after init hid it.
        farmScene.mainStatus.showXp = true;
    }

    /**
     * One slot column: a table image, the character art if the slot is filled, a tap area that
     * opens organization, and a status card at the bottom.
     */
    private class CharacterObject extends AbstractComponent {

        /**
         * Null for an empty slot; init checks it to choose between a bare card and full stats.
         */
        private final DefenceCharacter defenceChara;

        public CharacterObject() {
            this.defenceChara = null;
        }

        public CharacterObject(int defenceId) {
            this.defenceChara = DefenceCharacterHolder.INSTANCE.findById(defenceId);
        }

        @Override
        public void init() {
            // Fixed slot size of 180 wide and GAME_HEIGHT minus 190 tall; the art fitting below
            // depends on these bounds.
            setSize(180, RootStage.GAME_HEIGHT - 190);
            TextureAtlas atlas = rootStage.assetManager.get("image/defence.txt");
            TextureAtlas atlasCommon = rootStage.assetManager.get(TextureAtlasConstants.COMMON);
            TextureAtlas raid = rootStage.assetManager.get("image/raid/raid.txt");
            TextureAtlas raidChara = rootStage.assetManager.get(TextureAtlasConstants.RAID_CHARA);

            AtlasImage board = new AtlasImage(atlas.findRegion("defense_table"));
            board.setScale(0.9f);
            addActor(board);
            PositionUtil.setAnchor(board, Align.bottom, 0, 145);

            if (defenceChara != null) {

                // Art region named "d-" followed by the id, for example id 12 looks up "d-12" in
                // the raid character atlas.
                AtlasImage chara = new AtlasImage(raidChara.findRegion("d-" + defenceChara.id));
                addActor(chara);

                float h = getHeight() - 150;
                float w = getWidth();
                // Starts from 6 / REMOTE_SCALE, then lowers the scale to fit height h and width w.
                // For example, art 100 tall and 60 wide with h 450: if 100 × start exceeds 450 the
                // scale becomes 4.5, then 60 × 4.5 = 270 exceeds 180, so it drops to 3.
                float scale = (6.0f / TextureAtlasConstants.REMOTE_SCALE); // スケール6
                if (h < chara.getHeight() * scale) {
                    scale = h / chara.getHeight();
                }
                if (w < chara.getWidth() * scale) {
                    float scale2 = w / chara.getWidth();
                    if (scale2 < scale)
                        scale = scale2;
                }
                chara.setScale(scale);
                PositionUtil.setAnchor(chara, Align.bottom, 0, 170);
            }

            // Tap target of fixed 100 × 220, anchored at the same bottom offset as the art, so the
            // hit area does not follow the art's size and exists for empty slots too.
            Group clickArea =new Group();
            addActor(clickArea);
            clickArea.setSize(100,220);
            PositionUtil.setAnchor(clickArea,Align.bottom,0,170);
            clickArea.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if(event.getPointer() > 0) {
                        return; // マルチタッチ禁止
                    } else if(isGachaTutorial()){
                        return;
                    }

                    OrganizationScene scene;
                    // Filled slots open OrganizationScene for that character's id and empty slots
                    // open it without one; both rebuild this screen's slots on close and show
                    // without animation over this scene.
                    if(defenceChara != null) {
                        scene = new OrganizationScene(rootStage,farmScene,defenceChara.id) {
                            @Override
                            public void closeScene() {
                                super.closeScene();
                                DefenceHouseScene.this.refresh();
                            }
                        };
                    } else {
                        scene = new OrganizationScene(rootStage,farmScene) {
                            @Override
                            public void closeScene() {
                                super.closeScene();
                                DefenceHouseScene.this.refresh();
                            }
                        };
                    }
                    scene.useAnimation = false;
                    scene.showScene(DefenceHouseScene.this);
                }
            });

            Group cardGroup = new Group();
            AtlasImage profileFrame = new AtlasImage(atlas.findRegion("defense_board"));
            // Card size is the frame size times its X scale in both dimensions, so the frame
            // exactly fills the group it is centred in.
            cardGroup.setSize(profileFrame.getWidth()* profileFrame.getScaleX(),profileFrame.getHeight()*profileFrame.getScaleX());
            addActor(cardGroup);
            PositionUtil.setAnchor(cardGroup,Align.bottom,0,0);

            cardGroup.addActor(profileFrame);
            PositionUtil.setAnchor(profileFrame, Align.center, 0, 0);

            // An empty slot shows only a centred message on the frame; the early return skips all
            // stat widgets, which would need defenceChara.
            if(defenceChara == null) {
                LabelObject labelEmpty = new LabelObject(LabelObject.FontType.BOLD, 16);
                labelEmpty.setText(LocalizeHolder.INSTANCE.getText("df_text16"));
                labelEmpty.setAlignment(Align.center);
                cardGroup.addActor(labelEmpty);
                PositionUtil.setAnchor(labelEmpty, Align.center, 0, 0);
                return;
            }
            LabelObject labelLevel = new LabelObject(LabelObject.FontType.BOLD, 20);
            String text = LocalizeHolder.INSTANCE.getText("ch_status1");
            // Level line made of the localized prefix followed by the text DefenceHouseManager
            // builds for this id's level and extra level.
            text += DefenceHouseManager.getLvAndExLvText(rootStage.gameData,defenceChara.id);

            labelLevel.setAlignment(Align.center);
            labelLevel.setText(text);
            cardGroup.addActor(labelLevel);
            PositionUtil.setAnchor(labelLevel, Align.top, 0, -20);

            int rare = defenceChara.rarity;
            // One star per rarity point, 22 apart from a left offset of 35: rarity 3 puts stars at
            // 35, 57 and 79.
            for(int i = 0; i < rare; i++) {
                TextureAtlas.AtlasRegion star_region = atlasCommon.findRegion("common_rarestar_big");
                AtlasImage rank = new AtlasImage(star_region);
                rank.setScale(0.55f);
                cardGroup.addActor(rank);
                PositionUtil.setAnchor(rank, Align.left, i * 22 + 35, 25);
            }

            AtlasImage line = new AtlasImage(atlasCommon.findRegion("gacha_line"));
            // Scales the divider so its width is the slot width minus 40, which is 140 for the
            // 180-wide slot.
            line.setScale((getWidth() - 40) / line.getWidth());
            cardGroup.addActor(line);
            PositionUtil.setAnchor(line, Align.center, 0, 10);

            LabelObject labelAP = new LabelObject(LabelObject.FontType.BOLD, 14);
            labelAP.setText(LocalizeHolder.INSTANCE.getText("ch_status2") + LocalizeHolder.INSTANCE.getText("w_colon") + DefenceHouseManager.getApAndExAp(rootStage.gameData,defenceChara.id));
            cardGroup.addActor(labelAP);
            PositionUtil.setAnchor(labelAP, Align.center, -60, -5);

            LabelObject labelKP = new LabelObject(LabelObject.FontType.BOLD, 14);
            int kpAndexKp = DefenceHouseManager.getKpAndExKp(rootStage.gameData,defenceChara.id);
            labelKP.setText(LocalizeHolder.INSTANCE.getText("ch_status4") + LocalizeHolder.INSTANCE.getText("w_colon") + kpAndexKp);
            cardGroup.addActor(labelKP);
            PositionUtil.setAnchor(labelKP, Align.center, 0, -5);

            // Three labels in a row: prefix, type name coloured by chara_type, and suffix. The
            // group width is the sum of their preferred widths, and each label's left offset is
            // the sum of the widths before it, so the row stays centred whatever the text lengths.
            Group typeGroup = new Group();
            LabelObject labelTypeText1 = new LabelObject(LabelObject.FontType.BOLD, 14);
            labelTypeText1.setText(LocalizeHolder.INSTANCE.getText("ch_status7") + LocalizeHolder.INSTANCE.getText("w_colon"));
            LabelObject labelTypeText2 = new LabelObject(LabelObject.FontType.BOLD, 14, DefenceManager.getBossTypeColor(defenceChara.chara_type));
            labelTypeText2.setText(DefenceManager.getBossTypeName(defenceChara.chara_type));
            LabelObject labelTypeText3 = new LabelObject(LabelObject.FontType.BOLD, 14);
            labelTypeText3.setText(LocalizeHolder.INSTANCE.getText("bs_status3"));
            float totalWidth = labelTypeText1.getPrefWidth() + labelTypeText2.getPrefWidth() + labelTypeText3.getPrefWidth();
            typeGroup.setSize(totalWidth, 15);

            cardGroup.addActor(typeGroup);
            PositionUtil.setAnchor(typeGroup, Align.center, 0, -22);
            typeGroup.addActor(labelTypeText1);
            PositionUtil.setAnchor(labelTypeText1, Align.left, 0, 0);
            typeGroup.addActor(labelTypeText2);
            PositionUtil.setAnchor(labelTypeText2, Align.left, labelTypeText1.getPrefWidth(), 0);
            typeGroup.addActor(labelTypeText3);
            PositionUtil.setAnchor(labelTypeText3, Align.left, labelTypeText1.getPrefWidth() + labelTypeText2.getPrefWidth(), 0);

            // The skill gauge is three stacked layers at the same anchor: the empty track, the
            // meter fill, and the max image, which is visible only when the gauge is full.
            TextureAtlas.AtlasRegion bossImageBack1 = raid.findRegion("raid_skillgauge_empty");
            AtlasImage empty = new AtlasImage(bossImageBack1);
            cardGroup.addActor(empty);
            empty.setScale(0.55f);
            PositionUtil.setAnchor(empty, Align.bottom, 0, 15);

            TextureAtlas.AtlasRegion bossImageBack2 = raid.findRegion("raid_skillgauge_decrease");
            MeterObject meter = new MeterObject(bossImageBack2);
            cardGroup.addActor(meter);
            meter.setScale(0.55f);
            PositionUtil.setAnchor(meter, Align.bottom, 0, 15);

            // Fill is current gauge over skill_point as a percentage, for example 30 of 120 gives
            // 0.25 and so 25.
            float skillGrage = (float) (DefenceHouseManager.getSkillGage(rootStage.gameData, defenceChara.id)) / defenceChara.skill_point;
            meter.setPercent(skillGrage * 100);

            TextureAtlas.AtlasRegion bossImageBack3 = raid.findRegion("raid_skillgauge_max");
            AtlasImage max = new AtlasImage(bossImageBack3);
            cardGroup.addActor(max);
            max.setScale(0.55f);
            PositionUtil.setAnchor(max, Align.bottom, 0, 15);
            // The max overlay shows only when the stored gauge equals skill_point exactly.
            max.setVisible(DefenceHouseManager.getSkillGage(rootStage.gameData, defenceChara.id) == defenceChara.skill_point);

        }
    }

}
