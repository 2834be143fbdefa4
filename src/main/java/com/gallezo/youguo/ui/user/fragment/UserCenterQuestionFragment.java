/*
 * Shows one user's questions as a paged pull-to-refresh list and loads each page only once the
 * fragment is ready and visible. loadData runs initData, which reads the uid argument, creates the
 * request manager, sets initialized and calls refreshData; refreshData and load-more both go
 * through lazyLoad, which sends at most one request per set needReload flag. On success, page 1
 * clears the list, a non-empty page is appended and advances pageIndex, and an empty page adds an
 * end footer that turns load-more off. Completion always stops both spinners and picks a
 * no-content or no-network empty view. A question delete event takes that entry out of the
 * fragment's list.
 */
package com.gallezo.youguo.ui.user.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.gallezo.youguo.bbs.response.UserQuestionListRsp;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.widget.EmptyView;
import com.gallezo.youguo.widget.FooterView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class UserCenterQuestionFragment extends BaseLazyFragment {
    private static final String TAG = "UserCenterQuestionFragment";
    private Activity activity;
    private RequestManager questionRequest;

    //UI
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private QuestionAdapter adapter;
    private EmptyView emptyView;
    private FooterView footerView;

    //Data
    private ArrayList<QuestionEntity> questions = new ArrayList<>();
    /**
     * Next page to request, starting at 1 and rising by one after each non-empty page; after pages
     * 1 and 2 arrive it is 3, and a load-more asks for page 3.
     */
    private int pageIndex = 1;
    /**
     * Saved by refreshData just before pageIndex drops to 1, so a failed refresh can put it back;
     * with pageIndex 3, a failed refresh leaves the next load-more asking for page 3 again.
     */
    private int pageBeforeRefresh = 1;
    /**
     * Set by refresh and load-more and cleared by lazyLoad once a request is sent, so repeated
     * lazyLoad calls from visibility changes do not send duplicate requests.
     */
    private boolean needReload = true;
    /**
     * Set only in initData after questionRequest exists, so lazyLoad does nothing before the
     * request manager is created.
     */
    private boolean initialized = false;
    private String uid = "";
    /**
     * Written by onSuccess and onFailure and read by onCompleted to choose the empty view; onError
     * leaves it at its previous value.
     */
    private boolean lastRequestOk = true;

    /**
     * Bundle key for the profile owner's uid; when it is absent uid stays empty.
     */
    public static final String ARG_UID = "question_tab_uid";
    private boolean isSelf;

    public static UserCenterQuestionFragment newInstance(Bundle bundle) {
        UserCenterQuestionFragment fragment = new UserCenterQuestionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        LogController.logInfoWithTag(TAG, "onAttach()");
        // The host context must be an Activity, or this cast throws.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogController.logInfoWithTag(TAG, "onCreate()");
        setLayoutId(R.layout.fragment_user_center_question_layout);
    }

    @Override
    protected void loadData() {
        initData();
    }

    @Override
    protected void bindViews() {
        if (rootView != null)
            initView(rootView);
    }

    private void initSmartRefreshView(@NonNull View view) {
        LogController.logInfoWithTag(TAG, "initSmartRefreshView()");
        refreshLayout = view.findViewById(R.id.smartRefreshUserCenterQuestionTab);
        // Load-more keeps pageIndex as it is, so it fetches the next page rather than page 1.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            needReload = true;
            lazyLoad();
        });
        refreshLayout.setOnRefreshListener(refreshlayout -> refreshData());
    }

    private void initRecyclerView(@NonNull View view) {
        LogController.logInfoWithTag(TAG, "initRecyclerView() ");
        recyclerView = view.findViewById(R.id.rvUserCenterQuestionTab);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new QuestionAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view1, position) -> {
            Object item = adapter.getItem(position);
            // Only QuestionEntity rows open the detail page, keyed by the question id.
            if (item != null && item instanceof QuestionEntity) {
                QuestionEntity questionEntity = (QuestionEntity) item;
                PageNavigator.openQuestionDetailsPage(activity, questionEntity.getQid());
            }
        });
    }

    private void initView(View view) {
        LogController.logInfoWithTag(TAG, "initView()");
        initSmartRefreshView(view);
        initRecyclerView(view);
        showInitialEmpty();
    }

    /**
     * Shows a loading state until the first request completes and replaces it; the isAdded check
     * stops work on a detached fragment.
     */
    private void showInitialEmpty() {
        if (!isAdded())
            return;
        adapter.setEmptyView(buildEmptyView(EmptyView.TYPE_LOADING,
                "", "", null));
    }

    private void refreshData() {
        pageBeforeRefresh = pageIndex;
        pageIndex = 1;
        needReload = true;
        lazyLoad();
    }

    /**
     * All three conditions must hold; a refresh that runs while the fragment is hidden keeps
     * needReload set, so the request goes out on a later lazyLoad call.
     */
    @Override
    protected void lazyLoad() {
        if (initialized && isVisibleToUser && needReload) {
            requestUserQuestionList();
            needReload = false;
        }
    }

    private void requestUserQuestionList() {
        LogController.logInfoWithTag(TAG, "requestUserQuestionList() uid = " + uid);
        questionRequest.requestBBSUserQuestionList(uid, pageIndex, new RequestManager.RequestCallback<UserQuestionListRsp>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<UserQuestionListRsp> result, boolean relogin, Object tag) {
                lastRequestOk = true;
                if (activity.isFinishing() || result == null)
                    return;
                UserQuestionListRsp questionListRsp = result.getData();
                // A first-page response replaces everything, so earlier rows are dropped before
                // the new page is appended.
                if (pageIndex == 1) {
                    questions.clear();
                    adapter.setNewData(questions);
                }
                // An empty or missing page marks the end: the footer is added and load-more is
                // disabled, and pageIndex stays where it is.
                if (questionListRsp != null && questionListRsp.getQuestionList().size() > 0) {
                    pageIndex++;
                    removeFooterView();
                    List<QuestionEntity> qs = questionListRsp.getQuestionList();
                    questions.addAll(qs);
                } else {
                    addFooterView();
                }
                // The adapter copies the fragment's list into its own list rather than sharing it.
                adapter.setQuestionList(questions);
            }

            @Override
            public void onFailure(int requestType, int errorCode, String errorMessage, Object tag) {
                lastRequestOk = false;
                // A failed refresh keeps the rows on screen, so the page they reached is restored.
                if (pageIndex == 1) {
                    pageIndex = pageBeforeRefresh;
                }
                ToastUtils.showToast(activity, "[" + errorCode + "]" + errorMessage);
                // With nothing on screen, load-more stays off and the empty view's retry is the
                // way back; with rows shown, load-more is re-enabled so the user can try the next
                // page again.
                if (adapter != null && adapter.getData().size() <= 0) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }
            }

            @Override
            public void onError(int requestType, String errorMessage, Object tag) {
            }

            @Override
            public void onCompleted() {
                // Both indicators are stopped with no delay, whichever gesture started the
                // request.
                refreshLayout.finishLoadMore(0);
                refreshLayout.finishRefresh(0);
                // getResources needs an attached fragment; the chosen empty view appears only
                // while the adapter holds no rows, and the no-network one retries through
                // refreshData.
                if (isAdded())
                    if (lastRequestOk) {
                        adapter.setEmptyView(buildEmptyView(EmptyView.TYPE_NO_CONTENT,
                                getResources().getString(R.string.emptyview_no_data), "", null));
                    } else {
                        adapter.setEmptyView(buildEmptyView(EmptyView.TYPE_NO_NETWORK,
                                "", getResources().getString(R.string.emptyview_no_network_with_guide),
                                v -> refreshData()));
                    }
            }
        });
    }

    /**
     * Renders each question as a title plus an answer-count line from one item layout.
     */
    static class QuestionAdapter extends BaseQuickAdapter<QuestionEntity, BaseViewHolder> {
        private Activity activity;
        private List<QuestionEntity> questionList = new ArrayList<>();

        public QuestionAdapter(Activity context) {
            super(R.layout.view_user_center_question_list_item);
            activity = context;
            // The adapter starts out backed by its own questionList, which setQuestionList later
            // clears and refills.
            setNewInstance(questionList);
        }

        @Override
        protected void convert(BaseViewHolder helper, QuestionEntity item) {
            if (item == null) {
                return;
            }
            TextView title = helper.getView(R.id.tvUserCenterQuestionTabItemQuestionTitle);
            TextView count = helper.getView(R.id.tvUserCenterQuestionTabItemCount);
            title.setText(item.getTitle());
            // A count of zero or less shows a fixed no-answers label; otherwise the count is
            // formatted into the answers label.
            if (item.getThreadCount() <= 0) {
                count.setText("暂无回答");
            } else {
                count.setText(String.format("已有%d回答>", item.getThreadCount()));
            }
        }

        /**
         * Copies the given rows into the adapter's list; null or empty input leaves the adapter
         * with no rows, which lets its empty view show.
         */
        public void setQuestionList(List<QuestionEntity> questions) {
            if (questionList == null) {
                questionList = new ArrayList<>();
            }
            questionList.clear();
            if (questions != null && questions.size() > 0) {
                questionList.addAll(questions);
            }
            setList(questionList);
        }
    }

    private void initBundle() {
        LogController.logInfoWithTag(TAG, "initBundle() ");
        // uid stays empty when there are no arguments or the key is missing.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(ARG_UID))
                uid = bundle.getString(ARG_UID);
        }
        isSelf = TextUtils.isEmpty(uid) || uid.equals(LoginUserDbUtils.getInstance().getUserId());
    }

    private void initData() {
        LogController.logInfoWithTag(TAG, "initData() ");
        questionRequest = new RequestManager();
        initBundle();
        // initialized must be set before refreshData, or lazyLoad would skip the first-page
        // request.
        initialized = true;
        refreshData();
    }

    /**
     * Keeps one EmptyView, created on first use and rebuilt through its own builder for each new
     * type, text and button.
     */
    private EmptyView buildEmptyView(int emptyType, String tips, String buttonContent, View.OnClickListener listener) {
        if (emptyView == null)
            emptyView = new EmptyView.Builder(activity).build();
        return emptyView = emptyView.getEmptyViewBuilder()
                .setType(emptyType)
                .setContent(tips)
                .setActionButton(buttonContent, listener)
                .build();
    }

    private void removeQuestion(QuestionEntity questionEntity) {
        LogController.logInfoWithTag(TAG, "updateQuestionDeleteData() "
                + " questionEntity = " + (questionEntity == null ? "" : questionEntity.toString()));

        if (questionEntity == null)
            return;

        if (questions == null || questions.isEmpty())
            return;

        // contains and indexOf both match through QuestionEntity.equals, so an event entity
        // matches whichever entry that method accepts.
        if (!questions.contains(questionEntity))
            return;

        int index = questions.indexOf(questionEntity);
        questions.remove(index);
        // removeFooterView turns load-more on, so the following call is what turns it back off
        // once the list is empty.
        if (questions.size() <= 0) {
            removeFooterView();
            refreshLayout.setEnableLoadMore(false);
        }
        // The index comes from the fragment's list, taken before the removal.
        adapter.notifyItemRemoved(index);
    }

    private void addFooterView() {
        LogController.logInfoWithTag(TAG, "addFooterView() ");
        if (footerView == null) {
            footerView = new FooterView(activity);
            footerView.setBackgroundWhite();
        }
        // The footer is added at most once, and load-more is turned off at the same time so the
        // footer marks the end of the list.
        int itemCount = adapter.getFooterLayoutCount();
        if (itemCount > 0)
            return;
        refreshLayout.setEnableLoadMore(false);
        adapter.addFooterView(footerView);
    }

    private void removeFooterView() {
        LogController.logInfoWithTag(TAG, "deleteFooterView() ");
        // Load-more is turned on even when no footer was ever created.
        refreshLayout.setEnableLoadMore(true);
        if (footerView == null)
            return;
        int getDataCount = adapter.getFooterLayoutCount();
        if (getDataCount > 0) {
            adapter.removeFooterView(footerView);
        }
    }

    @Override
    protected void onDbEvent(EventEntity entity) {
        super.onDbEvent(entity);
        if (entity == null || entity.getCls() == null || entity.getType() == null)
            return;
        // Only DELETE events for QuestionEntity are handled; the first payload item is taken as
        // the deleted question.
        if (entity.getCls() == QuestionEntity.class && entity.getType() == EventType.DELETE) {
            QuestionEntity questionEntity = (QuestionEntity) entity.getFirst();
            if (questionEntity == null) {
                return;
            }
            removeQuestion(questionEntity);
        }
    }
}
