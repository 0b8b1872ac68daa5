/*
 * Posts a GachaListReq as JSON and reads the reply as a GachaListRes listing the available gachas.
 * The request is prepared with the shared session's ID and key, and the reply is decoded with that
 * key. On success, the session takes the new ID and key from the reply.
 */
package com.tallerex.kasukabecity.api.gacha;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.gacha.model.GachaListReq;
import com.tallerex.kasukabecity.api.gacha.model.GachaListRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class GachaList extends AbstractHttp<GachaListRes> {

	private SessionData session;

	public GachaList (String url, GachaListReq req, SessionData session) {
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
	protected GachaListRes convertResponse(Net.HttpResponse res) throws Exception {
		return convertRes(res, session.cryptoKey, GachaListRes.class);
	}

	@Override
	public void onSuccess(GachaListRes result) {
		// Later requests built from the same SessionData read these values, so they must be stored
		// before another call is made.
		session.sessionId = result.sessionId;
		session.cryptoKey = result.cryptoKey;
		Logger.debug(url + " RES:" + result);
	}

	@Override
	public void onFailure(int code, byte[] body) {
	}

}
