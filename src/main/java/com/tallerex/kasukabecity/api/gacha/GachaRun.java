/*
 * Posts a GachaRunReq as JSON to run a gacha and reads the reply as a GachaRunRes. The shared
 * session's ID and key prepare the request and decode the reply, and both are replaced from the
 * reply on success. Unlike Event and GachaList, this request sets a retry count.
 */
package com.tallerex.kasukabecity.api.gacha;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.gacha.model.GachaRunReq;
import com.tallerex.kasukabecity.api.gacha.model.GachaRunRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class GachaRun extends AbstractHttp<GachaRunRes> {

	private SessionData session;

	public GachaRun(String url, GachaRunReq req, SessionData session) {
		this.url = url;
		this.session = session;
		this.json = asJson(req);
		// Only this request sets a retry count; Event and GachaList leave it as AbstractHttp sets
		// it.
		setRetryCount(3);
		Logger.debug(url + " REQUEST JSON:" + json);
	}

	@Override
	public void connect(Environment environment) {
		Net.HttpRequest req = new Net.HttpRequest("POST");
		processReq(req, session.sessionId, session.cryptoKey);
		connectInternal(environment, req);
	}

	@Override
	protected GachaRunRes convertResponse(Net.HttpResponse res) throws Exception {
		return convertRes(res, session.cryptoKey, GachaRunRes.class);
	}

	@Override
	public void onSuccess(GachaRunRes result) {
		session.sessionId = result.sessionId;
		session.cryptoKey = result.cryptoKey;
		Logger.debug(url + " RES:" + result);
	}

	@Override
	public void onFailure(int code, byte[] body) {
	}

}
