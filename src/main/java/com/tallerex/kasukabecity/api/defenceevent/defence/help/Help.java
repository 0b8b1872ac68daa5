/*
 * Posts a HelpReq that names a help entry and a damage amount, and decodes the reply into HelpRes
 * with its result code. The shared SessionData supplies the id and key for both request and reply.
 * onSuccess replaces them with the pair the reply carries.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence.help;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.defenceevent.defence.help.model.HelpReq;
import com.tallerex.kasukabecity.api.defenceevent.defence.help.model.HelpRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class Help extends AbstractHttp<HelpRes> {
	private SessionData session;

	public Help(String url, HelpReq helpReq, SessionData session) {
		this.url = url;
		this.session = session;

		this.json = asJson(helpReq);
		Logger.debug(url + " REQUEST JSON:" + json);
	}

	@Override
	public void connect(Environment environment) {
		Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
		processReq(req, session.sessionId, session.cryptoKey);

		connectInternal(environment, req);
	}

	@Override
	protected HelpRes convertResponse(Net.HttpResponse res) throws Exception {
		return convertRes(res, session.cryptoKey, HelpRes.class);
	}

	@Override
	public void onSuccess(HelpRes res) {
		// The id and key come from the same reply and are written together, so a later call never
		// pairs a new id with an old key from this path.
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;
		Logger.debug(url + " RES:" + res);
	}

	@Override
	public void onFailure(int statusCode, byte[] body) {

	}

}
