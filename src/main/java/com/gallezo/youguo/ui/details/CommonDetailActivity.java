/*
 * Shows one forum thread with its replies. The thread body is HTML in a WebView inside a
 * RecyclerView header, and the replies below it load page by page. Startup runs initView and then
 * initData. initData's thread detail request, on success, stores threadEntity, sets threadType,
 * fills the header views and then chains the first reply page request. postList, pageIndex,
 * jumpPage and replyCount are shared by the request callbacks, the list update methods and
 * onDbEvent, which reacts to post like, delete and insert events. Likes and reply deletes patch
 * local state, while sending a reply reloads the reply list from page 1.
 */
package com.gallezo.youguo.ui.details;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.gallezo.youguo.BaseActivity;
import com.gallezo.youguo.R;
import com.gallezo.youguo.entity.ImageBrowserEntity;
import com.gallezo.youguo.entity.bbs.GroupEntity;
import com.gallezo.youguo.entity.bbs.PostEntity;
import com.gallezo.youguo.entity.bbs.QuestionEntity;
import com.gallezo.youguo.entity.bbs.SaleEntity;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.common.CityEntity;
import com.gallezo.youguo.entity.common.ImageEntity;
import com.gallezo.youguo.entity.user.LoginUserInfoEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.manager.EventManager;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.manager.RequestManager.RequestCallback;
import com.gallezo.youguo.manager.RouteManager;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.bbs.request.LikeRequest.LikeableType;
import com.gallezo.youguo.bbs.request.BbsReportRequest.ReportTarget;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.ThreadDetailsRsp;
import com.gallezo.youguo.bbs.response.ThreadPostListRsp;
import com.gallezo.youguo.response.send.SendPostRsp;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.ui.details.reply.BbsReplyDialog;
import com.gallezo.youguo.util.CityDataUtils;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.DateUtils;
import com.gallezo.youguo.util.ImageLoadUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.widget.EmptyView;
import com.gallezo.youguo.widget.FixTouchCustomTextView;
import com.gallezo.youguo.widget.FooterView;
import com.gallezo.youguo.widget.LeaderMarkSupportImageView;
import com.gallezo.youguo.widget.ListOperatePopupWindow;
import com.gallezo.youguo.widget.ShareDialog;
import com.gallezo.youguo.widget.YGDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity opened with the thread id under KEY_THREAD_ID; an empty id finishes it. It is also the
 * click listener for the title bar, the author views, the send bar, the like icon, the comment
 * icon and the empty view's reload link, and onClick routes each by view id.
 */
public class CommonDetailActivity extends BaseActivity implements OnClickListener {
    /**
     * Tag values carried by a PostEntity DELETE event: ACTION_LOCATE_POST reloads the page that
     * holds the post, and ACTION_REMOVE_POST drops the post from the list; see onDbEvent.
     */
    public static final String ACTION_LOCATE_POST = "1";
    public static final String ACTION_REMOVE_POST = "0";
    /**
     * Boolean extra. When true, each first reply page that has replies scrolls the list so the
     * reply title row sits at the top.
     */
    public static final String KEY_IS_JUMP_POST = "EXTRA_DETAIL_IS_JUMP_POST";
    public static final String KEY_THREAD_ID = "EXTRA_DETAIL_THREAD_ID";
    /**
     * Used only to turn a post's index in postList into its page number in scrollToPost, so it
     * must equal the number of posts the server returns per page.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Doubles as the number of the first page: a pageIndex above it means a load-more. It is also
     * passed as the third argument of the post list request.
     */
    private static final int REPLY_LOAD_FIRST = 1;
    private static final int REPLY_LOAD_MORE = 2;
    /**
     * Thread kinds from ThreadEntity.getType(). setThreadType folds any other value into
     * THREAD_TYPE_NORMAL, and the value decides which of the question, sale and group views show.
     */
    private static final int THREAD_TYPE_NORMAL = 1;
    private static final int THREAD_TYPE_QUESTION = 3;
    private static final int THREAD_TYPE_SALE = 2;
    /**
     * Created lazily by showReplyDialog and reused until resetReplyDialog dismisses it and nulls
     * it on back press or destroy.
     */
    private BbsReplyDialog replyDialog;
    private LinearLayout sendBar;
    private LinearLayout sendContentLayout;
    private TextView sendContentText;
    private ImageView likeIcon;
    private ImageView commentIcon;
    private RelativeLayout likeLayout;
    private RelativeLayout commentLayout;
    private TextView likeCountText;
    private TextView commentCountText;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private ImageView emptyImage;
    private TextView emptyReloadText;
    private String threadId;
    /**
     * Null until the thread detail request succeeds. requestReplyList sends nothing while it is
     * null, and reloadReplyList relies on this to fetch the thread first.
     */
    private ThreadEntity threadEntity;
    /**
     * Kept by the refresh methods so the question and sale click handlers have something to open;
     * those handlers do nothing while these are null.
     */
    private QuestionEntity questionEntity;
    private SaleEntity saleEntity;
    private SmartRefreshLayout refreshLayout;
    private FooterView footerView;
    private RequestManager requestManager;
    private ScaleAnimation scaleAnimation;
    /**
     * The post that scrollToPost is refreshing; updateReplyList swaps in the fresh copy from the
     * reloaded page.
     */
    private PostEntity jumpPost;
    private JsBridge jsBridge;
    private boolean isJumpToPost;
    private WebView contentWebView;
    private RelativeLayout titleBar;
    private ImageView backButton;
    private ImageView moreButton;
    private LinearLayout contentLayout;
    private LeaderMarkSupportImageView authorAvatar;
    private TextView authorName;
    private TextView timeText;
    private LinearLayout groupListLayout;
    private View questionSplitLine;
    private LinearLayout questionRoot;
    private TextView questionTitle;
    private TextView questionAnswerCount;
    private TextView questionGoAnswer;
    private LinearLayout questionGroupList;
    private TextView saleTimeText;
    private LinearLayout saleRoot;
    private TextView saleContentText;
    private RecyclerView recyclerView;
    private ReplyListAdapter replyAdapter;
    private LinearLayoutManager layoutManager;
    private final String TAG = "CommonDetailActivity";
    private int threadType = THREAD_TYPE_NORMAL;
    /**
     * Non-zero while a single page is being reloaded for jumpPost. In that state updateReplyList
     * patches just that post instead of replacing or appending the list.
     */
    private int jumpPage = 0;
    /**
     * One-based number of the last requested reply page. loadNextReplyPage increments it before
     * requesting; reloadReplyList and login changes reset it to 1.
     */
    private int pageIndex = 1;
    /**
     * Total reply count reported by the server. It drives the bottom comment badge and the
     * adapter's title row, and it is decremented locally when a reply is deleted.
     */
    private int replyCount = 0;
    /**
     * Replies loaded so far, in server order and without the adapter's placeholder rows. A post at
     * index n here sits at n+1 in the adapter's data and at n+2 in the RecyclerView, which also
     * holds the header view.
     */
    private List<PostEntity> postList = new ArrayList<>();

    /**
     * Refreshes the page that holds a known post rather than scrolling. For a post at index 23
     * with PAGE_SIZE 10, page 23/10+1 = 3 is requested. jumpPage is set to 3 before the request
     * because the callback reads it to patch only that post. A post not in postList falls back to
     * a full reload from page 1.
     */
    private void scrollToPost(PostEntity postEntity) {
        if (this.postList.contains(postEntity)) {
            this.jumpPost = postEntity;
            int indexOf = this.postList.indexOf(postEntity);
            int i = PAGE_SIZE;
            int i2 = (indexOf / i) + 1;
            this.jumpPage = (indexOf / i) + 1;
            reloadReplyPage(i2);
            return;
        }
        reloadReplyList();
    }

