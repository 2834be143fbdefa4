/*
 * Shows the user's system notices as a paged list inside MessageHomeActivity, fetched with
 * RequestManager.requestMessageSystemList; tapping a row opens its target URL. The loading,
 * paging, footer and empty-view logic follows the same path as the interactive list. reload resets
 * the page to 1 for refresh, for showing the fragment while needsRefresh is set, and for retry.
 * The callback appends non-empty pages and advances page, or adds a footer and disables load-more
 * on an empty one. onCompleted stops both animations and picks the no-data or retry empty view
 * from lastLoadSucceeded. Each row shows only the notice's title, content and relative time.
 */
package com.gallezo.youguo.ui.message.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gallezo.youguo.BaseFragment;
import com.gallezo.youguo.R;
import com.gallezo.youguo.entity.common.MessageEntity;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.manager.RouteManager;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.message.MessageSystemListRsp;
import com.gallezo.youguo.util.DateUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.ui.message.MessageHomeActivity;
import com.gallezo.youguo.widget.EmptyView;
import com.gallezo.youguo.widget.FooterView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MessageSystemFragment extends BaseFragment {


    /**
     * The one EmptyView instance that buildEmptyView reuses across the loading, no-data and retry
     * states.
     */
    private EmptyView emptyView;

    private static final String TAG = "MessageSystemFragment";


    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MessageSystemAdapter adapter;
    private RequestManager repository;

    /**
     * Next page to request, starting at 1. It advances only on a non-empty response, so after
     * three non-empty pages it is 4, and an empty or failed load-more is requested again; a
     * failed refresh goes back to the page reached before it.
     */
    private int page = 1;
    /**
     * Holds the page from before the last reload, so a failed refresh can restore it.
     */
    private int pageBeforeRefresh = 1;
    private MessageHomeActivity activity;
    private ArrayList<MessageEntity> messages = new ArrayList<>();
    /**
     * True until the first request finishes, so onHiddenChanged reloads only while nothing has
     * loaded yet.
     */
    private boolean needsRefresh = true;
    /**
     * onSuccess sets this to true and onFailure to false; onCompleted reads it to choose between
     * the no-data view and the retry view.
     */
    private boolean lastLoadSucceeded = true;

    /**
     * 页尾
     */
    private FooterView footerView;

    @Override
    protected void loadData() {
        // The RequestManager must exist before requestList runs, since every request goes through
        // it.
        createRepository();
    }

    @Override
    protected void bindViews() {
        if (rootView != null) {
            setupViews(rootView);
        }
    }

    /**
     * 添加页尾
     */
    private void addFooter() {
        LogController.logInfoWithTag(TAG, "addFooterView() ");
        if (footerView == null) {
            footerView = new FooterView(activity);
        }

        // Skips adding when getFooterLayoutCount() is already positive, so repeated empty pages don't stack footers.
        if (adapter.getFooterLayoutCount() > 0) return;
        adapter.addFooterView(footerView);
        // Load-more is disabled only when the footer is newly added, which shows that the last
        // page came back empty.
        refreshLayout.setEnableLoadMore(false);
    }

    /**
     * 删除页尾
     */
    private void removeFooter() {
        LogController.logInfoWithTag(TAG, "deleteFooterView() ");
        // Turned on whenever a page has rows, even if no footer exists yet.
        refreshLayout.setEnableLoadMore(true);
        if (footerView == null) return;

        if (adapter.getFooterLayoutCount() > 0) {
            adapter.removeFooterView(footerView);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host is a MessageHomeActivity.
        activity = (MessageHomeActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogController.logInfoWithTag(TAG, "onCreate() ");
        setLayoutId(R.layout.fragment_message_system_layout);
    }

    public static MessageSystemFragment newInstance(Bundle args) {
        MessageSystemFragment fragment = new MessageSystemFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void createRepository() {
        repository = new RequestManager();
    }

    private void showLoadingState() {
        if (isAdded())
            adapter.setEmptyView(buildEmptyView(EmptyView.TYPE_LOADING, "", "", null));
    }

    private void initRecycler(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rvMessageHomeSystemList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

        recyclerView.setLayoutManager(layoutManager);

        adapter = new MessageSystemAdapter(activity);
        recyclerView.setAdapter(adapter);

        // Items that aren't MessageEntity, including null, are ignored. A message opens its target
        // URL through RouteManager.
        adapter.setOnItemClickListener((adapter1, view1, position) -> {
            Object object = adapter1.getItem(position);
            if (object instanceof MessageEntity) {
                MessageEntity messageEntity = (MessageEntity) object;
                RouteManager.openUrl(activity, messageEntity.getTargetUrl());
            }
        });
    }

    private void initRefresh(View rootView) {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smartRefreshMessageSystemHome);
        // Load-more continues from the current page without changing it, while refresh goes
        // through reload and starts again at page 1.
        refreshLayout.setOnLoadMoreListener((layout) -> requestList());
        refreshLayout.setOnRefreshListener((layout) -> reload());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment reloads it only while needsRefresh is still set.
        if (!hidden && needsRefresh) {
            reload();
        }
    }

    /**
     * initRecycler must run before showLoadingState, which uses its adapter.
     */
    private void setupViews(View view) {
        initRefresh(view);
        initRecycler(view);
        showLoadingState();
    }

    private void reload() {
        // Trace: a refresh made at page 5 stores 5 and requests page 1.
        pageBeforeRefresh = page;
        page = 1;
        requestList();
    }

    private void requestList() {
        repository.requestMessageSystemList(page, new RequestManager.RequestCallback<MessageSystemListRsp>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<MessageSystemListRsp> result, boolean fromCache, Object tag) {
                // Set before the early return, so a null result still leads onCompleted to the no-data
                // view.
                lastLoadSucceeded = true;
                // An ignored null result still counts as success, so the no-data view follows.
                if (activity.isFinishing() || result == null)
                    return;

                MessageSystemListRsp data = result.getData();
                // Dropping the old rows here means a refresh doesn't add its page 1 after them.
                if (page == 1) {
                    messages.clear();
                    adapter.setNewData(messages);
                }
                // Empty or missing data leaves page unchanged, so the next load-more asks for the
                // same page.
                if (data != null && data.getMsgList().size() > 0) {
                    page++;
                    removeFooter();
                    messages.addAll(data.getMsgList());

                } else {
                    addFooter();
                }

                // Passes the full accumulated list, which the adapter copies into its own list.
                adapter.updateData(messages);
            }

            @Override
            public void onFailure(int code, int errorCode, String errorMsg, Object tag) {
                lastLoadSucceeded = false;
                // A failed refresh keeps the rows on screen, so the page they reached is restored.
                if (page == 1) {
                    // Trace: page 4 before the refresh, then page 1 fails, so page is 4 again.
                    page = pageBeforeRefresh;
                }
                ToastUtils.showToast(activity, "[" + errorCode + "]" + errorMsg);

                // Load-more stays off when there are no rows, which leaves the retry button as the
                // way to load again.
                if (adapter != null && adapter.getData().size() <= 0) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }
            }

            @Override
            public void onError(int code, String errorMsg, Object tag) {

            }

            // Request finished: stop the refresh animations and set the empty state
            @Override
            public void onCompleted() {
                // needsRefresh is cleared after a failure too, so showing the fragment again won't
                // retry on its own.
                needsRefresh = false;
                refreshLayout.finishLoadMore(0);
                refreshLayout.finishRefresh(0);
                // getResources throws once the fragment is detached, so the empty-view update
                // stops here.
                if (!isAdded())
                    return;
                if (lastLoadSucceeded) {
                    adapter.setEmptyView(buildEmptyView(EmptyView.TYPE_NO_CONTENT, getResources().getString(R.string.emptyview_no_data),
                            "", null));
                } else {
                    adapter.setEmptyView(buildEmptyView(EmptyView.TYPE_NO_NETWORK, "",
                            getResources().getString(R.string.emptyview_no_network_with_guide), v -> reload()));
                }
            }

        });
    }

    private EmptyView buildEmptyView(int type, String content, String buttonContent, View.OnClickListener onClickListener) {
        // The view is created once and rebuilt from its own builder on every call.
        if (null == emptyView)
            emptyView = new EmptyView.Builder(activity).build();

        emptyView = emptyView
                .getEmptyViewBuilder()
                .setType(type)
                .setContent(content)
                .setActionButton(buttonContent, onClickListener).build();
        return emptyView;
    }

    /**
     * Binds each MessageEntity to view_message_home_system_list_item using only its title, content
     * and creation time.
     */
    static class MessageSystemAdapter extends BaseQuickAdapter<MessageEntity, BaseViewHolder> {

        private Activity context;
        private List<MessageEntity> items = new ArrayList<>();

        public MessageSystemAdapter(Activity context) {
            super(R.layout.view_message_home_system_list_item);
            this.context = context;
            // Binds the adapter to its own items list from the start.
            setNewInstance(items);
        }

        @Override
        protected void convert(BaseViewHolder helper, MessageEntity item) {
            if (item == null) return;

            helper.setText(R.id.tvMessageHomeSystemTitleItem, item.getTitle());
            helper.setText(R.id.tvMessageHomeSystemDescItem, item.getContent());
            // The time is formatted by DateUtils.formatRelativeTime.
            helper.setText(R.id.tvMessageHomeSystemTimeItem, DateUtils.formatRelativeTime(item.getCreatTime()));


        }

        public void updateData(List<MessageEntity> data) {
            if (items == null) {
                items = new ArrayList<>();
            }
            // The items instance is kept and refilled, and an empty or null argument leaves the
            // list empty.
            items.clear();
            if (data != null && data.size() > 0) {
                items.addAll(data);
            }
            setList(items);
        }


    }


}
