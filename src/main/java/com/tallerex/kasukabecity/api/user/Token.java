/*
 * Sends a POST built from a TokenReq turned into JSON at construction, passing the session's
 * current id and crypto key to processReq, and decodes the reply with the key the session holds
 * when it arrives. On success the shared SessionData takes the id and key from the reply, so later
 * requests on that session use them.
 */
package com.tallerex.kasukabecity.api.user;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.user.model.TokenReq;
import com.tallerex.kasukabecity.api.user.model.TokenRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class Token extends AbstractHttp<TokenRes> {
    private SessionData session;
    public Token(String _url, TokenReq data, SessionData sessionData) {
        url = _url;
        this.session = sessionData;
        // The request body is fixed here from the request object's state at construction.
        this.json = asJson(data);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override public void connect(Environment env) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(request, session.sessionId, session.cryptoKey);
        connectInternal(env, request);
    }

    @Override protected TokenRes convertResponse(Net.HttpResponse http) throws Exception {
        TokenRes res = convertRes(http, session.cryptoKey, TokenRes.class);
        return res;
    }

    @Override
    public void onSuccess(TokenRes httpRes) { // SessionのUpdate
        session.sessionId = httpRes.sessionId;
        session.cryptoKey = httpRes.cryptoKey;
        Logger.debug(url + " RES:" + httpRes);
    }

    /**
     * An empty body means a failed call leaves the session id and key as they were.
     */
    @Override public void onFailure(int code, byte[] data) {
    }

}
