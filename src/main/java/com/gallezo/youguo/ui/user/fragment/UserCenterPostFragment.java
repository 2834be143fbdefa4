/*
 * Lists the replies a user has posted, paged through pull-to-refresh and load-more. The uid comes
 * from the fragment arguments under UID_ARG, and an empty uid or the logged-in user's id marks the
 * page as the user's own. A refresh sets page to 1 and keeps the old value in pageBeforeRefresh,
 * while load-more requests the current page. Both go through lazyLoad, which also needs prepared,
 * visibility and needLoad. onSuccess appends a non-empty page and advances page, or adds an
 * end-of-list footer that turns load-more off. onCompleted then picks a no-data or retry
 * placeholder from requestSucceeded.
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
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.UserReplyListRsp;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.entity.bbs.PostEntity;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.user.LoginUserInfoEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.util.DateUtils;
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

public class UserCenterPostFragment extends BaseLazyFragment {


    //---------------------------- incoming data ----------------------------//
    public static final String UID_ARG = "post_uid";
    //---------------------------- view ----------------------------//
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EmptyView emptyView;
    private FooterView footerView;
    //---------------------------- data ----------------------------//
    private PostAdapter adapter;
    /**
     * Collects every loaded page. It is cleared only when a page-1 response arrives, and it is
     * copied into the adapter after each success.
     */
    private ArrayList<PostEntity> posts = new ArrayList<>();
    /**
     * Next page to request. It is reset to 1 by reloadData (restored if that reload fails) and
     * advanced only when a page returns at least one post.
     */
    private int page = 1;
    /**
     * Holds the value page had just before the last refresh, so that onFailure can put it back.
     */
    private int pageBeforeRefresh = 1;
    /**
     * Set by refresh and load-more and cleared by lazyLoad after it sends, so each trigger sends
     * at most one request.
     */
    private boolean needLoad = true;
    private boolean prepared = false;
    private static final String TAG = "UserCenterPostFragment";
    private Activity activity;
    private RequestManager requester;
    /**
     * onDbEvent uses this to decide whether an update to the logged-in user's profile needs a
     * redraw.
     */
    private boolean isSelfPage;
    private String uid = "";
    /**
     * Written by onSuccess and onFailure and read in onCompleted to pick the no-data state or the
     * retry state.
     */
    private boolean requestSucceeded = true;

    /**
     * Marks the end of the list. The footer is built once and attached only if the adapter has no
     * footer yet, and load-more is turned off in the same step. If a footer is already attached,
     * the early return leaves load-more as it is.
     */
    private void addFooterView(){
        LogController.logInfoWithTag(TAG,"addFooterView() ");
        if(footerView == null){
            footerView = new FooterView(activity);
        }
        if(adapter.getFooterLayoutCount() > 0) {
            return;
        }
        refreshLayout.setEnableLoadMore(false);
        adapter.addFooterView(footerView);
    }

    /**
     * Called when a page returns posts. It enables load-more, and removes the footer only once one
     * has been created.
     */
    private void removeFooterView(){
        LogController.logInfoWithTag(TAG,"deleteFooterView() ");
        refreshLayout.setEnableLoadMore(true);
        if(footerView == null){
            return;
        }
        if(adapter.getFooterLayoutCount() > 0) {
            adapter.removeFooterView(footerView);
        }
    }

    /**
     * The bundle may be null; initBundle then keeps the empty uid, and the page counts as the
     * user's own.
     */
    public static UserCenterPostFragment newInstance(@Nullable Bundle bundle) {
        UserCenterPostFragment fragment = new UserCenterPostFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initBundle(){
        LogController.logInfoWithTag(TAG,"initBundle() ");
        Bundle bundle = getArguments();
        if(bundle != null && bundle.containsKey(UID_ARG)){
            uid = bundle.getString(UID_ARG);
        }
        // is self
        isSelfPage = TextUtils.isEmpty(uid) || uid.equals(LoginUserDbUtils.getInstance().getUserId());
    }

    /**
     * The requester must exist and the uid must be read before prepared lets lazyLoad send a
     * request with that uid.
     */
    private void initData(){
        LogController.logInfoWithTag(TAG,"initData() ");
        requester = new RequestManager();
        initBundle();
        prepared = true;
        reloadData();
    }

    private void showLoadingView(){
        if(isAdded()){
            adapter.setEmptyView(buildEmptyView(EmptyView.TYPE_LOADING,"","",null));
        }
    }

    private void initRecyclerView(View rootView){
        LogController.logInfoWithTag(TAG,"initRecyclerView() ");

        recyclerView = rootView.findViewById(R.id.rvUserCenterPostTab);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new PostAdapter(activity);
        recyclerView.setAdapter(adapter);
        // Clicks on a null item or on anything other than a PostEntity are ignored; a post opens
        // its details page with the whole entity.
        adapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            Object objectData = baseQuickAdapter.getItem(i);
            if(objectData == null || !(objectData instanceof PostEntity)){
                return;
            }
            PostEntity postEntity = (PostEntity)objectData;
            PageNavigator.openBBSPostDetailsPage(activity,postEntity);
        });
    }

    private void initSmartRefreshView(View rootView){
        LogController.logInfoWithTag(TAG,"initSmartRefreshView() ");
        refreshLayout = rootView.findViewById(R.id.smartRefreshUserCenterPostTab);
        // Load-more leaves page unchanged, because page already points past the last non-empty
        // response, so lazyLoad simply requests the next one.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
                needLoad = true;
                lazyLoad();
        });
        refreshLayout.setOnRefreshListener(refreshLayout -> {
                reloadData();
        });
    }

    private void initView(View rootView){
        LogController.logInfoWithTag(TAG,"initView()");
        initSmartRefreshView(rootView);
        initRecyclerView(rootView);
        showLoadingView();
    }

    /**
     * For example, after three non-empty pages page is 4. A refresh stores 4 in pageBeforeRefresh
     * and requests page 1. On success with posts page becomes 2; on failure it goes back to 4.
     */
    private void reloadData(){
        pageBeforeRefresh = page;
        page = 1;
        needLoad = true;
        lazyLoad();
    }

    private void requestPostList(){
        LogController.logInfoWithTag(TAG,"requestUserPostList() ");
        // The request carries the uid and the current page; the callbacks compare page with 1 to
        // tell a refresh from a load-more.
        requester.requestBBSUserReplyList(uid,page,new RequestManager.RequestCallback<UserReplyListRsp>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {
                // Both spinners are stopped whatever the outcome, with no delay.
                refreshLayout.finishLoadMore(0);
                refreshLayout.finishRefresh(0);

                // Resources and the adapter are touched only while the fragment is attached. After
                // a failure the empty view gets a button that calls reloadData.
                if(UserCenterPostFragment.this.isAdded()){
                    if(UserCenterPostFragment.this.requestSucceeded) {
                        adapter.setEmptyView(buildEmptyView(EmptyView.TYPE_NO_CONTENT,
                                UserCenterPostFragment.this.getResources().getString(R.string.emptyview_no_data), "", null));
                    }else{
                        adapter.setEmptyView(buildEmptyView(
                                EmptyView.TYPE_NO_NETWORK, "",
                                UserCenterPostFragment.this.getResources().getString(R.string.emptyview_no_network_with_guide),
                                (View.OnClickListener) v -> reloadData()));
                    }
                }
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<UserReplyListRsp> result, boolean dataFromCache, Object extraData) {
                UserCenterPostFragment.this.requestSucceeded = true;
                if(activity.isFinishing() || result == null){
                    return;
                }
                UserReplyListRsp userReplyListRsp = result.getData();
                // A first-page response replaces everything: posts is emptied and handed to the
                // adapter before new rows are added.
                if(page == 1){
                    posts.clear();
                    adapter.setNewData(posts);
                }
                // A non-empty page is appended and advances page by one. A null or empty page
                // leaves page unchanged and shows the end footer, which disables load-more.
                if(userReplyListRsp != null && userReplyListRsp.getPostList().size() > 0){
                    page ++;
                    removeFooterView();
                    posts.addAll(userReplyListRsp.getPostList());
                }else{
                    addFooterView();
                }
                // Copies the accumulated posts into the adapter's dataList and shows them.
                adapter.setData(posts);
            }

            @Override
            public void onFailure(int status, int code, String message, Object extraData) {
                UserCenterPostFragment.this.requestSucceeded = false;
                // A failed refresh keeps the rows on screen, so the page they reached is restored.
                if(page == 1){
                    page = pageBeforeRefresh;
                }
                ToastUtils.showToast(activity,"["+code+"]"+message);
                // Load-more stays available only when rows are already shown, so a failed first
                // load leaves it off on an empty list.
                if(adapter != null && adapter.getData().size() <= 0){
                    refreshLayout.setEnableLoadMore(false);
                }else{
                    refreshLayout.setEnableLoadMore(true);
                }
            }

            @Override
            public void onError(int code, String message, Object extraData) {

            }
        });
    }

    /**
     * Reuses one EmptyView by rebuilding it through its own builder with the new type, content and
     * button.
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
        if(eventEntity == null || eventEntity.getCls() == null || eventEntity.getType() == null){
            return;
        }
        // A profile update of the logged-in user needs only a redraw, and only on the own page,
        // because convert reads that user's portrait and name from LoginUserDbUtils. An inserted
        // PostEntity reloads from page 1. Every other event is ignored.
        if(eventEntity.getCls() == LoginUserInfoEntity.class){
            if(eventEntity.getType() == EventType.UPDATE && isSelfPage){
                adapter.notifyDataSetChanged();
            }

        }else if(eventEntity.getCls() == PostEntity.class){ // 新增 PostEntity 时 刷新列表
            if(eventEntity.getType() == EventType.INSER){
                reloadData();
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context){
        super.onAttach(context);
        LogController.logInfoWithTag(TAG,"onAttach()");
        // The cast requires the host context to be an Activity.
        this.activity = (Activity)context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogController.logInfoWithTag(TAG,"onCreate()");
        setLayoutId(R.layout.fragment_user_center_post_layout);
    }

    @Override
    protected void lazyLoad(){
        // Sends only when the requester exists, the fragment is visible and a trigger set
        // needLoad; needLoad is then cleared.
        if(!prepared || !isVisibleToUser || !needLoad){
            return;
        }
        requestPostList();
        needLoad = false;
    }

    /**
     * Binds PostEntity rows. dataList is the list handed to setNewInstance, and convert reads its
     * size to find the last row.
     */
    static class PostAdapter extends BaseQuickAdapter<PostEntity, BaseViewHolder> {
        private Activity activity;
        private List<PostEntity> dataList = new ArrayList<>();

        public PostAdapter(Activity activity) {
            super(R.layout.view_user_center_post_list_item);
            this.activity = activity;
            this.setNewInstance(dataList);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, PostEntity postEntity) {
            if(postEntity == null){
                return;
            }
            LeaderMarkSupportImageView postUserIcon = baseViewHolder.getView(R.id.imvPostThreadItemUserFaceIcon);
            TextView postNameTV = baseViewHolder.getView(R.id.tvPostThreadItemUserName);
            TextView postTimeTV = baseViewHolder.getView(R.id.tvPostThreadItemTime);
            TextView postContentTV = baseViewHolder.getView(R.id.tvPostThreadItemContent);
            TextView postQuoteTV = baseViewHolder.getView(R.id.tvPostThreadItemQuoteContent);
            View viewBottom = baseViewHolder.getView(R.id.viewPostThreadItemLine);

            // Hides the divider under the last row only; for example, with 5 rows only position 4
            // hides it.
            if (baseViewHolder.getLayoutPosition() == dataList.size() - 1) {
                viewBottom.setVisibility(View.GONE);
            }else{
                viewBottom.setVisibility(View.VISIBLE);
            }

            UserInfoEntity user = postEntity.getUser();
            if(user != null) {
                UserInfoEntity postUser = postEntity.getUser();
                // Posts by the logged-in user show the locally stored portrait and name instead of
                // the copy inside the post.
                if (LoginUserDbUtils.getInstance().isCurrentUser(postUser.getUserId())) {
                    ImageLoadUtils.displayRoundImage(postUserIcon,
                            LoginUserDbUtils.getInstance().getUserPortrait(),
                            R.mipmap.icon_user_default, R.mipmap.icon_user_default);
                    postNameTV.setText(LoginUserDbUtils.getInstance().getUserName());
                }else{
                    ImageLoadUtils.displayRoundImage(postUserIcon,
                            postUser.getUserPortrait(),
                            R.mipmap.icon_user_default, R.mipmap.icon_user_default);
                    postNameTV.setText(postUser.getUserName());
                }

                // Leaders get the highlighted name color and the mark on the portrait; other users
                // have both reset, because holders are recycled.
                if(postUser.isLeader()){
                    postNameTV.setTextColor(activity.getResources().getColor(R.color.color_FF8700));
                    postUserIcon.setShowMark(true);
                }else{
                    postNameTV.setTextColor(activity.getResources().getColor(R.color.color_333333));
                    postUserIcon.setShowMark(false);
                }
            }else{
                // With no user every field is reset, since a recycled holder may still show the
                // previous row's user.
                postUserIcon.setImageResource(R.mipmap.icon_user_default);
                postNameTV.setText("");
                postNameTV.setTextColor(activity.getResources().getColor(R.color.color_333333));
                postUserIcon.setShowMark(false);
            }

            postTimeTV.setText(DateUtils.formatRelativeTime(postEntity.getCreatTime()));
            postContentTV.setText(postEntity.getContent());

            // post quote thread
            final ThreadEntity quoteThread = postEntity.getQuoteThread();
            // Writes the quoted thread's tid onto the post entity itself, and below onto the
            // quoted post, so binding changes the data, not only the view.
            if(quoteThread != null) {
                postEntity.setTid(quoteThread.getTid());
            }

            final PostEntity quotePost = postEntity.getQuotePost();
            if(quotePost != null){
                if(quoteThread != null) {
                    quotePost.setTid(quoteThread.getTid());
                }
                // Quote text order: a quoted post shows "name: content", or nothing if it has no
                // user. Otherwise a quoted thread shows its content after a fixed prefix, and
                // failing both the field is cleared.
                String quoteStr = quotePost.getUser() != null? quotePost.getUser().getUserName() +": "+ quotePost.getContent():"";
                postQuoteTV.setText(quoteStr);
            }else if(quoteThread != null){
                postQuoteTV.setText(String.format("原文: %s",postEntity.getQuoteThread().getContent()));
            }else{
                postQuoteTV.setText("");
            }
            // Tapping the quote opens the quoted thread when there is one, and otherwise the
            // post's own details.
            postQuoteTV.setOnClickListener(v -> {
                if(quoteThread != null){
                    PageNavigator.openBBSThreadDetailsPage(activity,quoteThread.getTid());
                }else{
                    PageNavigator.openBBSPostDetailsPage(activity,postEntity);
                }
            });
        }

        /**
         * Copies the given list into dataList, so the caller can keep changing its own list
         * afterwards; null or empty input leaves the list empty.
         */
        public void setData(List<PostEntity> dataList) {
            if (this.dataList == null) {
                this.dataList = new ArrayList<>();
            }
            // clear list
            this.dataList.clear();
            if (dataList != null && dataList.size() > 0) {
                this.dataList.addAll(dataList);
            }
            // set adapter data
            this.setList(this.dataList);
        }
    }
}
