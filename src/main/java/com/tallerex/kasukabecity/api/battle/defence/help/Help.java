/*
 * Posts a HelpReq and decodes a HelpRes through the shared AbstractHttp flow. The constructor
 * serializes and logs the request. connect creates the POST, lets processReq apply the session id
 * and crypto key, and starts it with connectInternal. A successful reply's id and key are then
 * written back into the session.
 */
package com.tallerex.kasukabecity.api.battle.defence.help;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.battle.defence.help.model.HelpReq;
import com.tallerex.kasukabecity.api.battle.defence.help.model.HelpRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class Help extends AbstractHttp<HelpRes> {

    private SessionData session;


    public Help(String url, HelpReq ePathHelpReq, SessionData session) {
        this.url = url;
        this.session = session;
        json = asJson(ePathHelpReq);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment app) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        // Id and key are taken from the session at this moment, so they reflect the last
        // successful call that updated it.
        processReq(request, session.sessionId, session.cryptoKey);
        connectInternal(app, request);
    }

    @Override
    protected HelpRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, HelpRes.class);
    }

    @Override
    public void onSuccess(HelpRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(int statusCode, byte[] bytes) {
    }
}
