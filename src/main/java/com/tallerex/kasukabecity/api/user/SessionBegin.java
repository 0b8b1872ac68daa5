/*
 * Starts a session. It posts a body from deflateJson with only the base headers, because it needs
 * no earlier id or key. The reply is inflated with ZlibUtils and decoded into SessionBeginRes, and
 * its sessionId and cryptoKey are stored in the shared SessionData. The other session-based calls
 * read that pair in connect, so their requests build on the values this call stores.
 */
package com.tallerex.kasukabecity.api.user;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.ApiConstants;
import com.tallerex.kasukabecity.api.user.model.SessionBeginReq;
import com.tallerex.kasukabecity.api.user.model.SessionBeginRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.logic.ZlibUtils;

import java.io.ByteArrayInputStream;

/**
 * セッションの開始時に叩くAPI
 *
 */
public class SessionBegin extends AbstractHttp<SessionBeginRes> {
	/**
	 * Shared by reference; onSuccess fills its id and key for the calls that follow.
	 */
	private SessionData session;

	/**
	 * コンストラクタ
	 * @param url
	 * @param sessionBeginReq
	 * @param session
	 */
	public SessionBegin(String url, SessionBeginReq sessionBeginReq, SessionData session) {
		this.url = url;
		this.session = session;

		// Serialized once here, so later edits to sessionBeginReq are not sent.
		json = asJson(sessionBeginReq);
		Logger.debug(url+" REQUEST JSON:"+ json);
	}

	@Override
	public void connect(Environment environment) {
		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
		// Uses base headers only, since no session id or key is passed in this request.
		setUrlAndBaseHeaders(request, url);

		// 本文はzlibで圧縮して送る
		byte[] body = deflateJson(json);
		// The content length is that of the compressed bytes actually sent.
		request.setContent(new ByteArrayInputStream(body), body.length);

		connectInternal(environment, request);
	}

	@Override
	protected SessionBeginRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		// The raw result is inflated before decoding, and ApiConstants.UTF8 sets the charset for
		// the JSON text.
		byte[] resultBytes = ZlibUtils.inflate(httpResponse.getResult());
		return fromJson(new String(resultBytes, ApiConstants.UTF8), SessionBeginRes.class);
	}

	@Override
	public void onSuccess(SessionBeginRes sessionBeginRes) {
		// These values become the id and key that processReq and convertRes use in later calls on
		// this session.
		session.sessionId = sessionBeginRes.sessionId;
		session.cryptoKey = sessionBeginRes.cryptoKey;

		// The log uses a fixed label rather than the url field.
		Logger.debug("/user/session RES:" + sessionBeginRes);

	}

	/**
	 * Nothing is written to the session here, so a failed call leaves any previous id and key in
	 * place.
	 */
	@Override
	public void onFailure(int statusCode,  byte[] httpResponseBody) {
	}
}
