/*
 * Shows the group home tab: a list of group categories, the groups of the chosen category, a
 * search bar and a message badge. Two requests fill the shared state. requestGroupList appends
 * server categories to categories and caches each group list in groupsByCategory, while
 * requestAttentionGroupList puts an entry with id "0" at the head of categories, built from the
 * user's followed-group list. Each request ends by calling refreshGroupListView, which redraws
 * from that cache for selectedCategoryId. Follow clicks send a follow or unfollow request and post
 * a GroupEntity UPDATE event; onDbEvent handles that event, and login, message and hot-word
 * events, by patching the cache or refetching.
 */
package com.gallezo.youguo.ui.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gallezo.youguo.BaseFragment;
import com.gallezo.youguo.R;
import com.gallezo.youguo.config.ConfigManager;
import com.gallezo.youguo.entity.bbs.GroupCategoryEntity;
import com.gallezo.youguo.entity.bbs.GroupEntity;
import com.gallezo.youguo.entity.common.MessageEntity;
import com.gallezo.youguo.entity.user.LoginUserInfoEntity;
import com.gallezo.youguo.manager.EventManager;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.bbs.request.FollowRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.GroupListRsp;
import com.gallezo.youguo.bbs.response.UserFollowGroupListRsp;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.ImageLoadUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.ui.YGHomeActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description: 圈子首页
 */
public class GroupTabHomeFragment extends BaseFragment {

    /**
     * Picks which text and button showEmptyView puts on the shared empty view.
     */
    private static final int EMPTY_TYPE_NO_ATTENTION = 0;
    private static final int EMPTY_TYPE_NO_LOGIN = 1;
    /**
     * Id of the followed-groups category; it doubles as the list index where addAttentionCategory
     * places that category, via Integer.valueOf.
     */
    private static final String ATTENTION_CATEGORY_ID = "0";

    private static final String TAG = "GroupTabHomeFragment";

    /**
     * Non-static so its follow button can call the fragment's requestFollowGroup and reach the
     * fragment's activity.
     */
    class GroupAdapter extends BaseQuickAdapter<GroupEntity, BaseViewHolder> {

        private Activity activity;
        /**
         * The adapter's own backing list; setGroupList refills it and never adopts the caller's
         * list.
         */
        private List<GroupEntity> groupList;

        public GroupAdapter(Activity activity) {
            super(R.layout.view_group_tab_home_group_list_item);
            groupList = new ArrayList<>();
            this.activity = activity;
            setNewInstance(groupList);
        }

        @Override
        protected void convert(BaseViewHolder holder, GroupEntity groupEntity) {
            if (null == groupEntity) {
                return;
            }
            ImageView mImvGroupLogo = (ImageView) holder.getView(R.id.imvGroupTabHomeGroupLogo);
            TextView mTvGroupName = (TextView) holder.getView(R.id.tvGroupTabHomeGroupName);
            TextView mTvSearchCount = (TextView) holder.getView(R.id.tvGroupTabHomeGroupSearchCount);
            TextView mTvThreadCount = (TextView) holder.getView(R.id.tvGroupTabHomeGroupThreadCount);
            TextView mTvAttention = (TextView) holder.getView(R.id.tvGroupTabHomeGroupAttention);

            ImageLoadUtils.displayImageWithPlaceholder(mImvGroupLogo, groupEntity.getLogo(), R.mipmap.icon_image_default, R.mipmap.icon_image_default);

            // The name goes through Html.fromHtml, so markup produced by formatWithHighLight is
            // rendered rather than shown as text.
            mTvGroupName.setText(Html.fromHtml(CommonUtils.formatWithHighLight(groupEntity.getName())));
            mTvSearchCount.setText(String.format("关注 %s",CommonUtils.numberFormat(groupEntity.getFollowCount(), 1)));
            mTvThreadCount.setText(String.format("帖子 %s",CommonUtils.numberFormat(groupEntity.getThreadCount(), 1)));

            // The selected state lets the button style differ between followed and unfollowed.
            if (groupEntity.isFollow()) {
                mTvAttention.setText("已关注");
                mTvAttention.setSelected(true);
            } else {
                mTvAttention.setText("+关注");
                mTvAttention.setSelected(false);
            }

            // A logged-out tap opens the login page and sends no request; the listener uses the
            // fragment's activity, not this adapter's field.
            mTvAttention.setOnClickListener(view -> {
                if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                    PageNavigator.openLoginPage(GroupTabHomeFragment.this.activity);
                    return;
                }
                requestFollowGroup(groupEntity);
            });
        }


