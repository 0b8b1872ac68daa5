/*
 * Sends a RankingUserRankReq, the request type also used by RankingUserProgress, and decodes the
 * answer as RankingUserResultRes. The request JSON is built and logged in the constructor. connect
 * applies the session id and crypto key through processReq and sends the POST. onSuccess replaces
 * both values in the shared session with those from the reply.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingUserRankReq;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingUserResultRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class RankingUserResult  extends AbstractHttp<RankingUserResultRes>  {

    private SessionData session;

    public RankingUserResult(String url, RankingUserRankReq req, SessionData session) {
        this.url = url;
        this.session = session;

        this.json = asJson(req);
        Logger.debug(this.url + " REQUEST JSON:" + this.json);
    }

    @Override
    public void connect(Environment environment) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(request, session.sessionId, session.cryptoKey);
        connectInternal(environment, request);
    }

    @Override
    protected RankingUserResultRes convertResponse(Net.HttpResponse res) throws Exception {
        // The session's key at decode time is used, so it must still match the key the server used
        // for this reply.
        return convertRes(res, session.cryptoKey, RankingUserResultRes.class);
    }

    @Override
    public void onSuccess(RankingUserResultRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(int statusCode, byte[] responseBody) {
    }

}
