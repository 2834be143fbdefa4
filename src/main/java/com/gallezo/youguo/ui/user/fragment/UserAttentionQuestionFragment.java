/*
 * Shows the questions the user follows in a paged pull-to-refresh list, and requests one page at a
 * time while this page is visible. loadData runs initData, which creates the request manager and
 * goes through reloadQuestions into lazyLoad. Pull-to-refresh, the no-network retry button and
 * events passed to onDbEvent also call reloadQuestions, which resets page to 1, while load-more
 * asks for the current page. lazyLoad sends a request only when data is ready, the fragment is
 * visible and a reload is pending. Each reply is checked against the page it was sent for, then
 * appended to the shared questions list; it advances page and shows or hides the end footer.
 * onCompleted stops the animations and picks the empty view.
 */
package com.gallezo.youguo.ui.user.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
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
import com.gallezo.youguo.bbs.response.UserFollowQuestionListRsp;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.entity.bbs.QuestionEntity;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.widget.EmptyView;
import com.gallezo.youguo.widget.FooterView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户关注问题的Fragment
 */
public class UserAttentionQuestionFragment extends BaseLazyFragment {

    private static final String TAG = "UserAttentionQuestionFragment";

    /**
     * Set in onAttach. It is used for the adapter, the footer, navigation, toasts and the
     * finishing check in onSuccess.
     */
    private Activity activity;

    //数据请求
    private RequestManager bbsApi;

    private SmartRefreshLayout refreshLayout;

    /**
     * Created on first need and then reused. While it is attached as the adapter footer, load-more
     * stays off.
     */
    private FooterView footerView;
    private RecyclerView recyclerView;
    private QuestionListAdapter adapter;
    private EmptyView emptyView;
    /**
     * Holds every page received since the last reload. reloadQuestions keeps it; it is cleared
     * when page 1 arrives.
     */
    private final ArrayList<QuestionEntity> questions = new ArrayList<>();

    /**
     * Number of the next page to request. It only advances on a non-empty response (a failed
     * reload restores it): after pages 1 and 2 each return items, it is 3.
     */
    private int page = 1;
    /**
     * Holds page as it was just before the last reload. onFailure returns to this value when a
     * page 1 request fails.
     */
    private int pageBeforeRefresh = 1;
    /**
     * Starts true so that the first visible lazyLoad after initData sends a request. Reloads and
     * load-more set it to true, and lazyLoad clears it once a request is sent.
     */
    private boolean reloadPending = true;
    /**
     * Stays false until initData runs, which keeps lazyLoad from calling bbsApi before bbsApi is
     * created.
     */
    private boolean dataInitialized = false;
    /**
     * Written by onSuccess and onFailure and read in onCompleted to choose the empty view.
     */
    private boolean lastLoadSucceeded = true;

    public static UserAttentionQuestionFragment newInstance() {
        return new UserAttentionQuestionFragment();
    }

    //初始化数据
    private void initData() {
        LogController.logInfoWithTag(TAG, "initData()");
        bbsApi = new RequestManager();
        dataInitialized = true;
        reloadQuestions();
    }

    private void showLoadingState() {
        if (isAdded()) {
            // The loading view stays until onCompleted replaces it. Nothing is set while the
            // fragment is not attached.
            adapter.setEmptyView(buildEmptyView(EmptyView.TYPE_LOADING, "", "", null));
        }
    }

    private void initRecyclerView(View rootView) {
        LogController.logInfoWithTag(TAG, "initRecyclerView()");
        recyclerView = rootView.findViewById(R.id.rvUserAttentionQuestionTab);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        adapter = new QuestionListAdapter(activity);
        recyclerView.setAdapter(adapter);

        // 设置点击事件，进入问题详情页面
        adapter.setOnItemClickListener((adapter, itemView, position) -> {
            // getItem returns the row at the tapped position. The null and type checks skip any
            // other object before the details page opens with the question id.
            Object obj = adapter.getItem(position);
            if(obj == null) {
                return;
            }
            if(obj instanceof QuestionEntity) {
                QuestionEntity item = (QuestionEntity) obj;
                PageNavigator.openQuestionDetailsPage(activity, item.getQid());
            }
        });
    }

