/*
 * Scene that lists the available gachas side by side in a horizontal scroll pane over the farm.
 * The constructor queues the gacha atlas and sounds, saves the current BGM and XP display, and
 * starts the gacha BGM. init waits for loading to finish, then builds the background, title, list
 * and close button. Tapping a gacha image opens a GachaDetailDialog whose closing refreshes the
 * list. Closing the scene restores the saved BGM and XP display, and dispose releases what the
 * constructor loaded. Outside the tutorial, showScene first waits for the gacha images to
 * download; in tutorial mode, closing and going back are blocked.
 */
package com.tallerex.kasukabecity.scene.gacha;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.ScrollPaneH;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TicketMedalType;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.gacha.component.GachaComponent;
import com.tallerex.kasukabecity.scene.gacha.model.GachaModel;
import com.tallerex.kasukabecity.scene.gacha.model.presentation.GachaSceneModel;

public class GachaScene extends SceneObject {

  /** ガチャごとのコンポーネントのリスト */
  final Array<GachaComponent> gachaComponents;

  final GachaSceneModel gachaSceneModel;

  final FarmScene farmScene;

  private final ResourceManager.TextureAtlasSet gachaAtlasSet;

  private ScrollPaneH scrollPane;

  private CloseButton closeButton;

  private final String backupBgm;

  private final boolean backupShowXp;

  public GachaScene(RootStage rootStage, final FarmScene farmScene) {
    super(rootStage, false);
    // An active story gives the model the story ID, which is what the tutorial checks elsewhere in
    // the scene rely on.
    if (farmScene.storyManager.isActive()) {
      this.gachaSceneModel = new GachaSceneModel(rootStage, farmScene.storyManager.story_id);
    } else {
      this.gachaSceneModel = new GachaSceneModel(rootStage);
    }
    this.farmScene = farmScene;
    gachaComponents = new Array<GachaComponent>();

    gachaAtlasSet = ResourceManager.TextureAtlasSet.GACHA;
    ResourceManager.INSTANCE.loadTextureAtlas(gachaAtlasSet);
    ResourceManager.INSTANCE.loadGachaBeforeRunSound();
    // チュートリアルの場合はここで読み込む
    if (gachaSceneModel.isTutorialMode()) {
      // In the tutorial the run sound is queued here, before the finishLoading call in init; other
      // modes queue it in init after that call.
      ResourceManager.INSTANCE.loadGachaRunSound();
    }
    // home_b は home として復帰させる
    backupBgm = "home_b".equals(rootStage.bgmManager.getPlayingBgm()) ? "home" : rootStage.bgmManager.getPlayingBgm();
    // Saved so onCloseAnimation can put the farm's XP display back after init hides it.
    backupShowXp = farmScene.mainStatus.showXp;
    rootStage.bgmManager.play("gacha");
  }

  public GachaSceneModel getGachaSceneModel() {
    return gachaSceneModel;
  }

  @Override
  protected void init(Group root) {
    // Blocks until everything queued so far, including the gacha atlas, is loaded, because the
    // init steps below read atlases straight from the asset manager.
    rootStage.assetManager.finishLoading();
    // チュートリアルじゃない場合
    if (!gachaSceneModel.isTutorialMode()) {
      ResourceManager.INSTANCE.loadGachaRunSound();
    }
    farmScene.mainStatus.showXp = false;
    setSize(rootStage.getWidth(), rootStage.getHeight());
    initBackground();
    initTitle();
    initGachaListScrollPane();
    // With no gacha components, a centred message is shown in place of the list.
    if (gachaComponents.size == 0) initLookForwardToNextGachaLabel();
    initCloseButton();
    if (gachaSceneModel.isTutorialMode()) {
      // The tutorial points its arrow at the first gacha, so it needs at least one component;
      // get(0) on an empty Array throws.
      farmScene.storyManager.addArrow(gachaComponents.get(0));
      PositionUtil.setAnchor(farmScene.storyManager.currentArrow, Align.top, 0, -50);
    } else {
      // Outside the tutorial, the gachas are marked as shown and the farm's gacha button badge is
      // recomputed from that.
      gachaSceneModel.checkGachaWasShown();
      farmScene.iconLayer.farmIconLayer.gachaButton.updateExclamationBadge();
    }
    farmScene.mainStatus.showTicketStatus(TicketMedalType.GACHA_MEDAL);
  }

