/*
 * Shows group search results for the host SearchActivity's keyword as a paged list with
 * pull-to-refresh, load-more and a follow button on each row. New keywords reach onSearch,
 * registered through addSearchListener. lazyLoad starts a first-page fetch only once initData has
 * prepared the fragment, it is visible and needLoad is set. requestSearchGroupList then fetches
 * page pageNumber, replacing rows on page 1 and appending them otherwise. An empty page shows a
 * footer and turns load-more off until a page with rows arrives. A follow tap sends a request, and
 * on success a posted UPDATE event returns through onDbEvent, where updateGroupAttentionData flips
 * the row's flag and count.
 */
package com.gallezo.youguo.ui.search.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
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
import com.gallezo.youguo.entity.bbs.GroupEntity;
import com.gallezo.youguo.entity.user.LoginUserInfoEntity;
import com.gallezo.youguo.manager.EventManager;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.bbs.request.FollowRequest.FollowType;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.search.SearchGroupListRsp;
import com.gallezo.youguo.util.ImageLoadUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.ui.search.SearchActivity;
import com.gallezo.youguo.widget.EmptyView;
import com.gallezo.youguo.widget.FooterView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupFragment extends BaseLazyFragment implements SearchActivity.SearchListener {
    private static final String TAG = "SearchGroupFragment";
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GroupAdapter adapter;
    private EmptyView emptyView;
    private ArrayList<GroupEntity> groupList = new ArrayList<>();
    /**
     * The next page to request, not the last one loaded: after page 2 arrives with rows it becomes
     * 3. A value of 1 means the next reply replaces all rows.
     */
    private int pageNumber = 1;
    /**
     * Holds the pageNumber in force when refreshData last reset it to 1, for onFailure to restore;
     * refreshing at 4 and then failing puts pageNumber back to 4.
     */
    private int pageBeforeRefresh = 1;
    private SearchActivity activity;
    private FooterView footerView;
    private String keyword;
    private RequestManager groupRequest;
    /**
     * Set by initData; lazyLoad does nothing before that.
     */
    private boolean isPrepared = false;
    /**
     * Allows lazyLoad one first-page search; lazyLoad clears it, and refreshData, onSearch and the
     * load-more listener set it again.
     */
    private boolean needLoad = true;
    /**
     * Outcome of the last list request, read when onCompleted picks the empty view: the no-search
     * text after success, a no-network view with a retry action after failure.
     */
    private boolean isSearchSuccess = true;

    /**
     * 添加加载更多脚视图
     */
    private void addFooterView() {
        LogController.logInfoWithTag(TAG, "addFooterView() ");
        if (null == footerView) {
            footerView = new FooterView(activity);
        }

        // The footer is added only once; a second empty page finds it already attached and
        // returns.
        int count = adapter.getFooterLayoutCount();
        if (count > 0) {
            return;
        }

        // Load-more stays off while the footer shows, so no further page is requested until
        // removeFooterView turns it back on.
        refreshLayout.setEnableLoadMore(false);
        adapter.addFooterView(footerView);
    }

    /**
     * 删除加载更多脚视图
     */
    private void removeFooterView() {
        LogController.logInfoWithTag(TAG, "deleteFooterView() ");
        if (null == footerView) {
            // Nothing is removed before addFooterView has created the footer.
            return;
        }
        // Load-more is re-enabled even when no footer is attached, because this runs after every
        // page that has rows.
        refreshLayout.setEnableLoadMore(true);
        int count = adapter.getFooterLayoutCount();
        if (count > 0) {
            adapter.removeFooterView(footerView);
        }
    }

    public static SearchGroupFragment newInstance(Bundle args) {
        SearchGroupFragment fragment = new SearchGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 接收从上一个页面传递过来的数据
     */
    private void initData() {
        LogController.logInfoWithTag(TAG, "initData()");
        // The request manager is created only here, so follow and search requests would hit a null
        // groupRequest if they ran before loadData.
        groupRequest = new RequestManager();
        isPrepared = true;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // With no arguments the keyword stays null, and lazyLoad then skips the search because
            // TextUtils.isEmpty treats null as empty.
            keyword = arguments.getString("search_keyword", "");
            LogController.logInfoWithTag(TAG, "initData() mKeyWord = " + keyword);
        }
        refreshData();

    }

    private void showInitialEmptyView() {
        if (!isAdded()) {
            return;
        }
        // 给 RecyclerView 条目显示空数据视图
        adapter.setEmptyView(createEmptyView(EmptyView.TYPE_LOADING, "", "", null));
    }

    private void initRecyclerView(View view) {
        LogController.logInfoWithTag(TAG, "initRecyclerView()");
        recyclerView = view.findViewById(R.id.rvSearchGroupTab);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new GroupAdapter(activity);
        recyclerView.setAdapter(adapter);
        // Tapping a row opens that group's detail page with its name and gid; a position whose
        // item is not a GroupEntity is ignored.
        adapter.setOnItemClickListener((baseQuickAdapter, itemView, position) -> {
            final Object object = baseQuickAdapter.getItem(position);
            if (!(object instanceof GroupEntity)) {
                return;
            }
            GroupEntity groupEntity = (GroupEntity) object;
            PageNavigator.openGroupDetailsPage(activity, groupEntity.getName(), groupEntity.getGid());
        });
    }

    private void initSmartRefreshView(View view) {
        LogController.logInfoWithTag(TAG, "initSmartRefreshView()");
        refreshLayout = view.findViewById(R.id.smartRefreshSearchGroupTab);
        // Load-more requests the next page directly and bypasses lazyLoad, since pageNumber
        // already holds that page.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            needLoad = true;
            requestSearchGroupList();

        });
        // Pull-to-refresh restarts from page 1 through lazyLoad, so it searches only while the
        // fragment is prepared and visible.
        refreshLayout.setOnRefreshListener(refreshLayout -> refreshData());
    }

    private void initView(View view) {
        LogController.logInfoWithTag(TAG, "initView()");
        activity.addSearchListener(this);
        // The refresh layout and the adapter must both exist before showInitialEmptyView or any
        // footer change, so both init calls come first.
        initSmartRefreshView(view);
        initRecyclerView(view);
        showInitialEmptyView();

    }

    /**
     * Leaves pageBeforeRefresh untouched, so a failure can still restore the page that refreshData
     * saved.
     */
    private void searchFromFirstPage() {
        pageNumber = 1;
        requestSearchGroupList();
    }

    private void refreshData() {
        // The current page is saved before the reset; pageNumber 4 becomes 1, and 4 is kept for
        // onFailure.
        pageBeforeRefresh = pageNumber;
        pageNumber = 1;
        needLoad = true;
        lazyLoad();
    }

    private void toggleAttention(GroupEntity groupEntity) {
        // Without a gid no request is sent.
        if (null == groupEntity || TextUtils.isEmpty(groupEntity.getGid())) {
            LogController.warnWithTag(TAG, "requestGroupAttention() groupEntity is null or gid is null.");
            return;
        }

        boolean isAttention = !groupEntity.isFollow();
        // This requests the opposite of the current follow state but leaves the entity untouched.
        // If the posted UPDATE event reaches onDbEvent, updateGroupAttentionData flips the flag
        // and the count.
        groupRequest.requestBBSFollow(isAttention, FollowType.GROUP, groupEntity.getGid(), new RequestManager.RequestCallback() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult result, boolean cached, Object extra) {
                // Only success posts the event, so a failed follow leaves the row unchanged and
                // shows the server status and reason.
                EventManager.post(new EventEntity<>(GroupEntity.class, EventType.UPDATE, groupEntity));
            }

            @Override
            public void onFailure(int errorCode, int resultStatus, String reason, Object extra) {
                ToastUtils.showToast(activity, "[" + resultStatus + "]" + reason);
            }

            @Override
            public void onError(int errorCode, String message, Object extra) {
            }
        });
    }

    private void requestSearchGroupList() {
        LogController.logInfoWithTag(TAG, "requestSearchGroupList() ");
        // A null or blank keyword sends nothing, and both refresh indicators are finished so
        // neither keeps spinning.
        if (keyword == null || TextUtils.isEmpty(keyword.trim())) {
            ToastUtils.showToast(activity, "请输入关键字");
            refreshLayout.finishLoadMore(0);
            refreshLayout.finishRefresh();
            return;

        }
        LogController.logInfoWithTag(TAG, "requestSearchGroupList() mKeyWord = " + keyword);
        // Page and keyword are captured at send time so onSuccess can spot a stale reply; a page 2
        // reply that arrives after a refresh has reset pageNumber to 1 is dropped.
        final int requestPage = pageNumber;
        final String requestKeyword = keyword;
        groupRequest.requestSearchGroupList(keyword, pageNumber, new RequestManager.RequestCallback<SearchGroupListRsp>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {
                // The indicators are finished before the isAdded check, so they stop even after
                // detach; getResources below needs an attached fragment.
                refreshLayout.finishLoadMore(0);
                refreshLayout.finishRefresh(0);
                if (!isAdded()) {
                    return;
                }

                if (isSearchSuccess) {
                    adapter.setEmptyView(createEmptyView(EmptyView.TYPE_NO_SEARCH, getResources().getString(R.string.emptyview_no_search), "", null));
                } else {
                    adapter.setEmptyView(createEmptyView(EmptyView.TYPE_NO_NETWORK, "", getResources().getString(R.string.emptyview_no_network_with_guide), v -> refreshData()));
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<SearchGroupListRsp> result, boolean cached, Object extra) {
                // The flag is set before the finishing and staleness checks, so even a dropped
                // reply counts as success when the empty view is chosen.
                isSearchSuccess = true;
                if (activity.isFinishing() || null == result) {
                    return;
                }
                // A reply for a page or keyword that is no longer current is ignored.
                if (requestPage != pageNumber || !requestKeyword.equals(keyword)) {
                    return;
                }

                SearchGroupListRsp rsp = result.getData();

                // Page 1 empties the shared list before rows are added, so a refresh or a new
                // keyword replaces the old rows instead of appending to them.
                if (pageNumber == 1) {
                    groupList.clear();
                    adapter.setNewData(groupList);
                }

                // An absent or empty page leaves pageNumber as it was; page 3 with no rows keeps
                // pageNumber at 3 and shows the footer.
                if (null == rsp || rsp.getGroupList().size() <= 0) {
                    addFooterView();
                } else {
                    pageNumber++;
                    removeFooterView();
                    groupList.addAll(rsp.getGroupList());
                }
                // The adapter is handed the list on every reply, including one that added nothing.
                adapter.setItems(groupList);
            }

            @Override
            public void onFailure(int errorCode, int resultStatus, String reason, Object extra) {
                isSearchSuccess = false;
                // A failed refresh keeps the rows on screen, so the page they reached is restored.
                if (pageNumber == 1 && !groupList.isEmpty()) {
                    pageNumber = pageBeforeRefresh;
                }
                ToastUtils.showToast(activity, "[" + resultStatus + "]" + reason);
            }

            @Override
            public void onError(int errorCode, String message, Object extra) {

            }
        });
    }

    /**
     * One EmptyView is built lazily and its builder is reused: each call resets the type, content
     * and action, and the newly built view replaces the field and is returned.
     */
    private EmptyView createEmptyView(int type, String content, String actionButtonText, View.OnClickListener onClickListener) {
        if (emptyView == null) {
            emptyView = new EmptyView.Builder(activity).build();
        }

        EmptyView.Builder emptyViewBuilder = emptyView.getEmptyViewBuilder();
        emptyView = emptyViewBuilder
                .setType(type)
                .setContent(content)
                .setActionButton(actionButtonText, onClickListener)
                .build();
        return emptyView;
    }

    private void updateGroupAttentionData(final GroupEntity groupEntity) {
        LogController.logInfoWithTag(TAG, "updateGroupAttentionData()  groupEntity = " + (groupEntity == null ? "" : groupEntity.toString()));

        if (groupEntity == null) {
            return;
        }

        // Rows are found with contains and indexOf, so the match goes through GroupEntity's
        // equals; an entity that is not among the current results is ignored.
        if (groupList == null || groupList.isEmpty() || !groupList.contains(groupEntity)) {
            return;
        }

        int index = groupList.indexOf(groupEntity);
        // The new count is derived from the event entity's state: unfollowed with 10 followers
        // becomes followed with 11, and followed with 10 becomes unfollowed with 9.
        if (!groupEntity.isFollow()) {
            // 关注
            groupList.get(index).setFollowCount(groupEntity.getFollowCount() + 1);
            groupList.get(index).setFollow(true);

        } else {
            // 取消关注
            groupList.get(index).setFollowCount(groupEntity.getFollowCount() - 1);
            groupList.get(index).setFollow(false);
        }

        // Only the changed row is rebound.
        adapter.notifyItemChanged(index);
    }

    @Override
    public void onSearch(String keyword) {
        this.keyword = keyword;
        // With this set to 1, a failed first-page fetch while rows are still showing puts
        // pageNumber at 1; if the fragment is not prepared or visible, needLoad stays set and the
        // search waits for a later lazyLoad call.
        pageBeforeRefresh = 1;
        needLoad = true;
        lazyLoad();
    }

    @Override
    protected void loadData() {
        initData();
    }

    @Override
    protected void bindViews() {
        // With no root view nothing is wired, and the methods that use refreshLayout or adapter
        // would then fail on null.
        if (rootView != null) {
            initView(rootView);
        }
    }

    @Override
    protected void onDbEvent(EventEntity eventEntity) {
        super.onDbEvent(eventEntity);
        if (eventEntity == null || eventEntity.getCls() == null || eventEntity.getType() == null) {
            return;
        }
        // A login or logout drops all rows and fetches page 1 again directly rather than through
        // lazyLoad, so it runs whether or not the fragment is visible.
        if (eventEntity.getCls() == LoginUserInfoEntity.class && (eventEntity.getType() == EventType.USER_LOGIN_STATUS_UPDATE || eventEntity.getType() == EventType.USER_LOGOUT)) {
            // 登录、退出状态更新
            groupList.clear();
            adapter.notifyDataSetChanged();
            pageNumber = 1;
            requestSearchGroupList();
        } else if (eventEntity.getCls() == GroupEntity.class && eventEntity.getType() == EventType.UPDATE) {
            // eventEntity.first 设置，接收处转换
            Object object = eventEntity.getFirst();
            if (object instanceof GroupEntity) {
                updateGroupAttentionData((GroupEntity) object);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host is not a SearchActivity; the stored
        // activity serves toasts, views and navigation.
        activity = (SearchActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutId(R.layout.fragment_search_group_layout);
    }

    @Override
    protected void lazyLoad() {
        //如果已经准备了 并且可见 且没加载过数据的才进行加载
        if (isPrepared && isVisibleToUser && needLoad) {
            if (!TextUtils.isEmpty(keyword)) {
                searchFromFirstPage();
            }
            // needLoad is cleared even when the keyword is empty, so later calls do nothing until
            // refreshData or onSearch sets it again.
            needLoad = false;
        }
    }

    /**
     * Binds each GroupEntity to a list row with logo, highlighted name, follower and thread counts
     * and a follow button.
     */
    class GroupAdapter extends BaseQuickAdapter<GroupEntity, BaseViewHolder> {
        private Activity activity;
        private List<GroupEntity> items = new ArrayList<>();

        public GroupAdapter(Activity activity) {
            super(R.layout.view_search_group_list_item);
            this.activity = activity;
            // The adapter starts on its own empty list, which setItems later clears and refills.
            setNewInstance(items);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, GroupEntity groupEntity) {
            if (groupEntity == null) {
                return;
            }

            final ImageView groupLogo = baseViewHolder.getView(R.id.imvSearchGroupItemLogo);
            final TextView groupName = baseViewHolder.getView(R.id.tvSearchGroupItemName);
            final TextView groupSearchCount = baseViewHolder.getView(R.id.tvSearchGroupItemSearchCount);
            final TextView groupThreadCount = baseViewHolder.getView(R.id.tvSearchGroupItemThreadCount);
            final TextView groupAttention = baseViewHolder.getView(R.id.tvSearchGroupItemAttention);
            String logoUrl = groupEntity.getLogo();
            ImageLoadUtils.displayImageWithPlaceholder(groupLogo, logoUrl, R.mipmap.icon_image_default, R.mipmap.icon_image_default);
            // The name passes through formatWithHighLight and Html.fromHtml, so markup in the
            // returned string is shown as styled text.
            groupName.setText(Html.fromHtml(CommonUtils.formatWithHighLight(groupEntity.getName())));
            //用户关注量
            groupSearchCount.setText(String.format("关注 %s", CommonUtils.numberFormat(groupEntity.getFollowCount(), 1)));
            //帖子数
            groupThreadCount.setText(String.format("帖子 %s", CommonUtils.numberFormat(groupEntity.getThreadCount(), 1)));
            // The button's selected state tracks isFollow alongside its text.
            if (groupEntity.isFollow()) {
                groupAttention.setText("已关注");
                groupAttention.setSelected(true);
            } else {
                groupAttention.setText("+关注");
                groupAttention.setSelected(false);
            }
            // The listener is set on every bind and captures this row's entity; a logged-out user
            // is sent to the login page and no follow request goes out.
            groupAttention.setOnClickListener(v -> {
                if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                    // 未登录
                    PageNavigator.openLoginPage(SearchGroupFragment.this.activity);
                    return;
                }

                // 关注处理
                toggleAttention(groupEntity);
            });
        }

        /**
         * A null or empty list leaves items empty before setList; otherwise the rows are copied
         * into items first.
         */
        public void setItems(List<GroupEntity> list) {
            if (null == items) {
                items = new ArrayList<>();
            }
            items.clear();

            if (null != list && list.size() > 0) {
                items.addAll(list);
            }

            setList(items);
        }
    }
}
