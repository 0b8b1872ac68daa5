/*
 * Sends the /usr/begin call as a POST whose body comes from deflateJson, and builds a GameBeginRes
 * from the reply after ZlibUtils.inflate. The constructor serializes the request once, so later
 * changes to the GameBeginReq object are not sent. connect then builds the request from the url
 * and json fields set there. Unlike the session-based calls, this class takes no SessionData: it
 * neither reads nor stores a session id or key, and onSuccess only logs.
 */
package com.tallerex.kasukabecity.api.user;

import com.badlogic.gdx.Net;
import com.tallerex.kasukabecity.api.AbstractHttp;
import com.tallerex.kasukabecity.api.ApiConstants;
import com.tallerex.kasukabecity.api.exception.JsonConvertException;
import com.tallerex.kasukabecity.api.user.model.GameBeginReq;
import com.tallerex.kasukabecity.api.user.model.GameBeginRes;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.logic.ZlibUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;

/**
 *  /usr/begin のAPIを叩く
 *
 */
public class GameBegin extends AbstractHttp<GameBeginRes> {

	/**
	 * コンストラクタ
	 * @param url
	 * @param gameBeginReq
	 */
	public GameBegin(String url, GameBeginReq gameBeginReq) {
		this.url = url;

		// A fresh ObjectMapper is built here instead of calling asJson. Its checked
		// JsonProcessingException is rethrown as JsonConvertException, which the constructor can
		// throw without a throws clause.
		ObjectMapper mapper = new ObjectMapper();
		try {
			json = mapper.writeValueAsString(gameBeginReq);
		} catch (JsonProcessingException e) {
			throw new JsonConvertException(e);
		}
		Logger.debug(url+" REQUEST JSON:"+ json);
	}

	/* (non-Javadoc)
	 * @see com.tallerex.kasukabecity.api.AbstractHttp#connect(com.tallerex.kasukabecity.framework.Environment)
	 */
	@Override
	public void connect(Environment environment) {
		Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
		// setUrlAndBaseHeaders is used instead of processReq because this class holds no session
		// id or key to pass.
		setUrlAndBaseHeaders(request, url);

		// 本文はzlibで圧縮して送る
		byte[] body = deflateJson(json);

		// The length given is that of the compressed array, not the JSON string, because the
		// deflated bytes are what is sent.
		request.setContent(new ByteArrayInputStream(body), body.length);

		connectInternal(environment, request);
	}

	/* (non-Javadoc)
	 * @see com.tallerex.kasukabecity.api.AbstractHttp#convertResponse(com.badlogic.gdx.Net.HttpResponse)
	 */
	@Override
	protected GameBeginRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
		// The raw result bytes are inflated first, then decoded with the ApiConstants.UTF8
		// charset, and fromJson maps the text onto GameBeginRes.
		byte[] resultBytes = ZlibUtils.inflate(httpResponse.getResult());
		return fromJson(new String(resultBytes, ApiConstants.UTF8), GameBeginRes.class);
	}

	@Override
	public void onSuccess(GameBeginRes res) {
		Logger.debug("/usr/begin RES:" + res);
	}

	/* (non-Javadoc)
	 * @see com.tallerex.kasukabecity.api.AbstractHttp#onFailure(int, byte[])
	 */
	@Override
	public void onFailure(int statusCode, byte[] httpResponseBody) {
	}
}
