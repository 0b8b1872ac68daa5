/*
 * Sends a single HEAD request to a fixed URL and reports only whether it succeeded. A status from
 * 200 to 399 passes the raw response to onSuccess. Other statuses, transport failures and
 * cancellations go to onFailure with an empty body. onEnd runs last in each case. There are no
 * retries and no maintenance handling, so getResultState carries only the network-error flag.
 */
package com.tallerex.kasukabecity.api;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.badlogic.gdx.utils.StreamUtils;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.logic.HttpUtil;

/**
 * 単一のHEADメソッド、レスポンスに依存しない通信。
 */
public abstract class HttpHead implements HttpClient {

	private final String url;
	private final State state = new State();

	public HttpHead(String url) {
		this.url = url;
	}

	@Override
	public void connect(Environment env) {
		// Reset per send so a reused instance accepts new failure callbacks.
		state.ended = false;
		if (!HttpUtil.isNetworkAvailable(env)) {
			// With no network the request is never sent, and onEnd runs before connect returns.
			onFailure(ApiConstants.ERROR_NOT_CONNECTED, null);
			end();
			return;
		}
		HttpRequest req = new HttpRequest("HEAD");
		req.setUrl(url);
		req.setTimeOut(ApiConstants.TIME_OUT_MILLIS);
		HttpResponseListener listener = new HttpResponseListener() {

			@Override
			public void handleHttpResponse(HttpResponse httpResponse) {
				try {
					final int status = httpResponse.getStatus().getStatusCode();
					Logger.debug("HTTP status:" + status);
					// status / 200 equals 1 for 200 through 399, so 3xx replies count as success.
					// For example, 304/200 is 1, while 404/200 is 2 and 100/200 is 0.
					if (status / 200 != 1) {
						onFailure(status, StreamUtils.EMPTY_BYTES);
					} else {
						onSuccess(httpResponse);
					}
				} finally {
					end();
				}
			}

			@Override
			public void failed(Throwable t) {
				Logger.debug(url + " failed", t);
				if (state.ended) {
					return;
				}
				// Only a transport failure sets networkError; bad statuses and cancellation do
				// not.
				state.networkError = true;
				onFailure(ApiConstants.ERROR_IO, StreamUtils.EMPTY_BYTES);
				end();
			}

			@Override
			public void cancelled() {
				Logger.debug(url + " cancelled");
				if (state.ended) {
					return;
				}
				onFailure(ApiConstants.ERROR_IO, StreamUtils.EMPTY_BYTES);
				end();
			}
		};
		Gdx.net.sendHttpRequest(req, listener);
	}

	/**
	 * 正常時に呼び出されます。
	 *
	 * @param res
	 *            通信結果
	 */
	public abstract void onSuccess(HttpResponse res);

	@Override
	public void process() {
	}

	/**
	 * 完了時に呼び出される
	 */
	private Runnable onEnd;

	private void end() {
		state.ended = true;
		Runnable end = onEnd;
		if (end != null) {
			end.run();
		}
	}

	@Override
	public void setOnEnd(Runnable endOrError) {
		onEnd = endOrError;
	}

	/**
	 * 最終状態の参照です。
	 */
	@Override
	public ResultState getResultState() {
		// No maintenance reply and no retry are ever reported.
		return new ResultState(state.networkError, null, false, 0);
	}

	@Override
	public String getUrl() {
		return url;
	}

	private static class State {
		private boolean ended;
		private boolean networkError = false;
	}

}
