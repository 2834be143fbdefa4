/*
 * Shows the signed-in user's feed of followed threads as a paged list with pull-to-refresh and
 * load-more, and lets the user like, block, report or delete a thread. Fetching is gated: loadData
 * creates the request manager and marks a refresh pending, and lazyLoad only requests when that
 * flag, visibility and needLoad are all true. The page counter, the thread list and the footer
 * state are shared by the fetch callback, the refresh handlers and the event handler. Likes,
 * blocks and deletes post events after success, and onDbEvent applies thread updates, removals and
 * login or logout changes from any source.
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
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.bbs.request.BanRequest;
import com.gallezo.youguo.bbs.request.BbsReportRequest;
import com.gallezo.youguo.bbs.request.LikeRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.UserFollowThreadListRsp;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.user.LoginUserInfoEntity;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.ui.adapter.BBSThreadListAdapter;
import com.gallezo.youguo.widget.EmptyView;
import com.gallezo.youguo.widget.FooterView;
import com.gallezo.youguo.widget.YGDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;

public class AttentionFragment extends BaseLazyFragment {

    private static final String TAG = "AttentionFragment";

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private EmptyView emptyView;

    private BBSThreadListAdapter threadAdapter;

    /**
     * Backing list handed to the adapter; it is cleared and refilled in place, so the adapter and
     * every handler work on the same rows.
     */
    private ArrayList<ThreadEntity> threadList = new ArrayList<>();
    /**
     * Next page to request, starting at 1; it only advances after a non-empty page, so after two
     * non-empty pages it is 3.
     */
    private int page = 1;
    /**
     * Page reached before the last refresh, kept so a failed refresh can restore it while the old
     * rows stay on screen.
     */
    private int pageBeforeRefresh = 1;
    private Activity activity;

    /**
     * Only set in initRequest, after threadRequest exists, so lazyLoad cannot fire a request
     * before the request manager is created.
     */
    private boolean refreshPending = false;
    /**
     * One-shot flag consumed by lazyLoad; refresh and load-more set it again.
     */
    private boolean needLoad = true;
    /**
     * Result of the last list request, read by the completion callback to pick the no-content or
     * the no-network empty view.
     */
    private boolean networkOk = true;

    private RequestManager threadRequest;
    /**
     * Created on first use; while it is attached to the adapter the list is treated as ended and
     * load-more is off.
     */
    private FooterView footerView;

    @Override
    protected void loadData() {
        // Creating the request manager here precedes the first refreshData, which every later
        // request depends on.
        initRequest();
    }

    @Override
    protected void bindViews() {
        if (rootView != null) {
            initViews(rootView);
        }
    }

    @Override
    protected void onDbEvent(EventEntity data) {
        super.onDbEvent(data);
        LogController.logInfoWithTag(TAG, "onDbChanged() data = " + data);
        // Events without a class or type carry nothing to act on.
        if (data == null || data.getCls() == null || data.getType() == null) {
            return;
        }
        // A login change resets to page 1 and fetches directly, bypassing the lazyLoad gate, so
        // the new user's feed replaces the old one.
        if (data.getCls() == LoginUserInfoEntity.class && data.getType() == EventType.USER_LOGIN_STATUS_UPDATE) { // 登录状态更新
            page = 1;
            threadList.clear();
            threadAdapter.setThreads(threadList);
            showLoadingView();
            requestAttentionList();
        } else if (data.getCls() == LoginUserInfoEntity.class && data.getType() == EventType.USER_LOGOUT) {
            // Logout empties the list and swaps in the login prompt; no request is made because
            // requestAttentionList refuses when logged out.
            page = 1;
            threadList.clear();
            threadAdapter.setThreads(threadList);
            showNoLoginView();
        } else if (data.getCls() == ThreadEntity.class) {
            // Thread events carry the affected entity as their first item.
            ThreadEntity threadEntity = (ThreadEntity) data.getFirst();
            if (threadEntity == null) {
                return;
            }
            if (data.getType() == EventType.UPDATE) { // 点赞
                updateThreadLikeData(threadEntity);
            } else if (data.getType() == EventType.DELETE) {
                // Matching uses ThreadEntity equality, so an entity posted from another list still
                // finds its row here. A block or delete made in this fragment has already removed
                // the row, so this finds nothing and does not remove twice.
                if (threadList.contains(threadEntity)) {
                    int index = threadList.indexOf(threadEntity);
                    threadList.remove(index);
                    threadAdapter.notifyItemRemoved(index);
                }
            }
        }
    }

    private void addFooterView() {
        LogController.logInfoWithTag(TAG, "addFooterView() ");
        if (null == footerView) {
            footerView = new FooterView(this.activity);
        }
        // Returns early when a footer is already attached so it is never added twice.
        if (threadAdapter.getFooterLayoutCount() > 0) {
            return;
        }
        // An empty page means no more data, so load-more is switched off while the footer is
        // shown.
        this.refreshLayout.setEnableLoadMore(false);
        threadAdapter.addFooterView(footerView);
    }


    private void deleteFooterView() {
        LogController.logInfoWithTag(TAG, "deleteFooterView() ");
        // Without a created footer there is nothing to detach and the load-more setting is left as
        // it is.
        if (null == footerView) {
            return;
        }
        this.refreshLayout.setEnableLoadMore(true);
        if (threadAdapter.getFooterLayoutCount() > 0) {
            threadAdapter.removeFooterView(footerView);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context is cast to Activity and kept for navigation, dialogs, toasts and the
        // finishing check in the list callback.
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutId(R.layout.layout_fragment_bbs_tab_attention_home);
    }

    private void initRequest() {
        threadRequest = new RequestManager();
        refreshPending = true;
        refreshData();
    }

    private void showLoadingView() {
        // Skipped when logged out so the login prompt set by showNoLoginView stays in place.
        if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
            return;
        }
        this.refreshLayout.setEnableRefresh(true);
        this.refreshLayout.setEnableLoadMore(true);
        // getResources and adapter views need the fragment attached.
        if (isAdded()) {
            threadAdapter.setEmptyView(createEmptyView(EmptyView.TYPE_LOADING, "", "", null));
        }
    }

    private void showNoLoginView() {
        if (!isAdded()) {
            return;
        }
        // Logged out, both gestures are disabled because no list can be fetched, and the empty
        // view becomes a login prompt.
        if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
            this.refreshLayout.setEnableLoadMore(false);
            this.refreshLayout.setEnableRefresh(false);
            threadAdapter.setEmptyView(createEmptyView(EmptyView.TYPE_NO_DATA, getResources().getString(R.string.emptyview_no_login), "去登录/注册", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageNavigator.openLoginPage(activity);
                }
            }));
        }
    }

    private void initViews(View rootView) {
        initRefreshLayout(rootView);
        initRecyclerView(rootView);
        // Only one of these two calls changes the view, depending on login state: the login prompt
        // or the loading placeholder.
        showNoLoginView();
        showLoadingView();
    }

    private void initRecyclerView(View rootView) {
        recyclerView = rootView.findViewById(R.id.rvUserAttentionThreadList);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        threadAdapter = new BBSThreadListAdapter(activity);
        recyclerView.setAdapter(threadAdapter);

        threadAdapter.setOnItemClickListener((adapter, view, position) -> {
            Object item = adapter.getItem(position);
            // The row is marked read before the detail page opens so it already shows as read on
            // return.
            if (item != null && item instanceof ThreadEntity) {
                ThreadEntity entity = (ThreadEntity) item;
                threadAdapter.markRead(entity);
                PageNavigator.openBBSThreadDetailsPage(activity, entity.getTid());
            }
        });

        // Every action first checks login and sends a logged-out user to the login page instead.
        // Edit runs a thread block, favorite opens the report page, like toggles the like and
        // delete asks for confirmation.
        threadAdapter.setListener(new BBSThreadListAdapter.ThreadActionListener() {
            @Override
            public void onEdit(ThreadEntity threadEntity) {
                if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                    PageNavigator.openLoginPage(activity);
                    return;
                }
                requestThreadBlock(threadEntity);
            }

            @Override
            public void onFavorite(ThreadEntity threadEntity) {
                if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                    PageNavigator.openLoginPage(activity);
                    return;
                }
                PageNavigator.openReportHomePage(activity, BbsReportRequest.ReportTarget.THREAD.getValue(), threadEntity.getTid());
            }

            @Override
            public void onLike(ThreadEntity threadEntity) {
                if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                    PageNavigator.openLoginPage(activity);
                    return;
                }
                requestThreadLike(threadEntity);
            }

            @Override
            public void onDelete(ThreadEntity threadEntity) {
                if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                    PageNavigator.openLoginPage(activity);
                    return;
                }
                showDeleteDialog(threadEntity);
            }
        });
    }

    private void initRefreshLayout(View rootView) {
        refreshLayout = rootView.findViewById(R.id.smartRefreshUserAttentionThreadList);

        // Load-more calls requestAttentionList directly instead of going through lazyLoad, so it
        // fetches the current page value without resetting it.
        refreshLayout.setOnLoadMoreListener(layout -> {
            needLoad = true;
            requestAttentionList();
        });

        // Pull-to-refresh goes through refreshData, which resets to page 1 and passes the lazyLoad
        // gate.
        refreshLayout.setOnRefreshListener(layout -> refreshData());
    }

    private void refreshData() {
        // For example, with page at 4 a refresh stores 4 and requests page 1; if that fails while
        // rows remain, onFailure puts page back to 4.
        pageBeforeRefresh = page;
        page = 1;
        needLoad = true;
        lazyLoad();
    }

    private void requestThreadBlock(ThreadEntity threadEntity) {
        // A thread without an id cannot be addressed in the request, so it is dropped with a
        // warning.
        if (threadEntity == null || TextUtils.isEmpty(threadEntity.getTid())) {
            LogController.warnWithTag(TAG, "requestThreadBlock() threadEntity is null or tid is null.");
            return;
        }

        // The loading indicator wraps the request through onStart and onCompleted.
        threadRequest.requestBBSBan(threadEntity.getTid(), BanRequest.BanType.THREAD, new RequestManager.RequestCallback() {
            @Override
            public void onError(int what, String message, Object obj) {
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult result, boolean historical, Object obj) {
                // The row is removed locally before the DELETE event is posted so other lists
                // holding the thread drop it too.
                removeThreadFromList(threadEntity);
                EventManager.post(new EventEntity<ThreadEntity>(ThreadEntity.class, EventType.DELETE, threadEntity));
            }

            @Override
            public void onFailure(int what, int statusCode, String failMsg, Object obj) {
                ToastUtils.showToast(activity, "[" + statusCode + "]" + failMsg);
            }
        });
    }

    private void requestThreadDelete(ThreadEntity threadEntity) {
        if (threadEntity == null || TextUtils.isEmpty(threadEntity.getTid())) {
            LogController.warnWithTag(TAG, "requestThreadDelete() threadEntity is null or tid is null.");
            return;
        }

        // Runs only after the confirmation dialog; success removes the row and posts DELETE, and
        // failure shows the status code and message.
        threadRequest.requestBBSThreadDelete(threadEntity.getTid(), new RequestManager.RequestCallback() {
            @Override
            public void onError(int what, String message, Object obj) {
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult result, boolean historical, Object obj) {
                removeThreadFromList(threadEntity);
                EventManager.post(new EventEntity<ThreadEntity>(ThreadEntity.class, EventType.DELETE, threadEntity));
            }

            @Override
            public void onFailure(int what, int statusCode, String failMsg, Object obj) {
                ToastUtils.showToast(activity, "[" + statusCode + "]" + failMsg);
            }
        });
    }

    private void requestThreadLike(ThreadEntity threadEntity) {
        if (threadEntity == null || TextUtils.isEmpty(threadEntity.getTid())) {
            LogController.warnWithTag(TAG, "requestThreadLike() threadEntity is null or tid is null.");
            return;
        }

        // Sends the opposite of the current like state; the row is not changed here but when the
        // UPDATE event comes back through onDbEvent. Failures are silent.
        threadRequest.requestBBSLike(!threadEntity.isLike(), LikeRequest.LikeableType.THREAD, threadEntity.getTid(), new RequestManager.RequestCallback() {
            @Override
            public void onError(int what, String message, Object obj) {
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult result, boolean historical, Object obj) {
                EventManager.post(new EventEntity<>(ThreadEntity.class, EventType.UPDATE, threadEntity));
            }

            @Override
            public void onFailure(int what, int statusCode, String failMsg, Object obj) {
            }
        });
    }

    private void requestAttentionList() {
        LogController.logInfoWithTag(TAG, "requestUserAttentionThreadList() ");
        // Logged out, no request is sent and no callback runs.
        if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
            LogController.logInfoWithTag(TAG, "requestUserAttentionThreadList()  no login.");
            return;
        }

        threadRequest.requestBBSUserFollowThreadList(page, new RequestManager.RequestCallback<UserFollowThreadListRsp>() {
            @Override
            public void onError(int what, String message, Object obj) {
            }

            @Override
            public void onCompleted() {
                // Both indicators are finished whichever gesture started the request.
                refreshLayout.finishLoadMore(0);
                refreshLayout.finishRefresh();
                if (isAdded()) {
                    // The choice between the two empty views depends on networkOk as set by the
                    // success or failure callback.
                    if (networkOk) {
                        threadAdapter.setEmptyView(createEmptyView(EmptyView.TYPE_NO_CONTENT, getResources().getString(R.string.emptyview_no_attention), "去关注", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PageNavigator.openHomeTabSelectedPage(activity, 2, "", null);
                            }
                        }));
                    } else {
                        threadAdapter.setEmptyView(createEmptyView(EmptyView.TYPE_NO_NETWORK, "", getResources().getString(R.string.emptyview_no_network_with_guide), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The retry action goes through refreshData, so it restarts from
                                // page 1.
                                refreshData();
                            }
                        }));
                    }
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<UserFollowThreadListRsp> result, boolean populated, Object obj) {
                // Set before the finishing check, so the next onCompleted shows the no-attention
                // state rather than the no-network one.
                networkOk = true;
                // A finishing activity or a null result leaves the list untouched.
                if (activity.isFinishing() || result == null) {
                    return;
                }
                UserFollowThreadListRsp data = result.getData();
                // Page 1 replaces the list rather than appending to it, so a refresh drops the old
                // rows.
                if (page == 1) {
                    threadList.clear();
                    threadAdapter.setNewData(threadList);
                }
                // A non-empty page advances the counter and removes the end footer; for example,
                // 10 threads on page 2 grow the list by 10 and set page to 3. A null or empty page
                // attaches the footer instead.
                if (data != null && data.getThreadList().size() > 0) {
                    page++;
                    deleteFooterView();
                    threadList.addAll(data.getThreadList());
                    int size = data.getThreadList().size();// 当前页加载到的数目

                    // Each thread's read flag comes from the local read record, so threads opened
                    // earlier show as read.
                    for (int i = 0; i < size; ++i) {
                        ThreadEntity threadEntity = data.getThreadList().get(i);
                        if (threadEntity != null) {
                            threadEntity.setRead(LoginUserDbUtils.getInstance().isBBSThreadRead(threadEntity.getTid()));
                        }
                    }
                } else {
                    addFooterView();
                }
                threadAdapter.setThreads(threadList);
            }

            @Override
            public void onFailure(int what, int statusCode, String failMsg, Object obj) {
                // Marks the network as failed before the completion handler chooses its empty
                // view.
                networkOk = false;
                // A failed refresh keeps the rows on screen, so the page they reached is restored.
                if (page == 1 && !threadList.isEmpty()) {
                    page = pageBeforeRefresh;
                }
                ToastUtils.showToast(activity, "[" + statusCode + "]" + failMsg);
            }
        });
    }

    /**
     * 显示emptyview
     *
     * @param type
     * @param tag
     * @param desc
     */
    private EmptyView createEmptyView(int type, String tag, String desc, View.OnClickListener clickListener) {
        if (emptyView == null) {
            emptyView = new EmptyView.Builder(activity).build();
        }
        // One EmptyView instance is rebuilt through its own builder on each call, replacing its
        // type, text and action.
        emptyView = emptyView.getEmptyViewBuilder().setType(type).setContent(tag).setActionButton(desc, clickListener).build();
        return emptyView;
    }

    private void showDeleteDialog(ThreadEntity entity) {
        // The positive button only dismisses; the delete request is tied to the negative button.
        new YGDialog.Builder(activity).setMessage("确定删除?")
                .setPositiveButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                })
                .setNegativeButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    requestThreadDelete(entity);
                }).create().show();

    }

    private void removeThreadFromList(ThreadEntity threadEntity) {
        LogController.logInfoWithTag(TAG, "updateThreadDeleteOrBanData()  threadEntity = " + (threadEntity == null ? "" : threadEntity.toString()));
        if (threadEntity == null) {
            return;
        }
        // An empty list cannot hold the thread, so there is nothing to remove.
        if (threadList == null || threadList.isEmpty()) {
            return;
        }
        if (threadList.contains(threadEntity)) {
            threadList.remove(threadEntity);
            // Removing the last row also detaches the end footer and keeps load-more off.
            if (threadList.size() <= 0) {
                deleteFooterView();
                this.refreshLayout.setEnableLoadMore(false);
            }
            threadAdapter.setThreads(threadList);
            // The whole list is rebound instead of one item because the removed index is not
            // tracked here.
            threadAdapter.notifyDataSetChanged();
        }
    }

    private void updateThreadLikeData(ThreadEntity threadEntity) {
        LogController.logInfoWithTag(TAG, "updateThreadLikeData()  threadEntity = " + (threadEntity == null ? "" : threadEntity.toString()));
        // A null entity has no row to update.
        if (threadEntity == null) {
            return;
        }
        if (threadList == null || threadList.isEmpty()) {
            return;
        }
        if (threadList.contains(threadEntity)) {
            int index = threadList.indexOf(threadEntity);
            // The listed entry flips from its own state: the event entity may already have been
            // flipped by the list that holds it. A thread that was not liked gains one like, and a
            // liked one loses one. For example, a count of 5 with isLike false becomes 6 with isLike true.
            if (!threadList.get(index).isLike()) {
                threadList.get(index).setLikeCount(threadList.get(index).getLikeCount() + 1);
                threadList.get(index).setLike(true);
            } else {
                threadList.get(index).setLikeCount(threadList.get(index).getLikeCount() - 1);
                threadList.get(index).setLike(false);
            }

            // Only the changed row is redrawn.
            threadAdapter.notifyItemChanged(index);
        }
    }

    @Override
    protected void lazyLoad() {
        // All three flags must be true; needLoad is cleared after the request so further
        // visibility changes do not refetch until a refresh or load-more sets it again.
        if (refreshPending && isVisibleToUser && needLoad) {
            requestAttentionList();
            needLoad = false;
        }
    }


}
