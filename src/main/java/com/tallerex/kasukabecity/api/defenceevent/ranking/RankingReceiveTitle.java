/*
 * Posts a RankingReceiveTitleReq and reads the reply as RankingReceiveRes, the type shared with
 * RankingReceiveRanking. The session supplies the id and crypto key, first to prepare the POST and
 * then to decode the answer. A successful reply hands the session a new id and key, and a failed
 * one changes nothing.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingReceiveRes;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingReceiveTitleReq;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class RankingReceiveTitle  extends AbstractHttp<RankingReceiveRes>{
        private SessionData session;
    
        public RankingReceiveTitle(String url, RankingReceiveTitleReq req, SessionData session) {
            this.url = url;
            this.session = session;
            // json is computed from req only here, and connect does not rebuild it, so req should
            // be complete before construction.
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
        protected RankingReceiveRes convertResponse(Net.HttpResponse res) throws Exception {
            return convertRes(res, session.cryptoKey, RankingReceiveRes.class);
        }
    
        @Override
        public void onSuccess(RankingReceiveRes res) {
            // The id and key are replaced as a pair, so any later request built from this session
            // sends the values from this reply.
            session.sessionId = res.sessionId;
            session.cryptoKey = res.cryptoKey;
            Logger.debug(url + " RES:" + res);
        }
    
        @Override
        public void onFailure(int statusCode, byte[] responseBody) {

        }

}
