/*
 * Sends the receive-ranking request and decodes the answer as RankingReceiveRes, the same response
 * type RankingReceiveTitle uses. The request JSON is built and logged at construction. connect
 * prepares a POST with the session id and key and sends it, and onSuccess copies the returned id
 * and key back into the shared session.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingReceiveRankingReq;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingReceiveRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class RankingReceiveRanking  extends AbstractHttp<RankingReceiveRes>{
        private SessionData session;
    
        public RankingReceiveRanking(String url, RankingReceiveRankingReq req, SessionData session) {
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
        protected RankingReceiveRes convertResponse(Net.HttpResponse res) throws Exception {
            // The key comes from the shared session at decode time, so if another request on the
            // same session succeeded in between, the newer key is the one used.
            return convertRes(res, session.cryptoKey, RankingReceiveRes.class);
        }
    
        @Override
        public void onSuccess(RankingReceiveRes res) {
            session.sessionId = res.sessionId;
            session.cryptoKey = res.cryptoKey;
            Logger.debug(url + " RES:" + res);
        }
    
        @Override
        public void onFailure(int statusCode, byte[] responseBody) {

        }

}
