/*
 * Shows a paged list of questions, each with its thread's author, content and first image, fetched
 * with order "hot" from requestBBSQuestionWithAnswerList. bindViews builds the refresh layout, the
 * list and a loading empty view, and loadData then marks the fragment started and runs refresh().
 * Every load passes through lazyLoad, which sends one request only while started, visible and
 * needRefresh all hold, then clears needRefresh. A pull resets page to 1, and load-more asks for
 * the current page. The request callback rebuilds the rows, moves page, toggles the end-of-list
 * footer and load-more, and picks the empty view, while a question DELETE event removes the
 * matching row.
 */
package com.gallezo.youguo.ui.home.question;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.gallezo.youguo.entity.common.ImageEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.QuestionWithAnswerListRsp;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.ImageLoadUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.widget.EmptyView;
import com.gallezo.youguo.widget.FooterView;
import com.gallezo.youguo.widget.LeaderMarkSupportImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class HotQuestionListFragment extends BaseLazyFragment {

    private static final String TAG = "HotQuestionListFragment";
    private Activity activity;

    /**
     * Created in initData. lazyLoad cannot send a request before that, because started is set in
     * the same step.
     */
    private RequestManager questionApi;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private HotQuestionAdapter adapter;
    /**
     * The fragment's own row list: page 1 clears it, each non-empty page appends to it, and
     * removeQuestion deletes from it. The adapter receives its contents through setQuestions.
     */
    private ArrayList<QuestionEntity> questions = new ArrayList<>();
    /**
     * Created on the first buildEmptyView call, then rebuilt from its own builder each later time.
     */
    private EmptyView emptyView;
    /**
     * Created on the first addFooterView call, and deleteFooterView does nothing while it is still
     * null.
     */
    private FooterView footerView;

    /**
     * Next page to request. It starts at 1, goes back to 1 on refresh() (and to the old page if
     * that fails), and advances only after a non-empty page, so an empty response keeps it.
     */
    private int page = 1;
    /**
     * Page saved by refresh() so onFailure can put it back. For example, page 4 before a pull
     * becomes 1 for the request, and a failure restores 4.
     */
    private int pageBeforeRefresh = 1;
    /**
     * Gate for lazyLoad: refresh and load-more raise it, and sending a request clears it, so a
     * further lazyLoad call with no new trigger sends nothing.
     */
    private boolean needRefresh = true;
    /**
     * Stays false until initData, so lazyLoad cannot fire before questionApi exists.
     */
    private boolean started = false;

    /**
     * onSuccess writes true and onFailure writes false. onCompleted reads it to choose between the
     * no-data and the no-network empty view.
     */
    private boolean loadSucceeded = true;

    public HotQuestionListFragment() {
        // Required empty public constructor
    }

    public static HotQuestionListFragment newInstance() {
        return new HotQuestionListFragment();
    }

    @Override
    protected void loadData() {
        initData();
    }

    @Override
    protected void bindViews() {
        // Without rootView nothing is bound, and adapter and refreshLayout stay null.
        if (rootView != null) {
            initViews(rootView);
        }
    }

    private void initData() {
        questionApi = new RequestManager();
        // started must be true before refresh(), or the lazyLoad inside it would be ignored.
        started = true;
        refresh();
    }

    private void initViews(View view) {
        initRefreshLayout(view);
        initRecyclerView(view);
        // Must run after initRecyclerView, because it calls setEmptyView on the adapter created
        // there.
        initEmptyView();
    }

    @Override
    protected void onDbEvent(EventEntity eventEntity) {
        super.onDbEvent(eventEntity);
        if (eventEntity == null || eventEntity.getCls() == null || eventEntity.getType() == null) {
            return;
        }
        // Only DELETE events for QuestionEntity are handled, and the first payload item is cast to
        // QuestionEntity.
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
        if (isAdded()) {
            // The loading view stays until the first onCompleted replaces it with the no-data or
            // no-network view.
            adapter.setEmptyView(buildEmptyView(
                    EmptyView.TYPE_LOADING, "", "", null));
        }
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.rvHotQuestionListTab);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new HotQuestionAdapter(activity);
        recyclerView.setAdapter(adapter);
    }

    private void initRefreshLayout(View view) {
        refreshLayout = view.findViewById(R.id.smartRefreshHotQuestionListTab);
        // Load-more leaves page unchanged, so it asks for the page after the last non-empty one.
        // Raising needRefresh first is what lets lazyLoad through.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            needRefresh = true;
            lazyLoad();
        });
        refreshLayout.setOnRefreshListener(
                refreshLayout -> refresh());
    }

    private void refresh() {
        // Saving page before resetting it to 1 lets onFailure undo a failed pull. The request is
        // still sent only if the fragment is started and visible.
        pageBeforeRefresh = page;
        page = 1;
        needRefresh = true;
        lazyLoad();
    }

    /**
     * Keeps one EmptyView: the first call builds a default one, and every call then rebuilds it
     * from its builder with the given type, text and action and stores the result.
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
        // The cast throws ClassCastException if the host context is not an Activity.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutId(R.layout.fragment_hot_question_list_layout);
    }

    @Override
    protected void lazyLoad() {
        // isVisibleToUser comes from the base fragment, so while the tab is hidden the request
        // waits for a later lazyLoad call.
        if (started && isVisibleToUser && needRefresh) {
            loadHotQuestions();
            // Cleared as soon as the request goes out, not when the reply comes, so calls made
            // while it is pending send nothing more.
            needRefresh = false;
        }
    }

    private void loadHotQuestions() {
        final String orderBy = "hot";
        LogController.logInfoWithTag(TAG, "requestHotQuestionList() ");
        // The page field is sent now and read again by the callbacks below when the reply arrives.
        questionApi.requestBBSQuestionWithAnswerList(orderBy, page,
                new RequestManager.RequestCallback<QuestionWithAnswerListRsp>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ApiRequest request, ApiResult<QuestionWithAnswerListRsp> result, boolean fromCache, Object tag) {
                        // Set before the null check below, so a dropped reply still leads
                        // onCompleted to the no-data view.
                        loadSucceeded = true;
                        if (!activity.isFinishing()) {
                            if (result == null) {
                                return;
                            }
                            QuestionWithAnswerListRsp dataEntity = result.getData();
                            // page still at 1 means this reply is for the first load or a pull, so
                            // the old rows are cleared before new ones are added.
                            if (page == 1) {
                                questions.clear();
                                adapter.setNewData(questions);
                            }
                            // A non-empty page advances page and reopens load-more, so page 1 with
                            // 10 questions leaves page 2 and 10 rows. A null body or an empty list
                            // keeps page and adds the footer, which turns load-more off.
                            if (dataEntity != null && dataEntity.getQuestionList().size() > 0) {
                                page++;
                                deleteFooterView();
                                questions.addAll(dataEntity.getQuestionList());
                            } else {
                                addFooterView();
                            }
                            // Hands the whole accumulated list to the adapter, so it shows every
                            // page received so far.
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

                        // The text is the code in brackets followed by the message, so errorCode
                        // 500 with "timeout" shows "[500]timeout".
                        ToastUtils.showToast(activity, ("[" + errorCode + "]" + errorMsg));
                    }

                    @Override
                    public void onCompleted() {
                        // Both indicators are stopped with no delay, whichever action started the
                        // request.
                        refreshLayout.finishLoadMore(0);
                        refreshLayout.finishRefresh(0);

                        // getResources needs an attached fragment, so after detach the empty view
                        // is left as it was.
                        if (!isAdded()) {
                            return;
                        }
                        if (loadSucceeded) {
                            adapter.setEmptyView(buildEmptyView(EmptyView.TYPE_NO_CONTENT,
                                    getResources().getString(R.string.emptyview_no_data),
                                    "", null));
                        } else {
                            // The no-network view's action button calls refresh() again.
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
        LogController.logInfoWithTag(TAG, ("updateQuestionDeleteData() "
                + " questionEntity = " + (question == null ? "" : question.toString())));
        if (question == null) {
            return;
        }
        if (questions == null || questions.isEmpty()) {
            return;
        }
        // contains and indexOf match by QuestionEntity.equals, and a question not in the list is
        // ignored.
        if (questions.contains(question)) {
            int index = questions.indexOf(question);
            questions.remove(index);
            if (questions.size() <= 0) {
                // deleteFooterView calls setEnableLoadMore(true), so the setEnableLoadMore(false) below must come after it to
                // leave false once the list is empty.
                deleteFooterView();
                refreshLayout.setEnableLoadMore(false);
            }
            // index is the question's position in questions, and only that row is notified as
            // removed.
            adapter.notifyItemRemoved(index);
        }
    }

    /**
     * Marks the end of the list. At most one footer is attached, and load-more stays off while it
     * shows.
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
        // Load-more is turned back on even when no footer is attached, as long as one was ever
        // created.
        refreshLayout.setEnableLoadMore(true);
        if (adapter.getFooterLayoutCount() > 0) {
            adapter.removeFooterView(footerView);
        }
    }

    /**
     * Binds each question to a row and keeps its own list, which setQuestions refills.
     */
    static class HotQuestionAdapter extends BaseQuickAdapter<QuestionEntity, BaseViewHolder> {

        private Activity activity;
        private List<QuestionEntity> questionList = new ArrayList<>();

        public HotQuestionAdapter(Activity activity) {
            super(R.layout.view_hot_question_list_item);
            this.activity = activity;
            // Makes questionList the adapter's data from the start.
            setNewInstance(questionList);
        }

        @Override
        protected void convert(BaseViewHolder helper, QuestionEntity item) {
            if (item == null) {
                return;
            }
            TextView questionTitle = helper.getView(R.id.tvHotQuestionListItemQuestionTitle);
            LeaderMarkSupportImageView userPortrait = helper.getView(R.id.imvHotQuestionListItemUserPortrait);
            TextView userName = helper.getView(R.id.tvHotQuestionListItemUserName);
            LinearLayout userInfo = helper.getView(R.id.llHotQuestionListItemUserInfo);
            LinearLayout mainBody = helper.getView(R.id.llHotQuestionListItemContent);
            TextView mainBodyContent = helper.getView(R.id.tvHotQuestionListItemContent);
            ImageView mainBodyLogo = helper.getView(R.id.imgHotQuestionListItemLogo);
            TextView answerCount = helper.getView(R.id.tvHotQuestionListItemAnswerCount);
            questionTitle.setText(item.getTitle());
            // With no thread or no thread author, the author row and body are hidden. Otherwise
            // both are shown and filled from the thread.
            if (item.getThread() == null || item.getThread().getUser() == null) {
                userInfo.setVisibility(View.GONE);
                mainBody.setVisibility(View.GONE);
            } else {
                userInfo.setVisibility(View.VISIBLE);
                mainBody.setVisibility(View.VISIBLE);
                UserInfoEntity user = item.getThread().getUser();
                ImageLoadUtils.displayRoundImage(userPortrait,
                        user.getUserPortrait(), R.mipmap.icon_user_default, R.mipmap.icon_user_default);
                userName.setText(user.getUserName());
                // Both branches set the name colour and the mark because a recycled row keeps the
                // values from its last bind.
                if (user.isLeader()) {
                    userName.setTextColor(activity.getResources().getColor(R.color.color_FF8700));
                    userPortrait.setShowMark(true);
                } else {
                    userName.setTextColor(activity.getResources().getColor(R.color.color_333333));
                    userPortrait.setShowMark(false);
                }
                userPortrait.setOnClickListener(view -> PageNavigator
                        .openUserCenterPage(activity, user.getUserId(), ""));
                userName.setOnClickListener(view -> PageNavigator
                        .openUserCenterPage(activity, user.getUserId(), ""));
                mainBodyContent.setText(item.getThread().getContent());
                // Only the first thread image is shown, with a corner radius of 3 dp converted to
                // pixels.
                if (item.getThread().getImgList() == null
                        || item.getThread().getImgList().isEmpty()) {
                    mainBodyLogo.setVisibility(View.GONE);
                } else {
                    mainBodyLogo.setVisibility(View.VISIBLE);
                    ImageLoadUtils.displayCenterCropCornerImage(mainBodyLogo,
                            ((ImageEntity) item.getThread().getImgList().get(0)).getImageUrl(),
                            R.mipmap.icon_image_default, R.mipmap.icon_image_default,
                            CommonUtils.dip2px(activity, 3.0f));
                }
            }
            // Click listeners are set on every bind so a recycled row opens its current item. The
            // content click also returns when the thread is null.
            questionTitle.setOnClickListener(view -> PageNavigator
                    .openQuestionDetailsPage(activity, item.getQid()));
            mainBodyContent.setOnClickListener(view -> {
                if (item.getThread() == null) {
                    return;
                }
                PageNavigator.openBBSThreadDetailsPage(activity,
                        item.getThread().getTid());
            });
            // The answer count shown is the question's thread count.
            answerCount.setText(("已有" + item.getThreadCount() + "回答"));
        }

        /**
         * Clears and refills the same questionList, then passes it to setList. A null or empty
         * list leaves the adapter with no rows.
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
