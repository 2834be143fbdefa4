/*
 * Shows one forum channel's threads as a paged, pull-to-refresh list and handles block, report,
 * like and delete actions on each row. After bindViews builds the views, loadData runs initData,
 * which reads the channel id and starts the first request through refreshData and lazyLoad;
 * lazyLoad acts only while the fragment is initialized, visible and flagged by needLoad.
 * requestChannelList fetches the page held in page, its success path fills the shared threads
 * list, and its completion ends the refresh or load-more animation and sets the empty view. Block
 * and delete remove the row and post a DELETE event, while like posts an UPDATE event that
 * onDbEvent turns into the count change.
 */
package com.gallezo.youguo.ui.home.bbs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallezo.youguo.BaseLazyFragment;
import com.gallezo.youguo.R;
import com.gallezo.youguo.manager.EventManager;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.bbs.request.BanRequest;
import com.gallezo.youguo.bbs.request.BbsReportRequest;
import com.gallezo.youguo.bbs.request.LikeRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.ThreadChannelListRsp;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.ui.adapter.BBSThreadListAdapter;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.widget.EmptyView;
import com.gallezo.youguo.widget.FooterView;
import com.gallezo.youguo.widget.YGDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;

/**
 * @desc 论坛首页普通版块列表页面
 */
public class CommonFragment extends BaseLazyFragment {

    private static final String TAG = "CommonFragment";
    /**
     * Key under which callers of newInstance put the channel id string; readArguments reads it
     * back.
     */
    public static final String ARG_CHANNEL_ID = "channelId";
    private Activity activity;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BBSThreadListAdapter adapter;
    private EmptyView emptyView;
    private FooterView footerView;

    private String channelId;
    private RequestManager repository;
    private ArrayList<ThreadEntity> threads = new ArrayList<>();
    /**
     * Next page to request; it starts at 1 and moves forward only after a non-empty page arrives.
     */
    private int page = 1;
    /**
     * Value of page saved by refreshData so that a failed refresh can put it back.
     */
    private int pageBeforeRefresh = 1;
    private boolean initialized = false;
    /**
     * Lets lazyLoad send a request; lazyLoad clears it after each attempt, and refreshData or
     * load-more set it again.
     */
    private boolean needLoad = true;
    /**
     * Chooses between the no-data and no-network empty views in showEmptyState.
     */
    private boolean lastRequestOk = true;

    /**
     * Ends both the refresh and load-more animations, then sets the adapter's empty view: a plain
     * no-data view after a good response, or a no-network view whose button calls refreshData
     * after a failure. isAdded is checked because getResources needs an attached fragment.
     */
    private void showEmptyState() {
        refreshLayout.finishLoadMore(0);
        refreshLayout.finishRefresh();
        if (isAdded()) {
            if (lastRequestOk) {
                adapter.setEmptyView(buildEmptyView(EmptyView.TYPE_NO_CONTENT, getResources().getString(R.string.emptyview_no_data), "", null));
            } else {
                adapter.setEmptyView(buildEmptyView(EmptyView.TYPE_NO_NETWORK, "", getResources().getString(R.string.emptyview_no_network_with_guide), view -> refreshData()));
            }
        }
    }

    /**
     * Marks the end of the list: when a page comes back empty, the footer appears and load-more is
     * turned off so no further pages are asked for. removeFooterView undoes both.
     */
    private void addFooterView() {
        LogController.logInfoWithTag(TAG, "addFooterView() ");
        if (footerView == null) {
            footerView = new FooterView(activity);
        }
        // The footer is created once and reused. It is added only when adapter.getFooterLayoutCount() reports zero.
        if (adapter.getFooterLayoutCount() > 0) return;
        refreshLayout.setEnableLoadMore(false);
        adapter.addFooterView(footerView);
    }

    /**
     * Reverses addFooterView when a non-empty page arrives, turning load-more back on; it returns
     * early when no footer was ever created, leaving load-more as it is.
     */
    private void removeFooterView() {
        LogController.logInfoWithTag(TAG, "deleteFooterView() ");
        if (footerView == null) return;
        refreshLayout.setEnableLoadMore(true);
        if (adapter.getFooterLayoutCount() > 0) {
            adapter.removeFooterView(footerView);
        }
    }


