/*
 * Builds a forum recommendation tab with three stacked sections: a looping ad banner, a two-column
 * hot-topic grid and a paged thread list. All three are fed by one RequestManager that is created
 * when data first loads. Pull-to-refresh reloads every section and resets paging to page 1, while
 * load-more asks for the next thread page and appends it. Each reply goes to a refresh method that
 * hides its section when the data is empty, and a main-thread handler advances the banner every
 * five seconds. Thread actions (like, ban, delete, report) first require a logged-in user; their
 * results reach the shared threadList either directly or through events handled in onDbEvent.
 */
package com.gallezo.youguo.ui.home.bbs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gallezo.youguo.BaseFragment;
import com.gallezo.youguo.R;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.bbs.TopicEntity;
import com.gallezo.youguo.entity.common.AdsEntity;
import com.gallezo.youguo.entity.user.LoginUserInfoEntity;
import com.gallezo.youguo.manager.EventManager;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.manager.RouteManager;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.bbs.request.BanRequest;
import com.gallezo.youguo.bbs.request.BbsReportRequest;
import com.gallezo.youguo.bbs.request.LikeRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.ThreadRecommendListRsp;
import com.gallezo.youguo.bbs.response.TopicHotTopicListRsp;
import com.gallezo.youguo.response.common.CommonHomeBannerListRsp;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.ui.adapter.BBSThreadListAdapter;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.ImageLoadUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.widget.EmptyView;
import com.gallezo.youguo.widget.FooterView;
import com.gallezo.youguo.widget.YGDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;


import java.util.ArrayList;
import java.util.List;

public class RecommendFragment extends BaseFragment {

