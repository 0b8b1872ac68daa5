// Stand-in for the Adfurikun movie reward SDK public API (jp.tjkapp.adfurikunsdk.moviereward): only the members the app calls.
package jp.tjkapp.adfurikunsdk.moviereward;

public class AdfurikunMovieError {
    private final String message;

    public AdfurikunMovieError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdfurikunMovieError{" + message + "}";
    }
}
