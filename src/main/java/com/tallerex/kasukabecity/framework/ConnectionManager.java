/*
 * Runs HTTP API calls one at a time, driven by act on each frame. post wraps a request in an
 * ApiObject at the tail of queue. chain appends a request to the head ApiObject so it runs right
 * after that group's requests and before later posts. act handles only the head object, while each
 * HttpClient's end callback sets that object's next state. A network error or maintenance response
 * shows one dialog and fails pending requests; dismissing the dialog returns to a title scene and
 * empties the queue.
 */
package com.tallerex.kasukabecity.framework;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.api.HttpClient;
import com.tallerex.kasukabecity.api.common.model.MaintenanceRes;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.FramedWebViewScene;
import com.tallerex.kasukabecity.component.dialog.CommonMessageDialog;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.component.dialog.ServerMaintenanceDialog;
import com.tallerex.kasukabecity.constant.Url;
import com.tallerex.kasukabecity.scene.title.TitleScene;

/**
 * APIを一本の列にするためのクラス
 */
public class ConnectionManager {

	/**
	 * Life cycle of an ApiObject. STANDBY starts the first request, CONNECTING polls it, RETRY
	 * waits and then goes back to STANDBY, and FINISH is removed from the queue. The two error
	 * states make act raise a dialog.
	 */
	private enum ConnectionState {
		STANDBY, RETRY, CONNECTING, FINISH, NETWORK_ERROR, SERVER_MAINTENANCE
	}

	private final RootStage rootStage;
	/**
	 * Ordered queue of request groups. Only index 0 is ever advanced, which is what keeps calls
	 * from overlapping.
	 */
	private final Array<ApiObject> queue = new Array<ApiObject>(true,
			16, ApiObject.class);

	/**
	 * Non-null while an error dialog is shown. In that state post fails new requests at once, and
	 * the raise methods do nothing more.
	 */
	public CommonMessageDialog errorDialog;

	public ConnectionManager(RootStage rootStage) {
		this.rootStage = rootStage;
	}

	/**
	 * Does at most one step per frame for the head object. The error states call a raise method on
	 * every frame, but after the first call it returns early because errorDialog is already set.
	 */
	synchronized void act(float delta) {
		if (queue.size == 0) {
			return;
		}
		ApiObject apiObject = queue.first();

		switch (apiObject.state) {
			case STANDBY:
				apiObject.onStart();
				break;
			case RETRY:
				apiObject.checkRetry(delta);
				break;
			case FINISH:
				// Dropping the finished head lets the next object, still in STANDBY, start on a
				// later frame.
				queue.removeIndex(0);
				break;
			case NETWORK_ERROR:
				raiseNetworkError();
				break;
			case SERVER_MAINTENANCE:
				raiseServerMaintenance(apiObject.maintenanceRes);
				break;
			case CONNECTING:
				apiObject.underConnection();
				break;
			default:
				break;
		}
	}

	public synchronized void post(HttpClient httpClient) {
		// While an error dialog is up, the request is never queued; its onFailure is called
		// immediately with code -2.
		if (hasError()) {
			Logger.debug("ConnectionQueue(size=" + queue.size + ")/Error(Go to title) URL:"
					+ httpClient.getUrl());
			httpClient.onFailure(-2, null);
			return;
		}

		ApiObject apiObject = new ApiObject(httpClient);
		queue.add(apiObject);
		// A request posted into an empty queue starts at once. Later posts wait in STANDBY until
		// act reaches them.
		if (queue.size == 1) {
			apiObject.state = ConnectionState.CONNECTING;
			apiObject.onStart();
		}
	}

	/**
	 * Adds the request to the group now at the head, so it follows that group's earlier requests.
	 * If the queue is empty, the request is only logged: it never runs and its onFailure is not
	 * called.
	 */
	public synchronized void chain(HttpClient httpClient) {
		if (queue.size == 0) {
			Logger.debug("ConnectionQueue(size=0)/Fail(chain) URL:" + httpClient.getUrl());
			return;
		}
		ApiObject apiObject = queue.first();
		apiObject.addHttp(httpClient);
	}

