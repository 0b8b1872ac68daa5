package jp.tjkapp.adfurikunsdk.moviereward;

class MovieReward_6998 extends MovieBase_Sugar {

    public MovieReward_6998() {
        // Both fields must be set before the line below builds mMovieData from them.
        ADNETWORK_KEY = "6998";
        ADNETWORK_NAME = "Adcorsa";

        mMovieData = new MovieRewardData(ADNETWORK_KEY, ADNETWORK_NAME);
    }

}
