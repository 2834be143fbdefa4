/*
 * Shows the topics the current user follows, as a pull-to-refresh list with load-more turned off.
 * bindViews builds the refresh layout, the adapter and a loading placeholder, and loadData creates
 * the requester and starts the first reload. Every reload clears the cached topics, sets needLoad
 * and goes through lazyLoad, which sends a request only when prepared, isVisibleToUser and
 * needLoad all hold. onSuccess and onFailure write requestSucceeded and fill the adapter through
 * setData. onCompleted then stops the spinners and swaps the placeholder for a no-topics view or a
 * retry view.
 */
package com.gallezo.youguo.ui.user.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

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
import com.gallezo.youguo.bbs.response.UserFollowTopicListRsp;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.entity.bbs.TopicEntity;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.widget.EmptyView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class UserAttentionTopicFragment extends BaseLazyFragment {

    //---------------------------- view ----------------------------//
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EmptyView emptyView;
    //---------------------------- data ----------------------------//
    private TopicAdapter adapter;
    /**
     * Holds the topics of the last successful response; reloadData clears it and onSuccess refills
     * it before handing it to the adapter, which copies it.
     */
    private ArrayList<TopicEntity> topics = new ArrayList<>();
    /**
     * Set by reloadData and cleared by lazyLoad once a request is sent, so further lazyLoad calls
     * send nothing until the next reload sets it again.
     */
    private boolean needLoad = true;
    private static final String TAG = "UserAttentionTopicFragment";
    /**
     * Stays false until loadData has created the requester, so lazyLoad cannot reach a null
     * requester before that.
     */
    private boolean prepared = false;
    /**
     * Set in onAttach from the attaching context and used for the layout manager, navigation,
     * toasts, the empty view and the isFinishing check.
     */
    private Activity activity;
    private RequestManager requester;
    /**
     * Written by onSuccess and onFailure and read in onCompleted to choose between the no-topics
     * state and the retry state.
     */
    private boolean requestSucceeded = true;


    public static UserAttentionTopicFragment newInstance() {
        UserAttentionTopicFragment fragment = new UserAttentionTopicFragment();
        return fragment;
    }

    /**
     * Order matters: the requester is created first, then prepared is set, then the first reload
     * runs. If prepared were set before the requester existed, lazyLoad could call a null
     * requester.
     */
    private void initData(){
        LogController.logInfoWithTag(TAG,"initData()");
        requester = new RequestManager();
        prepared = true;
        reloadData();
    }

    /**
     * Relies on initRecyclerView having created the adapter, and sets the placeholder only while
     * the fragment is attached.
     */
    private void showLoadingView(){
        if(UserAttentionTopicFragment.this.isAdded()){
            adapter.setEmptyView(buildEmptyView(EmptyView.TYPE_LOADING,"","",null));
        }
    }

    private void initRecyclerView(View rootView){
        LogController.logInfoWithTag(TAG,"initRecyclerView() ");
        recyclerView = rootView.findViewById(R.id.rvUserAttentionTopicTab);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new TopicAdapter(activity);
        recyclerView.setAdapter(adapter);
        // Clicks on a null item or on anything other than a TopicEntity are ignored; a topic opens
        // its details page by name and id.
        adapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
                Object objectData = baseQuickAdapter.getItem(i);
                if(objectData == null || !(objectData instanceof TopicEntity)){
                    return;
                }
                TopicEntity topic = (TopicEntity)objectData;
                PageNavigator.openTopicDetailsPage(activity,topic.getName(),topic.getId());
        });
    }

    private void initSmartRefreshView(View rootView){
        LogController.logInfoWithTag(TAG,"initSmartRefreshView() ");
        refreshLayout = rootView.findViewById(R.id.smartRefreshUserAttentionTopicTab);
        // The follow list comes in one response, so only pull-to-refresh is enabled, and it always
        // reloads from scratch.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            reloadData();
        });
    }

    private void initView(View rootView){
        LogController.logInfoWithTag(TAG,"initView() ");
        initSmartRefreshView(rootView);
        initRecyclerView(rootView);
        // This loading placeholder stays until the first request's onCompleted replaces it.
        showLoadingView();
    }

    /**
     * Every refresh path ends here. needLoad is forced true so that a request sent earlier does
     * not block lazyLoad, and the cached topics are dropped before the new response arrives.
     */
    private void reloadData(){
        needLoad = true;
        this.topics.clear();
        lazyLoad();
    }

    private void requestTopicList(){
        LogController.logInfoWithTag(TAG,"requestUserAttentionTopicList() ");
        requester.requestBBSUserFollowTopicList(new RequestManager.RequestCallback<UserFollowTopicListRsp>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {
                // Both spinners are stopped whatever the outcome; with a delay of 0 they close at
                // once.
                refreshLayout.finishLoadMore(0);
                refreshLayout.finishRefresh(0);

                // Resources and the adapter are touched only while the fragment is attached. After
                // a failure the empty view gets a button that calls reloadData.
                if(UserAttentionTopicFragment.this.isAdded()){
                    if(UserAttentionTopicFragment.this.requestSucceeded) {
                        adapter.setEmptyView(buildEmptyView(EmptyView.TYPE_NO_CONTENT, "暂无关注的话题", "", null));
                    }else{
                        adapter.setEmptyView(buildEmptyView(
                                EmptyView.TYPE_NO_NETWORK, "",
                                UserAttentionTopicFragment.this.getResources().getString(R.string.emptyview_no_network_with_guide),
                                (View.OnClickListener) v -> reloadData()));
                    }
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<UserFollowTopicListRsp> result, boolean dataFromCache, Object extraData) {
                UserAttentionTopicFragment.this.requestSucceeded = true;
                // Drops responses that arrive while the activity is finishing, and a null result.
                // Null data or an empty list empties the shown list.
                if(activity.isFinishing() || result == null){
                    return;
                }
                UserFollowTopicListRsp userFollowTopicListRsp = result.getData();
                if(userFollowTopicListRsp == null || userFollowTopicListRsp.getTopicList().size() <= 0){
                    adapter.setData(null);
                    return;
                }
                // topics is cleared here, so this replaces the list rather than extending it.
                // setData then copies it into the adapter's own list.
                topics.clear();
                topics.addAll(userFollowTopicListRsp.getTopicList());
                adapter.setData(topics);
            }

            @Override
            public void onFailure(int status, int code, String message, Object extraData) {
                UserAttentionTopicFragment.this.requestSucceeded = false;
                // The toast puts the code in brackets before the message; for example, code 500
                // with message "busy" shows "[500]busy".
                ToastUtils.showToast(activity,"["+code+"]"+message);
            }

            @Override
            public void onError(int code, String message, Object extraData) {

            }
        });
    }

    /**
     * Reuses one EmptyView. The first call builds a default instance; every call then takes its
     * builder, applies the new type, content and button, and stores the newly built view. Callers
     * that want no button pass an empty label and a null listener.
     */
    private EmptyView buildEmptyView(int type,String msg, String buttonStr, View.OnClickListener onClickListener){
        if(emptyView == null){
            emptyView = new EmptyView.Builder(activity).build();
        }
        emptyView = emptyView.getEmptyViewBuilder()
                .setType(type)
                .setContent(msg)
                .setActionButton(buttonStr,onClickListener)
                .build();
        return emptyView;
    }

    @Override
    protected void loadData() {
        initData();
    }

    @Override
    protected void bindViews() {
        if(rootView != null){
            initView(rootView);
        }
    }

    @Override
    protected void onDbEvent(EventEntity eventEntity) {
        super.onDbEvent(eventEntity);
        // After the base handling, any event that has both a class and a type reloads the list,
        // whatever they are; incomplete or null events are ignored.
        if(eventEntity == null || eventEntity.getCls() == null || eventEntity.getType() == null){
            return;
        }
        reloadData();
    }

    @Override
    public void onAttach(@NonNull Context context){
        super.onAttach(context);
        LogController.logInfoWithTag(TAG,"onAttach() ");
        // The cast requires the host context to be an Activity.
        this.activity = (Activity)context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogController.logInfoWithTag(TAG,"onCreate() ");
        setLayoutId(R.layout.fragment_user_attention_topic_layout);
    }

    @Override
    protected void lazyLoad(){
        // Sends only when all three flags hold. needLoad is cleared after the request call, so a
        // later visibility change does not repeat the request until reloadData sets it again.
        if(!prepared || !isVisibleToUser || !needLoad){
            return;
        }
        requestTopicList();
        needLoad = false;
    }

    /**
     * Binds TopicEntity rows. Its topicList is the list handed to setNewInstance and later to
     * setList, and convert reads its size to find the last row.
     */
    static class TopicAdapter extends BaseQuickAdapter<TopicEntity, BaseViewHolder> {
        private Activity activity;
        private List<TopicEntity> topicList = new ArrayList<>();

        public TopicAdapter(Activity activity) {
            super(R.layout.view_user_attention_topic_list_item);
            this.activity = activity;
            this.setNewInstance(topicList);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, TopicEntity topicEntity) {
            if(topicEntity == null){
                return;
            }

            LinearLayout llTopicRoot = baseViewHolder.getView(R.id.llUserAttentionTopicItemRoot);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llTopicRoot.getLayoutParams();
            // The item's original top margin is saved in a tag the first time the view is bound. A
            // recycled view that moves away from position 0 can then get that margin back instead
            // of keeping the negative shift.
            if(llTopicRoot.getTag(R.id.llUserAttentionTopicItemRoot) == null){
                llTopicRoot.setTag(R.id.llUserAttentionTopicItemRoot, layoutParams.topMargin);
            }
            // The first row is pulled up by 10dp, converted to pixels by dip2px; every other row
            // restores the saved margin.
            if(baseViewHolder.getLayoutPosition() == 0){
                layoutParams.topMargin = CommonUtils.dip2px(activity, -10f);
            }else{
                layoutParams.topMargin = (Integer) llTopicRoot.getTag(R.id.llUserAttentionTopicItemRoot);
            }
            View viewLine = baseViewHolder.getView(R.id.viewLineUserAttentionTopicItem);
            // Hides the divider under the last row only; for example, with 4 topics, position 3
            // hides it and positions 0 to 2 show it.
            if (baseViewHolder.getLayoutPosition() == topicList.size() - 1) {
                viewLine.setVisibility(View.GONE);
            }else{
                viewLine.setVisibility(View.VISIBLE);
            }
            // Wraps the name in '#' marks, so the name "Cats" becomes "# Cats #". The count line
            // appends a fixed suffix to the thread count.
            baseViewHolder.setText(R.id.tvUserAttentionTopicItemTitle,"# "+topicEntity.getName()+" #");
            baseViewHolder.setText(R.id.tvUserAttentionTopicItemDiscussCount,topicEntity.getThreadCount()+"讨论");
        }

        /**
         * Copies the given list into topicList, so the caller can clear or reuse its own list
         * afterwards, as onSuccess does with topics. Null or empty input leaves the list empty.
         */
        public void setData(List<TopicEntity> topicList) {
            if (this.topicList == null) {
                this.topicList = new ArrayList<>();
            }
            // clear list
            this.topicList.clear();
            if (topicList != null && topicList.size() > 0) {
                this.topicList.addAll(topicList);
            }
            // set adapter data
            this.setList(this.topicList);
        }
    }
}
