/*
 * Creates a battle with the same flow as the other defence calls. The request is serialized in the
 * constructor, sent as a POST carrying the session id and crypto key, and decoded into
 * BattleCreateRes. On success the session's id and key are replaced by the ones returned.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.defenceevent.defence.model.BattleCreateReq;
import com.tallerex.kasukabecity.api.defenceevent.defence.model.BattleCreateRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class BattleCreate extends AbstractHttp<BattleCreateRes> {
    private SessionData session;

    public BattleCreate(String url, BattleCreateReq req, SessionData session) {
        this.url = url;
        this.session = session;
        json = asJson(req);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment env) {
        // The method is given as the literal "POST", which names the same method that
        // Net.HttpMethods.POST does in the sibling classes.
        Net.HttpRequest request = new Net.HttpRequest("POST");
        processReq(request, session.sessionId, session.cryptoKey);
        connectInternal(env, request);
    }

    @Override
    protected BattleCreateRes convertResponse(Net.HttpResponse res) throws Exception {
        // Uses the key still held in the session, since onSuccess runs with the already converted
        // response and swaps the key only afterwards.
        return convertRes(res, session.cryptoKey, BattleCreateRes.class);
    }

    /**
     * Left empty, so a failed call leaves the session values untouched.
     */
    @Override
    public void onFailure(int statusCode, byte[] body) {

    }

    @Override
    public void onSuccess(BattleCreateRes res) {
        // Later requests depend on this update to send the freshly issued id and key.
        this.session.sessionId = res.sessionId;
        this.session.cryptoKey = res.cryptoKey;

        Logger.debug(this.url + " RES:" + res);
    }
}
