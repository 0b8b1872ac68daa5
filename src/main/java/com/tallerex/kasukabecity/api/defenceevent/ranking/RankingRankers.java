/*
 * Requests the rankers list for the event ranking. The request JSON is fixed when the object is
 * built. connect takes the id and key from the session to prepare the POST, the same key decodes
 * the reply into RankingRankersRes, and onSuccess replaces both values in the session.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingRankersReq;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingRankersRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class RankingRankers extends AbstractHttp<RankingRankersRes> {
    private SessionData session;

    /**
     * url and json are inherited fields, and url also prefixes the debug lines written here and in
     * onSuccess.
     */
    public RankingRankers(String url, RankingRankersReq req, SessionData session) {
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
    protected RankingRankersRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, RankingRankersRes.class);
    }

    @Override
    public void onSuccess(RankingRankersRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        // The response is logged only after the session has been updated, through the response's
        // string form.
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(int statusCode, byte[] responseBody) {

    }

}
