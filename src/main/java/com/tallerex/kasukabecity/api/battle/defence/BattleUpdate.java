/*
 * Posts a BattleUpdateReq and reads back the same BattleRes type the Battle call uses. connect
 * signs the POST with the session id and crypto key current at that moment. convertResponse
 * decodes the reply with the session key, and onSuccess writes the reply's id and key back so the
 * next call sends them.
 */
package com.tallerex.kasukabecity.api.battle.defence;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.battle.defence.model.BattleRes;
import com.tallerex.kasukabecity.api.battle.defence.model.BattleUpdateReq;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class BattleUpdate extends AbstractHttp<BattleRes> {
    private SessionData session;


    public BattleUpdate(String url, BattleUpdateReq battleUpdateReq, SessionData session) {
        this.url = url;
        this.session = session;
        json = asJson(battleUpdateReq);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment app) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(request, session.sessionId, session.cryptoKey);
        connectInternal(app, request);
    }

    @Override
    protected BattleRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, BattleRes.class);
    }

    @Override
    public void onSuccess(BattleRes res) {
        // Both values from the reply are stored without any check and replace the previous pair
        // together.
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(int statusCode, byte[] bytes) {
    }
}
