/*
 * Sends the border-rankers ranking request and keeps the caller's SessionData in step with the
 * server. The constructor serializes the request once. connect builds a POST and hands it to the
 * inherited processReq and connectInternal, and convertResponse decodes the reply with the
 * session's crypto key. onSuccess then stores the session id and key returned by the server.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingBorderRankersReq;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingBorderRankersRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class RankingBorderRankers extends AbstractHttp<RankingBorderRankersRes> {
    /**
     * This is the caller's own object, not a copy, and onSuccess writes into it.
     */
    private SessionData session;

    public RankingBorderRankers(String url, RankingBorderRankersReq req, SessionData session) {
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
    protected RankingBorderRankersRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, RankingBorderRankersRes.class);
    }

    @Override
    public void onSuccess(RankingBorderRankersRes res) {
        // The id and key are overwritten together, so later requests on this session send the pair
        // this response returned.
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(int statusCode, byte[] responseBody) {
    }

}
