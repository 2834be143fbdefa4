/*
 * Shows forum threads that match a search keyword as a paged list inside SearchActivity, with
 * pull-to-refresh, load-more and one row per thread. bindViews wires up the refresh layout, the
 * list and a loading empty view. loadData creates the RequestManager, reads the keyword from the
 * arguments and calls refresh(), so bindViews must have run before any request touches
 * refreshLayout or adapter. Every load except load-more goes through lazyLoad, which requests only
 * once the fragment is initialized, visible and has needLoad set. Replies are checked against the
 * page and keyword captured when the request started, appended to threads, and copied into
 * ThreadAdapter's own list; pageIndex, pageBeforeRefresh and lastRequestOk carry state from the
 * request to its callbacks.
 */
package com.gallezo.youguo.ui.search.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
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
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.search.SearchThreadListRsp;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.entity.bbs.SaleEntity;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.common.CityEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.ui.search.SearchActivity;
import com.gallezo.youguo.util.CityDataUtils;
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

public class SearchThreadFragment extends BaseLazyFragment implements SearchActivity.SearchListener {
    private static final String TAG = "SearchThreadFragment";

    /**
     * Search text, taken from the "search_keyword" argument and replaced by onSearch. A value of
     * only spaces passes lazyLoad's empty check but is rejected by requestThreadList with a toast.
     */
    private String keyword;
    /**
     * Updated only by onSuccess (true) and onFailure (false). onCompleted() reads it to pick between
     * the "no results" and "no network" empty views.
     */
    private boolean lastRequestOk = true;
    /**
     * Set by setupData after the repository exists; until then lazyLoad returns at once, so no
     * request can run with a null repository.
     */
    private boolean initialized;
    /**
     * Must be true for lazyLoad to request. refresh(), onSearch() and the load-more callback set it
     * again; lazyLoad clears it.
     */
    private boolean needLoad = true;
    private RecyclerView recyclerView;
    private ThreadAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Created on the first empty page and then reused. While it is attached to the adapter,
     * load-more stays disabled, so its presence marks the end of the results.
     */
    private FooterView footerView;
    /**
     * Holds the one EmptyView that buildEmptyView rebuilds from and stores back into on every
     * call.
     */
    private EmptyView emptyView;
    private RequestManager repository;
    /**
     * 1-based page to request next. It only advances after a non-empty page, so after pages 1 and
     * 2 it is 3, and an empty page 3 leaves it at 3. A failed refresh restores it.
     */
    private int pageIndex = 1;
    /**
     * pageIndex as saved by refresh() before it resets to 1, so onFailure can put it back. For
     * example, after pages 1 to 3 have loaded, pageIndex is 4; if the refresh fails it returns to
     * 4.
     */
    private int pageBeforeRefresh = 1;
    /**
     * Holds all rows loaded for the current keyword across pages, in arrival order, and is cleared
     * when a page-1 reply is applied. The adapter receives a copy through setThreads.
     */
    private ArrayList<ThreadEntity> threads = new ArrayList<>();
    /**
     * The host activity, cast in onAttach. It is the context for views, toasts and navigation, and
     * onSuccess checks isFinishing on it before applying a reply.
     */
    private SearchActivity activity;

    /**
     * Marks the end of the results by showing the footer and turning off load-more. If a footer is
     * already attached it returns early, so repeated empty pages add the footer only once.
     */
    private void addFooterView() {
        LogController.infoWithTag(TAG, "addFooterView() ");

        if (footerView == null) {
            footerView = new FooterView(activity);
        }

        if (adapter.getFooterLayoutCount() > 0) {
            return;
        }

        refreshLayout.setEnableLoadMore(false);
        adapter.addFooterView(footerView);
    }

    /**
     * Reverses addFooterView after a non-empty page: it re-enables load-more and removes the
     * footer if attached. If no footer was ever created, it returns without touching load-more.
     */
    private void deleteFooterView() {
        LogController.infoWithTag(TAG, "deleteFooterView() ");

        if (footerView == null) {
            return;
        }

        refreshLayout.setEnableLoadMore(true);

        if (adapter.getFooterLayoutCount() > 0) {
            adapter.removeFooterView(footerView);
        }
    }