    private static final String TAG = "RecommendFragment";
    /**
     * Message code for the banner loop; it is used to schedule and to cancel the pending scroll
     * step.
     */
    private static final int AUTO_SCROLL_WHAT = 0x110;
    private Activity activity;
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout bannerRoot;
    private ViewPager bannerPager;
    private LinearLayout bannerIndicator;
    /**
     * Mirrors the children of bannerIndicator. initBannerIndicator rebuilds both together, one dot
     * per ad.
     */
    private ArrayList<ImageView> indicatorViews = new ArrayList<>();
    /**
     * Index of the dot currently drawn as selected, so onPageSelected knows which dot to shrink
     * back.
     */
    private int currentIndicatorPosition;
    private AdsPagerAdapter bannerAdapter;
    private LinearLayout topicListRoot;
    private LinearLayout topicListMore;
    private RecyclerView topicRecycler;
    private TopicAdapter topicAdapter;
    private RecyclerView threadRecycler;
    private BBSThreadListAdapter threadAdapter;
    private EmptyView emptyView;
    private ArrayList<TopicEntity> hotTopicList = new ArrayList<>();
    /**
     * Rows backing the thread list. Each page is appended, page 1 replaces the contents, and like
     * or delete updates find rows here by ThreadEntity equality.
     */
    private ArrayList<ThreadEntity> threadList = new ArrayList<>();
    /**
     * Thread page most recently asked for. Load-more increments it, and refresh and login changes
     * reset it to 1.
     */
    private int pageNum = 1;
    /**
     * Page reached before the last pull-to-refresh, kept so a failed refresh can put pageNum back.
     */
    private int pageBeforeRefresh = 1;
    /**
     * Created only in loadInitialData. Every request method dereferences it, so no refresh,
     * load-more or thread action may run before loadData.
     */
    private RequestManager bbsRequester;
    /**
     * Created lazily by addFootView and reused, so removeFooterView in deleteFootView removes the
     * same instance that was added.
     */
    private FooterView footerView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutId(R.layout.layout_fragment_bbs_tab_recommend_home);
    }

    @Override
    public void onDestroy() {
        // Cancels the pending scroll step. The handler re-posts itself every five seconds, so
        // without this the loop would keep running after the fragment is destroyed.
        autoScrollHandler.removeMessages(AUTO_SCROLL_WHAT);
        super.onDestroy();
    }

    @Override
    protected void bindViews() {
        // Views are looked up only when a root view exists; with no root view the fields stay
        // null.
        if (null != rootView) {
            initViews(rootView);
        }

    }

    @Override
    protected void loadData() {
        // Also creates the RequestManager used by all later requests.
        loadInitialData();
    }

    @Override
    protected void onDbEvent(EventEntity data) {
        super.onDbEvent(data);
        LogController.logInfoWithTag(TAG, "onDbChanged() data = " + data);
        if (null == data) {
            return;
        }
        // Events without a class or type cannot be routed, so they are dropped.
        if (null == data.getCls() || null == data.getType()) {
            return;
        }

        if (data.getCls() == LoginUserInfoEntity.class) {
            // A login or logout can change which threads are recommended and their like state, so
            // the list restarts from page 1 with its rows cleared at once.
            if (data.getType() == EventType.USER_LOGIN_STATUS_UPDATE || data.getType() == EventType.USER_LOGOUT) {
                pageNum = 1;
                threadList.clear();
                requestThreadRecommendList();
            }
        } else if (data.getCls() == ThreadEntity.class) {
            // The event's first payload is the affected thread. Like and delete events posted in
            // this class carry the list item itself.
            ThreadEntity item = (ThreadEntity) data.getFirst();
            if (null == item) {
                return;
            }
            if (data.getType() == EventType.UPDATE) {
                updateThreadLikeData(item);
            } else if (data.getType() == EventType.DELETE) {
                // Matching uses ThreadEntity equality. When the delete started here,
                // updateThreadDeleteData has usually already removed the row, so this check then
                // finds nothing and does not remove a second row.
                if (threadList.contains(item)) {
                    int indexOf = threadList.indexOf(item);
                    threadList.remove(indexOf);
                    threadAdapter.notifyItemRemoved(indexOf);
                }
            }
        }
    }

    private void initViews(View rootView) {
        initRefreshLayout(rootView);
        initBanner(rootView);
        initTopicList(rootView);
        initThreadList(rootView);
    }

    private void initRefreshLayout(View view) {
        refreshLayout = view.findViewById(R.id.smartRefreshBRHome);
        // Pull-to-refresh reloads all three sections and always starts the thread list again at
        // page 1.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            // Example: after two load-mores pageNum is 3. The refresh saves 3 here, so a failed
            // page-1 reply can restore it.
            pageBeforeRefresh = pageNum;
            pageNum = 1;
            // setBannerPager schedules a fresh scroll step when banner data arrives. Clearing the
            // old one first keeps a refresh from running two five-second loops at once.
            autoScrollHandler.removeMessages(AUTO_SCROLL_WHAT);
            requestBannerList();
            requestHotTopicList();
            requestThreadRecommendList();
        });
        // Load-more moves to the next page before requesting it. onFailure steps back if that page
        // fails.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            pageNum++;
            requestThreadRecommendList();
        });
    }

    private void initBanner(View view) {
        bannerRoot = view.findViewById(R.id.rlBRHomeBannerRoot);
        bannerPager = view.findViewById(R.id.vpBRHomeBanner);
        bannerIndicator = view.findViewById(R.id.llBRHomeBannerIndicator);
        bannerPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.home_viewpager_marign));
        // Keeps up to five pages on each side of the current one alive, so nearby banner images
        // are not rebuilt while swiping.
        bannerPager.setOffscreenPageLimit(5);
        // The adapter object is kept across view rebinds and only attached to the new pager.
        if (bannerAdapter == null) {
            bannerAdapter = new AdsPagerAdapter();
        }
        bannerPager.setAdapter(bannerAdapter);
    }

    private void initTopicList(View view) {
        topicListRoot = view.findViewById(R.id.llBRHomeBBSTopicListRoot);
        topicListMore = view.findViewById(R.id.llBRHomeBBSTopicListMore);
        topicRecycler = view.findViewById(R.id.rvBRHomeBBSTopicList);
        // Two columns. TopicAdapter.convert uses this to tell the left column (even positions)
        // from the first row (positions 0 and 1).
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        topicRecycler.setLayoutManager(layoutManager);
        topicAdapter = new TopicAdapter();
        topicRecycler.setAdapter(topicAdapter);
        topicAdapter.setOnItemClickListener((adapter, view1, position) -> {
            Object obj = topicAdapter.getItem(position);
            if (null != obj && obj instanceof TopicEntity) {
                TopicEntity topicEntity = (TopicEntity) obj;
                PageNavigator.openTopicDetailsPage(activity, topicEntity.getName(), topicEntity.getId());
            }
        });
        // The "more" row opens the full topic list page with the arguments 0 and false.
        topicListMore.setOnClickListener(v -> PageNavigator.openBBSTopicListPage(activity, 0, false));
    }

    private void initThreadList(View view) {
        threadRecycler = view.findViewById(R.id.rvBRHomeThreadList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        threadRecycler.setLayoutManager(layoutManager);
        threadAdapter = new BBSThreadListAdapter(activity);
        threadRecycler.setAdapter(threadAdapter);
        threadAdapter.setOnItemClickListener((adapter, view1, position) -> {
            Object obj = adapter.getItem(position);
            if (null != obj && obj instanceof ThreadEntity) {
                ThreadEntity threadEntity = (ThreadEntity) obj;
                // The thread is marked read before the detail page opens, so the row shows as read
                // when the user comes back.
                threadAdapter.markRead(threadEntity);
                PageNavigator.openBBSThreadDetailsPage(activity, threadEntity.getTid());
            }
        });
        threadAdapter.setListener(new BBSThreadListAdapter.ThreadActionListener() {
            @Override
            public void onEdit(ThreadEntity item) {
                if (LoginUserDbUtils.getInstance().isLoggedIn()) {
                    // onEdit bans the thread through requestThreadBlock.
                    requestThreadBlock(item);
                } else {
                    PageNavigator.openLoginPage(activity);
                }
            }

            @Override
            public void onFavorite(ThreadEntity item) {
                // This callback opens the report page for the thread's tid, using the THREAD
                // report target value.
                if (LoginUserDbUtils.getInstance().isLoggedIn()) {
                    PageNavigator.openReportHomePage(activity, BbsReportRequest.ReportTarget.THREAD.getValue(), item.getTid());
                } else {
                    PageNavigator.openLoginPage(activity);
                }
            }

            @Override
            public void onLike(ThreadEntity item) {
                if (LoginUserDbUtils.getInstance().isLoggedIn()) {
                    requestThreadLike(item);
                } else {
                    PageNavigator.openLoginPage(activity);
                }
            }

            @Override
            public void onDelete(ThreadEntity item) {
                if (LoginUserDbUtils.getInstance().isLoggedIn()) {
                    showDeleteDialog(item);
                } else {
                    PageNavigator.openLoginPage(activity);
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == AUTO_SCROLL_WHAT) {
                if (bannerPager == null) {
                    autoScrollHandler.removeMessages(AUTO_SCROLL_WHAT);
                    return;
                }
                // Example with 3 ads: the count is 1500. From item 1498 the next item would be
                // 1499, which equals count - 1, so the pager jumps without animation to item 0.
                // Item 0 is again the first ad because 0 % 3 is 0.
                int nextItem = bannerPager.getCurrentItem() + 1;
                if (nextItem == bannerAdapter.getCount() - 1) {
                    bannerPager.setCurrentItem(0, false);
                } else {
                    bannerPager.setCurrentItem(nextItem);
                }
                // Re-posts itself, so one message keeps the loop alive until it is removed.
                autoScrollHandler.sendEmptyMessageDelayed(AUTO_SCROLL_WHAT, 5000);
            }
        }
    };

    private void initBannerIndicator(List<AdsEntity> bannerList) {
        LogController.logInfoWithTag(TAG, "initViewPagerIndicator() topBannerList = " + (bannerList == null ? "" : bannerList.size()));
        // Old dots are removed so the dot count always matches the newest banner list.
        bannerIndicator.removeAllViews();
        indicatorViews.clear();
        if (bannerList != null && bannerList.size() > 0) {
            for (int i = 0; i < bannerList.size(); i++) {
                ImageView indicatorView = new ImageView(activity);
                indicatorView.setImageResource(R.drawable.bg_home_banner_indicator_selector);
                // The first dot starts as selected and is 8dp wide; the others are 4dp. All are
                // 4dp tall with a 3dp right margin, the same sizes onPageSelected applies.
                if (i == 0) {
                    LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
                            CommonUtils.dip2px(activity, 8), CommonUtils.dip2px(activity, 4));
                    indicatorParams.setMargins(0, 0, CommonUtils.dip2px(activity, 3), 0);
                    indicatorView.setLayoutParams(indicatorParams);
                    indicatorView.setSelected(true);
                } else {
                    LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
                            CommonUtils.dip2px(activity, 4), CommonUtils.dip2px(activity, 4));
                    indicatorParams.setMargins(0, 0, CommonUtils.dip2px(activity, 3), 0);
                    indicatorView.setLayoutParams(indicatorParams);
                    indicatorView.setSelected(false);
                }
                bannerIndicator.addView(indicatorView);
                indicatorViews.add(indicatorView);
            }
        }
    }

    private void refreshTopicListView(ArrayList<TopicEntity> bbsTopicList) {
        LogController.logInfoWithTag(TAG, "refreshBBSTopicListView() bbsTopicList = " + bbsTopicList);
        // A null or empty topic list hides the whole topic section instead of showing an empty
        // grid.
        if (bbsTopicList == null || bbsTopicList.isEmpty()) {
            topicListRoot.setVisibility(View.GONE);
        } else {
            topicListRoot.setVisibility(View.VISIBLE);
            topicAdapter.setTopicList(bbsTopicList);
        }
    }

    private void refreshBannerView(List<AdsEntity> bannerList) {
        LogController.logInfoWithTag(TAG, "refreshTopBannerView() topBannerList = "
                + (bannerList == null ? "" : bannerList.size()));
        // A null or empty list hides the banner. Request failures pass null here on purpose.
        if (bannerList == null || bannerList.isEmpty()) {
            bannerRoot.setVisibility(View.GONE);
        } else {
            bannerRoot.setVisibility(View.VISIBLE);
            // The adapter data must be set before setBannerPager, because getStartPosition and
            // getCount depend on the new ad count.
            bannerAdapter.setData(bannerList);
            setBannerPager(bannerList);
            initBannerIndicator(bannerList);
        }
    }

    private void setBannerPager(List<AdsEntity> bannerList) {
        LogController.logInfoWithTag(TAG, "setTopBannerViewPager() topBannerList = "
                + (bannerList == null ? "" : bannerList.size()));
        if (bannerList != null && bannerList.size() > 0) {
            if (bannerAdapter != null) {
                // Starts in the middle of the looped range, so the user can swipe left as well as
                // right from the first ad.
                bannerPager.setCurrentItem(bannerAdapter.getStartPosition());
            }
            // Starts the five-second auto-scroll. The refresh listener clears any pending step
            // before new data arrives.
            autoScrollHandler.sendEmptyMessageDelayed(AUTO_SCROLL_WHAT, 5000);
        }
        // The listener is replaced on each call and captures this bannerList, so indicator math
        // always uses the latest list size.
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                if (bannerList != null && bannerList.size() > 0) {
                    // Example with 4 ads: page 1003 maps to dot 1003 % 4 = 3.
                    int indicatorPosition = position % bannerList.size();
                    // Highlight the newly selected indicator and shrink the previous one
                    ImageView indicatorImageView1 = (ImageView) bannerIndicator.getChildAt(indicatorPosition);
                    if (indicatorImageView1 != null) {
                        LinearLayout.LayoutParams indicatorParams1 = new LinearLayout.LayoutParams(
                                CommonUtils.dip2px(activity, 8), CommonUtils.dip2px(activity, 4));
                        indicatorParams1.setMargins(0, 0, CommonUtils.dip2px(activity, 3), 0);
                        indicatorImageView1.setLayoutParams(indicatorParams1);
                        indicatorImageView1.setSelected(true);
                    }
                    // The dot selected before this change returns to the small 4dp size and its
                    // unselected state.
                    ImageView indicatorImageView2 = (ImageView) bannerIndicator.getChildAt(currentIndicatorPosition);
                    if (indicatorImageView2 != null) {
                        LinearLayout.LayoutParams indicatorParams2 = new LinearLayout.LayoutParams(
                                CommonUtils.dip2px(activity, 4), CommonUtils.dip2px(activity, 4));
                        indicatorParams2.setMargins(0, 0, CommonUtils.dip2px(activity, 3), 0);
                        indicatorImageView2.setLayoutParams(indicatorParams2);
                        indicatorImageView2.setSelected(false);
                    }
                    currentIndicatorPosition = indicatorPosition;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    class AdsPagerAdapter extends PagerAdapter {
        /**
         * Real ads. The pager shows them repeated loopCount times.
         */
        private ArrayList<AdsEntity> ads = new ArrayList<>();
        /**
         * Repeat factor that makes the banner look endless. With 4 ads the pager has 2000 pages.
         */
        private final int loopCount = 500;

        public void setData(List<AdsEntity> ads) {
            if (this.ads == null) {
                this.ads = new ArrayList<>();
            }
            this.ads.clear();
            if (null != ads && ads.size() > 0) {
                this.ads.addAll(ads);
            }
            notifyDataSetChanged();
        }

        private int getAdsCount() {
            return ads == null ? 0 : ads.size();
        }

        // First position in the middle of the looped range that maps to the first ad
        private int getStartPosition() {
            if (getAdsCount() == 0) {
                return 0;
            }
            // Example: 4 ads give 4 * 500 / 2 = 1000, and 1000 % 4 is 0, so page 1000 shows the
            // first ad.
            int startPosition = (int) (getAdsCount() * loopCount / 2);
            if (startPosition % getAdsCount() == 0) {
                return startPosition;
            }
            while (true) {
                if (startPosition % getAdsCount() == 0) {
                    break;
                } else {
                    startPosition++;
                }
            }
            return startPosition;
        }

        @Override
        public int getCount() {
            // Zero ads give zero pages, so the pager is empty rather than showing placeholders.
            return getAdsCount() * loopCount;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reporting every page as gone makes notifyDataSetChanged rebuild all live pages after
            // setData, so no page keeps an old ad image.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(activity);
            // The default image stays visible until the remote image loads, and also when there
            // are no ads.
            imageView.setImageResource(R.mipmap.icon_image_default);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (getAdsCount() > 0) {
                // The virtual position wraps onto the real list. Example: position 1002 with 4 ads
                // shows ads.get(2).
                AdsEntity adsItem = ads.get(position % getAdsCount());
                ImageLoadUtils.displayCenterCropCornerImage(imageView, adsItem == null ? "" : adsItem.getImageUrl(),
                        R.mipmap.icon_image_default, R.mipmap.icon_image_default, CommonUtils.dip2px(activity, 3));
                // A tap opens the ad's jump URL through RouteManager. A null ad entry gets no
                // navigation.
                imageView.setOnClickListener(v -> {
                    if (adsItem != null) {
                        RouteManager.openUrl(activity, adsItem.getJumpUrl());
                    }
                });
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Each page is a single ImageView, so removing the object that instantiateItem
            // returned is enough.
            container.removeView((View) object);
        }
    }

    class TopicAdapter extends BaseQuickAdapter<TopicEntity, BaseViewHolder> {
        private ArrayList<TopicEntity> topicList;

        public TopicAdapter() {
            super(R.layout.view_brhome_topic_list_item);
            topicList = new ArrayList<>();
            // The adapter is given this list instance, and setTopicList refills the same list
            // before handing it to setList.
            setNewInstance(topicList);
        }

        public void setTopicList(ArrayList<TopicEntity> items) {
            if (null == topicList) {
                topicList = new ArrayList<>();
            }
            topicList.clear();
            if (null != items && items.size() > 0) {
                topicList.addAll(items);
            }
            setList(topicList);
        }

        @Override
        protected void convert(BaseViewHolder helper, TopicEntity item) {
            View line_bottom = helper.getView(R.id.viewLineBRHomeTopicListItem);
            // In the two-column grid, even positions are the left column, so only left-column
            // items show the bottom divider.
            if (helper.getLayoutPosition() % 2 == 0) {
                line_bottom.setVisibility(View.VISIBLE);
            } else {
                line_bottom.setVisibility(View.GONE);
            }
            LinearLayout layoutRoot = helper.getView(R.id.llBRHomeTopicListItemRoot);
            LinearLayout layoutTopicInfo = helper.getView(R.id.llBRHomeTopicListItemTopicInfo);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) layoutRoot.getLayoutParams();
            // Layout values from the inflated item are cached in a tag on first bind and restored
            // on every bind. Without this, a recycled view that once held a lower row would keep
            // its 10dp bottom margin and changed padding when reused for the first row.
            Object defaults = layoutRoot.getTag(R.id.llBRHomeTopicListItemRoot);
            if (!(defaults instanceof int[])) {
                defaults = new int[]{params.topMargin, params.bottomMargin, layoutTopicInfo.getPaddingLeft(),
                        layoutTopicInfo.getPaddingTop(), layoutTopicInfo.getPaddingRight(), layoutTopicInfo.getPaddingBottom()};
                layoutRoot.setTag(R.id.llBRHomeTopicListItemRoot, defaults);
            }
            int[] d = (int[]) defaults;
            params.topMargin = d[0];
            params.bottomMargin = d[1];
            layoutTopicInfo.setPadding(d[2], d[3], d[4], d[5]);
            // Rows after the first (position 2 onward) get a 10dp bottom margin and 15dp/8dp
            // left/top padding. Positions 0 and 1 keep their defaults plus a 10dp top margin.
            if (helper.getLayoutPosition() > 1) {
                params.bottomMargin = CommonUtils.dip2px(activity, 10);
                layoutTopicInfo.setPadding(CommonUtils.dip2px(activity, 15), CommonUtils.dip2px(activity, 8), 0, 0);
            } else {
                params.topMargin = CommonUtils.dip2px(activity, 10);
            }
            layoutRoot.setLayoutParams(params);

            // A bold "#" in #333333 is placed before the topic name, and the result is rendered as
            // HTML.
            Spanned topicName = Html.fromHtml("<strong><font color=#333333>#</font></strong>" + item.getName());
            helper.setText(R.id.tvHomeBBSTopicName, topicName);

            // Tag 0 hides the badge. Tags 1, 2 and 3 choose the hot, new and recommend icons.
            if (item.getTag() != 0) {
                helper.setGone(R.id.imvHomeBBSTopicTag, false);
                if (item.getTag() == 1) {
                    helper.setImageResource(R.id.imvHomeBBSTopicTag, R.mipmap.icon_topic_hot_tag);
                } else if (item.getTag() == 2) {
                    helper.setImageResource(R.id.imvHomeBBSTopicTag, R.mipmap.icon_topic_new_tag);
                } else if (item.getTag() == 3) {
                    helper.setImageResource(R.id.imvHomeBBSTopicTag, R.mipmap.icon_topic_recommend_tag);
                }
            } else {
                helper.setGone(R.id.imvHomeBBSTopicTag, true);
            }
        }
    }

    private void loadInitialData() {
        // A new RequestManager is created each time data loads; the refresh and action callbacks
        // then use this one.
        bbsRequester = new RequestManager();
        requestBannerList();
        requestHotTopicList();
        requestThreadRecommendList();
    }

    private void requestBannerList() {
        LogController.logInfoWithTag(TAG, "requestBannerList()");
        bbsRequester.requestCommonHomeBannerList(new RequestManager.RequestCallback<CommonHomeBannerListRsp>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<CommonHomeBannerListRsp> result, boolean backup, Object extra) {
                // Results that arrive after the activity started finishing are not applied. A
                // missing result or data hides the banner instead.
                if (!activity.isFinishing() && null != result && null != result.getData()) {
                    CommonHomeBannerListRsp data = result.getData();
                    refreshBannerView(data.getAdsList());
                    return;
                }
                refreshBannerView(null);
            }

            @Override
            public void onError(int errorCode, String errorMsg, Object extra) {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onFailure(int statusCode, int errorCode, String errorMsg, Object extra) {
                // A failed banner request hides the section rather than leaving old ads in place.
                refreshBannerView(null);
            }
        });
    }

    private void requestHotTopicList() {
        LogController.logInfoWithTag(TAG, "requestBBSTopicHotTopicList() ");
        bbsRequester.requestBBSTopicHotTopicList(new RequestManager.RequestCallback<TopicHotTopicListRsp>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<TopicHotTopicListRsp> result, boolean backup, Object extra) {
                // Replies for a finishing activity are ignored, and the topic views are left as
                // they were.
                if (activity.isFinishing()) {
                    return;
                }
                if (null == result) {
                    return;
                }
                TopicHotTopicListRsp data = result.getData();
                // The reply replaces the stored topics; an empty or missing list leaves
                // hotTopicList empty, which hides the section.
                hotTopicList.clear();
                if (null != data && null != data.getTopicList() && data.getTopicList().size() > 0) {
                    hotTopicList.addAll(data.getTopicList());
                }
                refreshTopicListView(hotTopicList);
            }

            @Override
            public void onError(int errorCode, String errorMsg, Object extra) {

            }

            @Override
            public void onFailure(int statusCode, int errorCode, String errorMsg, Object extra) {

            }

            @Override
            public void onCompleted() {
                // The topic reply also ends the refresh animation, so whichever of the topic or
                // thread replies completes first stops the spinner.
                refreshLayout.finishRefresh();
            }
        });
    }

    private void requestThreadRecommendList() {
        LogController.logInfoWithTag(TAG, "requestBBSThreadRecommendList() ");
        // Captures the page this call asked for, so onFailure can tell whether pageNum changed
        // while the request was running.
        final int requestedPage = pageNum;
        bbsRequester.requestBBSThreadRecommendList(pageNum, new RequestManager.RequestCallback<ThreadRecommendListRsp>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<ThreadRecommendListRsp> result, boolean backup, Object extra) {
                if (activity.isFinishing()) {
                    return;
                }
                if (null == result) {
                    return;
                }
                ThreadRecommendListRsp data = result.getData();
                // Page 1 replaces the list instead of appending to it. A login change has already
                // cleared the list; a pull-to-refresh has kept its rows until this reply.
                if (pageNum == 1) {
                    threadList.clear();
                }
                if (null != data && null != data.getThreadList() && !data.getThreadList().isEmpty()) {
                    // A non-empty page removes the end-of-list footer and turns load-more back on.
                    deleteFootView();
                    for (int i = 0, size = data.getThreadList().size(); i < size; i++) {
                        ThreadEntity threadEntity = data.getThreadList().get(i);
                        if (null != threadEntity) {
                            // The read flag comes from local login-user storage, keyed by tid, so
                            // threads read earlier are shown as read again after every reload.
                            threadEntity.setRead(LoginUserDbUtils.getInstance().isBBSThreadRead(threadEntity.getTid()));
                        }
                    }
                    threadList.addAll(data.getThreadList());
                    threadAdapter.setThreads(threadList);
                } else {
                    // An empty page turns off load-more and shows the footer once. On page 1 the
                    // cleared list then has no rows.
                    addFootView();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg, Object extra) {

            }

            @Override
            public void onCompleted() {
                refreshLayout.finishRefresh();
                // Ends the load-more animation with no delay; calling it after a refresh is
                // harmless to the refresh state just finished.
                refreshLayout.finishLoadMore(0);
                // getString needs the fragment to be attached, so the empty view is installed only
                // while it is added.
                if (isAdded()) {
                    threadAdapter.setEmptyView(getEmptyView(EmptyView.TYPE_NO_CONTENT, getString(R.string.emptyview_no_data)));
                }
            }

            @Override
            public void onFailure(int statusCode, int errorCode, String errorMsg, Object extra) {
                // Example: load-more asks for page 3 and fails, so pageNum goes back to 2 and the
                // next load-more asks for page 3 again. If another request has changed pageNum
                // meanwhile, this reply leaves it alone.
                if (pageNum == requestedPage && requestedPage > 1) {
                    pageNum = requestedPage - 1;
                } else if (pageNum == requestedPage && !threadList.isEmpty()) {
                    // A failed refresh keeps the rows on screen, so the page they reached is restored.
                    pageNum = pageBeforeRefresh;
                }
            }
        });
    }

    /**
     * Mirrors a successful like toggle locally by flipping the row's like flag and changing its
     * count by one.
     */
    private void updateThreadLikeData(ThreadEntity threadEntity) {
        LogController.logInfoWithTag(TAG, "updateThreadLikeData()  threadEntity = " + (null == threadEntity ? "" : threadEntity.toString()));
        if (null == threadEntity) {
            return;
        }
        if (null == threadList || threadList.isEmpty()) {
            return;
        }
        if (!threadList.contains(threadEntity)) {
            return;
        }
        int indexOf = threadList.indexOf(threadEntity);
        // Example: a row with 7 likes and not liked becomes 8 likes and liked; the same row
        // toggled again goes back to 7 and not liked.
        if (!threadList.get(indexOf).isLike()) {
            threadList.get(indexOf).setLikeCount(threadList.get(indexOf).getLikeCount() + 1);
            threadList.get(indexOf).setLike(true);
        } else {
            threadList.get(indexOf).setLikeCount(threadList.get(indexOf).getLikeCount() - 1);
            threadList.get(indexOf).setLike(false);
        }
        threadAdapter.notifyItemChanged(indexOf);
    }

    private void requestThreadLike(ThreadEntity threadEntity) {
        if (null == threadEntity || TextUtils.isEmpty(threadEntity.getTid())) {
            LogController.warnWithTag(TAG, "requestThreadLike() threadEntity is null or tid is null.");
            return;
        }
        // Sends the opposite of the current like state, so one call both likes and unlikes. The
        // row itself changes only after success.
        bbsRequester.requestBBSLike(!threadEntity.isLike(), LikeRequest.LikeableType.THREAD, threadEntity.getTid(), new RequestManager.RequestCallback() {
            @Override
            public void onStart() {
                // The loading indicator stays up until onCompleted hides it, whether the request
                // succeeds or fails.
                showLoading();
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult result, boolean backup, Object extra) {
                // The list is updated only through this event, which onDbEvent turns into
                // updateThreadLikeData.
                EventManager.post(new EventEntity<>(ThreadEntity.class, EventType.UPDATE, threadEntity));
            }

            @Override
            public void onError(int errorCode, String errorMsg, Object extra) {

            }

            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onFailure(int statusCode, int errorCode, String errorMsg, Object extra) {
                // Failures show the server error code in brackets, followed by its message.
                ToastUtils.showToast(activity, "[" + errorCode + "]" + errorMsg);
            }
        });
    }

    private void showDeleteDialog(ThreadEntity threadEntity) {
        new YGDialog.Builder(activity)
                .setMessage("确定删除?")
                .setPositiveButton("取消", (dialog, which) -> {
                            dialog.dismiss();
                        }
                )
                .setNegativeButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    requestThreadDelete(threadEntity);
                }
                )
                .create()
                .show();
    }

    private void requestThreadBlock(ThreadEntity threadEntity) {
        if (null == threadEntity || TextUtils.isEmpty(threadEntity.getTid())) {
            LogController.warnWithTag(TAG, "requestThreadBlock() threadEntity is null or tid is null.");
            return;
        }
        bbsRequester.requestBBSBan(threadEntity.getTid(), BanRequest.BanType.THREAD, new RequestManager.RequestCallback() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult result, boolean backup, Object extra) {
                // The row is removed locally first, then DELETE is posted so other listeners can
                // drop the same thread.
                updateThreadDeleteData(threadEntity);
                EventManager.post(new EventEntity<>(ThreadEntity.class, EventType.DELETE, threadEntity));
            }

            @Override
            public void onError(int errorCode, String errorMsg, Object extra) {

            }

            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onFailure(int statusCode, int errorCode, String errorMsg, Object extra) {
                // Failures show the server error code in brackets, followed by its message.
                ToastUtils.showToast(activity, "[" + errorCode + "]" + errorMsg);
            }
        });
    }

    private void requestThreadDelete(ThreadEntity threadEntity) {
        if (null == threadEntity || TextUtils.isEmpty(threadEntity.getTid())) {
            LogController.warnWithTag(TAG, "requestThreadDelete() threadEntity is null or tid is null.");
            return;
        }
        bbsRequester.requestBBSThreadDelete(threadEntity.getTid(), new RequestManager.RequestCallback() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult result, boolean backup, Object extra) {
                // The same order as for a ban: local removal first, then a DELETE event for other
                // listeners.
                updateThreadDeleteData(threadEntity);
                EventManager.post(new EventEntity<>(ThreadEntity.class, EventType.DELETE, threadEntity));
            }

            @Override
            public void onError(int errorCode, String errorMsg, Object extra) {

            }

            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onFailure(int statusCode, int errorCode, String errorMsg, Object extra) {
                // Failures show the server error code in brackets, followed by its message.
                ToastUtils.showToast(activity, "[" + errorCode + "]" + errorMsg);
            }
        });
    }

    /**
     * Shared by ban and delete. It removes the thread by equality and redraws the whole list.
     */
    private void updateThreadDeleteData(ThreadEntity threadEntity) {
        LogController.logInfoWithTag(TAG, "updateThreadDeleteOrBanData()  threadEntity = " + (null == threadEntity ? "" :
                threadEntity.toString()));
        if (null == threadEntity) {
            return;
        }
        if (null == threadList || threadList.isEmpty()) {
            return;
        }
        if (!threadList.contains(threadEntity)) {
            return;
        }
        threadList.remove(threadEntity);
        // When the last row is removed, load-more is disabled. This must come after
        // deleteFootView, which turns load-more back on.
        if (threadList.size() <= 0) {
            deleteFootView();
            refreshLayout.setEnableLoadMore(false);
        }
        threadAdapter.setThreads(threadList);
        threadAdapter.notifyDataSetChanged();
    }

    private void addFootView() {
        LogController.logInfoWithTag(TAG, "addFootView()");
        if (null == footerView) {
            footerView = new FooterView(activity);
        }
        // Load-more is always turned off, but the footer is added only if none is attached, so
        // repeated empty pages do not stack footers.
        refreshLayout.setEnableLoadMore(false);
        if (threadAdapter.getFooterLayoutCount() > 0) {
            return;
        }
        threadAdapter.addFooterView(footerView);
    }

    private void deleteFootView() {
        LogController.logInfoWithTag(TAG, "deleteFootView()");
        // Turns load-more back on even when no footer is attached, since any non-empty page means
        // more may follow.
        refreshLayout.setEnableLoadMore(true);
        if (threadAdapter.getFooterLayoutCount() > 0) {
            threadAdapter.removeFooterView(footerView);
        }
    }

    private View getEmptyView(int type, String content) {
        LogController.logInfoWithTag(TAG, "getEmptyView() type = " + type + ", content = " + content);
        // One EmptyView is built lazily and then rebuilt from its own builder with the new type
        // and text on each call.
        if (emptyView == null) {
            emptyView = new EmptyView.Builder(activity).build();
        }
        emptyView = emptyView.getEmptyViewBuilder()
                .setType(type)
                .setContent(content)
                .build();
        return emptyView;
    }

}
