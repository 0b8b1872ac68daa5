/*
 * Sends one battle request as a POST and keeps a shared session current. The constructor
 * serializes the BattleReq once and logs it. connect signs the request with the session id and
 * crypto key. convertResponse decodes the reply with the session key, and onSuccess stores the id
 * and key the reply carries.
 */
package com.tallerex.kasukabecity.api.battle.defence;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.battle.defence.model.BattleReq;
import com.tallerex.kasukabecity.api.battle.defence.model.BattleRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class Battle extends AbstractHttp<BattleRes> {
    private SessionData session;



    public Battle(String url, BattleReq battleReq, SessionData session) {
        this.url = url;
        this.session = session;
        json = asJson(battleReq);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment app) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        // The session is read here when connect runs, not at construction, so this call sends any
        // id and key stored since it was built.
        processReq(request, session.sessionId, session.cryptoKey);
        connectInternal(app, request);
    }

    @Override
    protected BattleRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, BattleRes.class);
    }

    @Override
    public void onSuccess(BattleRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(int statusCode, byte[] bytes) {
    }
}
