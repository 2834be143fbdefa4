/*
 * Shows one forum topic: a header with its name, follow and thread counts, a description that
 * collapses to three lines and a follow button, above a paged, pull-to-refresh list of the topic's
 * threads. onCreate builds every view before initData, because initIntent already writes the
 * intent's topic name into header views; initData then requests the details and the first page.
 * The details callback fills topic, followed and topicDesc and redraws the header, while the list
 * callbacks move pageNo, the footer and the empty view. Row actions and following need a logged-in
 * user and post EventEntity events that return through onDbEvent to patch the list or reload the
 * details.
 */
package com.gallezo.youguo.ui.topic;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.gallezo.youguo.BaseActivity;
import com.gallezo.youguo.R;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.bbs.TopicEntity;
import com.gallezo.youguo.manager.ActivityStackManager;
import com.gallezo.youguo.manager.EventManager;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.bbs.request.BanRequest;
import com.gallezo.youguo.bbs.request.BbsReportRequest;
import com.gallezo.youguo.bbs.request.FollowRequest;
import com.gallezo.youguo.bbs.request.LikeRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.TopicDetailsRsp;
import com.gallezo.youguo.bbs.response.TopicThreadListRsp;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.ui.adapter.BBSThreadListAdapter;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.widget.CreatePostDialog;
import com.gallezo.youguo.widget.EmptyView;
import com.gallezo.youguo.widget.FooterView;
import com.gallezo.youguo.widget.ShareDialog;
import com.gallezo.youguo.widget.YGDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;

public class TopicDetailsActivity extends BaseActivity {
    private static final String TAG = "TopicDetailsActivity";
    /**
     * Intent extra keys: the topic id is required, while the name is optional and only prefills
     * the header before the details arrive.
     */
    public static final String EXTRA_TOPIC_ID = "topicId";
    public static final String EXTRA_TOPIC_NAME = "topicName";

    /**
     * Height of the collapsed description, and also the line count above which a suffix is added
     * at all.
     */
    private static final int MAX_DESC_LINES = 3;
    /**
     * Suffixes appended after the description and colored by applyDescEllipsis: EXPAND_TEXT while
     * collapsed, COLLAPSE_TEXT while expanded.
     */
    private static final String EXPAND_TEXT = "展开";
    private static final String COLLAPSE_TEXT = "收起";

    // Views
    private RelativeLayout titleBar;
    private TextView titleText;
    private ImageView backButton;
    private ImageView moreButton;
    private AppBarLayout appBarLayout;
    private TextView topicNameText;
    private TextView attentionCountText;
    private TextView threadCountText;
    private TextView topicDescText;
    private TextView attentionButton;
    private ImageView sendButton;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private BBSThreadListAdapter threadAdapter;
    private EmptyView emptyView;
    private FooterView footerView;

    /**
     * Rows shared with the adapter through setNewData and setThreads; a first page replaces them
     * and later pages are appended.
     */
    private ArrayList<ThreadEntity> threadList = new ArrayList<>();
    /**
     * Next page to request. It starts at 1, advances only after a non-empty page, and returns to
     * the old page when a reload with rows shown fails.
     */
    private int pageNo = 1;
    /**
     * pageNo saved by reloadThreadList, so a failed reload that leaves rows on screen can go on
     * paging; e.g. after three pages pageNo is 4, a refresh saves 4 and sets 1, and a failure puts
     * 4 back.
     */
    private int pageBeforeRefresh = 1;
    private String currentTopicId;
    private String topicTitle;
    private String topicDesc;

    /**
     * True while the description shows in full; clicks toggle it only when descOverflow is set.
     */
    private boolean descExpanded = false;
    /**
     * Follow state from the details response; its inverse is sent by the follow request, and it
     * flips after that request succeeds.
     */
    private boolean followed = false;
    /**
     * Set by the layout pass in applyDescEllipsis when the text needs more than MAX_DESC_LINES
     * lines; while false, clicks on the description are ignored.
     */
    private boolean descOverflow = false;

    /**
     * One RequestManager for every request here, created in initData before the first request goes
     * out.
     */
    private RequestManager topicRequest;

    /**
     * Starts true, so before any failure the empty view is the no-content one.
     */
    private boolean lastLoadOk = true;

