package jp.tjkapp.adfurikunsdk.moviereward;

class MovieReward_6008 extends MovieBase_6008 {
    /**
     * One static instance with the 6008 key is shared by every object of this class.
     */
    private static final MovieRewardData mRewardData = new MovieRewardData("6008", "Five");

    @Override
    public MovieRewardData getMovieData() {
        return mRewardData;
    }
}
