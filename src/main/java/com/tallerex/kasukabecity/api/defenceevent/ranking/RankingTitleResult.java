/*
 * Sends a RankingTitleUserReq, the request type shared with RankingTitleProgress, and decodes the
 * answer as RankingTitleResultRes. The body is serialized and logged at construction. connect
 * applies the session id and crypto key through processReq and sends the POST. onSuccess writes
 * the id and key the server returned back into the session.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingTitleResultRes;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingTitleUserReq;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class RankingTitleResult extends AbstractHttp<RankingTitleResultRes>  {

    /**
     * Shared with the caller and mutated on success, so every request object built on it sees the
     * latest id and key.
     */
    private SessionData session;

    public RankingTitleResult(String url, RankingTitleUserReq req, SessionData session) {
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
    protected RankingTitleResultRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, RankingTitleResultRes.class);
    }

    @Override
    public void onSuccess(RankingTitleResultRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(int statusCode, byte[] responseBody) {
    }

}
