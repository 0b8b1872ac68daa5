/*
 * Posts a GetAvailablesReq and decodes a HelpersRes, the reply type Request also uses. The
 * constructor turns the request into JSON and logs it. connect signs the POST with the session id
 * and crypto key, and convertResponse decodes with that key. A successful reply then overwrites
 * the session's id and key with the ones it returned.
 */
package com.tallerex.kasukabecity.api.battle.defence.help;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.battle.defence.help.model.GetAvailablesReq;
import com.tallerex.kasukabecity.api.battle.defence.help.model.HelpersRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class GetAvailables extends AbstractHttp<HelpersRes> {
    private SessionData session;

    /**
     * The debug log shows the body as serialized here, before connect is ever called.
     */
    public GetAvailables(String url, GetAvailablesReq ePathGetAvailablesReq, SessionData session) {
        this.url = url;
        this.session = session;
        json = asJson(ePathGetAvailablesReq);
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
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(int statusCode, byte[] bytes) {
    }
}
