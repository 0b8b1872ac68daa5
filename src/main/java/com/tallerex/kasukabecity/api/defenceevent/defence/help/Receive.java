/*
 * Posts a ReceiveReq, which carries help identifiers together with core data, tile bytes and user
 * data, and decodes the reply into ReceiveRes. The request is prepared with the session id and key
 * held in the shared SessionData, and a successful reply replaces both of them.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence.help;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.defenceevent.defence.help.model.ReceiveReq;
import com.tallerex.kasukabecity.api.defenceevent.defence.help.model.ReceiveRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class Receive extends AbstractHttp<ReceiveRes> {
	private SessionData session;

	public Receive(String url, ReceiveReq receiveReq, SessionData session) {
		this.url = url;
		this.session = session;

		this.json = asJson(receiveReq);
		// The body includes byte arrays and core data, so this debug line can log a large JSON
		// string.
		Logger.debug(url + " REQUEST JSON:" + json);
	}

	@Override
	public void connect(Environment environment) {
		Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
		processReq(req, session.sessionId, session.cryptoKey);

		connectInternal(environment, req);
	}

	@Override
	protected ReceiveRes convertResponse(Net.HttpResponse res) throws Exception {
		return convertRes(res, session.cryptoKey, ReceiveRes.class);
	}

	@Override
	public void onSuccess(ReceiveRes res) {
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;

		Logger.debug(url + " RES:" + res);
	}

	@Override
	public void onFailure(int statusCode, byte[] body) {

	}

}
