/*
 * Shows the groups the user follows in a pull-to-refresh list, and fetches them from the network
 * only while this page is visible. loadData runs initData, which creates the request manager,
 * marks data as ready and goes through reloadGroups into lazyLoad. Pull-to-refresh, the retry
 * button of the no-network empty view and events passed to onDbEvent take the same path. lazyLoad
 * sends a request only when data is ready, the fragment is visible and a reload is pending. The
 * callback replaces the shared groups list, hands it to the adapter, stops the refresh animation
 * and picks the empty view from the result of the last load.
 */
package com.gallezo.youguo.ui.user.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gallezo.youguo.BaseLazyFragment;
import com.gallezo.youguo.R;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.UserFollowGroupListRsp;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.entity.bbs.GroupEntity;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.ImageLoadUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.widget.EmptyView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户关注圈子的Fragment
 */
public class UserAttentionGroupFragment extends BaseLazyFragment {

    private static final String TAG = "UserAttentionGroupFragment";

    /**
     * Set in onAttach. It is used for the layout manager, the adapter, page navigation, toasts and
     * the finishing check in onSuccess.
     */
    private Activity activity;

    //数据请求
    private RequestManager bbsApi;

    private SmartRefreshLayout refreshLayout;

    // 关注的圈子列表
    private RecyclerView recyclerView;
    private GroupListAdapter adapter;
    private EmptyView emptyView;
    /**
     * Each response replaces the contents of this list. reloadGroups also clears it before a
     * fresh load.
     */
    private final ArrayList<GroupEntity> groups = new ArrayList<>();

    /**
     * Starts true so that the first visible lazyLoad after initData sends a request. Each reload
     * sets it to true, and lazyLoad sets it to false once a request is sent.
     */
    private boolean reloadPending = true;
    /**
     * Stays false until initData runs, which keeps lazyLoad from calling bbsApi before bbsApi is
     * created.
     */
    private boolean dataInitialized = false;
    /**
     * Written by onSuccess and onFailure and read in onCompleted to choose which empty view to show.
     */
    private boolean lastLoadSucceeded = true;

    public static UserAttentionGroupFragment newInstance() {
        return new UserAttentionGroupFragment();
    }

    private void initData() {
        LogController.logInfoWithTag(TAG, "initData() ");
        bbsApi = new RequestManager();
        dataInitialized = true;
        reloadGroups();
    }

    private void showLoadingState() {
        if (isAdded()) {
            // The loading view stays until onCompleted replaces it with the no-content or the
            // no-network view. Nothing is set while the fragment is not attached.
            adapter.setEmptyView(buildEmptyView(EmptyView.TYPE_LOADING, "", "", null));
        }
    }

    private void initRecyclerView(View rootView) {
        LogController.logInfoWithTag(TAG, "initRecyclerView() ");
        recyclerView = rootView.findViewById(R.id.rvUserAttentionGroupTab);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        adapter = new GroupListAdapter(activity);
        recyclerView.setAdapter(adapter);

        // 设置点击事件，进入圈子详情页面
        adapter.setOnItemClickListener((adapter, itemView, position) -> {
            // getItem returns the row at the tapped position. The null and type checks skip any
            // other object before the details page opens with the group's name and id.
            Object obj = adapter.getItem(position);
            if(obj == null) {
                return;
            }
            if(obj instanceof GroupEntity) {
                GroupEntity item = (GroupEntity) obj;
                PageNavigator.openGroupDetailsPage(activity, item.getName(), item.getGid());
            }
        });
    }

    private void initSmartRefreshView(View rootView) {
        LogController.logInfoWithTag(TAG, "initSmartRefreshView() ");
        refreshLayout = rootView.findViewById(R.id.smartRefreshUserAttentionGroupTab);
        // Load-more is turned off because the request takes no page number, so one response
        // carries the whole list.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener((refreshLayout) -> reloadGroups());
    }

    private void initView(View rootView) {
        LogController.logInfoWithTag(TAG, "initView() ");
        initSmartRefreshView(rootView);
        initRecyclerView(rootView);
        // Called last because it uses the adapter that initRecyclerView creates.
        showLoadingState();
    }

    /**
     * Clear first to drop old rows. If the fragment is not visible, reloadPending stays
     * true and the request waits for a later lazyLoad.
     */
    private void reloadGroups() {
        groups.clear();
        reloadPending = true;
        lazyLoad();
    }

