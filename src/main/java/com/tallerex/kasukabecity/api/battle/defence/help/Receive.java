/*
 * Posts a ReceiveReq and decodes a ReceiveRes. The body is serialized in the constructor, and
 * connect signs the POST with the session's current id and crypto key. convertResponse decodes the
 * reply with the session key, and onSuccess then replaces the session id and key with the reply's
 * values so later calls use them.
 */
package com.tallerex.kasukabecity.api.battle.defence.help;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.battle.defence.help.model.ReceiveReq;
import com.tallerex.kasukabecity.api.battle.defence.help.model.ReceiveRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class Receive extends AbstractHttp<ReceiveRes> {

    private SessionData session;



    public Receive(String url, ReceiveReq ePathReceiveReq, SessionData session) {

        this.url = url;
        this.session = session;
        json = asJson(ePathReceiveReq);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment app) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(request, session.sessionId, session.cryptoKey);
        connectInternal(app, request);
    }

    @Override
    protected ReceiveRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, ReceiveRes.class);
    }

    @Override
    public void onSuccess(ReceiveRes res) {
        // Only the id and key are kept from the reply here; the rest of ReceiveRes is just written
        // to the debug log.
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(int statusCode, byte[] bytes) {
    }
}
