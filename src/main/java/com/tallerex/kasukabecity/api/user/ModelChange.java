/*
 * Posts a ModelChangeReq as JSON through processReq with the session's id and key, and decodes the
 * reply with convertRes into a ModelChangeRes using the session's key. On success only sessionId
 * and cryptoKey are copied into the shared SessionData. The next request built from that session
 * therefore uses the pair this reply returned, and the other session fields stay as they were.
 */
package com.tallerex.kasukabecity.api.user;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.user.model.ModelChangeReq;
import com.tallerex.kasukabecity.api.user.model.ModelChangeRes;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;

/**
 * お着替えAPIを叩く。
 *
 */
public class ModelChange extends AbstractHttp<ModelChangeRes> {
	/**
	 * Held by reference, not copied, so the changes made in onSuccess reach every other user of
	 * this SessionData.
	 */
	private SessionData session;

	/**
	 * コンストラクタ
	 * @param url
	 * @param modelChangeReq
	 * @param session
	 */
	public ModelChange(String url, ModelChangeReq modelChangeReq, SessionData session) {
		this.url = url;
		this.session = session;

		// The JSON is fixed at construction, so changing modelChangeReq afterwards does not alter
		// what connect sends.
		json = asJson(modelChangeReq);
		Logger.debug(url+" REQUEST JSON:"+ json);
	}

	/* (non-Javadoc)
	 * @see com.tallerex.kasukabecity.api.AbstractHttp#connect(com.tallerex.kasukabecity.framework.Environment)
	 */
	@Override
	public void connect(Environment environment) {
		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);

		// The id and key are read from the session at connect time, so they reflect the latest
		// successful call on that session.
		processReq(request, session.sessionId, session.cryptoKey);

		connectInternal(environment, request);
	}

	/* (non-Javadoc)
	 * @see com.tallerex.kasukabecity.api.AbstractHttp#convertResponse(com.badlogic.gdx.Net.HttpResponse)
	 */
	@Override
	protected ModelChangeRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		// The key is taken from the session when the response is converted, not saved from
		// connect.
		return convertRes(httpResponse, session.cryptoKey, ModelChangeRes.class);
	}

	@Override
	public void onSuccess(ModelChangeRes modelChangeRes) {
		// Values are copied as returned, so a null sessionId or cryptoKey in the reply replaces
		// the stored one.
		session.sessionId = modelChangeRes.sessionId;
		session.cryptoKey = modelChangeRes.cryptoKey;

		Logger.debug(url + " RES:" + modelChangeRes);
	}

	/* (non-Javadoc)
	 * @see com.tallerex.kasukabecity.api.AbstractHttp#onFailure(int, byte[])
	 */
	@Override
	public void onFailure(int statusCode, byte[] httpResponseBody) {
	}
}
