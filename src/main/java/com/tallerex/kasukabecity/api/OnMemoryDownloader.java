/*
 * Downloads a URL with GET and hands the whole body to onSuccess as a byte array held in memory.
 * Statuses from 200 to 399 count as success. Other statuses, transport failures and cancellations
 * reach onFailure with an empty body, and onEnd runs after each outcome. There is no retry, and
 * getResultState reports only whether a transport failure occurred.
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

import java.util.concurrent.TimeUnit;

/**
 * ダウンロードクライアント
 */
public abstract class OnMemoryDownloader implements HttpClient {
	/**
	 * 90 seconds is 90000 ms, longer than the 60000 ms used by the API clients.
	 */
	private static final int DOWNLOAD_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(90);
	private final String url;
	private final State state = new State();

	public OnMemoryDownloader(String url) {
		this.url = url;
	}

	@Override
	public void connect(Environment env) {
		// Reset per send so failure callbacks for a new download are not ignored.
		state.ended = false;
		if (!HttpUtil.isNetworkAvailable(env)) {
			// Without a network nothing is sent, and onEnd runs before connect returns.
			onFailure(ApiConstants.ERROR_NOT_CONNECTED, null);
			end();
			return;
		}
		HttpRequest req = new HttpRequest("GET");
		req.setUrl(url);
		req.setTimeOut(DOWNLOAD_TIMEOUT);
		HttpResponseListener listener = new HttpResponseListener() {

			@Override
			public void handleHttpResponse(HttpResponse httpResponse) {
				try {
					final int status = httpResponse.getStatus().getStatusCode();
					Logger.debug("HTTP status:" + status);
					// Integer division gives 1 only for 200 through 399. For example, 206/200 is
					// 1, while 500/200 is 2 and 199/200 is 0.
					if (status / 200 != 1) {
						onFailure(status, StreamUtils.EMPTY_BYTES);
					} else {
						// getResult reads the full body into memory before onSuccess receives it.
						onSuccess(httpResponse.getResult());
					}
				} finally {
					end();
				}
			}

			@Override
			public void failed(Throwable t) {
				Logger.debug(url + " failed", t);
				// Ignores failures reported after end has already run for this send.
				if (state.ended) {
					return;
				}
				// Only transport failures set networkError; status errors and cancellation leave
				// it false.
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
	 */
	public abstract void onSuccess(byte[] body);

	@Override
	public void process() {

	}

	/**
	 * 完了時に呼び出される
	 */
	private Runnable onEnd;

	@Override
	public void setOnEnd(Runnable endOrError) {
		onEnd = endOrError;
	}

	private void end() {
		state.ended = true;
		Runnable end = onEnd;
		if (end != null) {
			end.run();
		}
	}

	/**
	 * 最終状態の参照です。
	 */
	@Override
	public ResultState getResultState() {
		// Maintenance and retry are never reported for downloads.
		return new ResultState(state.networkError, null, false, 0);
	}

	@Override
	public String getUrl() {
		return url;
	}
	//region state
	private static class State {
		private boolean ended;
		private boolean networkError = false;
	}
	//endregion
}
