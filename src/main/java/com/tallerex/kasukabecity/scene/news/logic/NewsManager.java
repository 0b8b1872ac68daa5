/*
 * After the tutorial is finished, decides whether to open a news web page and always ends by
 * calling the caller's onFinish, either directly or when the opened page is closed. checkNews
 * first posts a request for the top-screen notice. On success, shouldShowNews compares the saved
 * news_data with the response's last_update. On a 4xx failure it retries once with the general
 * news URL; any other failure skips news. Each time a page is opened, updateData stamps the show
 * time and modification value into the shared game data and asks for a save.
 */
package com.tallerex.kasukabecity.scene.news.logic;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.api.news.News;
import com.tallerex.kasukabecity.api.news.model.NewsRes;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.FramedWebViewScene;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.constant.Url;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

public class NewsManager {

    private NewsManager() {
        // Do nothing
    }

    /**
     * farmScene hosts the deferred open action, and onFinish is the single continuation for every
     * outcome, so callers must not also run it themselves.
     */
    public static void checkNews(RootStage rootStage, final FarmScene farmScene, final Runnable onFinish) {
        // 100 is treated as tutorial complete, so news is never requested before that.
        // shouldShowNews repeats the same check.
        if (rootStage.gameData.coreData.tutorial_progress < 100) {
            onFinish.run();
            return;
        }

        final String code = rootStage.gameData.coreData.code;
        final Lang lang = rootStage.gameData.sessionData.lang;
        final String osName = rootStage.environment.getOsName();

        // Each callback hands its work to the game thread with runGameThread before touching the
        // scene or game data.
        final News topInfo = new News(Url.getTopInfoUrl(code, lang, osName)) {
            @Override
            public void onSuccess(NewsRes response) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        if (shouldShowNews(rootStage.gameData, response.last_update)) {
                            // The web view is opened from an action on farmScene, so it starts on
                            // the scene's next act rather than inside the network callback.
                            farmScene.addAction(Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.debug("1.TOP専用お知らせ WebView で開く:" + url);
                                    showTopWebView(rootStage, url, onFinish);
                                    // The data is stamped as soon as the page is queued, so a
                                    // later call within six hours shows nothing unless last_update
                                    // changes.
                                    updateData(rootStage.gameData, response.last_update);
                                }
                            }));
                        } else {
                            Logger.debug("2.TOP専用お知らせ：表示しなくてよい");
                            onFinish.run();
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int status, byte[] body) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("TOP専用お知らせ 何らかのエラー:" + status);
                        // Integer division keeps only the hundreds digit: 404 gives 4 and takes
                        // the fallback. 500 gives 5, and 0 gives 0, so both finish without news.
                        if (status / 100 == 4) {
                            final News news = new News(Url.getNewsUrl(code, lang, osName)) {
                                @Override
                                public void onSuccess(NewsRes response) {
                                    rootStage.environment.runGameThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (shouldShowNews(rootStage.gameData, response.last_update)) {
                                                Logger.debug("3.TOP専用お知らせ WebViewでかわりに通常お知らせ開く:" + url);
                                                showTopWebView(rootStage, url, onFinish);
                                                updateData(rootStage.gameData, response.last_update);
                                            } else {
                                                Logger.debug("4.TOP専用おしらせ 通常おしらせは今回は表示しなくてよい");
                                                onFinish.run();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(int status1, byte[] body) {
                                    rootStage.environment.runGameThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Logger.debug("5.TOP専用おしらせ 通常おしらせに切り替えたが接続エラー");
                                            onFinish.run();
                                        }
                                    });
                                }
                            };
                            rootStage.connectionManager.post(news);
                        } else {
                            Logger.debug("6.TOP専用おしらせ 特殊エラー：status=" + status);
                            onFinish.run();
                        }
                    }
                });
            }
        };
        // Returns right after posting, and the outcome arrives later through the callbacks above.
        rootStage.connectionManager.post(topInfo);
    }

    /**
     * Opens url in a framed web view with a notice header and voice. closeScene is overridden so
     * onFinish runs only after the scene has closed.
     */
    private static void showTopWebView(RootStage rootStage, String url, final Runnable onFinish) {
        FramedWebViewScene scene = new FramedWebViewScene(rootStage, url) {
            @Override
            public void closeScene() {
                super.closeScene();
                onFinish.run();
            }

            @Override
            protected String getVoiceName() {
                return "voice/shinchan_1068.mp3";
            }

            @Override
            protected void header(Group header) {
                TextureAtlas atlas = rootStage.assetManager.get("image/info.txt", TextureAtlas.class);
                AtlasImage infoFont = new AtlasImage(atlas.findRegion("info_font"));
                infoFont.setScale(0.65f);
                header.addActor(infoFont);
                // Shifting the title up by 40% of its unscaled height lets it overhang the
                // header's top edge.
                PositionUtil.setAnchor(infoFont, Align.center | Align.top, 0, infoFont.getHeight() * 0.4f);
            }
        };
        scene.showQueue();
    }

    /**
     * 以下のいずれかに該当する場合に表示対象と判定する
     *
     * - 最終表示(last_show)から6時間経った?
     * - Newsページ内容が更新されている?
     *
     * @param gameData ゲームデータ
     * @param lastModified News.response.last_updateの値
     * @return NewsPop画面を表示させるべきならtrue
     */
    static boolean shouldShowNews(GameData gameData, long lastModified) {
        if (gameData.coreData.tutorial_progress < 100) {
            return false;
        }

        // 21600000 ms is 6 × 60 × 60 × 1000, which is six hours. For example, with last_show at 0
        // the sum is always in the past, so a player who has never seen news is shown it.
        if (gameData.userData.news_data.last_show + 21600000L <= System.currentTimeMillis()) {
            Logger.debug("前回のNews表示から一定時間経過したので、表示する");
            return true;
        }
        // Any difference counts, including an older value, so a server value that goes back in
        // time still triggers a show.
        if (gameData.userData.news_data.last_modified != lastModified) {
            Logger.debug("ページ更新されているのでお知らせ画面表示");
            return true;
        }
        return false;
    }

    /**
     * Both fields are saved together. Together with shouldShowNews, this means a page is not shown
     * again until six hours pass or last_update differs.
     */
    private static void updateData(GameData gameData, long last_modified) {
        gameData.userData.news_data.last_modified = last_modified;
        gameData.userData.news_data.last_show = System.currentTimeMillis();
        gameData.sessionData.requestSave();
    }

}
