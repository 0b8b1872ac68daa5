/*
 * Runs the libGDX lifecycle for the game. create only logs GPU details and picks a texture format.
 * The RootStage is built on the first landscape resize, which also sets the static game sizes and
 * hands the stage to the Environment. render steps and draws the stage each frame, and pause saves
 * data, registers notifications and stamps pauseTime. resume stops notifications and sends the
 * player back to the title after two hours in the background. Every callback checks rootStage
 * first, because it stays null until that first landscape resize.
 */
package com.tallerex.kasukabecity;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.TextureManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.logo.LogoScene;
import com.tallerex.kasukabecity.scene.title.TitleScene;

public class HimawariGame implements ApplicationListener {

    private final Environment environment;
    /**
     * Stays null until resize sees a landscape size; every callback checks it first.
     */
    public RootStage rootStage;

    private static final boolean USE_FRAME_TIME = false;

    public HimawariGame(Environment environment) {
        this.environment = environment;
    }

    @Override
    public void create() {
        Gdx.app.setLogLevel(com.badlogic.gdx.Application.LOG_DEBUG);
        Logger.debug(Gdx.graphics.getBufferFormat().toString());
        Logger.debug(Gdx.gl.glGetString(GL20.GL_VENDOR));
        Logger.debug(Gdx.gl.glGetString(GL20.GL_RENDERER));

        // On the desktop, resize is called directly so the stage exists from startup; other
        // platforms wait for their own resize call.
        if (Gdx.app.getType() == com.badlogic.gdx.Application.ApplicationType.Desktop) {
            resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
        TextureManager.setupDlTextureFormat(environment.getOsDetail());
    }

    /**
     * Running totals of act and draw times in microseconds (sum1 and sum2), reset every 300
     * frames.
     */
    int count = 0;
    long sum1 = 0, sum2 = 0;

    @Override
    public void render() {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (rootStage != null) {
            try {
                long t1 = System.nanoTime();
                // Caps the frame step at 1/15 s, so a 0.5 s stall advances the stage by only about
                // 0.067 s.
                rootStage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 15f));
                long t2 = System.nanoTime();
                rootStage.draw();
                Gdx.gl20.glFlush();
                long t3 = System.nanoTime();

                sum1 += (t2 - t1) / 1000;
                sum2 += (t3 - t2) / 1000;
                count++;

                if (count >= 300) {
                    sum1 = sum2 = count = 0;
                }
            } catch (Exception e) {
                // Any exception while acting or drawing is logged and the app exits.
                Logger.debug("render error", e);
                Gdx.app.exit();
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        Logger.debug("resize:" + Gdx.graphics.getWidth() + "," + Gdx.graphics.getHeight());
        // Builds the stage only once; later resizes only log.
        if (rootStage != null) return;
        // Portrait sizes are ignored, so the stage waits for a landscape size.
        if (width < height) return;

        try {
            Logger.debug("screen-size:" + Gdx.graphics.getWidth() + "," + Gdx.graphics.getHeight());
            // Scales the screen width to 1024 game units. For example, a 2048x1536 screen gives a
            // scale of 0.5 and a 1024x768 game, while 2048x960 gives 1024x480.
            RootStage.GAME_SCALE = 1024.0f / Gdx.graphics.getWidth();
            RootStage.GAME_WIDTH = (int) (Gdx.graphics.getWidth() * RootStage.GAME_SCALE);
            RootStage.GAME_HEIGHT = (int) (Gdx.graphics.getHeight() * RootStage.GAME_SCALE);

            // wider than 16:9
            if(RootStage.GAME_WIDTH / (float) RootStage.GAME_HEIGHT > 1.7777778f){
                // Only assigned when the game is wider than 16:9; for 1024x480 it is 480/600=0.8,
                // and otherwise the existing value stays.
                RootStage.WIDE_SCALE =  RootStage.GAME_HEIGHT / 600.0f;
            }
            Logger.debug("game-size:" + RootStage.GAME_WIDTH + "," + RootStage.GAME_HEIGHT);

            // The static sizes are set first because later code reads them, for example
            // EnvironmentImpl's WebView sizing, which reads GAME_HEIGHT.
            rootStage = new RootStage(environment);
            Logger.debug("lang:" + rootStage.gameData.sessionData.lang);

            // Must follow construction so that managers later taken from the environment receive
            // this stage.
            environment.setRootStage(rootStage);

            Gdx.graphics.setContinuousRendering(true);
            Gdx.input.setInputProcessor(rootStage);
        } catch (Exception e) {
            // Any failure while building the stage is logged and the app exits.
            Logger.debug("create error", e);
            Gdx.app.exit();
        }
    }

    @Override
    public void pause() {
        Logger.debug("game pause");

        if (rootStage == null) {
            Logger.debug("rootStage = null");
            return;
        }

        if(rootStage.bgmManager != null) {
            rootStage.bgmManager.pause();
        }

        // With last_login at zero, the pause saves nothing, registers no notification and leaves
        // pauseTime unchanged.
        if (rootStage.gameData.sessionData.last_login == 0l) return;

        boolean inTitle = false;
        for (Actor actor : rootStage.rootLayer.getChildren()) {
            if (actor instanceof TitleScene) {
                inTitle = true;
                break;
            }
        }

        // Save data is not sent while a TitleScene is among the root layer's children.
        if (!inTitle && rootStage.saveDataManager != null) {
            rootStage.saveDataManager.sendSaveData(rootStage);
        }
        environment.getNotificationManager().register();
        // resume's returnToTitle measures the time spent in the background from this value.
        rootStage.gameData.sessionData.pauseTime = System.currentTimeMillis();
    }

    @Override
    public void resume() {
        Logger.debug("game resume");

        if (rootStage == null) {
            Logger.debug("rootStage = null");
            return;
        }
        rootStage.assetManager.finishLoading();

        if(rootStage.bgmManager != null) {
            rootStage.bgmManager.resume();
        }

        // Mirrors pause, which only registers notifications when last_login is non-zero.
        if (rootStage.gameData.sessionData.last_login > 0l) {
            environment.getNotificationManager().stop();
        }

        returnToTitle();
    }

    /**
     * Leaves the scene alone when a logo or title scene is showing or a farm story is active.
     * Otherwise, after 7,200,000 ms (two hours) since pauseTime, it resets the popups and replaces
     * the root scene with a new TitleScene.
     */
    private void returnToTitle() {
        for (Actor actor : rootStage.rootLayer.getChildren()) {
            if (actor instanceof LogoScene || actor instanceof TitleScene) return;
            if (actor instanceof FarmScene) {
                FarmScene farmScene = (FarmScene) actor;
                if (farmScene.storyManager.isActive()) return;
            }
        }

        // back to the title after two hours in the background
        if (System.currentTimeMillis() - rootStage.gameData.sessionData.pauseTime < 2 * 60 * 60 * 1000) return;

        rootStage.popupLayer.initForReturnToTitle();
        TitleScene scene = new TitleScene(rootStage);
        rootStage.setRootScene(scene);
    }

    @Override
    public void dispose() {
        if (rootStage == null) return;
        try {
            // An exception while disposing is logged and the app exits.
            rootStage.dispose();
        } catch (Exception e) {
            Logger.debug("dispose error", e);
            Gdx.app.exit();
        }
    }

}
