/*
 * Wraps the social server calls and the social state kept in the player's save. Each fetch method
 * builds a request from the player's code and session. It overrides the matching API class
 * anonymously, forwards success or failure to a SocialCallback, and posts the request through the
 * ConnectionManager. The garden fetches also decompress and parse another player's saved town into
 * a standalone GameData. Follow and unfollow move their callbacks onto the game thread and parse
 * server errors into a Social2Response. The other static helpers read and update social2_data
 * (recommended ids, new-follower ids, one-time flags and a daily follow counter), and each helper
 * that changes it calls requestSave.
 */
package com.tallerex.kasukabecity.scene.social;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.api.ApiConstants;
import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.tallerex.kasukabecity.api.common.model.ErrorRes;
import com.tallerex.kasukabecity.api.social.DevelopmentScoreRanking;
import com.tallerex.kasukabecity.api.social.Follow;
import com.tallerex.kasukabecity.api.social.FollowList;
import com.tallerex.kasukabecity.api.social.FollowerFiltering;
import com.tallerex.kasukabecity.api.social.FriendGarden;
import com.tallerex.kasukabecity.api.social.RecommendGardenList;
import com.tallerex.kasukabecity.api.social.RecommendUserList;
import com.tallerex.kasukabecity.api.social.Search;
import com.tallerex.kasukabecity.api.social.model.DevelopmentScoreRankingReq;
import com.tallerex.kasukabecity.api.social.model.DevelopmentScoreRankingRes;
import com.tallerex.kasukabecity.api.social.model.FollowListReq;
import com.tallerex.kasukabecity.api.social.model.FollowListRes;
import com.tallerex.kasukabecity.api.social.model.FollowListUser;
import com.tallerex.kasukabecity.api.social.model.FollowReq;
import com.tallerex.kasukabecity.api.social.model.FollowerFilteringReq;
import com.tallerex.kasukabecity.api.social.model.FollowerFilteringRes;
import com.tallerex.kasukabecity.api.social.model.FriendGardenReq;
import com.tallerex.kasukabecity.api.social.model.FriendGardenRes;
import com.tallerex.kasukabecity.api.social.model.RecommendGardenData;
import com.tallerex.kasukabecity.api.social.model.RecommendGardenListReq;
import com.tallerex.kasukabecity.api.social.model.RecommendGardenListRes;
import com.tallerex.kasukabecity.api.social.model.RecommendUserListReq;
import com.tallerex.kasukabecity.api.social.model.RecommendUserListRes;
import com.tallerex.kasukabecity.api.social.model.SearchReq;
import com.tallerex.kasukabecity.api.social.model.SearchRes;
import com.tallerex.kasukabecity.api.social.model.SocialUser;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.LocalSaveData;
import com.tallerex.kasukabecity.entity.SessionData;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.entity.UserData;
import com.tallerex.kasukabecity.framework.ConnectionManager;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.DatetimeUtils;
import com.tallerex.kasukabecity.logic.ZlibUtils;
import com.tallerex.kasukabecity.scene.social.model.Social2Model;
import com.tallerex.kasukabecity.scene.social.model.Social2User;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.DataFormatException;

public class Social2DataManager {
	/**
	 * Only followUnfollow uses this shared mapper, to parse error bodies; every other parser here
	 * builds its own ObjectMapper.
	 */
	private static final ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Relationship between the player and another user, derived from two booleans; toCode gives 0
	 * to 3 in declaration order.
	 */
	public enum Social2UserStatus {
		NONE(0),
		FOLLOWING(1),
		FOLLOWER(2),
		FRIEND(3);

		private final int code;

		/**
		 * Both flags together beat either one alone: following and follower gives FRIEND,
		 * following only gives FOLLOWING, and both false gives NONE.
		 */
		public static Social2UserStatus of(boolean following, boolean follower) {
			if (following && follower) return FRIEND;
			if (following) return FOLLOWING;
			if (follower) return FOLLOWER;
			return NONE;
		}

		Social2UserStatus(int code) {
			this.code = code;
		}

