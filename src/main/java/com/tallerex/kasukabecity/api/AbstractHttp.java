/*
 * Sends one encrypted JSON API request and turns the reply into a typed result S. A subclass sets
 * url and json, builds the request with processReq, and passes it to connectInternal. processReq
 * compresses and AES-encrypts the JSON and adds the base headers and an optional session header.
 * connectInternal sends the request through libGDX. For a 200 reply the listener converts the body
 * with the subclass's convertResponse and calls onSuccess; any other status, or a failed
 * conversion, goes to onFailure. One State per instance records retries, network errors and a
 * parsed maintenance reply, and getResultState copies these out for the onEnd callback.
 */
package com.tallerex.kasukabecity.api;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.tallerex.kasukabecity.api.common.model.ErrorRes;
import com.tallerex.kasukabecity.api.common.model.MaintenanceRes;
import com.tallerex.kasukabecity.api.exception.JsonConvertException;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PackageType;
import com.tallerex.kasukabecity.logic.CryptoUtil;
import com.tallerex.kasukabecity.logic.HttpUtil;
import com.tallerex.kasukabecity.logic.ZlibUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;

/**
 * Http任意処理
 */
public abstract class AbstractHttp<S> implements HttpClient {
	@Override
	abstract public void connect(Environment env);

	/**
	 * Transport failures below this count only flag a retry. With retryCount already at 3, the
	 * next failure is reported as ERROR_IO.
	 */
	protected static final int MAX_RETRY_COUNT = 3;

	protected final void connectInternal(Environment env, HttpRequest req) {
		// Reset on each send so a reused instance does not report a stale end or retry. retryCount
		// is not reset, so repeated connects share one retry budget.
		state.ended = false;
		state.retry = false;
		// With no network the request is never sent: onFailure gets ERROR_NOT_CONNECTED and onEnd
		// runs before this method returns.
		if (!HttpUtil.isNetworkAvailable(env)) {
			onFailure(ApiConstants.ERROR_NOT_CONNECTED, null);
			end();
			return;
		}
		HttpResponseListener listener = new HttpResponseListenerImpl();
		Gdx.net.sendHttpRequest(req, listener);
	}

	private class HttpResponseListenerImpl implements HttpResponseListener {
		public void handleHttpResponse(HttpResponse rawRes) {
			try {
				int httpStatus = rawRes.getStatus().getStatusCode();
				Logger.debug("HTTP STATUS:" + httpStatus);
				byte[] resJsonBytes = new byte[0];
				final S res;
				try {
					// 200以外はエラーとして扱う
					if (httpStatus != 200) {
						// A non-200 status is thrown into the generic catch below, so it shares
						// the error-body handling.
						throw new Exception();
					}
					res = convertResponse(rawRes);
				} catch (JsonConvertException e) {
					// Only a JsonConvertException is reported as ERROR_CONVERT_RESPONSE. Any other
					// exception from convertResponse, even with status 200, takes the error-body
					// path and is reported with the HTTP status.
					Logger.debug("Json convert エラー", e);
					onFailure(ApiConstants.ERROR_CONVERT_RESPONSE, null);
					return;
				} catch (Exception e) {
					try {
						// The finally below calls onFailure with the status and body even after
						// the return, and the outer finally then calls end.
						resJsonBytes = rawRes.getResult();
						ErrorRes errRes = createErrorRes(resJsonBytes);
						Logger.debug("ErrorRes:" + errRes);
						// A 503 body is stored as a MaintenanceRes for getResultState. For other
						// statuses, the server code ERROR_CRYPTO is flagged as a network error.
						if (httpStatus == ApiConstants.STATUSCODE_SERVER_MAINTENANCE) {
							state.setMaintenanceRes(resJsonBytes);
						} else {
							if (ApiConstants.ERROR_CRYPTO.equals(errRes.code)) {
								Logger.debug("Session Error url:" + url);
								state.networkError = true;
							}
						}
						return;
					} finally {
						Logger.debug("Error status:" + httpStatus);
						onFailure(httpStatus, resJsonBytes);
					}
				}
				// Reached only after a successful conversion. end runs afterwards on every path.
				onSuccess(res);
			} finally {
				end();
			}
		}


		public void failed(Throwable t) {
			// Drops callbacks that arrive after end has run for this send.
			if (state.ended) {
				return;
			}
			// Example: with retryCount 2, a failure sets retry and raises the count to 3 without
			// calling onFailure. A later failure at 3 sets networkError and reports ERROR_IO.
			if (state.retryCount < MAX_RETRY_COUNT) {
				state.retry = true;
				state.retryCount++;
				end();
				return;
			}
			state.networkError = true;
			onFailure(ApiConstants.ERROR_IO, null);
			end();
		}

		public void cancelled() {
			if (state.ended) {
				return;
			}
			// Cancellation never retries and never sets networkError.
			onFailure(ApiConstants.ERROR_IO, null);
			end();
		}


	}

	private static final ObjectMapper objectMapper = new ObjectMapper();
	private final State state = new State();

	/**
	 * Per-instance outcome of the latest send, read by getResultState.
	 */
	private static class State {
		private int retryCount = 0;
		private boolean retry = false;
		private boolean ended;
		private boolean networkError = false;
		private MaintenanceRes maintenanceRes;

