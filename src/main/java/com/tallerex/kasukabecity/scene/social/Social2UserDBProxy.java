/*
 * Looks up users by code through a replaceable fetcher, keeping each user it fetches in an
 * in-memory cache keyed by code. query answers from the cache first and fetches only the codes not
 * found there, while queryLatest always fetches; both store what comes back in the cache. Results
 * arrive through a callback whose thread depends on the fetcher, or is a new thread when nothing
 * needs fetching.
 */
package com.tallerex.kasukabecity.scene.social;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.scene.social.model.Social2User;

public class Social2UserDBProxy {

    private final ObjectMap<String, Social2User> cache;
    private Social2UserFetcher fetcher;

    public interface Social2UserDBProxyCallback {
        void onSuccess(ObjectMap<String, Social2User> result);

        void onFailure(int errorCode);
    }

    public Social2UserDBProxy(Social2UserFetcher fetcher) {
        this.fetcher = fetcher;
        this.cache = new ObjectMap<>();
    }

    public Social2UserFetcher getFetcher() {
        return fetcher;
    }

    public void setFetcher(Social2UserFetcher fetcher) {
        this.fetcher = fetcher;
    }

    /**
     * Server queried regardless of cache status
     */
    public void queryLatest(final Array<String> codes, final Social2UserDBProxy.Social2UserDBProxyCallback callback) {
        queryDataBase(codes, callback);
    }

    public void query(final Array<String> codes, final Social2UserDBProxy.Social2UserDBProxyCallback callback) {
        // For example, asking for a, b and c with only b cached fetches a and c, then adds them to
        // the map already holding b.
        final ObjectMap<String, Social2User> result = getCachedSocial2Users(codes);
        final Array<String> missingCodes = getMissingCodes(codes, result);
        queryDataBase(missingCodes, new Social2UserDBProxyCallback() {
            @Override
            public void onSuccess(ObjectMap<String, Social2User> DBResult) {


                // Each missing code is put with whatever DBResult holds for it, so a code the
                // fetcher did not return ends up mapped to null.
                for (String code : missingCodes) {
                    final Social2User user = DBResult.get(code);
                    result.put(code, user);
                }

                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode) {
                callback.onFailure(errorCode);
            }
        });
    }

    private ObjectMap<String, Social2User> getCachedSocial2Users(Array<String> codes) {
        ObjectMap<String, Social2User> result = new ObjectMap<>();
        for (String code : codes) {
            final Social2User user = cache.get(code);
            if (user != null)
                result.put(code, user);
        }
        return result;
    }

    private static Array<String> getMissingCodes(Array<String> codes, ObjectMap<String, Social2User> result) {
        Array<String> missing = new Array<>();
        for (String code : codes) {
            if (!result.containsKey(code))
                missing.add(code);
        }
        return missing;
    }

    private void queryDataBase(final Array<String> codes, final Social2UserDBProxyCallback callback) {
        // With no codes the fetcher is skipped and an empty map is delivered on a new thread
        // rather than the caller's.
        if (codes.size == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(new ObjectMap<String, Social2User>());
                }
            }).start();
            return;
        }

        fetcher.fetch(codes, new Social2UserFetcher.FetcherCallback() {

            @Override
            public void onSuccess(Array<Social2User> users) {
                ObjectMap<String, Social2User> result = new ObjectMap<>();

                // Keeps only users whose code is among the requested codes; unrequested users are
                // neither returned nor cached.
                for (Social2User user : users) {
                    found:
                    for (String code : codes) {
                        if (user.code.equals(code)) {

                            // Swaps in the equal requested string, so the user's code and the map
                            // key are the same object.
                            user.code = code;

                            result.put(code, user);
                            registerInCache(code, user);
                            break found;
                        }
                    }
                }

                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode, Social2User user) {
                callback.onFailure(errorCode);
            }
        });
    }


    void registerInCache(String code, Social2User user) {
        cache.put(code, user);
    }

    /**
     * Returns a new map with the same entries, so changing it does not alter the cache, though the
     * user objects are shared.
     */
    public ObjectMap<String, Social2User> getSnapshotCache() {
        return new ObjectMap<>(cache);
    }

}
