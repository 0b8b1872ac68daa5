/*
 * Builds and keeps three lists of Social2User: followed users, followers and recommended users.
 * Each user carries a relationship status: 0 none, 1 followed only, 2 follower only, 3 both. The
 * constructor fills the lists once, from the session code arrays and a cache snapshot supplied by
 * Social2DataManager. Profile data arriving later is merged into existing entries through the
 * update methods. Follow and unfollow changes go through addFollowingUser and removeFollowingUser,
 * which change both the list and sessionData.followingCodeArray and then recompute status. Cache
 * hits reuse the cached object, so the same Social2User instance can sit in several lists, and a
 * status written through one list shows in the others.
 */
package com.tallerex.kasukabecity.scene.social.model;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.scene.social.Social2DataManager;

public class Social2Model {
    /**
     * Passing Social2User.class makes the libGDX Array keep a typed backing array instead of
     * Object[].
     */
    private final Array<Social2User> recommendedUsers = new Array<Social2User>(Social2User.class);
    private final Array<Social2User> followingUsers = new Array<Social2User>(Social2User.class);
    private final Array<Social2User> followerUsers = new Array<Social2User>(Social2User.class);

    /**
     * Source of the session code arrays that construction reads and that follow changes write back
     * to.
     */
    private GameData gameData;

    public Social2Model(GameData gameData) {
        this.gameData = gameData;
        // Has to run after gameData is assigned, because every step reads gameData.sessionData.
        this.initSocialUsersByUsingSessionData();
    }

    private void initSocialUsersByUsingSessionData() {
        // 全ユーザが格納されたHashMapのスナップショット（キャッシュされている可能性があるもの）を取得
        ObjectMap<String, Social2User> cache = Social2DataManager.getSnapshotOfDBProxyCache(gameData);

        // フォローユーザ追加
        for (String followCode : gameData.sessionData.followingCodeArray) {
            // On a cache hit the cached instance itself is added and its status overwritten, so
            // the snapshot's object is changed in place.
            Social2User user = cache.get(followCode);
            // Status comes from membership in the session code arrays, not from the lists being
            // built.
            int status = calcStatusFromSessionData(followCode);
            if (user != null) {
                // キャッシュがあれば、内容書き換え
                user.status = status;
                followingUsers.add(user);
            } else {
                // キャッシュがなければ、当該ユーザを新規作成する.プロフィール情報は後から与えられる
                user = new Social2User(followCode, null, 0, 0, status, 0, 0);
                followingUsers.add(user);
            }
        }

        // フォロワーユーザ追加
        Array<String> followerCode = new Array<String>();
        // Followers come from two session arrays joined in order, so a code listed in both arrays
        // produces two follower entries.
        followerCode.addAll(gameData.sessionData.followerCodeArray);
        followerCode.addAll(gameData.sessionData.followerCodeArray2);
        for (String follower : followerCode) {
            Social2User user = cache.get(follower);
            int status = calcStatusFromSessionData(follower);
            if (user != null) {
                // キャッシュがあれば、内容書き換え
                user.status = status;
                followerUsers.add(user);
            } else {
                // キャッシュがなければ、当該ユーザを新規作成する.プロフィール情報は後から与えられる
                user = new Social2User(follower, null, 0, 0, status, 0, 0);
                followerUsers.add(user);
            }
        }

        // おすすめユーザ追加
        for (String code : Social2DataManager.getRecommendedUsersIds(gameData)) {
            Social2User user = cache.get(code);
            int status = calcStatusFromSessionData(code);
            if (user != null) {
                // キャッシュがあれば、内容書き換え
                user.status = status;
                recommendedUsers.add(user);
            } else {
                // キャッシュがなければ、当該ユーザを新規作成する.プロフィール情報は後から与えられる
                user = new Social2User(code, null, 0, 0, status, 0, 0);
                recommendedUsers.add(user);
            }
        }
    }

    /**
     * contains with identity false compares by equals; for example a code in followingCodeArray
     * and in followerCodeArray2 gives isFollowing and isFollower true and so returns 3.
     */
    private int calcStatusFromSessionData(String code) {
        Array<String> following = gameData.sessionData.followingCodeArray;
        boolean isFollowing = following.contains(code, false);
        boolean isFollower = gameData.sessionData.followerCodeArray.contains(code, false)
                || gameData.sessionData.followerCodeArray2.contains(code, false);
        if (isFollower && isFollowing) {
            return 3;
        } else if (isFollower && !isFollowing) {
            return 2;
        } else if (!isFollower && isFollowing) {
            return 1;
        } else {
            return 0;
        }
    }