		public int toCode() {
			return code;
		}
	}

	/**
	 * Fetches one other player's garden by code and delivers it as a standalone GameData built by
	 * createFriendGameData.
	 */
	public static void fetchFriendValley(RootStage rootStage, String targetCode,
										 final SocialCallback<GameData> callback) {
		FriendGardenReq req = new FriendGardenReq();
		req.code = rootStage.gameData.coreData.code;
		req.uuid = rootStage.gameData.localSaveData.uuid;
		req.friendCode = targetCode;

		FriendGarden friendGarden = new FriendGarden("https://app.social-city.example/c/social/garden", req,
				rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(FriendGardenRes res) {
				// super runs before the callback in both outcomes, so the base request class
				// handles the response first.
				super.onSuccess(res);

				GameData data;
				// A decode or parse exception becomes onFailure with status 200 and a null body,
				// so onSuccess is reached only with a fully built GameData.
				try {
					data = createFriendGameData(res);
				} catch (Exception e) {
					Logger.debug("userdata load error", e);
					callback.onFailure(200, null);
					return;
				}

				callback.onSuccess(data);
			}

			@Override
			public void onFailure(int status, byte[] response) {
				super.onFailure(status, response);
				callback.onFailure(status,null);
			}
		};

		rootStage.connectionManager.post(friendGarden);
	}

	/**
	 * Fetches the recommended gardens and converts each entry with createGameData, keeping the
	 * response order.
	 */
	public static void fetchFeaturedValley(final RootStage rootStage, final SocialCallback<Array<GameData>> callback) {
		RecommendGardenListReq req = new RecommendGardenListReq();
		req.code = rootStage.gameData.coreData.code;
		req.uuid = rootStage.gameData.localSaveData.uuid;

		RecommendGardenList recommendGardenList = new RecommendGardenList("https://app.social-city.example/c/social/rgl", req,
				rootStage.gameData.sessionData)
		{
			@Override
			public void onSuccess(RecommendGardenListRes res) {
				super.onSuccess(res);
				Array<GameData> list = new Array<>();
				// One bad entry aborts the whole list: the callback gets onFailure with status
				// 200, and none of the entries already converted are delivered.
				for (RecommendGardenData data : res.recommendList) {
					try {
						list.add(createGameData(data));
					} catch (Exception e) {
						Logger.debug("userdata load error", e);
						callback.onFailure(200, null);
						return;
					}
				}
				callback.onSuccess(list);
			}

			@Override
			public void onFailure(int status, byte[] response) {
				super.onFailure(status, response);
				callback.onFailure(status,null);
			}
		};

		rootStage.connectionManager.post(recommendGardenList);
	}

	/**
	 * userData, tiles and tiles2 each arrive as compressed bytes with no Base64 step, unlike
	 * createGameData, and are inflated and then read as UTF-8 JSON. coreData is taken from the
	 * response as is.
	 */
	private static GameData createFriendGameData(FriendGardenRes res) throws IOException, DataFormatException {
		byte[] user = ZlibUtils.inflate(res.userData);
		UserData userData = userDataFromJson(new String(user, ApiConstants.UTF8));

		byte[] tiles1 = ZlibUtils.inflate(res.tiles);
		TileData[][] tiles1Data = new com.fasterxml.jackson.databind.ObjectMapper().readValue(
				new String(tiles1, ApiConstants.UTF8),
				new TypeReference<TileData[][]>(){});

		byte[] tiles2 = ZlibUtils.inflate(res.tiles2);
		TileData[][] tiles2Data = new com.fasterxml.jackson.databind.ObjectMapper().readValue(
				new String(tiles2, ApiConstants.UTF8),
				new TypeReference<TileData[][]>(){});

		// A fresh SessionData and LocalSaveData keep the friend's GameData from sharing the
		// viewing player's session or local save.
		SessionData sessionData = new SessionData();
		LocalSaveData localSaveData = new LocalSaveData();
		return new GameData(res.coreData, userData, tiles1Data, tiles2Data, sessionData, localSaveData);
	}