    /**
     * Send handler for the reply dialog: str is the thread id, postEntity is the reply target
     * (null for a reply to the thread), and str2 is the typed text. The request goes out only when
     * the user is logged in, the text is non-empty and the dialog still exists, and the dialog is
     * dismissed first.
     */
    private void sendReply(String str, PostEntity postEntity, String str2) {
        LogController.logInfoWithTag(this.TAG, "onReplySend() threadId=" + str + ",postEntity=" + postEntity + ",content=" + str2);
        if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
            PageNavigator.openLoginPage(this);
        } else if (TextUtils.isEmpty(str2)) {
            ToastUtils.showToast(this, "请输入回帖内容");
        } else {
            BbsReplyDialog bbsReplyDialog = this.replyDialog;
            if (bbsReplyDialog != null) {
                bbsReplyDialog.dismiss();
                requestPostSend(str, postEntity, str2);
            }
        }
    }

    /**
     * Fills one of the two group containers with one chip per group, and each chip opens that
     * group's page. First it shows the question container for question threads and the plain
     * container otherwise. Then the passed container is filled, or hidden when the list is null or
     * empty.
     */
    private void refreshGroupList(LinearLayout linearLayout, final List<GroupEntity> list) {
        LogController.logInfoWithTag(this.TAG, "refreshGroupListView()");
        if (this.threadType == THREAD_TYPE_QUESTION) {
            this.questionGroupList.setVisibility(View.VISIBLE);
            this.groupListLayout.setVisibility(View.GONE);
        } else {
            this.questionGroupList.setVisibility(View.GONE);
            this.groupListLayout.setVisibility(View.VISIBLE);
        }
        if (list == null || list.isEmpty()) {
            linearLayout.setVisibility(View.GONE);
            return;
        }
        linearLayout.setVisibility(View.VISIBLE);
        // Clearing first keeps chips from piling up when the thread is refreshed again, for
        // example after a login change.
        linearLayout.removeAllViews();
        if (list != null && list.size() > 0) {
            linearLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < list.size(); i++) {
                final GroupEntity groupEntity = list.get(i);
                TextView textView = new TextView(this);
                textView.setText(groupEntity.getName());
                textView.setSingleLine();
                textView.setTextSize(10.0f);
                textView.setTextColor(Color.parseColor("#5396FF"));
                textView.setBackgroundResource(R.drawable.bg_bbs_thread_list_group_corners_border);
                // Padding and margins are given in raw pixels, not dp.
                textView.setPadding(25, 12, 25, 12);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 40, 0);
                linearLayout.addView(textView, layoutParams);
                // groupEntity is final for each loop pass, so each chip's listener opens its own
                // group.
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PageNavigator.openGroupDetailsPage(CommonDetailActivity.this, groupEntity.getName(), groupEntity.getGid());
                    }
                });
            }
        }
    }

    /**
     * A count of zero or less makes the text INVISIBLE, which hides it but keeps its space in the
     * layout.
     */
    private void refreshLikeCount(int i) {
        LogController.logInfoWithTag(this.TAG, "refreshLikeCountView() count = " + i);
        if (i <= 0) {
            this.likeCountText.setVisibility(View.INVISIBLE);
            return;
        }
        this.likeCountText.setVisibility(View.VISIBLE);
        // The count goes through CommonUtils.formatCountDisplay with 999 as the first argument.
        this.likeCountText.setText(String.valueOf(CommonUtils.formatCountDisplay(999, i)));
    }

    /**
     * Normalises the server's type: 1, 2 and 3 map to themselves, and anything else, for example 0
     * or 7, becomes THREAD_TYPE_NORMAL. It must run before the header refreshes, which read
     * threadType.
     */
    private void setThreadType(int i) {
        if (i != THREAD_TYPE_NORMAL) {
            if (i != THREAD_TYPE_SALE) {
                if (i != THREAD_TYPE_QUESTION) {
                    this.threadType = THREAD_TYPE_NORMAL;
                } else {
                    this.threadType = THREAD_TYPE_QUESTION;
                }
            } else {
                this.threadType = THREAD_TYPE_SALE;
            }
        } else {
            this.threadType = THREAD_TYPE_NORMAL;
        }
    }

    /**
     * Shows the question block only for question threads that have a question. It records
     * questionEntity for the click handlers and routes the question's groups into
     * questionGroupList. A thread count of 4 gives the line 查看4个回答>.
     */
    private void refreshQuestionView(QuestionEntity questionEntity2) {
        if (this.threadType != THREAD_TYPE_QUESTION || questionEntity2 == null) {
            this.questionRoot.setVisibility(View.GONE);
            this.questionSplitLine.setVisibility(View.GONE);
            return;
        }
        this.questionEntity = questionEntity2;
        this.questionRoot.setVisibility(View.VISIBLE);
        this.questionSplitLine.setVisibility(View.VISIBLE);
        this.questionTitle.setText(questionEntity2.getTitle());
        this.questionAnswerCount.setText(String.format("查看%d个回答>", questionEntity2.getThreadCount()));
        refreshGroupList(this.questionGroupList, questionEntity2.getGroupList());
    }

    /**
     * Handles a failed reply request. Past page 1 it shows the end footer, which also disables
     * load-more. On page 1 it redraws the adapter from the current postList, left as it was, and
     * refreshes the badge.
     */
    private void refreshReplyFailState() {
        LogController.logInfoWithTag(this.TAG, "refreshReplyViewFailState() ");
        if (this.pageIndex > 1) {
            addFooterView();
            return;
        }
        this.pageIndex = 1;
        this.refreshLayout.setEnableLoadMore(false);
        this.replyAdapter.setPostList(this.postList, 0);
        refreshCommentCount();
    }

    /**
     * Shows the sale block for sale threads only. The date range line appears only when both start
     * and end times are non-zero. Credit platforms get getSaleArea's phrase between the platform
     * name and the count. A count of 0 or less prints n, so 5 gives name, area, 有5条优惠信息, and 0
     * gives name, area, 有n条优惠信息.
     */
    private void refreshSaleView(SaleEntity saleEntity2) {
        if (this.threadType != THREAD_TYPE_SALE || saleEntity2 == null) {
            this.saleTimeText.setVisibility(View.GONE);
            this.saleRoot.setVisibility(View.GONE);
            return;
        }
        this.saleEntity = saleEntity2;
        this.saleTimeText.setVisibility(View.VISIBLE);
        this.saleRoot.setVisibility(View.VISIBLE);
        if (saleEntity2.getStartTime() == 0 || saleEntity2.getEndTime() == 0) {
            this.saleTimeText.setVisibility(View.GONE);
        } else {
            this.saleTimeText.setVisibility(View.VISIBLE);
            this.saleTimeText.setText(String.format("优惠时间: %s-%s", DateUtils.formatDottedDate(saleEntity2.getStartTime()), DateUtils.formatDottedDate(saleEntity2.getEndTime())));
        }
        if (saleEntity2.getPlatformType() == SaleEntity.SALE_PLATFORM_TYPE_CREDIT) {
            StringBuilder sb = new StringBuilder();
            sb.append(saleEntity2.getPlatformName());
            sb.append(getSaleArea(saleEntity2));
            sb.append("有");
            // Boxing to Integer lets the conditional mix a number and the string n as one Object
            // for append.
            sb.append(saleEntity2.getCount() > 0 ? Integer.valueOf(saleEntity2.getCount()) : "n");
            sb.append("条优惠信息");
            this.saleContentText.setText(sb.toString());
            return;
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append(saleEntity2.getPlatformName());
        sb2.append("有");
        sb2.append(saleEntity2.getCount() > 0 ? Integer.valueOf(saleEntity2.getCount()) : "n");
        sb2.append("条优惠信息");
        this.saleContentText.setText(sb2.toString());
    }

    /**
     * true locks the page: no refresh, no load-more, no more button and no send bar. false unlocks
     * all four, as the detail success path does before it fills the views.
     */
    private void refreshDetailState(boolean z) {
        LogController.logInfoWithTag(this.TAG, "refreshThreadDetailStateView() isCheck = " + z);
        if (z) {
            this.refreshLayout.setEnableLoadMore(false);
            this.refreshLayout.setEnableRefresh(false);
            this.moreButton.setVisibility(View.GONE);
            this.sendBar.setVisibility(View.GONE);
            return;
        }
        this.refreshLayout.setEnableLoadMore(true);
        this.refreshLayout.setEnableRefresh(true);
        this.moreButton.setVisibility(View.VISIBLE);
        this.sendBar.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the thread HTML with a null base URL; the WebView's page-finished hook then runs the
     * image script. Leaders get the orange name and the avatar mark, and others get the grey name.
     * A null entity leaves the header untouched but still passes null to refreshGroupList, which
     * hides the group row.
     */
    private void refreshThreadDetailView(ThreadEntity threadEntity2) {
        LogController.logInfoWithTag(this.TAG, "refreshThreadDetailView()  threadEntity=" + (threadEntity2 == null ? "" : threadEntity2.toString()));
        if (threadEntity2 != null) {
            this.contentWebView.loadDataWithBaseURL(null, threadEntity2.getContent(), "text/html", "utf-8", null);
            UserInfoEntity user = threadEntity2.getUser();
            if (user != null) {
                ImageLoadUtils.displayRoundImage(this.authorAvatar, user.getUserPortrait(), R.mipmap.icon_user_default, R.mipmap.icon_user_default);
                this.authorName.setText(user.getUserName());
                if (user.isLeader()) {
                    this.authorName.setTextColor(getResources().getColor(R.color.color_FF8700));
                    this.authorAvatar.setShowMark(true);
                } else {
                    this.authorName.setTextColor(getResources().getColor(R.color.color_333333));
                    this.authorAvatar.setShowMark(false);
                }
            }
            this.timeText.setText(DateUtils.formatRelativeTime(threadEntity2.getCreatTime()));
        }
        refreshGroupList(this.groupListLayout, threadEntity2 == null ? null : threadEntity2.getGroupList());
    }

    /**
     * Runs after the like request has already updated threadEntity, so the count comes from the
     * entity and only the selected state comes from z.
     */
    private void refreshThreadLikeSuccess(boolean z) {
        LogController.logInfoWithTag(this.TAG, "refreshThreadLikeSuccessView()  isLike = " + z);
        if (this.threadEntity == null) {
            LogController.warnWithTag(this.TAG, "BBSThreadDetailEntity is null. ");
            return;
        }
        this.likeIcon.setSelected(z);
        this.likeCountText.setSelected(z);
        refreshLikeCount(this.threadEntity.getLikeCount());
    }

    /**
     * Hides the like button when there is no thread. Otherwise the icon and text take the entity's
     * like flag as their selected state, and the count is redrawn.
     */
    private void refreshThreadLikeView(ThreadEntity threadEntity2) {
        LogController.logInfoWithTag(this.TAG, "refreshThreadLikeView() threadEntity = " + (threadEntity2 == null ? "" : threadEntity2.toString()));
        if (threadEntity2 == null) {
            this.likeLayout.setVisibility(View.GONE);
            return;
        }
        this.likeLayout.setVisibility(View.VISIBLE);
        this.likeIcon.setSelected(threadEntity2.isLike());
        this.likeCountText.setSelected(threadEntity2.isLike());
        refreshLikeCount(threadEntity2.getLikeCount());
    }

    /**
     * Restarts from page 1. If the thread is not loaded yet, the detail request is sent, and its
     * success path fetches page 1 itself. The direct requestReplyList call below then only stops
     * the refresh indicators, because threadEntity is still null at that moment.
     */
    private void reloadReplyList() {
        LogController.logInfoWithTag(this.TAG, "reloadReplyList()");
        this.pageIndex = 1;
        if (this.threadEntity == null) {
            requestThreadDetail();
        }
        requestReplyList(this.pageIndex);
    }

    /**
     * Fetches page i without touching pageIndex, so a later load-more continues from where the
     * list already was.
     */
    private void reloadReplyPage(int i) {
        LogController.logInfoWithTag(this.TAG, "reloadReplyList()");
        requestReplyList(i);
    }

    /**
     * An empty pid sends a reply to the thread itself, and a post's pid replies under that post.
     * On a non-null result the list reloads from page 1, an INSER event carrying the target post
     * is posted, and the dialog input is cleared.
     */
    private void requestPostSend(String str, final PostEntity postEntity, String str2) {
        LogController.logInfoWithTag(this.TAG, "requestBBSPostSend()  threadId = " + str + ", postEntity = " + postEntity + ", content = " + str2);
        this.requestManager.requestSendPost(str, postEntity == null ? "" : postEntity.getPid(), str2, new RequestCallback<SendPostRsp>() {
            @Override
            public void onCompleted() {
                CommonDetailActivity.this.hideLoading();
            }

            @Override
            public void onSuccess(ApiRequest apiRequest, ApiResult<SendPostRsp> apiResult, boolean z, Object obj) {
                if (apiResult == null) {
                    return;
                }
                if ((SendPostRsp) apiResult.getData() != null) {
                    CommonDetailActivity.this.reloadReplyList();
                    EventManager.post(new EventEntity<>(PostEntity.class, EventType.INSER, postEntity));
                    if (CommonDetailActivity.this.replyDialog != null) {
                        CommonDetailActivity.this.replyDialog.clearInput();
                    }
                }
                // The success toast appears for any non-null result, even when its data is null.
                ToastUtils.showToast(CommonDetailActivity.this, "回复成功");
            }

            @Override
            public void onStart() {
                CommonDetailActivity.this.showLoading();
            }

            @Override
            public void onFailure(int i, int i2, String str, Object obj) {
                // Failures show the server code in brackets followed by the server message.
                ToastUtils.showToast(CommonDetailActivity.this, "[" + i2 + "]" + str);
            }

            @Override
            public void onError(int i, String str, Object obj) {
            }
        });
    }

    /**
     * Fetches the thread by threadId. On success it shows the content, stores the entity, sets the
     * type and refreshes the header, question, sale and like views in that order, then chains the
     * reply list for pageIndex. A finishing activity or an empty result shows the closed-thread
     * message instead.
     */
    private void requestThreadDetail() {
        LogController.logInfoWithTag(this.TAG, "requestBBSThreadDetails()");
        this.requestManager.requestBBSThreadDetails(this.threadId, new RequestCallback<ThreadDetailsRsp>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {
                // Stops both refresh indicators, because pull-to-refresh can reach this request
                // through reloadReplyList.
                CommonDetailActivity.this.hideLoading();
                CommonDetailActivity.this.refreshLayout.finishLoadMore(0);
                CommonDetailActivity.this.refreshLayout.finishRefresh();
            }

            @Override
            public void onSuccess(ApiRequest apiRequest, ApiResult<ThreadDetailsRsp> apiResult, boolean z, Object obj) {
                // A finishing activity is handled the same way as a missing result, so it gets the
                // closed-thread state rather than a refill.
                if (CommonDetailActivity.this.isFinishing() || apiResult == null || apiResult.getData() == null) {
                    CommonDetailActivity.this.setContentVisible(false);
                    CommonDetailActivity.this.setEmptyState(EmptyView.TYPE_NO_DATA, "帖子已关闭");
                    return;
                }
                CommonDetailActivity.this.emptyLayout.setVisibility(View.GONE);
                CommonDetailActivity.this.setContentVisible(true);
                CommonDetailActivity.this.refreshDetailState(false);
                CommonDetailActivity.this.threadEntity = ((ThreadDetailsRsp) apiResult.getData()).getThreadEntity();
                // The type is set before the refresh calls below because refreshGroupList,
                // refreshQuestionView and refreshSaleView all branch on threadType.
                CommonDetailActivity.this.setThreadType(CommonDetailActivity.this.threadEntity != null ? CommonDetailActivity.this.threadEntity.getType() : CommonDetailActivity.THREAD_TYPE_NORMAL);
                CommonDetailActivity.this.refreshThreadDetailView(CommonDetailActivity.this.threadEntity);
                CommonDetailActivity.this.refreshQuestionView(CommonDetailActivity.this.threadEntity == null ? null : CommonDetailActivity.this.threadEntity.getQuestion());
                CommonDetailActivity.this.refreshSaleView(CommonDetailActivity.this.threadEntity != null ? CommonDetailActivity.this.threadEntity.getSale() : null);
                CommonDetailActivity.this.refreshThreadLikeView(CommonDetailActivity.this.threadEntity);
                // Chained here so replies are requested only after threadEntity is set, which
                // requestReplyList checks.
                CommonDetailActivity.this.requestReplyList(CommonDetailActivity.this.pageIndex);
            }

            @Override
            public void onFailure(int i, int i2, String str, Object obj) {
                CommonDetailActivity.this.setContentVisible(false);
                CommonDetailActivity.this.setEmptyState(EmptyView.TYPE_NO_DATA, str);
                // setEmptyState hides the reload link, so it is shown again after that call.
                CommonDetailActivity.this.emptyReloadText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(int i, String str, Object obj) {
            }
        });
    }

    /**
     * isLike is the target state. After a successful call the local entity's flag is set and its
     * count moves by one, so 12 likes become 13 on like or 11 on unlike. The bottom bar then
     * redraws from the entity without a refetch.
     */
    private void requestThreadLike(final boolean isLike) {
        LogController.logInfoWithTag(this.TAG, "requestBBSThreadLike() ");
        this.requestManager.requestBBSLike(isLike, LikeableType.THREAD, this.threadId, new RequestCallback() {
            @Override
            public void onStart() {
                CommonDetailActivity.this.showLoading();
            }

            @Override
            public void onCompleted() {
                CommonDetailActivity.this.hideLoading();
            }

            @Override
            public void onSuccess(ApiRequest apiRequest, ApiResult apiResult, boolean z, Object obj) {
                EventManager.post(new EventEntity<>(ThreadEntity.class, EventType.UPDATE, CommonDetailActivity.this.threadEntity));
                if (!isLike) {
                    CommonDetailActivity.this.threadEntity.setLike(false);
                    CommonDetailActivity.this.threadEntity.setLikeCount(CommonDetailActivity.this.threadEntity.getLikeCount() - 1);
                } else {
                    CommonDetailActivity.this.threadEntity.setLike(true);
                    CommonDetailActivity.this.threadEntity.setLikeCount(CommonDetailActivity.this.threadEntity.getLikeCount() + 1);
                }
                CommonDetailActivity.this.refreshThreadLikeSuccess(CommonDetailActivity.this.threadEntity.isLike());
            }

            @Override
            public void onFailure(int i, int i2, String str, Object obj) {
                ToastUtils.showToast(CommonDetailActivity.this, "[" + i2 + "]" + str);
            }

            @Override
            public void onError(int i, String str, Object obj) {
            }
        });
    }

    /**
     * Deletes a single reply by pid; a null post or an empty pid sends nothing. On success the
     * reply is removed locally through removePostFromList.
     */
    private void requestPostDelete(final PostEntity postEntity) {
        LogController.logInfoWithTag(this.TAG, "requestPostDelete() postEntity = " + (postEntity == null ? "" : postEntity.toString()));
        if (postEntity != null && !TextUtils.isEmpty(postEntity.getPid())) {
            this.requestManager.requestBBSPostDelete(postEntity.getPid(), new RequestCallback() {
                @Override
                public void onStart() {
                    CommonDetailActivity.this.showLoading();
                }

                @Override
                public void onCompleted() {
                    CommonDetailActivity.this.hideLoading();
                }

                @Override
                public void onSuccess(ApiRequest apiRequest, ApiResult apiResult, boolean z, Object obj) {
                    CommonDetailActivity.this.removePostFromList(postEntity);
                }

                @Override
                public void onFailure(int i, int i2, String str, Object obj) {
                    ToastUtils.showToast(CommonDetailActivity.this, "[" + i2 + "]" + str);
                }

                @Override
                public void onError(int i, String str, Object obj) {
                }
            });
        }
    }

    /**
     * Sends the opposite of the post's current like flag. On success updatePostLike flips the
     * matching list entry in the same direction.
     */
    private void requestPostLike(final PostEntity postEntity) {
        LogController.logInfoWithTag(this.TAG, "requestPostLike() postEntity = " + (postEntity == null ? "" : postEntity.toString()));
        if (postEntity == null || TextUtils.isEmpty(postEntity.getPid())) {
            LogController.warnWithTag(this.TAG, "requestPostLike() postEntity is null.");
            return;
        }
        this.requestManager.requestBBSLike(!postEntity.isLike(), LikeableType.POST, postEntity.getPid(), new RequestCallback() {
            @Override
            public void onStart() {
                CommonDetailActivity.this.showLoading();
            }

            @Override
            public void onCompleted() {
                CommonDetailActivity.this.hideLoading();
            }

            @Override
            public void onSuccess(ApiRequest apiRequest, ApiResult apiResult, boolean z, Object obj) {
                CommonDetailActivity.this.updatePostLike(postEntity);
            }

            @Override
            public void onFailure(int i, int i2, String str, Object obj) {
                ToastUtils.showToast(CommonDetailActivity.this, "[" + i2 + "]" + str);
            }

            @Override
            public void onError(int i, String str, Object obj) {
            }
        });
    }

    /**
     * Requests reply page i for threadId, passed as the fourth argument. Without a loaded thread
     * nothing is sent, and the refresh indicators are just stopped. On success the thread author's
     * id goes to the adapter for the author tag, replyCount takes the server total, and
     * updateReplyList decides whether to patch, append or replace.
     */
    private void requestReplyList(int i) {
        LogController.logInfoWithTag(this.TAG, "requestReplyList()");
        if (this.threadEntity == null) {
            this.refreshLayout.finishLoadMore(0);
            this.refreshLayout.finishRefresh();
            return;
        }
        this.requestManager.requestBBSThreadPostList(this.threadId, false, REPLY_LOAD_FIRST, i, new RequestCallback<ThreadPostListRsp>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {
                CommonDetailActivity.this.refreshLayout.finishLoadMore(0);
                CommonDetailActivity.this.refreshLayout.finishRefresh();
            }

            @Override
            public void onSuccess(ApiRequest apiRequest, ApiResult<ThreadPostListRsp> apiResult, boolean z, Object obj) {
                if (apiResult == null) {
                    return;
                }
                if (!(CommonDetailActivity.this.threadEntity == null || CommonDetailActivity.this.threadEntity.getUser() == null)) {
                    CommonDetailActivity.this.replyAdapter.setCurrentUserId(CommonDetailActivity.this.threadEntity.getUser().getUserId());
                }
                ThreadPostListRsp threadPostListRsp = (ThreadPostListRsp) apiResult.getData();
                if (threadPostListRsp != null) {
                    CommonDetailActivity.this.replyCount = threadPostListRsp.getTotalCount();
                }
                CommonDetailActivity.this.updateReplyList(threadPostListRsp);
            }

            @Override
            public void onFailure(int i, int i2, String str, Object obj) {
                // All failures go through refreshReplyFailState, which chooses the footer or a
                // redraw based on pageIndex.
                CommonDetailActivity.this.refreshReplyFailState();
            }

            @Override
            public void onError(int i, String str, Object obj) {
            }
        });
    }

    /**
     * Marks the end of the list and disables load-more. The footer count guard keeps repeated
     * calls from stacking more than one footer.
     */
    private void addFooterView() {
        LogController.logInfoWithTag(this.TAG, "addFooterView()");
        if (this.replyAdapter.getFooterLayoutCount() <= 0) {
            this.refreshLayout.setEnableLoadMore(false);
            // Created once and kept, so removeFooterView later gets the same instance that was
            // added.
            if (this.footerView == null) {
                this.footerView = new FooterView(this);
            }
            this.replyAdapter.addFooterView(this.footerView);
        }
    }

    /**
     * str is the thread id; an empty id sends nothing. On success the page shows the
     * deleted-thread state and a ThreadEntity DELETE event is posted for other listeners.
     */
    private void requestThreadDelete(String str) {
        if (TextUtils.isEmpty(str)) {
            LogController.warnWithTag(this.TAG, "requestThreadDelete() tid and pid is null.");
            return;
        }
        this.requestManager.requestBBSThreadDelete(str, new RequestCallback() {
            @Override
            public void onStart() {
                CommonDetailActivity.this.showLoading();
            }

            @Override
            public void onCompleted() {
                CommonDetailActivity.this.hideLoading();
            }

            @Override
            public void onSuccess(ApiRequest apiRequest, ApiResult apiResult, boolean z, Object obj) {
                CommonDetailActivity.this.setContentVisible(false);
                CommonDetailActivity.this.setEmptyState(EmptyView.TYPE_NO_DATA, "帖子已删除");
                EventManager.post(new EventEntity<>(ThreadEntity.class, EventType.DELETE, CommonDetailActivity.this.threadEntity));
            }

            @Override
            public void onFailure(int i, int i2, String str, Object obj) {
                ToastUtils.showToast(CommonDetailActivity.this, "[" + i2 + "]" + str);
            }

            @Override
            public void onError(int i, String str, Object obj) {
            }
        });
    }

    /**
     * Reverse of addFooterView: if a footer is present, it is removed and load-more is enabled
     * again.
     */
    private void deleteFooterView() {
        LogController.logInfoWithTag(this.TAG, "deleteFooterView()");
        if (this.replyAdapter.getFooterLayoutCount() > 0) {
            this.refreshLayout.setEnableLoadMore(true);
            if (this.footerView == null) {
                this.footerView = new FooterView(this);
            }
            this.replyAdapter.removeFooterView(this.footerView);
        }
    }

    /**
     * Dismisses the dialog if it is showing and drops the reference, so the next showReplyDialog
     * builds a fresh one.
     */
    private void resetReplyDialog() {
        LogController.logInfoWithTag(this.TAG, "resetReplyPopWindowNull() ");
        BbsReplyDialog bbsReplyDialog = this.replyDialog;
        if (bbsReplyDialog != null) {
            if (bbsReplyDialog.isShowing()) {
                this.replyDialog.dismiss();
            }
            this.replyDialog = null;
        }
    }

    /**
     * Builds the area phrase for credit sales, starting with 在 (in). A missing sale, an unknown
     * city, empty ids or both names empty all give 在全国. With a province name and a city id equal
     * to the province id, only the province is used (在P). Otherwise province and city are joined
     * (在PC), or only the city is used when the province name is empty (在C).
     */
    private String getSaleArea(SaleEntity saleEntity2) {
        StringBuilder sb = new StringBuilder();
        sb.append("在");
        if (saleEntity2 == null) {
            return "在全国";
        }
        CityEntity saleCityInfo2 = CityDataUtils.getInstance().getSaleCityInfo(saleEntity2.getProvinceId(), saleEntity2.getCityId());
        if (saleCityInfo2 == null || TextUtils.isEmpty(saleCityInfo2.getCityId()) || TextUtils.isEmpty(saleCityInfo2.getProvinceId())) {
            return "在全国";
        }
        if (TextUtils.isEmpty(saleCityInfo2.getCityName()) && TextUtils.isEmpty(saleCityInfo2.getProvinceName())) {
            return "在全国";
        }
        if (!TextUtils.isEmpty(saleCityInfo2.getProvinceName())) {
            sb.append(saleCityInfo2.getProvinceName());
            if (saleCityInfo2.getCityId().equals(saleCityInfo2.getProvinceId())) {
                return sb.toString();
            }
        }
        if (!TextUtils.isEmpty(saleCityInfo2.getCityName())) {
            sb.append(saleCityInfo2.getCityName());
        }
        return sb.toString();
    }

    /**
     * Forwards a non-empty hint to the dialog. An empty string changes nothing, so the dialog
     * keeps any earlier hint.
     */
    private void setEditHint(String str) {
        LogController.logInfoWithTag(this.TAG, "setEditHintView() hintStr = " + str);
        if (!TextUtils.isEmpty(str)) {
            BbsReplyDialog bbsReplyDialog = this.replyDialog;
            if (bbsReplyDialog != null) {
                bbsReplyDialog.setEditHint(str);
            }
        }
    }

    /**
     * Reads the thread id and the jump flag from the intent, then starts the detail request. It
     * runs after initView because the request callbacks update the views bound there.
     */
    private void initData() {
        LogController.logInfoWithTag(this.TAG, "initData()");
        this.requestManager = new RequestManager();
        if (getIntent() != null) {
            this.threadId = getIntent().getStringExtra(KEY_THREAD_ID);
            if (TextUtils.isEmpty(this.threadId)) {
                Log.e(this.TAG, "tid is null");
                finish();
            }
            this.isJumpToPost = getIntent().getBooleanExtra(KEY_IS_JUMP_POST, false);
        }
        requestThreadDetail();
    }

    /**
     * Shows the empty layout and hides the reload link on every call. TYPE_LOADING shows the
     * loading drawable with FIT_CENTER and starts it if it is a stopped AnimationDrawable.
     * TYPE_NO_DATA shows the no-data icon with the message. Any other type changes only
     * visibility.
     */
    private void setEmptyState(int i, String str) {
        this.emptyLayout.setVisibility(View.VISIBLE);
        this.emptyReloadText.setVisibility(View.GONE);
        if (i != EmptyView.TYPE_LOADING) {
            if (i == EmptyView.TYPE_NO_DATA) {
                this.emptyText.setText(str);
                this.emptyImage.setImageResource(R.mipmap.icon_emptyview_no_data);
                this.emptyImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            return;
        }
        this.emptyImage.setImageResource(R.drawable.progress_loading);
        this.emptyImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.emptyText.setText(str);
        Drawable drawable = this.emptyImage.getDrawable();
        if (drawable != null && (drawable instanceof AnimationDrawable)) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        }
    }

    /**
     * Inflates the header that holds the question, author, WebView and sale views and binds their
     * fields. initRecyclerView calls it while building the adapter, so these fields exist before
     * any refresh touches them.
     */
    private View inflateHeaderView() {
        LogController.logInfoWithTag(this.TAG, "initHeaderView()");
        View inflate = LayoutInflater.from(this).inflate(R.layout.view_bbs_thread_detail_header, null);
        bindQuestionViews(inflate);
        bindHeaderInfoViews(inflate);
        initWebView(inflate);
        bindSaleViews(inflate);
        return inflate;
    }

    /**
     * Toggles the main content and the more button together, so the share menu is unreachable
     * while the empty state is up.
     */
    private void setContentVisible(boolean z) {
        LogController.logInfoWithTag(this.TAG, "setShowContent()  isShow = " + z);
        if (z) {
            this.contentLayout.setVisibility(View.VISIBLE);
            this.moreButton.setVisibility(View.VISIBLE);
            return;
        }
        this.contentLayout.setVisibility(View.GONE);
        this.moreButton.setVisibility(View.GONE);
    }

    /**
     * Binds the question block. Both click handlers read questionEntity, which only
     * refreshQuestionView sets, and answering requires login.
     */
    private void bindQuestionViews(View view) {
        this.questionSplitLine = view.findViewById(R.id.viewLineQuestionSplit);
        this.questionRoot = (LinearLayout) view.findViewById(R.id.llQuestionDetailRoot);
        this.questionTitle = (TextView) view.findViewById(R.id.tvQuestionDetailTitle);
        this.questionAnswerCount = (TextView) view.findViewById(R.id.tvQuestionDetailAnswerCount);
        this.questionGoAnswer = (TextView) view.findViewById(R.id.tvQuestionDetailGoAnswer);
        this.questionGroupList = (LinearLayout) view.findViewById(R.id.llQuestionDetailGroupList);
        this.questionAnswerCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonDetailActivity.this.questionEntity != null) {
                    PageNavigator.openQuestionDetailsPage(CommonDetailActivity.this, CommonDetailActivity.this.questionEntity.getQid());
                }
            }
        });
        this.questionGoAnswer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                    PageNavigator.openLoginPage(CommonDetailActivity.this);
                } else if (CommonDetailActivity.this.questionEntity != null) {
                    PageNavigator.openBBSSendAnswerPage(CommonDetailActivity.this, CommonDetailActivity.this.questionEntity);
                }
            }
        });
    }

    /**
     * On restart, reopens the keyboard for a dialog that is still showing and hides it otherwise;
     * without a dialog it does nothing.
     */
    private void adjustSoftInput() {
        LogController.logInfoWithTag(this.TAG, "setSoftShowHide()");
        BbsReplyDialog bbsReplyDialog = this.replyDialog;
        if (bbsReplyDialog != null) {
            if (bbsReplyDialog.isShowing()) {
                this.replyDialog.showSoftInput();
            } else {
                this.replyDialog.hideSoftInput();
            }
        }
    }

    /**
     * Adds the header view before setting the adapter, which puts the header at RecyclerView
     * position 0 and shifts every data row down by one. Item taps open the post detail page only
     * for entries with a pid, so the title and empty placeholder rows ignore taps.
     */
    private void initRecyclerView() {
        LogController.logInfoWithTag(this.TAG, "initRecyclerView()");
        this.recyclerView = (RecyclerView) findViewById(R.id.contentList);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.replyAdapter = new ReplyListAdapter(this, null);
        this.replyAdapter.addHeaderView(inflateHeaderView());
        this.recyclerView.setAdapter(this.replyAdapter);
        this.replyAdapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            if (baseQuickAdapter != null) {
                Object item = baseQuickAdapter.getItem(i);
                if (item != null && (item instanceof PostEntity)) {
                    PostEntity postEntity = (PostEntity) item;
                    if (!TextUtils.isEmpty(postEntity.getPid())) {
                        PageNavigator.openBBSPostDetailsPage(CommonDetailActivity.this, postEntity, true);
                    }
                }
            }
        });
    }

    /**
     * Confirms a delete. A non-empty str is taken as a thread id and deletes the thread; otherwise
     * a non-null postEntity deletes that reply. The positive button carries the label 取消 and only
     * dismisses, while the label 确定 sits on the negative button, which runs the delete.
     */
    private void showDeleteDialog(final String str, final PostEntity postEntity) {
        StringBuilder sb = new StringBuilder();
        sb.append("showDeleteWarningDialog() tid = ");
        sb.append(str);
        sb.append(", postEntity = ");
        sb.append(postEntity);
        LogController.logInfoWithTag(this.TAG, sb.toString());
        new YGDialog.Builder(this).setMessage("确定删除?").setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (!TextUtils.isEmpty(str)) {
                    CommonDetailActivity.this.requestThreadDelete(str);
                } else if (postEntity != null) {
                    CommonDetailActivity.this.requestPostDelete(postEntity);
                }
            }
        }).create().show();
    }

    /**
     * Binds the sale block. A tap opens the home tab's sale subpage with the stored saleEntity,
     * and does nothing until refreshSaleView has stored one.
     */
    private void bindSaleViews(View view) {
        this.saleTimeText = (TextView) view.findViewById(R.id.tvSaleDetailTime);
        this.saleRoot = (LinearLayout) view.findViewById(R.id.llSaleDetailRoot);
        this.saleContentText = (TextView) view.findViewById(R.id.tvSaleDetailContent);
        this.saleRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonDetailActivity.this.saleEntity != null) {
                    PageNavigator.openHomeTabSelectedPage(CommonDetailActivity.this, 0, "/youguo/common/home?subTab=sale", CommonDetailActivity.this.saleEntity);
                }
            }
        });
    }

    /**
     * The send listener is reset on every call so it captures the current target post. A null post
     * makes the sent text a reply to the thread.
     */
    private void showReplyDialog(final PostEntity postEntity) {
        LogController.logInfoWithTag(this.TAG, "showReplyPopupWindow()");
        if (this.replyDialog == null) {
            this.replyDialog = new BbsReplyDialog(this);
        }
        this.replyDialog.setSendListener(str -> sendReply(this.threadId, postEntity, str));
        this.replyDialog.show();
    }

    /**
     * Pull-to-refresh restarts from page 1, and load-more asks for the page after pageIndex.
     */
    private void initRefreshLayout() {
        LogController.logInfoWithTag(this.TAG, "initSmartRefreshLayout()");
        this.refreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshThreadDetail);
        this.refreshLayout.setOnRefreshListener(layout -> reloadReplyList());
        this.refreshLayout.setOnLoadMoreListener(layout -> loadNextReplyPage());
    }

    /**
     * Gate for the reply dialog: logged-out users go to the login page, and a finishing activity
     * opens nothing.
     */
    private void showReplyView(PostEntity postEntity) {
        LogController.logInfoWithTag(this.TAG, "showReplyView()");
        if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
            PageNavigator.openLoginPage(this);
        } else if (!isFinishing()) {
            showReplyDialog(postEntity);
        }
    }

    /**
     * Binds the empty view and starts it in the loading state, which stays until the detail
     * request shows content or a message.
     */
    private void initEmptyView() {
        LogController.logInfoWithTag(this.TAG, "initThreadDetailEmptyView()");
        this.emptyLayout = (LinearLayout) findViewById(R.id.llThreadDetailEmptyView);
        this.emptyText = (TextView) findViewById(R.id.tvThreadDetailEmptyViewContent);
        this.emptyImage = (ImageView) findViewById(R.id.ivThreadDetailEmptyView);
        this.emptyReloadText = (TextView) findViewById(R.id.tvThreadDetailEmptyViewReload);
        this.emptyReloadText.setOnClickListener(this);
        setEmptyState(EmptyView.TYPE_LOADING, getResources().getString(R.string.emptyview_loading));
    }

    /**
     * Needs both the thread and its author. The author sees a delete entry and everyone else a
     * report entry. A chosen action first checks login; delete then goes through the confirmation
     * dialog, and report opens the report page for the thread's tid.
     */
    private void showShareDialog() {
        LogController.logInfoWithTag(this.TAG, "showShareDialog()");
        if (this.threadEntity != null && this.threadEntity.getUser() != null) {
            if (!isFinishing()) {
                ShareDialog.ShareDialogBuilder shareInfo = new ShareDialog.ShareDialogBuilder(this).setShareInfo(this.threadEntity.getShareTitle(), this.threadEntity.getShareDesc(), this.threadEntity.getShareImg(), this.threadEntity.getShareUrl()).setCancelable(true);
                if (LoginUserDbUtils.getInstance().isCurrentUser(this.threadEntity.getUser().getUserId())) {
                    shareInfo.setDeleteLabel(this.threadId);
                } else {
                    shareInfo.setReportLabel(this.threadId);
                }
                shareInfo.setListener((str, str2) -> {
                    if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                        PageNavigator.openLoginPage(CommonDetailActivity.this);
                    } else if (str.equals(ShareDialog.actionDelete)) {
                        CommonDetailActivity.this.showDeleteDialog(CommonDetailActivity.this.threadId, null);
                    } else if (str.equals(ShareDialog.actionReport)) {
                        PageNavigator.openReportHomePage(CommonDetailActivity.this, ReportTarget.THREAD.getValue(), CommonDetailActivity.this.threadEntity.getTid());
                    }
                });
                shareInfo.build().show();
            }
        }
    }

    private void bindHeaderInfoViews(View view) {
        this.authorAvatar = (LeaderMarkSupportImageView) view.findViewById(R.id.ivThreadDetailAuthorAvatar);
        this.authorName = (TextView) view.findViewById(R.id.tvThreadDetailAuthorName);
        this.timeText = (TextView) view.findViewById(R.id.tvThreadDetailTime);
        this.groupListLayout = (LinearLayout) view.findViewById(R.id.llThreadDetailGroupList);
        // Both author views go through onClick, which opens the thread author's user page.
        this.authorAvatar.setOnClickListener(this);
        this.authorName.setOnClickListener(this);
    }

    /**
     * Opens the URL through RouteManager and returns true only for the app's own scheme; null and
     * other URLs return false.
     */
    private boolean interceptThreadUrl(String str) {
        LogController.logInfoWithTag(this.TAG, "threadUrlIntercept() url = " + str);
        if (str == null) {
            return false;
        }
        boolean isGallezoScheme = RouteManager.isGallezoScheme(str);
        if (isGallezoScheme) {
            RouteManager.openUrl(this, str);
        }
        return isGallezoScheme;
    }

    /**
     * The bridge name must stay WIKJSBridge, because IMAGE_LOAD_SCRIPT calls the bridge through
     * window.WIKJSBridge and needs JavaScript enabled to run.
     */
    private void initWebView(View view) {
        LogController.logInfoWithTag(this.TAG, "initThreadDetailHeaderWebView()");
        this.contentWebView = (WebView) view.findViewById(R.id.webViewThreadDetailContent);
        this.jsBridge = new JsBridge();
        this.contentWebView.getSettings().setJavaScriptEnabled(true);
        this.contentWebView.addJavascriptInterface(this.jsBridge, "WIKJSBridge");
        this.contentWebView.getSettings().setDisplayZoomControls(false);
        this.contentWebView.getSettings().setSupportZoom(false);
        this.contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String str) {
                CommonDetailActivity.this.interceptThreadUrl(str);
                return true;
            }

            @Override
            public void onPageFinished(WebView webView, String str) {
                // Collect the page's image sources and route image taps to the bridge
                CommonDetailActivity.this.contentWebView.loadUrl(JsBridge.IMAGE_LOAD_SCRIPT);
                // The script runs on every finished page load, so the image list is rebuilt
                // whenever the thread content loads again.
                super.onPageFinished(webView, str);
            }
        });
    }

    /**
     * The badge is hidden when no thread is loaded or replyCount is zero or less. Otherwise it
     * shows replyCount through formatCountDisplay with 999 as the first argument.
     */
    private void refreshCommentCount() {
        LogController.logInfoWithTag(this.TAG, "updateBottomCommentCount() ");
        if (this.threadEntity == null) {
            this.commentCountText.setVisibility(View.INVISIBLE);
        } else if (this.replyCount <= 0) {
            this.commentCountText.setVisibility(View.INVISIBLE);
        } else {
            this.commentCountText.setVisibility(View.VISIBLE);
            this.commentCountText.setText(CommonUtils.formatCountDisplay(999, this.replyCount));
        }
    }

    /**
     * Binds the bottom bar. Through onClick, the send area and its text open the reply dialog, the
     * comment area scrolls to the replies, and the like icon toggles the thread like.
     */
    private void initSendViews() {
        LogController.logInfoWithTag(this.TAG, "initThreadDetailSendView()");
        this.sendBar = (LinearLayout) findViewById(R.id.llThreadDetailSend);
        this.sendContentLayout = (LinearLayout) findViewById(R.id.llThreadDetailSendContent);
        this.sendContentText = (TextView) findViewById(R.id.tvThreadDetailSendContent);
        this.likeLayout = (RelativeLayout) findViewById(R.id.rlThreadDetailLike);
        this.likeIcon = (ImageView) findViewById(R.id.imvThreadDetailLike);
        this.likeCountText = (TextView) findViewById(R.id.tvThreadDetailLikeCount);
        this.commentLayout = (RelativeLayout) findViewById(R.id.rlThreadDetailComment);
        this.commentIcon = (ImageView) findViewById(R.id.imvThreadDetailComment);
        this.commentCountText = (TextView) findViewById(R.id.tvThreadDetailComment);
        this.commentLayout.setOnClickListener(this);
        this.sendContentLayout.setOnClickListener(this);
        this.sendContentText.setOnClickListener(this);
        this.likeIcon.setOnClickListener(this);
    }

    /**
     * Removes a post matched by equals and lowers replyCount by one (8 becomes 7), then pushes the
     * list back to the adapter. When the list becomes empty, setPostList supplies the empty
     * placeholder row.
     */
    private void removePostFromList(PostEntity postEntity) {
        StringBuilder sb = new StringBuilder();
        sb.append("updatePostDeleteListData()  postEntity = ");
        sb.append(postEntity == null ? "" : postEntity.toString());
        LogController.logInfoWithTag(this.TAG, sb.toString());
        if (postEntity != null) {
            List<PostEntity> list = this.postList;
            if (list != null && !list.isEmpty()) {
                if (this.postList.contains(postEntity)) {
                    this.postList.remove(postEntity);
                    if (this.postList.size() <= 0) {
                        deleteFooterView();
                        // Load-more is disabled after deleteFooterView because that call enables
                        // it again.
                        this.refreshLayout.setEnableLoadMore(false);
                    }
                    int i = this.replyCount - 1;
                    this.replyCount = i;
                    this.replyAdapter.setPostList(this.postList, i);
                    this.replyAdapter.notifyDataSetChanged();
                    refreshCommentCount();
                }
            }
        }
    }

    private void initTitleBar() {
        LogController.logInfoWithTag(this.TAG, "initTitleBar()");
        this.titleBar = (RelativeLayout) findViewById(R.id.titlebar);
        this.backButton = (ImageView) findViewById(R.id.imgThreadDetailBack);
        this.moreButton = (ImageView) findViewById(R.id.imgThreadDetailTitleMore);
        this.backButton.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
    }

    /**
     * Flips a post's like state in postList from the passed entity's flag: unliked with 4 likes
     * becomes liked with 5, and liked with 4 becomes unliked with 3. Only the matching row is
     * rebound.
     */
    private void updatePostLike(PostEntity postEntity) {
        StringBuilder sb = new StringBuilder();
        sb.append("updateThreadLikeData()  postEntity = ");
        sb.append(postEntity == null ? "" : postEntity.toString());
        LogController.logInfoWithTag(this.TAG, sb.toString());
        if (postEntity != null) {
            List<PostEntity> list = this.postList;
            if (list != null && !list.isEmpty()) {
                if (this.postList.contains(postEntity)) {
                    int indexOf = this.postList.indexOf(postEntity);
                    if (!postEntity.isLike()) {
                        this.postList.get(indexOf).setLikeCount(postEntity.getLikeCount() + 1);
                        this.postList.get(indexOf).setLike(true);
                    } else {
                        this.postList.get(indexOf).setLikeCount(postEntity.getLikeCount() - 1);
                        this.postList.get(indexOf).setLike(false);
                    }
                    // The adapter holds the title row and a placeholder ahead of the posts
                    this.replyAdapter.notifyItemChanged(indexOf + 2);
                }
            }
        }
    }

    /**
     * Order matters: the title bar is bound before the immersion bar uses it and before
     * setContentVisible touches the more button. The recycler view, which inflates the header, is
     * built before anything refreshes the header views.
     */
    private void initView() {
        LogController.logInfoWithTag(this.TAG, "initView()");
        this.contentLayout = (LinearLayout) findViewById(R.id.llThreadDetailContentLayout);
        initTitleBar();
        initImmersionBar();
        initEmptyView();
        setContentVisible(false);
        initRecyclerView();
        initRefreshLayout();
        initSendViews();
    }

    /**
     * Applies a reply page in one of three modes. While jumpPage is set, a page that contains
     * jumpPost replaces that post in both lists and the method returns without scrolling. Past
     * page 1, new posts are appended after dropping any already shown, and an empty page adds the
     * end footer. Otherwise page 1 replaces the whole list.
     */
    private void updateReplyList(ThreadPostListRsp threadPostListRsp) {
        StringBuilder sb = new StringBuilder();
        sb.append("updateReplyViewListData() bbsPostListRsp=");
        sb.append(threadPostListRsp == null ? "" : threadPostListRsp.toString());
        LogController.logInfoWithTag(this.TAG, sb.toString());
        if (this.jumpPage > 0) {
            if (!(threadPostListRsp == null || threadPostListRsp.getPostList() == null || threadPostListRsp.getPostList().isEmpty())) {
                if (threadPostListRsp.getPostList().contains(this.jumpPost) && this.postList.contains(this.jumpPost)) {
                    // The server's copy replaces the local one, which matched it by equals.
                    this.jumpPost = threadPostListRsp.getPostList().get(threadPostListRsp.getPostList().indexOf(this.jumpPost));
                    int indexOf = this.postList.indexOf(this.jumpPost);
                    this.postList.set(indexOf, this.jumpPost);
                    // The adapter's data index is one above the postList index because of the
                    // title placeholder at data index 0.
                    this.replyAdapter.setData(indexOf + 1, this.jumpPost);
                }
                // Cleared only when the page came back with posts; a null or empty page leaves
                // jump mode set.
                this.jumpPage = 0;
            }
            return;
        } else if (this.pageIndex > REPLY_LOAD_FIRST) {
            if (threadPostListRsp == null || threadPostListRsp.getPostList() == null || threadPostListRsp.getPostList().isEmpty()) {
                addFooterView();
            } else {
                deleteFooterView();
                // Posts already in postList are removed from the new page first, so a page that
                // overlaps the shown posts adds no duplicates.
                threadPostListRsp.getPostList().removeAll(this.postList);
                this.postList.addAll(threadPostListRsp.getPostList());
                this.replyAdapter.setPostList(this.postList, this.replyCount);
                refreshCommentCount();
            }
        } else {
            deleteFooterView();
            this.postList.clear();
            if (threadPostListRsp == null || threadPostListRsp.getPostList() == null || threadPostListRsp.getPostList().isEmpty()) {
                // An empty first page keeps the replyCount already set by requestReplyList and
                // disables load-more.
                this.refreshLayout.setEnableLoadMore(false);
            } else {
                this.replyCount = threadPostListRsp.getTotalCount();
                this.refreshLayout.setEnableLoadMore(true);
                this.postList.addAll(threadPostListRsp.getPostList());
            }
            this.replyAdapter.setPostList(this.postList, this.replyCount);
            refreshCommentCount();
        }
        // With the intent's jump flag, each first page that has replies scrolls so the reply title
        // row, at RecyclerView position 1 after the header, is at the top.
        if (this.replyCount > 0 && this.isJumpToPost && this.pageIndex == REPLY_LOAD_FIRST) {
            this.layoutManager.scrollToPositionWithOffset(1, 0);
        }
    }

    /**
     * Renders a post's HTML into a TextView with web URLs linkified. Clicking anywhere in the text
     * outside the link handling opens the post detail page.
     */
    private void bindPostContent(TextView textView, final PostEntity postEntity) {
        if (postEntity != null) {
            // CR LF pairs become <br> because Html.fromHtml treats raw line breaks as whitespace;
            // a, CR LF, b becomes a<br>b.
            Spanned fromHtml = Html.fromHtml(postEntity.getContent().replaceAll("\\r\\n", "<br>"));
            URLSpan[] urlSpanArr = fromHtml.getSpans(0, fromHtml.length(), URLSpan.class);
            textView.setAutoLinkMask(Linkify.WEB_URLS);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(fromHtml);
            SpannableString spannableString = new SpannableString(textView.getText());
            for (URLSpan urlSpan : urlSpanArr) {
                spannableString.setSpan(urlSpan, fromHtml.getSpanStart(urlSpan), fromHtml.getSpanEnd(urlSpan), 0);
            }
            // For a press or release over a URLSpan the listener returns true, which consumes the
            // event before the TextView handles it; other touches fall through.
            textView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    TextView textView = (TextView) view;
                    CharSequence text = textView.getText();
                    Spannable newSpannable = Spannable.Factory.getInstance().newSpannable(text);
                    int action = motionEvent.getAction();
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                        // The touch point is moved into text space by removing the total padding
                        // and adding the scroll. Then the line under y and the character offset
                        // under x are looked up, and any URLSpan covering that offset counts as a
                        // link hit.
                        int x = ((int) motionEvent.getX()) - textView.getTotalPaddingLeft();
                        int y = ((int) motionEvent.getY()) - textView.getTotalPaddingTop();
                        int scrollX = textView.getScrollX() + x;
                        Layout layout = textView.getLayout();
                        int offsetForHorizontal = layout.getOffsetForHorizontal(layout.getLineForVertical(y + textView.getScrollY()), scrollX);
                        if (newSpannable.getSpans(offsetForHorizontal, offsetForHorizontal, URLSpan.class).length != 0) {
                            return true;
                        }
                    }
                    return false;
                }
            });
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PageNavigator.openBBSPostDetailsPage(CommonDetailActivity.this, postEntity, true);
                }
            });
        }
    }

    /**
     * ImmersionBar takes titleBar as the title bar view, so titleBar must already be bound.
     */
    private void initImmersionBar() {
        ImmersionBar.with(this).titleBar(this.titleBar).init();
    }

    /**
     * pageIndex advances before the request. If that page fails, refreshReplyFailState sees
     * pageIndex above 1 and shows the end footer.
     */
    private void loadNextReplyPage() {
        LogController.logInfoWithTag(this.TAG, "loadNextReplyList()");
        int i = this.pageIndex + 1;
        this.pageIndex = i;
        requestReplyList(i);
    }

    /**
     * Passing an empty thread id makes showDeleteDialog take the reply branch.
     */
    private void confirmDeletePost(PostEntity postEntity) {
        if (postEntity != null) {
            showDeleteDialog("", postEntity);
        }
    }

    /**
     * Opens the report page with the POST target and the reply's pid; null does nothing.
     */
    private void reportPost(PostEntity postEntity) {
        if (postEntity != null) {
            PageNavigator.openReportHomePage(this, ReportTarget.POST.getValue(), postEntity.getPid());
        }
    }

    /**
     * Replying to a reply needs a pid and an author name. The author's name becomes the input
     * hint, set only when showReplyView has created the dialog.
     */
    private void onPostClick(PostEntity postEntity) {
        StringBuilder sb = new StringBuilder();
        sb.append("onPostClick() postEntity = ");
        sb.append(postEntity == null ? "" : postEntity.toString());
        LogController.logInfoWithTag(this.TAG, sb.toString());
        if (postEntity != null && !TextUtils.isEmpty(postEntity.getPid()) && postEntity.getUser() != null && !TextUtils.isEmpty(postEntity.getUser().getUserName())) {
            showReplyView(postEntity);
            if (this.replyDialog != null) {
                setEditHint(postEntity.getUser().getUserName());
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        LogController.logInfoWithTag(this.TAG, "finish()");
    }

    /**
     * Reacts to events posted across the app. A login status change scrolls to the top, resets to
     * page 1 and refetches the thread, which chains the reply list. For PostEntity events, UPDATE
     * flips the post's like state, DELETE with tag ACTION_REMOVE_POST removes the post, and DELETE
     * with tag ACTION_LOCATE_POST or INSER reloads the page that holds it, or the whole list when
     * it is absent.
     */
    @Override
    protected void onDbEvent(EventEntity eventEntity) {
        super.onDbEvent(eventEntity);
        LogController.debugWithTag(this.TAG, "onDbChanged() called with: data = [" + eventEntity + "]");
        if (eventEntity != null && eventEntity.getCls() != null && eventEntity.getType() != null) {
            if (eventEntity.getCls() == UserInfoEntity.class) {
                Object first = eventEntity.getFirst();
                if (first instanceof UserInfoEntity) {
                    UserInfoEntity userInfoEntity = (UserInfoEntity) first;
                }
            }
            if (eventEntity.getCls() == LoginUserInfoEntity.class && eventEntity.getType() == EventType.USER_LOGIN_STATUS_UPDATE) {
                this.layoutManager.scrollToPositionWithOffset(0, 0);
                this.pageIndex = REPLY_LOAD_FIRST;
                showLoading();
                requestThreadDetail();
            } else if (eventEntity.getCls() == PostEntity.class) {
                PostEntity postEntity = (PostEntity) eventEntity.getFirst();
                if (postEntity == null) {
                    return;
                }
                if (eventEntity.getType() == EventType.UPDATE) {
                    updatePostLike(postEntity);
                } else if (eventEntity.getType() == EventType.DELETE) {
                    if (!TextUtils.isEmpty(eventEntity.getTags())) {
                        String tags = eventEntity.getTags();
                        if (tags.equals(ACTION_REMOVE_POST)) {
                            removePostFromList(postEntity);
                        } else if (tags.equals(ACTION_LOCATE_POST)) {
                            scrollToPost(postEntity);
                        }
                    }
                } else if (eventEntity.getType() == EventType.INSER) {
                    scrollToPost(postEntity);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        LogController.logInfoWithTag(this.TAG, "onBackPressed()");
        // The dialog is dismissed and dropped before the activity handles back.
        resetReplyDialog();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgThreadDetailBack:
                onBackPressed();
                return;
            case R.id.imgThreadDetailTitleMore:
                showShareDialog();
                return;
            // The direction comes from the current thread like flag: a liked thread is unliked and
            // an unliked one is liked.
            case R.id.imvThreadDetailLike:
                if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                    PageNavigator.openLoginPage(this);
                    return;
                } else if (this.threadEntity.isLike()) {
                    requestThreadLike(false);
                    return;
                } else {
                    requestThreadLike(true);
                    return;
                }
            case R.id.ivThreadDetailAuthorAvatar:
            case R.id.tvThreadDetailAuthorName:
                ThreadEntity threadEntity2 = this.threadEntity;
                if (threadEntity2 != null && threadEntity2.getUser() != null) {
                    PageNavigator.openUserCenterPage(this, this.threadEntity.getUser().getUserId(), "");
                    return;
                }
                return;
            case R.id.llThreadDetailSendContent:
            case R.id.tvThreadDetailSendContent:
                if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                    PageNavigator.openLoginPage(this);
                    return;
                } else {
                    // A null target makes the reply go to the thread; setEditHint ignores the
                    // empty hint.
                    showReplyView(null);
                    setEditHint("");
                    return;
                }
            case R.id.rlThreadDetailComment:
                // Position 1 is the reply title row, just below the header at position 0.
                this.layoutManager.scrollToPositionWithOffset(1, 0);
                return;
            case R.id.tvThreadDetailEmptyViewReload:
                // Reload retries only the thread detail, whose success then fetches the replies.
                requestThreadDetail();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // setContentView must come before initView, which binds views from this layout; initData
        // comes last because its request updates those views.
        setContentView(R.layout.activity_bbs_thread_detail);
        LogController.logInfoWithTag(this.TAG, "onCreate()");
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogController.logInfoWithTag(this.TAG, "onDestroy()");
        // Releases the reply dialog, then cancels and clears the scale animation if one is set.
        resetReplyDialog();
        ScaleAnimation scaleAnimation2 = this.scaleAnimation;
        if (scaleAnimation2 != null) {
            scaleAnimation2.cancel();
            this.scaleAnimation = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogController.logInfoWithTag(this.TAG, "onNewIntent()");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogController.logInfoWithTag(this.TAG, "onRestart()");
        adjustSoftInput();
    }

    private class ItemViewHolder extends BaseViewHolder {
        private ItemViewHolder(View view) {
            super(view);
        }
    }

    class ReplyCommentAdapter extends BaseQuickAdapter<PostEntity, BaseViewHolder> {
        private Activity activity;
        private List<PostEntity> comments = new ArrayList();

        public ReplyCommentAdapter(Activity activity2) {
            super(R.layout.view_detail_post_list_reply_list_item);
            this.activity = activity2;
            setNewInstance(this.comments);
        }

        @Override
        protected void convert(@NotNull BaseViewHolder baseViewHolder, PostEntity postEntity) {
            if (postEntity == null) {
                return;
            }
            final UserInfoEntity user = postEntity.getUser();
            FixTouchCustomTextView fixTouchCustomTextView = (FixTouchCustomTextView) baseViewHolder.getView(R.id.tvUserName);
            SpannableString spannableString = new SpannableString(user.getUserName());
            spannableString.setSpan(new ForegroundColorSpan(this.activity.getResources().getColor(R.color.color_999999)), 0, spannableString.length(), 33);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    PageNavigator.openUserCenterPage(ReplyCommentAdapter.this.activity, user.getUserId(), "");
                }

                @Override
                public void updateDrawState(@NonNull TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                    textPaint.setColor(ReplyCommentAdapter.this.activity.getResources().getColor(R.color.color_999999));
                    textPaint.setUnderlineText(false);
                }
            }, 0, spannableString.length(), 33);
            fixTouchCustomTextView.append(spannableString);
            if (postEntity.getReplyUser() != null) {
                final UserInfoEntity replyUser = postEntity.getReplyUser();
                fixTouchCustomTextView.append("回复");
                SpannableString spannableString2 = new SpannableString("@" + replyUser.getUserName());
                spannableString2.setSpan(new ForegroundColorSpan(this.activity.getResources().getColor(R.color.color_999999)), 0, spannableString2.length(), 33);
                spannableString2.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        PageNavigator.openUserCenterPage(ReplyCommentAdapter.this.activity, replyUser.getUserId(), "");
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint textPaint) {
                        super.updateDrawState(textPaint);
                        textPaint.setColor(ReplyCommentAdapter.this.activity.getResources().getColor(R.color.color_999999));
                        textPaint.setUnderlineText(false);
                    }
                }, 0, spannableString2.length(), 33);
                fixTouchCustomTextView.append(spannableString2);
            }
            // ClickableSpans receive taps only through a link-aware movement method; this sets the
            // widget's shared one.
            fixTouchCustomTextView.setMovementMethod(FixTouchCustomTextView.TouchLinkMovement.getSharedInstance());
            StringBuilder sb2 = new StringBuilder();
            sb2.append(":   ");
            sb2.append(postEntity.getContent());
            fixTouchCustomTextView.append(sb2.toString());
        }

        /**
         * Copies the given list into the adapter's own list, so later changes to the caller's list
         * do not show up. A null or empty list clears the rows.
         */
        public void setComments(List<PostEntity> list) {
            if (this.comments == null) {
                this.comments = new ArrayList();
            }
            this.comments.clear();
            if (list != null && list.size() > 0) {
                this.comments.addAll(list);
            }
            setList(this.comments);
        }
    }

    /**
     * Adapter for the reply list. After setPostList, its own postList starts with a title
     * placeholder, followed by either an empty placeholder or the real replies. View types come
     * from the position in that list.
     */
    class ReplyListAdapter extends BaseQuickAdapter<PostEntity, BaseViewHolder> {
        private final int VIEW_TYPE_EMPTY = 2;
        private final int VIEW_TYPE_REPLY = 1;
        private final int VIEW_TYPE_TITLE = 0;
        private Activity activity;
        /**
         * The activity sets this to the thread author's id, and replies whose author id matches
         * show the author tag.
         */
        private String currentUserId = "";
        private ArrayList<PostEntity> postList = new ArrayList<>();
        /**
         * Count shown in the title row, passed in with each setPostList.
         */
        private int replyTotal = 0;

        /**
         * Shows the menu for one reply: the current user's own replies offer delete, and other
         * replies offer report, with isCurrentUser and its negation passed as the last two flags.
         * Both actions require login and dismiss the popup before handing off.
         */
        private void showPostMoreMenu(View view, final PostEntity postEntity) {
            if (postEntity != null && !TextUtils.isEmpty(postEntity.getPid())) {
                boolean isCurrentUser = LoginUserDbUtils.getInstance().isCurrentUser(postEntity.getUser().getUserId());
                final ListOperatePopupWindow listOperatePopupWindow = new ListOperatePopupWindow(this.activity, false, isCurrentUser, !isCurrentUser);
                listOperatePopupWindow.showAtView(view);
                listOperatePopupWindow.dimBackground();
                listOperatePopupWindow.setOperateListener(new ListOperatePopupWindow.OperateListener() {
                    @Override
                    public void onDelete() {
                        if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                            PageNavigator.openLoginPage(CommonDetailActivity.this);
                            return;
                        }
                        listOperatePopupWindow.dismiss();
                        CommonDetailActivity.this.confirmDeletePost(postEntity);
                    }

                    @Override
                    public void onShield() {
                    }

                    @Override
                    public void onReport() {
                        if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                            PageNavigator.openLoginPage(CommonDetailActivity.this);
                            return;
                        }
                        listOperatePopupWindow.dismiss();
                        CommonDetailActivity.this.reportPost(postEntity);
                    }
                });
            }
        }

        /**
         * Chooses the layout by view type; reply rows and the empty row share ItemViewHolder and
         * differ only in layout.
         */
        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup viewGroup, int i) {
            if (i == VIEW_TYPE_TITLE) {
                return new TitleViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.view_bbs_thread_detail_reply_title_item, viewGroup, false));
            } else if (i == VIEW_TYPE_REPLY) {
                return new ItemViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.view_bbs_detail_reply_list_item, viewGroup, false));
            } else if (i != VIEW_TYPE_EMPTY) {
                return null;
            } else {
                return new ItemViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.view_bbs_detail_reply_empty_view_item, viewGroup, false));
            }
        }

        /**
         * Binds the title row with 评论 and replyTotal, or binds a reply row with its author, leader
         * mark, author tag, comment preview, time, more menu, like count and comment count. Rows
         * of VIEW_TYPE_EMPTY get no binding.
         */
        @Override
        protected void convert(@NotNull BaseViewHolder baseViewHolder, final PostEntity postEntity) {
            ArrayList<PostEntity> arrayList = this.postList;
            if (arrayList != null && arrayList.size() > 0) {
                if (baseViewHolder.getItemViewType() == VIEW_TYPE_TITLE) {
                    TextView textView = (TextView) baseViewHolder.getView(R.id.tvBBSReplyTitle);
                    StringBuilder sb = new StringBuilder();
                    sb.append("评论  ");
                    sb.append(this.replyTotal);
                    textView.setText(sb.toString());
                } else if (baseViewHolder.getItemViewType() == VIEW_TYPE_REPLY && postEntity != null) {
                    UserInfoEntity user = postEntity.getUser();
                    if (user != null) {
                        TextView textView2 = (TextView) baseViewHolder.getView(R.id.tvBBSReplyItemUserName);
                        textView2.setText(user.getUserName());
                        LeaderMarkSupportImageView leaderMarkSupportImageView = (LeaderMarkSupportImageView) baseViewHolder.getView(R.id.ivBBSThreadDetailReplyItemAvatar);
                        ImageLoadUtils.displayRoundImage(leaderMarkSupportImageView, user.getUserPortrait(), R.mipmap.icon_user_default, R.mipmap.icon_user_default);
                        if (user.isLeader()) {
                            leaderMarkSupportImageView.setShowMark(true);
                            textView2.setTextColor(CommonDetailActivity.this.getResources().getColor(R.color.color_FF8700));
                        } else {
                            leaderMarkSupportImageView.setShowMark(false);
                            textView2.setTextColor(CommonDetailActivity.this.getResources().getColor(R.color.color_333333));
                        }
                        TextView textView3 = (TextView) baseViewHolder.getView(R.id.tvBBSReplyAuthor);
                        if (this.currentUserId.equals(user.getUserId())) {
                            textView3.setVisibility(View.VISIBLE);
                        } else {
                            textView3.setVisibility(View.GONE);
                        }
                        final TextView textView4 = (TextView) baseViewHolder.getView(R.id.tvBBSReplyItemCommentCount);
                        // A new layout manager and nested adapter are created on every bind, so a
                        // recycled row is filled only with this reply's comments.
                        RecyclerView recyclerView = (RecyclerView) baseViewHolder.getView(R.id.rvBBSReplyItem);
                        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
                        ReplyCommentAdapter replyCommentAdapter = new ReplyCommentAdapter(this.activity);
                        if (postEntity.getCommentsList() == null || postEntity.getCommentsList().isEmpty()) {
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        // More than 3 sub-replies shows the first 3 plus a link such as 共7条回复> for
                        // 7; 3 or fewer shows them all and hides the link.
                        if (postEntity.getPostCount() > 3) {
                            replyCommentAdapter.setComments(postEntity.getCommentsList().subList(0, 3));
                            textView4.setVisibility(View.VISIBLE);
                            textView4.setText(String.format("共%d条回复>", postEntity.getPostCount()));
                            textView4.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                        } else {
                            replyCommentAdapter.setComments(postEntity.getCommentsList());
                            textView4.setVisibility(View.GONE);
                        }
                        // This listener replaces the one set in the branch above, so the count
                        // link opens the post detail page.
                        textView4.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PageNavigator.openBBSPostDetailsPage(ReplyListAdapter.this.activity, postEntity, true);
                            }
                        });
                        recyclerView.setAdapter(replyCommentAdapter);
                        replyCommentAdapter.setOnItemClickListener((adapter, itemView, position) -> PageNavigator.openBBSPostDetailsPage(ReplyListAdapter.this.activity, postEntity, true));
                        final ImageView imageView = (ImageView) baseViewHolder.getView(R.id.imvBBSReplyItemMore);
                        leaderMarkSupportImageView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (postEntity.getUser() != null) {
                                    PageNavigator.openUserCenterPage(ReplyListAdapter.this.activity, postEntity.getUser().getUserId(), "");
                                }
                            }
                        });
                        baseViewHolder.getView(R.id.tvBBSReplyItemUserName).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (postEntity.getUser() != null) {
                                    PageNavigator.openUserCenterPage(ReplyListAdapter.this.activity, postEntity.getUser().getUserId(), "");
                                }
                            }
                        });
                        ((TextView) baseViewHolder.getView(R.id.tvBBSReplyItemContent)).setText(postEntity.getContent());
                        ((TextView) baseViewHolder.getView(R.id.tvBBSReplyItemTime)).setText(DateUtils.formatRelativeTime(postEntity.getCreatTime()));
                        imageView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ReplyListAdapter.this.showPostMoreMenu(imageView, postEntity);
                            }
                        });
                        LinearLayout linearLayout2 = (LinearLayout) baseViewHolder.getView(R.id.llBBSReplyLike);
                        ImageView imageView2 = (ImageView) baseViewHolder.getView(R.id.imvBBSReplyLike);
                        TextView textView5 = (TextView) baseViewHolder.getView(R.id.tvBBSReplyLike);
                        imageView2.setSelected(postEntity.isLike());
                        textView5.setSelected(postEntity.isLike());
                        // Zero likes shows the word 赞 instead of a number.
                        if (postEntity.getLikeCount() == 0) {
                            textView5.setText("赞");
                        } else {
                            textView5.setText(CommonUtils.formatCountDisplay(999, postEntity.getLikeCount()));
                        }
                        linearLayout2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                                    PageNavigator.openLoginPage(ReplyListAdapter.this.activity);
                                } else {
                                    CommonDetailActivity.this.requestPostLike(postEntity);
                                }
                            }
                        });
                        LinearLayout linearLayout3 = (LinearLayout) baseViewHolder.getView(R.id.llBBSReplyComment);
                        ImageView imageView3 = (ImageView) baseViewHolder.getView(R.id.imvBBSReplyComment);
                        TextView textView6 = (TextView) baseViewHolder.getView(R.id.tvBBSReplyComment);
                        // Zero sub-replies shows the word 评论 instead of a number.
                        if (postEntity.getPostCount() == 0) {
                            textView6.setText("评论");
                        } else {
                            textView6.setText(CommonUtils.formatCountDisplay(999, postEntity.getPostCount()));
                        }
                        // Tapping the comment area requires login and opens the reply dialog aimed
                        // at this reply.
                        linearLayout3.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                                    PageNavigator.openLoginPage(ReplyListAdapter.this.activity);
                                } else {
                                    CommonDetailActivity.this.onPostClick(postEntity);
                                }
                            }
                        });
                    }
                }
            }
        }

        /**
         * i indexes this adapter's postList. Index 0 is the title row, an entry without a pid at
         * index 1 is the empty row, and everything else is a reply.
         */
        @Override
        protected int getDefItemViewType(int i) {
            if (i == 0) {
                return VIEW_TYPE_TITLE;
            }
            if (i == 1) {
                PostEntity postEntity = this.postList.get(i);
                if (postEntity != null && TextUtils.isEmpty(postEntity.getPid())) {
                    return VIEW_TYPE_EMPTY;
                }
            }
            return VIEW_TYPE_REPLY;
        }

        /**
         * Layout id 0 is passed because onCreateDefViewHolder inflates its own layout for each
         * view type.
         */
        private ReplyListAdapter(Activity activity2, ArrayList<PostEntity> arrayList) {
            super(0);
            this.postList = new ArrayList<>();
            this.activity = activity2;
        }

        /**
         * Rebuilds the adapter list from the given replies and total: 3 replies give title, r1,
         * r2, r3, and none give title, empty. The title row is then notified with a payload so its
         * count redraws.
         */
        public void setPostList(List<PostEntity> list, int i) {
            if (this.postList == null) {
                this.postList = new ArrayList<>();
            }
            this.postList.clear();
            // Position 0 is the title row; an empty entry stands for the "no replies" row
            this.postList.add(new PostEntity());
            if (list == null || list.size() <= 0) {
                this.postList.add(new PostEntity());
            }
            if (list != null && list.size() > 0) {
                this.postList.addAll(list);
            }
            this.replyTotal = i;
            replaceData(this.postList);
            notifyItemChanged(0, 1);
            StringBuilder sb = new StringBuilder();
            sb.append("setPageDialogData () sPostList=");
            ArrayList<PostEntity> arrayList = this.postList;
            sb.append(arrayList != null ? Integer.valueOf(arrayList.size()) : " is null.");
            LogController.logInfoWithTag(TAG, sb.toString());
        }

        public void setCurrentUserId(String str) {
            this.currentUserId = str;
        }
    }

    private class TitleViewHolder extends BaseViewHolder {
        private TitleViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Connects the thread WebView to the image viewer. IMAGE_LOAD_SCRIPT runs after each page
     * load. It sends the original attribute of every img, joined by +, to setImageArray, and makes
     * each image call previewImages with its own value when tapped.
     */
    class JsBridge {
        private static final String BRIDGE_NAME = "WIKJSBridge";
        private static final String IMAGE_LOAD_SCRIPT = "javascript:var objs = document.getElementsByTagName(\"img\");var imgSrc = '';for(var i=0;i<objs.length;i++){img = objs[i];imgSrc = imgSrc + img.getAttribute(\"original\") + '+';img.onclick=function(){window.WIKJSBridge.previewImages(this.getAttribute(\"original\"));}};window.WIKJSBridge.setImageArray(imgSrc);";
        /**
         * Filled by setImageArray and read by previewImages; both are called from JavaScript.
         */
        private ArrayList<ImageEntity> imageList = new ArrayList<>();

        JsBridge() {
        }

        /**
         * Finds the tapped source in imageList by full or thumb URL, falling back to index 0 when
         * nothing matches, then opens the preview with the whole list. An empty src or an empty
         * list only logs an error.
         */
        @JavascriptInterface
        public void previewImages(final String str) {
            LogController.debugWithTag(CommonDetailActivity.this.TAG, "src = " + str);
            if (!TextUtils.isEmpty(str) && this.imageList != null && this.imageList.size() != 0) {
                int i = 0;
                for (int i2 = 0; i2 < this.imageList.size(); i2++) {
                    if (this.imageList.get(0) != null) {
                        String imageUrl = this.imageList.get(i2).getImageUrl();
                        if (!TextUtils.isEmpty(str) && (str.equals(imageUrl) || str.equals(this.imageList.get(i2).getThumbUrl()))) {
                            i = i2;
                            break;
                        }
                    }
                }
                final ImageBrowserEntity imageBrowserEntity = new ImageBrowserEntity();
                imageBrowserEntity.setCurrentPosition(i);
                imageBrowserEntity.setImageList(this.imageList);
                // JavascriptInterface methods run on a WebView background thread, so the page is
                // opened on the UI thread.
                CommonDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PageNavigator.openImagePreviewPage(CommonDetailActivity.this, imageBrowserEntity);
                    }
                });
                return;
            }
            LogController.errorWithTag(CommonDetailActivity.this.TAG, "previewImages() is error , src = " + str);
        }

        /**
         * Splits the joined list into ImageEntity items, using each value as both full and thumb
         * URL. The + is escaped because split takes a regex. The script ends the string with +,
         * and split drops trailing empty strings, so a+b+ yields two entries.
         */
        @JavascriptInterface
        public void setImageArray(String str) {
            LogController.debugWithTag(CommonDetailActivity.this.TAG, "imgArray = " + str);
            if (!TextUtils.isEmpty(str)) {
                String[] split = str.split("\\+");
                if (this.imageList == null) {
                    this.imageList = new ArrayList<>();
                }
                this.imageList.clear();
                for (String str2 : split) {
                    ImageEntity imageEntity = new ImageEntity();
                    imageEntity.setImageUrl(str2);
                    imageEntity.setThumbUrl(str2);
                    this.imageList.add(imageEntity);
                }
            }
        }
    }
}
