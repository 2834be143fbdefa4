/*
 * Keeps the logged-in user in a static field and serves its fields, falling back to "" or null
 * when no user is loaded. It also tracks which forum threads that user has read, and it edits the
 * user through an editor that works on a copy and writes back on commit. getInstance reloads the
 * static user from DbManager on every call, so reads follow the stored copy, while saveLoginUser
 * updates both the field and the database. Read thread ids sit in a static ordered set backed by
 * UserCacheDbManager, under a key that starts with the current user id. When that key changes, the
 * set is rebuilt from storage.
 */
package com.gallezo.youguo.cache.user;

import android.text.TextUtils;

import com.gallezo.youguo.config.ConfigManager;
import com.gallezo.youguo.entity.user.LoginUserInfoEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.manager.DbManager;
import com.gallezo.youguo.manager.UserCacheDbManager;
import com.gallezo.youguo.util.LogController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LoginUserDbUtils {

    private static final String TAG = "LoginUserDbUtils";
    private static LoginUserDbUtils instance;
    private static LoginUserInfoEntity loginUser;
    private static final int MAX_READ_IDS = 1000;
    /**
     * Holds ids in insertion order and is shared by all callers. Each reload replaces it with a
     * new set rather than clearing it.
     */
    private static Set<String> readThreadIds = new LinkedHashSet<>();
    /**
     * Holds the key the set was last loaded under. Comparing it with a freshly built key shows
     * that the logged-in user has changed.
     */
    private static String readThreadIdsKey;

    private LoginUserDbUtils() {
    }

    public static LoginUserDbUtils getInstance() {
        if (null == instance) {
            instance = new LoginUserDbUtils();
        }
        // Runs on every call, not just the first, so a user saved or cleared through DbManager is
        // seen at once. Any change made directly to loginUser without saving is replaced here.
        loginUser = DbManager.getInstance().getLoginUserInfoEntity();
        return instance;
    }

    /**
     * Builds a fresh set from the current user's key and keeps at most MAX_READ_IDS. For example,
     * 1200 stored ids means the last 1000 in list order are kept.
     */
    private void loadReadThreadIds() {
        readThreadIds = new LinkedHashSet<>();
        readThreadIdsKey = UserCacheDbManager.buildKey("bbs_thread_read_state");
        ArrayList<String> readIds = UserCacheDbManager.getInstance().findAllStrings(readThreadIdsKey);
        if (readIds != null && !readIds.isEmpty()) {
            List<String> readIdList = readIds;
            if (readIds.size() > MAX_READ_IDS) {
                readIdList = readIds.subList(readIds.size() - MAX_READ_IDS, readIds.size());
            }
            HashSet<String> subSet = new LinkedHashSet<>(readIdList);
            readThreadIds.addAll(subSet);
        }
    }

    private void saveLoginUser(LoginUserInfoEntity saveLogin) {
        if (saveLogin == null) return;
        // Sets the field before the database write, so getters on this instance see the new user
        // straight away.
        loginUser = saveLogin;
        DbManager.getInstance().saveOrUpdateLoginUserInfo(loginUser);
    }


    public boolean isLoggedIn() {
        // "gallezo!@#$" is the placeholder id the editor gives a user without info
        return !TextUtils.isEmpty(getUserId()) && !"gallezo!@#$".equals(getUserId());
    }

    /**
     * When no one is logged in, nothing matches, including the placeholder id.
     */
    public boolean isCurrentUser(String userId) {
        if (!isLoggedIn()) {
            return false;
        }

        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        return getUserId().equals(userId);
    }

    public String getGroupTitle() {
        if (loginUser != null && loginUser.getUserInfo() != null) {
            return loginUser.getUserInfo().getGroupTitle();
        }

        return "";
    }

    public String getUserId() {
        if (loginUser != null && loginUser.getUserInfo() != null) {
            return loginUser.getUserInfo().getUserId();
        }

        return "";
    }

    /**
     * Same as getUserId, but returns "" for a guide login.
     */
    public String getNonGuideUserId() {
        if ((loginUser != null && loginUser.getUserInfo() != null) && !loginUser.isGuide()) {
            return loginUser.getUserInfo().getUserId();
        }

        return "";
    }


    public LoginUserInfoEntity getLoginUser() {
        return loginUser;
    }

    public String getPhoneNumber() {
        if (loginUser != null && loginUser.getUserInfo() != null) {
            return loginUser.getUserInfo().getPhoneNumber();
        }

        return "";
    }

    public String getUserPortrait() {
        if (loginUser != null && loginUser.getUserInfo() != null) {
            return loginUser.getUserInfo().getUserPortrait();
        }

        return "";
    }

    public String getUserName() {
        if (loginUser != null && loginUser.getUserInfo() != null) {
            return loginUser.getUserInfo().getUserName();
        }

        return "";
    }

    /**
     * Unlike the user-info getters, this one needs only the login entity, since the token sits on
     * it and not on the user info.
     */
    public String getToken() {
        if (loginUser != null) {
            return loginUser.getToken();
        }

        return "";
    }

    public UserInfoEntity getUserInfo() {
        if (loginUser != null) {
            return loginUser.getUserInfo();
        }

        return null;
    }


    public boolean hasPhoneNumber() {
        return !TextUtils.isEmpty(getPhoneNumber());
    }

    public boolean isBBSThreadRead(String id) {
        LogController.logInfoWithTag(TAG, "isBBSThreadRead() tid = " + id);

        if (TextUtils.isEmpty(id)) {
            LogController.warnWithTag(TAG, "isBBSThreadRead() failed," +
                    "tid is null.");
            return false;
        }

        // Reloads when the set is empty or the key no longer matches the current user. An empty
        // set is reread on each call, so a user with no read threads goes to storage every time.
        if (readThreadIds == null || readThreadIds.isEmpty()
                || !UserCacheDbManager.buildKey("bbs_thread_read_state").equals(readThreadIdsKey)) {
            loadReadThreadIds();
        }

        return readThreadIds.contains(id);
    }

    /**
     * Example: with 1000 ids stored, marking a new one saves 1001. The next load keeps the last
     * 1000, dropping the oldest. The list is saved with no max age.
     */
    public void markBBSThreadRead(String id) {
        LogController.logInfoWithTag(TAG, "onBBSThreadRead() id = " + id);
        if (TextUtils.isEmpty(id)) {
            LogController.warnWithTag(TAG, "onBBSThreadRead() failed, thread id is null ");
            return;
        }

        if (readThreadIds == null || readThreadIds.isEmpty()
                || !UserCacheDbManager.buildKey("bbs_thread_read_state").equals(readThreadIdsKey)) {
            loadReadThreadIds();
        }

        // Duplicates return before the write, so storage is touched only for new ids.
        if (readThreadIds.contains(id)) return;

        readThreadIds.add(id);
        // The list keeps insertion order, newest last. This order decides which ids survive the
        // 1000 cut on load.
        UserCacheDbManager.getInstance().saveOrUpdateStrings(
                UserCacheDbManager.buildKey("bbs_thread_read_state"),
                new ArrayList<>(readThreadIds)
        );
    }


    /**
     * Leaves the static loginUser and the read-id set as they are. getInstance rereads loginUser
     * from DbManager on its next call.
     */
    public void clearLoginCache() {
        DbManager.getInstance().clearLoginUser();
    }

    /**
     * The counts go to ConfigManager under fixed keys that do not include the user id, so they are
     * shared across logins.
     */
    public void updateMessageCounts(int mainCount, int interactiveCount, int systemCount) {
        LogController.logInfoWithTag(TAG, "updateUserMessageCount () "
                + "mainCount=" + mainCount
                + ",interactiveCount" + interactiveCount
                + ",systemCount" + systemCount
        );

        ConfigManager.getInstance().putInt("key_new_message_total_count", mainCount);
        ConfigManager.getInstance().putInt("key_new_message_interactive_count", interactiveCount);
        ConfigManager.getInstance().putInt("key_new_message_system_count", systemCount);
    }
 
    /**
     * Creating an empty entity when none is loaded gives the editor a non-null object to copy.
     * Because the editor works on a deep copy, setters change nothing until commit.
     */
    public UserInfoEditor editLoginUser() {
        if (loginUser == null) {
            loginUser = new LoginUserInfoEntity();
        }

        return new UserInfoEditor(loginUser);
    }

    /**
     * Builder over a deep clone of the login entity. Setters return this for chaining and change
     * either the login part (token, login time) or the user part. commit writes both back through
     * saveLoginUser.
     */
    public class UserInfoEditor {
        private LoginUserInfoEntity loginInfo;
        private UserInfoEntity userInfo = null;

        private UserInfoEditor(LoginUserInfoEntity login) {
            try {
                loginInfo = (LoginUserInfoEntity) login.deepClone();
                userInfo = loginInfo.getUserInfo();
                // A login without user info gets a new one with the placeholder id, which
                // isLoggedIn treats as logged out until setUserId replaces it.
                if (null == userInfo) {
                    userInfo = new UserInfoEntity();
                    userInfo.setUserId("gallezo!@#$");
                }
            } catch (Exception e) {
                LogController.errorWithTag(TAG, "Editor() e = " + e.toString());
            }
        }

        private UserInfoEntity resolveUserInfo() {
            if (loginInfo == null || loginInfo.getUserInfo() == null) {
                return new UserInfoEntity();
            }
            return loginInfo.getUserInfo();
        }

        /**
         * Reattaches userInfo because it may be a new object not yet linked to loginInfo. Calling
         * commit again saves the same copy again.
         */
        public void commit() {
            loginInfo.setUserInfo(userInfo);
            saveLoginUser(loginInfo);
        }

        public UserInfoEditor setAttentionCount(int count) {
            userInfo.setAttentionCount(count);
            return this;
        }

        public UserInfoEditor setBirth(String birth) {
            userInfo.setBirth(birth);
            return this;
        }

        public UserInfoEditor setFavCount(int count) {
            userInfo.setFavCount(count);
            return this;
        }

        public UserInfoEditor setGroupTitle(String groupTitle) {
            userInfo.setGroupTitle(groupTitle);
            return this;
        }

        public UserInfoEditor setLeader(boolean leader) {
            userInfo.setLeader(leader);
            return this;
        }

        public UserInfoEditor setLoginTime(long time) {
            loginInfo.setLoginTime(time);
            return this;
        }

        public UserInfoEditor setPhoneNumber(String phoneNumber) {
            userInfo.setPhoneNumber(phoneNumber);
            return this;
        }

        public UserInfoEditor setPublishCount(int count) {
            userInfo.setPublishCount(count);
            return this;
        }

        public UserInfoEditor setToken(String token) {
            loginInfo.setToken(token);
            return this;
        }

        public UserInfoEditor setUserCityID(String userCityID) {
            userInfo.setUserCityID(userCityID);
            return this;
        }

        public UserInfoEditor setUserGender(String gender) {
            userInfo.setUserGender(gender);
            return this;
        }

        public UserInfoEditor setUserId(String userId) {
            userInfo.setUserId(userId);
            return this;
        }

        public UserInfoEditor setUserName(String userName) {
            userInfo.setUserName(userName);
            return this;
        }

        public UserInfoEditor setUserPortrait(String userPortrait) {
            userInfo.setUserPortrait(userPortrait);
            return this;
        }
    }


}