  private void initBackground() {
    FillRectObject bgFill = new FillRectObject(ColorConstants.GACHA_BG);
    bgFill.setSize(getWidth(), getHeight());
    contentLayer.addActor(bgFill);

    TextureAtlas shopAtlas = rootStage.assetManager.get("image/shop.txt", TextureAtlas.class);
    AtlasImage bg = new AtlasImage(shopAtlas.findRegion("shop_back"));
    // Stretched horizontally to the scene width and then faded to 5% of its alpha, so it serves
    // only as a faint texture.
    bg.setScaleX(getWidth() / bg.getWidth());
    contentLayer.addActor(bg);
    bg.getColor().a *= 0.05f;
    PositionUtil.setAnchor(bg, Align.center, 0, 0);

    TextureAtlas gachaAtlas = rootStage.assetManager.get("image/gacha.txt", TextureAtlas.class);
    AtlasImage bgTopUnder = new AtlasImage(gachaAtlas.findRegion("gacha_top_under"));
    bgTopUnder.setScaleX(getWidth() / bgTopUnder.getWidth());
    contentLayer.addActor(bgTopUnder);
    PositionUtil.setAnchor(bgTopUnder, Align.top, 0, 0);
  }

  private void initTitle() {
    TextureAtlas textureAtlas = rootStage.assetManager.get("image/gacha.txt", TextureAtlas.class);
    AtlasImage title = new AtlasImage(textureAtlas.findRegion("gacha_font"));
    title.setScale(0.9f);
    contentLayer.addActor(title);
    PositionUtil.setAnchor(title, Align.top, 0, -5f);
  }

  private void initGachaListScrollPane() {
    HorizontalGroup gachaListGroup = new HorizontalGroup();
    // The list is 95 units shorter than the game height, leaving the top band for the title and
    // close button.
    float h = RootStage.GAME_HEIGHT - 95;
    gachaListGroup.setHeight(h);
    gachaListGroup.rowCenter();
    gachaListGroup.space(20);
    gachaListGroup.padTop(20);
    gachaListGroup.padLeft(30);
    gachaListGroup.padRight(30);

    for (GachaComponent gachaComp : gachaSceneModel.createGachaComponents()) {
      Group group = new Group();
      // Each component sits centred in a fixed-width cell of 300 * WIDE_SCALE, so the row spacing
      // does not depend on the component's own size.
      group.setSize(300 * RootStage.WIDE_SCALE, h);
      group.setOrigin(Align.center);
      group.addActor(gachaComp);
      gachaListGroup.addActor(group);
      // Final copy captured by the tap listener below.
      final GachaComponent targetGachaComponent = gachaComp;
      gachaListGroup.addActor(group);
      gachaComp.setOrigin(Align.center);
      gachaComp.setPosition(group.getWidth() / 2, group.getHeight() / 2, Align.center);
      gachaComp.setScale(RootStage.WIDE_SCALE * 0.85f);
      gachaComp.setTouchable(Touchable.enabled);

      gachaComp.getGachaImage().addListener(new ActorGestureListener() {
        @Override
        public void tap(InputEvent event, float x, float y, int count, int button) {
          super.tap(event, x, y, count, button);
          showGachaDetailSceneOf(targetGachaComponent.getGachaModel(), false);
        }
      });
      gachaComponents.add(gachaComp);
    }

    // The group is invalidated and then sized to its preferred width so that it covers every cell.
    // For example, five cells at WIDE_SCALE 1 give 30 + 5*300 + 4*20 + 30 = 1640, and the pane
    // width is then capped at GAME_WIDTH.
    gachaListGroup.invalidate();
    gachaListGroup.setWidth(gachaListGroup.getPrefWidth());
    scrollPane = new ScrollPaneH(rootStage, gachaListGroup);
    float scrollWidth = Math.min(RootStage.GAME_WIDTH, gachaListGroup.getWidth());
    float scrollHeight = gachaListGroup.getHeight();
    scrollPane.setSize(scrollWidth, scrollHeight);
    contentLayer.addActor(scrollPane);
    PositionUtil.setAnchor(scrollPane, Align.bottom, 0, 0);

    // Add arrows, if necessary
    if (scrollPane.getWidth() == RootStage.GAME_WIDTH) addScrollPaneArrows();
  }

  private void addScrollPaneArrows() {
    // Add arrows to touch them.
    AtlasImage[] arrows = scrollPane.getAtlasImageArrows();
    AtlasImage arrowLeft = arrows[0];
    AtlasImage arrowRight = arrows[1];
    contentLayer.addActor(arrowLeft);
    contentLayer.addActor(arrowRight);
    // The left and right arrows are inset by the notch offset plus 5, mirrored on each side.
    float arrowOffsetX = PositionUtil.IPhoneX.getNotchOffset() + 5f;
    PositionUtil.setAnchor(arrowLeft, Align.left, arrowOffsetX, 0);
    PositionUtil.setAnchor(arrowRight, Align.right, -arrowOffsetX, 0);
  }

