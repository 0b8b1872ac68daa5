/*
 * Posts a ModelChangeReq and reads a ModelChangeRes exactly as ModelChange, ModelChangeComplete
 * and ModelChangeConfirm do; only the url given to the constructor decides which endpoint is hit.
 * The request is signed through processReq with the session's current id and key. On success the
 * session's sessionId and cryptoKey are replaced by the reply's, so calls made afterwards on the
 * same SessionData use the new pair.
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
 * お着替えキャンセル時のAPI
 *
 */
public class ModelChangeCancel extends AbstractHttp<ModelChangeRes> {
	/**
	 * Shared by reference with the caller; this class only reads and replaces its sessionId and
	 * cryptoKey.
	 */
	private SessionData session;
	/**
	 * コンストラクタ
	 * @param url
	 * @param modelChangeReq
	 * @param session
	 */
	public ModelChangeCancel(String url, ModelChangeReq modelChangeReq, SessionData session) {
		this.url = url;
		this.session = session;
		// Serialized once here, so the body is built from the request object's state at
		// construction.
		json = asJson(modelChangeReq);
		Logger.debug(url+" REQUEST JSON:"+ json);
	}

	/* (non-Javadoc)
	 * @see com.tallerex.kasukabecity.api.AbstractHttp#connect(com.tallerex.kasukabecity.framework.Environment)
	 */
	@Override
	public void connect(Environment environment) {
		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
		// Reads the session's current id and key, which a previous successful call may have
		// replaced.
		processReq(request, session.sessionId, session.cryptoKey);
		connectInternal(environment, request);
	}

	/* (non-Javadoc)
	 * @see com.tallerex.kasukabecity.api.AbstractHttp#convertResponse(com.badlogic.gdx.Net.HttpResponse)
	 */
	@Override
	protected ModelChangeRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		// Uses whatever key the session holds when the reply is converted.
		return convertRes(httpResponse, session.cryptoKey, ModelChangeRes.class);
	}

	@Override
	public void onSuccess(ModelChangeRes modelChangeRes) {
		// Copied as returned; nothing is written on failure, so the old pair stays in place.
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
