package com.gallezo.youguo.ui.details;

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
import com.gallezo.youguo.entity.bbs.PostEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.manager.EventManager;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.bbs.request.BbsReportRequest;
import com.gallezo.youguo.bbs.request.LikeRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.ThreadPostDetailsRsp;
import com.gallezo.youguo.bbs.response.ThreadPostReplyListRsp;
import com.gallezo.youguo.response.send.SendPostRsp;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.ui.details.reply.BbsReplyDialog;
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
import com.gallezo.youguo.widget.YGDialog;
import com.gallezo.youguo.widget.YGTitleBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Shows a single post together with its replies.
 */
public class PostDetailsActivity extends BaseActivity {

    private static String TAG = "PostDetailsActivity";      //log tag.
    public static final String IS_FROM_DETAILS = "is_from_details";
    private YGTitleBar titleBar;     //navigation bar.
    private SmartRefreshLayout refreshLayout;     //refreshLayout.
    private LeaderMarkSupportImageView userFaceImage;     //user face.
    private TextView userNameText;     //user nickname.
    private TextView timeText;     //post publish time.
    private LinearLayout likeLayout;     //header like layout.
    private ImageView likeIcon;     //header like icon.
    private TextView likeCountText;     //header like count text.
    private LinearLayout postLayout;     //header post layout.
    private TextView postCountText;     //post count text.
    private TextView contentText;     //post content text.
    private TextView seeSourceText;     //see post source text.
    private ImageView moreImage;     //more button image.
    private TextView replyNumText;     //reply number.
    private RecyclerView recyclerView;     //recycler view.
    private TextView replyText;     //reply button.
    private EmptyView emptyView;     //empty view。

    private RequestManager postApi = null;     //request helper.
    private boolean fromDetails;
    private PostEntity postEntity = null;     //post entity.
    private FooterView footerView;     //footer view.（加载更多）
    private int pageIndex = 1;     //retrieve the page number of data.
    private int pageBeforeRefresh = 1;
    private ArrayList<PostEntity> replyList = new ArrayList<>();     //reply list.
    private PostReplyAdapter replyAdapter = null;     //reply list adapter.
    private BbsReplyDialog replyPopup = null;     //reply input box.
    private boolean lastRequestSucceeded = true;     //whether the last request was successful.


    /**
     * Update Reply Input Hint.
     */
    private void setEditHint(String hintStr) {
        LogController.logInfoWithTag(TAG, "setEditHintView() hintStr = " + hintStr);
        // An empty hint is ignored and the previous hint stays in place.
        if (!TextUtils.isEmpty(hintStr)) {
            if (replyPopup != null) {
                replyPopup.setEditHint(hintStr);
            }
        }
    }

    /**
     * Create EmptyView.
     */
    private EmptyView createEmptyView(int emptyType, String contentTxt, String
            buttonTitle, View.OnClickListener buttonClick) {
        if (emptyView == null) {
            emptyView = new EmptyView.Builder(this).build();
        }
        // One EmptyView is shared. Each call rewrites its type, content and button, replacing
        // whatever an earlier call set.
        emptyView = emptyView.getEmptyViewBuilder().setType(emptyType).setContent(contentTxt).setActionButton(buttonTitle, buttonClick).build();
        return emptyView;
    }

    /**
     * Display Delete Post Alert Box.
     */
    private void showPostDeleteWarningDialog(PostEntity postEntity) {
        LogController.logInfoWithTag(TAG, "showPostDeleteWarningDialog() postEntity = " + postEntity);
        // Deletion runs from the negative button; the positive button only dismisses.
        YGDialog ygDialog = new YGDialog.Builder(this).setMessage("确定删除?").setPositiveButton(
                "取消", (dialog, which) -> {
                    dialog.dismiss();
                }).setNegativeButton("确定", (dialog, which) -> {
            dialog.dismiss();
            requestPostDelete(postEntity);
        }).create();
        ygDialog.show();
    }

    /**
     * Display Reply Input Box.
     */
    private void showReplyPop(PostEntity postEntity) {
        LogController.logInfoWithTag(TAG, "showReplyPop() postEntity = " + postEntity);
        if (replyPopup == null) {
            replyPopup = new BbsReplyDialog(this);
        }
        // The dialog is reused, so the listener is replaced on every open and the reply goes to
        // the post clicked last. The dialog is dismissed before the request is sent.
        replyPopup.setSendListener(content -> {
            replyPopup.dismiss();
            requestPostSend(content, postEntity);
        });
        replyPopup.show();
    }

