/*
 * Posts a GetRequestsReq and decodes a GetRequestsRes while keeping the shared session in step
 * with the server. The JSON body is built once in the constructor. The POST is signed with
 * whatever id and key the session holds at connect time. On success the reply's id and key replace
 * the stored pair for the next call.
 */
package com.tallerex.kasukabecity.api.battle.defence.help;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.battle.defence.help.model.GetRequestsReq;
import com.tallerex.kasukabecity.api.battle.defence.help.model.GetRequestsRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class GetRequests extends AbstractHttp<GetRequestsRes> {

    private SessionData session;





    public GetRequests(String url, GetRequestsReq ePathGetRequestsReq, SessionData session) {
        this.url = url;
        this.session = session;
        json = asJson(ePathGetRequestsReq);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment app) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(request, session.sessionId, session.cryptoKey);
        connectInternal(app, request);
    }

    @Override
    protected GetRequestsRes convertResponse(Net.HttpResponse res) throws Exception {
        // Decoding reads the crypto key the session holds at conversion time, not a copy taken
        // when the request was sent.
        return convertRes(res, session.cryptoKey, GetRequestsRes.class);
    }

    @Override
    public void onSuccess(GetRequestsRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(int statusCode, byte[] bytes) {
    }
}