    // 请求关注的圈子列表
    private void requestGroupList() {
        LogController.logInfoWithTag(TAG, "requestUserAttentionGroupList() ");
        // Only this request path fills groups, and its reply always replaces the list rather than
        // appending to it.
        bbsApi.requestBBSUserFollowGroupList(new RequestManager.RequestCallback<UserFollowGroupListRsp>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<UserFollowGroupListRsp> result, boolean fromCache, Object tag) {
                // Set before the finishing check, so onCompleted still sees a success even when the
                // activity is closing.
                lastLoadSucceeded = true;
                if (activity.isFinishing()) {
                    return;
                }
                // A null result or payload returns without touching groups, so the rows from
                // before stay on screen.
                if (result == null || result.getData() == null) {
                    return;
                }
                UserFollowGroupListRsp rsp = result.getData();
                // Each response replaces the list, and the result, even an empty one, is handed to the adapter.
                groups.clear();
                if(rsp.getGroupList().size() > 0) {
                    groups.addAll(rsp.getGroupList());
                }
                adapter.setItems(groups);
            }

            @Override
            public void onFailure(int errorKind, int code, String error, Object tag) {
                lastLoadSucceeded = false;
                // The toast puts the code in brackets in front of the message, e.g. code 500 with
                // message timeout shows [500]timeout.
                ToastUtils.showToast(activity, "[" + code + "]" + error);
            }

            @Override
            public void onError(int errorKind, String error, Object tag) {
            }

            @Override
            public void onCompleted() {
                // Both animations are ended with no delay, whichever one started the request.
                refreshLayout.finishLoadMore(0);
                refreshLayout.finishRefresh(0);
                // getResources needs an attached fragment, so the empty view is replaced only
                // while isAdded is true.
                if (isAdded()) {
                    if (lastLoadSucceeded) {
                        adapter.setEmptyView(buildEmptyView(EmptyView.TYPE_NO_CONTENT, "暂无关注的圈子", "", null));
                    } else {
                        // The retry button calls reloadGroups, so it goes through lazyLoad in the
                        // same way as a pull-to-refresh.
                        adapter.setEmptyView(buildEmptyView(EmptyView.TYPE_NO_NETWORK, "", getResources().getString(R.string.emptyview_no_network_with_guide),
                                v -> reloadGroups()));
                    }
                }
            }
        });
    }

    // 按类型构建空视图
    private EmptyView buildEmptyView(int type, String title, String content, View.OnClickListener listener) {
        // One EmptyView is created lazily. Each later call rebuilds it from its own builder and
        // replaces the field, so the most recent type and text win. title goes to setContent and
        // content becomes the action button label.
        if (emptyView == null) {
            emptyView = new EmptyView.Builder(activity).build();
        }
        emptyView = emptyView.getEmptyViewBuilder()
                .setType(type)
                .setContent(title)
                .setActionButton(content, listener)
                .build();
        return emptyView;
    }

    @Override
    protected void loadData() {
        // Runs initData, which enables lazyLoad and starts the first load.
        initData();
    }

    @Override
    protected void bindViews() {
        if (rootView != null) {
            // rootView comes from the base class. Views are wired only when it exists.
            initView(rootView);
        }
    }

    @Override
    protected void onDbEvent(EventEntity event) {
        super.onDbEvent(event);
        // Any event that has both cls and type set reloads the whole list. No other field of the
        // event is checked.
        if (event != null && event.getCls() != null && event.getType() != null) {
            reloadGroups();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        LogController.logInfoWithTag(TAG, "onAttach() ");
        // The cast assumes that the host context is an Activity.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogController.logInfoWithTag(TAG, "onCreate() ");
        // Hands the layout id to the base class, which is expected to inflate it into rootView.
        super.setLayoutId(R.layout.fragment_user_attention_group_layout);
    }

    @Override
    protected void lazyLoad() {
        // All three must hold. For example, a reload while hidden leaves reloadPending true, and
        // the next lazyLoad after the page becomes visible sends the request.
        if (!dataInitialized || !isVisibleToUser || !reloadPending) {
            return;
        }
        requestGroupList();
        // Cleared after the request is issued, so further lazyLoad calls without a new reload send
        // nothing.
        reloadPending = false;
    }

    /**
     * Keeps its own items list, registered with setNewInstance in the constructor, and refills
     * that list in setItems.
     */
    static class GroupListAdapter extends BaseQuickAdapter<GroupEntity, BaseViewHolder> {
        private List<GroupEntity> items = new ArrayList<>();
        private Activity activity;

        public GroupListAdapter(Activity activity) {
            super(R.layout.view_user_attention_group_list_item);
            this.activity = activity;
            setNewInstance(items);
        }

        @Override
        protected void convert(BaseViewHolder helper, GroupEntity item) {
            if (item == null) {
                return;
            }

            // 设置分割线是否显示
            View dividerLine = helper.getView(R.id.viewLineAttentionGroupItem);
            // Hides the divider on the last row. With 3 items, position 2 equals 3 - 1, so only
            // that row has no line.
            if(helper.getLayoutPosition() == (items.size() - 1)) {
                dividerLine.setVisibility(View.GONE);
            } else {
                dividerLine.setVisibility(View.VISIBLE);
            }

            ImageView imvAttentionGroupItemLogo = helper.getView(R.id.imvAttentionGroupItemLogo);
            TextView tvAttentionGroupItemName = helper.getView(R.id.tvAttentionGroupItemName);
            TextView tvAttentionGroupItemAttentionCount = helper.getView(R.id.tvAttentionGroupItemAttentionCount);
            TextView tvAttentionGroupItemThreadCount = helper.getView(R.id.tvAttentionGroupItemThreadCount);

            // The same default icon is passed for both fallback images.
            ImageLoadUtils.displayImageWithPlaceholder(imvAttentionGroupItemLogo, item.getLogo(),
                    R.mipmap.icon_image_default, R.mipmap.icon_image_default);

            tvAttentionGroupItemName.setText(item.getName()); // 设置圈子名称

            tvAttentionGroupItemAttentionCount.setText(String.format("关注 %s",
                    CommonUtils.numberFormat(item.getFollowCount(),1))); // 设置圈子关注数数量

            tvAttentionGroupItemThreadCount.setText(String.format("帖子 %s",
                    CommonUtils.numberFormat(item.getThreadCount(),1)  )); // 设置圈子帖子数量
        }

        public void setItems(List<GroupEntity> items) {
            if(this.items == null) {
                this.items =  new ArrayList<>();
            }
            // Copies into the adapter's own list instead of keeping the caller's, so a later
            // groups.clear() in the fragment leaves the rows shown until the next setItems.
            this.items.clear();
            if(items != null && items.size() > 0) {
                this.items.addAll(items);
            }
            setList(this.items);
        }

    }

}