    private void initSmartRefreshView(View rootView) {
        LogController.logInfoWithTag(TAG, "initSmartRefreshView()");
        refreshLayout = rootView.findViewById(R.id.smartRefreshUserAttentionQuestionTab);
        // Unlike reloadQuestions, this keeps page. The request asks for the current page and its
        // rows are appended.
        refreshLayout.setOnLoadMoreListener((refreshLayout) -> {
            // Marks a load as pending so that lazyLoad passes its check. For example, with page at
            // 3, page 3 is requested, and a non-empty reply moves page to 4.
            reloadPending = true;
            lazyLoad();
        });
        // Pull-to-refresh restarts from page 1; the old rows stay until page 1 arrives.
        refreshLayout.setOnRefreshListener((refreshLayout) -> reloadQuestions());
    }

    private void initView(View rootView) {
        LogController.logInfoWithTag(TAG, "initView()");
        initSmartRefreshView(rootView);
        initRecyclerView(rootView);
        showLoadingState();
    }

    // 重新加载问题列表
    private void reloadQuestions() {
        // Saves page so that a failed refresh can restore it. With page at 3, pageBeforeRefresh
        // becomes 3 and page 1 is requested.
        pageBeforeRefresh = page;
        page = 1;
        reloadPending = true;
        lazyLoad();
    }

    // 请求关注问题列表
    private void requestQuestionList() {
        LogController.logInfoWithTag(TAG, "requestUserAttentionQuestionList() ");
        // Captures the page this request is for. onSuccess and onFailure compare it with page
        // again when the reply comes.
        final int requestPage = page;
        bbsApi.requestBBSUserFollowQuestionList(page, new RequestManager.RequestCallback<UserFollowQuestionListRsp>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<UserFollowQuestionListRsp> result, boolean fromCache, Object tag) {
                // Set before the finishing check, so onCompleted still sees a success even when the
                // activity is closing.
                lastLoadSucceeded = true;
                if (activity.isFinishing()) {
                    return;
                }

                if (result == null) {
                    return;
                }
                // A reply for a page that is no longer current is ignored.
                if (requestPage != page) {
                    // For example, a load-more for page 3 is in flight when a pull-to-refresh sets
                    // page to 1. The page 3 reply then arrives with requestPage 3 and page 1, and
                    // it is dropped.
                    return;
                }

                // A page 1 reply starts over: the shared list is emptied and handed to the adapter
                // before the new rows are added.
                if (page == 1) {
                    questions.clear();
                    adapter.setNewData(questions);
                }

                UserFollowQuestionListRsp rsp = result.getData();
                // A non-empty page advances page and removes the end footer. An empty or missing
                // payload leaves page as it is and adds the footer, which turns load-more off.
                // Example: page 2 returns 10 rows and page becomes 3; page 3 then returns none and
                // page stays 3.
                if (rsp != null && rsp.getQuestionList().size() > 0) {
                    page++;
                    removeFooterView();
                    questions.addAll(rsp.getQuestionList());
                } else {
                    addFooterView();
                }
                // Refills the adapter from the whole accumulated list, not from the new page
                // alone.
                adapter.setItems(questions);
            }

            @Override
            public void onFailure(int errorKind, int code, String error, Object tag) {
                lastLoadSucceeded = false;
                // A failed refresh keeps the rows on screen, so the page they reached is restored.
                if (page == 1 && requestPage == 1) {
                    page = pageBeforeRefresh;
                }
                // The toast puts the code in brackets in front of the message.
                ToastUtils.showToast(activity, "[" + code + "]" + error);
                // setEnableLoadMore gets false when the adapter holds no rows and true otherwise. This matches
                // addFooterView (false) and removeFooterView (true).
                if (adapter != null && adapter.getData().size() <= 0) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }
            }

            @Override
            public void onError(int errorKind, String error, Object tag) {
            }

