/*
 * Hosts the four bottom tabs (BBS, question, group, user) as fragments stacked in one container,
 * shown or hidden by switchTab. Checking a radio button, whether by a tap or by selectTabButton,
 * runs the group listener, which sets currentIndex, animates the icon and calls switchTab. Intent
 * extras are read in onCreate and onNewIntent. They carry the tab index, a BBS sub-tab path, a
 * sale entity and a push message; the sub-tab path and sale entity are held as pending values that
 * fragments read through getters. For a logged-in user, unread message counts are fetched on
 * creation and again on login status events. Back goes to the first tab, then needs a second press
 * within 2 seconds to close.
 */
package com.gallezo.youguo.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.gallezo.youguo.BaseActivity;
import com.gallezo.youguo.R;
import com.gallezo.youguo.entity.bbs.SaleEntity;
import com.gallezo.youguo.entity.common.MessageEntity;
import com.gallezo.youguo.entity.user.LoginUserInfoEntity;
import com.gallezo.youguo.manager.EventManager;
import com.gallezo.youguo.manager.PushManager;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.manager.RouteManager;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.message.MessageNewsQueryRsp;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.ui.home.BBSTabHomeFragment;
import com.gallezo.youguo.ui.home.GroupTabHomeFragment;
import com.gallezo.youguo.ui.home.QuestionTabHomeFragment;
import com.gallezo.youguo.ui.home.UserTabHomeFragment;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.ToastUtils;

import java.io.Serializable;

public class YGHomeActivity extends BaseActivity {

    public static final String ATTENTION_TAB_URL = "/youguo/common/home?subTab=attention";
    public static final String RECOMMEND_TAB_URL = "/youguo/common/home?subTab=recommend";
    public static final String SALE_TAB_URL = "/youguo/common/home?subTab=sale";
    public static final String HOT_QUESTION_URL = "/youguo/bbs/question/home?subTab=hot";
    public static final String WAIT_QUESTION_URL = "/youguo/bbs/question/home?subTab=wait";

    /**
     * These values match positions in the fragments array and the currentIndex values set by the
     * radio listener.
     */
    public static final int TAB_BBS = 0;
    public static final int TAB_QUESTION = 1;
    public static final int TAB_GROUP = 2;
    public static final int TAB_USER = 3;

    private static String TAG =
            "YGHomeActivity";

    /**
     * Message code for the 2-second window in which a second back press closes the screen.
     */
    private static final int WHAT_EXIT_TIMEOUT = 0x101;

    public static final String INDEX_EXTRA = "index";
    public static final String BBS_TAB_INDEX_EXTRA = "bbsTabIndex";

    private RadioGroup radioGroup;
    private RadioButton bbsButton;
    private RadioButton questionButton;
    private RadioButton groupButton;
    private RadioButton userButton;

    private Animation bottomBarAnimation;

    /**
     * Icon size in pixels, filled in initViews before initBottomIcons uses it; the value is 0
     * before that.
     */
    private int iconWidth = 0;
    private int iconHeight = 0;

    /**
     * Position in fragments of the visible tab; it is read by switchTab, onActivityResult and
     * handleBackPress.
     */
    private int currentIndex = 0;
    /**
     * Pending BBS sub-tab path: extras without the key set it to "", and onPause and
     * resetPendingState clear it to "".
     */
    private String bbsTabIndex = RECOMMEND_TAB_URL;
    /**
     * Pending sale entity; it is only set from an intent extra of matching type and kept until
     * resetPendingState.
     */
    private SaleEntity saleEntity = null;

    private BBSTabHomeFragment bbsFragment;
    private QuestionTabHomeFragment questionFragment;
    private GroupTabHomeFragment groupFragment;
    private UserTabHomeFragment userFragment;
    
    /**
     * The order must match TAB_BBS..TAB_USER, because currentIndex indexes straight into it.
     */
    private Fragment[] fragments = null;