	private static UserData userDataFromJson(String json) throws IOException {
		return new com.fasterxml.jackson.databind.ObjectMapper().readValue(json, UserData.class);
	}

	/**
	 * Each entry holds two Base64 strings, user and userData, that contain compressed JSON; each
	 * is Base64-decoded, then inflated, then parsed as a tree.
	 */
	private static GameData createGameData(RecommendGardenData recommendGardenData) throws IOException, DataFormatException {
		byte[] userCompressed = Base64Coder.decode(recommendGardenData.user);
		byte[] userDataCompressed = Base64Coder.decode(recommendGardenData.userData);
		byte[] userJson = ZlibUtils.inflate(userCompressed);
		byte[] userDataJson = ZlibUtils.inflate(userDataCompressed);

		com.fasterxml.jackson.databind.ObjectMapper mapper = new com.fasterxml.jackson.databind.ObjectMapper();
		JsonNode user = mapper.readTree(userJson);
		JsonNode userData = mapper.readTree(userDataJson);

		// ClientID, Name and Level must be present: JsonNode.get returns null for a missing field,
		// so asText or asInt throws and the caller reports failure.
		CoreData coreData = new CoreData();
		coreData.code = user.get("ClientID").asText();
		coreData.user_name = user.get("Name").asText();
		coreData.lv = user.get("Level").asInt();
		// CustomDecoID is optional and is copied only when it is an integer node; otherwise
		// coreData keeps its default.
		if (user.get("CustomDecoID") != null && user.get("CustomDecoID").isInt()) {
			coreData.custom_deco_id = user.get("CustomDecoID").asInt();
		}
		// Expansion is a JSON array stored as text inside userData, so it is parsed a second time;
		// the text "[1,4]" adds 1 and then 4.
		JsonNode expansionJson = mapper.readTree(userData.get("Expansion").asText());
		for (JsonNode json : expansionJson) {
			coreData.expansion.add(json.asInt());
		}
		// SaveData, Tiles and Tiles2 are also JSON text nested in string fields, so each needs its
		// own readValue call.
		String saveDataJson = userData.get("SaveData").asText();
		UserData saveData = mapper.readValue(saveDataJson, UserData.class);

		String tiles = userData.get("Tiles").asText();
		String tiles2 = userData.get("Tiles2").asText();

		TileData[][] tilesData = mapper.readValue(
				tiles,
				new TypeReference<TileData[][]>(){});

		TileData[][] tiles2Data = mapper.readValue(
				tiles2,
				new TypeReference<TileData[][]>(){});

		SessionData sessionData = new SessionData();
		LocalSaveData localSaveData = new LocalSaveData();
		return new GameData(coreData, saveData, tilesData, tiles2Data, sessionData, localSaveData);
	}

	/**
	 * Asks for recommended user codes, sending the stored expiration_date as enableTime, and
	 * writes the result into social2_data before calling back.
	 */
	public static void fetchRecommendedUsersCodes(final GameData gameData, ConnectionManager connectionManager, final Social2DataManager.SocialCallback<RecommendUserListRes> callback) {
		RecommendUserListReq recommendUserListReq = new RecommendUserListReq();
		recommendUserListReq.code = gameData.coreData.code;
		recommendUserListReq.enableTime = gameData.userData.social2_data.expiration_date;


		RecommendUserList recommendUserList = new RecommendUserList("https://app.social-city.example/c/social/rul", recommendUserListReq, gameData.sessionData) {
			@Override
			public void onSuccess(RecommendUserListRes res) {
				super.onSuccess(res);
				// The list is replaced rather than merged, so codes from an earlier fetch that the
				// server no longer returns are dropped.
				gameData.userData.social2_data.recommended_ids.clear();
				for(String code: res.codes) {
					gameData.userData.social2_data.recommended_ids.add(code);
				}
				// The returned enableTime becomes the new expiration_date, which the next request
				// sends back and getExpirationDateOfCurrentRecommendedUsers reads.
				gameData.userData.social2_data.expiration_date = res.enableTime;
				// isUpdatedRecommendedUsers reads this flag, and setRecommendedUsersAreUpdated
				// resets it.
				gameData.userData.social2_data.recommended_users_are_updated = true;
				gameData.sessionData.requestSave();
				callback.onSuccess(res);
			}

			@Override
			public void onFailure(int status, byte[] response) {
				super.onFailure(status, response);
				callback.onFailure(status,null);
			}
		};
		connectionManager.post(recommendUserList);
	}

