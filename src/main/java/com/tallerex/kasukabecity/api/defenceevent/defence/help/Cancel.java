/*
 * Posts a serialised CancelReq and reads the reply as a plain ApiResponse. The shared SessionData
 * supplies the id and key that prepare the request and the key used to decode the reply. A
 * successful reply writes a fresh id and key back into it for later calls.
 */
package com.tallerex.kasukabecity.api.defenceevent.defence.help;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.tallerex.kasukabecity.api.defenceevent.defence.help.model.CancelReq;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class Cancel extends AbstractHttp<ApiResponse> {
	private SessionData session;

	public Cancel(String url, CancelReq cancelReq, SessionData session) {
		this.url = url;
		this.session = session;

		// The body is serialised once, here, and logged at debug level, so the request object is
		// read at construction time and not when connect runs.
		this.json = asJson(cancelReq);
		Logger.debug(url + " REQUEST JSON:" + json);
	}

	@Override
	public void connect(Environment environment) {
		Net.HttpRequest req = new Net.HttpRequest(Net.HttpMethods.POST);
		processReq(req, session.sessionId, session.cryptoKey);

		connectInternal(environment, req);
	}

	@Override
	protected ApiResponse convertResponse(Net.HttpResponse res) throws Exception {
		return convertRes(res, session.cryptoKey, ApiResponse.class);
	}

	@Override
	public void onSuccess(ApiResponse res) {
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;

		Logger.debug(url + " RES:" + res);
	}

	@Override
	public void onFailure(int statusCode, byte[] body) {

	}

}
