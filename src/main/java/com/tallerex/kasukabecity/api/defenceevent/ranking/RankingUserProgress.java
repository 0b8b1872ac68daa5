/*
 * Posts a RankingUserRankReq and decodes the reply into RankingUserRankRes. RankingUserResult
 * takes the same request type but a different response class. The JSON body is produced once and
 * logged. connect prepares the POST from the session's current id and key, and onSuccess stores
 * the id and key returned by the server.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingUserRankReq;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingUserRankRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class RankingUserProgress extends AbstractHttp<RankingUserRankRes> {
    private SessionData session;

    public RankingUserProgress(String url, RankingUserRankReq req, SessionData session) {
        this.url = url;
        this.session = session;

        this.json = asJson(req);
        Logger.debug(this.url + " REQUEST JSON:" + this.json);
    }

    @Override
    public void connect(Environment environment) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        processReq(request, session.sessionId, session.cryptoKey);
        // connectInternal sends the request only after processReq has applied the session values.
        connectInternal(environment, request);
    }

    @Override
    protected RankingUserRankRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, RankingUserRankRes.class);
    }

    @Override
    public void onSuccess(RankingUserRankRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(int statusCode, byte[] responseBody) {
    }

}