        /**
         * Clears and refills the adapter's own list, so a null or empty argument leaves the list
         * empty, which lets the adapter show any empty view set on it.
         */
        public void setGroupList(List<GroupEntity> groupList) {
            if (null == this.groupList) {
                this.groupList = new ArrayList<>();
            }
            this.groupList.clear();
            if (null != groupList && groupList.size() > 0) {
                this.groupList.addAll(groupList);
            }
            setList(this.groupList);
        }


    }

    /**
     * Draws one row per category and marks the row whose id equals selectedCategoryId.
     */
    static class CategoryAdapter extends BaseQuickAdapter<GroupCategoryEntity, BaseViewHolder> {

        private Activity activity;
        private List<GroupCategoryEntity> categoryList;
        /**
         * Compared with each row's id in convert, so it needs a value before rows are bound.
         */
        private String selectedCategoryId;

        public CategoryAdapter(Activity activity) {
            super(R.layout.view_group_tab_home_category_name_list_item);
            categoryList = new ArrayList<>();
            this.activity = activity;
            setNewInstance(categoryList);
        }

        @Override
        protected void convert(BaseViewHolder holder, GroupCategoryEntity categoryEntity) {
            if (null == categoryEntity) {
                return;
            }
            RelativeLayout relativeRoot = (RelativeLayout) holder.getView(R.id.rlGroupTabHomeCategoryNameRoot);
            View itemLine = holder.getView(R.id.viewLineGroupTabHomeCategoryName);
            TextView itemName = (TextView) holder.getView(R.id.tvGroupTabHomeCategoryName);

            // Only the selected row is set selected and shows its underline; all others hide it
            // with GONE.
            if (selectedCategoryId.equals(categoryEntity.getId())) {
                relativeRoot.setSelected(true);
                itemLine.setVisibility(View.VISIBLE);
            } else {
                relativeRoot.setSelected(false);
                itemLine.setVisibility(View.GONE);
            }
            itemName.setText(categoryEntity.getName());
        }


        /**
         * Same copy-in refill as GroupAdapter.setGroupList; a null or empty argument empties the
         * list.
         */
        public void setCategoryList(List<GroupCategoryEntity> categoryList) {
            if (null == this.categoryList) {
                this.categoryList = new ArrayList<>();
            }
            this.categoryList.clear();
            if (null != categoryList && categoryList.size() > 0) {
                this.categoryList.addAll(categoryList);
            }
            setList(this.categoryList);
        }

        /**
         * Rebinds every row so the old highlight is removed and the new one drawn.
         */
        public void setSelectedCategoryId(String selectedCategoryId) {
            this.selectedCategoryId = selectedCategoryId;
            notifyDataSetChanged();
        }


    }


    /**
     * Set in onAttach by casting the host context, so the host must be a YGHomeActivity.
     */
    private YGHomeActivity activity;

    private LinearLayout searchLayout;
    private TextView searchText;

    private RelativeLayout notifyLayout;
    private TextView notifyText;

    private SmartRefreshLayout refreshLayout;

    private RecyclerView categoryRecycler;
    private CategoryAdapter categoryAdapter;

    private RecyclerView groupRecycler;
    private GroupAdapter groupAdapter;

    private RequestManager groupRequest;

    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyText;
    private TextView emptyButton;

    /**
     * Last hot word read from config; passed to the search page when the search bar is tapped.
     */
    private String hotWord = "";
    /**
     * Set when the badge is dismissed through a MessageEntity DELETE event; onHiddenChanged skips
     * refreshing the badge while it is true.
     */
    private boolean messageDismissed = false;
    /**
     * Mirrors onHiddenChanged so a message UPDATE does not redraw the badge while the tab is
     * hidden.
     */
    private boolean hidden = false;

    /**
     * Starts as "0", so the followed-groups category is selected on first load.
     */
    private String selectedCategoryId = "0";
    /**
     * Category id to its group list; the "0" key holds the followed groups written by
     * addAttentionCategory.
     */
    private HashMap<String, List<GroupEntity>> groupsByCategory = new HashMap<>();
    /**
     * Ordered categories for the category list; the followed-groups entry is kept at index 0 once
     * added.
     */
    private ArrayList<GroupCategoryEntity> categories = new ArrayList<>();


    /**
     * Inflated once in initViews and reused; its child views are kept in fields so showEmptyView
     * can reconfigure them.
     */
    private View createEmptyView() {
        LogController.logInfoWithTag(TAG, "createEmptyView()");
        View view = LayoutInflater.from(activity).inflate(R.layout.view_attention_group_emptyview, null);
        emptyImage = view.findViewById(R.id.imvAttentionEmpty);
        emptyText = view.findViewById(R.id.tvAttentionEmptyNoData);
        emptyButton = view.findViewById(R.id.tvAttentionNext);
        return view;
    }


    public static GroupTabHomeFragment newInstance(Bundle bundle) {
        GroupTabHomeFragment fragment = new GroupTabHomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads notifyText, searchText and refreshLayout through the calls below, so bindViews must
     * have run first. The two requests run independently and each redraws when it completes.
     */
    private void initData() {
        LogController.logInfoWithTag(TAG, "initData()");
        groupRequest = new RequestManager();
        refreshMessageView();
        refreshHotWord();
        requestGroupList();
        requestAttentionGroupList();
    }

    private void initRecyclerViews(View view) {

        categoryRecycler = view.findViewById(R.id.rvGroupTabHomeCategoryNameList);
        groupRecycler = view.findViewById(R.id.rvGroupTabHomeCategoryGroupList);

        categoryRecycler.setLayoutManager(new LinearLayoutManager(activity));
        groupRecycler.setLayoutManager(new LinearLayoutManager(activity));

        categoryAdapter = new CategoryAdapter(activity);
        categoryRecycler.setAdapter(categoryAdapter);

        groupAdapter = new GroupAdapter(activity);
        groupRecycler.setAdapter(groupAdapter);


        // A category tap stores the selection in both the fragment and the adapter, then re-sets
        // the category list to rebind rows.
        categoryAdapter.setOnItemClickListener((adapter, view1, position) -> {
            Object obj  = adapter.getItem(position);
            if (obj instanceof GroupCategoryEntity) {
                GroupCategoryEntity groupCategoryEntity = (GroupCategoryEntity)obj;
                selectedCategoryId = groupCategoryEntity.getId();
                categoryAdapter.setSelectedCategoryId(groupCategoryEntity.getId());
                categoryAdapter.setCategoryList(categories);

                // The followed category goes through refreshAttentionGroupList for its login and
                // empty handling; others read the cache, where a missing id gives null and so an
                // empty list.
                if (groupCategoryEntity.getId().equals(ATTENTION_CATEGORY_ID)) {
                    refreshAttentionGroupList();
                } else {
                    List<GroupEntity> groups = groupsByCategory.get(groupCategoryEntity.getId());
                    groupAdapter.setGroupList(groups);
                }
            }
        });

        // Opens the detail page with the group's plain name and gid.
        groupAdapter.setOnItemClickListener((adapter, view1, position) -> {
            Object obj  = adapter.getItem(position);
            if (obj instanceof GroupEntity) {
                GroupEntity category = (GroupEntity) obj;
                PageNavigator.openGroupDetailsPage(activity, category.getName(), category.getGid());
            }
        });
    }

    private void initHeaderViews(View view) {

        searchLayout = view.findViewById(R.id.llTabHomeHeadSearch);
        searchText = view.findViewById(R.id.tvTabHomeHeadSearch);

        notifyLayout = view.findViewById(R.id.rlTabHomeNotify);
        notifyText = view.findViewById(R.id.tvTabHomeMessageNotify);

        // Passes the current hot word; it is "" until refreshHotWord finds one in config.
        searchLayout.setOnClickListener(v -> PageNavigator.openSearchPage(activity, hotWord, 0));
        // Logged-out taps go to login. Otherwise the message page opens and a MessageEntity DELETE
        // event is posted, which onDbEvent handles by marking the badge dismissed and hiding it.
        notifyLayout.setOnClickListener(v -> {
            if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                PageNavigator.openLoginPage(activity);
                return;
            }

            PageNavigator.openMessageHomePage(activity, 0);

            EventEntity<MessageEntity> event = new EventEntity<>(MessageEntity.class, EventType.DELETE, new MessageEntity());
            EventManager.post(event);
        });
    }

    private void initRefreshLayout(View view) {
        refreshLayout = view.findViewById(R.id.smartRefreshGroupTabHomeCategoryGroupList);

        // Only pull-to-refresh is used; the group list has no paging.
        refreshLayout.setEnableLoadMore(false);

        // Pull-to-refresh empties both caches first, because requestGroupList appends to
        // categories instead of replacing it.
        refreshLayout.setOnRefreshListener(layout -> {
            categories.clear();
            groupsByCategory.clear();

            // Each request clears the refresh spinner when it finishes; if logged out,
            // requestAttentionGroupList does so at once.
            requestAttentionGroupList();
            requestGroupList();
        });
    }

    /**
     * Header first, then the refresh layout, which requestAttentionGroupList may use, then the
     * lists; the empty view is created last.
     */
    private void initViews(View view) {
        LogController.logInfoWithTag(TAG, "initView()");
        initHeaderViews(view);
        initRefreshLayout(view);
        initRecyclerViews(view);
        emptyView = createEmptyView();
    }

    /**
     * Chooses the empty view by state: logged out shows the login prompt, logged in with no
     * followed groups shows the follow prompt, otherwise the cached list is shown with no new
     * empty view.
     */
    private void refreshAttentionGroupList() {
        LogController.logInfoWithTag(TAG, "refreshAttentionGroupListView()");
        List<GroupEntity> groups = groupsByCategory.get(ATTENTION_CATEGORY_ID);

        if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
            groupAdapter.setGroupList(groups);
            groupAdapter.setEmptyView(showEmptyView(EMPTY_TYPE_NO_LOGIN));
        } else if (null == groups || groups.isEmpty()) {
            groupAdapter.setGroupList(groups);
            groupAdapter.setEmptyView(showEmptyView(EMPTY_TYPE_NO_ATTENTION));
        } else {
            groupAdapter.setGroupList(groups);
        }

    }

    private void refreshGroupListView() {
        LogController.logInfoWithTag(TAG, "refreshGroupListView()");
        // Both request callbacks end here, so this guard stops redraws after the activity begins
        // finishing.
        if (activity.isFinishing()) {
            return;
        }
        // When the followed category is selected the category list is re-set as well, so
        // categories rebuilt by a request reach the screen; otherwise only the group list is
        // redrawn from the cache.
        if (selectedCategoryId.equals(ATTENTION_CATEGORY_ID)) {
            categoryAdapter.setSelectedCategoryId(ATTENTION_CATEGORY_ID);
            categoryAdapter.setCategoryList(categories);
            refreshAttentionGroupList();
        } else {
            groupAdapter.setGroupList(groupsByCategory.get(selectedCategoryId));
        }
    }


    /**
     * An empty config value keeps the field "" and leaves the search text as it was.
     */
    private void refreshHotWord() {
        hotWord = ConfigManager.getInstance().getString("key_tab_home_hotword", "");
        if (!TextUtils.isEmpty(hotWord)) {
            searchText.setText(hotWord);
        }
    }

    /**
     * Hides the badge when logged out or when the stored new-message count is 0; otherwise shows
     * the count formatted by formatCountDisplay.
     */
    private void refreshMessageView() {
        if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
            notifyText.setVisibility(View.GONE);
            return;
        }
        int mainCount = ConfigManager.getInstance().getInt("key_new_message_total_count", 0);
        LogController.debugWithTag("GroupTabHomeFragment", "refreshMessageView()  mainCount=" + mainCount);
        if (mainCount == 0) {
            notifyText.setVisibility(View.GONE);
        } else {
            notifyText.setVisibility(View.VISIBLE);
            notifyText.setText(
                    CommonUtils.formatCountDisplay(99, mainCount)
            );
        }

    }

    /**
     * Sends follow when the group is unfollowed and unfollow when it is followed. The entity is
     * not changed here; on success the same object is posted, still holding its old follow state,
     * which updateGroupFollowState reads to decide the direction.
     */
    private void requestFollowGroup(GroupEntity groupEntity) {
        if (null == groupEntity || TextUtils.isEmpty(groupEntity.getGid())) {
            LogController.warnWithTag("GroupTabHomeFragment", "requestGroupAttention() groupEntity is null or gid is null.");
            return;
        }

        // The loading indicator appears in onStart and is hidden in onCompleted.
        groupRequest.requestBBSFollow(!groupEntity.isFollow(), FollowRequest.FollowType.GROUP, groupEntity.getGid(), new RequestManager.RequestCallback() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult response, boolean isCache, Object object) {
                EventEntity<GroupEntity> event = new EventEntity<>(GroupEntity.class, EventType.UPDATE, groupEntity);
                EventManager.post(event);
            }

            @Override
            public void onFailure(int dataSource, int code, String message, Object object) {
                ToastUtils.showToast(activity, "[" + code + "]" + message);
            }

            @Override
            public void onError(int dataSource, String message, Object object) {
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }
        });
    }

    /**
     * Adds categories to the existing list without clearing it, which is why refresh and login
     * events clear both caches before calling it.
     */
    private void requestGroupList() {
        LogController.logInfoWithTag(TAG, "requestGroupList()");
        groupRequest.requestBBSGroupList(new RequestManager.RequestCallback<GroupListRsp>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<GroupListRsp> response, boolean isCache, Object object) {
                if (!activity.isFinishing()) {
                    if (null != response && null != response.getData()) {
                        GroupListRsp groupListRsp = response.getData();
                        if (null != groupListRsp.getGroupCategoryList() && !groupListRsp.getGroupCategoryList().isEmpty()) {
                            for (GroupCategoryEntity categoryEntity : groupListRsp.getGroupCategoryList()) {
                                if (null != categoryEntity && !TextUtils.isEmpty(categoryEntity.getId())) {
                                    // Id "0" is kept even with no groups; any other category is
                                    // kept only if it has at least one group, and entries with a
                                    // null or empty id are dropped.
                                    if (categoryEntity.getId().equals(ATTENTION_CATEGORY_ID) ||
                                            (null != categoryEntity.getGroupList() && !categoryEntity.getGroupList().isEmpty())) {
                                        categories.add(categoryEntity);
                                    }
                                }
                            }

                            // Rebuilds the cache from the whole categories list, so the "0" entry
                            // here overwrites whatever addAttentionCategory stored under that key,
                            // and the later of the two writes wins.
                            for (GroupCategoryEntity categoryEntity : categories) {
                                groupsByCategory.put(categoryEntity.getId(), categoryEntity.getGroupList());
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int dataSource, int code, String message, Object object) {
                ToastUtils.showToast(activity, "[" + code + "]" + message);
            }

            @Override
            public void onError(int dataSource, String message, Object object) {

            }

            @Override
            public void onCompleted() {
                refreshLayout.finishRefresh();
                refreshGroupListView();
            }
        });
    }

    /**
     * Logged out, no request is sent: an empty followed category is added and the view redraws at
     * once. Each outcome in the callback also adds the category, with null unless there are
     * groups.
     */
    private void requestAttentionGroupList() {

        if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
            refreshLayout.finishRefresh();
            addAttentionCategory(null);
            refreshGroupListView();
            return;
        }

        groupRequest.requestBBSUserFollowGroupList(new RequestManager.RequestCallback<UserFollowGroupListRsp>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<UserFollowGroupListRsp> response, boolean isCache, Object object) {
                if (null != response && null != response.getData()) {
                    UserFollowGroupListRsp followGroupListRsp = response.getData();
                    if (null == followGroupListRsp.getGroupList() || followGroupListRsp.getGroupList().isEmpty()) {
                        addAttentionCategory(null);
                    } else {
                        addAttentionCategory(followGroupListRsp.getGroupList());
                    }
                } else {
                    addAttentionCategory(null);
                }

            }

            @Override
            public void onFailure(int dataSource, int code, String message, Object object) {
                // A failure still adds the followed category, with null groups, so index 0 stays
                // reserved for it.
                addAttentionCategory(null);
                ToastUtils.showToast(activity, "[" + code + "]" + message);
            }

            @Override
            public void onError(int dataSource, String message, Object object) {

            }

            @Override
            public void onCompleted() {
                refreshLayout.finishRefresh();
                refreshGroupListView();
            }
        });
    }

    /**
     * When the fragment is not attached the view is returned unchanged, because getResources needs
     * an attached fragment.
     */
    private View showEmptyView(int emptyType) {
        if (!isAdded()) {
            return emptyView;
        }
        switch (emptyType) {
            case EMPTY_TYPE_NO_ATTENTION:
                emptyImage.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);
                emptyButton.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.mipmap.icon_emptyview_no_data);
                emptyImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                emptyText.setText(getResources().getString(R.string.emptyview_no_attention));
                emptyButton.setText("去关注");
                // Taps the category at position 1, the first one after the followed entry at index
                // 0; if that row has no bound view, getViewByPosition returns null and nothing
                // happens.
                emptyButton.setOnClickListener(view -> {
                    View categoryItemView = categoryAdapter.getViewByPosition(1, R.id.rlGroupTabHomeCategoryNameRoot);
                    if (categoryItemView != null) {
                        categoryItemView.performClick();
                    }
                });
                break;
            case EMPTY_TYPE_NO_LOGIN:
                emptyImage.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);
                emptyButton.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.mipmap.icon_emptyview_no_data);
                emptyImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                emptyText.setText(getResources().getString(R.string.emptyview_no_login));
                emptyButton.setText("去登录");
                emptyButton.setOnClickListener(view -> {
                    PageNavigator.openLoginPage(activity);
                });
                break;
        }
        return emptyView;
    }

    /**
     * Adjusts the cached copy of the group in its own category, found with contains and indexOf,
     * so it depends on GroupEntity equality. The posted entity holds the state before the click:
     * with isFollow false and followCount 5, the cached entry becomes followed with 6; with
     * isFollow true and followCount 0, it becomes unfollowed and stays at 0.
     */
    private void updateGroupFollowState(GroupEntity groupEntity) {
        LogController.logInfoWithTag(TAG, "updateGroupAttentionData()  groupEntity = " + (null == groupEntity ? "" : groupEntity.toString()));
        if (null != groupEntity && null != groupsByCategory && !groupsByCategory.isEmpty()) {
            List<GroupEntity> groupList = groupsByCategory.get(groupEntity.getGroupCategoryId());
            if (null != groupList && !groupList.isEmpty() && groupList.contains(groupEntity)) {
                int index = groupList.indexOf(groupEntity);
                if (!groupEntity.isFollow()) {
                    // 点击后变成取消关注状态
                    groupList.get(index).setFollowCount(groupEntity.getFollowCount() + 1);
                    groupList.get(index).setFollow(true);
                } else {
                    // 点击后变成关注状态
                    if (groupEntity.getFollowCount() <= 0) {
                        groupList.get(index).setFollowCount(0);
                    } else {
                        groupList.get(index).setFollowCount(groupEntity.getFollowCount() - 1);
                    }
                    groupList.get(index).setFollow(false);
                }

                // 更新列表
                if (!selectedCategoryId.equals(ATTENTION_CATEGORY_ID) && selectedCategoryId.equals(groupEntity.getGroupCategoryId())) {
                    groupAdapter.setGroupList(groupList);
                    groupAdapter.notifyDataSetChanged();
                }


            }
        }
    }

    /**
     * Builds the "0" category from the given list, which may be null.
     */
    private void addAttentionCategory(List<GroupEntity> groupEntities) {
        LogController.logInfoWithTag(TAG, "addAttentionGroupTab() groupList = " + (null == groupEntities ? "" : groupEntities.size()));
        GroupCategoryEntity attentionCategory = new GroupCategoryEntity();
        attentionCategory.setId(ATTENTION_CATEGORY_ID);
        attentionCategory.setName("已关注");
        attentionCategory.setGroupList(groupEntities);

        // If index 0 is not already the followed category it is inserted at index 0, shifting the
        // rest; otherwise it is replaced there, so repeated calls never add a second head entry.
        if (categories.isEmpty() || !categories.get(0).getId().equals(ATTENTION_CATEGORY_ID)) {
            categories.add(Integer.valueOf(ATTENTION_CATEGORY_ID), attentionCategory);
        } else {
            categories.set(Integer.valueOf(ATTENTION_CATEGORY_ID), attentionCategory);
        }

        // Stores the same list that the category holds, so later removals in onDbEvent change
        // both.
        groupsByCategory.put(ATTENTION_CATEGORY_ID, groupEntities);
    }


    @Override
    protected void loadData() {
        initData();
    }

    @Override
    protected void bindViews() {
        // With no rootView, no views are bound and later calls that use them would find null
        // fields.
        if (null != rootView) {
            initViews(rootView);
        }

    }

    @Override
    protected void onDbEvent(EventEntity event) {
        super.onDbEvent(event);
        if (null == event || null == event.getCls() || null == event.getType()) {
            return;
        }

        // A login state change or logout clears both caches and reloads both lists, so categories
        // are not appended twice.
        if (event.getCls() == LoginUserInfoEntity.class) {
            if (event.getType() == EventType.USER_LOGIN_STATUS_UPDATE || event.getType() == EventType.USER_LOGOUT) {
                categories.clear();
                groupsByCategory.clear();
                requestGroupList();
                requestAttentionGroupList();
            }
        } else if (event.getCls() == MessageEntity.class) {
            // DELETE comes from a tap on the message entry; the dismissed flag keeps the badge
            // hidden when the tab is shown again.
            if (event.getType() == EventType.DELETE) {
                messageDismissed = true;
                notifyText.setVisibility(View.GONE);
            } else if (event.getType() == EventType.UPDATE) {
                // UPDATE clears the dismissal; the badge is redrawn only while the tab is visible,
                // and onHiddenChanged redraws it later otherwise.
                messageDismissed = false;
                if (hidden) {
                    return;
                }
                if (!messageDismissed) {
                    refreshMessageView();
                }
            }
        } else if (event.getCls() == String.class) {
            if (event.getType() == EventType.UPDATE) {
                refreshHotWord();
            }
        } else if (event.getCls() == GroupEntity.class) {
            if (event.getType() == EventType.UPDATE) {
                Object object = event.getFirst();
                if (object instanceof GroupEntity) {
                    GroupEntity groupEntity = (GroupEntity) object;

                    // Updates the group's own category first, then the followed list below.
                    updateGroupFollowState(groupEntity);

                    // 已关注中添加或删除此项
                    List<GroupEntity> groupList = groupsByCategory.get(ATTENTION_CATEGORY_ID);
                    // Skipped when no followed list is cached, for example when the user is logged
                    // out and the list is null.
                    if (null != groupList) {
                        if (groupList.contains(groupEntity)) {
                            groupList.remove(groupList.indexOf(groupEntity));
                        } else {
                            requestAttentionGroupList();
                        }

                        // Redraws at once only when the followed category is selected; a refetch
                        // redraws again when it completes.
                        if (selectedCategoryId.equals(ATTENTION_CATEGORY_ID)) {
                            groupAdapter.setGroupList(groupList);
                            groupAdapter.notifyDataSetChanged();
                        }


                    }
                }
            }
        }


    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored before any view or request code runs, since all of them use this activity.
        activity = (YGHomeActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogController.logInfoWithTag(TAG, "onCreate() ");
        // Gives the base class the layout from which rootView comes for bindViews.
        setLayoutId(R.layout.layout_fragment_group_tab_home);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogController.logInfoWithTag(TAG, "onHiddenChanged （） hidden = " + hidden);
        // Keeps the visibility for onDbEvent; when shown again the badge is refreshed unless it
        // was dismissed.
        this.hidden = hidden;
        if (!hidden) {
            if (!messageDismissed) {
                refreshMessageView();
            }
        }
    }
}
