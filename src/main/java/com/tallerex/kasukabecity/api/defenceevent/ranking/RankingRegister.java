/*
 * Sends a RankingRegisterReq as a POST and decodes the reply into RankingRegisterRes. The
 * constructor serializes and logs the request. connect prepares it with the session id and crypto
 * key before connectInternal sends it. The same key decodes the answer, and onSuccess stores the
 * id and key the server returned.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingRegisterReq;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingRegisterRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class RankingRegister extends AbstractHttp<RankingRegisterRes> {
    private SessionData session;

    public RankingRegister(String url, RankingRegisterReq req, SessionData session) {
        this.url = url;
        this.session = session;
        this.json = asJson(req);
        Logger.debug(this.url + " REQUEST JSON:" + this.json);
    }

    @Override
    public void connect(Environment environment) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        // processReq receives the session values current at this moment, so connecting before an
        // earlier request on the same session has succeeded sends the older id and key.
        processReq(request, session.sessionId, session.cryptoKey);
        connectInternal(environment, request);
    }

    @Override
    protected RankingRegisterRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, RankingRegisterRes.class);
    }

    @Override
    public void onSuccess(RankingRegisterRes res) {
        // These assignments are what keep the shared session usable for the next call in the
        // sequence.
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(int statusCode, byte[] responseBody) {

    }

}
