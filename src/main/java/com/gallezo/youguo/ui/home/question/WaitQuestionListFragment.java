/*
 * Shows each question's title and answer count, with rows coming from the paged request in
 * loadWaitQuestions. bindViews sets up the refresh layout, the list with its row click handler and
 * a loading empty view, and loadData marks the fragment started and calls refresh(). Every request
 * goes through lazyLoad, which fires only while started, visible and needRefresh all hold, then
 * clears needRefresh. The callback moves page, toggles the end-of-list footer and load-more, and
 * chooses the empty view, while a DELETE event for a question removes its row.
 */
package com.gallezo.youguo.ui.home.question;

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
import com.gallezo.youguo.entity.bbs.QuestionEntity;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.QuestionListRsp;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.widget.EmptyView;
import com.gallezo.youguo.widget.FooterView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily loaded, paged list of questions from requestBBSQuestionList, where a click on a row
 * opens the question details. Page 1 replaces the list and later pages append.
 */
public class WaitQuestionListFragment extends BaseLazyFragment {

    private static final String TAG = "WaitQuestionListFragment";
    private Activity activity;

    /**
     * Created in initData, at the same time started becomes true, so no request can use it before
     * it exists.
     */
    private RequestManager questionApi;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private WaitQuestionAdapter adapter;
    /**
     * Rows owned by the fragment. Replies and delete events change it, and setQuestions passes its
     * contents to the adapter.
     */
    private ArrayList<QuestionEntity> questions = new ArrayList<>();
    /**
     * Built on the first buildEmptyView call and rebuilt from its builder on each later call.
     */
    private EmptyView emptyView;
    /**
     * Created by the first addFooterView call. Until then deleteFooterView returns at once.
     */
    private FooterView footerView;

    /**
     * Next page to request. It is 1 at start and after refresh() (the old page if that fails),
     * and advances only when a page with questions arrives, so an empty result retries it.
     */
    private int page = 1;
    /**
     * Holds the page from before the last refresh(). For example, page 3 becomes 1 for the pull,
     * and a failed reply sets it back to 3.
     */
    private int pageBeforeRefresh = 1;
    /**
     * Lets lazyLoad send one request per trigger: refresh and load-more set it, and sending clears
     * it.
     */
    private boolean needRefresh = true;
    /**
     * Set in initData, so lazyLoad ignores calls that come before questionApi is created.
     */
    private boolean started = false;

    /**
     * onSuccess sets it to true and onFailure sets it to false. onCompleted uses it to pick the
     * no-data or the no-network empty view.
     */
    private boolean loadSucceeded = true;

    public WaitQuestionListFragment() {
        // Required empty public constructor
    }

    public static WaitQuestionListFragment newInstance() {
        return new WaitQuestionListFragment();
    }

    @Override
    protected void loadData() {
        initData();
    }

    @Override
    protected void bindViews() {
        if (rootView != null) {
            initViews(rootView);
        }
    }

    private void initData() {
        questionApi = new RequestManager();
        // Must be set before refresh(), whose lazyLoad would otherwise send nothing.
        started = true;
        refresh();
    }

    private void initViews(View view) {
        initRefreshLayout(view);
        initRecyclerView(view);
        // Runs last because it needs the adapter made in initRecyclerView.
        initEmptyView();
    }

    @Override
    protected void onDbEvent(EventEntity eventEntity) {
        super.onDbEvent(eventEntity);
        if (eventEntity == null || eventEntity.getCls() == null || eventEntity.getType() == null) {
            return;
        }
        // Reacts only to DELETE events whose class is QuestionEntity, taking the first payload
        // item as the question to remove.
        if (eventEntity.getCls() == QuestionEntity.class
                && eventEntity.getType() == EventType.DELETE) {
            QuestionEntity item = (QuestionEntity) eventEntity.getFirst();
            if (item == null) {
                return;
            }
            removeQuestion(item);
        }
    }