    /**
     * Topic from the last successful details response and null until then, so sharing shows an
     * error toast and following returns early. Package-private because TopicShareListener passes
     * it to the compose pages.
     */
    TopicEntity topic;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_details);
        // Must run first: initIntent writes into topicNameText and titleText, which are looked up
        // here.
        initView();
        initData();
    }

    private void initData() {
        topicRequest = new RequestManager();
        initIntent();
        // Details and the first list page are requested together; neither waits for the other.
        requestTopicDetails();
        reloadThreadList();
    }

    private void initIntent() {
        LogController.logInfoWithTag(TAG, "initIntent ()");
        Intent intent = getIntent();
        // Without a topic id there is nothing to load, so the activity finishes.
        if (intent == null || !intent.hasExtra(EXTRA_TOPIC_ID)) {
            finish();
            return;
        }
        currentTopicId = intent.getStringExtra(EXTRA_TOPIC_ID);
        if (intent.hasExtra(EXTRA_TOPIC_NAME)) {
            topicTitle = intent.getStringExtra(EXTRA_TOPIC_NAME);
            // The name is wrapped in '#' on both sides, e.g. "abc" shows as "#abc#".
            topicNameText.setText(String.format("#%s#", topicTitle));
            titleText.setText(String.format("#%s#", topicTitle));
        }
    }

    private void initView() {
        LogController.logInfoWithTag(TAG, "initView ()");
        initTitleBar();
        initImmersionBar();
        initAppBarLayout();
        initSendButton();
        initTopicViews();
        initRefreshLayout();
        initRecyclerView();
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.titleBarTopicDetails);
        titleText = findViewById(R.id.tvTopicDetailsTitle);
        backButton = findViewById(R.id.imvTopicDetailsBack);
        moreButton = findViewById(R.id.imvTopicDetailsMore);

        // The title starts fully transparent; the app bar listener gives it a visible color once
        // the header has scrolled away.
        titleText.setTextColor(Color.argb(0, 255, 255, 255));

        backButton.setOnClickListener(view -> finish());

        // Sharing uses the share fields of the loaded topic, so it works only after the details
        // request has succeeded.
        moreButton.setOnClickListener(view -> {
            if (topic == null) {
                ToastUtils.showToast(TopicDetailsActivity.this,"分享信息错误哦~");
            } else {
                new ShareDialog.ShareDialogBuilder(TopicDetailsActivity.this)
                        .setShareInfo(topic.getShareTitle(), topic.getShareDesc(), topic.getShareImg(), topic.getShareUrl())
                        .setCancelable(true).build().show();
            }
        });
    }

    private void initTopicViews() {
        topicNameText = findViewById(R.id.tvTopicDetailsTopicName);
        attentionCountText = findViewById(R.id.tvTopicDetailsAttentionCount);
        threadCountText = findViewById(R.id.tvTopicDetailsThreadCount);
        topicDescText = findViewById(R.id.tvTopicDetailsTopicDesc);
        attentionButton = findViewById(R.id.tvTopicDetailsAttention);

        // Guests go to the login page; otherwise the follow state of the loaded topic is toggled
        // on the server.
        attentionButton.setOnClickListener(view -> {
            if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                PageNavigator.openLoginPage(this);
            } else {
                requestTopicAttention(topic);
            }
        });

        // Switches between three lines with EXPAND_TEXT and the full text with COLLAPSE_TEXT; max
        // lines are set first so the next layout pass in applyDescEllipsis measures the new
        // height.
        topicDescText.setOnClickListener(view -> {
            if (!descOverflow) {
                return;
            }
            if (descExpanded) {
                descExpanded = false;
                topicDescText.setMaxLines(MAX_DESC_LINES);
                applyDescEllipsis(topicDesc, EXPAND_TEXT, descExpanded);
            } else {
                descExpanded = true;
                topicDescText.setMaxLines(Integer.MAX_VALUE);
                applyDescEllipsis(topicDesc, COLLAPSE_TEXT, descExpanded);
            }
        });
    }

    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.smartRefreshTopicDetails);
        // Load-more fetches the page held in pageNo; pull-to-refresh restarts from page 1 through
        // reloadThreadList.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> requestTopicThreadList());
        refreshLayout.setOnRefreshListener(refreshLayout -> reloadThreadList());
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.rvTopicDetailsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        threadAdapter = new BBSThreadListAdapter(this);
        threadAdapter.setLayoutMode(1);
        recyclerView.setAdapter(threadAdapter);

        // Clicks on anything but a ThreadEntity row are ignored; a thread is marked read in the
        // adapter before its details page opens.
        threadAdapter.setOnItemClickListener((bindingAdapter, view, position) -> {
            Object item = bindingAdapter.getItem(position);
            if (item == null || !(item instanceof ThreadEntity)) {
                return;
            }
            ThreadEntity thread = (ThreadEntity) item;
            threadAdapter.markRead(thread);
            PageNavigator.openBBSThreadDetailsPage(this, thread.getTid());
        });

        // Each action sends guests to the login page first. onEdit bans the thread, onFavorite
        // opens the report page for it, onLike toggles its like and onDelete asks for confirmation
        // before deleting.
        threadAdapter.setListener(new BBSThreadListAdapter.ThreadActionListener() {
            @Override
            public void onEdit(ThreadEntity threadEntity) {
                if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                    PageNavigator.openLoginPage(TopicDetailsActivity.this);
                } else {
                    requestThreadBlock(threadEntity);
                }
            }

            @Override
            public void onFavorite(ThreadEntity threadEntity) {
                if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                    PageNavigator.openLoginPage(TopicDetailsActivity.this);
                } else {
                    PageNavigator.openReportHomePage(TopicDetailsActivity.this,
                            BbsReportRequest.ReportTarget.THREAD.getValue(), threadEntity.getTid()
                    );
                }
            }

            @Override
            public void onLike(ThreadEntity threadEntity) {
                if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                    PageNavigator.openLoginPage(TopicDetailsActivity.this);
                } else {
                    requestThreadLike(threadEntity);
                }
            }

            @Override
            public void onDelete(ThreadEntity threadEntity) {
                if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                    PageNavigator.openLoginPage(TopicDetailsActivity.this);
                } else {
                    showDeleteConfirmDialog(threadEntity);
                }
            }
        })
        ;
    }

    private void initAppBarLayout() {
        LogController.logInfoWithTag(TAG, "initAppBarLayout ()");
        appBarLayout = findViewById(R.id.appBarTopicDetails);
        // verticalOffset is 0 when the header is fully expanded, which hides the title; at or past
        // the total scroll range the header is collapsed and the title shows in gray. Offsets in
        // between leave the title as it was.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, verticalOffset) -> {
            if (verticalOffset == 0) {
                titleText.setVisibility(View.GONE);
            } else if (Math.abs(verticalOffset) >= layout.getTotalScrollRange()) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setTextColor(getResources().getColor(R.color.color_666666));
            }
        });
    }

    private void initSendButton() {
        sendButton = findViewById(R.id.imvTopicDetailsSendButton);
        // Guests go to login; otherwise the create-post dialog opens on the top activity of the
        // stack, and TopicShareListener routes its choices to the compose pages with this topic.
        sendButton.setOnClickListener(view -> {
            if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                LogController.logInfoWithTag(TAG, "sendButtonListener  no login.");
                PageNavigator.openLoginPage(this);
                return;
            }
            new CreatePostDialog.Builder(ActivityStackManager.getInstance().getTopActivity())
                    .setListener(new TopicShareListener(this))
                    .setCancelable(true).create().show();
        });
    }

    private void initImmersionBar() {
        LogController.logInfoWithTag(TAG, "initImmersionBar ()");
        // Uses titleBar, so initTitleBar must have looked it up before this runs.
        ImmersionBar.with(this).titleBar(titleBar).init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onDbEvent(EventEntity event) {
        super.onDbEvent(event);
        // Events without a class or type are dropped; only ThreadEntity and TopicEntity events are
        // acted on.
        if (event == null || event.getCls() == null || event.getType() == null) {
            return;
        }
        if (event.getCls() == ThreadEntity.class) {
            // Rows are found with contains and indexOf, so matching follows ThreadEntity's equals.
            ThreadEntity threadEntity = (ThreadEntity) event.getFirst();
            if (threadEntity == null) {
                return;
            }
            if (event.getType() == EventType.UPDATE) {
                // UPDATE is what requestThreadLike posts after a successful like call; the local
                // count and flag change only here.
                updateThreadLikeData(threadEntity);
            } else if (event.getType() == EventType.DELETE) {
                // Ban and delete remove the row before they post DELETE, so for those this branch
                // finds nothing left to remove.
                if (threadList.contains(threadEntity)) {
                    int position = threadList.indexOf(threadEntity);
                    threadList.remove(position);
                    threadAdapter.notifyItemRemoved(position);
                }
            } else if (event.getType() == EventType.INSER && event.getTags().equals(currentTopicId)) {
                threadList.clear();
                threadAdapter.notifyDataSetChanged();
                reloadThreadList();
            }
        }
        // Posted after a follow toggle; reloading the details refreshes the counts and resets
        // followed from the server.
        if (event.getCls() == TopicEntity.class && event.getType() == EventType.UPDATE) {
            requestTopicDetails();
        }
    }

    private void reloadThreadList() {
        // Remembers the reached page before restarting at 1, so onFailure can restore it when the
        // old rows stay on screen.
        pageBeforeRefresh = pageNo;
        pageNo = 1;
        requestTopicThreadList();
    }

    // Cuts the description to MAX_DESC_LINES lines and appends a highlighted expand/collapse suffix.
    private void applyDescEllipsis(String desc, String suffix, boolean expanded) {
        // The work waits for the next global layout, when the TextView knows its width and its
        // line count under the max lines just set; the listener removes itself after its one run
        // in either branch.
        topicDescText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Text that fits in MAX_DESC_LINES is shown in full with no suffix, and clicks
                // stop toggling.
                if (topicDescText.getLineCount() <= MAX_DESC_LINES) {
                    topicDescText.setMaxLines(Integer.MAX_VALUE);
                    topicDescText.setText(topicDesc);
                    descOverflow = false;
                    topicDescText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    descOverflow = true;
                    int leftPadding = topicDescText.getPaddingLeft();
                    int rightPadding = topicDescText.getPaddingRight();
                    TextPaint textPaint = topicDescText.getPaint();
                    // Budget for the collapsed text: three lines of inner width minus one text
                    // size per suffix character; e.g. width 300, padding 10 and 10, text size 40
                    // and a two-character suffix give 280 * 3 - 40 * 2 = 760 px.
                    float availableWidth = (topicDescText.getWidth() - leftPadding - rightPadding) * MAX_DESC_LINES
                            - topicDescText.getTextSize() * suffix.length();
                    // ellipsize measures the text as one run, so the budget stands for all three
                    // lines together; text that already fits comes back unchanged.
                    CharSequence ellipsized = TextUtils.ellipsize(desc, textPaint, availableWidth, TextUtils.TruncateAt.END);
                    CharSequence text;
                    // Only a collapsed description that was actually shortened gets the cut text;
                    // an expanded one, or one within budget, shows in full followed by the suffix.
                    if (!expanded && ellipsized.length() < desc.length()) {
                        text = ellipsized + suffix;
                    } else {
                        text = desc + suffix;
                    }
                    SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
                    // Only the trailing suffix is colored, from text length minus suffix length to
                    // the end.
                    spannableString.setSpan(
                            new ForegroundColorSpan(getResources().getColor(R.color.color_5396FF)),
                            text.length() - suffix.length(), text.length(),
                            android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    topicDescText.setText(spannableString);
                    // removeOnGlobalLayoutListener exists from API 16; older releases only have
                    // the earlier method name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        topicDescText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        topicDescText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });
    }

    private void refreshTopicInfoView(TopicEntity topicEntity) {
        if (topicEntity == null) {
            LogController.warnWithTag(TAG, "refreshTopicInfoView() topicEntity is null.");
            return;
        }
        // Header texts: the name in '#', each count after its label.
        titleText.setText(String.format("#%s#", topicEntity.getName()));
        topicNameText.setText(String.format("#%s#", topicEntity.getName()));
        attentionCountText.setText(String.format("关注 %s", CommonUtils.numberFormat(topicEntity.getFollowCount(), 1)));
        threadCountText.setText(String.format("讨论 %s", CommonUtils.numberFormat(topicEntity.getThreadCount(), 1)));
        refreshAttentionButton();
        threadAdapter.setSource(32, "");
        // The raw description goes in first so the layout pass in applyDescEllipsis counts its
        // lines; that pass then replaces it with the cut or suffixed version, and the suffix
        // follows descExpanded so a reload keeps the current state.
        topicDescText.setText(topicEntity.getDesc());
        applyDescEllipsis(topicDesc, descExpanded ? COLLAPSE_TEXT : EXPAND_TEXT, descExpanded);
    }

    private void refreshAttentionButton() {
        if (followed) {
            attentionButton.setText("已关注");
            attentionButton.setSelected(true);
        } else {
            attentionButton.setText("关注话题");
            attentionButton.setSelected(false);
        }
    }

    private void updateThreadLikeData(ThreadEntity threadEntity) {
        LogController.logInfoWithTag(TAG, "updateThreadLikeData()  threadEntity = " + (threadEntity == null ? "" : threadEntity.toString()));
        // Nothing happens for a thread that is not in the list.
        if (threadEntity == null || threadList == null || threadList.isEmpty() || !threadList.contains(threadEntity)) {
            return;
        }
        int position = threadList.indexOf(threadEntity);
        // The like flag is flipped and the count moved with it: an unliked thread with 5 likes
        // becomes liked with 6, a liked one with 6 becomes unliked with 5.
        if (!threadEntity.isLike()) {
            threadList.get(position).setLikeCount(threadEntity.getLikeCount() + 1);
            threadList.get(position).setLike(true);
        } else {
            threadList.get(position).setLikeCount(threadEntity.getLikeCount() - 1);
            threadList.get(position).setLike(false);
        }
        // Redraws only the changed row.
        threadAdapter.notifyItemChanged(position);
    }

    private void requestTopicDetails() {
        LogController.logInfoWithTag(TAG, "requestTopicDetails() mTopicId = " + currentTopicId);
        // Failures are silent; the header keeps the intent's name until a response with a topic
        // arrives.
        topicRequest.requestBBSTopicDetails(currentTopicId, new RequestManager.RequestCallback<TopicDetailsRsp>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<TopicDetailsRsp> result, boolean isCache, Object tag) {
                if (result == null) {
                    return;
                }
                TopicDetailsRsp rsp = result.getData();
                if (rsp == null || rsp.getTopicEntity() == null) {
                    return;
                }
                topic = rsp.getTopicEntity();
                // The server's id replaces the intent's, and later list requests and the
                // new-thread check in onDbEvent use it.
                currentTopicId = topic.getId();
                followed = topic.isFollow();
                topicDesc = topic.getDesc();
                refreshTopicInfoView(topic);
            }

            @Override
            public void onFailure(int status, int code, String msg, Object tag) {
            }

            @Override
            public void onError(int status, String msg, Object tag) {
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    private void requestTopicThreadList() {
        LogController.logInfoWithTag(TAG, "requestTopicThreadList() mTopicId = " + currentTopicId);
        topicRequest.requestBBSTopicThreadList(currentTopicId, pageNo, new RequestManager.RequestCallback<TopicThreadListRsp>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<TopicThreadListRsp> result, boolean isCache, Object tag) {
                // lastLoadOk decides which empty view onCompleted shows. It is set here on success and
                // cleared in onFailure.
                lastLoadOk = true;
                if (result == null) {
                    return;
                }
                TopicThreadListRsp rsp = result.getData();
                // A first page replaces the rows, so a pull-to-refresh keeps the old rows on
                // screen until its response arrives.
                if (pageNo == 1) {
                    threadList.clear();
                    threadAdapter.setNewData(threadList);
                }
                // An empty page ends paging: the footer is added and load-more turned off, and
                // pageNo stays, so only a refresh asks again.
                if (rsp == null || rsp.getThreadList().size() <= 0) {
                    addFooterView();
                } else {
                    pageNo++;
                    deleteFooterView();
                    threadList.addAll(rsp.getThreadList());
                    // Read flags come from the local read record by tid; the list holds the same
                    // objects, so setting them after addAll still shows.
                    for (int i = 0, size = rsp.getThreadList().size(); i < size; i++) {
                        ThreadEntity thread = rsp.getThreadList().get(i);
                        if (thread != null) {
                            thread.setRead(LoginUserDbUtils.getInstance().isBBSThreadRead(thread.getTid()));
                        }
                    }
                }
                threadAdapter.setThreads(threadList);
            }

            @Override
            public void onCompleted() {
                // Stops both spinners at once, then picks the view shown when the list has no
                // rows: no content while lastLoadOk holds, otherwise a no-network view whose
                // action reloads from page 1.
                refreshLayout.finishLoadMore(0);
                refreshLayout.finishRefresh(0);
                if (lastLoadOk) {
                    threadAdapter.setEmptyView(buildEmptyView(EmptyView.TYPE_NO_CONTENT,
                            getResources().getString(R.string.emptyview_no_data), "", null));
                } else {
                    threadAdapter.setEmptyView(buildEmptyView(EmptyView.TYPE_NO_NETWORK,
                            "", getResources().getString(R.string.emptyview_no_network_with_guide), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    reloadThreadList();
                                }
                            }));
                }
            }

            @Override
            public void onFailure(int status, int code, String message, Object tag) {
                lastLoadOk = false;
                // A failed refresh keeps the rows on screen, so the page they reached is restored.
                if (pageNo == 1 && !threadList.isEmpty()) {
                    pageNo = pageBeforeRefresh;
                }
                ToastUtils.showToast(TopicDetailsActivity.this,
                        "[" + code + "]" + message);
            }

            @Override
            public void onError(int status, String msg, Object tag) {
            }
        });
    }

    private void requestThreadBlock(ThreadEntity threadEntity) {
        if (threadEntity == null || TextUtils.isEmpty(threadEntity.getTid())) {
            LogController.warnWithTag(TAG, "requestThreadBlock() threadEntity is null or tid is null.");
            return;
        }
        // Bans the thread on the server, with the loading view shown until completion; on success
        // the row is removed here and a DELETE event is posted, on failure a toast shows the code
        // and message.
        topicRequest.requestBBSBan(threadEntity.getTid(), BanRequest.BanType.THREAD, new RequestManager.RequestCallback() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult result, boolean isCache, Object tag) {
                updateThreadDeleteOrBanData(threadEntity);
                EventManager.post(new EventEntity<>(ThreadEntity.class, EventType.DELETE, threadEntity));
            }

            @Override
            public void onFailure(int status, int code, String message, Object tag) {
                ToastUtils.showToast(TopicDetailsActivity.this,"[" + code + "]" + message);
            }

            @Override
            public void onError(int status, String msg, Object tag) {

            }

            @Override
            public void onCompleted() {
                hideLoading();
            }
        });
    }

    private void requestThreadDelete(ThreadEntity threadEntity) {
        if (threadEntity == null || TextUtils.isEmpty(threadEntity.getTid())) {
            LogController.warnWithTag(TAG, "requestThreadDelete() threadEntity is null or tid is null.");
            return;
        }
        // Same flow as the ban: loading view while running, row removed and DELETE posted on
        // success, a toast with code and message on failure.
        topicRequest.requestBBSThreadDelete(threadEntity.getTid(), new RequestManager.RequestCallback() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult result, boolean isCache, Object tag) {
                updateThreadDeleteOrBanData(threadEntity);
                EventManager.post(new EventEntity<>(ThreadEntity.class, EventType.DELETE, threadEntity));
            }

            @Override
            public void onFailure(int status, int code, String msg, Object tag) {
                ToastUtils.showToast(TopicDetailsActivity.this,"[" + code + "]" + msg);
            }

            @Override
            public void onError(int status, String msg, Object tag) {

            }

            @Override
            public void onCompleted() {
                hideLoading();
            }
        });
    }

    private void requestThreadLike(ThreadEntity threadEntity) {
        if (threadEntity == null || TextUtils.isEmpty(threadEntity.getTid())) {
            LogController.warnWithTag(TAG, "requestThreadLike() threadEntity is null or tid is null.");
            return;
        }

        // Sends the opposite of the current like flag; success leaves the row alone and posts
        // UPDATE, after which onDbEvent flips the local count and flag. Failures are silent.
        topicRequest.requestBBSLike(!threadEntity.isLike(), LikeRequest.LikeableType.THREAD, threadEntity.getTid(), new RequestManager.RequestCallback() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult result, boolean isCache, Object tag) {
                EventManager.post(new EventEntity<>(ThreadEntity.class, EventType.UPDATE, threadEntity));
            }

            @Override
            public void onFailure(int status, int code, String msg, Object tag) {

            }

            @Override
            public void onError(int status, String msg, Object tag) {

            }

            @Override
            public void onCompleted() {
                hideLoading();
            }
        });
    }

    private void requestTopicAttention(TopicEntity topicEntity) {
        if (topicEntity == null || TextUtils.isEmpty(topicEntity.getId())) {
            LogController.warnWithTag(TAG, "requestTopicAttention() topicEntity is null or gid is null.");
            return;
        }
        // Sends the inverse of followed; success flips followed and posts a TopicEntity UPDATE,
        // which makes onDbEvent reload the details and redraw the button.
        topicRequest.requestBBSFollow(!followed, FollowRequest.FollowType.TOPIC, topicEntity.getId(), new RequestManager.RequestCallback() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult result, boolean isCache, Object tag) {
                followed = !followed;
                EventManager.post(new EventEntity<>(TopicEntity.class, EventType.UPDATE, topicEntity));
            }

            @Override
            public void onFailure(int status, int code, String msg, Object tag) {

            }

            @Override
            public void onError(int status, String msg, Object tag) {

            }

            @Override
            public void onCompleted() {
                hideLoading();
            }
        });
    }

    private EmptyView buildEmptyView(int type, String content,
                                     String action, View.OnClickListener listener) {
        // One EmptyView is created lazily, then rebuilt through its own builder with the new type,
        // content and action on each call; the result replaces the field.
        if (emptyView == null) {
            emptyView = new EmptyView.Builder(this).build();
        }
        emptyView = emptyView.getEmptyViewBuilder()
                .setType(type)
                .setContent(content)
                .setActionButton(action, listener)
                .build();
        return emptyView;
    }

    private void showDeleteConfirmDialog(ThreadEntity threadEntity) {
        // The positive button carries the cancel label and only dismisses; the negative button
        // carries the confirm label and starts the delete.
        new YGDialog.Builder(TopicDetailsActivity.this)
                .setMessage("确定删除?")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestThreadDelete(threadEntity);
                    }
                }).create().show();
    }

    private void addFooterView() {
        LogController.logInfoWithTag(TAG, "addFooterView() ");
        if (footerView == null) {
            footerView = new FooterView(this);
        }
        // Adds at most one footer; adding it also turns off load-more, marking the end of the
        // list.
        if (threadAdapter.getFooterLayoutCount() > 0) {
            return;
        }
        refreshLayout.setEnableLoadMore(false);
        threadAdapter.addFooterView(footerView);
    }

    private void deleteFooterView() {
        LogController.logInfoWithTag(TAG, "deleteFooterView() ");
        // With no footer ever created there is nothing to remove, and load-more is left as it is.
        if (footerView == null) {
            return;
        }
        // Load-more comes back on whenever a footer object exists, even if it was not attached.
        refreshLayout.setEnableLoadMore(true);
        if (threadAdapter.getFooterLayoutCount() > 0) {
            threadAdapter.removeFooterView(footerView);
        }
    }

    private void updateThreadDeleteOrBanData(ThreadEntity threadEntity) {
        LogController.logInfoWithTag(TAG, "updateThreadDeleteOrBanData()  threadEntity = " + (threadEntity == null ? "" : threadEntity.toString()));
        if (threadEntity != null && threadList != null && !threadList.isEmpty() && threadList.contains(threadEntity)) {
            threadList.remove(threadEntity);
            // When the last row goes, deleteFooterView turns load-more back on, so it is turned
            // off again right after.
            if (threadList.size() <= 0) {
                deleteFooterView();
                refreshLayout.setEnableLoadMore(false);
            }
            // A full redraw follows, so positions after the removed row are rebound.
            threadAdapter.setThreads(threadList);
            threadAdapter.notifyDataSetChanged();
        }
    }

}
