/*
 * Sends a BonusReq as a POST through AbstractHttp, using the shared session's id and key to
 * prepare the request and decode the reply. JSON is built once in the constructor; on success the
 * session takes the response's new id and key.
 */
package com.tallerex.kasukabecity.api.campaign;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.campaign.model.BonusReq;
import com.tallerex.kasukabecity.api.campaign.model.BonusRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class Bonus extends AbstractHttp<BonusRes> {
	/**
	 * Shared and mutated: onSuccess overwrites sessionId and cryptoKey, so every holder of this
	 * SessionData sees the new values.
	 */
	private final SessionData session;
	
	public Bonus(String url, BonusReq req, SessionData session) {
		this.url = url;
		this.session = session;
		this.json = asJson(req);
		Logger.debug("REQUEST JSON:" + json);
	}
	
	@Override
	public void connect(Environment environment) {
		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
		// Reads the session at connect time, not construction time, so it picks up a key refreshed
		// by an earlier call's success.
		processReq(request, session.sessionId, session.cryptoKey);
		connectInternal(environment, request);
	}
	
	@Override
	protected BonusRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		return convertRes(httpResponse, session.cryptoKey, BonusRes.class);
	}
	
	@Override
	public void onSuccess(BonusRes res) {
		session.sessionId = res.sessionId;
		session.cryptoKey = res.cryptoKey;
		Logger.debug(url + " RES:" + res);
	}

	/**
	 * Does nothing, so a failed call leaves the session values unchanged.
	 */
	@Override
	public void onFailure(int statusCode, byte[] body) {
	}

}
