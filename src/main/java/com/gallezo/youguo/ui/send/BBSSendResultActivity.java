/*
 * Shows the screen after a post is sent: it reads the sent item's ids, group ids and an integer
 * type from the launching intent, asks the server for recommended threads, and lists them through
 * RecommendAdapter. onCreate builds the views first and then loads data, because the request's
 * completion callback and the notification prompt both touch views that initView creates.
 * recommendThreads is filled by the request callback and then copied into the adapter by
 * refreshRecommendView, which hides the whole section when nothing came back. Tapping the details
 * text opens the sent item. When system notifications are off, it may also ask the user to enable
 * them, limited by a per-type counter kept in ConfigManager.
 */
package com.gallezo.youguo.ui.send;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.gallezo.youguo.BaseActivity;
import com.gallezo.youguo.R;
import com.gallezo.youguo.config.ConfigManager;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.common.ImageEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.manager.PermissionManager;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.ThreadRecommendSendResultListRsp;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.DateUtils;
import com.gallezo.youguo.util.ImageLoadUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.widget.FixTouchCustomTextView;
import com.gallezo.youguo.widget.LeaderMarkSupportImageView;
import com.gallezo.youguo.widget.YGDialog;
import com.gallezo.youguo.widget.YGTitleBar;

import java.util.ArrayList;
import java.util.List;

public class BBSSendResultActivity extends BaseActivity {

    public static final String THREAD_ID_KEY = "send_result_thread_id";

    public static final String QUESTION_ID_KEY = "send_result_question_id";

    public static final String GROUP_IDS_KEY = "send_result_group_ids";

    public static final String TYPE_KEY = "send_result_type";

    private static final String TAG = "BBSSendResultActivity";

    private YGTitleBar titleBar;

    /**
     * Created in initData and used for the recommend request only.
     */
    private RequestManager threadRequest;

    private TextView threadDetailsView;

    private RecyclerView recommendList;

    private RecommendAdapter adapter;

    private LinearLayout recommendLayout;

    private TextView stateText;

    /**
     * Buffer that the request callback fills; the adapter keeps its own copy, so changing this
     * list alone does not redraw the list.
     */
    private ArrayList<ThreadEntity> recommendThreads = new ArrayList<>();

    private String threadId;

    private String questionId;

    /**
     * Stays 1 when the intent carries no type extra. It selects the request arguments, the details
     * page opened on tap, and the notification counter key.
     */
    private int sendType = 1;

    private String groupIds;

    /**
     * Called from the request's onCompleted, so it renders whatever the last successful response
     * left in recommendThreads, or hides the section if that is empty.
     */
    private void refreshRecommendView() {
        if (recommendThreads == null || recommendThreads.isEmpty()) {
            recommendLayout.setVisibility(View.GONE);
            return;
        }
        recommendLayout.setVisibility(View.VISIBLE);
        adapter.M1(recommendThreads);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_result);

