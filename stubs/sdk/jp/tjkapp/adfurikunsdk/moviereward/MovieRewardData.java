// Stand-in for the Adfurikun movie reward SDK public API (jp.tjkapp.adfurikunsdk.moviereward): only the members the app calls.
package jp.tjkapp.adfurikunsdk.moviereward;

public class MovieRewardData {
    private final String adnetworkKey;
    private final String adnetworkName;

    public MovieRewardData(String adnetworkKey, String adnetworkName) {
        this.adnetworkKey = adnetworkKey;
        this.adnetworkName = adnetworkName;
    }

    public String getAdnetworkKey() {
        return adnetworkKey;
    }

    public String getAdnetworkName() {
        return adnetworkName;
    }
}
