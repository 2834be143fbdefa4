/*
 * Shows one user's published forum threads as a paged list inside a profile tab, loading each page
 * over the network and drawing every thread as a card. bindViews builds the refresh layout and the
 * RecyclerView with a loading placeholder, and loadData reads the uid argument and starts the
 * first request. lazyLoad sends a request only once the fragment is prepared and visible and a
 * reload has been asked for. Success on page 1 clears the list, each non-empty page is appended
 * and advances page, and an empty page adds a footer and stops load-more. Database events patch
 * like state or drop rows in place.
 */
package com.gallezo.youguo.ui.user.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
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
import com.gallezo.youguo.entity.bbs.GroupEntity;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.bbs.TopicEntity;
import com.gallezo.youguo.entity.user.LoginUserInfoEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.UserThreadListRsp;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.DateUtils;
import com.gallezo.youguo.util.ImageLoadUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.widget.EmptyView;
import com.gallezo.youguo.widget.FixTouchCustomTextView;
import com.gallezo.youguo.widget.FooterView;
import com.gallezo.youguo.widget.LeaderMarkSupportImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class UserCenterThreadFragment extends BaseLazyFragment {

    /**
     * Tag passed to every LogController call in this fragment.
     */
    private static final String TAG = "UserCenterThreadFragment";
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private FooterView footerView;
    /**
     * Set in onAttach and used as the context for views, toasts and page navigation.
     */
    private Activity activity;
    private UserThreadAdapter threadAdapter;
    private EmptyView emptyView;
    private RequestManager threadApi;
    /**
     * True when no uid was passed or the uid is the logged-in user's id, as worked out in
     * initBundle.
     */
    private boolean isOwnProfile;
    /**
     * Rows gathered across all loaded pages; onDbEvent looks up and removes rows here by index and
     * notifies the adapter at that same index.
     */
    private ArrayList<ThreadEntity> threads = new ArrayList<>();
    /**
     * Next page number to request. It starts at 1 and is incremented only after a page that
     * returns at least one thread.
     */
    private int page = 1;
    /**
     * Copy of page taken by refreshData, so that a failed refresh can put back the page the
     * visible rows had reached.
     */
    private int pageBeforeRefresh = 1;
    /**
     * Asks lazyLoad to send a request; lazyLoad clears it once the request is sent, so repeated
     * lazyLoad calls do not resend.
     */
    private boolean needRefresh = true;
    /**
     * Becomes true in initData, before the first refreshData; until then lazyLoad does nothing.
     */
    private boolean isPrepared = false;
    /**
     * Bundle key under which callers of newInstance pass the uid whose threads are listed.
     */
    public static final String KEY_PUBLISH_THREAD_UID = "publish_thread_uid";
    /**
     * Empty or null means the logged-in user's own threads; see initBundle.
     */
    private String uid = "";
    /**
     * Written by onSuccess and onFailure and read in onCompleted to choose between the no-content
     * and no-network empty views.
     */
    private boolean netWorkOk = true;

    /**
     * A FooterView is created once and reused. Adding is skipped unless getFooterLayoutCount() returns zero or less.
     */
    private void addFooterView() {
        LogController.logInfoWithTag(TAG, "addFooterView() ");
        if (footerView == null) {
            footerView = new FooterView(activity);
        }
        if (threadAdapter.getFooterLayoutCount() <= 0) {
            // The footer is only added after a page comes back empty, so load-more is switched off
            // here because no further page is expected.
            refreshLayout.setEnableLoadMore(false);
            threadAdapter.addFooterView(footerView);
        }
    }

    /**
     * Enables load-more, and removes the footer only once one has been created.
     */
    private void removeFooterView() {
        LogController.logInfoWithTag(TAG, "deleteFooterView() ");
        // Load-more is switched back on even when no footer was ever created, because this is
        // called after every non-empty page.
        refreshLayout.setEnableLoadMore(true);
        if (footerView == null) {
            return;
        }
        if (threadAdapter.getFooterLayoutCount() > 0) {
            threadAdapter.removeFooterView(footerView);
        }
    }

    public static UserCenterThreadFragment newInstance(Bundle args) {
        UserCenterThreadFragment fragment = new UserCenterThreadFragment();
        fragment.setArguments(args);
        return fragment;
    }


    private void initBundle() {
        LogController.logInfoWithTag(TAG, "initBundle()");
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(KEY_PUBLISH_THREAD_UID)) {
                uid = args.getString(KEY_PUBLISH_THREAD_UID);
            }
        }
        // TextUtils.isEmpty also treats a null uid as empty, which covers a key stored with a null
        // value.
        isOwnProfile = (TextUtils.isEmpty(uid) || uid.equals(LoginUserDbUtils.getInstance().getUserId()));
    }

    /**
     * Order matters here: threadApi and uid must be ready before refreshData, and isPrepared must
     * be true first, or lazyLoad returns without requesting.
     */
    private void initData() {
        LogController.logInfoWithTag(TAG, "initData()");
        threadApi = new RequestManager();
        initBundle();
        isPrepared = true;
        refreshData();
    }

    private void showLoadingEmpty() {
        // Skipped when the fragment is not attached, since building the empty view needs the
        // activity.
        if (isAdded()) {
            threadAdapter.setEmptyView(buildEmptyView(EmptyView.TYPE_LOADING, "", "", null));
        }
    }

    private void initRecyclerView(View rootView) {
        LogController.logInfoWithTag(TAG, "initRecyclerView() ");
        recyclerView = rootView.findViewById(R.id.rvUserCenterPublishTab);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        threadAdapter = new UserThreadAdapter(activity);
        recyclerView.setAdapter(threadAdapter);
        threadAdapter.setOnItemClickListener((adapter, view, position) -> {
            Object obj = adapter.getItem(position);
            if (obj == null) {
                return;
            }
            // Only ThreadEntity rows open the detail page. Other item types and null items are
            // ignored.
            if (obj instanceof ThreadEntity) {
                ThreadEntity thread = (ThreadEntity) obj;
                //更新点过的Item 的阅读状态
                threadAdapter.markRead(thread);
                PageNavigator.openBBSThreadDetailsPage(activity, thread.getTid());
            }
        });
    }

    private void initRefreshLayout(View rootView) {
        LogController.logInfoWithTag(TAG, "initSmartRefreshView() ");
        refreshLayout = rootView.findViewById(R.id.smartRefreshUserCenterPublishTab);
        // Load-more leaves page unchanged and only raises needRefresh, so it requests the next
        // page that the last successful response left in page.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            needRefresh = true;
            lazyLoad();
        });
        // Pull-to-refresh goes through refreshData, which resets page to 1.
        refreshLayout.setOnRefreshListener(refreshLayout -> refreshData());
    }

    private void initView(View rootView) {
        LogController.logInfoWithTag(TAG, "initView() ");
        initRefreshLayout(rootView);
        initRecyclerView(rootView);
        // Must follow initRecyclerView, because it sets the empty view on the adapter created
        // there.
        showLoadingEmpty();
    }

    /**
     * Example: after three non-empty pages page is 4; refresh saves 4, requests page 1, and if
     * that fails onFailure restores 4 so load-more goes on from there.
     */
    private void refreshData() {
        pageBeforeRefresh = page;
        page = 1;
        needRefresh = true;
        lazyLoad();
    }

    private void requestThreadList() {
        LogController.logInfoWithTag(TAG, "requestUserPublishThreadList() uid = " + uid);
        threadApi.requestBBSUserThreadList(uid, page, new RequestManager.RequestCallback<UserThreadListRsp>() {
            @Override
            public void onCompleted() {
                // Both indicators are finished at once because this callback does not know whether
                // a refresh or a load-more started the request.
                refreshLayout.finishLoadMore(0);
                refreshLayout.finishRefresh(0);
                if (isAdded()) {
                    if (netWorkOk) {
                        threadAdapter.setEmptyView(buildEmptyView(EmptyView.TYPE_NO_CONTENT, getResources().getString(R.string.emptyview_no_data), "", null));
                    } else {
                        // The no-network empty view carries an action button that retries through
                        // refreshData.
                        threadAdapter.setEmptyView(buildEmptyView(EmptyView.TYPE_NO_NETWORK, "", getResources().getString(R.string.emptyview_no_network_with_guide), v -> {
                            refreshData();
                        }));
                    }
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<UserThreadListRsp> result, boolean cache, Object tag) {
                netWorkOk = true;
                // Results that arrive after the activity has started finishing are dropped.
                if (activity.isFinishing()) {
                    return;
                }
                if (result != null) {
                    UserThreadListRsp data = result.getData();
                    // A first-page result replaces the whole list, so old rows are cleared before
                    // the new ones are added.
                    if (page == 1) {
                        threads.clear();
                        threadAdapter.setNewData(threads);
                    }
                    // Example: page 2 returns 20 threads, so page becomes 3 and load-more stays
                    // on; if page 3 then returns none, page stays 3, the footer is shown and
                    // load-more is turned off.
                    if (data != null && data.getThreadList().size() > 0) {
                        page++;
                        removeFooterView();
                        // addAll stores the same object references, so the read flags set in the
                        // loop below also apply to the entries now in threads.
                        threads.addAll(data.getThreadList());
                        int len = data.getThreadList().size();
                        for (int i = 0; i < len; i++) {
                            ThreadEntity item = data.getThreadList().get(i);
                            if (item == null) {
                                continue;
                            }
                            // The read state comes from the local database, not the server
                            // response.
                            item.setRead(LoginUserDbUtils.getInstance().isBBSThreadRead(item.getTid()));
                        }
                    } else {
                        addFooterView();
                    }
                    // The adapter is refilled from the full accumulated list on every successful
                    // response, not only with the new page.
                    threadAdapter.replaceAll(threads);
                }
            }

            @Override
            public void onFailure(int requestCode, int errCode, String msg, Object tag) {
                netWorkOk = false;
                // A failed refresh keeps the rows on screen, so the page they reached is restored.
                if (page == 1) {
                    page = pageBeforeRefresh;
                }
                ToastUtils.showToast(activity, "[" + errCode + "]" + msg);
                // Load-more stays off when nothing is on screen, so that only pull-to-refresh or
                // the retry button can start over.
                if (threadAdapter != null && threadAdapter.getData().size() <= 0) {
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    refreshLayout.setEnableLoadMore(true);
                }
            }

            @Override
            public void onError(int requestCode, String e, Object obj) {
            }
        });
    }

    /**
     * Reuses the builder of the previous empty view and keeps the newly built view in emptyView,
     * so each call sets type, content and action button again.
     */
    private EmptyView buildEmptyView(int type, String msg, String btnContent, View.OnClickListener listener) {
        if (emptyView == null) {
            emptyView = new EmptyView.Builder(activity).build();
        }
        emptyView = emptyView.getEmptyViewBuilder()
                .setType(type)
                .setContent(msg)
                .setActionButton(btnContent, listener)
                .build();
        return emptyView;
    }

    @Override
    protected void loadData() {
        initData();
    }

    @Override
    protected void bindViews() {
        // initView is skipped when the base class has not provided a root view.
        if (null != rootView) {
            initView(rootView);
        }
    }


    @Override
    protected void onDbEvent(EventEntity event) {
        super.onDbEvent(event);
        if (event == null || event.getCls() == null || event.getType() == null) {
            return;
        }
        // Profile changes of the logged-in user redraw every row of the user's own list, because
        // convert takes that user's portrait and name from LoginUserDbUtils.
        if (event.getCls() == LoginUserInfoEntity.class) {
            if (event.getType() == EventType.UPDATE) {
                if (isOwnProfile) {
                    threadAdapter.notifyDataSetChanged();
                }
            }
            return;
        }
        if (event.getCls() == ThreadEntity.class) {
            ThreadEntity item = (ThreadEntity) event.getFirst();
            if (item == null) {
                return;
            }
            if (event.getType() == EventType.UPDATE) {
                // Lookup uses ThreadEntity equality, so the event's object can be a different
                // instance that matches a listed thread.
                if (threads.contains(item)) {
                    int index = threads.indexOf(item);
                    // Only the like flag and like count are copied from the event; other fields of
                    // the listed thread are left as they are.
                    threads.get(index).setLike(item.isLike());
                    threads.get(index).setLikeCount(item.getLikeCount());
                    threadAdapter.notifyItemChanged(index);
                }
            } else if (event.getType() == EventType.DELETE) {
                if (threads.contains(item)) {
                    int index = threads.indexOf(item);
                    threads.remove(index);
                    threadAdapter.notifyItemRemoved(index);
                }
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        LogController.logInfoWithTag(TAG, "onAttach() ");
        // The context is cast to Activity, so the fragment expects to be attached to one.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogController.logInfoWithTag(TAG, "onCreate() ");
        setLayoutId(R.layout.fragment_user_center_thread_layout);
    }

    @Override
    protected void lazyLoad() {
        // Three gates: views and data set up, fragment visible, and a pending request flagged.
        if (!isPrepared) {
            return;
        }
        if (!isVisibleToUser) {
            return;
        }
        if (needRefresh) {
            requestThreadList();
            needRefresh = false;
        }
    }

    /**
     * Card adapter whose backing list is threadList, handed to the base adapter at construction
     * and refilled by replaceAll.
     */
    static class UserThreadAdapter extends BaseQuickAdapter<ThreadEntity, BaseViewHolder> {

        private Activity activity;
        private List<ThreadEntity> threadList;

        public UserThreadAdapter(Activity context) {
            super(R.layout.view_user_center_thread_list_item);
            threadList = new ArrayList<>();
            activity = context;
            setNewInstance(threadList);
        }

        @Override
        protected void convert(BaseViewHolder helper, ThreadEntity data) {
            // A null entry leaves the recycled row unchanged.
            if (data == null) {
                return;
            }
            LeaderMarkSupportImageView imvFaceIcon = (LeaderMarkSupportImageView) helper.getView(R.id.imvPublishThreadItemUserFaceIcon);
            TextView tvUserName = helper.getView(R.id.tvPublishThreadItemUserName);
            TextView tvTime = helper.getView(R.id.tvPublishThreadItemTime);
            FixTouchCustomTextView tvContent = helper.getView(R.id.tvPublishThreadItemContent);
            ImageView imgLogo = helper.getView(R.id.imgPublishThreadItemLogo);
            LinearLayout llGroupList = helper.getView(R.id.llPublishThreadItemGroupList);
            LinearLayout llLike = helper.getView(R.id.llPublishThreadItemThreadLike);
            ImageView imvLike = helper.getView(R.id.imvPublishThreadItemThreadLikeIcon);
            TextView tvLike = helper.getView(R.id.tvPublishThreadItemThreadLikeCount);
            LinearLayout llComment = helper.getView(R.id.llPublishThreadItemThreadComment);
            ImageView imvComment = helper.getView(R.id.imvPublishThreadItemThreadCommentIcon);
            TextView tvComment = helper.getView(R.id.tvPublishThreadItemThreadCommentCount);

            if (data.getUser() != null) {
                UserInfoEntity item = data.getUser();
                // For the logged-in user the portrait and name come from the local login record,
                // so profile edits show without reloading the list.
                if (LoginUserDbUtils.getInstance().isCurrentUser(item.getUserId())) {
                    ImageLoadUtils.displayRoundImage(imvFaceIcon, LoginUserDbUtils.getInstance().getUserPortrait(), R.mipmap.icon_user_default, R.mipmap.icon_user_default);
                    tvUserName.setText(LoginUserDbUtils.getInstance().getUserName());
                } else {
                    ImageLoadUtils.displayRoundImage(imvFaceIcon, item.getUserPortrait(), R.mipmap.icon_user_default, R.mipmap.icon_user_default);
                    tvUserName.setText(item.getUserName());
                }
                if (item.isLeader()) {
                    tvUserName.setTextColor(activity.getResources().getColor(R.color.color_FF8700));//领导
                    imvFaceIcon.setShowMark(true);
                } else {
                    tvUserName.setTextColor(activity.getResources().getColor(R.color.color_333333));
                    imvFaceIcon.setShowMark(false);
                }
            } else {
                // Rows without a user are reset to the default icon and blank name, and click
                // listeners are cleared, since the holder may be recycled from another thread.
                imvFaceIcon.setImageResource(R.mipmap.icon_user_default);
                tvUserName.setText("");
                imvFaceIcon.setOnClickListener(null);
                tvUserName.setOnClickListener(null);
            }

            // The content view is cleared and hidden first, so a recycled row never shows the
            // previous thread's text.
            tvContent.setText("");
            tvContent.setVisibility(View.GONE);
            if (data.canDisplayTopicInfo()) {
                TopicEntity otherData = data.getTopic();
                tvContent.setVisibility(View.VISIBLE);
                // The span covers only the "#name#  " prefix; the thread content is appended after
                // it without a span.
                SpannableString topic = new SpannableString("#" + otherData.getName() + "#  ");
                ClickableSpan topicSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // Clicking the topic sets the prefix and content again before opening the
                        // topic page.
                        tvContent.setText(topic);
                        tvContent.append(data.getContent());
                        PageNavigator.openTopicDetailsPage(activity, otherData.getName(), otherData.getId());
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#5396FF"));
                        ds.setUnderlineText(false);
                    }
                };
                topic.setSpan(topicSpan, 0, topic.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvContent.setText(topic);
                // The movement method lets the ClickableSpan receive touches inside the text view.
                tvContent.setMovementMethod(FixTouchCustomTextView.TouchLinkMovement.getSharedInstance());
                tvContent.append(data.getContent());
            } else {
                if (!TextUtils.isEmpty(data.getContent())) {
                    tvContent.setVisibility(View.VISIBLE);
                    tvContent.setText(data.getContent());
                }
            }

            if (data.getImgList() != null && !data.getImgList().isEmpty()) {
                imgLogo.setVisibility(View.VISIBLE);
                // Only the first image is shown, center-cropped with 3dp corners converted to
                // pixels.
                ImageLoadUtils.displayCenterCropCornerImage(imgLogo, data.getImgList().get(0).getImageUrl(), R.mipmap.icon_image_default, R.mipmap.icon_image_default, CommonUtils.dip2px(activity, 3.0F));
            } else {
                imgLogo.setVisibility(View.GONE);
            }
            tvTime.setText(DateUtils.formatRelativeTime(data.getCreatTime()));
            List<GroupEntity> groupList = data.getGroupList();
            // Group chips are built fresh on each bind, so any chips from the holder's earlier
            // thread are removed first.
            llGroupList.removeAllViews();
            if (groupList != null && groupList.size() > 0) {
                llGroupList.setVisibility(View.VISIBLE);
                for (int j = 0; j < groupList.size(); j++) {
                    GroupEntity group = groupList.get(j);
                    TextView tv = new TextView(activity);
                    tv.setText(group.getName());
                    tv.setSingleLine();
                    tv.setTextSize(10);
                    tv.setTextColor(Color.parseColor("#5396FF"));
                    tv.setBackgroundResource(R.drawable.bg_bbs_thread_list_group_corners_border);
                    // Padding and margins are given in raw pixels, not dp.
                    tv.setPadding(25, 12, 25, 12);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 40, 0);
                    llGroupList.addView(tv, params);
                    tv.setOnClickListener(view -> {
                        PageNavigator.openGroupDetailsPage(activity, group.getName(), group.getGid());
                    });
                }
            }
            // A count of zero or less shows a label instead of a number. Any other count goes
            // through formatCountDisplay.
            if (data.getPostCount() <= 0) {
                tvComment.setText("评论");
            } else {
                tvComment.setText(CommonUtils.formatCountDisplay(999, data.getPostCount()));
            }
            // The like area is made non-clickable here, so tapping it does nothing in this list.
            llLike.setClickable(false);
            llLike.setEnabled(true);
            if (data.getLikeCount() <= 0) {
                tvLike.setText("赞");
            } else {
                tvLike.setText(String.valueOf(CommonUtils.formatCountDisplay(999, data.getLikeCount())));
            }
            // The icon and the count share the selected state, so both reflect whether the current
            // user liked the thread.
            imvLike.setSelected(data.isLike());
            tvLike.setSelected(data.isLike());
        }

        /**
         * Copies the given rows into the adapter's own list. Null or an empty list leaves the
         * adapter empty.
         */
        public void replaceAll(List<ThreadEntity> data) {
            if (threadList == null) {
                threadList = new ArrayList<>();
            }
            threadList.clear();
            if (data != null && data.size() > 0) {
                threadList.addAll(data);
            }
            setList(threadList);
        }

        /**
         * Finds the row by equality, sets its read flag and redraws just that position. Items not
         * in the list are ignored.
         */
        public void markRead(ThreadEntity item) {
            if (item == null) {
                return;
            }
            if (threadList == null) {
                return;
            }
            if (!threadList.contains(item)) {
                return;
            }
            int index = threadList.indexOf(item);
            ThreadEntity data = threadList.get(index);
            if (data == null) {
                return;
            }
            data.setRead(true);
            notifyItemChanged(index);
        }
    }
}