    private RequestManager homeDataLoader;
    /**
     * True for 2 seconds after a back press on the first tab; the handler message resets it.
     */
    private boolean exitPending = false;
    private Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_EXIT_TIMEOUT) {
                exitPending = false;
            }
        }
    };

    /**
     * homeDataLoader must exist before queryNewMessageNotify uses it. Extras are parsed before
     * the fragments are built, so they can read the pending values.
     */
    private void initFragments() {
        homeDataLoader = new RequestManager();
        queryNewMessageNotify();

        parseIntentExtras(getIntent());
        
        // After recreation the fragment manager brings back the tagged fragments, so the lookup
        // reuses them instead of adding duplicates; only the BBS tag is tested, and the other
        // three are then taken from their tags.
        bbsFragment = (BBSTabHomeFragment) getSupportFragmentManager().findFragmentByTag("tab_bbs");
        boolean restored = bbsFragment != null;
        if (restored) {
            questionFragment = (QuestionTabHomeFragment) getSupportFragmentManager().findFragmentByTag("tab_question");
            groupFragment = (GroupTabHomeFragment) getSupportFragmentManager().findFragmentByTag("tab_group");
            userFragment = (UserTabHomeFragment) getSupportFragmentManager().findFragmentByTag("tab_user");
        } else {
            bbsFragment = BBSTabHomeFragment.newInstance(null);
            questionFragment = QuestionTabHomeFragment.newInstance(null);
            groupFragment = GroupTabHomeFragment.newInstance(null);
            userFragment = UserTabHomeFragment.newInstance(null);
        }
        
        fragments = new Fragment[]{
            bbsFragment,
            questionFragment,
            groupFragment,
            userFragment,
        };

        // The first creation adds all four fragments once and shows only BBS; restored fragments
        // keep their saved visibility until a tab is selected.
        if (!restored) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.home_container, bbsFragment, "tab_bbs")
                    .add(R.id.home_container, questionFragment, "tab_question")
                    .add(R.id.home_container, groupFragment, "tab_group")
                    .add(R.id.home_container, userFragment, "tab_user")
                    .show(bbsFragment)
                    .hide(questionFragment)
                    .hide(groupFragment)
                    .hide(userFragment)
                    .commit();
        }

        // The first tab is selected first, then handleIndexIntent may move to the index from the
        // launching intent.
        selectTabButton(0);
        handleIndexIntent(getIntent());
    }

    private void initBottomIcons() {
        LogController.logInfoWithTag(TAG, "initImageSize()");
        Drawable bbsDrawable = getResources().getDrawable(R.drawable.bg_layout_bottom_bar_bbs);
        // setCompoundDrawables uses the drawable's bounds, so each icon gets explicit bounds of
        // iconWidth by iconHeight or it would not be sized.
        bbsDrawable.setBounds(0, 0, iconWidth, iconHeight);
        bbsButton.setCompoundDrawables(null, bbsDrawable, null, null);

        Drawable questionDrawable = getResources().getDrawable(R.drawable.bg_layout_bottom_bar_question);
        questionDrawable.setBounds(0, 0, iconWidth, iconHeight);
        questionButton.setCompoundDrawables(null, questionDrawable, null, null);

        Drawable groupDrawable = getResources().getDrawable(R.drawable.bg_layout_bottom_bar_group);
        groupDrawable.setBounds(0, 0, iconWidth, iconHeight);
        groupButton.setCompoundDrawables(null, groupDrawable, null, null);

        Drawable userDrawable = getResources().getDrawable(R.drawable.bg_layout_bottom_bar_user);
        userDrawable.setBounds(0, 0, iconWidth, iconHeight);
        userButton.setCompoundDrawables(null, userDrawable, null, null);
    }

    private void initViews() {
        radioGroup = findViewById(R.id.radio_group_button);
        bbsButton = findViewById(R.id.radio_button_bbs);
        questionButton = findViewById(R.id.radio_button_question);
        groupButton = findViewById(R.id.radio_button_group);
        userButton = findViewById(R.id.radio_button_user);

        // getDimensionPixelOffset truncates while getDimensionPixelSize rounds and keeps a nonzero
        // size at least 1 px, so width and height may round differently.
        iconWidth = getResources().getDimensionPixelOffset(R.dimen.radio_button_image_width);
        iconHeight = getResources().getDimensionPixelSize(R.dimen.radio_button_image_height);
        initBottomIcons();
        bottomBarAnimation = AnimationUtils.loadAnimation(YGHomeActivity.this, R.anim.anim_bottom_bar_scale);

        // Every icon animation is cleared first, so only the newly checked icon plays the scale
        // animation.
        radioGroup.setOnCheckedChangeListener((radioGroup, radioId) -> {
            clearIconAnimations();
            switch (radioId) {
                case R.id.radio_button_bbs:
                    currentIndex = 0;
                    bbsButton.startAnimation(bottomBarAnimation);
                    break;
                case R.id.radio_button_question:
                    currentIndex = 1;
                    questionButton.startAnimation(bottomBarAnimation);
                    break;
                case R.id.radio_button_group:
                    currentIndex = 2;
                    groupButton.startAnimation(bottomBarAnimation);
                    break;
                case R.id.radio_button_user:
                    currentIndex = 3;
                    userButton.startAnimation(bottomBarAnimation);
                    break;
                // An unknown id leaves currentIndex unchanged, and switchTab below then just
                // re-shows the current tab.
                default:
                    break;
            }
            switchTab(currentIndex);
        });
    }

    /**
     * Clears both pending values; bbsTabIndex becomes "", not null, so callers of getBbsTabIndex
     * get an empty string.
     */
    public void resetPendingState() {
        bbsTabIndex = "";
        if (saleEntity != null) {
            saleEntity = null;
        }
    }

    private void parseIntentExtras(Intent intent) {
        // Without extras nothing changes and earlier pending values stay. Example: extras with a
        // sale entity but no bbsTabIndex key set the path to "" and replace the sale entity.
        if (intent != null && intent.getExtras() != null) {
            if (intent.hasExtra(BBS_TAB_INDEX_EXTRA)) {
                bbsTabIndex = intent.getExtras().getString(BBS_TAB_INDEX_EXTRA);
            } else {
                bbsTabIndex = "";
            }
            if (intent.hasExtra(SaleEntity.class.getCanonicalName())) {
                Serializable serializable = intent.getSerializableExtra(SaleEntity.class.getCanonicalName());
                if (serializable != null && serializable instanceof SaleEntity) {
                    saleEntity = (SaleEntity) serializable;
                }
            }
            // 点击推送通知：打开消息的目标链接
            Serializable message = intent.getSerializableExtra(MessageEntity.class.getCanonicalName());
            // instanceof is false for null, so a missing message extra skips reporting and
            // routing.
            if (message instanceof MessageEntity) {
                MessageEntity messageEntity = (MessageEntity) message;
                PushManager.getInstance().reportNotificationOpened(messageEntity);
                RouteManager.openUrl(this, messageEntity.getTargetUrl());
            }
        }
    }

    @Override
    protected void onConfigChanged(String configKey) {
        super.onConfigChanged(configKey);
        LogController.logInfoWithTag(TAG, "onConfigChanged() configKey = " + configKey);
    }

    @Override
    protected void onDbEvent(EventEntity eventEntity) {
        super.onDbEvent(eventEntity);
        LogController.logInfoWithTag(TAG, "onDbChanged()");

        // Events lacking a class or type are ignored before the comparison below.
        if (eventEntity == null || eventEntity.getCls() == null || eventEntity.getType() == null) {
            return;
        }

        // Login status changes refetch counts; queryNewMessageNotify itself returns early once the
        // user is logged out.
        if (eventEntity.getCls() == LoginUserInfoEntity.class && eventEntity.getType() == EventType.USER_LOGIN_STATUS_UPDATE) {
            queryNewMessageNotify();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes only to the fragment at currentIndex, after checking that the index is
        // below the array length.
        if (this.fragments != null && this.fragments.length > 0 && this.currentIndex < this.fragments.length) {
            this.fragments[currentIndex].onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        LogController.logInfoWithTag(TAG, "onBackPressed()");
        handleBackPress();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        LogController.logInfoWithTag(TAG, "onCreate()");
        initViews();

        initFragments();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogController.logInfoWithTag(TAG, "onDestroy()");
        if (exitHandler != null) {
            // Removes a pending exit timeout so it is not delivered after destruction.
            exitHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogController.logInfoWithTag(TAG, "onNewIntent()");
        // Same order as onCreate: pending values are read before the tab index is applied.
        parseIntentExtras(intent);
        handleIndexIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogController.logInfoWithTag(TAG, "onPause()");
        // The sub-tab path from an intent only holds until the activity leaves the foreground.
        bbsTabIndex = "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogController.logInfoWithTag(TAG, "onResume()");
    }

    public String getBbsTabIndex() {
        return bbsTabIndex;
    }

    public SaleEntity getSaleEntity() {
        return saleEntity;
    }

    /**
     * With extras but no index key, the current tab is reselected. An index outside 0..3 is stored
     * in currentIndex, but no button is checked, so the visible tab stays as it was.
     */
    private void handleIndexIntent(Intent intent) {
        LogController.logInfoWithTag(TAG, "onStartCommand() intent = " + intent);
        if (intent != null && intent.getExtras() != null) {
            if (intent.hasExtra(INDEX_EXTRA)) {
                currentIndex = intent.getExtras().getInt(INDEX_EXTRA);
            }
            selectTabButton(currentIndex);
        }
    }

    private void queryNewMessageNotify() {
        LogController.logInfoWithTag(TAG, "queryNewMessageNotify()");

        // Logged-out users send no request, so the stored counts are left as they are.
        if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
            return;
        }

        homeDataLoader.requestMessageNewsQuery(new RequestManager.RequestCallback<MessageNewsQueryRsp>() {
            @Override
            public void onSuccess(ApiRequest request, ApiResult<MessageNewsQueryRsp> result, boolean isCache, Object extra) {
                if (result == null) {
                    return;
                }

                MessageNewsQueryRsp rsp = result.getData();
                if (rsp == null) {
                    return;
                }

                // The counts are kept through LoginUserDbUtils; the UPDATE event then carries only
                // an empty MessageEntity.
                LoginUserDbUtils.getInstance().updateMessageCounts(rsp.getMsgCount(), rsp.getSystemMsgCount(), rsp.getUserMsgCount());
                EventManager.post(new EventEntity<>(MessageEntity.class, EventType.UPDATE, new MessageEntity()));
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onFailure(int retCode, int httpCode, String msg, Object extra) {

            }

            @Override
            public void onError(int retCode, String msg, Object extra) {

            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Exactly one fragment is shown, the one at index; an index outside the array hides all of
     * them.
     */
    private void switchTab(int index) {
        LogController.logInfoWithTag(TAG, "refreshTab() index = " + index);
        if (fragments == null || fragments.length < 1) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; ++i) {
            if (i != index) {
                transaction.hide(fragments[i]);
            } else {
                transaction.show(fragments[i]);
            }
        }
        // commitAllowingStateLoss does not throw when state is already saved, for example on a tab
        // change after onSaveInstanceState, but the change may be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Checking a button fires the radio listener, which updates currentIndex and calls switchTab.
     * Values outside 0..3 match no case and do nothing.
     */
    private void selectTabButton(int currentPage) {
        LogController.logInfoWithTag(TAG, "setCurrentPage() currentPage = " + currentPage);
        switch (currentPage) {
            case TAB_BBS:
                bbsButton.setChecked(true);
                break;
            case TAB_QUESTION:
                questionButton.setChecked(true);
                break;
            case TAB_GROUP:
                groupButton.setChecked(true);
                break;
            case TAB_USER:
                userButton.setChecked(true);
                break;
        }
    }

    private void clearIconAnimations() {
        LogController.logInfoWithTag(TAG, "cleanIconAnimation()");
        bbsButton.clearAnimation();
        questionButton.clearAnimation();
        groupButton.clearAnimation();
        userButton.clearAnimation();
    }

    /**
     * Example from tab 2: the first back press checks the BBS button, and the listener sets
     * currentIndex to 0. The second press starts the 2-second window, and a third press within it
     * finishes the activity.
     */
    private void handleBackPress() {
        if (exitPending) {
            finish();
        } else {
            if (currentIndex != TAB_BBS) {
                LogController.logInfoWithTag(TAG, "back前  mCurrentIndex = " + currentIndex);
                selectTabButton(TAB_BBS);
                LogController.logInfoWithTag(TAG, "back后  mCurrentIndex = " + currentIndex);
            } else {
                // A second back press before the timeout message arrives closes the activity
                if (exitHandler.hasMessages(WHAT_EXIT_TIMEOUT)) {
                    // Removing any queued timeout first keeps one timeout in the queue, timed from
                    // this press.
                    exitHandler.removeMessages(WHAT_EXIT_TIMEOUT);
                }
                exitPending = true;
                // After 2000 ms the handler sets exitPending back to false, so a later press
                // starts the window again.
                exitHandler.sendEmptyMessageDelayed(WHAT_EXIT_TIMEOUT, 2000);
                ToastUtils.showToast(this, "请再次按下返回键退出");
            }
        }
    }
}
