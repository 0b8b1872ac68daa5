/*
 * Posts a RankingTitleUserReq, the request type RankingTitleResult also takes, and decodes the
 * reply into RankingTitleProgressRes. The JSON body is produced once in the constructor and
 * logged. connect prepares the POST with the session's current id and crypto key and sends it. On
 * success the returned id and key replace the old ones in the shared session.
 */
package com.tallerex.kasukabecity.api.defenceevent.ranking;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingTitleProgressRes;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingTitleUserReq;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class RankingTitleProgress extends AbstractHttp<RankingTitleProgressRes>{
        private SessionData session;
    
        public RankingTitleProgress(String url, RankingTitleUserReq req, SessionData session) {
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
        protected RankingTitleProgressRes convertResponse(Net.HttpResponse res) throws Exception {
            // Decoding reads the key from the session at this point, and onSuccess overwrites that
            // key afterwards.
            return convertRes(res, session.cryptoKey, RankingTitleProgressRes.class);
        }
    
        @Override
        public void onSuccess(RankingTitleProgressRes res) {
            session.sessionId = res.sessionId;
            session.cryptoKey = res.cryptoKey;
            Logger.debug(url + " RES:" + res);
        }
    
        @Override
        public void onFailure(int statusCode, byte[] responseBody) {

        }

}