		private void setMaintenanceRes(byte[] jsonBytes) {
			// A body that cannot be parsed falls back to MaintenanceRes.createDefault, so a 503
			// still records maintenance.
			String json = jsonBytes != null ? new String(jsonBytes, ApiConstants.UTF8) : "";
			try {
				this.maintenanceRes = objectMapper.readValue(json, MaintenanceRes.class);
			} catch (IOException e) {
				Logger.debug("Json parse error. json[" + json + "]");
				this.maintenanceRes = MaintenanceRes.createDefault();
			}
		}
	}

	/**
	 * URL
	 */
	protected String url;

	/**
	 * 送信JSON
	 */
	protected String json;

	@Override
	public void process() {

	}

	/**
	 * Called only for status 200. A JsonConvertException thrown here is reported as
	 * ERROR_CONVERT_RESPONSE; any other exception is reported with the HTTP status.
	 */
	protected abstract S convertResponse(HttpResponse rawRes) throws Exception;

	public abstract void onSuccess(S res);

	/**
	 * JSON化
	 */
	protected String asJson(Object req) {
		try {
			// Jackson failures are rethrown as the unchecked JsonConvertException.
			return objectMapper.writeValueAsString(req);
		} catch (JsonProcessingException e) {
			throw new JsonConvertException(e);
		}
	}

	protected <T> T fromJson(String src, Class<T> clazz) {
		try {
			return objectMapper.readValue(src, clazz);
		} catch (Exception e) {
			Logger.debug("resJson:" + src);
			throw new JsonConvertException(e);
		}
	}

	protected HttpRequest setCryptoContent(HttpRequest req, byte[] orig, byte[] key) {
		byte[] cryptoContent = CryptoUtil.encryptByAesCfbNoPadding(orig, key);
		req.setContent(new ByteArrayInputStream(cryptoContent), cryptoContent.length);
		return req;
	}

	protected byte[] getCryptoContent(HttpResponse res, byte[] key) throws DataFormatException {
		byte[] encrypt = res.getResult();
		// Reverses processReq: decrypt the body with the same key, then inflate. A
		// DataFormatException from corrupt data propagates.
		byte[] deflated = CryptoUtil.decryptByAesCfbNoPadding(encrypt, key);
		return ZlibUtils.inflate(deflated);
	}

	protected HttpRequest processReq(HttpRequest req, byte[] key) {
		return processReq(req, null, key);
	}

	/**
	 * url and json must be set before this call, because the body is built from the json field.
	 */
	protected HttpRequest processReq(HttpRequest req, String sessionId, byte[] key) {
		setUrlAndBaseHeaders(req, url);
		if (sessionId != null) {
			setSessionId(req, sessionId);
		}
		setCryptoContent(req, deflateJson(json), key);
		return req;
	}

	protected <T> T convertRes(HttpResponse res, byte[] key, Class<T> clazz) throws Exception {
		byte[] resBytes = getCryptoContent(res, key);
		return fromJson(new String(resBytes, ApiConstants.UTF8), clazz);
	}

	protected HttpRequest setUrlAndBaseHeaders(HttpRequest req, String url) {
		req.setUrl(url);
		req.setTimeOut(ApiConstants.TIME_OUT_MILLIS);
		req.setHeader("Content-Type", "application/moo");
		// Debug-mode packages add this extra header to every request they send.
		if (PackageType.isDebugModePackage()) {
			req.setHeader("X-MOO-DEBUG", "TRUE");
		}
		return req;
	}

	protected HttpRequest setSessionId(HttpRequest req, String sessionId) {
		req.setHeader("sessionId", sessionId);
		return req;
	}

	protected byte[] deflateJson(String json) {
		return ZlibUtils.deflate(json.getBytes(ApiConstants.UTF8));
	}

	public String getUrl() {
		return url;
	}


	private ErrorRes createErrorRes(byte[] resJsonBytes) {
		String json = resJsonBytes != null ? new String(resJsonBytes, ApiConstants.UTF8) : "";
		try {
			// An unparseable or empty body yields a blank ErrorRes, so errRes.code may be null.
			// The caller compares ERROR_CRYPTO.equals(code) to allow for that.
			return objectMapper.readValue(json, ErrorRes.class);
		} catch (IOException e) {
			Logger.debug("Json parse error. json[" + json + "]");
			return new ErrorRes();
		}
	}

	/**
	 * 完了時に呼び出される
	 */
	private Runnable onEnd;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setOnEnd(Runnable onEnd) {
		this.onEnd = onEnd;
	}

	private void end() {
		// ended is set before onEnd runs, so failed or cancelled callbacks that arrive later are
		// ignored.
		state.ended = true;
		Runnable end = onEnd;
		if (end != null) {
			end.run();
		}
	}

	/**
	 * 通信結果状態を取得する
	 */
	@Override
	public ResultState getResultState() {
		// retry is reported only while retryCount is at most 3.
		return new ResultState(state.networkError, state.maintenanceRes, state.retry && state.retryCount <= MAX_RETRY_COUNT, state.retryCount);
	}

	public void setRetryCount(int retryCount) {
		// Seeds the counter that failed compares with MAX_RETRY_COUNT; a value of 3 makes the next
		// transport failure final.
		this.state.retryCount = retryCount;
	}
	
}
