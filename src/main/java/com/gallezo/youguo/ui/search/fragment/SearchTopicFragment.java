/*
 * Shows topics that match a search keyword as a paged list inside SearchActivity, with
 * pull-to-refresh and load-more; tapping a row opens that topic's page. bindViews wires up the
 * refresh layout, the list and a loading empty view. loadData creates the RequestManager, reads
 * the keyword and calls lazyLoad, which requests only once the fragment is initialized, visible
 * and has needLoad set. Each reply is checked against the page and keyword captured when the
 * request was sent, appended to topics, and copied into TopicAdapter's own list. pageIndex,
 * pageBeforeRefresh and lastRequestOk carry state from the request to its callbacks.
 */
package com.gallezo.youguo.ui.search.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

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
import com.gallezo.youguo.response.search.SearchTopicListRsp;
import com.gallezo.youguo.entity.bbs.TopicEntity;
import com.gallezo.youguo.ui.search.SearchActivity;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.widget.EmptyView;
import com.gallezo.youguo.widget.FooterView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchTopicFragment extends BaseLazyFragment implements SearchActivity.SearchListener {
    private static final String TAG = "SearchTopicFragment";

    private String keyword;
    /**
     * Updated only by onSuccess (true) and onFailure (false). onCompleted() reads it to choose the
     * empty view.
     */
    private boolean lastRequestOk = true;
    private boolean initialized;
    /**
     * Starts true, so the first lazyLoad from setupData sends a request without going through
     * refresh(). refresh, onSearch and load-more set it again, and lazyLoad clears it.
     */
    private boolean needLoad = true;
    private RecyclerView recyclerView;
    private TopicAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private FooterView footerView;
    private EmptyView emptyView;
    private RequestManager repository;
    /**
     * 1-based page to request next. It advances only after a non-empty page, so an empty page is
     * requested again at the same index. A failed refresh restores it.
     */
    private int pageIndex = 1;
    /**
     * Saved by refresh() and restored by onFailure when page 1 fails. For example, if pageIndex is
     * 3 and a refresh fails, it goes back to 3; onSearch sets it to 1 instead.
     */
    private int pageBeforeRefresh = 1;
    /**
     * Holds all topics loaded for the current keyword across pages; it is cleared when a page-1
     * reply is applied and copied into the adapter by setTopics.
     */
    private ArrayList<TopicEntity> topics = new ArrayList<>();
    private SearchActivity activity;

    /**
     * Ends paging: it attaches the footer once and disables load-more, and does nothing if a
     * footer is already attached.
     */
    private void addFooterView() {
        LogController.infoWithTag(TAG, "addFooterView() ");

        if (footerView == null) {
            footerView = new FooterView(activity);
        }

        if (adapter.getFooterLayoutCount() > 0) {
            return;
        }

        refreshLayout.setEnableLoadMore(false);
        adapter.addFooterView(footerView);
    }

    /**
     * After a non-empty page it re-enables load-more and removes the footer if attached. If no
     * footer was ever created, it returns without touching load-more.
     */
    private void deleteFooterView() {
        LogController.infoWithTag(TAG, "deleteFooterView() ");

        if (footerView == null) {
            return;
        }

        refreshLayout.setEnableLoadMore(true);

        if (adapter.getFooterLayoutCount() > 0) {
            adapter.removeFooterView(footerView);
        }
    }

    public static SearchTopicFragment newInstance(Bundle arguments) {
        SearchTopicFragment fragment = new SearchTopicFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * A bundle without the key gives an empty string, which lazyLoad treats as nothing to search
     * for.
     */
    private void readArguments() {
        Bundle bundle = getArguments();

        if (bundle != null) {
            keyword = bundle.getString("search_keyword", "");

            LogController.infoWithTag(TAG, "initData() mKeyWord = " + keyword);
        }
    }

    /**
     * initialized must be set before lazyLoad, or lazyLoad returns without requesting.
     * pageBeforeRefresh stays 1 here because refresh() is not used.
     */
    private void setupData() {
        LogController.infoWithTag(TAG, "initData()");

        repository = new RequestManager();
        initialized = true;

        readArguments();

        lazyLoad();
    }

    private void initEmptyView() {
        if (isAdded()) {
            adapter.setEmptyView(buildEmptyView(EmptyView.TYPE_LOADING, "", "", null));
        }
    }

    private void initRecyclerView(View view) {
        LogController.infoWithTag(TAG, "initRecyclerView()");

        recyclerView = view.findViewById(R.id.rvSearchTopicTab);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        adapter = new TopicAdapter(activity);
        recyclerView.setAdapter(adapter);

        // Clicks on positions whose item is missing or not a TopicEntity are ignored; otherwise
        // the topic page opens with the topic's name and id.
        adapter.setOnItemClickListener((adapter1, itemView, position) -> {
            Object object = adapter1.getItem(position);

            if (object == null) {
                return;
            }

            if (!(object instanceof TopicEntity)) {
                return;
            }

            TopicEntity topic = (TopicEntity) object;

            PageNavigator.openTopicDetailsPage(activity, topic.getName(), topic.getId());
        });
    }

    private void initRefreshView(View v) {
        LogController.infoWithTag(TAG, "initSmartRefreshView()");

        refreshLayout = v.findViewById(R.id.smartRefreshSearchTopicTab);
        // Load-more calls requestTopicList directly, skipping lazyLoad's guards, and leaves
        // needLoad true until the next lazyLoad call.
        refreshLayout.setOnLoadMoreListener(layout -> {
            needLoad = true;

            requestTopicList();
        });
        refreshLayout.setOnRefreshListener(layout -> refresh());
    }

    private void initView(View v) {
        LogController.infoWithTag(TAG, "initView()");

        activity.addSearchListener(this);

        initRefreshView(v);

        initRecyclerView(v);

        initEmptyView();
    }

    /**
     * 从第一页重新加载
     */
    private void refresh() {
        // pageIndex is saved before the reset so a failed page-1 reply can restore it; needLoad is
        // forced true so lazyLoad sends the request.
        pageBeforeRefresh = pageIndex;
        pageIndex = 1;
        needLoad = true;

        lazyLoad();
    }

    /**
     * 请求话题
     */
    private void requestTopicList() {
        LogController.infoWithTag(TAG, "requestSearchTopicList() ");

        // Blank or whitespace-only keywords stop here with a toast, and both indicators are
        // finished so neither spinner is left running.
        if (keyword == null || TextUtils.isEmpty(keyword.trim())) {
            ToastUtils.showToast(activity, "请输入关键字");

            refreshLayout.finishLoadMore(0);
            refreshLayout.finishRefresh();
            return;
        }

        LogController.infoWithTag(TAG, "requestSearchTopicList() mKeyWord = " + keyword);

        // The page and keyword are captured at send time. For example, if a page-2 reply for an
        // old keyword arrives after onSearch has set a new keyword and page 1, both checks fail
        // and the reply is dropped.
        final int requestPage = pageIndex;
        final String requestKeyword = keyword;

        repository.requestSearchTopicList(keyword, pageIndex
                , new RequestManager.RequestCallback<SearchTopicListRsp>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {
                        // Stops both indicators, then picks the empty view from lastRequestOk. The
                        // no-results view here has no action button, and the no-network view
                        // retries through refresh().
                        refreshLayout.finishLoadMore(0);
                        refreshLayout.finishRefresh(0);

                        if (isAdded()) {
                            if (lastRequestOk) {
                                EmptyView emptyView = buildEmptyView(
                                        EmptyView.TYPE_NO_SEARCH
                                        , getResources().getString(R.string.emptyview_no_search)
                                        , ""
                                        , null);
                                adapter.setEmptyView(emptyView);
                            } else {
                                EmptyView emptyView = buildEmptyView(EmptyView.TYPE_NO_NETWORK
                                        , ""
                                        , getResources().getString(R.string.emptyview_no_network_with_guide)
                                        , new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                refresh();
                                            }
                                        });
                                adapter.setEmptyView(emptyView);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(ApiRequest request, ApiResult<SearchTopicListRsp> apiResult, boolean fromCache, Object tag) {

                        // This is set before the finishing and page/keyword checks, so a reply
                        // that is dropped still counts as a success for the next empty view.
                        lastRequestOk = true;

                        if (activity.isFinishing()) {
                            return;
                        }

                        // A reply for a page or keyword that is no longer current is ignored.
                        if (requestPage != pageIndex || !requestKeyword.equals(keyword)) {
                            return;
                        }

                        if (apiResult == null) {

                            return;
                        }

                        SearchTopicListRsp searchTopicListRsp = apiResult.getData();

                        // Clearing on page 1 before the empty check means a keyword with no
                        // results empties the screen.
                        if (pageIndex == 1) {
                            topics.clear();
                            adapter.setNewData(topics);
                        }

                        // A missing body or empty list leaves pageIndex unchanged and disables
                        // load-more through the footer. Otherwise pageIndex advances and the rows
                        // are appended.
                        if (searchTopicListRsp == null || searchTopicListRsp.getTopicList().size() <= 0) {

                            addFooterView();

                        } else {
                            pageIndex++;

                            deleteFooterView();

                            topics.addAll(searchTopicListRsp.getTopicList());
                        }

                        // Hands the whole accumulated list to the adapter, which copies it and
                        // redraws all rows.
                        adapter.setTopics(topics);
                    }

                    @Override
                    public void onFailure(int errorType, int errorCode, String errorMessage, Object tag) {
                        lastRequestOk = false;
                        // A failed refresh keeps the rows on screen, so the page they reached is restored.
                        if (pageIndex == 1) {
                            pageIndex = pageBeforeRefresh;
                        }

                        ToastUtils.showToast(activity, "[" + errorCode + "]" + errorMessage);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, Object tag) {

                    }
                });
    }

    /**
     * 创建空View
     */
    private EmptyView buildEmptyView(int type, String content, String guide, View.OnClickListener listener) {

        if (emptyView == null) {
            emptyView = new EmptyView.Builder(activity).build();
        }

        emptyView = emptyView.getEmptyViewBuilder()
                .setType(type)
                .setContent(content)
                .setActionButton(guide, listener)
                .build();

        return emptyView;
    }

    /**
     * Starts the new keyword from page 1 with nothing to restore, and goes through lazyLoad so the
     * request waits until the fragment is set up and visible.
     */
    @Override
    public void onSearch(String keyword1) {
        keyword = keyword1;
        pageBeforeRefresh = 1;
        pageIndex = 1;
        needLoad = true;

        lazyLoad();
    }

    @Override
    protected void loadData() {
        setupData();
    }

    @Override
    protected void bindViews() {
        if (rootView != null) {
            initView(rootView);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        this.activity = (SearchActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutId(R.layout.fragment_search_topic_layout);
    }

    @Override
    protected void lazyLoad() {
        // Three guards must all pass: setup has finished, the fragment is visible, and a load is
        // pending. needLoad is cleared even when the keyword is empty and nothing is sent.
        if (!initialized) {
            return;
        }

        if (!isVisibleToUser) {
            return;
        }

        if (!needLoad) {
            return;
        }

        if (!TextUtils.isEmpty(keyword)) {
            requestTopicList();
        }

        needLoad = false;
    }

    /**
     * Keeps its own topics list, separate from the fragment's, and registers it with the base
     * adapter.
     */
    static class TopicAdapter extends BaseQuickAdapter<TopicEntity, BaseViewHolder> {

        private Activity activity;
        private List<TopicEntity> topics;

        public TopicAdapter(Activity activity) {
            super(R.layout.view_search_topic_list_item);

            topics = new ArrayList<>();

            this.activity = activity;

            setNewInstance(topics);
        }

        @Override
        protected void convert(BaseViewHolder holder, TopicEntity item) {

            if (item == null) {
                return;
            }

            // The title is the name passed through formatWithHighLight and Html.fromHtml, wrapped
            // in "# " and " #". The second line is the thread count followed by 讨论.
            holder.setText(R.id.tvSearchTopicItemTitle, "# " + Html.fromHtml(CommonUtils.formatWithHighLight(item.getName())) + " #");
            holder.setText(R.id.tvSearchTopicItemDiscussCount, item.getThreadCount() + "讨论");

        }

        /**
         * Copies topicList into the adapter's own list; a null or empty argument gives an empty
         * list.
         */
        public void setTopics(List<TopicEntity> topicList) {
            if (topics == null) {
                topics = new ArrayList<>();
            }

            topics.clear();

            if (topicList != null && topicList.size() > 0) {
                topics.addAll(topicList);
            }

            setList(topics);
        }
    }
}
