/*
 * Shows a list of forum topics that is fetched once through a RequestManager and displayed by
 * TopicAdapter, a BaseQuickAdapter. A boolean intent extra switches the screen into choose mode,
 * where tapping a topic returns it to the caller through setResult and closes the screen;
 * otherwise the tap opens that topic's details page. The loading, empty and failed states are
 * shown through one EmptyView that is rebuilt for each state and handed to the adapter. onCreate
 * builds the views first, then parses the intent and starts the request.
 */
package com.gallezo.youguo.ui.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.gallezo.youguo.BaseActivity;
import com.gallezo.youguo.R;
import com.gallezo.youguo.entity.bbs.TopicEntity;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.TopicListRsp;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.widget.EmptyView;
import com.gallezo.youguo.widget.YGTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 论坛帖子话题列表
 */
public class BBSTopicListActivity extends BaseActivity {

    /**
     * Keys shared with callers: the boolean that turns on choose mode, and the extra that carries
     * the chosen TopicEntity back in the result intent.
     */
    public static final String EXTRA_IS_CHOOSE = "isChoose";
    public static final String EXTRA_SELECTED_TOPIC = "selected_topic";

    private YGTitleBar titleBar;
    private TextView titleView;

    private RecyclerView recyclerView;
    private TopicAdapter topicAdapter;
    private EmptyView emptyView;
    /**
     * Collects every topic received; onSuccess appends to it and then copies it into the adapter.
     */
    private ArrayList<TopicEntity> topics = new ArrayList<>();

    private RequestManager topicRequest;
    private boolean chooseMode;
    /**
     * Set by onSuccess and onFailure and read in onCompleted to pick which empty view to show; it
     * starts true.
     */
    private boolean loadSuccess = true;

    private void initTitleBar() {
        LogController.logInfoWithTag(TAG, "initTitleBar() ");
        titleBar = findViewById(R.id.titleBarBBSTopicList);
        titleView = findViewById(R.id.tvBBSTopicListTitle);
        // Stays hidden until updateTitleByMode finds choose mode.
        titleView.setVisibility(View.GONE);

        titleBar.setTitleBarLeftImageView(R.mipmap.icon_all_back_black);
        titleBar.setTitleBarListener(new YGTitleBar.OnTitleBarClickListener() {
            @Override
            public void onLeftClick(Object extra) {
                finish();
            }

            @Override
            public void onRightClick(Object extra) {
            }
        });
    }

    /**
     * 初始化列表视图
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.rvBBSTopicList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        topicAdapter = new TopicAdapter();
        recyclerView.setAdapter(topicAdapter);

        topicAdapter.setOnItemClickListener((adapter, view, position) -> {
            Object object = adapter.getItem(position);
            // The item is type-checked before the cast, so a null or non-topic item is ignored.
            if (object instanceof TopicEntity) {
                TopicEntity topicEntity = (TopicEntity) object;
                if (chooseMode) {
                    // In choose mode the topic travels back in the result intent under
                    // EXTRA_SELECTED_TOPIC, and the screen then finishes.
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_SELECTED_TOPIC, topicEntity);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    PageNavigator.openTopicDetailsPage(this, topicEntity.getName(), topicEntity.getId());
                }
            }
        });
    }

    private void initViews() {
        initTitleBar();
        initImmersionBar();
        initRecyclerView();
        // This needs topicAdapter, so it comes after initRecyclerView; type 1 with empty text is
        // the loading state shown before the request answers.
        showLoadingView();
    }

    private void updateTitleByMode() {
        if (chooseMode) {
            titleBar.setTitleBarTitle("选择话题");
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleBar.setTitleBarTitle("话题");
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * 请求话题列表
     */
    private void requestTopicList() {
        LogController.logInfoWithTag(TAG, "requestBBSTopicList()");
        topicRequest.requestBBSTopicList(new RequestManager.RequestCallback<TopicListRsp>() {
            @Override
            public void onCompleted() {
                // The empty view set here replaces the loading one: after a success it carries the
                // no-data text (type 3), and after a failure the no-network text (type 4) with a
                // button that calls requestTopicList again.
                if (loadSuccess) {
                    topicAdapter.setEmptyView(buildEmptyView(
                            3,
                            getResources().getString(R.string.emptyview_no_data),
                            "", null));
                } else {
                    topicAdapter.setEmptyView(buildEmptyView(
                            4,
                            "",
                            getResources().getString(R.string.emptyview_no_network_with_guide),
                            view -> requestTopicList()));
                }
            }

            @Override
            public void onSuccess(ApiRequest apiRequest, ApiResult<TopicListRsp> apiResult, boolean b, Object o) {
                loadSuccess = true;
                if (apiResult == null) {
                    return;
                }
                TopicListRsp topicListRsp = apiResult.getData();
                // An empty list leaves the adapter without items, so the no-data empty view from
                // onCompleted is what appears.
                if (topicListRsp != null && topicListRsp.getTopicList().size() > 0) {
                    // 相关话题
                    topics.addAll(topicListRsp.getTopicList());
                    // Topics are appended to the activity's list and the whole list is handed
                    // over, so the adapter holds everything received so far.
                    topicAdapter.replaceTopics(topics);
                }
            }

            @Override
            public void onFailure(int i, int i1, String s, Object o) {
                loadSuccess = false;
            }

            @Override
            public void onError(int i, String s, Object o) {

            }

            @Override
            public void onStart() {

            }
        });
    }

