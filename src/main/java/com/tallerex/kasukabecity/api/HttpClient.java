/*
 * Contract shared by the API, HEAD and download clients. connect sends a request; the
 * implementation then calls onFailure or its own success hook, followed by the Runnable given to
 * setOnEnd. After that, getResultState describes the outcome.
 */
package com.tallerex.kasukabecity.api;

import com.tallerex.kasukabecity.api.common.model.MaintenanceRes;
import com.tallerex.kasukabecity.framework.Environment;

/**
 * HTTP処理
 */
public interface HttpClient {

	/**
	 * 実際の通信を実行します。
	 *
	 * @param env
	 *            環境
	 */
	void connect(Environment env);

	/**
	 * 受信処理を行います。
	 */
	void process();

	/**
	 * 送受信処理の完了時に実行される処理を設定します。
	 *
	 * @param endOrError
	 *            送受信処理が完了した時に実行される処理
	 */
	void setOnEnd(final Runnable endOrError);

	/**
	 * 処理結果状態を取得します。
	 *
	 * @return 結果状態
	 */
	ResultState getResultState();

	String getUrl();
	
	/**
	 * code is either an HTTP status or one of the negative ApiConstants error codes; body may be
	 * null.
	 */
	void onFailure(int code, byte[] body);
	
	/**
	 * {@link HttpClient#connect(Environment)}による通信の結果状態。
	 */
	public class ResultState {

		private final boolean networkError;
		private final MaintenanceRes maintenanceRes;
		/**
		 * retry asks the caller to send again; retryCount is the number of retries used so far.
		 */
		private final boolean retry;
		private final int retryCount;
		
		public ResultState(boolean networkError, MaintenanceRes maintenanceRes,
				boolean retry, int retryCount) {
			this.networkError = networkError;
			this.maintenanceRes = maintenanceRes;
			this.retry = retry;
			this.retryCount = retryCount;
		}

		public MaintenanceRes getMaintenanceRes() {
			return maintenanceRes;
		}

		public boolean isNetworkError() {
			return networkError;
		}

		public boolean isRetry() {
			return retry;
		}

		public int getRetryCount() {
			return retryCount;
		}
	}

}
