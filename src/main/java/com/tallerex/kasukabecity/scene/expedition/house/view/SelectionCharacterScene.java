/*
 * Lets the player pick which character fills a door's slot in the expedition house. It shows a
 * background, a header image, a close button and a grid of candidate characters. OK attaches the
 * chosen character to the door, and the reject button detaches the current one. Both buttons then
 * close the scene. refresh passes an updated character model on to the grid, the
 * selected-character board and the door, so they stay in step.
 */
package com.tallerex.kasukabecity.scene.expedition.house.view;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.scene.expedition.house.ExpeditionHouseRefreshable;
import com.tallerex.kasukabecity.scene.expedition.house.ExpeditionVoiceDelegate;
import com.tallerex.kasukabecity.scene.expedition.house.ExpeditionVoiceDelegateHolder;
import com.tallerex.kasukabecity.scene.expedition.house.layout.ExpeditionHouseBackground;
import com.tallerex.kasukabecity.scene.expedition.house.layout.house.ExpeditionOpenDoorComponent;
import com.tallerex.kasukabecity.scene.expedition.house.layout.house.SelectionCharacter;
import com.tallerex.kasukabecity.scene.expedition.house.layout.selection.ExpeditionCharaGridComponent;
import com.tallerex.kasukabecity.scene.expedition.house.layout.selection.SelectedExpeditionCharaBoard;
import com.tallerex.kasukabecity.scene.expedition.house.model.ExpeditionCharaModel;
import com.tallerex.kasukabecity.scene.expedition.house.model.ExpeditionHouseModel;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

public class SelectionCharacterScene extends SceneObject implements ExpeditionHouseRefreshable<ExpeditionCharaModel> {
  /**
   * The door's current character, captured at construction. Its id is used to query the candidate
   * list.
   */
  public final SelectionCharacter selectionCharacter;
  protected AtlasImage headerImage;
  private final Group headerGroup = new Group();
  protected CloseButton closeButton;
  protected ExpeditionCharaGridComponent grid;
  protected CommonSmallButton okButton;
  protected CommonSmallButton rejectButton;
  private final ExpeditionOpenDoorComponent door;
  private final ExpeditionVoiceDelegate voice;
  /**
   * Not assigned in this class. OK only attaches when this board and its model are both non-null,
   * while refresh requires the board to be non-null.
   */
  public SelectedExpeditionCharaBoard selectedChara;
  public final FarmScene farmScene;

  public SelectionCharacterScene(RootStage rootStage, FarmScene farmScene, ExpeditionOpenDoorComponent door) {
    super(rootStage, false);
    voice = ExpeditionVoiceDelegateHolder.getInstance(rootStage.voiceManager);
    this.farmScene = farmScene;
    this.door = door;
    this.selectionCharacter = door.character;
    // The favourite-scene voice line plays at construction, before init lays anything out.
    voice.onShowFavoriteScene();
  }

  @Override
  protected void init(Group group) {
    TextureAtlas atlas = rootStage.assetManager.get("image/expedition.txt");
    // headerImage must exist before setHeaderGroup runs, which is why it is created first.
    headerImage = new AtlasImage(atlas.findRegion("expeditionhouse_font_favorite"));
    ExpeditionHouseBackground bg = new ExpeditionHouseBackground(rootStage, false);
    group.addActor(bg);
    PositionUtil.setCenter(bg, 0, 0);
    autoDisposables.add(bg);

    setHeaderGroup(LocalizeHolder.INSTANCE.getText("house_text6"));
    // The close button is built by a shared helper that receives this scene, the stage, the farm
    // scene and the content group.
    closeButton = ExpeditionHouseLayoutDrawer.drawCloseButton(this, rootStage, farmScene, group);

    // The grid gets the door's space id, the candidate list and this scene as the refresh
    // callback.
    group.addActor(grid = new ExpeditionCharaGridComponent(rootStage, door.spaceId, searchExpeditionCharacters(), this));
    PositionUtil.setCenter(grid, 0, 0);
    autoDisposables.add(grid);

    group.addActor(okButton = new CommonSmallButton(rootStage) {
      @Override
      public void init() {
        super.init();
        setScale(0.8f);
        String text = LocalizeHolder.INSTANCE.getText("w_ok");
        LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 45);
        imageGroup.addActor(label);
        label.setText(text);
        PositionUtil.setCenter(label, -30, 0);
      };

      @Override
      public void onClick() {
        // With no selection, or a selection without a model, the scene closes without changing the
        // door.
        if (selectedChara != null) {
          if (selectedChara.model != null) {
            door.attach(selectedChara.model);
          }
        }
        SelectionCharacterScene.this.closeScene();
      }
    });
    PositionUtil.setAnchor(okButton, Align.bottom | Align.center, -45, 0);
    autoDisposables.add(okButton);

    group.addActor(rejectButton = new CommonSmallButton(rootStage) {
      @Override
      public void init() {
        super.init();
        setScale(0.8f);
        String text = LocalizeHolder.INSTANCE.getText("house_text17");
        LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 35);
        imageGroup.addActor(label);
        label.setText(text);
        PositionUtil.setCenter(label, -50, 0);
      };

      @Override
      public void onClick() {
        // Rejecting always detaches, whether or not a character was selected, and then closes the
        // scene.
        door.detach();
        SelectionCharacterScene.this.closeScene();
      }
    });
    PositionUtil.setAnchor(rejectButton, Align.bottom | Align.center, 95, 0);
    autoDisposables.add(rejectButton);
  }

  protected Array<ExpeditionCharaModel> searchExpeditionCharacters() {
    // Candidates come from ExpeditionHouseModel for the current character id, or -1 when the door
    // had no character.
    return ExpeditionHouseModel.allOf(rootStage, getCharacterId());
  }

  /**
   * Releases the background, grid and both buttons registered during init.
   */
  @Override
  protected void dispose() {
    for (Disposable d : autoDisposables) {
      d.dispose();
    }
  }

  private void setHeaderGroup(String str) {
    // The group is cleared first so that a repeated call does not stack a second header image.
    if (headerGroup != null) {
      headerGroup.clear();
    }
    // With height 80 and width 0, sizeBy then widens the group to 20. The image is anchored 148
    // units left of that narrow box, and the group is centred at the top of the content layer.
    headerGroup.setSize(0f, 80f);
    headerImage.setScale(0.7f);
    headerGroup.addActor(headerImage);
    headerGroup.sizeBy(20, 0);
    PositionUtil.setAnchor(headerImage, Align.left, -148, 7);
    contentLayer.addActor(headerGroup);
    PositionUtil.setAnchor(headerGroup, Align.top, 0, 0);
  }

  public int getCharacterId() {
    // The value -1 stands for no character attached to the door.
    return selectionCharacter == null ? -1 : selectionCharacter.model.chara.id;
  }

  @Override
  public void refresh(ExpeditionCharaModel model) {
    grid.refreshModel(model);
    selectedChara.refresh(model);
    door.refresh(model);
  }
}