    /**
     * Display report or delete popup.
     */
    private void showReportOrDeletePop(PostEntity
                                                postEntity, View contentView) {
        LogController.logInfoWithTag(TAG, "showReportOrDeletePop() postEntity = " + postEntity);
        // A post without a pid gets no menu.
        if (postEntity == null || TextUtils.isEmpty(postEntity.getPid())) {
            return;
        }
        UserInfoEntity userEntity = postEntity.getUser();
        // A post without a user is treated as someone else's. isShowAttention is always the
        // opposite of isCurrentUser.
        boolean isCurrentUser = userEntity != null
                && LoginUserDbUtils.getInstance().isCurrentUser(userEntity.getUserId());
        boolean isShowAttention = false;
        if (!isCurrentUser) {
            isShowAttention = true;
        }
        ListOperatePopupWindow popup = new
                ListOperatePopupWindow(this, false, isCurrentUser, isShowAttention);
        popup.showAtView(contentView);
        popup.dimBackground();
        //report or delete the post.
        popup.setOperateListener(new ListOperatePopupWindow.OperateListener() {
            @Override
            public void onShield() {

            }

            @Override
            public void onReport() {
                // Without login, the popup stays open and the login page opens instead.
                if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                    PageNavigator.openLoginPage(PostDetailsActivity.this);
                    return;
                }
                popup.dismiss();
                reportPost(postEntity);
            }

            @Override
            public void onDelete() {
                if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                    PageNavigator.openLoginPage(PostDetailsActivity.this);
                    return;
                }
                popup.dismiss();
                showPostDeleteWarningDialog(postEntity);
            }
        });
    }

    /**
     * Updated post likes data.
     */
    private void updatePostLikeData(PostEntity postEntity) {
        LogController.logInfoWithTag(TAG, "updatePostLikeData()" + " " +
                " postEntity = " + (postEntity == null ? "" : postEntity.toString()));
        //data check.
        if (postEntity == null) {
            return;
        }
        //update data.
        this.postEntity = postEntity;
        // The toggle reads the flag before it flips it, so it must run only once per successful
        // request. For example, a liked post with 5 likes becomes unliked with 4. The request
        // asked for the opposite of this same flag, so local state ends up matching what was sent.
        if (postEntity.isLike()) {
            this.postEntity.setLike(false);
            this.postEntity.setLikeCount(postEntity.getLikeCount() - 1);
        } else {
            this.postEntity.setLike(true);
            this.postEntity.setLikeCount(postEntity.getLikeCount() + 1);
        }
        //refresh post likes header data.
        likeIcon.setSelected(this.postEntity.isLike());
        likeCountText.setSelected(this.postEntity.isLike());
        likeCountText.setText(CommonUtils.formatCountDisplay(999, this.postEntity.getLikeCount()));
    }

    /**
     * Update like data simultaneously in the list reply data.
     */
    private void updatePostListItemLikeData(PostEntity postEntity) {
        LogController.logInfoWithTag(TAG, "updatePostListItemLikeData()" + " " +
                " postEntity = " + (postEntity == null ? "" : postEntity.toString()));
        //data check.
        if (postEntity == null) {
            return;
        }
        if (replyList == null || replyList.isEmpty()) {
            return;
        }
        // A reply that is no longer in replyList, for example after a reload, is skipped without
        // any row refresh.
        if (!replyList.contains(postEntity)) {
            return;
        }
        int position = replyList.indexOf(postEntity);
        //refresh data.
        if (!postEntity.isLike()) {
            replyList.get(position).setLikeCount(postEntity.getLikeCount() + 1);
            replyList.get(position).setLike(true);
        } else {
            replyList.get(position).setLikeCount(postEntity.getLikeCount() - 1);
            replyList.get(position).setLike(false);
        }
        //single item refresh data.
        replyAdapter.notifyItemChanged(position);
    }

    /**
     * Adding Footer view.
     */
    private void addFooterView() {
        LogController.logInfoWithTag(TAG, "addFooterView() ");
        // footerView is created once and reused, so add and remove always act on the same
        // instance. deleteFooterView does nothing before it exists.
        if (footerView == null) {
            footerView = new FooterView(this);
        }
        if (replyAdapter.getFooterLayoutCount() > 0) {
            return;
        }
        refreshLayout.setEnableLoadMore(false);
        replyAdapter.addFooterView(footerView);
    }

    /**
     * Remove Footer view.
     */
    private void deleteFooterView() {
        LogController.logInfoWithTag(TAG, "deleteFooterView() ");
        if (footerView == null) {
            return;
        }
        refreshLayout.setEnableLoadMore(true);
        if (replyAdapter.getFooterLayoutCount() > 0) {
            replyAdapter.removeFooterView(footerView);
        }
    }

    /**
     * Initialization data.
     */
    private void initData() {
        postApi = new RequestManager();
        readIntentExtras();
        // Without a post there is no pid to request, so the page closes before any request starts.
        if (postEntity == null) {
            finish();
            return;
        }
        //request data.
        requestPostDetails();
    }

    /**
     * Read from Intent.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        //Reply Entity.
        if (intent.hasExtra(PostEntity.class.getCanonicalName())) {
            // The extra is keyed by PostEntity's canonical class name. A missing value or one of
            // another type leaves postEntity null, and initData then closes the page.
            Serializable postEntitySer =
                    intent.getSerializableExtra(PostEntity.class.getCanonicalName());
            if (postEntitySer != null && postEntitySer instanceof PostEntity) {
                postEntity = (PostEntity) postEntitySer;
            }
        }

        // fromDetails stays false when the extra is absent.
        if (intent.hasExtra(IS_FROM_DETAILS)) {
            fromDetails = intent.getBooleanExtra(IS_FROM_DETAILS, false);
        }
    }

    /**
     * Bind resource ids.
     */
    private void bindViews() {
        //user face image.
        userFaceImage = findViewById(R.id.imvPostDetailsHeaderUserFace);
        //user nickname.
        userNameText = findViewById(R.id.tvPostDetailsHeaderUserName);
        //post publish time.
        timeText = findViewById(R.id.tvPostDetailsHeaderTime);
        //header like layout.
        likeLayout = findViewById(R.id.llPostDetailsHeaderLike);
        //header like icon.
        likeIcon = findViewById(R.id.imgPostDetailsHeaderLike);
        //header like count text.
        likeCountText = findViewById(R.id.tvPostDetailsHeaderLike);
        //header post layout.
        postLayout = findViewById(R.id.llPostDetailsHeaderPost);
        //post count text.
        postCountText = findViewById(R.id.tvPostDetailsHeaderPost);
        //post content text.
        contentText = findViewById(R.id.tvPostDetailsHeaderContent);
        //see post source text.
        seeSourceText = findViewById(R.id.tvPostDetailsHeaderSeeSource);
        //more button image.
        moreImage = findViewById(R.id.imgPostDetailsHeaderMore);
        //reply number.
        replyNumText = findViewById(R.id.tvPostDetailsNum);
        //click post layout to reply.
        postLayout.setOnClickListener(v -> onCommentClick());
        //click on likes layout to like.
        likeLayout.setOnClickListener(v -> onLikeClick());
        //user face.
        userFaceImage.setOnClickListener(v -> onUserFaceClick());
        //see post source.
        seeSourceText.setOnClickListener(v -> onSeeSourceClick());
        //click on more buttons.
        moreImage.setOnClickListener(v -> onMoreClick());
    }

    /**
     * Navigate to reply button.
     */
    private void initReplyButton() {
        // replyText must be bound before the first header refresh, because that refresh writes the
        // reply placeholder into it.
        replyText = findViewById(R.id.tvPostDetailsReply);
        replyText.setOnClickListener(v -> onReplyButtonClick());
    }

    /**
     * Initialize RecyclerView.
     */
    private void initRecyclerView() {
        //gets a reference to the RecyclerView in layout.
        recyclerView = findViewById(R.id.recyclerViewPostDetails);
        //Sets the Layout Manager for the RecyclerView.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        replyAdapter = new PostReplyAdapter(this);
        recyclerView.setAdapter(replyAdapter);
        //set data adapter.
        replyAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Tapping a reply requires login, then opens the reply box aimed at that reply.
            if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                PageNavigator.openLoginPage(PostDetailsActivity.this);
                return;
            }
            Object object = adapter.getItem(position);
            if (object == null) {
                return;
            }
            if (object instanceof PostEntity) {
                PostEntity item = (PostEntity) object;
                onPostClick(item);
            }
        });
    }

    /**
     * Initialize the refresh layout.
     */
    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.smartRefreshLayoutPostDetails);
        // The first listener restarts at page 1. The second requests pageIndex as it stands after
        // the last non-empty page.
        refreshLayout.setOnRefreshListener(layout -> reloadPostReplyList());
        refreshLayout.setOnLoadMoreListener(layout -> requestPostList());
    }

    /**
     * Initialize the title bar.
     */
    private void initTitleBar() {
        titleBar = findViewById(R.id.titleBarPostDetails);
        //title left back image view.
        titleBar.setTitleBarLeftImageView(R.mipmap.icon_all_back_black);
        //open title bar bottom line.
        titleBar.setTitleBarBottomLineShowState(true);
        //title center of the content shown.
        titleBar.setTitleBarTitle("");
        titleBar.setTitleBarListener(new YGTitleBar.OnTitleBarClickListener() {
            @Override
            public void onLeftClick(Object sender) {
                finish();
            }

            @Override
            public void onRightClick(Object sender) {
            }
        });
    }

    /**
     * Initializes the interface.
     */
    private void initViews() {
        //initializes the title bar.
        initTitleBar();
        //initializing the status bar.
        initImmersionBar();
        //initialize the refresh layout.
        initRefreshLayout();
        //bind resource id.
        bindViews();
        //initialize RecyclerView.
        initRecyclerView();
        //navigate to reply button.
        initReplyButton();
    }

    /**
     * Skip to the BBS user homepage.
     */
    private void jumpBBSUserHome(String uid) {
        LogController.logInfoWithTag(TAG, "jumpBBSUserHome() uid = " + uid);
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        PageNavigator.openUserCenterPage(PostDetailsActivity.this, uid, "");
    }

    /**
     * Initializing the status bar.
     */
    private void initImmersionBar() {
        // titleBar must already be bound here, which is why initTitleBar runs first in initViews.
        ImmersionBar.with(this).titleBar(titleBar).init();
    }

    /**
     * Click on User Facets.
     */
    private void onUserFaceClick() {
        if (postEntity == null) {
            return;
        }
        if (postEntity.getUser() == null) {
            return;
        }
        jumpBBSUserHome(postEntity.getUser().getUserId());
    }

    /**
     * Like button clicked.
     */
    private void onLikeClick() {
        //Not Logged In - Navigate to Login Page.
        if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
            PageNavigator.openLoginPage(PostDetailsActivity.this);
            return;
        }
        //request likes.
        requestPostLike(true, postEntity);
    }

    /**
     * Clicked on more button.
     */
    private void onMoreClick() {
        showReportOrDeletePop(postEntity, moreImage);
    }

    /**
     * Click to comment on the button (click to comment on the main floor).
     */
    private void onCommentClick() {
        //Not Logged In - Navigate to Login Page.
        if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
            PageNavigator.openLoginPage(PostDetailsActivity.this);
            return;
        }
        //bring up the reply input box.
        onPostClick(postEntity);
    }

    /**
     * See source buttons.
     */
    private void onSeeSourceClick() {
        if (postEntity == null) {
            return;
        }
        // if from details , just finish. otherwise, open thread details.
        if (fromDetails) {
            finish();
            return;
        }
        PageNavigator.openBBSThreadDetailsPage(PostDetailsActivity.this, postEntity.getTid());
    }

    /**
     * Click on the post.
     */
    private void onPostClick(PostEntity postEntity) {
        LogController.logInfoWithTag(TAG, "onPostClick() postEntity = " + (postEntity == null ? "" :
                postEntity.toString()));
        // A reply needs a pid to target and a user name for the hint. If either is missing, no
        // input box opens.
        if (postEntity == null) {
            return;
        }
        if (TextUtils.isEmpty(postEntity.getPid())) {
            return;
        }
        //Clicked reply user information.
        if (postEntity.getUser() == null) {
            return;
        }
        if (TextUtils.isEmpty(postEntity.getUser().getUserName())) {
            return;
        }
        //bring up the reply input box.
        showReplyPop(postEntity);
        // The hint is set after show. The checks above already guarantee a non-empty user name.
        if (replyPopup != null) {
            setEditHint(postEntity.getUser().getUserName());
        }
    }

    /**
     * Click the Base Reply button (click the reply the owner of the post).
     */
    private void onReplyButtonClick() {
        //Not Logged In - Navigate to Login Page.
        if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
            PageNavigator.openLoginPage(PostDetailsActivity.this);
            return;
        }
        //click on the post.
        onPostClick(postEntity);
    }

    /**
     * Report.
     */
    private void reportPost(PostEntity mPostEntity) {
        LogController.logInfoWithTag(TAG, "onReportEvent() = " + mPostEntity);
        //Not Logged In - Navigate to Login Page.
        if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
            PageNavigator.openLoginPage(PostDetailsActivity.this);
            return;
        }
        PageNavigator.openReportHomePage(this, BbsReportRequest.ReportTarget.POST.getValue(), mPostEntity.getPid());
    }

    /**
     * Update the header data.
     */
    private void refreshHeaderData(PostEntity postEntity) {
        LogController.logInfoWithTag(TAG, "refreshHeaderData() postEntity = " + postEntity);
        //data check.
        if (postEntity == null) {
            return;
        }
        if (postEntity.getUser() != null) {
            //user head image.
            ImageLoadUtils.displayRoundImage(userFaceImage, postEntity.getUser().getUserPortrait(),
                    R.mipmap.icon_user_default, R.mipmap.icon_user_default);
            //user nickname.
            userNameText.setText(postEntity.getUser().getUserName());
            //reply input box placeholder.
            replyText.setText("回复" + "@" + postEntity.getUser().getUserName());
        } else {
            //user head image.
            userFaceImage.setImageResource(R.mipmap.icon_user_default);
            //user nickname.
            userNameText.setText("");
            //reply input box placeholder.
            replyText.setText("回复");
        }
        // Both branches set the mark and the color, so a previous leader style never lingers after
        // a refresh.
        if (postEntity.getUser() != null && postEntity.getUser().isLeader()) {
            userFaceImage.setShowMark(true);
            userNameText.setTextColor(getResources().getColor(R.color.color_FF8700));
        } else {
            userFaceImage.setShowMark(false);
            userNameText.setTextColor(getResources().getColor(R.color.color_333333));
        }
        //post publish time.
        timeText.setText(DateUtils.formatRelativeTime(postEntity.getCreatTime()));
        //post number of replies.
        if (postEntity.getPostCount() <= 0) {
            // A count of zero or less shows this label instead of a number. The like count below
            // follows the same rule.
            postCountText.setText("评论");
        } else {
            postCountText.setText(String.valueOf(postEntity.getPostCount()));
        }
        //post number of likes.
        if (postEntity.getLikeCount() <= 0) {
            likeCountText.setText("赞");
        } else {
            likeCountText.setText(String.valueOf(postEntity.getLikeDisplayCount(postEntity.getLikeCount())));
        }
        //set up post likes image.
        likeIcon.setSelected(postEntity.isLike());
        //set the number of likes for the post.
        likeCountText.setSelected(postEntity.isLike());
        //post content.
        contentText.setText(postEntity.getContent());
    }

    /**
     * Refresh reply list.
     */
    private void reloadPostReplyList() {
        LogController.logInfoWithTag(TAG, "reloadPostReplyList()");
        //repage index data.
        pageBeforeRefresh = pageIndex;
        pageIndex = 1;
        //repull reply list.
        requestPostList();
    }

    /**
     * Request the delete post.
     */
    private void requestPostDelete(PostEntity postEntity) {
        LogController.logInfoWithTag(TAG, "requestPostDelete() postEntity = " + postEntity);
        if (postEntity == null || TextUtils.isEmpty(postEntity.getPid())) {
            return;
        }
        postApi.requestBBSPostDelete(postEntity.getPid(), new RequestManager.RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(int code, String msg, Object tag) {

            }

            @Override
            public void onFailure(int httpStatusCode, int businessCode, String errorMessage, Object
                    businessData) {
                ToastUtils.showToast(PostDetailsActivity.this, "【" + businessCode + "】" + errorMessage);
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult result, boolean isFromCache, Object userData) {
                // A pid equal to the page's own post means the whole post is gone, so the page
                // closes. Any other pid is a reply, so the list reloads from page 1. Both events
                // carry the page's post and are told apart by the extra "0" or "1".
                if (PostDetailsActivity.this.postEntity != null && PostDetailsActivity.this.postEntity.getPid().equals(postEntity.getPid())) {
                    EventManager.post(new EventEntity<PostEntity>(PostEntity.class, EventType.DELETE, PostDetailsActivity.this.postEntity, "0"));
                    PostDetailsActivity.this.finish();
                } else {
                    reloadPostReplyList();
                    EventManager.post(new EventEntity<PostEntity>(PostEntity.class, EventType.DELETE, PostDetailsActivity.this.postEntity, "1"));
                }
            }
        });
    }

    /**
     * Request details for a single post.
     */
    private void requestPostDetails() {
        LogController.logInfoWithTag(TAG, "requestPostDetails()");
        postApi.requestBBSThreadPostDetails(postEntity.getPid(), new RequestManager.RequestCallback<ThreadPostDetailsRsp>() {
            @Override
            public void onSuccess(ApiRequest request, ApiResult<ThreadPostDetailsRsp> result, boolean isFromCache,
                                  Object userData) {
                // Without a body, the post from the intent stays and replies are loaded anyway.
                if (result == null || result.getData() == null) {
                    reloadPostReplyList();
                    return;
                }
                ThreadPostDetailsRsp rsp = result.getData();
                //reply details data.
                postEntity = rsp.getPostEntity();
                refreshHeaderData(postEntity);
                reloadPostReplyList();
            }

            @Override
            public void onFailure(int httpStatusCode, int businessCode, String errorMessage, Object userData) {
                ToastUtils.showToast(PostDetailsActivity.this, "【" + businessCode + "】" + errorMessage);
                // On failure, replies are never requested. The empty view shows the server message
                // and the refresh layout is stopped.
                if (replyAdapter != null) {
                    replyAdapter.setEmptyView(createEmptyView(EmptyView.TYPE_NO_CONTENT, errorMessage, "", null));
                }
                //hidden refresh state.
                refreshLayout.setEnableRefresh(false);
                refreshLayout.setEnableLoadMore(false);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(int businessCode, String errorMessage, Object extra) {

            }
        });
    }

    /**
     * Request to like or unlike (reply).
     */
    private void requestPostLike(boolean isHeaderLike, PostEntity postEntity) {
        LogController.logInfoWithTag(TAG, "requestPostLike() postEntity = " + postEntity);
        // Header and row likes both come through here. A null post or an empty pid is logged and
        // dropped.
        if (postEntity == null || TextUtils.isEmpty(postEntity.getPid())) {
            LogController.warnWithTag(TAG, "requestPostLike() postEntity is null or pid is null.");
            return;
        }
        // The request asks for the opposite of the current flag. Local state changes only in
        // onSuccess, so a failed request leaves the icon and count untouched.
        postApi.requestBBSLike(!postEntity.isLike(), LikeRequest.LikeableType.POST, postEntity.getPid(), new RequestManager.RequestCallback() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onError(int code, String msg, Object tag) {

            }

            @Override
            public void onFailure(int httpStatusCode, int businessCode, String errorMessage, Object
                    businessData) {
                ToastUtils.showToast(PostDetailsActivity.this, "【" + businessCode + "】" + errorMessage);
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult result, boolean isFromCache, Object userData) {
                // isHeaderLike picks which copy is updated: the header's own post, or the matching
                // row in the list.
                if (isHeaderLike) {
                    // The event is posted with the same object that updatePostLikeData then
                    // toggles in place.
                    EventManager.post(new EventEntity<PostEntity>(PostEntity.class, EventType.UPDATE, postEntity));
                    updatePostLikeData(postEntity);
                } else {
                    updatePostListItemLikeData(postEntity);
                }
            }
        });
    }

    /**
     * Request data for the reply list.
     */
    private void requestPostList() {
        LogController.logInfoWithTag(TAG, "requestPostList()");
        postApi.requestBBSThreadPostReplyList(postEntity.getPid(), pageIndex,
                new RequestManager.RequestCallback<ThreadPostReplyListRsp>() {
                    @Override
                    public void onSuccess(ApiRequest request, ApiResult<ThreadPostReplyListRsp> result, boolean isFromCache,
                                          Object userData) {
                        lastRequestSucceeded = true;
                        // A missing body keeps the list and pageIndex as they were, but still
                        // counts as a success when onCompleted runs.
                        if (result == null || result.getData() == null) {
                            return;
                        }
                        ThreadPostReplyListRsp rsp = result.getData();
                        // Only the first page clears the list and sets the total. A reload
                        // therefore replaces earlier pages, while later pages are appended.
                        if (pageIndex == 1) {
                            replyList.clear();
                            replyNumText.setText(String.format("全部回复%d", rsp.getTotalCount()));
                        }
                        if (rsp.getPostList() == null || rsp.getPostList().isEmpty()) {
                            //add footerView.
                            addFooterView();
                        } else {
                            // pageIndex advances only when a page returns items, so after pages 1
                            // and 2 it is 3. An empty page leaves it unchanged, and the next
                            // request asks for the same page again.
                            pageIndex++;
                            //remove footerView.
                            deleteFooterView();
                            replyList.addAll(rsp.getPostList());
                        }
                        //Refresh the data.
                        replyAdapter.setReplyList(replyList);
                    }

                    @Override
                    public void onFailure(int httpStatusCode, int businessCode, String errorMessage, Object userData) {
                        lastRequestSucceeded = false;
                        // A failed refresh keeps the rows on screen, so the page they reached is restored.
                        if (pageIndex == 1) {
                            pageIndex = pageBeforeRefresh;
                        }
                        ToastUtils.showToast(PostDetailsActivity.this, "【" + businessCode + "】" + errorMessage);
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {
                        refreshLayout.finishLoadMore(0);
                        refreshLayout.finishRefresh(0);
                        // lastRequestSucceeded is set in onSuccess or onFailure, so onCompleted must
                        // run after them to pick the right empty view. That is type 3 with a plain
                        // message, or type 4 with a button that reloads from page 1.
                        if (lastRequestSucceeded) {
                            replyAdapter.setEmptyView(createEmptyView(EmptyView.TYPE_NO_CONTENT, "暂无回复", "", null));
                        } else {
                            replyAdapter.setEmptyView(createEmptyView(EmptyView.TYPE_NO_NETWORK, "", getResources().getString(R.string.emptyview_no_network_with_guide), v -> reloadPostReplyList()));
                        }
                    }

                    @Override
                    public void onError(int businessCode, String errorMessage, Object extra) {

                    }
                });
    }

    /**
     * Request to post a reply.
     *
     * @param content 回复内容.
     */
    private void requestPostSend(String content, PostEntity postEntity) {
        LogController.logInfoWithTag(TAG, "requestPostSend() content = " + content + ",postEntity = " +
                postEntity);
        //data validation.
        if (TextUtils.isEmpty(content)) {
            //content can't be empty.
            return;
        }
        if (postEntity == null) {
            return;
        }
        // tid and pid come from the post being replied to, which may be a reply in the list rather
        // than the page's post.
        postApi.requestSendPost(postEntity.getTid(), postEntity.getPid(), content,
                new RequestManager.RequestCallback<SendPostRsp>() {
                    @Override
                    public void onSuccess(ApiRequest request, ApiResult<SendPostRsp> result, boolean isFromCache,
                                          Object userData) {
                        if (result == null) {
                            return;
                        }
                        //refresh data.
                        reloadPostReplyList();

                        // The INSER event carries the page's post, not the new reply.
                        EventManager.post(new EventEntity<PostEntity>(PostEntity.class, EventType.INSER, PostDetailsActivity.this.postEntity));
                        //clear the reply input box.
                        if (replyPopup != null) {
                            replyPopup.clearInput();
                        }
                        ToastUtils.showToast(PostDetailsActivity.this, "回复成功");
                    }

                    @Override
                    public void onFailure(int httpStatusCode, int businessCode, String errorMessage, Object userData) {
                        ToastUtils.showToast(PostDetailsActivity.this, "【" + businessCode + "】" + errorMessage);
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(int businessCode, String errorMessage, Object extra) {

                    }
                });
    }

    /**
     * PostReplyAdapter.
     */
    private class PostReplyAdapter extends BaseQuickAdapter<PostEntity, BaseViewHolder> {

        private ArrayList<PostEntity> replyItems = new ArrayList<>();

        private Activity activity;

        public PostReplyAdapter(Activity activity) {
            //call the parent class constructor and specify the layout file.
            super(R.layout.view_post_details_reply_list_item);
            //specifies the data passed in to PostReplyAdapter.
            setNewData(replyItems);
            this.activity = activity;
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, PostEntity item) {
            //data check.
            if (item == null) {
                return;
            }
            //user face image.
            LeaderMarkSupportImageView userFaceImv = helper.getView(R.id.imvPostDetailsReplyItemUserFace);
            //user nickname.
            TextView userNameTv = helper.getView(R.id.tvPostDetailsReplyItemUserName);
            //author reply.
            TextView authorTv = helper.getView(R.id.tvPostDetailsReplyItemAuthor);
            //post liked layout.
            LinearLayout likeLl = helper.getView(R.id.llPostDetailsReplyItemLike);
            //post likes image.
            ImageView likeImg = helper.getView(R.id.imgPostDetailsReplyItemLikeIcon);
            //post like count.
            TextView likeCountTv = helper.getView(R.id.tvPostDetailsReplyItemLikeCount);
            //post content text.
            TextView contentTv = helper.getView(R.id.tvPostDetailsReplyItemContent);
            //post publish time.
            TextView timeTv = helper.getView(R.id.tvPostDetailsReplyItemTime);
            //post popup button.
            ImageView moreImg = helper.getView(R.id.imgPostDetailsReplyItemMore);
            //divider line.
            View separatorLine = helper.getView(R.id.viewLinePostDetailsReplyItem);
            // The divider is hidden only on the last reply. Both branches set visibility because
            // rows are recycled.
            if (helper.getLayoutPosition() == replyItems.size() - 1) {
                separatorLine.setVisibility(View.GONE);
            } else {
                separatorLine.setVisibility(View.VISIBLE);
            }
            if (item.getUser() != null) {
                //user face image.
                ImageLoadUtils.displayRoundImage(userFaceImv, item.getUser().getUserPortrait(),
                        R.mipmap.icon_user_default, R.mipmap.icon_user_default);
                //user nickname.
                userNameTv.setText(item.getUser().getUserName());
                //it's the same user as post publish information.
                if (postEntity.getPublisher() != null && postEntity.getPublisher().getUserId().equals(item.getUser().getUserId())) {
                    authorTv.setVisibility(View.VISIBLE);
                } else {
                    authorTv.setVisibility(View.GONE);
                }
                // Both branches set the mark and the name color, so a recycled row never keeps a
                // leader's style.
                if (item.getUser().isLeader()) {
                    userFaceImv.setShowMark(true);
                    userNameTv.setTextColor(activity.getResources().getColor(R.color.color_FF8700));
                } else {
                    userFaceImv.setShowMark(false);
                    userNameTv.setTextColor(activity.getResources().getColor(R.color.color_333333));
                }
                //user information.
                userFaceImv.setOnClickListener(v -> jumpBBSUserHome(item.getUser().getUserId()));
                userNameTv.setOnClickListener(v -> jumpBBSUserHome(item.getUser().getUserId()));
            } else {
                //user face image.
                userFaceImv.setImageResource(R.mipmap.icon_user_default);
                //user nickname.
                userNameTv.setText("");
                //user information.
                userFaceImv.setOnClickListener(null);
                userNameTv.setOnClickListener(null);
            }
            //the reply users information.
            if (item.getReplyUser() != null) {
                String replyName = "回复" + "@" + item.getReplyUser().getUserName();
                SpannableString spannableString = new SpannableString(replyName);
                // The span starts at 2 to skip the two-character prefix before "@". For "回复@Tom",
                // which has length 6, only "@Tom" is clickable.
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        PageNavigator.openUserCenterPage(activity, item.getReplyUser().getUserId(), "");
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#5396FF"));
                        ds.setUnderlineText(false);
                    }
                }, 2, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentTv.setText(spannableString);
                // A link movement method is needed for the ClickableSpan to receive taps.
                contentTv.setMovementMethod(FixTouchCustomTextView.TouchLinkMovement.getSharedInstance());
                // The content is appended after the link. SPAN_EXCLUSIVE_EXCLUSIVE keeps the link
                // from spreading over it.
                contentTv.append(item.getContent());
            } else {
                //post content display.
                contentTv.setText(item.getContent());
            }
            //post publish time.
            timeTv.setText(DateUtils.formatRelativeTime(item.getCreatTime()));
            //set up reply likes layout.
            likeLl.setClickable(true);
            likeLl.setEnabled(true);
            //post number of likes.
            if (item.getLikeCount() <= 0) {
                // A count of zero or less shows a label instead of a number, as in the header.
                likeCountTv.setText("赞");
            } else {
                likeCountTv.setText(String.valueOf(item.getLikeDisplayCount(item.getLikeCount())));
            }
            //set up post likes image.
            likeImg.setSelected(item.isLike());
            //set the number of likes for the post.
            likeCountTv.setSelected(item.isLike());
            //click on the likes layout.
            likeLl.setOnClickListener(v -> {
                //If not logged in - navigate to login page.
                if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                    PageNavigator.openLoginPage(PostDetailsActivity.this);
                    return;
                }
                //request reply like.
                requestPostLike(false, item);
            });
            //the post button is clicked.
            moreImg.setOnClickListener(v -> showReportOrDeletePop(item, moreImg));
        }

        /**
         * Refresh the data.
         */
        public void setReplyList(ArrayList<PostEntity> replyList2) {
            if (replyItems == null) {
                replyItems = new ArrayList<>();
            }
            // replyItems is cleared and refilled in place, so it stays the instance passed in the
            // constructor. A null or empty input leaves it empty.
            replyItems.clear();
            if (replyList2 != null && !replyList2.isEmpty()) {
                replyItems.addAll(replyList2);
            }
            this.replaceData(replyItems);
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle saveInstanceState) {
        // initViews runs before initData because the request callbacks write to the header, the
        // refresh layout and the adapter.
        super.onCreate(saveInstanceState);
        //initialize the layout.
        setContentView(R.layout.activity_post_details);
        //initialize interface.
        initViews();
        //initialize data.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogController.logInfoWithTag(TAG, "onDestroy()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogController.logInfoWithTag(TAG, "onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogController.logInfoWithTag(TAG, "onResume()");
    }

}
