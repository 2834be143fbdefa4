/*
 * Shows one forum group: a header with logo, counts, description and follow button, above a paged,
 * pull-to-refresh list of the group's threads. onCreate builds all views first, then initData
 * reads the group id from the intent and starts both the details request and the first thread
 * page, whose answers come back through RequestManager callbacks. The list state (threadList,
 * pageIndex, pageBeforeRefresh, loadSucceeded) is shared by the refresh and load-more listeners
 * and the list callbacks. Follow, like, ban and delete go to the server and then post an
 * EventEntity, and onDbEvent turns such events, plus login and logout, back into header or list
 * updates.
 */
package com.gallezo.youguo.ui.group;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.android.material.appbar.AppBarLayout;
import com.gallezo.youguo.BaseActivity;
import com.gallezo.youguo.R;
import com.gallezo.youguo.bbs.request.BanRequest;
import com.gallezo.youguo.bbs.request.BbsReportRequest;
import com.gallezo.youguo.bbs.request.FollowRequest;
import com.gallezo.youguo.bbs.request.LikeRequest;
import com.gallezo.youguo.bbs.response.GroupDetailsRsp;
import com.gallezo.youguo.bbs.response.GroupThreadListRsp;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.entity.bbs.GroupEntity;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.user.LoginUserInfoEntity;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.manager.ActivityStackManager;
import com.gallezo.youguo.manager.EventManager;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.ui.adapter.BBSThreadListAdapter;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.ImageLoadUtils;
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

/**
 * 栏目聚合页
 */

public class GroupDetailsActivity extends BaseActivity{

    private static final String TAG = "GroupDetailsActivity";

    /**
     * Intent extra keys read by initIntent: without EXTRA_GROUP_ID the activity finishes, while
     * EXTRA_GROUP_NAME only pre-fills the name and title until the details response replaces them.
     */
    public static final String EXTRA_GROUP_ID = "groupId";
    public static final String EXTRA_GROUP_NAME = "groupName";

    private RelativeLayout titleBarLayout;
    private ImageView backButton;
    private TextView titleText;
    private ImageView moreButton;

    private AppBarLayout appBarLayout;

    private ImageView logoImage;
    private TextView groupNameText;
    private TextView attentionCountText;
    private TextView threadCountText;
    private TextView groupDescText;
    private TextView attentionButton;
    private ImageView sendButton;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView threadRecyclerView;

    private BBSThreadListAdapter threadAdapter;

    /**
     * Package-private so GroupShareCallback can pass it to the send pages; it stays null until
     * requestGroupDetails succeeds, and the share and follow actions check for that.
     */
    GroupEntity group;

    private ArrayList<ThreadEntity> threadList = new ArrayList<>();
    /**
     * One-based number of the next page to request. reloadThreadList resets it to 1 (a failed
     * reload with rows shown puts the old page back), and it only advances after a non-empty page.
     */
    private int pageIndex = 1;
    /**
     * Page number saved by reloadThreadList before it resets pageIndex. For example, after two
     * loaded pages pageIndex is 3; a refresh saves 3 and requests page 1, and if that fails while
     * rows are shown, onFailure puts 3 back so load-more continues where it was.
     */
    private int pageBeforeRefresh = 1;

    private EmptyView emptyView;
    private FooterView footerView;

    /**
     * Created in initData before any request is made; every server call in this activity goes
     * through it.
     */
    private RequestManager groupRepository;
    /**
     * Taken from the intent, then replaced by the gid in each details response, so later thread
     * requests and the INSER tag check use the server's value.
     */
    private String groupId;
    private String groupName;

    /** 请求结果，是否请求成功 */
    private boolean loadSucceeded = true;