    //*** 以下、getter/setterでの管理対応


    public Array<Social2User> getFollowers(boolean shared) {
        // With shared true the live internal array is returned, and changes to it change the
        // model; with false a new Array holds the same Social2User references, so edits to those
        // objects still show in the model.
        return shared ? followerUsers : new Array<Social2User>(followerUsers);
    }

    public Array<Social2User> getFollowingUsers(boolean shared) {
        return shared ? followingUsers : new Array<Social2User>(followingUsers);
    }

    public Array<Social2User> getRecommendedUsers(boolean shared) {
        return shared ? recommendedUsers : new Array<Social2User>(recommendedUsers);
    }

    /**
     * Code で検索し、Follower一覧に存在するか確認する.
     */
    public boolean isFollower(String code) {
        for (Social2User follower : followerUsers) {
            if (follower.code.equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Code で検索し、following一覧に存在するか確認する.
     */
    public boolean isFollowingUser(String code) {
        for (Social2User following : followingUsers) {
            if (following.code.equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 過去に保存されたFollowers一覧について、データを更新します.
     * プロフィールデータ一覧内に同じユーザIDがあるかどうかをチェックして、あれば情報が新しいものに書き換えます.
     *
     * @param followerProfileData 新しいデータ
     */
    public void updateExistingFollowersData(ObjectMap<String, Social2User> followerProfileData) {
        // Only keys that match an existing follower are used, other keys are ignored; only name,
        // level and login are copied, while status, iconId and nicknameId keep their values.
        for (ObjectMap.Entry<String, Social2User> e : followerProfileData) {
            for (Social2User existUser : followerUsers) {
                if (existUser.code.equals(e.key)) {
                    // 既存のユーザと一致させる
                    Social2User targetUser = e.value;
                    existUser.name = targetUser.name;
                    existUser.level = targetUser.level;
                    existUser.login = targetUser.login;
                    // The break stops at the first entry with a matching code, so a second entry
                    // with the same code keeps its old data.
                    break;
                }
            }
        }
    }

    /**
     * 過去に保存されたfollowing一覧について、データを更新します.
     * プロフィールデータ一覧内に同じユーザIDがあるかどうかをチェックして、あれば情報が新しいものに書き換えます.
     *
     * @param followingProfileData 新しいデータ
     */
    public void updateExistingFollowingsData(ObjectMap<String, Social2User> followingProfileData) {
        for (ObjectMap.Entry<String, Social2User> e : followingProfileData) {
            for (Social2User existUser : followingUsers) {
                if (existUser.code.equals(e.key)) {
                    // 既存のユーザと一致させる
                    Social2User targetUser = e.value;
                    existUser.name = targetUser.name;
                    existUser.level = targetUser.level;
                    existUser.login = targetUser.login;
                    break;
                }
            }
        }
    }

    /**
     * 過去に保存されたRecommended User一覧について、データを更新します.
     * プロフィールデータ一覧内に同じユーザIDがあるかどうかをチェックして、あれば情報が新しいものに書き換えます.
     *
     * @param recommendedUserProfileData 新しいデータ
     */
    public void updateExistingRecommendedUsersData(ObjectMap<String, Social2User> recommendedUserProfileData) {
        for (ObjectMap.Entry<String, Social2User> e : recommendedUserProfileData) {
            for (Social2User existUser : recommendedUsers) {
                if (existUser.code.equals(e.key)) {
                    // 既存のユーザと一致させる
                    Social2User targetUser = e.value;
                    existUser.name = targetUser.name;
                    existUser.level = targetUser.level;
                    existUser.login = targetUser.login;
                    break;
                }
            }
        }
    }

    /**
     * フォロー中のユーザを追加する.
     * セッションデータへの書き込みも行う.
     */
    public void addFollowingUser(Social2User user) {
        // The model is updated before the session; each step checks for the code itself, so
        // calling this twice for one user adds nothing the second time.
        addFollowingUserToModelData(user);
        addFollowingUserToSessionData(user);
    }

    /**
     * フォロー中のユーザを追加する.
     * 同じコードのユーザが既に存在した場合は何もしない.
     * Status は自動で補完される.
     */
    private void addFollowingUserToModelData(Social2User user) {
        // 同一チェック
        for (Social2User u : followingUsers) {
            if (u.code.equals(user.code)) {
                return;
            }
        }
        followingUsers.add(user);
        // Status is set after the add so follower membership counts; for example, a user already
        // among the followers becomes 3 on both entries.
        updateStatus(user);
    }

    //*** 以下、セッションデータ変更対応

    /**
     * セッションデータに対して、フォロー中ユーザの一覧に追加する
     * 既に存在した場合は何もしない.
     */
    private void addFollowingUserToSessionData(Social2User user) {
        // 同一チェックを必ず行う.同一の場合は何もしない.
        for (String u : gameData.sessionData.followingCodeArray) {
            if (u.equals(user.code)) {
                return;
            }
        }
        // This write is what calcStatusFromSessionData reads when a later model is built.
        gameData.sessionData.followingCodeArray.add(user.code);
    }

    /**
     * フォロー中ユーザを消す
     */
    public void removeFollowingUser(Social2User user) {
        // モデルデータ上書き
        for (Social2User u : followingUsers) {
            if (u.code.equals(user.code)) {
                followingUsers.removeValue(u, false);
            }
        }
        // Called after removal, so the user is no longer found among followed users: status
        // becomes 2 if they are a follower, otherwise 0.
        updateStatus(user);
        // セッションデータへの書き込み
        gameData.sessionData.followingCodeArray.removeValue(user.code, false);
    }

    /**
     * ユーザコードから、ステータス情報を取得する.
     * そもそも存在しない場合は、何もSocial状況にないとして処理する.
     *
     * @param code : ユーザコード
     * @return : 見つからなかった場合は０になる.
     */

    public int getStatusOf(String code) {
        // フォローユーザを検索
        for (Social2User following : followingUsers) {
            // Followed users are searched before followers; because updateStatus writes the same
            // value to both entries, the order only matters if the two were set differently.
            if (following.code.equals(code)) {
                return following.status;
            }
        }
        // フォロワーユーザを検索
        for (Social2User followers : followerUsers) {
            if (followers.code.equals(code)) {
                return followers.status;
            }
        }
        // 見つかった場合はそのユーザのステータスを
        // 見つからなかった場合はゼロ
        return 0;
    }

    /**
     * 指定したユーザコードに対し、フラグステータスを割り当てる.
     *
     * @param user : 対象
     */
    private void updateStatus(Social2User user) {
        // フォローユーザを検索
        Social2User targetFollowingUser = null;
        // Takes the first entry with the code in each list; these matches decide which entries
        // receive the new status.
        for (Social2User following : followingUsers) {
            if (following.code.equals(user.code)) {
                targetFollowingUser = following;
                break;
            }
        }
        // フォロワーユーザを検索
        Social2User targetFollowerUser = null;
        for (Social2User followers : followerUsers) {
            if (followers.code.equals(user.code)) {
                targetFollowerUser = followers;
                break;
            }
        }

        // デフォルトステータス
        int resultStatus = 0;

        // フォローユーザのみ、フォロワーだけ、それ以外
        if (targetFollowingUser != null && targetFollowerUser != null) {
            // Both found: the followed entry and the follower entry both get 3.
            resultStatus = 3;
            targetFollowingUser.status = 3;
            targetFollowerUser.status = 3;
        } else if (targetFollowingUser == null && targetFollowerUser != null) {
            resultStatus = 2;
            targetFollowerUser.status = 2;
        } else if (targetFollowingUser != null && targetFollowerUser == null) {
            resultStatus = 1;
            targetFollowingUser.status = 1;
        } else {
            resultStatus = 0;
        }

        // 渡した対象にも反映させておく
        user.status = resultStatus;

        // おすすめユーザについては、おすすめ一覧に本体があるが、
        // ステータスも合わせて変更しておく
        for (Social2User u : recommendedUsers) {
            // Every recommended entry with this code is updated, since there is no break, keeping
            // it in step with the other lists.
            if (u.code.equals(user.code)) {
                u.status = resultStatus;
            }
        }
    }

}
