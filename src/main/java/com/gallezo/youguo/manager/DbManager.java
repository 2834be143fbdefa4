/*
 * Keeps one SQLite database per host type holding the logged-in user's simple row, that user's
 * details row and a table of per-class cached data, and keeps an in-memory LoginUserInfoEntity in
 * step with them. init must run before anything else, because every method uses the static db it
 * sets. It opens the database through Database.create, whose upgrade callback may recover a user
 * from old tables, then creates the three tables, then seeds the in-memory user through
 * initLoginUserTable. Later writes go through saveOrUpdateLoginUserInfo, deleteLoginUserTable and
 * the cache methods, which post EventManager events so subscribers see user or cache changes.
 */
package com.gallezo.youguo.manager;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.gallezo.youguo.YGApplication;
import com.gallezo.youguo.entity.UserCacheDataEntity;
import com.gallezo.youguo.entity.user.LoginUserInfoEntity;
import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.cache.user.table.LoginUserDetailsTable;
import com.gallezo.youguo.cache.user.table.LoginUserSimpleTable;
import com.gallezo.youguo.cache.user.table.UserCacheDataTable;
import com.gallezo.youguo.util.LogController;

import java.util.ArrayList;

import lib.db.Database;
import lib.db.ex.DbException;
import lib.db.orm.query.Selector;
import lib.db.orm.query.WhereBuilder;

public class DbManager {

    private static final String TAG = "YGDbManager";

    /**
     * Version handed to Database.create; the upgrade callback acts only when the stored version is
     * lower than the new one and equals 1.
     */
    private static final int DB_VERSION = 1;
    /**
     * Base file name; non-production host types append the host suffix in init, so each host type
     * keeps its own file.
     */
    private static final String DB_NAME = "ika_youguo";

    /**
     * Created on first call to getInstance.
     */
    private static DbManager instance;
    /**
     * Static, so every instance method shares it; init replaces it each time it runs.
     */
    private static Database db;

    /**
     * This is the last simple row written or read. saveOrUpdateLoginUserInfo compares against it
     * so an unchanged simple row is not rewritten.
     */
    private LoginUserSimpleTable cachedUserSimpleDb = null;


    /**
     * In-memory current user. getLoginUserInfoEntity returns it as soon as it is set instead of
     * re-reading the tables, so every writer must keep it in step with the tables.
     */
    private LoginUserInfoEntity loginUserInfoEntity;

    /**
     * Table names that survive the v1 upgrade: upgradeDbFromV1 drops every other non-system table
     * it lists. init refills this before opening the database because the upgrade callback reads
     * it.
     */
    private ArrayList<String> legacyTableNames =new ArrayList<>();
    /**
     * The upgrade callback sets this during Database.create, and initLoginUserTable consumes it
     * right after. It is reset on each init so an earlier result is not reused.
     */
    private LoginUserSimpleTable upgradedUserSimpleDb = null;

    /**
     * Private so that getInstance is the only way to obtain one.
     */
    private DbManager() {

    }

    // 创建默认的用户基本信息DB
    private LoginUserSimpleTable createDefaultUserSimpleDb() {
        // Builds a simple row carrying only the default-user uid marker, used whenever no real
        // user is known; queryUnUsedUserTableData and upgradeDbFromV1 skip rows with this uid.
        LoginUserSimpleTable userSimpleDb = new LoginUserSimpleTable();
        userSimpleDb.setUid("gallezo!@#$");// 标记为默认用户
        return userSimpleDb;
    }

    /**
     * Not synchronized; the instance is created on the first call and reused after that.
     */
    public static DbManager getInstance() {
        if (DbManager.instance == null) {
            DbManager.instance = new DbManager();
        }
        return DbManager.instance;
    }

