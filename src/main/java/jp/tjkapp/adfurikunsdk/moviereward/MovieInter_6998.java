/*
 * Sets up MovieBase_Sugar as the 6998 interstitial, so plays use GlossomAds.showVideo rather than
 * showRewardVideo.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * グロッサムの動画
 */
class MovieInter_6998 extends MovieBase_Sugar {

    public MovieInter_6998() {
        ADNETWORK_KEY = "6998";
        ADNETWORK_NAME = "Adcorsa";
        mMovieData = new MovieInterData(ADNETWORK_KEY, ADNETWORK_NAME);
    }
}