	/**
	 * Followings and followers share fetchUsersCodes and differ only in the path and the limit
	 * sent: 60 here and 1000 for followers.
	 */
	public static void fetchFollowingsCodes(GameData gameData, ConnectionManager connectionManager, SocialCallback<FollowListRes> callback) {
		fetchUsersCodes("c/social/following", 60, gameData, connectionManager, callback);
	}

	public static void fetchFollowersCodes(GameData gameData, ConnectionManager connectionManager, SocialCallback<FollowListRes> callback) {
		fetchUsersCodes("c/social/followers", 1000, gameData, connectionManager, callback);
	}

	/**
	 * Sends the target codes for follower filtering and hands back the raw FollowerFilteringRes;
	 * social2_data is not touched.
	 */
	public static void fetchFollowersByUserCodes(GameData gameData, ConnectionManager connectionManager, String[] targetCodes, SocialCallback<FollowerFilteringRes> callback) {
		FollowerFilteringReq req = new FollowerFilteringReq();
		req.code = gameData.coreData.code;
		req.targetIds = targetCodes;

		FollowerFiltering followerFiltering = new FollowerFiltering("https://app.social-city.example/c/social/followers/filtering", req, gameData.sessionData) {
			@Override
			public void onSuccess(FollowerFilteringRes res) {
				super.onSuccess(res);
				callback.onSuccess(res);
			}

			@Override
			public void onFailure(int status, byte[] response) {
				super.onFailure(status, response);
				callback.onFailure(status,null);
			}
		};
		connectionManager.post(followerFiltering);
	}

	/**
	 * Requests the development score ranking for the player's code and passes the response to the
	 * callback unchanged.
	 */
	public static void fetchDevelopmentScoreRanker(GameData gameData, ConnectionManager connectionManager, SocialCallback<DevelopmentScoreRankingRes> socialCallback) {
		DevelopmentScoreRankingReq req = new DevelopmentScoreRankingReq();
		req.code = gameData.coreData.code;

		DevelopmentScoreRanking developmentScoreRanking = new DevelopmentScoreRanking("https://app.social-city.example/c/social/development_score_ranking", req, gameData.sessionData) {

			@Override
			public void onSuccess(DevelopmentScoreRankingRes res) {
				super.onSuccess(res);
				socialCallback.onSuccess(res);
			}

			@Override
			public void onFailure(int status, byte[] response) {
				super.onFailure(status, response);
				socialCallback.onFailure(status, null);
			}
		};
		connectionManager.post(developmentScoreRanking);
	}

	/**
	 * url is a relative path appended to the fixed server base; the response is passed through
	 * without touching saved state.
	 */
	private static void fetchUsersCodes(String url, int limit,
										GameData gameData, ConnectionManager connectionManager, SocialCallback<FollowListRes> callback) {
		String targetUrl = "https://app.social-city.example/" + url;
		FollowListReq followListReq = new FollowListReq();
		followListReq.code = gameData.coreData.code;
		followListReq.limit = limit;

		FollowList followList = new FollowList(targetUrl, followListReq, gameData.sessionData) {
			@Override
			public void onSuccess(FollowListRes res) {
				super.onSuccess(res);
				callback.onSuccess(res);
			}

			@Override
			public void onFailure(int status, byte[] response) {
				super.onFailure(status, response);
				callback.onFailure(status,null);
			}
		};
		connectionManager.post(followList);
	}

	/**
	 * Keeps only each user's code, in input order; an empty input gives an empty Array.
	 */
	public static Array<String> getClientCodeArray(FollowListUser[] users) {
		Array<String> array = new Array<>();
		for(FollowListUser user: users) {
			array.add(user.code);
		}
		return array;
	}