            @Override
            public void onCompleted() {
                // Both animations are ended with no delay, whichever of load-more or refresh
                // started the request.
                refreshLayout.finishLoadMore(0);
                refreshLayout.finishRefresh(0);
                // getResources needs an attached fragment, so the empty view is replaced only
                // while isAdded is true.
                if (isAdded()) {
                    if (lastLoadSucceeded) {
                        adapter.setEmptyView(buildEmptyView(EmptyView.TYPE_NO_CONTENT, "暂无关注的问题", "", null));
                    } else {
                        // The retry button calls reloadQuestions, which restarts from page 1
                        // through lazyLoad.
                        adapter.setEmptyView(buildEmptyView(EmptyView.TYPE_NO_NETWORK, "",
                                getResources().getString(R.string.emptyview_no_network_with_guide),
                                v -> reloadQuestions()));
                    }
                }
            }

        });
    }

    // 按类型构建空视图
    private EmptyView buildEmptyView(int type, String title, String content, View.OnClickListener listener) {
        // One EmptyView is created lazily. Each later call rebuilds it from its own builder and
        // replaces the field. title goes to setContent and content becomes the action button
        // label.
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

    // 添加底部View
    private void addFooterView() {
        LogController.logInfoWithTag(TAG, "addFooterView() ");
        if (footerView == null) {
            // The same footer instance is reused, so removeFooterView can later remove exactly
            // this view.
            footerView = new FooterView(activity);
        }
        int count = adapter.getFooterLayoutCount();
        // Exits when getFooterLayoutCount() is positive. removeFooterView only calls removeFooterView under the same positive
        // count, so each add is paired with a removal.
        if (count > 0) {
            return;
        }
        // Load-more is turned off while the end footer shows, so no further page is requested
        // until removeFooterView turns it back on.
        refreshLayout.setEnableLoadMore(false);
        adapter.addFooterView(footerView);
    }

    // 去除底部View
    private void removeFooterView() {
        LogController.logInfoWithTag(TAG, "deleteFooterView() ");
        // Load-more is turned on before the null check, so this happens even if no footer was ever
        // created.
        refreshLayout.setEnableLoadMore(true);
        if (footerView == null) {
            return;
        }
        int count = adapter.getFooterLayoutCount();
        // Removes the footer only when the adapter reports one, so the call after each non-empty
        // page does nothing when no footer is attached.
        if (count > 0) {
            adapter.removeFooterView(footerView);
        }
    }

    @Override
    protected void loadData() {
        // Runs initData, which enables lazyLoad and starts the first load at page 1.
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
        // Any event that has both cls and type set restarts the list from page 1. No other field
        // of the event is checked.
        if (event != null && event.getCls() != null && event.getType() != null) {
            reloadQuestions();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        LogController.logInfoWithTag(TAG, "onAttach()");
        // The cast assumes that the host context is an Activity.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogController.logInfoWithTag(TAG, "onCreate()");
        // Hands the layout id to the base class, which is expected to inflate it into rootView.
        super.setLayoutId(R.layout.fragment_user_attention_question_layout);
    }

    @Override
    protected void lazyLoad() {
        // All three must hold. A load-more or reload while hidden leaves reloadPending true, and
        // the next lazyLoad after the page becomes visible sends it.
        if (!dataInitialized || !isVisibleToUser || !reloadPending) {
            return;
        }
        requestQuestionList();
        // Cleared after the request is issued, so further lazyLoad calls without a new reload or
        // load-more send nothing.
        reloadPending = false;
    }

    /**
     * Keeps its own items list, registered with setNewInstance in the constructor, and refills
     * that list in setItems.
     */
    static class QuestionListAdapter extends BaseQuickAdapter<QuestionEntity, BaseViewHolder> {
        private List<QuestionEntity> items = new ArrayList<>();
        private Activity activity;

        public QuestionListAdapter(Activity activity) {
            super(R.layout.view_user_attention_question_list_item);
            this.activity = activity;
            setNewInstance(items);
        }

        @Override
        protected void convert(BaseViewHolder helper, QuestionEntity item) {
            if (item == null) {
                return;
            }

            TextView tvUserAttentionQuestionItemQuestionTitle = helper.getView(R.id.tvUserAttentionQuestionItemQuestionTitle);
            TextView tvUserAttentionQuestionItemCount = helper.getView(R.id.tvUserAttentionQuestionItemCount);

            tvUserAttentionQuestionItemQuestionTitle.setText(item.getTitle()); // 设置问题名称

            // A count of 0 or below shows the no-answers text. Otherwise the count goes into the
            // format, e.g. 5 gives 已有5回答>.
            if (item.getThreadCount() <= 0) {
                tvUserAttentionQuestionItemCount.setText("暂无回答");
            } else {
                tvUserAttentionQuestionItemCount.setText(String.format("已有%d回答>", item.getThreadCount()));
            }
        }

        public void setItems(List<QuestionEntity> items) {
            if(this.items == null) {
                this.items =  new ArrayList<>();
            }
            // Copies into the adapter's own list instead of keeping the caller's list, then passes
            // that list to setList.
            this.items.clear();
            if(items != null && items.size() > 0) {
                this.items.addAll(items);
            }
            setList(this.items);
        }
    }

}
