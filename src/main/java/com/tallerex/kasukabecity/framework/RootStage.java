/*
 * Builds the game's root scene2d stage and owns the services every scene shares: a
 * texture-tracking AssetManager, the save data manager, the game data model, the audio managers
 * and a fixed stack of full-screen layers. Scenes are placed in rootLayer through setRootScene,
 * which also resets the back stack that back() and createIapDefaultCallback read from. Keyboard
 * input is routed through one stage listener to back navigation and farm zoom. Touch input is
 * wrapped so that an exception ends the app. Each act tick also pumps the connection manager,
 * throttles BGM updates and stamps the device clock into the core data.
 */
package com.tallerex.kasukabecity.framework;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LoadingLayer;
import com.tallerex.kasukabecity.component.shader.ShaderProgramHolder;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.LocalSaveData;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.entity.UserData;
import com.tallerex.kasukabecity.framework.loaders.CryptoTextureAtlasLoader2;
import com.tallerex.kasukabecity.framework.loaders.CryptoTextureLoader2;
import com.tallerex.kasukabecity.logic.BgmManager;
import com.tallerex.kasukabecity.logic.SeManager;
import com.tallerex.kasukabecity.logic.VoiceManager;
import com.tallerex.kasukabecity.scene.farm.EffectLayer;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.logo.LogoScene;
import com.tallerex.kasukabecity.scene.purchase.callback.IapDefaultCallbackImpl;
import com.tallerex.kasukabecity.scene.social.view.ViewFarmScene;
import com.tallerex.kasukabecity.scene.title.TitleScene;

public class RootStage extends Stage {

    /**
     * Navigation history; the last element is the scene that receives back presses, and
     * setRootScene empties it and then pushes the new root.
     */
    public Array<SceneObject> backStack = new Array<SceneObject>();
    public Group rootLayer = new Group();
    public PopupLayer popupLayer = new PopupLayer(this);
    public HelpLayer helpLayer = new HelpLayer(this);
    public Group mainStatusLayer = new Group();
    public Group blockLayer = new Group();
    public int debugMode = 1;
    /**
     * Static screen and texture settings shared across the game; GAME_WIDTH and GAME_HEIGHT must
     * be set before a RootStage is built, because the constructor sizes its FitViewport from them.
     */
    public static int textureSize = 1;
    public static int textureFormat;
    public static boolean usePreload = false;
    public static int GAME_WIDTH;
    public static int GAME_HEIGHT;
    public static float GAME_SCALE;
    public SeManager seManager;
    public LoadingLayer loadingLayer;
    public BgmManager bgmManager;
    public VoiceManager voiceManager;
    /**
     * Guards goToTitleFadeout against re-entry; it is set when the fade starts and cleared only
     * after the fade-in finishes.
     */
    private boolean fadeOut;
    public AssetManager assetManager;
    public EffectLayer effectLayer;
    public DebugLayer debugLayer;
    public FadeLayer fadeLayer;
    public final ConnectionManager connectionManager;
    public final BitmapFontManager bitmapFontManager;
    public SaveDataManager saveDataManager;
    public static ShapeRenderer SHAPE_RENDERER;
    public static boolean isIPhoneX;
    public final Environment environment;
    public final GameData gameData;
    /**
     * Seconds accumulated since the last BGM update in act.
     */
    private float actTime;

    public volatile static int DEBUG_TILE_MODE = 0;
    public static float WIDE_SCALE = 1f;

