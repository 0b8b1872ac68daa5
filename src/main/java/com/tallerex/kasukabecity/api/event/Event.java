/*
 * Posts an EventReq as JSON and reads the reply as an EventRes. The request is prepared with the
 * shared session's ID and key, and the reply is decoded with that same key. On success, both
 * values are replaced with the ones the server returned.
 */
package com.tallerex.kasukabecity.api.event;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.event.model.EventReq;
import com.tallerex.kasukabecity.api.event.model.EventRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class Event extends AbstractHttp<EventRes> {
	
	private SessionData session;

	public Event (String url, EventReq req, SessionData session) {
		this.url = url;
		this.session = session;
		this.json = asJson(req);
		Logger.debug(url + " REQUEST JSON:" + json);
	}

	@Override
	public void connect(Environment environment) {
		Net.HttpRequest req = new Net.HttpRequest("POST");
		processReq(req, session.sessionId, session.cryptoKey);
		connectInternal(environment, req);
	}
	
	@Override
	protected EventRes convertResponse(Net.HttpResponse res) throws Exception {
		return convertRes(res, session.cryptoKey, EventRes.class);
	}

	@Override
	public void onSuccess(EventRes result) {
		// Because the SessionData is shared, overwriting it here means any later request built
		// from it uses the new ID and key.
		session.sessionId = result.sessionId;
		session.cryptoKey = result.cryptoKey;
		Logger.debug(url + " RES:" + result);
	}

	@Override
	public void onFailure(int code, byte[] body) {
	}

}