    /**
     * Ensures loginUserInfoEntity is set once init finishes. A user already in memory or in the
     * tables wins. Otherwise the row recovered by the upgrade is stored, or the default row if
     * there is none, through saveOrUpdateUserSimpleDb. On a DbException the default user is kept
     * only in memory, so every normal return leaves the field non-null.
     */
    private synchronized void initLoginUserTable(LoginUserSimpleTable userSimpleDb) {
        LogController.logInfoWithTag(TAG, "initLoginUserTable() userSimpleDb = " + userSimpleDb);
        try {
            loginUserInfoEntity = getLoginUserInfoEntity();

            if (loginUserInfoEntity != null) {
                return;
            }

            if (userSimpleDb != null) {
                loginUserInfoEntity = new LoginUserInfoEntity(userSimpleDb, null);
                // saveOrUpdateUserSimpleDb also records the row in cachedUserSimpleDb, so a later
                // saveOrUpdateLoginUserInfo with an equal row skips the rewrite.
                saveOrUpdateUserSimpleDb(userSimpleDb);
            }
            else {
                // 初始化默认用户信息
                LoginUserSimpleTable simpleTable = createDefaultUserSimpleDb();
                loginUserInfoEntity = new LoginUserInfoEntity(simpleTable, null);
                saveOrUpdateUserSimpleDb(simpleTable);
            }
        } catch (DbException e) {
            LogController.errorWithTag(TAG, "initLoginUserTable failed, " + e.toString());
            // 初始化默认用户信息
            loginUserInfoEntity = new LoginUserInfoEntity(createDefaultUserSimpleDb(), null);
        }
    }

    /**
     * 查询用户缓存数据
     */
    private UserCacheDataTable findUserCacheData(String cacheName, String cacheTag, long cacheTimeout) {
        // Matches on cacheName and returns the first row, or null when nothing matches or the
        // query fails.
        Selector query = Selector.from(UserCacheDataTable.class);
        WhereBuilder where = WhereBuilder.create("cacheName", "=", cacheName);

        // With an empty tag, any row of that cacheName can match, whatever its tag.
        if (!TextUtils.isEmpty(cacheTag)) {
            where.and("cacheTag", "=", cacheTag);
        }

        // Example: a cacheTimeout of 60000 at time 1000000 keeps only rows whose cacheTime is
        // above 940000; a zero or negative timeout accepts rows of any age.
        if (cacheTimeout > 0) {
            where.and("cacheTime", ">", System.currentTimeMillis() - cacheTimeout);
        }
        query.setWhere(where);

        UserCacheDataTable userCacheDataTable = null;
        try {
            userCacheDataTable = (UserCacheDataTable) db.findFirst(query);
        } catch (DbException e) {
        	LogController.debugWithTag(TAG, "saveOrUpdateUserCacheData() query cache failed,"
                    + "error : " + e.toString());
        }

        LogController.logInfoWithTag(TAG, "isExistUserCacheData()  isExist = " + (userCacheDataTable != null));

        return userCacheDataTable;
    }


    /**
     * An empty uid gives false without a query. A query failure is logged and also reads as false,
     * which sends saveOrUpdateUserDetailsDb to the insert branch.
     */
    private synchronized boolean isExistUserDetailsDb(String uid) {

        if (TextUtils.isEmpty(uid)) {
            return false;
        }

        Selector query = Selector.from(LoginUserDetailsTable.class).where("uid", "=", uid);

        LoginUserDetailsTable detailsTable = null;
        try {
            detailsTable = (LoginUserDetailsTable) db.findFirst(query);
        } catch (DbException e) {
            LogController.errorWithTag(TAG, "isExistUserDetailsDb query failed," + e.toString());
        }

        return (detailsTable != null);
    }


    /**
     * Like isExistUserDetailsDb, but the found row must also have a uid. A failure reads as
     * absent, and saveOrUpdateUserSimpleDb then clears the table before inserting.
     */
    private synchronized boolean isExistUserSimpleDb(String uid) {

        if (TextUtils.isEmpty(uid)) {
            return false;
        }

        Selector query = Selector.from(LoginUserSimpleTable.class).where("uid", "=", uid);

        LoginUserSimpleTable simpleTable = null;
        try {
            simpleTable = (LoginUserSimpleTable) db.findFirst(query);
        } catch (DbException e) {
            LogController.errorWithTag(TAG, "isExistUserSimpleDb query failed," + e.toString());
        }

        return simpleTable != null && simpleTable.hasUid();
    }