	/**
	 * Shows at most one NetworkErrorDialog, then fails every request in groups that are in STANDBY
	 * or CONNECTING. Groups in RETRY or FINISH are not failed.
	 */
	private void raiseNetworkError() {
		if (hasError()) {
			return;
		}

		errorDialog = new NetworkErrorDialog(rootStage) {
			@Override
			public boolean remove() {
				boolean result = super.remove();
				for (Actor actor : rootStage.rootLayer.getChildren()) {
					if (actor instanceof TitleScene) {
						ConnectionManager.this.errorDialog = null;
						ConnectionManager.this.clearQueue();
						return result;
					}
				}

				rootStage.setRootScene(new TitleScene(rootStage) {
					@Override
					protected void init(Group layer) {
						super.init(layer);
						ConnectionManager.this.errorDialog = null;
						ConnectionManager.this.clearQueue();
						rootStage.popupLayer.clearQueueOnNetworkError();
					}
				});
				return result;
			}

			@Override
			public void onOk() {

			}
		};
		errorDialog.showQueue();

		// forceFailure does not change an object's state; it only calls onFailure on each of its
		// clients.
		for (ApiObject apiObject : queue) {
			if (apiObject.state == ConnectionState.STANDBY || apiObject.state == ConnectionState.CONNECTING) {
				apiObject.forceFailure();
			}
		}
	}

	private boolean hasError() {
		return errorDialog != null;
	}

	private void raiseServerMaintenance(MaintenanceRes maintenanceRes) {
		if (hasError()) {
			return;
		}
		String url = Url.getNewsUrl(rootStage.gameData.coreData.code, rootStage.gameData.sessionData.lang, rootStage.environment.getOsName());
		// The news scene is built here but shown only after the maintenance dialog is removed and
		// a title scene is in place.
		final FramedWebViewScene newsScene = new FramedWebViewScene(rootStage, url) {

			@Override
			protected String getVoiceName() {
				return "voice/shinchan_1068.mp3";
			}

			@Override
			protected void header(Group layer) {
				TextureAtlas atlas = rootStage.assetManager.get("image/info.txt", TextureAtlas.class);
				AtlasImage msgImage = new AtlasImage(atlas.findRegion("info_font"));
				msgImage.setScale(0.65f);
				layer.addActor(msgImage);
				PositionUtil.setAnchor(msgImage , Align.center | Align.top , 0 ,  msgImage.getHeight() * 0.4f);
			}
		};

		// Follows the same dismissal flow as the network-error dialog and adds the news scene once
		// the title scene exists.
		errorDialog = new ServerMaintenanceDialog(rootStage, maintenanceRes) {
			@Override
			public boolean remove() {
				boolean result = super.remove();
				for (Actor actor : rootStage.rootLayer.getChildren()) {
					if (actor instanceof TitleScene) {
						ConnectionManager.this.errorDialog = null;
						ConnectionManager.this.clearQueue();
						newsScene.showQueue();
						return result;
					}
				}

				rootStage.setRootScene(new TitleScene(rootStage) {
					@Override
					protected void init(Group layer) {
						super.init(layer);
						ConnectionManager.this.errorDialog = null;
						ConnectionManager.this.clearQueue();
						rootStage.popupLayer.clearQueueOnNetworkError();
						newsScene.showQueue();
					}
				});
				return result;
			}

			@Override
			public void onOk() {

			}
		};
		errorDialog.showQueue();

		for (ApiObject apiObject : queue) {
			if (apiObject.state == ConnectionState.STANDBY || apiObject.state == ConnectionState.CONNECTING) {
				apiObject.forceFailure();
			}
		}
	}

	/**
	 * Empties each group's request list and then the queue itself. It is reached from dialog
	 * callbacks outside act and post, and takes the same lock they use.
	 */
	private synchronized void clearQueue() {
		for (ApiObject apiObject : queue) {
			apiObject.httpQueue.clear();
		}
		queue.clear();
	}

	/**
	 * One group of requests sent in order. The first element of httpQueue is the request in
	 * flight, and it is removed only when it ends successfully.
	 */
	private class ApiObject {
		private ConnectionState state = ConnectionState.STANDBY;
		private final Array<HttpClient> httpQueue = new Array<HttpClient>(true,
				8, HttpClient.class);

		/**
		 * retryInterval is in seconds. checkRetry compares it with the sum of act deltas, which
		 * are also in seconds.
		 */
		private int retryInterval;
		private float retryElapse;
		public MaintenanceRes maintenanceRes;

