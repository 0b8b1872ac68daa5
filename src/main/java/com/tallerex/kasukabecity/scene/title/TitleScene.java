/*
 * Builds and drives the title screen, from loading its art and sound to handing control to the
 * game-start flow. init makes sure the title atlas is loaded, starts the title music and voice
 * call, and calls drawTitle. drawTitle puts the animated scenery in one group and adds the labels,
 * a full-screen tap area and four small buttons straight onto contentLayer. A tap runs
 * clickStartButton, which may stop at a deleted-data alert or an iOS tracking-permission dialog;
 * otherwise it removes every title actor through hideTitle and passes a GameStarter to the save
 * data manager. failToStartGame clears the start flag and calls drawTitle again, and debug
 * packages get two extra buttons.
 */
package com.tallerex.kasukabecity.scene.title;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.AtlasImageAnimationComponent;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.RoundButton;
import com.tallerex.kasukabecity.component.dialog.MessageDialog;
import com.tallerex.kasukabecity.component.dialog.TwoButtonDialog;
import com.tallerex.kasukabecity.constant.Url;
import com.tallerex.kasukabecity.entity.LocalSaveData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.PackageType;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SaveDataManager;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.BgmManager;
import com.tallerex.kasukabecity.logic.DebugLogic;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.title.model.TitleModel;
import com.tallerex.kasukabecity.scene.transfer.input.TransferCodeInputScene;

public class TitleScene extends SceneObject {
  /**
   * Holds the scenery and characters. drawTitle replaces it with a new group on every call, so it
   * only ever points at the latest set.
   */
  private Group titleGroup;
  /**
   * Invisible actor that catches start taps. The buttons are added to contentLayer after it, and
   * scene2d hit testing checks later children first, so a tap on a button reaches the button
   * before this area.
   */
  private Actor touchArea;

  private AbstractButton faq;
  private AbstractButton changeDeviceButton;
  private AbstractButton userPolicyButton;
  private AbstractButton userDeleteButton;

  private AtlasImage ground;
  private AtlasImage building;
  private AtlasImage logo;
  private AtlasImage monster;
  private AtlasImage copyright;
  private AtlasImage actionKamen;
  private AtlasImage tapToStart;
  private AtlasImage hiroshi;
  private AtlasImage shiro;
  private AtlasImage misae;
  private Group shinnosuke;

  private AtlasImageAnimationComponent cloud;
  private AtlasImageAnimationComponent backLight;
  private LabelObject userCode;
  private LabelObject version;

  /**
   * Made fresh in init and passed to both TitleSoundManager.onTitleCall and onGameStart, so the
   * voice played at game start can depend on the title call's state.
   */
  private TitleSoundManager.TitleCallState state;

  private final TitleModel model;

  /**
   * Set when a start goes ahead and cleared only in failToStartGame. It blocks a second start and
   * the quit dialog while loading runs.
   */
  private boolean isGameStarted;

  public TitleScene(RootStage rootStage) {
    super(rootStage);

    // The title sounds are queued here, before init runs, so the finishLoading call in init also
    // completes them.
    TitleSoundManager.onLoadTitleSound(rootStage.assetManager);
    this.model = new TitleModel(rootStage.gameData);
  }

  public TitleModel getTitleModel() {
    return model;
  }

  @Override
  protected void init(Group animationLayer) {
    state = new TitleSoundManager.TitleCallState();
    ResourceManager.INSTANCE.beforeTitle();
    // The atlas is queued only when it is not yet loaded. finishLoading then blocks until
    // everything queued is ready, so the get of image/title.txt in drawTitle succeeds.
    if (!rootStage.assetManager.isLoaded("image/title.txt")) {
      ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.TITLE);
    }
    rootStage.assetManager.finishLoading();

