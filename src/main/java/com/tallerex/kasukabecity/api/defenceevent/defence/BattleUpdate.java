/*
 * Sends a battle update as a POST and, like Battle, decodes the reply into BattleRes. The update
 * request is serialized at construction, and the session id and crypto key are attached when
 * connect runs. On success both values are replaced in the shared SessionData for the following
 * call.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.defenceevent.defence.model.BattleRes;
import com.tallerex.kasukabecity.api.defenceevent.defence.model.BattleUpdateReq;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class BattleUpdate extends AbstractHttp<BattleRes> {
    private SessionData session;

    public BattleUpdate(String url, BattleUpdateReq req, SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment env) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(request, session.sessionId, session.cryptoKey);
        connectInternal(env, request);
    }

    @Override
    protected BattleRes convertResponse(Net.HttpResponse res) throws Exception {
        // The reply is decoded with the session key as it stands before onSuccess swaps in the one
        // returned.
        return convertRes(res, session.cryptoKey, BattleRes.class);
    }

    /**
     * A failure does nothing here, so the session keeps its earlier id and key.
     */
    @Override
    public void onFailure(int statusCode, byte[] body) {

    }

    @Override
    public void onSuccess(BattleRes res) {
        // Keeps the session in step with the server so the next request carries the new id and
        // key.
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;

        Logger.debug(url + " RES:" + res);
    }
}