    private void initEmptyView() {
        // Shows the loading state until onCompleted swaps in the no-data or no-network view.
        if (isAdded()) {
            adapter.setEmptyView(buildEmptyView(
                    EmptyView.TYPE_LOADING, "", "", null));
        }
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.rvWaitQuestionListTab);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new WaitQuestionAdapter(activity);
        recyclerView.setAdapter(adapter);
        // A click on a position whose item is null or not a QuestionEntity does nothing.
        adapter.setOnItemClickListener((adapter, view1, position) -> {
            Object itemData = adapter.getItem(position);
            if (itemData == null) {
                return;
            }
            if (itemData instanceof QuestionEntity) {
                QuestionEntity question = (QuestionEntity) itemData;
                PageNavigator.openQuestionDetailsPage(activity, question.getQid());
            }
        });
    }

    private void initRefreshLayout(View view) {
        refreshLayout = view.findViewById(R.id.smartRefreshWaitQuestionListTab);
        // Keeps page as it is, so the request is for the page after the last non-empty one.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            needRefresh = true;
            lazyLoad();
        });
        refreshLayout.setOnRefreshListener(
                refreshLayout -> refresh());
    }

    private void refresh() {
        // Keeping the old page lets onFailure restore it when the pull fails.
        pageBeforeRefresh = page;
        page = 1;
        needRefresh = true;
        lazyLoad();
    }

    /**
     * Reuses a single EmptyView, rebuilt with the given type, text and action, and stores the new
     * one in the field.
     */
    private EmptyView buildEmptyView(
            int emptyViewType, String emptyText, String actionText, View.OnClickListener onClickListener) {
        if (emptyView == null) {
            emptyView = new EmptyView.Builder(activity).build();
        }
        return emptyView = emptyView.getEmptyViewBuilder()
                .setType(emptyViewType)
                .setContent(emptyText)
                .setActionButton(actionText, onClickListener)
                .build();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the context is not an Activity.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutId(R.layout.fragment_wait_question_list_layout);
    }

    @Override
    protected void lazyLoad() {
        // A hidden tab sends nothing here, and the request waits for a later lazyLoad call while
        // visible.
        if (started && isVisibleToUser && needRefresh) {
            loadWaitQuestions();
            // Cleared once the request is sent, so further calls before the reply send no
            // duplicate request.
            needRefresh = false;
        }
    }

    private void loadWaitQuestions() {
        LogController.logInfoWithTag(TAG, "requestWaitQuestionList()");
        questionApi.requestBBSQuestionList(page,
                new RequestManager.RequestCallback<QuestionListRsp>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ApiRequest request, ApiResult<QuestionListRsp> result, boolean fromCache, Object tag) {
                        // Set ahead of the null check, so an empty reply still gets the no-data
                        // view in onCompleted.
                        loadSucceeded = true;
                        if (!activity.isFinishing()) {
                            if (result == null) {
                                return;
                            }
                            QuestionListRsp dataEntity = result.getData();
                            // A reply while page is 1 answers a first load or a pull, so existing
                            // rows are dropped first.
                            if (page == 1) {
                                questions.clear();
                                adapter.setNewData(questions);
                            }
                            // Only a non-empty list advances page and re-enables load-more, so
                            // page 2 with 5 questions leaves page 3. A null body or an empty list
                            // adds the footer and keeps page.
                            if (dataEntity != null && dataEntity.getQuestionList().size() > 0) {
                                page++;
                                deleteFooterView();
                                questions.addAll(dataEntity.getQuestionList());
                            } else {
                                addFooterView();
                            }
                            // The adapter is given every row collected so far, not only this page.
                            adapter.setQuestions(questions);
                        }
                    }

                    @Override
                    public void onFailure(int resultCode, int errorCode, String errorMsg, Object tag) {
                        loadSucceeded = false;
                        // A failed refresh keeps the rows on screen, so the page they reached is restored.
                        if (page == 1) {
                            page = pageBeforeRefresh;
                        }

                        // The error code in brackets is shown before the message, for example
                        // "[404]not found".
                        ToastUtils.showToast(activity, ("[" + errorCode + "]" + errorMsg));
                    }

                    @Override
                    public void onCompleted() {
                        // Both indicators stop at once, whether a pull or a load-more started the
                        // request.
                        refreshLayout.finishLoadMore(0);
                        refreshLayout.finishRefresh(0);

                        // Skips the empty-view update when the fragment is detached, because
                        // getResources needs it attached.
                        if (!isAdded()) {
                            return;
                        }
                        if (loadSucceeded) {
                            adapter.setEmptyView(buildEmptyView(EmptyView.TYPE_NO_CONTENT,
                                    getResources().getString(R.string.emptyview_no_data),
                                    "", null));
                        } else {
                            // The action on the no-network view retries by calling refresh().
                            adapter.setEmptyView(buildEmptyView(
                                    EmptyView.TYPE_NO_NETWORK,
                                    "", getResources().getString(R.string.emptyview_no_network_with_guide),
                                    view -> refresh()));
                        }
                    }

                    @Override
                    public void onError(int resultCode, String message, Object tag) {
                    }
                }
        );
    }

    private void removeQuestion(final QuestionEntity question) {
        LogController.logInfoWithTag(TAG, "updateQuestionDeleteData() "
                + " questionEntity = " + (question == null ? "" : question.toString()));
        if (question == null) {
            return;
        }
        if (questions == null || questions.isEmpty()) {
            return;
        }
        // Matching uses QuestionEntity.equals, and a question not in the list is ignored.
        if (questions.contains(question)) {
            int index = questions.indexOf(question);
            questions.remove(index);
            if (questions.size() <= 0) {
                // deleteFooterView sets setEnableLoadMore(true), so setEnableLoadMore(false) has to follow it when the list
                // becomes empty.
                deleteFooterView();
                refreshLayout.setEnableLoadMore(false);
            }
            // Notifies the adapter of the removed row at the index it had in questions.
            adapter.notifyItemRemoved(index);
        }
    }

    /**
     * At most one footer is attached, and attaching it turns load-more off at the end of the list.
     */
    private void addFooterView() {
        LogController.logInfoWithTag(TAG, "addFooterView() ");
        if (footerView == null) {
            footerView = new FooterView(activity);
        }
        if (adapter.getFooterLayoutCount() > 0) {
            return;
        }
        refreshLayout.setEnableLoadMore(false);
        adapter.addFooterView(footerView);
    }

    private void deleteFooterView() {
        LogController.logInfoWithTag(TAG, "deleteFooterView() ");
        if (footerView == null) {
            return;
        }
        // Load-more is enabled whenever a footer was ever created, even if none is attached now.
        refreshLayout.setEnableLoadMore(true);
        if (adapter.getFooterLayoutCount() > 0) {
            adapter.removeFooterView(footerView);
        }
    }

    /**
     * Renders each question as its title and answer count, using its own list that setQuestions
     * refills.
     */
    static class WaitQuestionAdapter extends BaseQuickAdapter<QuestionEntity, BaseViewHolder> {

        private Activity activity;
        private List<QuestionEntity> questionList = new ArrayList<>();

        public WaitQuestionAdapter(Activity activity) {
            super(R.layout.view_wait_question_list_item);
            this.activity = activity;
            // questionList is the adapter's data from construction.
            setNewInstance(questionList);
        }

        @Override
        protected void convert(@NotNull BaseViewHolder helper, QuestionEntity item) {
            if (item == null) {
                return;
            }
            TextView questionTitle = helper.getView(R.id.tvWaitQuestionListItemQuestionTitle);
            TextView answerCount = helper.getView(R.id.tvWaitQuestionListItemAnswerCount);
            TextView send = helper.getView(R.id.tvWaitQuestionListItemSend);
            questionTitle.setText(item.getTitle());
            // A count of zero or less shows the no-answer text. Otherwise the count goes through
            // %d, so 3 is placed into the fixed text.
            if (item.getThreadCount() <= 0) {
                answerCount.setText("暂无回答");
            } else {
                answerCount.setText(String.format("已有%d回答", item.getThreadCount()));
            }
        }

        /**
         * Always reuses questionList: it clears it, copies in a non-empty list and passes it to
         * setList, so null or empty input leaves no rows.
         */
        public void setQuestions(List<QuestionEntity> list) {
            if (questionList == null) {
                questionList = new ArrayList<>();
            }
            questionList.clear();
            if (list != null && list.size() > 0) {
                questionList.addAll(list);
            }
            setList(questionList);
        }
    }
}