    /**
     * Reads the first row of an old user table through raw SQL, only for names starting with
     * loginUserInfov, and copies its uid, name, phone, token and login time into a new simple row.
     * Returns null for a null database, a rejected name, an empty table, a null or default-marker
     * uid, or a query error. The cursor is closed on every path.
     */
    private LoginUserSimpleTable queryUnUsedUserTableData(Database sqlDb, String tableName) {
        LogController.logInfoWithTag(TAG, "queryUnUsedUserTableData table = " + tableName);

        if (sqlDb == null || TextUtils.isEmpty(tableName) || !tableName.startsWith("loginUserInfov")) {
            return null;
        }

        LoginUserSimpleTable userSimpleTable = null;
        Cursor cursor = null;
        try {
            cursor = sqlDb.execQuery("select  user_id,bbs_uid,user_name,phone_number," +
                    "token,loginTime from " + tableName);

            if (cursor != null && cursor.moveToFirst()) {
                // Columns are read by position, so indexes 0 and 2 to 5 must stay in step with the
                // order in the select string.
                String uidTemp = cursor.getString(0);
                String userName = cursor.getString(2);
                String phone = cursor.getString(3);
                String token = cursor.getString(4);
                long loginTime = cursor.getLong(5);

                // Rows that still carry the default-user marker are not treated as a logged-in
                // user.
                if (uidTemp != null && !uidTemp.equals("gallezo!@#$")) {
                    // 数据兼容，table存在uid有效的数据，即登录用户信息
                    userSimpleTable = new LoginUserSimpleTable();
                    userSimpleTable.setUid(uidTemp);
                    userSimpleTable.setUserName(userName);
                    userSimpleTable.setPhoneNumber(phone);
                    userSimpleTable.setToken(token);
                    userSimpleTable.setLoginTime(loginTime);
                }
            }

        } catch (DbException e) {
            LogController.errorWithTag(TAG, "queryUnUsedUserTableData failed, table = "
                    + tableName + ", " + e.toString());
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return userSimpleTable;
    }

    /**
     * Reports failure as false instead of throwing. The parameter shadows the static field, which
     * is why the field is qualified as DbManager.db.
     */
    private synchronized boolean saveEntityInDb(Object db) {
        try {
            DbManager.db.save(db);
            return true;
        } catch (DbException e) {
            LogController.errorWithTag(TAG, "saveEntityInDb()  failed, db = "
                    + db + ",error = " + e.toString());
            return false;
        }
    }

    /**
     * 保存或更新用户详情信息
     */
    private boolean saveOrUpdateUserDetailsDb(LoginUserDetailsTable userDetailsTable) throws DbException {
        // A null details row counts as nothing to save. Otherwise the uid decides between update
        // and insert, and errors from either reach the caller as DbException.
        if (userDetailsTable == null) {
            return false;
        }

        if (isExistUserDetailsDb(userDetailsTable.getUid())) {
            DbManager.db.update(userDetailsTable, WhereBuilder.create("uid", "=", userDetailsTable.getUid()));
        } else {
            DbManager.db.save(userDetailsTable);
        }

        return true;
    }

    /**
     * 保存或更新用户简要信息
     */
    private boolean saveOrUpdateUserSimpleDb(LoginUserSimpleTable userSimpleTable) throws DbException {
        // Rows without a uid are refused. A uid not yet stored wipes the whole simple table before
        // the insert, so after an insert here the table holds just this row.
        if (userSimpleTable == null || !userSimpleTable.hasUid()) {
            return false;
        }

        if (isExistUserSimpleDb(userSimpleTable.getUid())) {
            DbManager.db.update(userSimpleTable, WhereBuilder.create("uid", "=", userSimpleTable.getUid()));
        } else {
            DbManager.db.deleteAll(LoginUserSimpleTable.class);
            DbManager.db.save(userSimpleTable);
        }

        // 缓存UserSimpleTable
        cachedUserSimpleDb = userSimpleTable;

        return true;
    }

    /**
     * Runs inside the upgrade callback on the raw database. It lists the tables, looks for the
     * first old user table with a real uid, then drops every listed table not named in
     * legacyTableNames, and returns the recovered row or null. Names starting with android or
     * sqlite are never listed, so system tables survive.
     */
    private LoginUserSimpleTable upgradeDbFromV1(Database sqlDb) {

        ArrayList<String> tables = null;
        Cursor cursor = null;
        LoginUserSimpleTable simpleTable =null;

        try {
            // 1. 查询数据库中所有的table
            cursor = sqlDb.execQuery("select Name from sqlite_master where type='table' order by Name desc");
            // Names come back in descending order, so with several old user tables the last by
            // name is tried first, e.g. loginUserInfov3 before loginUserInfov2.
            if (cursor != null && cursor.moveToFirst()) {

                tables = new ArrayList<String>(cursor.getCount());
                do {
                    String table = cursor.getString(0);
                    if (!TextUtils.isEmpty(table) && !table.startsWith("android")
                            && !table.startsWith("sqlite")) {

                        tables.add(table);
                    }
                } while (cursor.moveToNext());
            }
        }
        catch (DbException e) {
            LogController.errorWithTag(TAG, "upgradeDbFromV1 failed, " + e.toString());
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (tables != null && tables.size() > 0) {
            // 2. 数据兼容，查询是否有可用的用户数据
            for (int i = 0; i < tables.size(); i++) {
                // queryUnUsedUserTableData returns null for any name that does not start with
                // loginUserInfov, so the other tables cost only a log line.
                LoginUserSimpleTable tableData = queryUnUsedUserTableData(sqlDb, tables.get(i));
                if (tableData != null && tableData.hasUid()) {
                    if (!tableData.getUid().equals("gallezo!@#$")) {
                        // 存在可用的用户信息，跳出当前循环
                        simpleTable = tableData;
                        break;
                    }
                }
            }
        }

        // 3. 排除当前使用的table
        if (tables != null) {
            // This runs after the search, so the user tables read above are dropped too unless
            // legacyTableNames names them.
            tables.removeAll(legacyTableNames);
        }

        // 4. 删除旧的数据表
        if (tables != null && tables.size() > 0) {
            for (int i = 0; i < tables.size(); i++) {
                String sql = "drop table " + tables.get(i);
                try {
                    // Each drop has its own try, so one failure does not stop the rest of the
                    // list.
                    sqlDb.execNonQuery(sql);
                } catch (DbException e) {
                    LogController.errorWithTag(TAG, "upgradeDbFromV1 drop unused table failed, " + e.toString());
                }
            }
        }
        return simpleTable;
    }




    /**
     * Deletes every cache row regardless of tag or age, and posts DELETE_ALL for
     * UserCacheDataEntity only if the delete did not throw.
     */
    public void clearCache() {
        LogController.logInfoWithTag(TAG, "clearCache()");
        try {
            DbManager.db.deleteAll(UserCacheDataTable.class);

            EventManager.post(new EventEntity(UserCacheDataEntity.class, EventType.DELETE_ALL));
        } catch (DbException e) {
            LogController.errorWithTag(TAG, "clearCache() failed, " + e.toString());
        }
    }


    /**
     * 清理到期用户缓存数据
     */
    protected synchronized void clearUserCacheTimeout() {
        // Deletes rows whose expires time has passed while keeping rows with maxAge 0 or less;
        // e.g. expires 5000 with maxAge 0 survives at time 9000.
        LogController.logInfoWithTag(TAG, "clearUserCacheTimeout()");

        WhereBuilder where = WhereBuilder.create("expires", "<", System.currentTimeMillis());
        where.and("maxAge", ">", 0); // 不缓存的数据不清理

        try {
            DbManager.db.delete(UserCacheDataTable.class, where);
        } catch (DbException e) {
            LogController.errorWithTag(TAG, "clearUserCacheTimeout() failed,"
                + "error : " + e.toString());
        }

    }


    /**
     * Empties both user tables, resets memory to the default user and posts UPDATE only when the
     * default row was saved. If a deleteAll throws, the in-memory user is left unchanged.
     */
    public synchronized void deleteLoginUserTable() {
        LogController.logInfoWithTag(TAG, "deleteLoginUserTable()");

        try {
            DbManager.db.deleteAll(LoginUserSimpleTable.class);
            DbManager.db.deleteAll(LoginUserDetailsTable.class);
            LoginUserSimpleTable simpleTable = createDefaultUserSimpleDb();
            loginUserInfoEntity = new LoginUserInfoEntity(simpleTable, null);

            // A plain insert with no existence check is enough here because the table was just
            // emptied.
            boolean isSuccess = saveEntityInDb(simpleTable);
            if (isSuccess) {
                EventManager.post(new EventEntity(LoginUserInfoEntity.class,
                        EventType.UPDATE, loginUserInfoEntity));
            }
        } catch (DbException e) {
            LogController.errorWithTag(TAG, "deleteLoginUserTable failed, " + e.toString());
        }

    }

    /**
     * Returns the in-memory user when set. Otherwise it loads the first simple row and, only if
     * that row has a uid, the details row with the same uid, which may be absent. Both are cached
     * in memory and the simple row in cachedUserSimpleDb. Returns null for an empty table, a row
     * with no uid or a failed query.
     */
    public synchronized LoginUserInfoEntity getLoginUserInfoEntity() {
        if (loginUserInfoEntity != null) {
            return loginUserInfoEntity;
        }

        Selector query = Selector.from(LoginUserSimpleTable.class);

        LoginUserSimpleTable simpleTable = null;
        try {
            simpleTable = (LoginUserSimpleTable) db.findFirst(query);
            if (simpleTable != null && simpleTable.hasUid()) {
                query = Selector.from(LoginUserDetailsTable.class).where("uid", "=", simpleTable.getUid());
                LoginUserDetailsTable detailsTable = (LoginUserDetailsTable) db.findFirst(query);

                cachedUserSimpleDb = simpleTable;
                loginUserInfoEntity = new LoginUserInfoEntity(simpleTable, detailsTable);
            }
        } catch (DbException e) {
            LogController.warnWithTag(TAG, "getLoginUserInfoEntity query UserInfoTable failed,"
                    + e.toString());
        }

        return loginUserInfoEntity;
    }

    /**
     * Order matters here. legacyTableNames and upgradedUserSimpleDb are set before Database.create
     * because its upgrade callback reads and writes them. initLoginUserTable runs last so it sees
     * the upgrade result and the created tables.
     */
    public void init(Context ctx) {
        legacyTableNames.clear();

        legacyTableNames.add("usersimplev1_602_180326");
        legacyTableNames.add("userdetailsv11_615_190819");
        legacyTableNames.add("usercachedatav320170620");

        upgradedUserSimpleDb = null; //reset

        // The production host uses DB_NAME as it is; any other host type appends its host suffix,
        // so switching hosts opens a different file.
        DbManager.db = Database.create(ctx, YGApplication.getInstance().getHostType() == HostManager.HostType.PRO
                ? DB_NAME : DB_NAME + YGApplication.getInstance().getHostSuffix(),
                DB_VERSION, (sqlDb, oldVersion, newVersion) -> {
                    // Only an upgrade from version 1 is handled; any other pair of versions is
                    // just logged.
                    if (newVersion > oldVersion) {
                        if (oldVersion == 1) {
                            upgradedUserSimpleDb = upgradeDbFromV1(sqlDb);
                        }
                    }

                    LogController.logInfoWithTag(TAG, "initDb--onUpgrade() "
                        + "oldVersion = " + oldVersion + " | newVersion = " + newVersion);
                }
        );
        DbManager.db.setAutoIdEnabled(true);
        DbManager.db.setDebug(YGApplication.getInstance().isDebug());

        // Each table is created in its own try so that one failure does not stop the others.
        try {
            DbManager.db.createTable(LoginUserSimpleTable.class);
        } catch (DbException e) {
            LogController.errorWithTag(TAG, "Create LoginUserSimpleTable failed, " + e.toString());
        }

        try {
            DbManager.db.createTable(LoginUserDetailsTable.class);
        } catch (DbException e) {
            LogController.errorWithTag(TAG, "Create LoginUserDetailsTable failed, " + e.toString());
        }

        try {
            DbManager.db.createTable(UserCacheDataTable.class);
        } catch (DbException e) {
            LogController.errorWithTag(TAG, "Create UserCacheDataTable failed, " + e.toString());
        }

        initLoginUserTable(upgradedUserSimpleDb);
    }

    public void clearLoginUser() {
        // Same effect as deleteLoginUserTable on the singleton.
        DbManager.getInstance().deleteLoginUserTable();
    }

    /**
     * 获取用户缓存数据
     */
    protected <T> UserCacheDataEntity<T> getUserCacheData(Class<T> name, String tag, String userId, long cacheTimeout) {
        // Looks up the row keyed by the class's canonical name and tag, applying cacheTimeout as
        // findUserCacheData does, then converts it. A row that fails conversion with
        // IllegalArgumentException yields null, just like a missing row.
        LogController.logInfoWithTag(TAG, "UserCacheDataEntity() name = "
                + name.getCanonicalName() + ",tag=" + tag + ",userId=" + userId);

        if (name == null) {
            LogController.debugWithTag(TAG, "UserCacheDataEntity() failed,object is invalid.");
            return null;
        }

        UserCacheDataEntity<T> cache = null;
        UserCacheDataTable userCacheDbTable = findUserCacheData(name.getCanonicalName(), tag, cacheTimeout);

        if (userCacheDbTable != null) {
            // 转换为java对象
            try {
                cache = new UserCacheDataEntity<T>(name, userCacheDbTable);
            } catch (IllegalArgumentException e) {
                LogController.errorWithTag(TAG, "UserCacheDataEntity() parser error," + e.toString());
            }
        }

        return cache;
    }

    /**
     * 保存用户信息到数据库，数据库中不存在，直接添加
     * 如果数据库中存在，则更新
     */
    public void saveOrUpdateLoginUserInfo(LoginUserInfoEntity loginUserInfoEntity) {
        // Replaces the in-memory user, writes its details row, rewrites the simple row only when
        // it differs from cachedUserSimpleDb, and always posts UPDATE. Database errors are logged,
        // not thrown, and the in-memory user is replaced even when they occur.
        LogController.logInfoWithTag(TAG, "saveOrUpdateLoginUserInfo()"
                + " loginUserInfoEntity : " + loginUserInfoEntity + ",current = "+this.loginUserInfoEntity);
        if (loginUserInfoEntity == null) {
            LogController.debugWithTag(TAG, "saveOrUpdateLoginUserInfo failed, data is not effective!!!");
            return;
        }

        // Computed before the assignment below, so it describes the user being replaced. Example:
        // if the previous token is empty and the new simple row differs from the cached one, the
        // simple-row save that does not throw posts USER_LOGIN_STATUS_UPDATE before UPDATE.
        boolean isUserLogout = (this.loginUserInfoEntity == null || TextUtils.isEmpty(this.loginUserInfoEntity.getToken()));

        DbManager.this.loginUserInfoEntity = loginUserInfoEntity;

        LoginUserSimpleTable simpleTable = loginUserInfoEntity.getDbTableUserSimple();

        // 更新用户详情DB
        try {
            // 保存用户详情DB
            saveOrUpdateUserDetailsDb(DbManager.this.loginUserInfoEntity.getDbTableUserDetails());

        } catch (DbException e) {
            LogController.errorWithTag(TAG, "saveOrUpdateUserDetailsDb failed," + e.toString());
        }

        // 更新用户上下文信息DB
        if (cachedUserSimpleDb == null || !cachedUserSimpleDb.hasUid()
                || !cachedUserSimpleDb.equals(simpleTable)) {

            // An equal row skips both the simple-row write and the login-status event.
            try {
                saveOrUpdateUserSimpleDb(simpleTable);

                if (isUserLogout) {
                    EventManager.post(new EventEntity(LoginUserInfoEntity.class,
                            EventType.USER_LOGIN_STATUS_UPDATE, DbManager.this.loginUserInfoEntity));
                }
            } catch (DbException e) {
                LogController.errorWithTag(TAG, "saveOrUpdateUserSimpleDb failed," + e.toString());
            }
        }


        EventManager.post(new EventEntity(LoginUserInfoEntity.class, EventType.UPDATE, DbManager.this.loginUserInfoEntity));
    }


    /**
     * 保存用户缓存数据
     */
    protected synchronized <T> void saveOrUpdateUserCacheData(UserCacheDataEntity<T> data, Class<T> name) {
        // Keys rows by the class's canonical name plus the entity's tag, then updates the match or
        // inserts a new row. Unlike findUserCacheData, the tag condition is added even when the
        // tag is empty. Every error is logged and swallowed.
        LogController.logInfoWithTag(TAG, "saveOrUpdateUserCacheData() data = " + data);
        if (data == null) {
            LogController.debugWithTag(TAG, "saveOrUpdateUserCacheData() failed,data is null");
            return;
        }

        Selector query = Selector.from(UserCacheDataTable.class);
        WhereBuilder where = WhereBuilder.create("cacheName", "=", name.getCanonicalName());
        where.and("cacheTag", "=", data.getTag());
        query.setWhere(where);

        // No age filter applies here. An old row for the same key is then found and
        // updated in place instead of a second row being inserted.
        UserCacheDataTable userCacheDbTable = null;
        try {
            userCacheDbTable = (UserCacheDataTable) DbManager.db.findFirst(query);
        } catch (DbException e) {
            LogController.debugWithTag(TAG, "saveOrUpdateUserCacheData() query cache failed,"
                    + "error : " + e.toString());
        }

        if (userCacheDbTable != null) {
            try {
                // The found row serves only as an existence check; a new row built from data
                // replaces it under the same where clause.
                userCacheDbTable = data.getDbUserTableEntity(name);

                DbManager.db.update(userCacheDbTable, where);
            } catch (DbException e) {
                LogController.debugWithTag(TAG, "saveOrUpdateUserCacheData() update cache failed,"
                        + "error : " + e.toString());
            }
        }
        else {
            try {
                DbManager.db.save(data.getDbUserTableEntity(name));
            } catch (DbException e) {
                LogController.debugWithTag(TAG, "saveOrUpdateUserCacheData() save cache failed,"
                        + "error : " + e.toString());
            }
        }
    }

}
