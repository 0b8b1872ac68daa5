/*
 * Sends the login call as a POST that processReq builds from the current session id and key, and
 * decodes the reply with convertRes into a LoginRes. The SessionData passed in is shared by
 * reference. connect and convertResponse read it, and onSuccess writes sessionId, cryptoKey,
 * last_login and created_time back into it, so later calls built from the same session use the
 * values this reply returned.
 */
package com.tallerex.kasukabecity.api.user;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.user.model.LoginReq;
import com.tallerex.kasukabecity.api.user.model.LoginRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

/**
 * ログインAPIを叩く
 *
 */
public class Login extends AbstractHttp<LoginRes> {
	/**
	 * Kept by reference, so the updates made in onSuccess are visible to every other holder of
	 * this SessionData.
	 */
	private SessionData session;

	/**
	 * コンストラクタ
	 * @param url
	 * @param loginReq
	 * @param session
	 */
	public Login(String url, LoginReq loginReq, SessionData session) {
		this.url = url;
		this.session = session;

		this.json = asJson(loginReq);
		Logger.debug("Login#sendJson\n" + json + "\n-----------------");
		Logger.debug(url+" REQUEST JSON:"+ json);
	}

	/* (non-Javadoc)
	 * @see com.tallerex.kasukabecity.api.AbstractHttp#connect(com.tallerex.kasukabecity.framework.Environment)
	 */
	@Override
	public void connect(Environment environment) {
		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);

		// session must be non-null by now, because its id and key are read directly when the
		// request is built.
		processReq(request, session.sessionId, session.cryptoKey);

		connectInternal(environment, request);
	}

	/* (non-Javadoc)
	 * @see com.tallerex.kasukabecity.api.AbstractHttp#convertResponse(com.badlogic.gdx.Net.HttpResponse)
	 */
	@Override
	protected LoginRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		// The key is read from the session when this runs, not captured when connect ran.
		return convertRes(httpResponse, session.cryptoKey, LoginRes.class);
	}

	@Override
	public void onSuccess(LoginRes loginRes) {
		// Each value is copied as returned, so a null sessionId or cryptoKey in the reply replaces
		// the stored one. On failure nothing here runs, and the session keeps its old values.
		session.sessionId = loginRes.sessionId;
		session.cryptoKey = loginRes.cryptoKey;
		session.last_login = loginRes.lastLogin;
		session.created_time = loginRes.createdTime;
		Logger.debug(url + " RES:" + loginRes);
	}

	/* (non-Javadoc)
	 * @see com.tallerex.kasukabecity.api.AbstractHttp#onFailure(int, byte[])
	 */
	@Override
	public void onFailure(int statusCode, byte[] httpResponseBody) {
	}
}