    public static SearchThreadFragment newInstance(Bundle arguments) {
        SearchThreadFragment fragment = new SearchThreadFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * A missing bundle leaves keyword as it was (null at first). A bundle without the key gives an
     * empty string, which lazyLoad treats as nothing to search for.
     */
    private void readArguments() {
        Bundle bundle = getArguments();

        if (bundle != null) {
            keyword = bundle.getString("search_keyword", "");

            LogController.infoWithTag(TAG, "initData() mKeyWord = " + keyword);
        }
    }

    /**
     * The order matters. The repository and initialized must be set before refresh(), because
     * lazyLoad returns while initialized is false, and the keyword must be read before the request
     * checks it.
     */
    private void setupData() {
        LogController.infoWithTag(TAG, "initData()");

        repository = new RequestManager();
        needLoad = true;
        initialized = true;

        readArguments();

        refresh();
    }

    /**
     * Shows the loading state until the first onCompleted replaces it; the isAdded check keeps
     * views from being built while the fragment is detached.
     */
    private void initEmptyView() {
        if (isAdded()) {
            adapter.setEmptyView(buildEmptyView(EmptyView.TYPE_LOADING, "", "", null));
        }
    }

    private void initRecyclerView(View view) {
        LogController.infoWithTag(TAG, "initRecyclerView()");

        recyclerView = view.findViewById(R.id.rvSearchThreadTab);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        adapter = new ThreadAdapter(activity);
        recyclerView.setAdapter(adapter);

        // Clicks on positions whose item is missing or not a ThreadEntity are ignored. Otherwise
        // the adapter marks that row read and redraws it, then the thread detail page opens for
        // its tid.
        adapter.setOnItemClickListener((adapter1, itemView, position) -> {
            Object object = adapter1.getItem(position);

            if (object == null) {
                return;
            }

            if (!(object instanceof ThreadEntity)) {
                return;
            }

            ThreadEntity thread = (ThreadEntity) object;

            adapter.markRead(thread);

            PageNavigator.openBBSThreadDetailsPage(activity, thread.getTid());
        });
    }

    private void initRefreshView(View v) {
        LogController.infoWithTag(TAG, "initSmartRefreshView()");

        refreshLayout = v.findViewById(R.id.smartRefreshSearchThreadTab);
        // Load-more calls requestThreadList directly, skipping lazyLoad's guards. needLoad is set
        // true here and stays true until the next lazyLoad call clears it.
        refreshLayout.setOnLoadMoreListener(layout -> {
            needLoad = true;

            requestThreadList();
        });
        refreshLayout.setOnRefreshListener(layout -> refresh());
    }

    /**
     * Registers this fragment with the host so onSearch receives new keywords, then builds the
     * refresh layout, the list and the loading empty view.
     */
    private void initView(View v) {
        LogController.infoWithTag(TAG, "initView()");

        activity.addSearchListener(this);

        initRefreshView(v);

        initRecyclerView(v);

        initEmptyView();
    }

    /**
     * 从第一页重新加载
     */
    private void refresh() {
        // pageIndex is saved first so a failed page-1 reply can restore it. needLoad is forced
        // true so lazyLoad's guard lets the request through.
        pageBeforeRefresh = pageIndex;
        pageIndex = 1;
        needLoad = true;

        lazyLoad();
    }

    /**
     * 请求贴子
     */
    private void requestThreadList() {
        LogController.infoWithTag(TAG, "requestSearchThreadList() ");

        // Blank or whitespace-only keywords stop here with a toast. Both the load-more and refresh
        // indicators are finished so neither spinner is left running.
        if (keyword == null || TextUtils.isEmpty(keyword.trim())) {
            ToastUtils.showToast(activity, "请输入关键字");

            refreshLayout.finishLoadMore(0);
            refreshLayout.finishRefresh();
            return;
        }

        LogController.infoWithTag(TAG, "requestSearchThreadList() mKeyWord = " + keyword);

        // The page and keyword are captured at send time so onSuccess can tell whether state moved
        // on while the request was in flight. For example, if load-more for page 3 is pending and
        // the user pulls to refresh, pageIndex becomes 1; the page-3 reply then has requestPage 3
        // ≠ 1 and is dropped.
        final int requestPage = pageIndex;
        final String requestKeyword = keyword;

        repository.requestSearchThreadList(keyword, pageIndex
                , new RequestManager.RequestCallback<SearchThreadListRsp>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {
                        // Stops both indicators, whichever one started the request, then rebuilds
                        // the empty view from lastRequestOk as last set by onSuccess or onFailure.
                        refreshLayout.finishLoadMore(0);
                        refreshLayout.finishRefresh(0);

                        if (isAdded()) {
                            // After a success, the no-results view is shown, and its button opens
                            // the question page. After a failure, the no-network view is shown,
                            // and its button retries through refresh().
                            if (lastRequestOk) {
                                EmptyView emptyView = buildEmptyView(
                                        EmptyView.TYPE_NO_SEARCH
                                        , getResources().getString(R.string.emptyview_no_search_with_guide)
                                        , "去提问"
                                        , new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                PageNavigator.openBBSSendQuestionPage(activity, null, null);
                                            }
                                        });
                                adapter.setEmptyView(emptyView);
                            } else {
                                EmptyView emptyView = buildEmptyView(EmptyView.TYPE_NO_NETWORK
                                        , ""
                                        , getResources().getString(R.string.emptyview_no_network_with_guide)
                                        , new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                refresh();
                                            }
                                        });
                                adapter.setEmptyView(emptyView);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(ApiRequest request, ApiResult<SearchThreadListRsp> apiResult, boolean fromCache, Object tag) {

                        // This is set before the finishing and page/keyword checks, so even a
                        // reply that is dropped counts as a success when the next empty view is
                        // chosen.
                        lastRequestOk = true;

                        if (activity.isFinishing()) {
                            return;
                        }

                        // A reply for a page or keyword that is no longer current is ignored.
                        if (requestPage != pageIndex || !requestKeyword.equals(keyword)) {
                            return;
                        }

                        if (apiResult == null) {

                            return;
                        }

                        SearchThreadListRsp searchThreadListRsp = apiResult.getData();

                        // A page-1 reply starts a fresh list. Clearing before the empty check
                        // means a keyword with no results empties the screen rather than leaving
                        // the previous keyword's rows.
                        if (pageIndex == 1) {
                            threads.clear();
                            adapter.setNewData(threads);
                        }

                        // A missing body or empty list means there are no more pages: pageIndex
                        // stays put and the footer disables load-more. Otherwise pageIndex
                        // advances, load-more is re-enabled and the rows are appended.
                        if (searchThreadListRsp == null || searchThreadListRsp.getThreadList().size() <= 0) {

                            addFooterView();

                        } else {
                            pageIndex++;

                            deleteFooterView();

                            threads.addAll(searchThreadListRsp.getThreadList());

                            // 更新已读
                            int size = searchThreadListRsp.getThreadList().size();
                            // Each new thread's read flag comes from the local record for its tid.
                            // These objects are already in threads, so the flags reach the adapter
                            // through the setThreads copy below.
                            for (int i = 0; i < size; i++) {
                                ThreadEntity thread = searchThreadListRsp.getThreadList().get(i);
                                if (thread == null) {
                                    continue;
                                }
                                thread.setRead(LoginUserDbUtils.getInstance().isBBSThreadRead(thread.getTid()));
                            }
                        }

                        // Replaces the adapter's list with the whole accumulated list, so every
                        // page redraws all rows, not just the new ones.
                        adapter.setThreads(threads);
                    }

                    @Override
                    public void onFailure(int errorType, int errorCode, String errorMessage, Object tag) {
                        lastRequestOk = false;
                        // A failed refresh keeps the rows on screen, so the page they reached is restored.
                        if (pageIndex == 1) {
                            pageIndex = pageBeforeRefresh;
                        }

                        // The toast text is the error code in brackets followed by the message, in
                        // the form "[code]message".
                        ToastUtils.showToast(activity, "[" + errorCode + "]" + errorMessage);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, Object tag) {

                    }
                });
    }

    /**
     * 创建空View
     */
    private EmptyView buildEmptyView(int type, String content, String guide, View.OnClickListener listener) {

        // The first call makes a default EmptyView; every call then rebuilds from the stored
        // view's builder and sets all three values (type, content, and action button with its
        // listener). The loading state passes empty text and a null listener.
        if (emptyView == null) {
            emptyView = new EmptyView.Builder(activity).build();
        }

        emptyView = emptyView.getEmptyViewBuilder()
                .setType(type)
                .setContent(content)
                .setActionButton(guide, listener)
                .build();

        return emptyView;
    }

    @Override
    public void onSearch(String keyword1) {
        // Resetting pageIndex before refresh() makes refresh save 1 as pageBeforeRefresh. A failed
        // search for a new keyword therefore stays on page 1 instead of returning to the old
        // keyword's page.
        keyword = keyword1;
        pageIndex = 1;
        refresh();
    }

    @Override
    protected void loadData() {
        setupData();
    }

    @Override
    protected void bindViews() {
        // Views are wired only when the base class has a rootView. Without this step refreshLayout
        // and adapter stay null, and a later request would fail on them.
        if (rootView != null) {
            initView(rootView);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException if the host is not a SearchActivity; the fragment
        // relies on it for addSearchListener.
        this.activity = (SearchActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutId(R.layout.fragment_search_thread_layout);
    }

    @Override
    protected void lazyLoad() {
        // Three guards must all pass: setup has finished, the fragment is visible (isVisibleToUser
        // from the base class), and a load is pending. needLoad is cleared even when the keyword
        // is empty and nothing is sent, so a later onSearch or refresh is needed to try again.
        if (!initialized) {
            return;
        }

        if (!isVisibleToUser) {
            return;
        }

        if (!needLoad) {
            return;
        }

        if (!TextUtils.isEmpty(keyword)) {
            requestThreadList();
        }

        needLoad = false;
    }

    /**
     * Keeps its own threads list, separate from the fragment's, and registers it with the base
     * adapter. markRead looks rows up in this list.
     */
    static class ThreadAdapter extends BaseQuickAdapter<ThreadEntity, BaseViewHolder> {

        private Activity activity;
        private List<ThreadEntity> threads;

        public ThreadAdapter(Activity activity) {
            super(R.layout.view_search_thread_list_item);

            threads = new ArrayList<>();

            this.activity = activity;

            setNewInstance(threads);
        }

        /**
         * Rows are recycled, so each bind resets what the previous item set: a missing user clears
         * the click listeners, the content is emptied and hidden before it is shown again, and the
         * image is hidden when there is none.
         */
        @Override
        protected void convert(BaseViewHolder holder, ThreadEntity item) {

            if (item == null) {
                return;
            }

            LeaderMarkSupportImageView imgUserFaceIcon = holder.getView(R.id.imvSearchThreadItemUserFaceIcon);
            TextView tvUserName = holder.getView(R.id.tvSearchThreadItemUserName);
            TextView tvTime = holder.getView(R.id.tvSearchThreadItemTime);
            FixTouchCustomTextView tvContent = holder.getView(R.id.tvSearchThreadItemContent);
            ImageView imgLogo = holder.getView(R.id.imgSearchThreadItemLogo);
            LinearLayout llSale = holder.getView(R.id.llSearchThreadItemSale);
            TextView tvSaleContent = holder.getView(R.id.tvSearchThreadItemSaleContent);
            LinearLayout llQuestion = holder.getView(R.id.llSearchThreadItemQuestion);
            TextView tvQuestionTitle = holder.getView(R.id.tvSearchThreadItemQuestionTitle);
            TextView tvQuestionCount = holder.getView(R.id.tvSearchThreadItemQuestionPostCount);

            // With no user, the row shows the default face and an empty name, and taps on them do
            // nothing.
            if (item.getUser() == null) {
                imgUserFaceIcon.setImageResource(R.mipmap.icon_user_default);
                tvUserName.setText("");

                imgUserFaceIcon.setOnClickListener(null);
                tvUserName.setOnClickListener(null);
            } else {

                UserInfoEntity user = item.getUser();

                ImageLoadUtils.displayRoundImage(
                        imgUserFaceIcon
                        , user.getUserPortrait()
                        , R.mipmap.icon_user_default
                        , R.mipmap.icon_user_default
                );


                tvUserName.setText(item.getUser().getUserName());


                // Leaders get the orange name colour and the mark on the face icon; everyone else
                // gets the dark grey colour and no mark.
                if (user.isLeader()) {
                    tvUserName.setTextColor(activity.getResources().getColor(R.color.color_FF8700));
                    imgUserFaceIcon.setShowMark(true);
                } else {
                    tvUserName.setTextColor(activity.getResources().getColor(R.color.color_333333));
                    imgUserFaceIcon.setShowMark(false);
                }


                imgUserFaceIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserProfile(user.getUserId());
                    }
                });

                tvUserName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserProfile(user.getUserId());
                    }
                });
            }

            if (item.getUser() != null && item.getUser().isLeader()) {
                imgUserFaceIcon.setShowMark(true);
            } else {
                imgUserFaceIcon.setShowMark(false);
            }

            tvContent.setText("");
            tvContent.setVisibility(View.GONE);

            // With a topic, the text is a clickable "#name#" prefix in a fixed blue without
            // underline, followed by the highlighted HTML content. The link movement method lets
            // taps reach the span.
            if (item.canDisplayTopicInfo()) {

                tvContent.setVisibility(View.VISIBLE);

                String topicString = "#" + item.getTopic().getName() + "#" + "  ";
                SpannableString highLightTopicInfo = new SpannableString(topicString);
                highLightTopicInfo.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {

                        // Before the topic page opens, the text is set again to the same prefix
                        // followed by the content.
                        tvContent.setText(highLightTopicInfo);

                        tvContent.append(Html.fromHtml(CommonUtils.formatWithHighLight(item.getContent())));

                        PageNavigator.openTopicDetailsPage(activity, item.getTopic().getName(), item.getTopic().getId());

                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#5396FF"));
                        ds.setUnderlineText(false);

                    }
                }, 0, highLightTopicInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvContent.setText(highLightTopicInfo);

                tvContent.setMovementMethod(FixTouchCustomTextView.TouchLinkMovement.getSharedInstance());
                tvContent.append(Html.fromHtml(CommonUtils.formatWithHighLight(item.getContent())));
            } else {
                // Without a topic, the content view stays hidden unless there is content to show.
                if (!TextUtils.isEmpty(item.getContent())) {
                    tvContent.setVisibility(View.VISIBLE);

                    tvContent.setText(Html.fromHtml(CommonUtils.formatWithHighLight(item.getContent())));
                }
            }

            // Only the first image in the list is shown, center-cropped with 3dp corners.
            if (item.getImgList() == null || item.getImgList().isEmpty()) {

                imgLogo.setVisibility(View.GONE);

            } else {
                imgLogo.setVisibility(View.VISIBLE);

                ImageLoadUtils.displayCenterCropCornerImage(
                        imgLogo
                        , item.getImgList().get(0).getImageUrl()
                        , R.mipmap.icon_image_default
                        , R.mipmap.icon_image_default
                        , CommonUtils.dip2px(activity, 3.0f)
                );
            }

            tvTime.setText(DateUtils.formatRelativeTime(item.getCreatTime()));
        }

        /**
         * Builds "在" followed by a place. It gives "在全国" when the sale is null, the city lookup
         * fails, either id is empty, or both names are empty. For example, province name P with
         * matching city and province ids gives "在P"; with different ids and city name C it gives
         * "在PC".
         */
        private String getLocationText(SaleEntity saleEntity) {
            String location = "在";

            if (saleEntity == null) {
                location += "全国";
                return location;
            }

            CityEntity cityEntity = CityDataUtils.getInstance().getSaleCityInfo(
                    saleEntity.getProvinceId()
                    , saleEntity.getCityId());

            if (cityEntity == null
                    || TextUtils.isEmpty(cityEntity.getCityId())
                    || TextUtils.isEmpty(cityEntity.getProvinceId())
            ) {
                location += "全国";
            } else if (TextUtils.isEmpty(cityEntity.getCityName())
                    && TextUtils.isEmpty(cityEntity.getProvinceName())
            ) {
                location += "全国";
            } else {

                if (!TextUtils.isEmpty(cityEntity.getProvinceName())) {
                    location += cityEntity.getProvinceName();
                    // When the city id equals the province id, only the province name is used.
                    if (cityEntity.getCityId().equals(cityEntity.getProvinceId())) {
                        return location;
                    }
                }

                if (!TextUtils.isEmpty(cityEntity.getCityName())) {
                    location += cityEntity.getCityName();
                }
            }

            return location;
        }

        private void openUserProfile(String userId) {
            PageNavigator.openUserCenterPage(activity, userId, "");
        }

        /**
         * Copies threadList into the adapter's own list, so later changes to the caller's list
         * don't show until the next call. A null or empty argument gives an empty list.
         */
        public void setThreads(List<ThreadEntity> threadList) {
            if (threads == null) {
                threads = new ArrayList<>();
            }

            threads.clear();

            if (threadList != null && threadList.size() > 0) {
                threads.addAll(threadList);
            }

            setList(threads);
        }

        /**
         * Finds the row by equals in the adapter's list. A null thread, a thread not in the list
         * or a null entry is ignored; otherwise the read flag is set and only that position is
         * redrawn.
         */
        public void markRead(ThreadEntity thread) {
            if (thread == null) {

                return;
            }

            if (threads == null) {
                return;
            }

            if (!threads.contains(thread)) {
                return;
            }

            int position = threads.indexOf(thread);

            ThreadEntity r = threads.get(position);

            if (r == null) {

                return;
            }

            r.setRead(true);

            notifyItemChanged(position);
        }
    }
}
