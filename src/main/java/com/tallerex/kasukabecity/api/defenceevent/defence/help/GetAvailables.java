/*
 * Posts a GetAvailablesReq that names a player code, a defence event and a battle, and decodes the
 * reply into HelpersRes, an array of Helper entries. The session id and key held in the shared
 * SessionData prepare the request, and the key decodes the reply. On success both are replaced
 * with the pair the server returned.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence.help;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.defenceevent.defence.help.model.GetAvailablesReq;
import com.tallerex.kasukabecity.api.defenceevent.defence.help.model.HelpersRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class GetAvailables extends AbstractHttp<HelpersRes> {
	private SessionData session;

	public GetAvailables(String url, GetAvailablesReq getAvailablesReq, SessionData session) {
		this.url = url;
		this.session = session;

		this.json = asJson(getAvailablesReq);
		Logger.debug(url + " REQUEST JSON:" + json);
	}

	@Override
	public void connect(Environment environment) {
		Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
		processReq(req, session.sessionId, session.cryptoKey);

		connectInternal(environment, req);
	}

	@Override
	protected HelpersRes convertResponse(Net.HttpResponse res) throws Exception {
		return convertRes(res, session.cryptoKey, HelpersRes.class);
	}

	@Override
	public void onSuccess(HelpersRes res) {
		// Overwriting both fields keeps the session in step with the server, because the next
		// connect on this SessionData prepares its request with these values.
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;

		Logger.debug(url + " RES:" + res);
	}

	@Override
	public void onFailure(int statusCode, byte[] body) {

	}

}