    // Volume is set before play so the title music starts at the normal level.
    rootStage.bgmManager.volume(BgmManager.VolumeSetting.NORMAL);
    drawTitle();
    rootStage.bgmManager.play("title");
    TitleSoundManager.onTitleCall(this, rootStage.voiceManager, state);
    ResourceManager.INSTANCE.beforeGame();
    addDebugButtons();
  }

  @Override
  protected void dispose() {
    // Releases the title atlas set that init made sure was loaded.
    ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.TITLE);
  }

  @Override
  protected void onBack() {
    // Back shows the quit dialog only on an idle title screen. While the loading overlay is up, a
    // start is in progress, or any popup is queued, the press is ignored.
    if (!rootStage.loadingLayer.isVisible() && !isGameStarted && rootStage.popupLayer.getQueueSize() == 0) {
      new QuitDialog(rootStage).showQueue();
    }
  }

  /**
   * The deleted-data check comes before the isGameStarted guard, so a user whose data was deleted
   * gets the alert on every tap and the game never starts.
   */
  void clickStartButton(GameStarter.StartParameter startParameter) {
    // ユーザデータ削除検知
    if (checkUserDeletedAndOpenDialog()) return;

    if (isGameStarted) {
      return;
    }

    // On iOS with a version of 14 or more, an undecided tracking status stops the start. The
    // dialog's OK opens the system opt-in prompt, and the title is rebuilt with isGameStarted
    // still false so the user can tap again afterwards.
    if (Gdx.app.getType() == Application.ApplicationType.iOS
        && Gdx.app.getVersion() >= 14
        && rootStage.environment.GetIDFAStatus() == Environment.IDFAStatus.NotDetermined) {
      new MessageDialog(rootStage,
          LocalizeHolder.INSTANCE.getText("idfa_title1"),
          LocalizeHolder.INSTANCE.getText("idfa_title2"),
          true) {
        @Override
        public void onOk() {
          rootStage.environment.openIDFAOptInDialog();
          closeScene();
        }
      }.showQueue();
      // failToStartGame calls drawTitle, which adds a new set of title actors; the current set is
      // removed first.
      hideTitle();
      failToStartGame();
      return;
    }

    // The flag is set before any loading begins, so further taps and back presses during the start
    // are ignored.
    isGameStarted = true;
    hideTitle();
    ResourceManager.INSTANCE.startGame();
    rootStage.seManager.play("se/game_start.mp3");
    TitleSoundManager.onGameStart(this, rootStage.voiceManager, state);
    rootStage.loadingLayer.showGameStartMode();
    GameStarter gameStarter = new GameStarter(this, startParameter);
    // With no stored user code (null or empty), the GameStarter goes to beginGame. Any code
    // present sends it to loadSaveData instead.
    if (rootStage.gameData.localSaveData.code == null || rootStage.gameData.localSaveData.code.isEmpty()) {
      rootStage.saveDataManager.beginGame(rootStage, gameStarter);
    } else {
      // セーブデータを読み込んでからゲームを開始
      rootStage.saveDataManager.loadSaveData(rootStage, gameStarter);
    }
  }

  private void addDebugButtons() {
    // Release packages get none of these buttons.
    if (!PackageType.isDebugModePackage()) return;

    // On iPhone X layouts, right-edge anchors move 45 units inward. drawTitle applies the same
    // shift to its edge elements.
    float debugPositionAdjust = RootStage.isIPhoneX ? 45f : 0f;
    RoundButton tutorialSkipButton = new RoundButton(rootStage) {
      @Override
      public void onClick() {
        final GameStarter.StartParameter startParameter = new GameStarter.StartParameter();
        startParameter.skipTutorial = true;
        // Uses the normal start path, with skipTutorial set as the only difference.
        clickStartButton(startParameter);
      }
    };
    contentLayer.addActor(tutorialSkipButton);
    // Scales relative to the current scale, so a button whose base scale is 1 ends at 0.7.
    tutorialSkipButton.setScale(tutorialSkipButton.getScaleX() * 0.7F);
    PositionUtil.setAnchor(tutorialSkipButton, Align.right, -5 - debugPositionAdjust, 185f);
    LabelObject text = new LabelObject(LabelObject.FontType.DEFAULT, 40, Color.BLACK, Color.WHITE, LabelObject.BorderType.LIGHT);
    text.setAlignment(Align.center);
    text.setText("Tutorial\nSkip");
    tutorialSkipButton.imageGroup.addActor(text);
    PositionUtil.setAnchor(text, Align.center, 0, 0);
    // The forever-run action rechecks the flag every frame, so switching debug mode at runtime
    // shows or hides the button. For example, debugMode 3 gives 3&2=2, so it is visible; debugMode
    // 1 gives 0, so it is hidden.
    tutorialSkipButton.addAction(Actions.forever(Actions.run(new Runnable() {
      @Override
      public void run() {
        tutorialSkipButton.setVisible((rootStage.debugMode & 2) != 0);
      }
    })));
    RoundButton deleteAssetButton = new RoundButton(rootStage) {
      @Override
      public void onClick() {
        DebugLogic.deleteAssets(rootStage);
      }
    };
    contentLayer.addActor(deleteAssetButton);
    deleteAssetButton.setScale(deleteAssetButton.getScaleX() * 0.7f);
    // Sits on the same right edge as the skip button, lower down at y 20 against 185.
    PositionUtil.setAnchor(deleteAssetButton, Align.right, -5 - debugPositionAdjust, 20);
    LabelObject deleteAssetText = new LabelObject(LabelObject.FontType.DEFAULT, 40);
    deleteAssetText.setScale(2.5f);
    deleteAssetText.setAlignment(Align.center);
    deleteAssetText.setColor(Color.BLACK);
    deleteAssetText.setText("Delete\nassets");
    deleteAssetButton.imageGroup.addActor(deleteAssetText);
    PositionUtil.setAnchor(deleteAssetText, Align.center, 0, 0);
    // Same per-frame visibility check as the skip button. Neither debug button is removed by
    // hideTitle, so both stay across redraws.
    deleteAssetButton.addAction(Actions.forever(Actions.run(new Runnable() {
      @Override
      public void run() {
        deleteAssetButton.setVisible((rootStage.debugMode & 2) != 0);
      }
    })));
  }

  void failToStartGame() {
    // Clearing the flag lets taps and the back button work again. drawTitle then reassigns every
    // actor field to new instances.
    isGameStarted = false;
    drawTitle();
  }

  private void drawTitle() {
    final float debugPositionAdjust = RootStage.isIPhoneX ? 45f : 0f;

    // タイトルのグラフィックをまとめるグループ(非表示時に1つのグループを取り除くだけで良いように)
    titleGroup = new Group();
    titleGroup.setSize(contentLayer.getWidth(), contentLayer.getHeight());
    contentLayer.addActor(titleGroup);

    final TextureAtlas titleAtlas = rootStage.assetManager.get("image/title.txt");
    final TextureAtlas title32Atlas = rootStage.assetManager.get("image/title32.txt");

    // 明るめの水色背景を描画
    Color bgColor = new Color(0x34bcfcff);
    FillRectObject blackCover1 = new FillRectObject(bgColor);
    blackCover1.setSize(contentLayer.getWidth(), contentLayer.getHeight());
    titleGroup.addActor(blackCover1);
    PositionUtil.setCenter(blackCover1, 0, 0);

    backLight = new AtlasImageAnimationComponent(titleAtlas, new String[] { "title-101-1", "title-101-2"}, new float[] { 0.5f });
    titleGroup.addActor(backLight);
    PositionUtil.setCenter(backLight, 0, 0);
    // 光の拡大
    float backLightRate = rootStage.getWidth() / backLight.getWidth();
    backLight.setScale(backLightRate);
    backLight.setSize(backLight.getWidth() * backLightRate, backLight.getHeight() * backLightRate);

    // 雲1
    TextureAtlas.AtlasRegion cloud1_1 = titleAtlas.findRegion("kumo-1-1");
    TextureAtlas.AtlasRegion cloud1_2 = titleAtlas.findRegion("kumo-1-2");
    TextureAtlas.AtlasRegion cloud1_3 = titleAtlas.findRegion("kumo-1-3");
    // Frame order 1,2,1,3 brings the first frame back between the two variants. A single 0.3 s
    // duration is passed for the sequence.
    cloud = new AtlasImageAnimationComponent(new TextureAtlas.AtlasRegion[] {cloud1_1, cloud1_2, cloud1_1, cloud1_3}, new float[] { 0.3f});
    titleGroup.addActor(cloud);
    // The offset is zero when WIDE_SCALE is 1. At 0.8 it moves the cloud 20 units down.
    PositionUtil.setCenter(cloud, 0, -100 * (1 - RootStage.WIDE_SCALE));

    // ビル
    building = new AtlasImage(title32Atlas.findRegion("title-100-1"));
    titleGroup.addActor(building);
    PositionUtil.setAnchor(building, Align.center, 0, 0);

    // 怪獣
    monster = new AtlasImage(titleAtlas.findRegion("title-99-1"));
    titleGroup.addActor(monster);
    PositionUtil.setCenter(monster, 0, 0);

    // 地面
    ground = new AtlasImage(title32Atlas.findRegion("title-98-1"));
    titleGroup.addActor(ground);
    PositionUtil.setAnchor(ground, Align.center, 0, 0);

    // アクション仮面
    actionKamen = createAtlasImageWithShadow(titleAtlas.findRegion("kamen-1-1"));
    titleGroup.addActor(actionKamen);
    PositionUtil.setCenter(actionKamen, 345, 220*RootStage.WIDE_SCALE);

    // 上下にゆっくり移動させる
    SequenceAction actionBy = Actions.sequence(
        Actions.moveBy(10, 15 * RootStage.WIDE_SCALE, 1.65f, Interpolation.smooth),
        Actions.moveBy(-10, -15 * RootStage.WIDE_SCALE, 1.65f, Interpolation.smooth)
    );
    actionKamen.addAction(Actions.forever(actionBy));

    hiroshi = createAtlasImageWithShadow(titleAtlas.findRegion("hiroshi-1-1"));
    titleGroup.addActor(hiroshi);
    hiroshi.setScale(0.93f);
    PositionUtil.setCenter(hiroshi, -295, -40f);

    // Shirou
    shiro = createAtlasImageWithShadow(titleAtlas.findRegion("shiro-1-1"));
    titleGroup.addActor(shiro);
    shiro.setScale(0.93f);
    PositionUtil.setCenter(shiro, -165, -70f);

    // みさえ
    misae = createAtlasImageWithShadow(title32Atlas.findRegion("misae-1-1"));
    misae.setScale(0.93f);
    titleGroup.addActor(misae);
    PositionUtil.setCenter(misae, 285, -10f);

    // しんのすけ
    shinnosuke = new Group();
    shinnosuke.setScale(0.94f * RootStage.WIDE_SCALE);
    AtlasImage body = createAtlasImageWithShadow(title32Atlas.findRegion("shin-0-1"));
    shinnosuke.setSize(body.getWidth(), body.getHeight());   //　影数値分大きめなのでだいたいこのボリュームで
    // The first frame is held for 1.65 s and the second for 0.15 s.
    AtlasImageAnimationComponent eye = new AtlasImageAnimationComponent(titleAtlas, new String[]{"shin-1-1", "shin-1-2"}, new float[]{ 1.65f, 0.15f});
    shinnosuke.addActor(body);
    shinnosuke.addActor(eye);
    titleGroup.addActor(shinnosuke);
    PositionUtil.setCenter(shinnosuke, 0, 25);
    // Instant 3-unit hops give two quick bounces with 0.1 s gaps, then a 1.65 s rest: a 2.05 s
    // cycle with no net movement. It starts after a 0.75 s delay.
    SequenceAction blinkAction = Actions.sequence(Actions.moveBy(0,3f), Actions.delay(0.1f),Actions.moveBy(0,-3f), Actions.delay(0.1f),
        Actions.moveBy(0,3f), Actions.delay(0.1f),Actions.moveBy(0,-3f), Actions.delay(1.65f));
    shinnosuke.addAction(Actions.delay(0.75f, Actions.forever(blinkAction)));

    tapToStart = new AtlasImage(titleAtlas.findRegion("title_tap"));
    contentLayer.addActor(tapToStart);
    // Worked case: a backLight height of 1000 in a 640-high group with WIDE_SCALE 1 gives sub=360.
    // A scaleY of 2 gives posY=2*147.5-180=115, so the text hangs 57.5 below the top.
    float sub = (backLight.getHeight() - titleGroup.getHeight()) * RootStage.WIDE_SCALE;
    float posY = backLight.getScaleY() * 147.5f - (sub / 2);
    PositionUtil.setAnchor(tapToStart, Align.top, 0, -posY / 2);
    SequenceAction action = Actions.sequence(
        Actions.fadeIn(1.8f, Interpolation.fade),
        Actions.fadeOut(1.8f, Interpolation.fade)
    );
    // Fades in and out over 1.8 s each, a 3.6 s loop.
    tapToStart.addAction(Actions.forever(action));

    // コピーライト
    copyright = new AtlasImage(titleAtlas.findRegion("title_copyright"));
    contentLayer.addActor(copyright);
    PositionUtil.setAnchor(copyright, Align.topLeft, 7.5f + debugPositionAdjust, -7.5f);

    // ロゴ
    Group logoGroup = new Group();
    logo = new AtlasImage(title32Atlas.findRegion("title_logo"));
    logoGroup.addActor(logo);
    logoGroup.setSize(logo.getWidth(), logo.getHeight());
    // The scale goes on the wrapping group, so the logo's own origin and rotation stay in unscaled
    // image units.
    logoGroup.setScale(RootStage.WIDE_SCALE * 0.89F);  // 少し縮小
    contentLayer.addActor(logoGroup);
    PositionUtil.setAnchor(logoGroup, Align.bottom, -20, 5);
    SequenceAction shakeAction = Actions.sequence();
    logo.setOriginY(logo.getOriginY() + logo.getHeight() / 8);     // 中心上寄りで回す
    // Rotations of +2, -2, -2 and +2 degrees cancel out, with 0.2 s between steps and a 1.65 s
    // pause, so the logo never stays tilted. The loop starts after 1.75 s.
    shakeAction.addAction(Actions.rotateBy(2));
    shakeAction.addAction(Actions.delay(0.2f, Actions.rotateBy(-2)));
    shakeAction.addAction(Actions.delay(0.2f, Actions.rotateBy(-2)));
    shakeAction.addAction(Actions.delay(0.2f, Actions.rotateBy(2)));
    shakeAction.addAction(Actions.delay(1.65f));
    logo.addAction(Actions.delay(1.75f, Actions.forever(shakeAction)));

    // ユーザーIDの表示
    LocalSaveData localSaveData = rootStage.gameData.localSaveData;
    // The ID appears only when a non-empty code exists and the data is not flagged deleted.
    // Otherwise no label is made, which changes the version placement below.
    if (localSaveData != null && localSaveData.code != null && !localSaveData.code.isEmpty() && !localSaveData.userdata_delete) {
      userCode = new LabelObject(LabelObject.FontType.DEFAULT, 13);
      userCode.setAlignment(Align.right);
      userCode.setColor(Color.WHITE);
      userCode.setText(String.format("ID:%s", rootStage.gameData.localSaveData.code));
      userCode.pack();
      contentLayer.addActor(userCode);
      PositionUtil.setAnchor(userCode, Align.topRight, -5 - debugPositionAdjust, -5);
    }

    // バージョンの表示
    StringBuilder sb = new StringBuilder();
    sb.append("ver ");
    sb.append(rootStage.environment.getAppVersion());

    if(PackageType.isDebugModePackage()) {
      sb.append(String.format("\n"));
      sb.append(" /DEBUG");
      // The format codes 0, 1 and 2 each get a name and any other value shows UNKNOWN. In the next
      // switch, textureSize values outside 1 to 3 add no suffix.
      switch(RootStage.textureFormat) {
        case 2: // ETC2
          sb.append(" /ETC2");
          break;
        case 1: // PVRTC
          sb.append(" /PVRTC");
          break;
        case 0: // RGBA
          sb.append(" /RGBA");
          break;
        default:
          sb.append(" /UNKNOWN");
          break;
      }

      // viewportを判定基準とした方がよかったりするか?
      switch (RootStage.textureSize) {
        case 1:
          sb.append("-高画質");
          break;
        case 2:
          sb.append("-中画質");
          break;
        case 3:
          sb.append("-低画質");
          break;
      }
    }

    version = new LabelObject(LabelObject.FontType.DEFAULT, 13);
    version.setAlignment(Align.right);
    version.setColor(Color.WHITE);
    version.setText(sb.toString());
    version.pack();
    contentLayer.addActor(version);
    // ユーザーID表示あるかどうかで配置調整
    if(userCode == null)
      PositionUtil.setAnchor(version, Align.topRight, -5 - debugPositionAdjust, -5);
    else
      PositionUtil.setAnchor(version, Align.topRight, -5 - debugPositionAdjust, -20);

    touchArea = new Actor();
    // Covers the whole scene, so a tap anywhere that misses a button starts the game.
    touchArea.setSize(getWidth(), getHeight());
    contentLayer.addActor(touchArea);
    PositionUtil.setCenter(touchArea, 0, 0);

    touchArea.addListener(new ActorGestureListener() {
      @Override
      public void tap(InputEvent event, float x, float y, int count, int button) {
        // Only the first pointer counts, so a second finger touching during a tap does not start
        // the game twice. The default StartParameter leaves the tutorial on.
        if (event.getPointer() > 0) return;
        final GameStarter.StartParameter startParameter = new GameStarter.StartParameter();
        clickStartButton(startParameter);
      }
    });

    // 機種変更ボタン
    changeDeviceButton = new CommonSmallButton(rootStage, -1) {
      @Override
      public void onClick() {
        new TransferCodeInputScene(rootStage).showQueue();
      }
    };
    changeDeviceButton.se = "se/dialog1.mp3";
    contentLayer.addActor(changeDeviceButton);
    PositionUtil.setAnchor(changeDeviceButton, Align.bottomLeft, 7.5f + debugPositionAdjust, 90);
    changeDeviceButton.setScale(changeDeviceButton.getScaleX() * 0.7f);
    // Shrinks the hit box by 5 units in each dimension.
    changeDeviceButton.touchArea.setSize(changeDeviceButton.touchArea.getWidth() - 5, changeDeviceButton.touchArea.getHeight() - 5);

    LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 20);
    label.setAlignment(Align.center);
    label.setText(LocalizeHolder.INSTANCE.getText("model_change_12"));
    changeDeviceButton.imageGroup.addActor(label);
    PositionUtil.setCenter(label, 0, 0);
    // Dividing by the button's final scale cancels it out. With the button at 0.7, the label
    // becomes about 1.43, so the text draws at its original size. The same pattern is used for
    // every small button below.
    label.setScale(label.getScaleX() / changeDeviceButton.getScaleX());

    // FAQ
    faq = new CommonSmallButton(rootStage, -1) {
      @Override
      public void onClick() {
        // Opens the support URL outside the app through the platform handler.
        Gdx.net.openURI(Url.getSupportUrl(rootStage));
      }
    };
    faq.se = "se/dialog1.mp3";
    contentLayer.addActor(faq);
    PositionUtil.setAnchor(faq, Align.bottomLeft, 7.5f + debugPositionAdjust, 12.5f);
    faq.setScale(faq.getScaleX() * 0.7F);
    faq.touchArea.setSize(faq.touchArea.getWidth() - 5, faq.touchArea.getHeight() - 5);

    LabelObject faqText = new LabelObject(LabelObject.FontType.BOLD, 20);
    faqText.setAlignment(Align.center);
    faqText.setText(LocalizeHolder.INSTANCE.getText("top_faq"));
    faq.imageGroup.addActor(faqText);
    PositionUtil.setCenter(faqText, 0, 0);
    faqText.setScale(faqText.getScaleX() / faq.getScaleX());

    // ユーザデータ削除ボタン
    userDeleteButton = new CommonSmallButton(rootStage, -1) {
      // Deletion needs two confirmations. OK on the first dialog closes it and queues the second,
      // and only OK on the second calls the delete API.
      @Override
      public void onClick() {
        // アラートポップアップの表示
        TwoButtonDialog dialog = new TwoButtonDialog(rootStage,
          LocalizeHolder.INSTANCE.getText("data_delete_text2"),
          LocalizeHolder.INSTANCE.getText("data_delete_text3")) {
          @Override
          protected void ok(){
            closeScene();
            // アラートポップアップの表示
            TwoButtonDialog dialog2 = new TwoButtonDialog(rootStage,
              LocalizeHolder.INSTANCE.getText("data_delete_text6"),
              LocalizeHolder.INSTANCE.getText("data_delete_text7")) {
              @Override
              protected void ok(){
                closeScene();

                // ユーザデータ削除API起動
                rootStage.saveDataManager.deleteAndCreateUserData(rootStage, new SaveDataManager.SaveDataCallback() {
                  @Override
                  public void onSuccess() {
                    // トップ画面のユーザIDは空表記にする
                    TitleScene.this.userCode.setText(String.format("ID:%s", "    "));

                    // このボタンも不要になるので取り除く
                    TitleScene.this.userDeleteButton.remove();
                    // Nulling the field makes hideTitle skip this button on the next teardown.
                    TitleScene.this.userDeleteButton = null;

                    // 完了アラートの表示
                    MessageDialog dialog3 = new MessageDialog(rootStage,
                        LocalizeHolder.INSTANCE.getText("data_delete_text8"),
                        LocalizeHolder.INSTANCE.getText("data_delete_text9")) {
                      @Override
                      public void onOk() {
                        closeScene();
                      }
                    };
                    // キューに積む
                    dialog3.showQueue();
                  }

                  @Override
                  public void onFailure(int errorCode) {
                  }
                });
              }
              @Override
              protected String getOkButtonText() {
                return "data_delete_text5";
              }

              @Override
              protected String getNoButtonText() {
                return "data_delete_text4";
              }
            };
            // キューに積む
            dialog2.showQueue();
          }

          @Override
          protected String getOkButtonText() {
            return "data_delete_text5";
          }

          @Override
          protected String getNoButtonText() {
            return "data_delete_text4";
          }
        };
        // キューに積む
        dialog.showQueue();

      }
    };

    // 消去されていない場合のみ表示する
    LocalSaveData localSaveData2 = rootStage.gameData.localSaveData;
    // Uses the same condition as the ID label, so the button appears only when there is data to
    // delete.
    userDeleteButton.setVisible(localSaveData2 != null && localSaveData2.code != null && !localSaveData2.code.isEmpty() && !localSaveData2.userdata_delete);

    userDeleteButton.se = "se/dialog1.mp3";
    contentLayer.addActor(userDeleteButton);
    // Mirrors the left column: y 90 here and 12.5 for the policy button below.
    PositionUtil.setAnchor(userDeleteButton, Align.bottomRight, -7.5f - debugPositionAdjust, 90);
    userDeleteButton.setScale(userDeleteButton.getScaleX() * 0.7f);
    userDeleteButton.touchArea.setSize(userDeleteButton.touchArea.getWidth() - 5, userDeleteButton.touchArea.getHeight() - 5);

    LabelObject label4 = new LabelObject(LabelObject.FontType.BOLD, 20);
    label4.setAlignment(Align.center);
    label4.setText(LocalizeHolder.INSTANCE.getText("data_delete_text1"));
    userDeleteButton.imageGroup.addActor(label4);
    PositionUtil.setCenter(label4, 0, 0);
    label4.setScale(label4.getScaleX() / userDeleteButton.getScaleX());

    // ユーザポリシーボタン
    userPolicyButton = new CommonSmallButton(rootStage, -1) {
      @Override
      public void onClick() {
        UserPolicyScene userPolicyScene = new UserPolicyScene(rootStage);
        // The policy scene is opened on top of this one, which stays in place underneath.
        userPolicyScene.showScene(TitleScene.this);
      }
    };
    userPolicyButton.se = "se/dialog1.mp3";
    contentLayer.addActor(userPolicyButton);
    PositionUtil.setAnchor(userPolicyButton, Align.bottomRight, -7.5f - debugPositionAdjust, 12.5f);
    userPolicyButton.setScale(userPolicyButton.getScaleX() * 0.7f);
    userPolicyButton.touchArea.setSize(userPolicyButton.touchArea.getWidth() - 5, userPolicyButton.touchArea.getHeight() - 5); // ボタン重なりがある場合は注意

    LabelObject label2 = new LabelObject(LabelObject.FontType.BOLD, 20);
    label2.setAlignment(Align.center);
    label2.setText(LocalizeHolder.INSTANCE.getText("term_text1"));
    userPolicyButton.imageGroup.addActor(label2);
    PositionUtil.setCenter(label2, 0, 0);
    label2.setScale(label2.getScaleX() / userPolicyButton.getScaleX());
  }

  private static AtlasImage createAtlasImageWithShadow(TextureAtlas.AtlasRegion region) {
    return new AtlasImage(region) {
      @Override
      public void draw(Batch batch, float parentAlpha) {
        // The shadow is drawn first, so the image covers it. The offset arguments are 3 and -3.
        ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.3f, 3, -3);    //  多少薄め設定で(0.3f)
        super.draw(batch, parentAlpha);
      }
    };
  }

  private void hideTitle() {
    // Removes every actor drawTitle added. It must run before drawTitle is called again, or a
    // second set of actors would be stacked on the first.
    backLight.remove();
    cloud.remove();
    ground.remove();
    building.remove();
    actionKamen.remove();
    hiroshi.remove();
    misae.remove();
    monster.remove();
    shinnosuke.remove();
    tapToStart.remove();
    copyright.remove();
    logo.remove();
    // Both nullable fields are checked: userCode is made only for a non-deleted user with a code,
    // and userDeleteButton is nulled after a successful delete.
    if(userCode != null) userCode.remove();
    version.remove();
    touchArea.remove();
    faq.remove();
    if(userDeleteButton != null) userDeleteButton.remove();
    changeDeviceButton.remove();
    userPolicyButton.remove();

    // Removing the group last takes the children already removed above, and any others, off the
    // screen.
    titleGroup.remove();
  }

  // ユーザデータが、既に削除されている場合にポップアップでアラートを出す。
  private boolean checkUserDeletedAndOpenDialog() {
    // Missing save data counts as not deleted and returns false. When the delete flag is set it
    // returns true after queueing the alert, and clickStartButton stops.
    if (rootStage.gameData.localSaveData == null || !rootStage.gameData.localSaveData.userdata_delete) {
      return false;
    }

    MessageDialog dialog3 = new MessageDialog(rootStage,
        LocalizeHolder.INSTANCE.getText("data_delete_text11"),
        LocalizeHolder.INSTANCE.getText("data_delete_text12")) {
      @Override
      public void onOk() {
        closeScene();
      }
    };
    // キューに積む
    dialog3.showQueue();

    return true;
  }
}