        // initView must run first: initData starts the request whose callback uses recommendLayout
        // and adapter, and may show a dialog.
        initView();
        initData();
    }

    private void initView() {
        LogController.logInfoWithTag(TAG, "initView() ");
        // The title bar is looked up here, before initImmersionBar passes it to ImmersionBar, so
        // this order must be kept.
        initTitleBar();
        initImmersionBar();
        initThreadDetailsView();
        initRecommendList();
    }

    private void showNotifyDialog() {
        // The prompt can be triggered while the activity is already closing; showing a dialog then
        // would have no window to attach to.
        if (isFinishing()) {
            return;
        }
        YGDialog dialog = new YGDialog.Builder(this).setTitle("打开通知提醒")
                .setMessage("开启通知，不错过任何跟你有关的消息")
                .setNegativeButton("取消", (dialog1, which) -> dialog1.dismiss())
                .setPositiveButton("去开启", (dialog1, which) -> {
                    // Sends the user to the settings screen through PermissionManager; the dialog
                    // is closed either way.
                    PermissionManager.getInstance().openSettings(BBSSendResultActivity.this);
                    dialog1.dismiss();
                })
                .create();
        dialog.show();
    }

    private void initImmersionBar() {
        LogController.logInfoWithTag(TAG, "initImmersionBar() ");
        ImmersionBar.with(this).titleBar(titleBar).init();
    }

    private void initRecommendList() {
        recommendLayout = findViewById(R.id.llBBSSendResultRecommend);
        recommendList = findViewById(R.id.rvBBSSendResultRecommendList);
        recommendList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecommendAdapter(this);
        recommendList.setAdapter(adapter);

        // The lambda's adapter parameter shadows the field; the instanceof check skips any item
        // that is not a ThreadEntity before opening that thread by its tid.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            Object item = adapter.getItem(position);
            if (item instanceof ThreadEntity) {
                PageNavigator.openBBSThreadDetailsPage(BBSSendResultActivity.this, ((ThreadEntity) item).getTid());
            }
        });
    }

    private void initTitleBar() {
        LogController.logInfoWithTag(TAG, "initTitleBar() ");
        titleBar = findViewById(R.id.titleBarBBSSendResult);
        titleBar.setTitleBarLeftImageView(R.mipmap.icon_all_back_black);
        titleBar.setTitleBarBottomLineShowState(true);
        titleBar.setTitleBarListener(new YGTitleBar.OnTitleBarClickListener() {
            @Override
            public void onLeftClick(Object data) {
                finish();
            }

            @Override
            public void onRightClick(Object data) {

            }
        });
    }

    private void initData() {
        threadRequest = new RequestManager();

        readIntentExtras();

        requestRecommendThreadList();

        showNotifyRemindIfNeeded();
    }


    private void requestRecommendThreadList() {
        LogController.logInfoWithTag(TAG, "requestRecommendThreadList()");
        // Copies are made so the server gets adjusted values without changing the fields. Type 3
        // sends an empty id, and type 4 is sent as type 3; every other type sends threadId with
        // its own type.
        String sendId = threadId;
        int type = sendType;
        if (sendType == 3) {
            sendId = "";
        } else if (sendType == 4) {
            type = 3;
        }
        threadRequest.requestBBSThreadRecommendSendResultList(groupIds, sendId, type, new RequestManager.RequestCallback<ThreadRecommendSendResultListRsp>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<ThreadRecommendSendResultListRsp> result, boolean success, Object errorCause) {
                // The buffer is cleared only when the response has data, so a response without
                // data leaves earlier results in place.
                if (result != null && result.getData() != null) {
                    recommendThreads.clear();
                    ThreadRecommendSendResultListRsp rsp = result.getData();
                    if (rsp.getThreadList() != null && !rsp.getThreadList().isEmpty()) {
                        recommendThreads.addAll(rsp.getThreadList());
                    }

                }
            }

            @Override
            public void onError(int type, String error, Object errorCause) {

            }

            @Override
            public void onFailure(int type, int httpCode, String error, Object errorCause) {

            }

            @Override
            public void onCompleted() {
                // Every outcome ends here, so the section visibility is always recomputed from the
                // buffer.
                refreshRecommendView();
            }
        });
    }

    private void initThreadDetailsView() {
        // stateText is looked up but not written in this class.
        stateText = findViewById(R.id.tvBBSSendResultState);

        threadDetailsView = findViewById(R.id.tvBBSSendResultThreadDetails);
        threadDetailsView.setOnClickListener(v -> {
            // A question opens its details by questionId; every other type opens by threadId.
            if (sendType == 3) {
                PageNavigator.openQuestionDetailsPage(BBSSendResultActivity.this, questionId);
            } else {
                PageNavigator.openBBSThreadDetailsPage(BBSSendResultActivity.this, threadId);
            }
        });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();

        // Each field keeps its default (null ids, type 1) when its extra is absent.
        if (intent == null) {
            return;
        }

        if (intent.hasExtra(THREAD_ID_KEY)) {
            threadId = intent.getStringExtra(THREAD_ID_KEY);
        }

        if (intent.hasExtra(QUESTION_ID_KEY)) {
            questionId = intent.getStringExtra(QUESTION_ID_KEY);
        }

        if (intent.hasExtra(GROUP_IDS_KEY)) {
            groupIds = intent.getStringExtra(GROUP_IDS_KEY);
        }

        if (intent.hasExtra(TYPE_KEY)) {
            sendType = intent.getIntExtra(TYPE_KEY, 1);
        }
    }

    // Stored value format: firstShowTime_lastShowTime_showCount
    private void checkNotifyRemind(String key) {
        String value = ConfigManager.getInstance().getString(key, "");
        if (TextUtils.isEmpty(value)) {
            ConfigManager.getInstance().putString(key, System.currentTimeMillis() + "_" + System.currentTimeMillis() + "_1");
            showNotifyDialog();
        } else {
            String[] arr = value.split("_");
            // A stored value that does not split into exactly three parts is left alone and no
            // prompt is shown.
            if (arr.length != 3) {
                return;
            }
            long firstTime = Long.parseLong(arr[0]);
            long lastTime = Long.parseLong(arr[1]);
            int times = Integer.parseInt(arr[2]);
            // Whole days since the first showing; 1000*60*60*24 is 86,400,000, which still fits in
            // an int.
            long days = (System.currentTimeMillis() - firstTime) / (1000 * 60 * 60 * 24);
            // Checked before the window rules, so a second post on the same day never shows the
            // prompt again.
            if (DateUtils.isToday(lastTime)) {
                return;
            }

            if (days < 7) {
                if (times < 3) {
                    showNotifyDialog();
                    ConfigManager.getInstance().putString(key, firstTime + "_" + System.currentTimeMillis() + "_" + (++times));
                } else {
                    //不弹
                    ConfigManager.getInstance().putString(key, firstTime + "_" + lastTime + "_" + times);
                }
            } else {
                showNotifyDialog();
                ConfigManager.getInstance().putString(key, System.currentTimeMillis() + "_" + System.currentTimeMillis() + "_1");
            }
        }
    }

    private void showNotifyRemindIfNeeded() {
        // Nothing is checked or stored while notifications are already on.
        if (PermissionManager.getInstance().isNotificationEnabled(this)) {
            return;
        }
        // Each type uses its own config key, so the counters are separate; types other than 1 to 4
        // never prompt.
        if (sendType == 1) {
            checkNotifyRemind("key_send_thread_notify_remind");
        } else if (sendType == 3) {
            checkNotifyRemind("key_send_question_notify_remind");
        } else if (sendType == 2) {
            checkNotifyRemind("key_send_sale_notify_remind");
        } else if (sendType == 4) {
            checkNotifyRemind("key_send_answer_notify_remind");
        }
    }

    static class RecommendAdapter extends BaseQuickAdapter<ThreadEntity, BaseViewHolder> {

        private Activity activity;

        /**
         * This list is handed to setNewInstance, so it is the adapter's backing data; M1 refills
         * it in place.
         */
        private List<ThreadEntity> threads = new ArrayList<>();

        public RecommendAdapter(Activity activity) {
            super(R.layout.view_bbs_send_result_recommend_thread_list_item);
            this.activity = activity;
            setNewInstance(threads);
        }

        /**
         * The empty third argument is passed unchanged to PageNavigator.
         */
        private void openUser(String userId) {
            PageNavigator.openUserCenterPage(activity, userId, "");
        }

        @Override
        protected void convert(BaseViewHolder helper, ThreadEntity item) {
            if (item == null) {
                return;
            }

            // Row views are recycled, so every branch below sets each view's text, image, color,
            // visibility and listener, and does not rely on earlier values.
            LeaderMarkSupportImageView faceIcon = (LeaderMarkSupportImageView) helper.getView(R.id.imvSendResultRecommendListItemUserFaceIcon);
            TextView userName = (TextView) helper.getView(R.id.tvSendResultRecommendListItemUserName);
            TextView tvTime = helper.getView(R.id.tvSendResultRecommendListItemTime);
            FixTouchCustomTextView tvContent = helper.getView(R.id.tvSendResultRecommendListItemContent);
            ImageView imgLogo = helper.getView(R.id.imgSendResultRecommendListItemLogo);
            if (item.getUser() != null) {
                UserInfoEntity user = item.getUser();
                ImageLoadUtils.displayRoundImage(faceIcon, user.getUserPortrait(), R.mipmap.icon_user_default, R.mipmap.icon_user_default);
                userName.setText(item.getUser().getUserName());
                if (user.isLeader()) {
                    userName.setTextColor(activity.getResources().getColor(R.color.color_FF8700));
                    faceIcon.setShowMark(true);
                } else {
                    userName.setTextColor(activity.getResources().getColor(R.color.color_333333));
                    faceIcon.setShowMark(false);
                }
                faceIcon.setOnClickListener(v -> openUser(user.getUserId()));
                userName.setOnClickListener(v -> openUser(user.getUserId()));

            } else {
                // Without a user, the default avatar is shown and the listeners are cleared so a
                // recycled row does not open a previous user.
                faceIcon.setImageResource(R.mipmap.icon_user_default);
                userName.setText("");
                faceIcon.setOnClickListener(null);
                userName.setOnClickListener(null);
            }
            tvContent.setText("");
            tvContent.setVisibility(View.GONE);
            if (item.canDisplayTopicInfo()) {
                tvContent.setVisibility(View.VISIBLE);
                // The topic label is wrapped in # marks and two spaces, and the content is
                // appended after it, so only the label is clickable.
                SpannableString topicSpanString = new SpannableString("#" + item.getTopic().getName() + "#  ");
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // The text is rebuilt from the label and content before opening the topic
                        // page.
                        tvContent.setText(topicSpanString);
                        tvContent.append(item.getContent());
                        PageNavigator.openTopicDetailsPage(activity, item.getTopic().getName(), item.getTopic().getId());
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        //去除超链接的下划线
                        ds.setColor(Color.parseColor("#5396FF"));
                        ds.setUnderlineText(false);
                    }
                };
                topicSpanString.setSpan(clickableSpan, 0, topicSpanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvContent.setText(topicSpanString);
                // Without a link movement method, the ClickableSpan would not get touch events.
                tvContent.setMovementMethod(FixTouchCustomTextView.TouchLinkMovement.getSharedInstance());
                tvContent.append(item.getContent());
            } else if (!TextUtils.isEmpty(item.getContent())) {
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(item.getContent());
            }

            if (item.getImgList() != null && !item.getImgList().isEmpty()) {
                imgLogo.setVisibility(View.VISIBLE);
                // Only the first image of the list is shown, center-cropped with corners of 3dp
                // converted to pixels.
                ImageLoadUtils.displayCenterCropCornerImage(imgLogo, ((ImageEntity) item.getImgList().get(0)).getImageUrl(), R.mipmap.icon_image_default, R.mipmap.icon_image_default, CommonUtils.dip2px(activity, 3.0F));
            } else {
                imgLogo.setVisibility(View.GONE);
            }

            // The creation time is shown as relative text.
            tvTime.setText(DateUtils.formatRelativeTime(item.getCreatTime()));
        }

        /**
         * Null-safe: a null or empty argument leaves the adapter with an empty list. The items are
         * copied into the backing list before setList redraws the rows.
         */
        public void M1(List<ThreadEntity> threads) {
            if (this.threads == null) {
                this.threads = new ArrayList<>();
            }
            this.threads.clear();
            if (threads != null && threads.size() > 0) {
                this.threads.addAll(threads);
            }
            setList(this.threads);
        }
    }
}
