/*
 * Posts a RequestReq that names an event, a battle and a level, and decodes the reply into
 * HelpersRes, the same reply type GetAvailables uses. Like the other calls here, it prepares the
 * request from the shared SessionData. On success it stores the new session id and key the reply
 * returns.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence.help;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.defenceevent.defence.help.model.HelpersRes;
import com.tallerex.kasukabecity.api.defenceevent.defence.help.model.RequestReq;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class Request extends AbstractHttp<HelpersRes> {
	private SessionData session;

	public Request(String url, RequestReq requestReq, SessionData session) {
		this.url = url;
		this.session = session;

		this.json = asJson(requestReq);
		Logger.debug(url + " REQUEST JSON:" + json);
	}

	@Override
	public void connect(Environment environment) {
		Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
		// The session id and key are read at connect time, so they must already hold the pair from
		// the last successful call on this session.
		processReq(req, session.sessionId, session.cryptoKey);

		connectInternal(environment, req);
	}

	@Override
	protected HelpersRes convertResponse(Net.HttpResponse res) throws Exception {
		return convertRes(res, session.cryptoKey, HelpersRes.class);
	}

	@Override
	public void onSuccess(HelpersRes res) {
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;

		Logger.debug(url + " RES:" + res);
	}

	@Override
	public void onFailure(int statusCode, byte[] body) {

	}

}
