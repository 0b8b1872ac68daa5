/*
 * Posts the event ranking request and decodes its reply into RankingEventRes. The constructor
 * turns the RankingEventReq into JSON and logs it at debug level. connect creates a POST, lets
 * processReq apply the current session id and crypto key, and sends it through connectInternal.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingEventReq;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingEventRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class RankingEvent extends AbstractHttp<RankingEventRes> {
    private SessionData session;

    public RankingEvent(String url, RankingEventReq req, SessionData session) {
        this.url = url;
        this.session = session;

        this.json = asJson(req);
        Logger.debug(this.url + " REQUEST JSON:" + this.json);
    }

    @Override
    public void connect(Environment environment) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
        // Session values are read when the request is sent, not at construction, so an id and key
        // replaced by an earlier response are used here.
        processReq(request, session.sessionId, session.cryptoKey);
        connectInternal(environment, request);
    }

    @Override
    protected RankingEventRes convertResponse(Net.HttpResponse res) throws Exception {
        return convertRes(res, session.cryptoKey, RankingEventRes.class);
    }

    @Override
    public void onSuccess(RankingEventRes res) {
        session.sessionId = res.sessionId;
        session.cryptoKey = res.cryptoKey;
        Logger.debug(url + " RES:" + res);
    }

    @Override
    public void onFailure(int statusCode, byte[] responseBody) {
    }

}