    public static CommonFragment newInstance(Bundle args) {
        CommonFragment fragment = new CommonFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With no arguments channelId stays null, and a missing key gives an empty string; either way
     * lazyLoad and requestChannelList show the empty state instead of sending a request.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            channelId = args.getString(ARG_CHANNEL_ID, "");
        }
    }

    /**
     * repository must exist and initialized must be true before refreshData, because lazyLoad
     * skips all work until initialized is set and requestChannelList calls repository.
     */
    private void initData() {
        repository = new RequestManager();
        initialized = true;
        readArguments();
        refreshData();
    }

    /**
     * Shows the loading view until a request completes and showEmptyState replaces it.
     */
    private void showLoadingState() {
        if (isAdded()) {
            adapter.setEmptyView(buildEmptyView(EmptyView.TYPE_LOADING, "", "", null));
        }
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.rvBBSHomeCommonTab);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new BBSThreadListAdapter(activity);
        recyclerView.setAdapter(adapter);
        // A tap marks the row read through the adapter and then opens the thread detail page by
        // its tid.
        adapter.setOnItemClickListener((quickAdapter, view1, i) -> {
            Object item = quickAdapter.getItem(i);
            if (item != null && item instanceof ThreadEntity) {
                ThreadEntity threadEntity = (ThreadEntity) item;
                adapter.markRead(threadEntity);
                PageNavigator.openBBSThreadDetailsPage(activity, threadEntity.getTid());
            }

        });

        // Each action needs a logged-in user; otherwise the login page opens and the action is
        // dropped.
        adapter.setListener(new BBSThreadListAdapter.ThreadActionListener() {
            @Override
            public void onEdit(ThreadEntity entity) {
                // 拉黑
                if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                    PageNavigator.openLoginPage(activity);
                    return;
                }
                // The block request is sent at once, with no confirmation step, unlike delete.
                requestThreadBlock(entity);
            }

            @Override
            public void onFavorite(ThreadEntity entity) {
                // 打开报告页
                if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                    PageNavigator.openLoginPage(activity);
                    return;
                }
                // Opens the report page with the thread report target and this thread's tid.
                PageNavigator.openReportHomePage(activity, BbsReportRequest.ReportTarget.THREAD.getValue(), entity.getTid());
            }

            @Override
            public void onLike(ThreadEntity entity) {
                // 点赞
                if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                    PageNavigator.openLoginPage(activity);
                    return;
                }
                requestThreadLike(entity);
            }

            @Override
            public void onDelete(ThreadEntity entity) {
                // 删除
                if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                    PageNavigator.openLoginPage(activity);
                    return;
                }
                // Delete runs only after the user confirms in the dialog.
                showDeleteConfirmDialog(entity);
            }
        });
    }


    private void initRefreshLayout(View view) {
        refreshLayout = view.findViewById(R.id.smartRefreshBBSHomeCommonTab);
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            needLoad = true;
            // page already points at the next page after a successful load
            requestChannelList();
        });
        // Pull-to-refresh goes through refreshData so the current page is saved before page resets
        // to 1.
        refreshLayout.setOnRefreshListener(refreshLayout -> refreshData());
    }

    private void initViews(View view) {
        // Order matters: showLoadingState uses adapter, which initRecyclerView creates.
        initRefreshLayout(view);
        initRecyclerView(view);
        showLoadingState();
    }

    /**
     * Saves page, then asks for page 1. Example: with pages 1 to 3 loaded, page is 4; refreshData
     * stores 4 and sets page to 1, and a failed request puts 4 back. Setting needLoad lets
     * lazyLoad send the request even after an earlier attempt cleared it.
     */
    private void refreshData() {
        pageBeforeRefresh = page;
        page = 1;
        needLoad = true;
        lazyLoad();
    }

    private void requestChannelList() {
        LogController.logInfoWithTag(TAG, "requestBBSHomeCommonList() ");
        // A channel id made only of spaces passes the isEmpty test in lazyLoad but is stopped here
        // by the trim.
        if (channelId == null || TextUtils.isEmpty(channelId.trim())) {
            showEmptyState();
            return;
        }
        repository.requestBBSThreadChannelList(channelId, page, new RequestManager.RequestCallback<ThreadChannelListRsp>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {
                // Ends the animations and picks the empty view from lastRequestOk as set by the
                // latest success or failure.
                showEmptyState();
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<ThreadChannelListRsp> result, boolean isCacheData, Object obj) {
                lastRequestOk = true;
                // lastRequestOk is set before this return, so a finishing activity or a null
                // result still counts as a good response.
                if (activity.isFinishing() || result == null) return;
                ThreadChannelListRsp entity = result.getData();
                // Page 1 means a first load or a refresh, so old rows are dropped before the new
                // ones are added.
                if (page == 1) {
                    threads.clear();
                    adapter.setNewData(threads);
                }
                if (entity == null || entity.getThreadList().size() <= 0) {
                    // An empty or missing list means there are no more pages; page keeps its
                    // value.
                    addFooterView();
                } else {
                    // page moves forward only when a non-empty page arrives, so an empty page or a
                    // failed load-more leaves it unchanged and the next load-more asks for the same page
                    // again. For example, after pages 1 and 2 have loaded, page is 3.
                    page++;
                    removeFooterView();
                    threads.addAll(entity.getThreadList());
                    int size = entity.getThreadList().size();
                    // Read flags come from the local store by tid; these are the same objects just
                    // added to threads, so the flags are in place when setThreads runs next.
                    for (int i = 0; i < size; i++) {
                        ThreadEntity item = entity.getThreadList().get(i);
                        if (item != null) {
                            item.setRead(LoginUserDbUtils.getInstance().isBBSThreadRead(item.getTid()));
                        }
                    }
                }
                adapter.setThreads(threads);
            }

            @Override
            public void onError(int i, String s, Object obj) {

            }

            @Override
            public void onFailure(int code, int subCode, String msg, Object obj) {
                // Makes the next showEmptyState offer the no-network view with its retry button.
                lastRequestOk = false;
                // A failed refresh keeps the rows on screen, so the page they reached is restored.
                if (page == 1) {
                    page = pageBeforeRefresh;
                }
                ToastUtils.showToast(activity, "[" + subCode + "]" + msg);
            }
        });
    }

    /**
     * 执行帖子删除操作
     */
    private void requestThreadDelete(ThreadEntity threadEntity) {
        // Without a tid there is nothing to send, so the method only logs a warning.
        if (threadEntity == null || TextUtils.isEmpty(threadEntity.getTid())) {
            LogController.warnWithTag(TAG, "requestThreadDelete() threadEntity is null or tid is null.");
            return;
        }
        repository.requestBBSThreadDelete(threadEntity.getTid(), new RequestManager.RequestCallback() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult result, boolean isCacheData, Object obj) {

                if (activity.isFinishing()) return;
                // The row is removed here first and the DELETE event then goes to other listeners;
                // if onDbEvent here receives it, threads no longer holds the entity and nothing
                // more changes.
                removeThreadFromList(threadEntity);
                EventManager.post(new EventEntity<>(ThreadEntity.class, EventType.DELETE, threadEntity));
            }

            @Override
            public void onError(int i, String s, Object obj) {

            }

            @Override
            public void onFailure(int i, int i1, String s, Object obj) {
                ToastUtils.showToast(activity, "[" + i1 + "]" + s);
            }
        });
    }

    /**
     * 拉黑举报
     */
    private void requestThreadBlock(ThreadEntity threadEntity) {
        if (threadEntity == null || TextUtils.isEmpty(threadEntity.getTid())) {
            LogController.warnWithTag(TAG, "requestThreadBlock() threadEntity is null or tid is null.");
            return;
        }
        // A blocked thread is handled like a deleted one: same list removal and same DELETE event.
        repository.requestBBSBan(threadEntity.getTid(), BanRequest.BanType.THREAD, new RequestManager.RequestCallback() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult result, boolean isCacheData, Object obj) {
                removeThreadFromList(threadEntity);
                EventManager.post(new EventEntity<>(ThreadEntity.class, EventType.DELETE, threadEntity));
            }

            @Override
            public void onError(int i, String s, Object obj) {

            }

            @Override
            public void onFailure(int i, int i1, String s, Object obj) {
                ToastUtils.showToast(activity, "[" + i1 + "]" + s);
            }
        });
    }

    /**
     * 执行点赞操作
     */
    private void requestThreadLike(ThreadEntity threadEntity) {
        if (threadEntity == null || TextUtils.isEmpty(threadEntity.getTid())) {
            LogController.warnWithTag(TAG, "requestThreadLike() threadEntity is null or tid is null.");
            return;
        }
        // The request asks for the opposite of the row's current like state, so a second tap on a
        // liked thread unlikes it.
        repository.requestBBSLike(!threadEntity.isLike(), LikeRequest.LikeableType.THREAD,
                threadEntity.getTid(), new RequestManager.RequestCallback() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onCompleted() {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(ApiRequest request, ApiResult result, boolean isCacheData, Object obj) {
                        // The list is not changed here. It is updated in updateThreadLikeData
                        // when the UPDATE event for ThreadEntity reaches onDbEvent.
                        EventManager.post(new EventEntity<>(ThreadEntity.class, EventType.UPDATE, threadEntity));
                    }

                    @Override
                    public void onError(int i, String s, Object obj) {

                    }

                    @Override
                    public void onFailure(int i, int i1, String s, Object obj) {

                    }
                });
    }

    /**
     * Reuses one EmptyView: the builder is taken from the current instance, reconfigured and
     * rebuilt, and the result replaces the field so the next call starts from it.
     */
    private EmptyView buildEmptyView(int type, String content, String btnText, View.OnClickListener btnListener) {
        if (emptyView == null) {
            emptyView = new EmptyView.Builder(activity).build();
        }
        emptyView = emptyView.getEmptyViewBuilder()
                .setType(type)
                .setContent(content)
                .setActionButton(btnText, btnListener)
                .build();
        return emptyView;
    }

    private void showDeleteConfirmDialog(ThreadEntity entity) {
        // The button set with setPositiveButton carries the cancel label and only dismisses; the
        // one set with setNegativeButton carries the confirm label and runs the delete.
        YGDialog dialog = new YGDialog.Builder(activity)
                .setMessage("确定删除?")
                .setPositiveButton("取消", (dialog1, which) -> {
                    dialog1.dismiss();
                })
                .setNegativeButton("确定", (dialog1, which) -> {
                    dialog1.dismiss();
                    requestThreadDelete(entity);
                
                }).create();
        dialog.show();
    }


    @Override
    protected void onDbEvent(EventEntity eventEntity) {
        super.onDbEvent(eventEntity);
        LogController.logInfoWithTag(TAG, "onDbChanged() data = " + eventEntity);
        // Events missing a class or type are ignored, and only ThreadEntity events with an entity
        // touch this list.
        if (eventEntity == null || eventEntity.getCls() == null ||
                eventEntity.getType() == null) return;

        if (eventEntity.getCls() == ThreadEntity.class) {
            ThreadEntity threadEntity = (ThreadEntity) eventEntity.getFirst();
            if (threadEntity == null) return;
            if (eventEntity.getType() == EventType.UPDATE) {
                updateThreadLikeData(threadEntity);
            } else if (eventEntity.getType() == EventType.DELETE) {
                // A DELETE from another sender removes the row by index and animates only that
                // row, without the empty-list handling that removeThreadFromList does.
                if (threads.contains(threadEntity)) {
                    int index = threads.indexOf(threadEntity);
                    threads.remove(index);
                    adapter.notifyItemRemoved(index);
                }
            }
        }
    }


    // 将删除或拉黑的帖子从列表移除
    private void removeThreadFromList(ThreadEntity threadEntity) {
        LogController.logInfoWithTag(TAG, "updateThreadDeleteOrBanData()  threadEntity = " + (threadEntity == null ? "" : threadEntity.toString()));
        // Match is by the entity's equals, so a thread not in this channel's list is ignored.
        if (threadEntity == null || threads == null || threads.isEmpty() || !threads.contains(threadEntity)) {
            return;
        }
        threads.remove(threadEntity);
        // When the last row goes, removeFooterView turns load-more on, so it is turned off again
        // right after.
        if (threads.size() <= 0) {
            removeFooterView();
            refreshLayout.setEnableLoadMore(false);
        }
        // Passes the list again and redraws all rows, as the removed index is not kept.
        adapter.setThreads(threads);
        adapter.notifyDataSetChanged();
    }

    // 将点赞帖子内容，更新到列表
    private void updateThreadLikeData(ThreadEntity threadEntity) {
        LogController.logInfoWithTag(TAG, "updateThreadLikeData()  threadEntity = " + (threadEntity == null ? "" : threadEntity.toString()));
        if (threadEntity == null || threads == null || threads.isEmpty() || !threads.contains(threadEntity)) {
            return;
        }
        // indexOf finds the listed entry equal to the event's entity, and that listed object is
        // the one changed.
        int index = threads.indexOf(threadEntity);
        // The direction comes from the listed entry, since the event's entity may already have been
        // flipped by the list that holds it. For example, count 5 and not liked becomes 6 and liked.
        if (!threads.get(index).isLike()) {
            // 喜欢+1
            threads.get(index).setLikeCount(threads.get(index).getLikeCount() + 1);
            threads.get(index).setLike(true);
        } else {
            // 喜欢-1
            threads.get(index).setLikeCount(threads.get(index).getLikeCount() - 1);
            threads.get(index).setLike(false);
        }
        // Only the changed row is redrawn.
        adapter.notifyItemChanged(index);
    }

    // --------------------------------------Fragment的生命周期方法---------------------------

    @Override
    protected void loadData() {
        // Runs initData, which sends the first request if the fragment is visible by then.
        initData();
    }

    @Override
    protected void bindViews() {
        // Views are set up only when rootView exists.
        if (rootView != null) initViews(rootView);

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity is kept for navigation, dialogs, toasts and the finishing checks in
        // the request callbacks; the context is cast to Activity.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout holding the refresh layout and recycler view that initViews looks up by id.
        setLayoutId(R.layout.layout_fragment_bbs_tab_common_home);
    }

    @Override
    protected void lazyLoad() {
        // Each needLoad allows one attempt: clearing it afterwards stops repeat visibility changes
        // from sending the same request again until refreshData or load-more sets it.
        if (initialized && isVisibleToUser && needLoad) {
            if (!TextUtils.isEmpty(channelId)) {
                requestChannelList();
            } else {
                showEmptyState();
            }
            needLoad = false;
        }
    }

}