    /**
     * Any scale other than exactly 1 counts as wide, so even 1.0001 returns true.
     */
    public static boolean isWideScreen() {
        return WIDE_SCALE != 1f;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public RootStage(final Environment environment) {
        super(new FitViewport(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT));
        // Subclass that logs an estimated texture memory total, in debug packages only, after
        // every finishLoading and unload.
        assetManager = new AssetManager() {
            // Reused buffer so each estimate does not allocate a new Array.
            final Array<Texture> result = new Array<Texture>(Texture.class);

            @Override
            public void finishLoading() {
                super.finishLoading();
                debugVram();
            }

            @Override
            public synchronized void unload(String fileName) {
                super.unload(fileName);
                debugVram();
            }

            // Sums width times height times an estimated bytes per pixel over every loaded Texture
            // and logs the result in megabytes; for example, one 1024 by 1024 RGBA8888 pixmap
            // texture gives 4 MB.
            private void debugVram() {
                if (PackageType.isDebugModePackage()) {
                    result.clear();
                    getAll(Texture.class, result);
                    Texture[] textures = result.toArray();

                    double size = 0d;
                    // Pixmap-backed textures take their cost from the pixel format; other texture
                    // data types fall through to the textureFormat estimate below.
                    for (Texture data : textures) {
                        float bytePerPixelf;
                        if (data.getTextureData().getType() == TextureData.TextureDataType.Pixmap) {
                            switch (data.getTextureData().getFormat()) {
                                case Alpha:
                                    bytePerPixelf = 1f;
                                    break;
                                case RGBA4444:
                                case RGB565:
                                    bytePerPixelf = 2f;
                                    break;
                                case RGB888:
                                case RGBA8888:
                                default:
                                    bytePerPixelf = 4f;
                                    break;
                            }
                        } else {
                            // 暗号化テクスチャはtextureFormatからピクセル当たりのバイト数を見積もる
                            switch (RootStage.textureFormat) {
                                case 1:
                                    bytePerPixelf = 0.5f;
                                    break;
                                case 2:
                                    bytePerPixelf = 1f;
                                    break;
                                default:
                                    bytePerPixelf = 4f;
                                    break;
                            }
                        }
                        // With textureFormat 1, a 2048 by 2048 texture counts as 2048*2048*0.5
                        // bytes, which is 2 MB.
                        size += (double) (data.getWidth() * data.getHeight() * bytePerPixelf);
                    }
                    Logger.debug("★texture memory:" + size / 1024 / 1024 + "MB");
                }

            };
        };

        // Registering the manager with Texture lets libGDX reload managed textures through it when
        // the GL context is lost.
        Texture.setAssetManager(assetManager);
        // Every asset name is resolved as an absolute filesystem path, so callers must pass full
        // paths rather than internal asset paths.
        FileHandleResolver resolver = new FileHandleResolver() {
            @Override
            public FileHandle resolve(String fileName) {
                return Gdx.files.getFileHandle(fileName, Files.FileType.Absolute);
            }
        };
        // Custom loaders are bound by file suffix, so only names ending in .txt.dat2 (atlases) or
        // .dat2 (textures) use them.
        assetManager.setLoader(TextureAtlas.class, ".txt.dat2", new CryptoTextureAtlasLoader2(resolver));
        assetManager.setLoader(Texture.class, ".dat2", new CryptoTextureLoader2(resolver));
        this.environment = environment;
        saveDataManager = new SaveDataManager();
        CoreData coreData = new CoreData();
        UserData userData = new UserData();
        SessionData sessionData = new SessionData();
        sessionData.lang = environment.getLang();
        LocalSaveData localSaveData = saveDataManager.getLocalSaveData();
        // Both tile grids start as 78 by 78 arrays whose entries are all null until they are
        // filled in elsewhere.
        gameData = new GameData(coreData, userData, new TileData[78][78],
                new TileData[78][78], sessionData, localSaveData);

        FillRectObject.initTexture();
        SHAPE_RENDERER = new ShapeRenderer();
        voiceManager = new VoiceManager(this);

        // Actors are added in a fixed order, and later ones draw on top and are hit-tested first,
        // so popups sit over scenes and blockLayer and fadeLayer sit over everything else.
        rootLayer.setSize(getWidth(), getHeight());
        addActor(rootLayer);
        addActor(popupLayer);
        popupLayer.setSize(getWidth(), getHeight());
        addActor(mainStatusLayer);
        mainStatusLayer.setSize(getWidth(), getHeight());
        // childrenOnly lets touches on empty areas of these full-screen groups fall through to the
        // layers beneath.
        mainStatusLayer.setTouchable(Touchable.childrenOnly);
        addActor(helpLayer);
        helpLayer.setSize(getWidth(), getHeight());
        helpLayer.setTouchable(Touchable.childrenOnly);

        // effectLayer must exist before the first setRootScene call below, because setRootScene
        // clears it.
        effectLayer = new EffectLayer(this);
        addActor(effectLayer);
        effectLayer.setSize(getWidth(), getHeight());

        debugLayer = new DebugLayer(this);
        addActor(debugLayer);

        // While visible, this full-size group covers the earlier layers, so hit detection lands on
        // it instead of the scenes and popups beneath.
        blockLayer.setSize(getWidth(), getHeight());
        blockLayer.addListener(new InputListener() {
        });
        addActor(blockLayer);
        blockLayer.setVisible(false);
        fadeLayer = new FadeLayer(this);
        addActor(fadeLayer);
        fadeLayer.setVisible(false);

        // Resources are prepared before the logo scene is created and initialised.
        ResourceManager.INSTANCE.init(this);
        ResourceManager.INSTANCE.beforeLogo();
        // connectionManager and bitmapFontManager are still unassigned at this point, so the logo
        // scene's initialisation cannot use them.
        setRootScene(new LogoScene(this));
        addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                // The DEL key, which AndroidLauncher.onBackPressed sends for the back button,
                // triggers back navigation. Every key is consumed, because this listener returns true.
                if (keycode == Keys.DEL) {
                    back();
                }
                // Runs for every key; only LEFT and RIGHT have any effect on a farm scene.
                zoom(event, keycode);
                return true;
            }

        });
        connectionManager = new ConnectionManager(this);
        bitmapFontManager = new BitmapFontManager();
    }

    /**
     * Releases the stage first, then the shared static renderer and shaders; SHAPE_RENDERER is
     * nulled so that later static access fails visibly instead of drawing with a disposed
     * renderer.
     */
    public void dispose() {
        super.dispose();
        debugLayer.dispose();
        SHAPE_RENDERER.dispose();
        SHAPE_RENDERER = null;
        ShaderProgramHolder.dispose();
        // bgmManager is never assigned in this class and may still be null.
        if (bgmManager != null) {
            bgmManager.dispose();
        }
        if (voiceManager != null) {
            voiceManager.dispose();
        }
        bitmapFontManager.dispose();
        LabelObject.finish();
        assetManager.clear();

        // The rewarded video manager is torn down only when the environment reports OS value 2.
        if (environment.getOS() == 2) {
            environment.getRewardedVideoManager().onDestroy();
            Logger.debug("disposed adfurikun");
        }

    }

    /**
     * Disposes every SceneObject currently under rootLayer, installs the new scene alone,
     * initialises it, and makes it the only entry on the back stack.
     */
    public void setRootScene(SceneObject scene) {
        effectLayer.clearEffectLayer();
        for (Actor actor : rootLayer.getChildren()) {
            if (actor instanceof SceneObject) {
                ((SceneObject) actor).disposeInternal();
            }
        }

        rootLayer.clear();
        rootLayer.addActor(scene);
        scene.initInternal();
        backStack.clear();
        pushStack(scene);
    }

    public void postQueue(SceneObject scene) {
        popupLayer.post(scene);
    }

    public void pushStack(SceneObject scene) {
        backStack.add(scene);
    }

    public SceneObject popStack() {
        return backStack.pop();
    }

    /**
     * The stack is checked now, but the back action runs on the next frame via postRunnable; at
     * that point it is skipped while the loading layer is visible, and the top scene handles it
     * otherwise.
     */
    public void back() {
        if (backStack.size > 0) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (loadingLayer != null && loadingLayer.isVisible()) {
                        return;
                    }
                    backStack.peek().backInternal();
                }
            });
        }
    }

    /**
     * キー入力で農場をズームする
     */
    private void zoom(InputEvent event, int keycode) {
        Group group = getRoot();
        zoomChildren(group, event, keycode);
    }

    /**
     * findActor searches the group recursively by actor name, so a FarmScene or ViewFarmScene
     * anywhere under the stage root is found; each arrow key calls farmZoom twice, first with (-1,
     * -1) and then with 1 and a factor of 0.9 for LEFT or 1.1 for RIGHT.
     */
    private void zoomChildren(Group group, InputEvent event, int keycode) {
        Actor a = group.findActor("FarmScene");
        if (a instanceof FarmScene) {
            FarmScene farmScene = (FarmScene) a;
            switch (event.getKeyCode()) {
                case Keys.LEFT:
                    farmScene.farmZoom(-1, -1);
                    farmScene.farmZoom(1, 0.9f);
                    break;
                case Keys.RIGHT:
                    farmScene.farmZoom(-1, -1);
                    farmScene.farmZoom(1, 1.1f);
                    break;
            }
        }

        Actor socialFarmScene = group.findActor("ViewFarmScene");
        if (socialFarmScene instanceof ViewFarmScene) {
            ViewFarmScene farmScene = (ViewFarmScene) socialFarmScene;
            switch (event.getKeyCode()) {
                case Keys.LEFT:
                    farmScene.farmZoom(-1, -1);
                    farmScene.farmZoom(1, 0.9f);
                    break;
                case Keys.RIGHT:
                    farmScene.farmZoom(-1, -1);
                    farmScene.farmZoom(1, 1.1f);
                    break;
            }
        }
    }

    /**
     * Any exception thrown during touch dispatch is logged, the app is asked to exit, and false is
     * returned so the event counts as unhandled.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        boolean rtn = false;
        try {
            rtn = super.touchDown(screenX, screenY, pointer, button);
        } catch (Exception e) {
            Logger.debug("touch down ", e);
            Gdx.app.exit();
        }
        return rtn;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        boolean rtn = false;
        try {
            rtn = super.touchDragged(screenX, screenY, pointer);
        } catch (Exception e) {
            Logger.debug("touch dragged ", e);
            Gdx.app.exit();
        }
        return rtn;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        boolean rtn = false;
        try {
            rtn = super.touchUp(screenX, screenY, pointer, button);
        } catch (Exception e) {
            Logger.debug("touch up ", e);
            Gdx.app.exit();
        }
        return rtn;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        connectionManager.act(delta);
        // BGM is updated only once actTime passes 0.1 seconds, and it receives just the current
        // frame's delta; at 60 fps (delta about 0.0167), the seventh frame reaches 0.117, calls
        // bgmManager.act with 0.0167 and resets the counter.
        actTime += delta;
        if (actTime > 0.1f) {
            actTime = 0f;
            if (bgmManager != null) {
                bgmManager.act(delta);
            }
        }

        if (gameData != null && gameData.coreData != null) {
            gameData.coreData.device_time = System.currentTimeMillis(); // サーバ側から用意された時間でなく、端末自身の時間を利用する
        }
    }

    public void goToTitle() {
        saveDataManager.sendSaveData(this);
        setRootScene(new TitleScene(this));
    }

    /**
     * Sequence: play a voice line, send save data, fade out, wait one second through a stage
     * action, switch to the title scene (which sends save data again), then fade in and release
     * the fadeOut guard.
     */
    public void goToTitleFadeout() {
        if (fadeOut) {
            return;
        }
        fadeOut = true;
        voiceManager.play("voice/shinchan_1162.mp3");
        saveDataManager.sendSaveData(this);

        final Runnable finish = new Runnable() {

            @Override
            public void run() {
                fadeOut = false;
            }

        };
        fadeLayer.fadeOut(new Runnable() {
            @Override
            public void run() {
                addAction(Actions.delay(1, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        RootStage.this.goToTitle();
                        fadeLayer.fadeIn(finish);
                    }

                })));
            }
        });

    }

    /**
     * Scans the whole back stack for scenes whose class is exactly FarmScene; subclasses are not
     * matched, the last match wins, and farmScene stays null when there is none. The current top
     * scene is passed as the second argument, so the stack must hold at least one scene.
     */
    public IapDefaultCallbackImpl createIapDefaultCallback() {
        Logger.debug("RootStage createIapDefaultCallback call");

        FarmScene farmScene = null;
        try {
            for (int n = 0; n < backStack.size; n++) {
                if (backStack.get(n).getClass() == this.getClass().getClassLoader()
                        .loadClass("com.tallerex.kasukabecity.scene.farm.FarmScene")) {
                    farmScene = (FarmScene) backStack.get(n);
                }
            }
        } catch (ClassNotFoundException e) {
            Logger.debug("createIapDefaultCallback ClassNotFoundException = " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return new IapDefaultCallbackImpl(farmScene, backStack.get(backStack.size - 1), this);
    }

}