	/**
	 * Rebuilds new_follower_ids from users whose created_at is strictly after last_followed_time,
	 * skipping duplicate codes. With last_followed_time 100 and users A(90), B(150), B(150),
	 * C(200), the list becomes [B, C]; a user at exactly 100 is not new.
	 */
	public static void updateNewFollowerIds(GameData gameData, FollowListUser[] users) {
		long newFollowTime = gameData.userData.social2_data.last_followed_time;
		gameData.userData.social2_data.new_follower_ids.clear();
		int ix = 0;

		for(FollowListUser user: users) {
			if(user.created_at > newFollowTime) {
				if (!gameData.userData.social2_data.new_follower_ids.contains(user.code)) {
					// The list was just cleared and ix rises with each insert, so add(ix, ...)
					// always appends and input order is kept.
					gameData.userData.social2_data.new_follower_ids.add(ix, user.code);
					ix++;
				}
			}
		}

		// The save is requested even when the rebuilt list is empty.
		gameData.sessionData.requestSave();
	}

	/**
	 * Marks the current new followers as seen by moving last_followed_time to the session's
	 * lastFollowedTimeInCurrentFetchedUsers. When the list is empty it returns before changing
	 * either value or saving.
	 */
	public static void clearNewFollowers(GameData gameData) {
		if(gameData.userData.social2_data.new_follower_ids.size() == 0)return;
		gameData.userData.social2_data.last_followed_time = gameData.sessionData.lastFollowedTimeInCurrentFetchedUsers;
		gameData.userData.social2_data.new_follower_ids.clear();

		gameData.sessionData.requestSave();
	}

	/**
	 * Returns a fresh Array copy, so callers can change it without altering the saved list.
	 */
	public static Array<String> getNewFollowersIdsSnapshot(GameData gameData) {
		Array<String> array = new Array<>();
		for(String id : gameData.userData.social2_data.new_follower_ids) {
			array.add(id);
		}
		return array;
	}

	/**
	 * Linear scan with equals, so the cost grows with the number of new followers.
	 */
	public static boolean isNewFollower(GameData gameData, String clientCode) {
		for(String id : gameData.userData.social2_data.new_follower_ids) {
			if(id.equals(clientCode)) return true;
		}
		return false;
	}

	/**
	 * Replaces the session's proxy with one backed by Social2UserFetcherImpl and queries it at
	 * once with followingCodeArray. The three proxy helpers below use this stored proxy, so this
	 * method must run first.
	 */
	public static void initSocial2UserDBProxy(RootStage rootStage, Social2UserDBProxy.Social2UserDBProxyCallback callback) {
		rootStage.gameData.sessionData.social2UserDBProxy = new Social2UserDBProxy(new Social2UserFetcherImpl(
				rootStage.gameData,
				rootStage.connectionManager
			));
		rootStage.gameData.sessionData.social2UserDBProxy.query(rootStage.gameData.sessionData.followingCodeArray, callback);
	}

	public static void queryDBProxy(GameData gameData, Array<String> ids, Social2UserDBProxy.Social2UserDBProxyCallback callback) {
		gameData.sessionData.social2UserDBProxy.query(ids, callback);
	}

	/**
	 * Returns null when id is not in the snapshot, as ObjectMap.get does for absent keys.
	 */
	public static Social2User getUserFromCache(GameData gameData, String id) {
		return gameData.sessionData.social2UserDBProxy.getSnapshotCache().get(id);
	}

	public static ObjectMap<String, Social2User> getSnapshotOfDBProxyCache(GameData gameData) {
		return gameData.sessionData.social2UserDBProxy.getSnapshotCache();
	}

	/**
	 * Wraps the caller's callback in a pass-through callback; follow and unfollow differ only in
	 * the path they give followUnfollow.
	 */
	public static void follow(final RootStage rootStage, final String targetCode, final SocialCallback<Social2DataManager.Social2Response> callback) {
		followUnfollow("c/social/follow", rootStage, targetCode,
				new SocialCallback<Social2DataManager.Social2Response>() {
					@Override
					public void onSuccess(final Social2Response response) {
						callback.onSuccess(response);
					}

					@Override
					public void onFailure(final int status, final Social2Response response) {
						callback.onFailure(status, response);

					}
				});
	}

