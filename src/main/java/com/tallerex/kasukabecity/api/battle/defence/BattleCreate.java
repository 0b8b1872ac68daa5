/*
 * Posts a BattleCreateReq and decodes a BattleCreateRes, using the same session flow as the other
 * battle calls. The body is serialized in the constructor, connect adds the current session id and
 * key to the POST, and a successful reply hands back a new id and key that replace the stored
 * ones.
 */
package com.tallerex.kasukabecity.api.battle.defence;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.battle.defence.model.BattleCreateReq;
import com.tallerex.kasukabecity.api.battle.defence.model.BattleCreateRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class BattleCreate extends AbstractHttp<BattleCreateRes> {
    private SessionData session;


    /**
     * The session is held by reference, so the values onSuccess writes back are seen by every
     * other caller holding the same SessionData.
     */
    public BattleCreate(String url, BattleCreateReq battleCreateReq, SessionData session) {
        this.url = url;
        this.session = session;
        json = asJson(battleCreateReq);
        Logger.debug(url + " REQUEST JSON:" + json);
    }

    @Override
    public void connect(Environment app) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(request, session.sessionId, session.cryptoKey);
        connectInternal(app, request);
    }

    @Override
    protected BattleCreateRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, BattleCreateRes.class);
    }

    @Override
    public void onSuccess(BattleCreateRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    /**
     * On failure nothing happens, and the session keeps its previous id and key.
     */
    @Override
    public void onFailure(int statusCode, byte[] bytes) {
    }
}
