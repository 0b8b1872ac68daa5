/*
 * Sends a battle request as a POST through AbstractHttp and keeps the shared SessionData in step
 * with the server. The request is turned into JSON in the constructor. connect attaches the
 * current session id and crypto key, convertResponse decodes the reply with that key, and
 * onSuccess writes the returned id and key back into the session.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.defenceevent.defence.model.BattleReq;
import com.tallerex.kasukabecity.api.defenceevent.defence.model.BattleRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class Battle extends AbstractHttp<BattleRes> {
    private SessionData session;

    public Battle(String url, BattleReq req, SessionData session) {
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
        // Decoding reads session.cryptoKey before onSuccess replaces it, so the reply is decoded
        // with the same key that encoded the request.
        return convertRes(res, session.cryptoKey, BattleRes.class);
    }

    /**
     * Does nothing, so after a failure the session keeps its previous id and key.
     */
    @Override
    public void onFailure(int statusCode, byte[] body) {

    }

    /**
     * Overwriting the session here makes the next call send the newly issued id and key.
     */
    @Override
    public void onSuccess(BattleRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;

        Logger.debug(url + " RES:" + res);
    }
}
