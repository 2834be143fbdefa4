/*
 * Shows a paginated list of questions and their answers, with pull-to-refresh and load-more.
 * Refresh sets page back to 1 and load-more asks for the current page; both go through
 * requestQuestions. Its callback adds each page's rows to the questions list and passes a copy to
 * the adapter. An empty page adds a footer and turns off load-more. When each request completes,
 * the placeholder shown for an empty list is chosen from requestSucceeded.
 */
package com.gallezo.youguo.ui.question;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.gallezo.youguo.BaseActivity;
import com.gallezo.youguo.R;
import com.gallezo.youguo.entity.bbs.QuestionEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.QuestionWithAnswerListRsp;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.ImageLoadUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.widget.EmptyView;
import com.gallezo.youguo.widget.FooterView;
import com.gallezo.youguo.widget.LeaderMarkSupportImageView;
import com.gallezo.youguo.widget.YGTitleBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class BBSQuestionWithAnswerListActivity extends BaseActivity {

    private static String TAG = BBSQuestionWithAnswerListActivity.class.getSimpleName();

    private YGTitleBar titleBar;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private QuestionAdapter adapter = null;

    /**
     * Holds every page loaded so far. It is cleared only when a page-1 response arrives with a
     * non-null result.
     */
    private ArrayList<QuestionEntity> questions = new ArrayList<>();
    /**
     * The next page to request. It starts at 1 and advances only when a page returns rows: after
     * pages 1 and 2 both return rows, it is 3, and load-more asks for page 3.
     */
    private int page = 1;
    /**
     * Holds the value of page at the moment a refresh starts, so onFailure can restore it.
     */
    private int pageBeforeRefresh = 1;
    /**
     * Written by onSuccess or onFailure and read in onCompleted to pick which empty view to show.
     */
    private boolean requestSucceeded = true;

    private EmptyView emptyView;
    private FooterView footerView;
    /**
     * Created in initData, so requestQuestions must not run before initData.
     */
    private RequestManager questionModel = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbs_question_with_answer_list);

        // initViews must come first because the request callbacks use adapter and refreshLayout.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogController.logInfoWithTag(TAG, "onDestroy()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogController.logInfoWithTag(TAG, "onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogController.logInfoWithTag(TAG, "onResume()");
    }

    /**
     * 初始化视图控件
     */
    private void initViews() {
        initTitleBar();
        initImmersionBar();
        initRefreshLayout();
        initRecyclerView();
        // Runs after initRecyclerView because it needs the adapter to exist.
        initEmptyView();
    }

    /**
     * 初始化TitleBar
     */
    private void initTitleBar() {
        titleBar = (YGTitleBar) findViewById(R.id.titleBarQuestionWithAnswerList);
        titleBar.setTitleBarLeftImageView(R.mipmap.icon_all_back_black);
        titleBar.setTitleBarBottomLineShowState(true);
        titleBar.setTitleBarTitle("青禾问答");

        titleBar.setTitleBarListener(new YGTitleBar.OnTitleBarClickListener() {
            @Override
            public void onLeftClick(Object o) {
                finish();
            }

            @Override
            public void onRightClick(Object o) {
            }
        });
    }

    /**
     * 初始化沉浸式状态栏
     */
    private void initImmersionBar() {
        // Depends on titleBar, so initTitleBar has to run before this.
        ImmersionBar.with(this)
                .titleBar(titleBar).init();
    }

    /**
     * 初始化RefreshLayout
     */
    private void initRefreshLayout() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshQuestionWithAnswerList);
        // Refresh restarts from page 1, while load-more keeps the current page number.
        refreshLayout.setOnRefreshListener(
                refreshlayout -> {
                    refreshData();
                });
        refreshLayout.setOnLoadMoreListener(refreshlayout -> requestQuestions());
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rvQuestionWithAnswerList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new QuestionAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 初始化EmptyView
     */
    private void initEmptyView() {
        // A loading placeholder is shown until the first response completes.
        adapter.setEmptyView(buildEmptyView(EmptyView.TYPE_LOADING, "", "", null));
    }

    /**
     * 初始化数据
     */
    private void initData() {
        LogController.logInfoWithTag(TAG, "initData()");

        questionModel = new RequestManager();
        refreshData();
    }


    /**
     * 刷新数据
     */
    private void refreshData() {
        // Example: with page at 3, a refresh saves 3 here and requests page 1. If that fails, page
        // goes back to 3, so the next load-more still asks for page 3.
        pageBeforeRefresh = page;
        page = 1;
        requestQuestions();
    }

    /**
     * 请求提问列表
     */
    private void requestQuestions() {
        LogController.logInfoWithTag(TAG, "requestBBSQuestionWithAnswerList()");

        // Sends the fixed "all" argument with the current page. onStart and onError do nothing.
        questionModel.requestBBSQuestionWithAnswerList("all",page, new RequestManager.RequestCallback<QuestionWithAnswerListRsp>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<QuestionWithAnswerListRsp> result, boolean isCache, Object extra) {
                // Set before the null check, so a null result still gives the no-content
                // placeholder rather than the network one.
                requestSucceeded = true;

                if (result == null) {
                    return;
                }


                // On page 1 the old rows are dropped, so a refresh replaces the list instead of
                // appending to it.
                if (page == 1) {
                    questions.clear();
                    adapter.setNewData(questions);
                }

                QuestionWithAnswerListRsp rsp = result.getData();
                // A missing or empty page is treated as the end of the data: the footer goes on,
                // load-more is disabled and page is not advanced. A non-empty page advances page
                // and removes the footer.
                if (rsp == null || rsp.getQuestionList() == null || rsp.getQuestionList().isEmpty()) {
                    addFooterView();
                } else {
                    page++;
                    deleteFooterView();
                    questions.addAll(rsp.getQuestionList());
                }

                // Hands the whole accumulated list to the adapter, which copies it into its own
                // list.
                adapter.setQuestions(questions);
            }

            @Override
            public void onError(int i, String s, Object extra) {

            }

            @Override
            public void onFailure(int type, int code, String info, Object o) {
                requestSucceeded = false;
                // A failed refresh keeps the rows on screen, so the page they reached is restored.
                if (page == 1) {
                    page = pageBeforeRefresh;
                }
                // Shows the code in brackets before the message, for example "[500]" followed by
                // info.
                ToastUtils.showToast(BBSQuestionWithAnswerListActivity.this, "[" + code + "]" + info);
            }

            @Override
            public void onCompleted() {
                // Both are finished because the request may have come from either gesture. The 0
                // means no delay.
                refreshLayout.finishLoadMore(0);
                refreshLayout.finishRefresh(0);

                // The adapter shows this view only when it has no rows. After a failure, its
                // button calls refreshData to retry.
                if (requestSucceeded) {
                    adapter.setEmptyView(buildEmptyView(EmptyView.TYPE_NO_CONTENT, getResources().getString(R.string.emptyview_no_data), "", null));

                } else {
                    adapter.setEmptyView(buildEmptyView(EmptyView.TYPE_NO_NETWORK, "", getResources().getString(R.string.emptyview_no_network_with_guide), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshData();
                        }
                    }));
                }

            }
        });
    }

    /**
     * Keeps one EmptyView: it is created on the first call, then rebuilt from its own builder with
     * the new type, text and button. The field is replaced with the result.
     */
    private EmptyView buildEmptyView(int type, String title, String actionButtonText, View.OnClickListener listener) {
        if (emptyView == null) {
            emptyView = new EmptyView.Builder(this).build();
        }

        emptyView = emptyView.getEmptyViewBuilder()
                .setType(type)
                .setContent(title)
                .setActionButton(actionButtonText, listener)
                .build();

        return emptyView;
    }

    /**
     * 添加脚布局
     */
    private void addFooterView() {
        LogController.logInfoWithTag(TAG, "addFooterView() ");

        // The footer is created lazily and then reused for every later end-of-list.
        if (footerView == null) {
            footerView = new FooterView(this);
        }

        // Stops the same footer being added twice when several empty pages arrive in a row.
        if (adapter.getFooterLayoutCount() > 0) {
            return;
        }
        refreshLayout.setEnableLoadMore(false);
        adapter.addFooterView(footerView);
    }

    /**
     * 移除脚部布局
     */
    private void deleteFooterView() {
        LogController.logInfoWithTag(TAG, "deleteFooterView() ");

        // If no footer was ever created, nothing was added, so load-more is left alone.
        if (footerView == null) {
            return;
        }

        // Load-more is turned back on whenever a non-empty page arrives after the footer has been
        // created.
        refreshLayout.setEnableLoadMore(true);

        if (adapter.getFooterLayoutCount() > 0) {
            adapter.removeFooterView(footerView);
        }
    }

    class QuestionAdapter extends BaseQuickAdapter<QuestionEntity, BaseViewHolder> {

        /**
         * The adapter's own backing list, given to setNewInstance. setQuestions refills it, so the
         * adapter does not share the activity's list.
         */
        private List<QuestionEntity> items = new ArrayList<>();
        private Activity activity;
        public QuestionAdapter(Activity activity) {
            super(R.layout.view_question_with_answer_list_item);
            this.activity = activity;
            setNewInstance(items);
        }


        /**
         * Clears its list and copies the given rows in. A null or empty argument leaves the list
         * empty, so the empty view is shown.
         */
        public void setQuestions(List<QuestionEntity> items) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            this.items.clear();
            if (items != null && !items.isEmpty()) {
                this.items.addAll(items);
            }
            setList(this.items);
        }


        @Override
        protected void convert(@NotNull BaseViewHolder helper, QuestionEntity item) {
            // A null row binds nothing, and the recycled views keep whatever they showed before.
            if (item == null) {
                return;
            }

            TextView titleText = helper.getView(R.id.tvQuestionWithAnswerItemTitle);
            // The title is bound for every row. The user and content sections depend on the
            // thread.
            LinearLayout userLayout = helper.getView(R.id.llQuestionWithAnswerItemUser);
            LeaderMarkSupportImageView faceImage = helper.getView(R.id.imgQuestionWithAnswerItemFace);
            TextView userNameText = helper.getView(R.id.tvQuestionWithAnswerItemUserName);

            LinearLayout contentLayout = helper.getView(R.id.llHotQuestionListItemContent);
            TextView contentText = helper.getView(R.id.tvQuestionWithAnswerItemContent);
            ImageView logoImage = helper.getView(R.id.imgQuestionWithAnswerItemLogo);

            TextView replyText = helper.getView(R.id.tvQuestionWithAnswerItemReply);

            titleText.setText(item.getTitle());
            titleText.setOnClickListener(view -> {
                PageNavigator.openQuestionDetailsPage(activity, item.getQid());
            });



           // With no thread, or a thread without a user, both the user row and the content block
           // are hidden together.
           if (item.getThread()==null||item.getThread().getUser()==null){
               userLayout.setVisibility(View.GONE);
               contentLayout.setVisibility(View.GONE);
           }else {
               userLayout.setVisibility(View.VISIBLE);
               contentLayout.setVisibility(View.VISIBLE);
               UserInfoEntity user = item.getThread().getUser();
               ImageLoadUtils.displayRoundImage(faceImage,user.getUserPortrait(), R.mipmap.icon_user_default,R.mipmap.icon_user_default);
               userNameText.setText(user.getUserName());
               // Leaders get a different name colour and the mark on their avatar. Both branches
               // set the colour and the mark, so a recycled view never keeps a leader's look.
               if (user.isLeader()) {
                   userNameText.setTextColor(getResources().getColor(R.color.color_FF8700));
                   faceImage.setShowMark(true);
               } else {
                   userNameText.setTextColor(getResources().getColor(R.color.color_333333));
                   faceImage.setShowMark(false);
               }
               // The avatar and the name both open the same user page.
               faceImage.setOnClickListener(view -> PageNavigator.openUserCenterPage(BBSQuestionWithAnswerListActivity.this,user.getUserId(),""));
               userNameText.setOnClickListener(view -> PageNavigator.openUserCenterPage(BBSQuestionWithAnswerListActivity.this,user.getUserId(),""));

               contentText.setText(item.getThread().getContent());
               contentText.setOnClickListener(view -> {
                   PageNavigator.openBBSThreadDetailsPage(activity, item.getThread().getTid());
               });
               // Only the first image of the thread is shown, with a 3dp corner radius converted
               // to pixels for this screen.
               if (item.getThread().getImgList()==null||item.getThread().getImgList().isEmpty()){
                   logoImage.setVisibility(View.GONE);
               }else {
                   logoImage.setVisibility(View.VISIBLE);
                   ImageLoadUtils.displayCenterCropCornerImage(
                           logoImage,
                           item.getThread().getImgList().get(0).getImageUrl(),
                           R.mipmap.icon_image_default,
                           R.mipmap.icon_image_default,
                           CommonUtils.dip2px(BBSQuestionWithAnswerListActivity.this, 3f));
               }

           }

            // A count of 5 shows "已有5回答". Zero or a negative count shows "暂无回答".
            if (item.getThreadCount() > 0) {
                replyText.setText(String.format("已有%d回答", item.getThreadCount()));
            } else {
                replyText.setText("暂无回答");
            }

        }
    }
}
