/*
 * Posts a help cancel request and reads only the common ApiResponse, so on success the one thing
 * it updates is the session id and crypto key. The request body is serialized and logged in the
 * constructor. connect then builds the POST with the session values current at that moment and
 * hands it to connectInternal.
 */
package com.tallerex.kasukabecity.api.battle.defence.help;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.battle.defence.help.model.CancelReq;
import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class Cancel extends AbstractHttp<ApiResponse> {
    private SessionData session;

    public Cancel(String url, CancelReq ePathCancelReq, SessionData session) {
        this.url = url;
        this.session = session;
        json = asJson(ePathCancelReq);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment app) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(request, session.sessionId, session.cryptoKey);
        connectInternal(app, request);
    }

    @Override
    protected ApiResponse convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, ApiResponse.class);
    }

    @Override
    public void onSuccess(ApiResponse res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    /**
     * A failed cancel leaves the session as it was and does nothing further here.
     */
    @Override
    public void onFailure(int statusCode, byte[] bytes) {
    }
}
