/*
 * Builds the battle backdrop from three layers: a background texture, a hidden dark overlay and a
 * hidden fever animation. It also forwards primary-button taps on the backdrop to the scene. The
 * constructor only stores its collaborators and sizes the component to the scene, and init does
 * all the loading. setFeverMode needs init to have run, and it shows or hides the overlay and the
 * fever animation together. The texture comes either from downloaded ranking-event bytes or from
 * the asset manager, and useRankingDlBg records which one so that dispose releases it the matching
 * way.
 */
package com.tallerex.kasukabecity.scene.defence.battle;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.component.SsImage;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.ssplayer.SsAnimation;
import com.tallerex.kasukabecity.logic.TextureManager;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class BattleBg extends AbstractComponent {
    private final AssetManager assetManager;
    private final BattleScene battleScene;
    /**
     * Asset path of the background, or the ranking sentinel name. init may replace the sentinel
     * with the default path, and dispose unloads whatever path this ends up holding unless the
     * downloaded texture was used.
     */
    String bgName;

    /**
     * True only once downloaded bytes have been decoded into tex. It marks tex as owned by this
     * component rather than by the asset manager.
     */
    boolean useRankingDlBg;
    Texture tex = null;

    private final SessionData sessionData;
    public BattleBg(SessionData sessionData,AssetManager assetManager,BattleScene battleScene,String bgName){
        this.sessionData=sessionData;
        this.assetManager=assetManager;
        this.battleScene=battleScene;
        this.bgName=bgName;
        Logger.debug("ボス背景画像："+bgName);
        setSize(battleScene.getWidth(),battleScene.getHeight());
    }

    @Override
    public void init() {
        // The sentinel name selects the downloaded image stored under the current ranking event's
        // id.
        if("__RANKING_DL_BG__".equals(bgName)) {
            byte[] data = sessionData.rankingEventBossBgImages.get(sessionData.rankingEventRes.id);

            if (data != null) {
                // If decoding throws, tex is never assigned and the flag stays false, so the asset
                // path below loads the default image instead.
                try {
                    tex = TextureManager.loadBytes565(data);
                    useRankingDlBg = true;
                    Logger.debug("DL画像Texture 利用");
                } catch (Exception e) {
                    // ここでデフォルトに戻す
                    bgName = "image/raid_bg_battle.jpg";
                    Logger.debug("DL画像Texture 利用しようとしたが失敗したのでデフォルト画像");
                }
            } else {
                // No downloaded bytes exist for this event, so fall back to the same default
                // asset.
                bgName = "image/raid_bg_battle.jpg";
            }
        }

        // Reached for ordinary names and for both fallbacks. finishLoading blocks until the queue
        // is done, so the texture can be fetched right after.
        if (tex == null) {
            TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
            param.magFilter = Texture.TextureFilter.Linear;
            param.minFilter = Texture.TextureFilter.Linear;
            param.format = Pixmap.Format.RGB565;
            assetManager.load(bgName, Texture.class, param);
            assetManager.finishLoading();
            tex = assetManager.get(bgName);
        }

        // Linear filtering is set again here because a decoded texture never passed through the
        // loader parameters above.
        tex.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        Image bg=new Image(tex);
        addActor(bg);
        // Scaled by the inverse of WIDE_SCALE and, on wide screens, centred 60 × WIDE_SCALE units
        // off the middle vertically. For example, with WIDE_SCALE 0.8 the image is drawn at 1.25×
        // and offset by 48.
        bg.setScale(1f/RootStage.WIDE_SCALE);
        PositionUtil.setCenter(bg,0,RootStage.isWideScreen()?60*RootStage.WIDE_SCALE:0);

        // Black overlay at 60% alpha, shown only in fever mode. It ignores touch so taps still
        // reach this component's gesture listener.
        addActor(fillRectObject=new FillRectObject(0,0,0,0.6f));
        fillRectObject.setSize(RootStage.GAME_WIDTH/RootStage.WIDE_SCALE,RootStage.GAME_WIDTH/RootStage.WIDE_SCALE);
        fillRectObject.setOrigin(Align.center);
        PositionUtil.setCenter(fillRectObject,0,0);
        fillRectObject.setVisible(false);
        fillRectObject.setTouchable(Touchable.disabled);

        // If the fever animation data cannot be read, the error is logged and init carries on.
        try{
            ObjectMapper objectMapper=new ObjectMapper();
            SsAnimation anime = battleScene.createSsAnimation(objectMapper, "spritestudio/effect/fever_bg/", "fever_bg_anime_1.json");
            feverBg=new SsImage(anime);
            feverBg.setTouchable(Touchable.disabled);
            feverBg.setVisible(false);
            feverBg.setScale(0.5f);
            addActor(feverBg);
            PositionUtil.setCenter(feverBg,0,0);
        }catch(IOException ex){
            Logger.debug(BattleStatus.class.getName(),ex);
        }

        addListener(new ActorGestureListener(){
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // Only button 0 (a touch or the primary mouse button) is forwarded, with
                // coordinates local to this component.
                if(button>0)return;
                battleScene.onTap(x,y);
            }
        });
    }

    @Override
    public void dispose() {
        super.dispose();

        // A decoded texture belongs to this component and is disposed directly. An asset-manager
        // texture is unloaded by path so that its reference count drops.
        if(useRankingDlBg){
            tex.dispose();
            Logger.debug("DL画像のTexture破棄");
        } else {
            assetManager.unload(bgName);
        }
    }
    private FillRectObject fillRectObject;
    private SsImage feverBg;
    /**
     * Toggles the dim overlay and the fever animation as one switch.
     */
    public void setFeverMode(boolean fever){
        fillRectObject.setVisible(fever);
        feverBg.setVisible(fever);
    }
}