    @Override
    protected void onDbEvent(EventEntity event) {
        super.onDbEvent(event);
        LogController.logInfoWithTag(TAG, "onDbChanged() data = " + event);

        // A login or logout clears the shown rows at once and fetches both the header and the
        // first page again for the new login state.
        if (event.getCls() == LoginUserInfoEntity.class) {
            if (event.getType() == EventType.USER_LOGIN_STATUS_UPDATE || event.getType() == EventType.USER_LOGOUT) {
                threadList.clear();
                threadAdapter.notifyDataSetChanged();

                requestGroupDetails();
                reloadThreadList();
            }
        } else if (event.getCls() == GroupEntity.class) {
            if (event.getType() == EventType.UPDATE) {
                requestGroupDetails();
            }
        } else if (event.getCls() == ThreadEntity.class ) {
            // The payload is cast before the type is checked; a null payload is ignored for UPDATE
            // and DELETE.
            ThreadEntity threadEntity = (ThreadEntity) event.getFirst();
            if(event.getType() == EventType.UPDATE){
                if (threadEntity == null) return;
                updateThreadLikeData(threadEntity);
            }else if(event.getType() == EventType.DELETE){
                if (threadEntity == null) return;
                // contains and indexOf match by ThreadEntity.equals; removing by position lets
                // notifyItemRemoved update just that row instead of the whole list.
                if(threadList.contains(threadEntity)){
                    int position = threadList.indexOf(threadEntity);
                    threadList.remove(position);
                    threadAdapter.notifyItemRemoved(position);
                }
            }else if( event.getType() == EventType.INSER ){
                // A new thread tagged with this group's id wipes the list and reloads from page 1
                // so it appears in server order.
                if(event.getTags().equals(groupId)){
                    threadList.clear();
                    threadAdapter.notifyDataSetChanged();
                    reloadThreadList();
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_details);

        // initView must come first: initIntent writes into the title and name views, and the
        // request callbacks use the adapter and refresh layout.
        initView();
        initData();
    }

    private void initView() {
        LogController.logInfoWithTag(TAG, "initView ()");

        // Runs before initImmersionBar, which needs titleBarLayout to be found already.
        initTitleBar();
        initImmersionBar();
        initAppBar();
        initSendButton();
        initGroupViews();
        initRefreshLayout();
        initRecyclerView();
    }

    private void initImmersionBar() {
        LogController.logInfoWithTag(TAG, "initImmersionBar ()");
        com.gyf.immersionbar.ImmersionBar.with(this).titleBar(titleBarLayout).init();
    }

    private void initTitleBar() {
        titleBarLayout = findViewById(R.id.titleBarGroupDetails);
        backButton = findViewById(R.id.imvGroupDetailsBack);
        titleText = findViewById(R.id.tvGroupDetailsTitle);
        moreButton = findViewById(R.id.imvGroupDetailsMore);

        // The title starts fully transparent (alpha 0); initAppBar makes it visible in grey once
        // the header has collapsed.
        titleText.setTextColor(Color.argb(0, 255, 255, 255));
        backButton.setOnClickListener((v) -> {

            finish();
        });

        moreButton.setOnClickListener((v) -> {
            // Share data comes from the details response, so nothing opens until that has loaded.
            if (group == null) {
                ToastUtils.showToast(this, "分享信息错误哦~");
                return;
            }
            new ShareDialog.ShareDialogBuilder(this).setShareInfo(group.getShareTitle(), group.getShareDesc(),
                    group.getShareImg(), group.getShareUrl()).setCancelable(true).build().show();
        });
    }

    private void initAppBar() {
        LogController.logInfoWithTag(TAG, "initAppBarLayout ()");
        appBarLayout = findViewById(R.id.appBarGroupDetails);
        // An offset of 0 means fully expanded and hides the title; it shows once the absolute
        // offset reaches the total scroll range. With a range of 300, an offset of -300 shows it,
        // while -150 leaves the visibility as it was.
        appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            if(verticalOffset == 0 ){
                titleText.setVisibility(View.GONE);

            }else if(Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()){
                titleText.setVisibility(View.VISIBLE);
                titleText.setTextColor(getResources().getColor(R.color.color_666666));
            }});
    }

    private void initSendButton() {
        sendButton = findViewById(R.id.imvGroupDetailsSendButton);
        sendButton.setOnClickListener((v) -> {

            // 发帖需要登录
            if(!LoginUserDbUtils.getInstance().isLoggedIn()){
                LogController.logInfoWithTag(TAG, "sendButtonListener()  no login.");
                PageNavigator.openLoginPage(this);
                return;
            }

            // The dialog is built on the top activity from ActivityStackManager, and
            // GroupShareCallback routes each choice to a send page carrying this group.
            CreatePostDialog dialog = new CreatePostDialog.Builder(ActivityStackManager.getInstance().getTopActivity())
                    .setListener(new GroupShareCallback(this))
                    .setCancelable(true)
                    .create();
            dialog.show();
        });
    }

