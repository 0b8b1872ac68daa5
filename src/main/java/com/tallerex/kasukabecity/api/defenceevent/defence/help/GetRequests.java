/*
 * Posts a GetRequestsReq that names a player code and a defence event, and decodes the reply into
 * GetRequestsRes, which carries help battles and contributions. connect prepares the request from
 * the shared SessionData, convertResponse decodes with its key, and onSuccess stores the new id
 * and key from the reply.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence.help;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.defenceevent.defence.help.model.GetRequestsReq;
import com.tallerex.kasukabecity.api.defenceevent.defence.help.model.GetRequestsRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class GetRequests extends AbstractHttp<GetRequestsRes> {
	private SessionData session;

	public GetRequests(String url, GetRequestsReq getRequestsReq, SessionData session) {
		this.url = url;
		this.session = session;

		this.json = asJson(getRequestsReq);
		Logger.debug(url + " REQUEST JSON:" + json);
	}

	@Override
	public void connect(Environment environment) {
		Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
		processReq(req, session.sessionId, session.cryptoKey);

		connectInternal(environment, req);
	}

	@Override
	protected GetRequestsRes convertResponse(Net.HttpResponse res) throws Exception {
		// The key is read from the session when the reply is converted, not captured in connect,
		// so it is whatever the session holds at that moment.
		return convertRes(res, session.cryptoKey, GetRequestsRes.class);
	}

	@Override
	public void onSuccess(GetRequestsRes res) {
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;

		Logger.debug(url + " RES:" + res);
	}

	@Override
	public void onFailure(int statusCode, byte[] body) {

	}

}
