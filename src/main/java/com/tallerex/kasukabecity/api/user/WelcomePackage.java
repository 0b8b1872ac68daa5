/*
 * Posts a WelcomePackageReq as JSON built in the constructor, passes the session id and crypto key
 * to processReq, and decodes the reply with the key the session holds when it comes back. On
 * success the id and key from the reply overwrite the shared SessionData, so the next call on that
 * session sends the new pair.
 */
package com.tallerex.kasukabecity.api.user;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.user.model.WelcomePackageReq;
import com.tallerex.kasukabecity.api.user.model.WelcomePackageRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

/**
 * ウェルカムパッケージ取得
 */
public class WelcomePackage extends AbstractHttp<WelcomePackageRes> {
    private SessionData session;
    public WelcomePackage(String _url, WelcomePackageReq data, SessionData sessionData) {
        url = _url;
        this.session = sessionData;
        this.json = asJson(data);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override public void connect(Environment env) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(request, session.sessionId, session.cryptoKey);
        connectInternal(env, request);
    }

    @Override protected WelcomePackageRes convertResponse(Net.HttpResponse http) throws Exception {
        // Decoding uses the session key as it stands now, which onSuccess replaces only
        // afterwards.
        WelcomePackageRes res = convertRes(http, session.cryptoKey, WelcomePackageRes.class);
        return res;
    }

    @Override
    public void onSuccess(WelcomePackageRes httpRes) { // SessionのUpdate
        session.sessionId = httpRes.sessionId;
        session.cryptoKey = httpRes.cryptoKey;
        Logger.debug(url + " RES:" + httpRes);
    }

    /**
     * Nothing happens on failure; the session keeps its previous id and key.
     */
    @Override public void onFailure(int code, byte[] data) {
    }
}