    private void initGroupViews() {
        logoImage = findViewById(R.id.imvGroupDetailsLogo);
        groupNameText = findViewById(R.id.tvGroupDetailsGroupName);
        attentionCountText = findViewById(R.id.tvGroupDetailsAttentionCount);
        threadCountText = findViewById(R.id.tvGroupDetailsThreadCount);
        groupDescText = findViewById(R.id.tvGroupDetailsGroupDesc);
        attentionButton = findViewById(R.id.tvGroupDetailsAttention);
        // Following requires login; otherwise the login page opens and no request is sent.
        attentionButton.setOnClickListener((view) -> {
            if(!LoginUserDbUtils.getInstance().isLoggedIn()){
                PageNavigator.openLoginPage(this);
                return;
            }

            // group may still be null here. requestGroupAttention logs and returns in that case.
            requestGroupAttention(group);
        });
    }

    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.smartRefreshGroupDetails);
        // Load-more asks for the page in pageIndex as it stands, while refresh goes through
        // reloadThreadList, which resets it to 1 first.
        refreshLayout.setOnLoadMoreListener(layout -> {
            requestGroupThreadList();
        });
        refreshLayout.setOnRefreshListener(layout -> {
            reloadThreadList();
        });
    }

    private void initRecyclerView() {
        threadRecyclerView = findViewById(R.id.rvGroupDetailsList);
        threadRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        threadAdapter = new BBSThreadListAdapter(this);
        threadRecyclerView.setAdapter(threadAdapter);
        threadAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // getItem can return null; only ThreadEntity rows open a details page.
                Object entity = adapter.getItem(position);
                if (entity == null) {
                    return;
                }
                if( entity instanceof ThreadEntity ){
                    ThreadEntity threadEntity = (ThreadEntity)entity;
                    // Marked read before navigating, so the row already shows as read on return.
                    threadAdapter.markRead(threadEntity);
                    PageNavigator.openBBSThreadDetailsPage(GroupDetailsActivity.this, threadEntity.getTid());
                }
            }
        });
        // Each action opens the login page when logged out; when logged in, onEdit sends a ban
        // request, onFavorite opens the report page for the thread, onLike toggles the like and
        // onDelete asks for confirmation first.
        threadAdapter.setListener(new BBSThreadListAdapter.ThreadActionListener() {
            @Override
            public void onEdit(ThreadEntity entity){
                if(!LoginUserDbUtils.getInstance().isLoggedIn()){
                    PageNavigator.openLoginPage(GroupDetailsActivity.this);
                    return;
                }

                requestThreadBlock(entity);
            }
            @Override
            public void onFavorite(ThreadEntity entity){
                if(!LoginUserDbUtils.getInstance().isLoggedIn()){
                    PageNavigator.openLoginPage(GroupDetailsActivity.this);
                    return;
                }

                PageNavigator.openReportHomePage(GroupDetailsActivity.this, BbsReportRequest.ReportTarget.THREAD.getValue(), entity.getTid());
            }
            @Override
            public void onLike(ThreadEntity entity){
                if(!LoginUserDbUtils.getInstance().isLoggedIn()){
                    PageNavigator.openLoginPage(GroupDetailsActivity.this);
                    return;
                }

                requestThreadLike(entity);
            }
            @Override
            public void onDelete(ThreadEntity entity){
                if(!LoginUserDbUtils.getInstance().isLoggedIn()){
                    PageNavigator.openLoginPage(GroupDetailsActivity.this);
                    return;
                }

                showDeleteThreadDialog(entity);
            }
        });
    }
    
    private void initData(){

        // Must exist before the two requests below are made.
        groupRepository = new RequestManager();

        initIntent();
        requestGroupDetails();
        reloadThreadList();
    }

    private void initIntent(){
        LogController.logInfoWithTag(TAG, "initIntent ()");

        Intent intent = getIntent();
        if(intent == null || !intent.hasExtra(EXTRA_GROUP_ID)) {
            finish();
            return;
        }

        groupId= intent.getStringExtra(EXTRA_GROUP_ID);

        if (intent.hasExtra(EXTRA_GROUP_NAME)) {
            groupName = intent.getStringExtra(EXTRA_GROUP_NAME);

            // The intent's name is shown at once; refreshGroupInfoView overwrites it with the
            // server's name when details arrive.
            groupNameText.setText(groupName);
            titleText.setText(groupName);
        }
    }

    private void refreshGroupInfoView(GroupEntity entity) {
        if (entity == null) {
            LogController.warnWithTag(TAG, "refreshGroupInfoView() groupEntity is null.");
            return;
        }

        ImageLoadUtils.displayImageWithPlaceholder(logoImage, entity.getLogo(), R.mipmap.icon_image_default, R.mipmap.icon_image_default);
        titleText.setText(entity.getName());
        groupNameText.setText(entity.getName());
        groupDescText.setText(entity.getDesc());
        attentionCountText.setText(String.format("关注 %s",
                CommonUtils.numberFormat(entity.getFollowCount(), 1)));
        threadCountText.setText(String.format("帖子 %s",
                CommonUtils.numberFormat(entity.getThreadCount(), 1)));
        // refreshFollowButton reads the field group rather than this parameter; the only caller
        // passes that same field, so they agree.
        refreshFollowButton();

        threadAdapter.setSource(33, entity.getGid());
    }

    private void refreshFollowButton() {
        // 刷新关注按钮
        if (group != null && group.isFollow()) {
            attentionButton.setText("已关注");
            attentionButton.setSelected(true);
        } else {
            attentionButton.setText("关注");
            attentionButton.setSelected(false);
        }
    }

    private void reloadThreadList() {
        // The current page is saved before the reset so a failed refresh can restore it.
        pageBeforeRefresh = pageIndex;
        pageIndex = 1;
        requestGroupThreadList();
    }

    private void requestGroupDetails() {
        LogController.logInfoWithTag(TAG, "requestGroupDetails() mGroupId = " + groupId);
        groupRepository.requestBBSGroupDetails(groupId, new RequestManager.RequestCallback<GroupDetailsRsp>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<GroupDetailsRsp> response, boolean resultFromCache, Object extra) {
                // A null response or missing group leaves the header untouched; the failure and
                // error callbacks do nothing either.
                if (response == null) {
                    return;
                }

                GroupDetailsRsp rsp= response.getData();
                if (rsp == null || rsp.getGroup() == null) {
                    return;
                }

                group = rsp.getGroup();
                // The server's gid replaces the intent id before the header is redrawn.
                groupId = group.getGid();
                refreshGroupInfoView(group);
            }

            @Override
            public void onFailure(int requestCode,int errorCode, String message, Object extra) {

            }

            @Override
            public void onError(int requestCode, String message, Object extra) {
            }
        });
    }

    /**
     * 请求栏目帖子列表
     */
    private void requestGroupThreadList() {
        LogController.logInfoWithTag(TAG, "requestGroupThreadList() mGroupId = " + groupId);
        groupRepository.requestBBSGroupThreadList(groupId, pageIndex, new RequestManager.RequestCallback<GroupThreadListRsp>() {
            @Override
            public void onCompleted() {
                // One request serves both pull-to-refresh and load-more, so both indicators are
                // stopped with no delay whichever started it.
                refreshLayout.finishLoadMore(0);
                refreshLayout.finishRefresh(0);

                // The empty view follows the last recorded outcome: after success, type 3 with the
                // no-data text; after a failure, type 4 with a retry button that calls
                // reloadThreadList. onError leaves loadSucceeded as it was.
                if (loadSucceeded) {
                    threadAdapter.setEmptyView(
                            buildEmptyView(
                                    3,
                                    getResources().getString(R.string.emptyview_no_data),
                                    "",
                                    null));
                } else {
                    threadAdapter.setEmptyView(
                            buildEmptyView(
                                    4,
                                    "",
                                    getResources().getString(R.string.emptyview_no_network_with_guide),
                                    (v) -> reloadThreadList()));
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<GroupThreadListRsp> response, boolean resultFromCache, Object extra) {
                // Set before the null check, so even a null response counts as success for the
                // empty view.
                loadSucceeded = true;
                if (response == null) {
                    return;
                }

                GroupThreadListRsp rsp= response.getData();
                // A page-1 response clears the list before appending, so a refresh replaces the
                // rows instead of duplicating them.
                if (pageIndex == 1) {
                    threadList.clear();
                    threadAdapter.setNewData(threadList);
                }

                // A missing or empty page adds the end footer, which also disables load-more, and
                // leaves pageIndex unchanged.
                if (rsp == null || rsp.getThreadList().size() <= 0) {
                    addFooterView();
                } else {

                    // pageIndex advances only here, after a non-empty page: loading page 1 with
                    // rows makes the next request page 2.
                    ++pageIndex;
                    removeFooterView();
                    // Rows are appended before their read flags are set; they are the same
                    // objects, so the flags still reach the list.
                    threadList.addAll(rsp.getThreadList());

                    int count= rsp.getThreadList().size();
                    for(int i=0; i< count; i++){
                        ThreadEntity thread= rsp.getThreadList().get(i);
                        if(thread != null){
                            // Read state comes from the local login-user store, looked up per
                            // thread id.
                            boolean isRead= LoginUserDbUtils.getInstance().isBBSThreadRead(thread.getTid());
                            thread.setRead(isRead);
                        }
                    }
                }
                threadAdapter.setThreads(threadList);
            }

            @Override
            public void onFailure(int requestCode,int errorCode, String message, Object extra) {
                loadSucceeded = false;
                // A failed refresh keeps the rows on screen, so the page they reached is restored.
                if (pageIndex == 1 && !threadList.isEmpty()) {
                    pageIndex = pageBeforeRefresh;
                }
                // The message is shown as "[errorCode]message".
                ToastUtils.showToast(GroupDetailsActivity.this, "[" + errorCode + "]" + message);
            }

            @Override
            public void onError(int requestCode, String message, Object extra) {
            }
        });
    }

    private void requestGroupAttention(GroupEntity group) {
        // Called with the field group, which is null until details load; an empty gid is refused
        // the same way.
        if (group == null || TextUtils.isEmpty(group.getGid())) {
            LogController.warnWithTag(TAG, "requestGroupAttention() groupEntity is null or gid is null.");
            return;
        }

        // Sends the opposite of the current follow state. The local group is not changed here; the
        // UPDATE event makes onDbEvent refetch the details, which redraws the button.
        groupRepository.requestBBSFollow(!group.isFollow(), FollowRequest.FollowType.GROUP,
                group.getGid(),
                new RequestManager.RequestCallback() {
                    @Override
                    public void onCompleted() {
                        // hideLoading pairs with the showLoading in onStart.
                        hideLoading();
                    }

                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onSuccess(ApiRequest request, ApiResult result, boolean resultFromCache, Object extra) {
                        EventManager.post(new EventEntity(GroupEntity.class, EventType.UPDATE, group));
                    }

                    @Override
                    public void onFailure(int requestCode,int errorCode, String message, Object extra) {
                        ToastUtils.showToast(GroupDetailsActivity.this, "[" + errorCode + "]" + message);
                    }

                    @Override
                    public void onError(int requestCode, String message, Object extra) {
                    }
                });
    }

    private void requestThreadBlock(ThreadEntity entity) {
        if (entity == null || TextUtils.isEmpty(entity.getTid())) {
            LogController.warnWithTag(TAG, "requestThreadBlock() threadEntity is null or tid is null.");
            return;
        }

        groupRepository.requestBBSBan(entity.getTid(), BanRequest.BanType.THREAD, new RequestManager.RequestCallback() {
            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult result, boolean resultFromCache, Object extra) {
                // The row is removed locally first; if the DELETE event comes back to onDbEvent
                // here, contains no longer matches and nothing more happens.
                removeThreadFromList(entity);
                EventManager.post(new EventEntity(ThreadEntity.class, EventType.DELETE, entity));

            }

            @Override
            public void onFailure(int requestCode,int errorCode, String message, Object extra) {
                ToastUtils.showToast(GroupDetailsActivity.this, "[" + errorCode + "]" + message);
            }

            @Override
            public void onError(int requestCode, String message, Object extra) {
            }
        });
    }

    private void requestThreadDelete(ThreadEntity entity) {
        if (entity == null || TextUtils.isEmpty(entity.getTid())) {
            LogController.warnWithTag(TAG, "requestThreadDelete() threadEntity is null or tid is null.");
            return;
        }

        // Only success changes the list. A failure leaves the list as it was and shows the message.
        groupRepository.requestBBSThreadDelete(entity.getTid(), new RequestManager.RequestCallback() {
            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult result, boolean resultFromCache, Object extra) {
                removeThreadFromList(entity);
                EventManager.post(new EventEntity(ThreadEntity.class, EventType.DELETE, entity));
            }

            @Override
            public void onFailure(int requestCode,int errorCode, String message, Object extra) {
                ToastUtils.showToast(GroupDetailsActivity.this, "[" + errorCode + "]" + message);
            }

            @Override
            public void onError(int requestCode, String message, Object extra) {
            }
        });
    }

    private void requestThreadLike(ThreadEntity entity) {
        if (entity == null || TextUtils.isEmpty(entity.getTid())) {
            LogController.warnWithTag(TAG, "requestThreadLike() threadEntity is null or tid is null.");
            return;
        }

        // Sends the opposite of the thread's current like state. The local count and flag change
        // only when the UPDATE event reaches updateThreadLikeData.
        groupRepository.requestBBSLike(!entity.isLike(), LikeRequest.LikeableType.THREAD,
                entity.getTid(),
                new RequestManager.RequestCallback() {
                    @Override
                    public void onCompleted() {
                        hideLoading();
                    }

                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onSuccess(ApiRequest request, ApiResult result, boolean resultFromCache, Object extra) {
                        // The same entity is posted; updateThreadLikeData then flips the row based
                        // on its still-unchanged isLike value. A failed like request shows
                        // nothing.
                        EventManager.post(new EventEntity(ThreadEntity.class, EventType.UPDATE, entity));

                    }

                    @Override
                    public void onFailure(int requestCode,int errorCode, String message, Object extra) {

                    }

                    @Override
                    public void onError(int requestCode, String message, Object extra) {
                    }
                });
    }

    private void removeThreadFromList(ThreadEntity entity) {
        LogController.logInfoWithTag(TAG, "updateThreadDeleteOrBanData() " +
                " threadEntity = " + (entity == null ? "" : entity.toString()));

        // Null or empty input, or a thread not in the list, changes nothing.
        if (entity == null || threadList == null || threadList.isEmpty()) return;
        if (!threadList.contains(entity)) return;

        threadList.remove(entity);
        // removeFooterView turns load-more back on, so the following setEnableLoadMore(false) must
        // come after it to keep paging off once the list is empty.
        if (threadList.size() <= 0) {
            removeFooterView();
            refreshLayout.setEnableLoadMore(false);
        }
        // The adapter gets the shortened list, then redraws every row.
        threadAdapter.setThreads(threadList);
        threadAdapter.notifyDataSetChanged();
    }

    private void updateThreadLikeData(ThreadEntity entity) {
        LogController.logInfoWithTag(TAG, "updateThreadLikeData() " +
                " threadEntity = " + (entity == null ? "" : entity.toString()));

        if (entity == null || threadList == null || threadList.isEmpty()) return;
        if (threadList.contains(entity)) {
            int index = threadList.indexOf(entity);
            // The count is read from the event's entity and written to the list's matching item.
            // Not liked with 5 likes becomes liked with 6; liked with 6 becomes not liked with 5.
            if (!entity.isLike() ) {
                int likeCount = entity.getLikeCount() + 1;
                threadList.get(index).setLikeCount(likeCount);
                threadList.get(index).setLike(true);
            } else {
                int likeCount = entity.getLikeCount() - 1;
                threadList.get(index).setLikeCount(likeCount);
                threadList.get(index).setLike(false);
            }
            threadAdapter.notifyItemChanged(index);
        }
    }

    private EmptyView buildEmptyView(int type, String emptyContent, String btnText, View.OnClickListener listener) {
        // One EmptyView is kept and rebuilt through its own builder with the new type, text and
        // action each time.
        if (emptyView == null) {
            emptyView = new EmptyView.Builder(this).build();
        }

        emptyView = emptyView.getEmptyViewBuilder()
                .setType(type)
                .setContent(emptyContent)
                .setActionButton(btnText, listener)
                .build();
        return emptyView;
    }

    private void showDeleteThreadDialog(ThreadEntity entity) {
        YGDialog.Builder builder = new YGDialog.Builder(this);
        // The positive button, labelled 取消, only dismisses; the negative button, labelled 确定,
        // dismisses and sends the delete request.
        YGDialog dialog = builder.setMessage("确定删除?")
                .setPositiveButton("取消", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                })
                .setNegativeButton("确定", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    requestThreadDelete(entity);
                })
                .create();
        dialog.show();
    }

    /**
     * The footer is created once and reused. Nothing is added while getFooterLayoutCount() is above zero.
     */
    private void addFooterView() {
        LogController.logInfoWithTag(TAG, "addFooterView() ");
        if (footerView == null) {
            footerView = new FooterView(this);
        }

        if (threadAdapter.getFooterLayoutCount() > 0) {
            return;
        }

        // Load-more is switched off while the end footer is shown; removeFooterView switches it on
        // again when a non-empty page arrives.
        refreshLayout.setEnableLoadMore(false);
        threadAdapter.addFooterView(footerView);
    }

    private void removeFooterView() {
        LogController.logInfoWithTag(TAG, "deleteFooterView() ");
        // If the footer was never created, load-more is left as it is.
        if (footerView == null) return;

        refreshLayout.setEnableLoadMore(true);
        if (threadAdapter.getFooterLayoutCount() > 0) {
            threadAdapter.removeFooterView(footerView);
        }
    }
}
