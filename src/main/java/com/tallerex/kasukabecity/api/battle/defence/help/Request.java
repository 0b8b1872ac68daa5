/*
 * Posts a RequestReq and reads back a HelpersRes, the same reply type GetAvailables decodes. The
 * request is serialized and logged when built. connect signs the POST with the session values
 * current at that moment. A successful reply then overwrites the session id and crypto key, which
 * every other call sharing the session will use next.
 */
package com.tallerex.kasukabecity.api.battle.defence.help;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.battle.defence.help.model.HelpersRes;
import com.tallerex.kasukabecity.api.battle.defence.help.model.RequestReq;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class Request extends AbstractHttp<HelpersRes> {

    private SessionData session;

    public Request(String url, RequestReq ePathRequestRequest, SessionData session) {
        this.url = url;
        this.session = session;
        json = asJson(ePathRequestRequest);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment app) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(request, session.sessionId, session.cryptoKey);
        connectInternal(app, request);
    }

    @Override
    protected HelpersRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, HelpersRes.class);
    }

    @Override
    public void onSuccess(HelpersRes res) {
        // The reply's id and key replace the stored pair together; a failure skips this and leaves
        // both unchanged.
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(int statusCode, byte[] bytes) {
    }
}