	public static void unfollow(final RootStage rootStage, final String targetCode, final SocialCallback<Social2DataManager.Social2Response> callback) {
		followUnfollow("c/social/unfollow", rootStage, targetCode,
				new SocialCallback<Social2DataManager.Social2Response>() {
					@Override
					public void onSuccess(final Social2Response response) {
						callback.onSuccess(response);
					}

					@Override
					public void onFailure(final int status, final Social2Response response) {
						callback.onFailure(status, response);
					}
				});
	}

	/**
	 * Posts a Follow request for targetCode and delivers both outcomes on the game thread via
	 * runGameThread. The other requests here call back directly from inside the request's handler.
	 */
	private static void followUnfollow(String url, final RootStage rootStage, String targetCode,
									   final SocialCallback<Social2DataManager.Social2Response> callback) {
		String targetUrl = "https://app.social-city.example/" + url;
		FollowReq req = new FollowReq();
		req.code = rootStage.gameData.coreData.code;
		req.targetCode = targetCode;

		Follow follow = new Follow(targetUrl, req, rootStage.gameData.sessionData) {
			@Override
			public void onSuccess(final ApiResponse response) {
				super.onSuccess(response);
				// On success the Social2Response carries the ApiResponse and a null errorResponse.
				final Social2Response socialRes = new Social2Response(response, null);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess(socialRes);
					}
				});
			}

			@Override
			public void onFailure(int status, final byte[] response) {
				super.onFailure(status, response);
				rootStage.environment.runGameThread(new Runnable() {
					@Override
					public void run() {
						String json;
						// A null body becomes an empty string, so both cases go through the same
						// parse step.
						if(response != null) {
							json = new String(response, ApiConstants.UTF8);
						} else {
							json = "";
						}

						ErrorRes errorRes = null;
						// If the body does not parse as ErrorRes, the caller gets the status with
						// a null Social2Response instead of one holding an errorResponse.
						try {
							errorRes = objectMapper.readValue(json, ErrorRes.class);
						} catch (IOException e) {
							Logger.debug("Json parse error. json[" + json + "]");
							callback.onFailure(status, null);
							return;
						}

						Social2Response apiRes = new Social2Response(null, errorRes);
						callback.onFailure(status, apiRes);
					}
				});
			}
		};
		rootStage.connectionManager.post(follow);
	}

	/**
	 * Looks up users by code and maps each SocialUser to a Social2User in response order, passing
	 * 0 as the fifth constructor argument; nothing is cached here.
	 */
	public static void fetchUsers(GameData gameData, ConnectionManager connectionManager, Array<String> codes,
								  final SocialCallback<Array<Social2User>> callback) {
		SearchReq req = new SearchReq();
		req.code = gameData.coreData.code;
		req.ids = codes.toArray(String.class);

		Search search = new Search("https://app.social-city.example/c/social/search2", req, gameData.sessionData) {
			@Override
			public void onSuccess(SearchRes res) {
				super.onSuccess(res);
				Array<Social2User> fetchedUsers = new Array<>();
				for(SocialUser u : res.users) {
					fetchedUsers.add(new Social2User(u.code, u.name, u.lv, u.lastLogin, 0, u.iconId, u.nicknameId));
				}
				callback.onSuccess(fetchedUsers);
			}

			@Override
			public void onFailure(int status, byte[] response) {
				super.onFailure(status, response);
				callback.onFailure(status, null);
			}
		};

		connectionManager.post(search);
	}

	/**
	 * The Date constructor treats expiration_date as milliseconds since the epoch.
	 */
	public static Date getExpirationDateOfCurrentRecommendedUsers(GameData gameData) {
		return new Date(gameData.userData.social2_data.expiration_date);
	}

	public static boolean isUpdatedRecommendedUsers(GameData gameData) {
		return gameData.userData.social2_data.recommended_users_are_updated;
	}

	/**
	 * Writes and saves only when the value actually changes, so repeated calls with the same value
	 * cost no save.
	 */
	public static void setRecommendedUsersAreUpdated(boolean isUpdated, GameData gameData) {
		if(gameData.userData.social2_data.recommended_users_are_updated == isUpdated) return;

		gameData.userData.social2_data.recommended_users_are_updated = isUpdated;
		gameData.sessionData.requestSave();
	}

	public static Array<String> getRecommendedUsersIds(GameData gameData) {
		Array<String> list = new Array<>();

		for(String id : gameData.userData.social2_data.recommended_ids) {
			list.add(id);
		}

		return list;
	}

	/**
	 * Both check methods set a one-time flag that nothing here resets; the save is requested only
	 * on the call that flips it.
	 */
	public static void checkVisitedSomeonesValley(GameData gameData) {
		if(gameData.userData.social2_data.has_seen_someones_valley) return;
		gameData.userData.social2_data.has_seen_someones_valley = true;
		gameData.sessionData.requestSave();
	}

	public static void checkFollowedSomeone(GameData gameData) {
		if(gameData.userData.social2_data.has_followed_someone) return;
		gameData.userData.social2_data.has_followed_someone = true;
		gameData.sessionData.requestSave();
	}

	public static boolean hasSeenSomeonesValley(GameData gameData) {
		return gameData.userData.social2_data.has_seen_someones_valley;
	}

	public static boolean hasFollowedSomeone(GameData gameData) {
		return gameData.userData.social2_data.has_followed_someone;
	}

	/**
	 * Reports 0 once the day has changed since last_follow_time but leaves the stored count alone,
	 * since addFollowCountPerDay does the reset. A count of 5 from yesterday reads as 0, and the
	 * next add stores 1.
	 */
	public static int getFollowCountPerDay(GameData gameData) {
		if(isDateChanged(gameData)) return 0;
		return gameData.userData.social2_data.follow_count_per_day;
	}

	public static void addFollowCountPerDay(GameData gameData) {
		if(isDateChanged(gameData)) {
			gameData.userData.social2_data.follow_count_per_day = 0;
		}

		gameData.userData.social2_data.follow_count_per_day++;
		// last_follow_time moves on every add, so the next isDateChanged check measures from this
		// follow.
		gameData.userData.social2_data.last_follow_time = System.currentTimeMillis();
		gameData.sessionData.requestSave();
	}

	/**
	 * DatetimeUtils.isDateChanged compares last_follow_time with now, and day boundaries are
	 * judged in the fixed Asia/Tokyo time zone rather than the device's.
	 */
	private static boolean isDateChanged(GameData gameData) {
		return DatetimeUtils.isDateChanged(
				TimeZone.getTimeZone("Asia/Tokyo"),
				gameData.userData.social2_data.last_follow_time,
				System.currentTimeMillis(),
				1);
	}

	/**
	 * Combines the model's following and follower checks into one status; a code the player
	 * follows that also follows back gives FRIEND.
	 */
	public static Social2UserStatus getSocial2UserStatus(Social2Model social2Model, String code) {
		return Social2UserStatus.of(social2Model.isFollowingUser(code), social2Model.isFollower(code));
	}

	/**
	 * onFailure takes the same type as success. Most callers here pass null, and only follow and
	 * unfollow may pass a Social2Response with an errorResponse.
	 */
	public interface SocialCallback<T> {
		void onSuccess(T response);
		void onFailure(int status, T response);
	}
	
	/**
	 * The code here sets at most one of the two fields: apiResponse on success, errorResponse on a
	 * failure whose body parsed.
	 */
	public static class Social2Response {
		public final ApiResponse apiResponse;
		public final ErrorRes errorResponse;

		Social2Response(ApiResponse apiResponse, ErrorRes errorResponse) {
			this.apiResponse = apiResponse;
			this.errorResponse = errorResponse;
		}
	}
}
