/*
 * Binds the Vungle-backed base to the 6006 flex native data, and closes the flex view for its
 * placement on close or destroy.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

class MovieNativeAdFlex_6006 extends MovieBase_6006 {
    private static final MovieNativeAdFlexData mNativeAdFlexData = new MovieNativeAdFlexData("6006", "Vungle");

    @Override
    public void closeNativeAdFlex() {
        // Skips the close when mVunglePub is null.
        if (mVunglePub != null) {
            mVunglePub.closeFlexViewAd(mPlacementId);
        }
    }

    @Override
    public MovieNativeAdFlexData getMovieData() {
        return mNativeAdFlexData;
    }

    @Override
    public void destroy() {
        super.destroy();
        closeNativeAdFlex();
    }
}
