package com.gallezo.youguo;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.gallezo.youguo.api.HostManager;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.config.ConfigConstants;
import com.gallezo.youguo.config.ConfigManager;
import com.gallezo.youguo.entity.user.LoginUserInfoEntity;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.event.MessageSubscriber;
import com.gallezo.youguo.manager.AnalyticsManager;
import com.gallezo.youguo.manager.DbManager;
import com.gallezo.youguo.manager.EventManager;
import com.gallezo.youguo.manager.PushManager;
import com.gallezo.youguo.manager.ThirdPartManager;
import com.gallezo.youguo.util.CityDataUtils;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;

/**
 * The application: holds the process-wide instance and the app values the managers and the
 * request headers read (debug flag, channel, host, version, device model, platform).
 */
public class YGApplication extends Application {

    private static final String TAG = "YGApplication";
    private static final String PLATFORM_ID = "android";
    private static final String KEY_CHANNEL = "UMENG_CHANNEL";

    private static YGApplication instance;

    private boolean debug;
    private String channel;

    /**
     * Waits for the privacy agreement (LauncherActivity stores it) before the SDKs start.
     */
    private final MessageSubscriber<String> privacySubscriber = new MessageSubscriber<String>() {
        @Override
        public void handle(EventEntity<String> event) {
            if (event.getType() == EventType.CONFIG_CHANGED
                    && ConfigConstants.KEY_PRIVACY_AGREEMENT_DIALOG_SHOW.equals(event.getFirst())
                    && ConfigManager.getInstance().getBoolean(ConfigConstants.KEY_PRIVACY_AGREEMENT_DIALOG_SHOW, false)) {
                EventManager.unregister(this);
                initSdks();
            }
        }
    };

    public static YGApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        debug = CommonUtils.isApkDebugable(this);
        LogController.setEnabled(debug);
        LogController.logInfoWithTag(TAG, "onCreate()");

        ConfigManager.getInstance();
        DbManager.getInstance().init(this);
        CityDataUtils.getInstance().loadData();
        // Analytics only pre-initializes here; LauncherActivity starts it once the privacy
        // agreement is accepted. The other SDKs also wait for that agreement.
        AnalyticsManager.getInstance().preInit(this);
        if (ConfigManager.getInstance().getBoolean(ConfigConstants.KEY_PRIVACY_AGREEMENT_DIALOG_SHOW, false)) {
            initSdks();
        } else {
            EventManager.register(privacySubscriber);
        }
    }

    private void initSdks() {
        ThirdPartManager.getInstance().init(this);
        PushManager.getInstance().init(this);
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * The channel from the manifest meta-data UMENG_CHANNEL, or "" when none is set.
     */
    public String getChannel() {
        if (channel == null) {
            channel = "";
            try {
                ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.get(KEY_CHANNEL) != null) {
                    channel = String.valueOf(info.metaData.get(KEY_CHANNEL));
                }
            } catch (Exception e) {
                LogController.errorWithTag(TAG, "getChannel() failed, " + e.toString());
            }
        }
        return channel;
    }

    public HostManager.HostType getHostType() {
        return HostManager.Companion.getHostType();
    }

    /**
     * Suffix that keeps the files of a non-production host apart, e.g. "_test".
     */
    public String getHostSuffix() {
        return "_" + getHostType().name().toLowerCase();
    }

    public String getVersionName() {
        return CommonUtils.getAppVersionName();
    }

    public int getVersionCode() {
        return CommonUtils.getAppVersionCode();
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getPlatformId() {
        return PLATFORM_ID;
    }

    /**
     * Clears the cached app data (the user cache table and the config cache), as a new version
     * or a forced re-login asks.
     */
    public void initAppServices() {
        LogController.logInfoWithTag(TAG, "initAppServices()");
        ConfigManager.getInstance().clearCache();
        DbManager.getInstance().clearCache();
    }

    /**
     * Local logout: clears the login user, the push alias bound to that user and the per-user
     * config, and tells the screens.
     */
    public void logout() {
        LogController.logInfoWithTag(TAG, "logout()");
        LoginUserDbUtils.getInstance().clearLoginCache();
        PushManager.getInstance().deleteAlias();
        ConfigManager.getInstance().onLogout();
        EventManager.post(new EventEntity(LoginUserInfoEntity.class, EventType.USER_LOGOUT));
    }

    /**
     * Called after a login: the push alias and tags are rebound to the new user.
     */
    public void stopPush() {
        PushManager.getInstance().refreshPushAliasAndTags();
    }
}
