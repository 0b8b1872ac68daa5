/*
 * Posts a RubyInfoReq as JSON through processReq with the session's id and key, and decodes the
 * reply with convertRes into a RubyInfoRes using the session's key. The request JSON is built once
 * in the constructor. onSuccess writes the reply's sessionId and cryptoKey back into the shared
 * SessionData, so the next session-based call uses that pair; other fields of the reply are only
 * logged.
 */
package com.tallerex.kasukabecity.api.user;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.user.model.RubyInfoReq;
import com.tallerex.kasukabecity.api.user.model.RubyInfoRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

/**
 * ルビー情報を取得するAPI
 *
 */
public class RubyInfo extends AbstractHttp<RubyInfoRes> {
	/**
	 * Held by reference, so the id and key stored in onSuccess are visible to other users of the
	 * session.
	 */
	private SessionData session;
	/**
	 * コンストラクタ
	 * @param url
	 * @param rubyInfoReq
	 * @param session
	 */
	public RubyInfo(String url, RubyInfoReq rubyInfoReq, SessionData session) {
		this.url = url;
		this.session = session;
		// Serialized here, so connect sends the request object's state as it was at construction.
		json = asJson(rubyInfoReq);
		Logger.debug(url+" REQUEST JSON:"+ json);
	}

	/* (non-Javadoc)
	 * @see com.tallerex.kasukabecity.api.AbstractHttp#connect(com.tallerex.kasukabecity.framework.Environment)
	 */
	@Override
	public void connect(Environment environment) {
		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
		// The session must be non-null; its id and key at this moment go into the request.
		processReq(request, session.sessionId, session.cryptoKey);
		connectInternal(environment, request);
	}

	/* (non-Javadoc)
	 * @see com.tallerex.kasukabecity.api.AbstractHttp#convertResponse(com.badlogic.gdx.Net.HttpResponse)
	 */
	@Override
	protected RubyInfoRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		// Decoded with the key held by the session when this runs.
		return convertRes(httpResponse, session.cryptoKey, RubyInfoRes.class);
	}

	@Override
	public void onSuccess(RubyInfoRes rubyInfoRes) {
		// Copied as returned, so a null in the reply replaces the stored id or key.
		session.sessionId = rubyInfoRes.sessionId;
		session.cryptoKey = rubyInfoRes.cryptoKey;

		Logger.debug(url + " RES:" + rubyInfoRes);
	}

	/* (non-Javadoc)
	 * @see com.tallerex.kasukabecity.api.AbstractHttp#onFailure(int, byte[])
	 */
	@Override
	public void onFailure(int statusCode, byte[] httpResponseBody) {
	}
}