		public ApiObject(HttpClient httpClient) {
			super();
			addHttp(httpClient);
		}

		/**
		 * Every client added to the group gets an end callback that runs this object's onEnd.
		 */
		private void addHttp(HttpClient httpClient) {
			httpQueue.add(httpClient);
			httpClient.setOnEnd(new Runnable() {
				@Override
				public void run() {
					onEnd();
				}
			});
		}

		/**
		 * An empty group finishes at once. Otherwise the first request connects, and the
		 * CONNECTING state makes act poll it through underConnection on later frames.
		 */
		private void onStart() {
			state = ConnectionState.CONNECTING;
			if (httpQueue.size == 0) {
				Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=0)/Finish(Cannot start)");
				state = ConnectionState.FINISH;
				return;
			}

			HttpClient httpClient = httpQueue.first();
			Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=" + httpQueue.size + ")/Start URL:"
					+ httpClient.getUrl());
			httpClient.connect(rootStage.environment);
		}

		/**
		 * Called on every frame in CONNECTING; an empty group is marked FINISH here rather than
		 * polled.
		 */
		private void underConnection() {
			if (httpQueue.size == 0) {
				Logger.debug("ConnectionQueue(size=" + queue.size
						+ ",chain=0)/Finish(Cannot process the connection)");
				state = ConnectionState.FINISH;
				return;
			}

			HttpClient httpClient = httpQueue.first();
			httpClient.process();
		}

		/**
		 * Decides the next state from the first client's result while holding the manager lock
		 * that act and post also use. Maintenance is checked before network error, and network
		 * error before retry, so a result carrying maintenance data is always treated as
		 * maintenance.
		 */
		private void onEnd() {
			synchronized (ConnectionManager.this) {
				if (httpQueue.size == 0) {
					Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=0)/Finish(Nothing to do)");
					state = ConnectionState.FINISH;
					return;
				}

				HttpClient httpClient = httpQueue.first();

				HttpClient.ResultState resultState = httpClient.getResultState();
				maintenanceRes = resultState.getMaintenanceRes();
				if (maintenanceRes != null) {
					Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=" + httpQueue.size
							+ ")/ServerMaintenance URL:" + httpClient.getUrl());
					state = ConnectionState.SERVER_MAINTENANCE;
					return;
				}

				if (resultState.isNetworkError()) {
					Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=" + httpQueue.size
							+ ")/NetworkError URL:" + httpClient.getUrl());
					state = ConnectionState.NETWORK_ERROR;
					return;
				}

				if (resultState.isRetry()) {

					int count = resultState.getRetryCount();
					state = ConnectionState.RETRY;
					retryElapse = 0;
					// Wait time grows by 5 seconds per retry, plus 0 to 9 seconds of random
					// jitter. A retry count of 2 gives 10 to 19 seconds.
					retryInterval = count * 5 + MathUtils.random(0, 9);
					Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=" + httpQueue.size
							+ ")/Retry(" + retryInterval + "sec) URL:" + httpClient.getUrl());
					return;
				}

				// Retry and error paths return before this line, so the same request stays first
				// and is reconnected later.
				httpQueue.removeIndex(0);
				if (httpQueue.size > 0) {
					// Chain
					Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=" + httpQueue.size
							+ ")/Chain URL:" + httpClient.getUrl());
					// STANDBY makes act start the next chained request on a later frame, without
					// removing the group.
					state = ConnectionState.STANDBY;
					return;
				}
				Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=0)/Finish URL:"
						+ httpClient.getUrl());
				state = ConnectionState.FINISH;
			}
		}

		/**
		 * Adds each frame's delta; once the sum reaches retryInterval, STANDBY makes act reconnect
		 * the same first request.
		 */
		private void checkRetry(float delta) {
			retryElapse += delta;
			if (retryElapse < retryInterval) {
				return;
			}

			state = ConnectionState.STANDBY;
		}

		/**
		 * Fails every request in the group with code -2, the same code post uses while an error
		 * dialog is shown.
		 */
		private void forceFailure() {
			for (HttpClient httpClient : httpQueue) {
				Logger.debug("ConnectionQueue(size=" + queue.size + ",chain=" + httpQueue.size
						+ ")/ForceFailure URL:" + httpClient.getUrl());
				httpClient.onFailure(-2, null);
			}
		}
	}
}