    private EmptyView buildEmptyView(int type, String content,
                                     String operateContent,
                                     View.OnClickListener onClickListener) {
        // One EmptyView is created lazily and then rebuilt from its own builder for each state, so
        // the field always holds the most recent build.
        if (emptyView == null) {
            emptyView = new EmptyView.Builder(this).build();
        }
        emptyView = emptyView.getEmptyViewBuilder()
                .setType(type)
                .setContent(content)
                .setActionButton(operateContent, onClickListener)
                .build();
        return emptyView;
    }

    /**
     * 初始化沉浸式效果
     */
    private void initImmersionBar() {
        LogController.logInfoWithTag(TAG, "initImmersionBar() ");
        // 初始化沉浸式
        ImmersionBar.with(this)
                .titleBar(titleBar).
                init();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The RequestManager is created before requestTopicList uses it, and parseIntent runs
        // first so that chooseMode is set before any item can be tapped.
        topicRequest = new RequestManager();
        parseIntent();
        requestTopicList();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // A null intent returns before updateTitleByMode, which leaves the title bar without a
        // title.
        if (intent == null) {
            return;
        }
        // Without the extra, chooseMode keeps its default of false; updateTitleByMode still runs
        // and sets the plain title.
        if (intent.hasExtra(EXTRA_IS_CHOOSE)) {
            chooseMode = intent.getBooleanExtra(EXTRA_IS_CHOOSE, false);
        }
        updateTitleByMode();
    }

    /**
     * 列表加载中的空视图
     */
    private void showLoadingView() {
        topicAdapter.setEmptyView(buildEmptyView(
                1,
                "",
                "", null));
    }

    private static final String TAG = "BBSTopicListActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        initViews();
        initData();
    }

    static class TopicAdapter extends BaseQuickAdapter<TopicEntity, BaseViewHolder> {

        private List<TopicEntity> topics;

        public TopicAdapter() {
            super(R.layout.view_bbs_topic_list_item);
            topics = new ArrayList<>();
            // The adapter is given this list instance, so replaceTopics can clear and refill it
            // before calling setList to refresh the rows.
            setNewInstance(topics);
        }

        @Override
        protected void convert(BaseViewHolder helper, TopicEntity topic) {
            if (topic == null) {
                return;
            }
            // A topic named travel with a thread count of 12 shows as "# travel #" and "12讨论".
            helper.setText(R.id.tvBBSTopicListItemTitle, "# " + topic.getName() + " #");
            helper.setText(R.id.tvBBSTopicListItemDiscussCount, topic.getThreadCount() + "讨论");
        }

        public void replaceTopics(List<TopicEntity> topicEntities) {
            if (topics == null) {
                topics = new ArrayList<>();
            }
            topics.clear();
            // Null or empty input leaves the list cleared, so every row is removed.
            if (topicEntities != null && topicEntities.size() > 0) {
                topics.addAll(topicEntities);
            }
            setList(topics);
        }
    }
}
