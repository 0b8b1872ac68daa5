/*
 * Posts an UpdateReq as JSON set at construction, handing the session's id and crypto key to
 * processReq, and decodes the UpdateRes with whatever key the session holds on arrival. A
 * successful reply replaces the session id and key in the shared SessionData, which any later
 * request on that session then reads.
 */
package com.tallerex.kasukabecity.api.user;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.user.model.UpdateReq;
import com.tallerex.kasukabecity.api.user.model.UpdateRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class Update extends AbstractHttp<UpdateRes> {
    private SessionData session;
    public Update(String _url, UpdateReq data, SessionData sessionData) {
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

    @Override protected UpdateRes convertResponse(Net.HttpResponse http) throws Exception {
        // Reads session.cryptoKey at call time, before onSuccess swaps in the key from this reply.
        UpdateRes res = convertRes(http, session.cryptoKey, UpdateRes.class);
        return res;
    }

    @Override
    public void onSuccess(UpdateRes httpRes) { // SessionのUpdate
        session.sessionId = httpRes.sessionId;
        session.cryptoKey = httpRes.cryptoKey;
        Logger.debug(url + " RES:" + httpRes);
    }

    /**
     * Failure is ignored, so the old session id and key stay in place.
     */
    @Override public void onFailure(int code, byte[] data) {
    }

}
