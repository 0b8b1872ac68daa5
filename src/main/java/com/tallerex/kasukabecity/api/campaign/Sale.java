/*
 * Sends a SaleReq as a POST through AbstractHttp, using the shared session's id and key to prepare
 * the request and decode the reply. JSON is built once in the constructor; on success the session
 * takes the response's new id and key.
 */
package com.tallerex.kasukabecity.api.campaign;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.campaign.model.SaleReq;
import com.tallerex.kasukabecity.api.campaign.model.SaleRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

public class Sale extends AbstractHttp<SaleRes> {
	/**
	 * Shared and mutated: onSuccess overwrites sessionId and cryptoKey, so every holder of this
	 * SessionData sees the new values.
	 */
	private final SessionData session;
	
	public Sale(String url, SaleReq req, SessionData session) {
		this.url = url;
		this.session = session;
		this.json = asJson(req);
		Logger.debug("REQUEST JSON:" + json);
	}
	
	@Override
	public void connect(Environment environment) {
		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
		// Reads the session at connect time, so it uses any key refreshed by an earlier call's
		// success.
		processReq(request, session.sessionId, session.cryptoKey);
		connectInternal(environment, request);
	}
	
	@Override
	protected SaleRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		return convertRes(httpResponse, session.cryptoKey, SaleRes.class);
	}
	
	@Override
	public void onSuccess(SaleRes res) {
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
