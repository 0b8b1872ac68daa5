/*
 * Makes the 6006 worker interstitial by returning one MovieInterData shared by all instances.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public class MovieInter_6006 extends MovieBase_6006 {

    private static final MovieInterData mInterData = new MovieInterData("6006", "Vungle");

    @Override
    public MovieInterData getMovieData() {
        return mInterData;
    }
}