  /**
   * Finds the component whose model ID equals the given gacha's and opens only the first match; if
   * none matches, nothing opens.
   */
  public void showGachaDetailSceneOf(GachaModel gacha, boolean useAnimation) {
    for (final GachaComponent component : gachaComponents) {
      if (component.getGachaModel().id.equals(gacha.id)) {
        showGachaDetailSceneOf(component, useAnimation);
        break;
      }
    }
  }

  void showGachaDetailSceneOf(GachaComponent targetGachaComponent, boolean showWithAnimation) {
    GachaDetailDialog gachaDetailDialog = new GachaDetailDialog(rootStage, farmScene, this, targetGachaComponent.getGachaModel()) {

      @Override
      public void onShowAnimationComplete() {
        super.onShowAnimationComplete();
        // At second time or later, it doesn't show animation.
        useAnimation = false;
        rootStage.seManager.play("se/ok.mp3");
      }

      @Override
      public void onCloseAnimation() {
        // On closing, the component that was opened is fully refreshed, while every other
        // component only has its unit label reset.
        for (GachaComponent gachaComponent : gachaComponents) {
          if (gachaComponent == targetGachaComponent) {
            gachaComponent.refresh();
          } else {
            gachaComponent.resetUnitLabel();
          }
        }
      }
    };
    gachaDetailDialog.useAnimation = showWithAnimation;
    gachaDetailDialog.showScene(this);
  }

  private void initLookForwardToNextGachaLabel() {
    LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 30);
    label.setText(LocalizeHolder.INSTANCE.getText("roulette_text6"));
    label.pack();
    contentLayer.addActor(label);
    PositionUtil.setCenter(label, 0, 0);
  }

  private void initCloseButton() {
    closeButton = new CloseButton(rootStage) {
      @Override
      public void onClick() {
        // Tutorial mode ignores the close button, keeping the player in the scene.
        if (gachaSceneModel.isTutorialMode()) {
          return;
        }
        closeScene();
      }
    };
    // Shrinks the button to three quarters of its current scale.
    closeButton.setScale(closeButton.getScaleX() * 3 / 4);
    contentLayer.addActor(closeButton);
    PositionUtil.setAnchor(closeButton, Align.topRight, -10, -10);
    autoDisposables.add(closeButton);
  }

  /**
   * A request to open the inbox simply closes this scene.
   */
  protected void onRequiredToOpenInbox() {
    closeScene();
  }

  @Override
  protected void onBack() {
    if (gachaSceneModel.isTutorialMode()) {
      return;
    }
    super.onBack();
  }

  @Override
  public void onCloseAnimation() {
    // Stops the gacha BGM and resumes the one saved in the constructor, with "home_b" already
    // mapped to "home".
    rootStage.bgmManager.stop();
    rootStage.bgmManager.play(backupBgm);
    farmScene.mainStatus.showXp = backupShowXp;
    super.onCloseAnimation();
  }

  @Override
  public void onShowAnimationComplete() {
    super.onShowAnimationComplete();

    rootStage.voiceManager.play("voice/shinchan_1058.mp3");
  }

  @Override
  public void showScene(final Group parent) {
    // Outside the tutorial, if gacha images are still missing, a wait overlay is shown and showing
    // is deferred until the download finishes. Once the overlay has hidden, showSceneForcibly
    // shows the scene without repeating this check.
    if (!gachaSceneModel.hasFinishedDownloadingAllGachaImages() && !gachaSceneModel.isTutorialMode()) {
      rootStage.loadingLayer.showAndInitWaitMode();
      gachaSceneModel.startToDownloadGachaImage(new GachaSceneModel.GachaImagesDownloadCallback() {

        @Override
        public void onFinish() {
          rootStage.loadingLayer.hideWaitTime(new Runnable() {

            @Override
            public void run() {
              showSceneForcibly(parent);
            }
          });
        }
      });
      return;
    }
    super.showScene(parent);
  }

  /**
   * Calls the base showScene directly, skipping the download check in the override above.
   */
  void showSceneForcibly(Group parent) {
    super.showScene(parent);
  }

  @Override
  protected void dispose() {
    // Releases the gacha components, the atlas and both gacha sounds loaded earlier, then hides
    // the ticket status shown in init.
    for (GachaComponent gachaComponent : gachaComponents) {
      gachaComponent.dispose();
    }
    ResourceManager.INSTANCE.unloadTextureAtlas(gachaAtlasSet);
    ResourceManager.INSTANCE.unloadGachaBeforeRunSound();
    ResourceManager.INSTANCE.unloadGachaRunSound();
    farmScene.mainStatus.hideTicketStatus();
  }
}
