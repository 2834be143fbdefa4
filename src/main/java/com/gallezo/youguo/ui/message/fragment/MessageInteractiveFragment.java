/*
 * Shows the user's interaction messages as a paged list inside MessageHomeActivity, fetched with
 * RequestManager.requestMessageUserList, and opens a message's target URL when its row is tapped.
 * bindViews sets up a SmartRefreshLayout and a RecyclerView backed by the nested adapter. reload
 * resets the page to 1 and is used by pull-to-refresh, by showing the fragment while needsRefresh
 * is set, and by the retry button; load-more requests the current page. The request callback keeps
 * page, pageBeforeRefresh, messages and lastLoadSucceeded in step: a non-empty page appends rows
 * and advances the page, while an empty page adds a footer and turns load-more off. onCompleted
 * stops both animations and swaps the loading empty view for a no-data or a retry view. The
 * adapter shows each message's author, time and text, plus a quote area whose content msgType
 * selects.
 */
package com.gallezo.youguo.ui.message.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gallezo.youguo.BaseFragment;
import com.gallezo.youguo.R;
import com.gallezo.youguo.entity.bbs.PostEntity;
import com.gallezo.youguo.entity.bbs.QuestionEntity;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.common.MessageEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.manager.RouteManager;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.message.MessageUserListRsp;
import com.gallezo.youguo.util.DateUtils;
import com.gallezo.youguo.util.ImageLoadUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.ui.message.MessageHomeActivity;
import com.gallezo.youguo.widget.EmptyView;
import com.gallezo.youguo.widget.FooterView;
import com.gallezo.youguo.widget.LeaderMarkSupportImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MessageInteractiveFragment extends BaseFragment  {


    /**
     * A single EmptyView instance that buildEmptyView creates lazily and rebuilds for the loading,
     * no-data and retry states.
     */
    private EmptyView emptyView;

    private static final String TAG = "MessageInteractiveFragment";


    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MessageInteractiveAdapter adapter;
    private RequestManager repository;

    /**
     * Next page to request, starting at 1. It advances only when a response brings a non-empty
     * list, so an empty, null or failed page is requested again with the same number; a failed
     * refresh goes back to the page reached before it. After two non-empty pages it is 3.
     */
    private int page = 1;
    /**
     * Set by reload to the page reached before it resets page to 1, so onFailure can undo a failed
     * refresh.
     */
    private int pageBeforeRefresh = 1;
    private MessageHomeActivity activity;
    /**
     * Rows gathered across all loaded pages. A page-1 response clears it before appending, and the
     * adapter is given a copy of it through updateData.
     */
    private ArrayList<MessageEntity> messages = new ArrayList<>();
    /**
     * Starts true, so the first time onHiddenChanged reports the fragment as shown it triggers
     * reload. onCompleted clears it after any request, successful or not, so later show/hide
     * changes don't reload.
     */
    private boolean needsRefresh = true;
    /**
     * Written by onSuccess and onFailure and read in onCompleted to choose between the no-data and the
     * retry empty view.
     */
    private boolean lastLoadSucceeded = true;

    /**
     * 页尾
     */
    private FooterView footerView;

    /**
     * Creates the RequestManager that requestList uses, so this must have run before any refresh,
     * load-more or retry can fire.
     */
    @Override
    protected void loadData() {
        createRepository();
    }

    /**
     * Builds the views only when BaseFragment has a rootView. Until then refreshLayout and adapter
     * are null and the request callbacks would fail on them.
     */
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
        // A footer and disabled load-more together mark the end of the list after a page comes
        // back empty.
        LogController.logInfoWithTag(TAG, "addFooterView() ");
        if (footerView == null) {
            footerView = new FooterView(activity);
        }

        // Skips adding when getFooterLayoutCount() is already positive, so several empty pages in a row don't add
        // the footer again.
        if (adapter.getFooterLayoutCount() > 0) return;
        adapter.addFooterView(footerView);
        // Because of the early return above, load-more is switched off only at the moment the
        // footer is first added.
        refreshLayout.setEnableLoadMore(false);
    }

    /**
     * 删除页尾
     */
    private void removeFooter() {
        LogController.logInfoWithTag(TAG, "deleteFooterView() ");
        // Load-more is re-enabled before the null check, so a non-empty page turns it back on even
        // if no footer was ever created.
        refreshLayout.setEnableLoadMore(true);
        if (footerView == null) return;

        if (adapter.getFooterLayoutCount() > 0) {
            adapter.removeFooterView(footerView);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a MessageHomeActivity, or this cast throws ClassCastException. The
        // activity serves as the Context for the footer, adapter, toasts and routing, and for the
        // isFinishing check.
        activity = (MessageHomeActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogController.logInfoWithTag(TAG, "onCreate() ");
        // Passes the layout resource to BaseFragment, which uses it to build rootView.
        setLayoutId(R.layout.fragment_message_interactive_layout);
    }

    public static MessageInteractiveFragment newInstance(Bundle args) {
        MessageInteractiveFragment fragment = new MessageInteractiveFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void createRepository() {
        repository = new RequestManager();
    }

    private void showLoadingState() {
        // Requires the adapter from initRecycler. The isAdded check skips the loading view when
        // the fragment is detached.
        if (isAdded())
            adapter.setEmptyView(buildEmptyView(EmptyView.TYPE_LOADING, "", "", null));
    }

    private void initRecycler(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rvMessageHomeInteractiveList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

        recyclerView.setLayoutManager(layoutManager);

        adapter = new MessageInteractiveAdapter(activity);
        recyclerView.setAdapter(adapter);

        // The instanceof check ignores any position whose item isn't a MessageEntity, including a
        // null item. A valid message opens its target URL through RouteManager.
        adapter.setOnItemClickListener((adapter1, view1, position) -> {
            Object object = adapter1.getItem(position);
            if (object instanceof MessageEntity) {
                MessageEntity messageEntity = (MessageEntity) object;
                RouteManager.openUrl(activity, messageEntity.getTargetUrl());
            }
        });
    }

    private void initRefresh(View rootView) {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smartRefreshMessageInteractiveHome);
        // The handler given to E goes through reload(), which resets page to 1. The one given to
        // setOnLoadMoreListener continues from the current page.
        refreshLayout.setOnLoadMoreListener((layout) -> requestList());
        refreshLayout.setOnRefreshListener((layout) -> reload());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This is where the list first loads: it runs the first time the fragment is shown, and
        // also later if no request has finished yet.
        if (!hidden && needsRefresh) {
            reload();
        }
    }

    /**
     * initRecycler must run before showLoadingState, which uses the adapter built there.
     */
    private void setupViews(View view) {
        initRefresh(view);
        initRecycler(view);
        showLoadingState();
    }

    private void reload() {
        // For example, with page at 4 a refresh stores 4 here and requests page 1; if the refresh
        // succeeds with rows, page becomes 2.
        pageBeforeRefresh = page;
        page = 1;
        requestList();
    }

    private void requestList() {
        // Requests whichever page is current: 1 after reload, or the next unread page for
        // load-more.
        repository.requestMessageUserList(page, new RequestManager.RequestCallback<MessageUserListRsp>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<MessageUserListRsp> result, boolean fromCache, Object tag) {
                // Set before the early return, so a null result or a finishing activity still
                // counts as success when onCompleted picks the empty view.
                lastLoadSucceeded = true;
                // lastLoadSucceeded is already true here, so an ignored null result still leads
                // onCompleted to the no-data view.
                if (activity.isFinishing() || result == null)
                    return;

                MessageUserListRsp data = result.getData();
                // A page-1 response replaces the list: the old rows are dropped and the adapter is
                // rebound to the emptied list before the new page is added.
                if (page == 1) {
                    messages.clear();
                    adapter.setNewData(messages);
                }
                // Trace: page 2 returns 10 rows, so page becomes 3, the footer is removed and the
                // rows are appended. If page 3 then comes back empty or without data, the footer
                // appears and page stays 3.
                if (data != null && data.getMsgList().size() > 0) {
                    page++;
                    removeFooter();
                    messages.addAll(data.getMsgList());

                } else {
                    addFooter();
                }

                // Copies the whole accumulated list into the adapter, not just the new page.
                adapter.updateData(messages);

            }

            @Override
            public void onFailure(int code, int errorCode, String errorMsg, Object tag) {
                lastLoadSucceeded = false;
                // A failed refresh keeps the rows on screen, so the page they reached is restored.
                if (page == 1) {
                    // Trace: page is 3, a refresh stores 3 and requests 1, and the refresh fails,
                    // so page returns to 3 and the next load-more asks for page 3 again.
                    page = pageBeforeRefresh;
                }
                ToastUtils.showToast(activity, "[" + errorCode + "]" + errorMsg);
                // With no rows, load-more is turned off and the retry empty view becomes the way
                // to recover. With rows, pulling up can retry the failed page.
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
                // Runs after both success and failure, so needsRefresh becomes false even when the
                // first load failed.
                needsRefresh = false;
                // A delay of 0 ends the load-more and refresh animations at once.
                refreshLayout.finishLoadMore(0);
                refreshLayout.finishRefresh(0);
                // getResources needs the fragment to be attached, so the empty-view update is
                // skipped once it is detached.
                if (!isAdded())
                    return;
                // The adapter shows this empty view only while it has no rows. After a failure,
                // its button starts a reload from page 1.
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
        // The first call creates a default view, and every call then rebuilds it from that view's
        // own builder with the new type, text and button.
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
     * Binds MessageEntity rows to view_message_home_interactive_list_item and keeps its own items
     * list, which updateData refills from the fragment's list.
     */
    static class MessageInteractiveAdapter extends BaseQuickAdapter<MessageEntity, BaseViewHolder> {

        private Activity context;
        private List<MessageEntity> items = new ArrayList<>();

        public MessageInteractiveAdapter(Activity context) {
            super(R.layout.view_message_home_interactive_list_item);
            this.context = context;
            // Starts the adapter on its own empty items list, so the list is empty and never null
            // before the first response.
            setNewInstance(items);
        }

        @Override
        protected void convert(BaseViewHolder helper, MessageEntity item) {
            LogController.logInfoWithTag(TAG, "messageEntity = " + item.toString());

            if (item == null) return;
            LeaderMarkSupportImageView imageView = (LeaderMarkSupportImageView) helper.getView(R.id.imvMessageHomeInteractiveItemFace);
            TextView userNameView = (TextView) helper.getView(R.id.tvMessageHomeInteractiveItemUserName);
            if (item.getUser() != null) {
                UserInfoEntity userInfo = item.getUser();
                userNameView.setText(userInfo.getUserName());
                ImageLoadUtils.displayRoundImage(imageView, userInfo.getUserPortrait(),
                        R.mipmap.icon_user_default, R.mipmap.icon_user_default);

                // Both branches set the name color and the avatar mark, so a recycled row never
                // keeps a leader's color_FF8700 style or mark. Leaders get that color with the
                // mark; other users get color_333333 without it.
                if (userInfo.isLeader()) {
                    userNameView.setTextColor(context.getResources().getColor(R.color.color_FF8700));
                    imageView.setShowMark(true);
                } else {
                    userNameView.setTextColor(context.getResources().getColor(R.color.color_333333));
                    imageView.setShowMark(false);
                }

            }
            // The creation time is shown through DateUtils.formatRelativeTime.
            helper.setText(R.id.tvMessageHomeInteractiveItemTime, DateUtils.formatRelativeTime(item.getCreatTime()));

            helper.setText(R.id.tvMessageHomeInteractiveItemContent, item.getContent());

            TextView tvMessageHomeInteractiveItemQuoteContent = (TextView) helper.getView(R.id.tvMessageHomeInteractiveItemQuoteContent);
            TextView tvMessageHomeInteractiveItemQuoteTitle = (TextView) helper.getView(R.id.tvMessageHomeInteractiveItemQuoteTitle);
            // msgType selects which entity fills the quote title and quote content views. In each
            // handled type, a missing entity hides both views.
            String msgType = item.getMsgType();

            // Type "1" shows the thread's content as the quote title only.
            if (msgType.equals("1")) {
                ThreadEntity threadEntity = item.getThreadEntity();
                if (threadEntity != null) {
                    tvMessageHomeInteractiveItemQuoteTitle.setVisibility(View.VISIBLE);
                    tvMessageHomeInteractiveItemQuoteContent.setVisibility(View.GONE);
                    tvMessageHomeInteractiveItemQuoteTitle.setText(threadEntity.getContent());
                } else {
                    tvMessageHomeInteractiveItemQuoteTitle.setVisibility(View.GONE);
                    tvMessageHomeInteractiveItemQuoteContent.setVisibility(View.GONE);
                }

            } else if (msgType.equals("2") || msgType.equals("3")) {
                // Types "2" and "3" show the quoted thread's content as the title. The content
                // line is the reply user's name and a colon, followed by the post text in #151515.
                PostEntity postEntity = item.getPostEntity();
                if (postEntity != null) {
                    tvMessageHomeInteractiveItemQuoteTitle.setVisibility(View.VISIBLE);
                    tvMessageHomeInteractiveItemQuoteContent.setVisibility(View.VISIBLE);
                    if (postEntity.getQuoteThread() != null) {
                        ThreadEntity threadEntity1 = postEntity.getQuoteThread();
                        tvMessageHomeInteractiveItemQuoteTitle.setText(threadEntity1.getContent());
                    }
                    if (postEntity.getReplyUser() != null) {
                        UserInfoEntity userInfoEntity = postEntity.getReplyUser();
                        tvMessageHomeInteractiveItemQuoteContent.setText(userInfoEntity.getUserName() + ":");

                    } else {
                        // Clears text left by an earlier bind, because the post text below is
                        // appended rather than set.
                        tvMessageHomeInteractiveItemQuoteContent.setText("");
                    }
                    String content = postEntity.getContent();
                    // Html.fromHtml treats raw CRLF line breaks as spaces, so each one becomes
                    // <br> to keep the post's lines apart.
                    content = content.replaceAll("\\r\\n", "<br>");
                    tvMessageHomeInteractiveItemQuoteContent.append(Html.fromHtml("<font color= #151515>" + content + "</font>"));
                } else {
                    tvMessageHomeInteractiveItemQuoteTitle.setVisibility(View.GONE);
                    tvMessageHomeInteractiveItemQuoteContent.setVisibility(View.GONE);
                }

            } else if (msgType.equals("4")) {
                // Type "4" shows the question's title as the quote title only.
                QuestionEntity answerEntity = item.getAnswerEntity();
                if (answerEntity != null) {
                    tvMessageHomeInteractiveItemQuoteTitle.setVisibility(View.VISIBLE);
                    tvMessageHomeInteractiveItemQuoteContent.setVisibility(View.GONE);
                    tvMessageHomeInteractiveItemQuoteTitle.setText(answerEntity.getTitle());
                } else {
                    tvMessageHomeInteractiveItemQuoteTitle.setVisibility(View.GONE);
                    tvMessageHomeInteractiveItemQuoteContent.setVisibility(View.GONE);
                }

            } else if (msgType.equals("5")) {
                // Type "5" shows the liked thread's content as the quote title only.
                ThreadEntity likeThreadEntity = item.getLikeThreadEntity();
                if (likeThreadEntity != null) {
                    tvMessageHomeInteractiveItemQuoteTitle.setVisibility(View.VISIBLE);
                    tvMessageHomeInteractiveItemQuoteContent.setVisibility(View.GONE);
                    tvMessageHomeInteractiveItemQuoteTitle.setText(likeThreadEntity.getContent());
                } else {
                    tvMessageHomeInteractiveItemQuoteTitle.setVisibility(View.GONE);
                    tvMessageHomeInteractiveItemQuoteContent.setVisibility(View.GONE);
                }

            } else if (msgType.equals("6")) {
                // Type "6" shows a liked post in the same layout as types "2" and "3".
                PostEntity likePostEntity = item.getLikePostEntity();
                if (likePostEntity != null) {
                    tvMessageHomeInteractiveItemQuoteTitle.setVisibility(View.VISIBLE);
                    tvMessageHomeInteractiveItemQuoteContent.setVisibility(View.VISIBLE);
                    if (likePostEntity.getQuoteThread() != null) {
                        ThreadEntity threadEntity3 = likePostEntity.getQuoteThread();
                        tvMessageHomeInteractiveItemQuoteTitle.setText(threadEntity3.getContent());
                    }
                    if (likePostEntity.getReplyUser() != null) {
                        UserInfoEntity userInfoEntity = likePostEntity.getReplyUser();
                        tvMessageHomeInteractiveItemQuoteContent.setText(userInfoEntity.getUserName() + ":");
                    } else {
                        tvMessageHomeInteractiveItemQuoteContent.setText("");
                    }
                    String content = likePostEntity.getContent();
                    // Unlike types "2" and "3", the content goes into the HTML without CRLF
                    // becoming <br>.
                    tvMessageHomeInteractiveItemQuoteContent.append(Html.fromHtml("<font color= #151515>" + content + "</font>"));
                } else {
                    tvMessageHomeInteractiveItemQuoteTitle.setVisibility(View.GONE);
                    tvMessageHomeInteractiveItemQuoteContent.setVisibility(View.GONE);
                }

            } else if (msgType.equals("7")) {
                // Type "7" shows the title view, but fills it only when the liked answer has a
                // thread.
                QuestionEntity likeAnswerEntity = item.getLikeAnswerEntity();
                if (likeAnswerEntity != null) {
                    tvMessageHomeInteractiveItemQuoteTitle.setVisibility(View.VISIBLE);
                    tvMessageHomeInteractiveItemQuoteContent.setVisibility(View.GONE);
                    if (likeAnswerEntity.getThread() != null) {
                        tvMessageHomeInteractiveItemQuoteTitle.setText(likeAnswerEntity.getThread().getContent());
                    }
                } else {
                    tvMessageHomeInteractiveItemQuoteTitle.setVisibility(View.GONE);
                    tvMessageHomeInteractiveItemQuoteContent.setVisibility(View.GONE);
                }

            }


        }

        public void updateData(List<MessageEntity> data) {
            if (items == null) {
                items = new ArrayList<>();
            }
            // Clears and refills the same items instance and passes it to setList. A null or empty
            // argument leaves the adapter empty.
            items.clear();
            if (data != null && data.size() > 0) {
                items.addAll(data);
            }
            setList(items);
        }


    }


}
