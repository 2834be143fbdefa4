/*
 * Shows a paged list of sale threads that can be filtered by a platform choice and a province or
 * city choice, with pull-to-refresh and load-more. Loading starts when the base class calls
 * loadData, which creates the request manager and marks the fragment initialized, then runs
 * refreshFirstPage; lazyLoad sends the request only once the fragment is initialized, visible and
 * flagged as needing a load. The response callback appends rows to threadList, moves pageIndex
 * forward and chooses the footer and empty views. The two filter popups write platformType,
 * platformId, provinceId and cityId and then call reloadThreads, whose autoRefresh leads back to
 * refreshFirstPage. Ban, delete and like requests post ThreadEntity events, and onDbEvent applies
 * such events to the shown list.
 */
package com.gallezo.youguo.ui.home.bbs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.view.OptionsPickerView;

import com.gallezo.youguo.BaseLazyFragment;
import com.gallezo.youguo.R;
import com.gallezo.youguo.entity.bbs.SaleEntity;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.common.BankEntity;
import com.gallezo.youguo.entity.common.CityEntity;
import com.gallezo.youguo.entity.common.ProvinceEntity;
import com.gallezo.youguo.entity.common.TypeEntity;
import com.gallezo.youguo.manager.EventManager;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.manager.UserCacheDbManager;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.bbs.request.BanRequest;
import com.gallezo.youguo.bbs.request.BbsReportRequest;
import com.gallezo.youguo.bbs.request.LikeRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.ThreadSaleListRsp;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.ui.adapter.BBSThreadListAdapter;
import com.gallezo.youguo.util.CityDataUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.widget.EmptyView;
import com.gallezo.youguo.widget.FooterView;
import com.gallezo.youguo.widget.SalePlatformPopup;
import com.gallezo.youguo.widget.YGDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;

public class SaleFragment extends BaseLazyFragment {

    private static final String TAG = "SaleFragment";

    private Activity activity;

    /**
     * Next page number to request, starting at 1; it moves forward only when a non-empty page
     * arrives.
     */
    private int pageIndex = 1;
    /**
     * Holds the page index from just before a refresh, so a failed refresh can restore it in
     * onFailure.
     */
    private int pageBeforeRefresh = 1;

    private LinearLayout filterRoot;
    private LinearLayout platformFilterLayout;
    private TextView platformText;
    private ImageView platformArrow;
    private LinearLayout locationFilterLayout;
    private TextView locationText;
    private ImageView locationArrow;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private EmptyView emptyView;
    private FooterView footerView;
    private BBSThreadListAdapter threadAdapter;

    private boolean initialized = false;
    private RequestManager threadApi;
    /**
     * Lets lazyLoad send a request only once per refreshFirstPage call, however often visibility
     * changes.
     */
    private boolean needLoad = true;

    private ArrayList<BankEntity> bankList = new ArrayList<>();
    private ArrayList<TypeEntity> typeList = new ArrayList<>();

    private ArrayList<ProvinceEntity> provinceList = new ArrayList<>();
    private ArrayList<ArrayList<CityEntity>> cityList = new ArrayList<>();

    /**
     * The BankEntity or TypeEntity chosen last, passed to the platform popup so it can mark the
     * current choice.
     */
    private Object selectedFilter;
    private String platformType;
    private String platformId;
    private String provinceId;
    private String cityId;

    /**
     * Built on first use and kept for later shows.
     */
    private OptionsPickerView locationPicker;
    private SalePlatformPopup platformPicker;

    /**
     * The rows the adapter shows; page 1 replaces its contents and later pages append to it.
     */
    private ArrayList<ThreadEntity> threadList = new ArrayList<>();

    /**
     * Outcome of the last list request, read by onCompleted to pick the empty view shown when
     * there are no rows.
     */
    private boolean lastRequestOk = true;

    public SaleFragment() {
    }

    ///--------------------------------加载更多-----------------------------------
    //没有更多数据
    private void showFooterView() {
        LogController.logInfoWithTag(TAG, "addFooterView() ");
        // The footer is created once and kept, so hideFooterView can pass the same instance to removeFooterView.
        if (footerView == null) {
            footerView = new FooterView(activity);
        }
        if (threadAdapter.getFooterLayoutCount() > 0) {
            return;
        }
        // Load-more is turned off while the footer shows; hideFooterView turns it back on.
        refreshLayout.setEnableLoadMore(false);
        threadAdapter.addFooterView(footerView);
    }

    //手动隐藏 footerview
    private void hideFooterView() {
        LogController.logInfoWithTag(TAG, "deleteFooterView() ");
        // Nothing to remove before a footer has ever been created.
        if (footerView == null) {
            return;
        }
        refreshLayout.setEnableLoadMore(true);
        if (threadAdapter.getFooterLayoutCount() > 0) {
            threadAdapter.removeFooterView(footerView);
        }
    }

    /**
     * Replaces both region lists with those from CityDataUtils; cityList is indexed like
     * provinceList, so cityList.get(i) holds the cities of province i.
     */
    private void loadRegionData() {
        // These clears act on the old list objects, which are then dropped for the new references.
        provinceList.clear();
        cityList.clear();

        provinceList = CityDataUtils.getInstance().getProvinceList();
        cityList = CityDataUtils.getInstance().getCityList();
    }

    /**
     * Fills the bank and type lists from the user cache, each only while it is still empty, so
     * later calls keep what was loaded first.
     */
    private void loadCachedFilterLists() {
        if (bankList.isEmpty()) {
            ArrayList<BankEntity> cachedBanks = UserCacheDbManager.getInstance()
                    .findAll(BankEntity.class, UserCacheDbManager.buildKey(BankEntity.TAG_SALE_BANK_LIST));
            if (cachedBanks != null && !cachedBanks.isEmpty()) {
                bankList.addAll(cachedBanks);
            }
        }

        if (typeList.isEmpty()) {
            ArrayList<TypeEntity> cachedTypes = UserCacheDbManager.getInstance()
                    .findAll(TypeEntity.class, UserCacheDbManager.buildKey("tag_sale_ecommerce_list"));
            if (cachedTypes != null && !cachedTypes.isEmpty()) {
                typeList.addAll(cachedTypes);
            }
        }
    }

    ///--------------------------------override - BaseLazyFragment-----------------------------------
    @Override
    protected void lazyLoad() {
        // All three conditions are needed: initialized is set in initData, isVisibleToUser comes
        // from the base class, and needLoad is set by refreshFirstPage or load-more.
        if (initialized && isVisibleToUser && needLoad) {
            requestThreadList();
            // Cleared after sending, so later visibility changes do not request again until a
            // refresh sets it again.
            needLoad = false;
        }
    }

    @Override
    protected void loadData() {
        initData();
    }

    private void initData() {
        // The request manager has to exist before refreshFirstPage, since lazyLoad can send a
        // request right away.
        threadApi = new RequestManager();
        initialized = true;

        refreshFirstPage();

        loadRegionData();
    }

    @Override
    protected void bindViews() {
        if (rootView != null) {
            initViews(rootView);
        }
    }

    private void bindFilterViews(View view) {
        filterRoot = view.findViewById(R.id.llBBSSaleHomeFilterRoot);
        platformFilterLayout = view.findViewById(R.id.llBBSSaleHomeFilterPlatform);
        platformText = view.findViewById(R.id.tvBBSSaleHomeFilterPlatform);
        platformArrow = view.findViewById(R.id.imvBBSSaleHomeFilterPlatform);
        locationFilterLayout = view.findViewById(R.id.llBBSSaleHomeFilterLocation);
        locationText = view.findViewById(R.id.tvBBSSaleHomeFilterLocation);
        locationArrow = view.findViewById(R.id.imvBBSSaleHomeFilterLocation);

        // Both filters start unhighlighted; each picker highlights its filter while it is open and
        // clears the highlight on dismiss.
        platformFilterLayout.setSelected(false);
        locationFilterLayout.setSelected(false);
        locationText.setSelected(false);
        platformText.setSelected(false);
        platformArrow.setSelected(false);
        locationArrow.setSelected(false);

        platformFilterLayout.setOnClickListener(v -> showPlatformPicker());

        locationFilterLayout.setOnClickListener(v -> {
            // When the selected platform type parses to 2, city filtering is refused with a toast
            // and the location picker never opens.
            if (!TextUtils.isEmpty(platformType) && Integer.parseInt(platformType) == 2) {
                ToastUtils.showToast(activity, "该平台暂不支持城市筛选");
                return;
            }
            showLocationPicker();
        });
    }

    /**
     * Only installs the loading empty view, and only while the fragment is attached; it sends no
     * request.
     */
    private void reloadThreadsIfAdded() {
        if (isAdded()) {
            threadAdapter.setEmptyView(getEmptyView(EmptyView.TYPE_LOADING, "", "", null));
        }
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.rvBBSSaleHome);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        threadAdapter = new BBSThreadListAdapter(activity);
        recyclerView.setAdapter(threadAdapter);

        threadAdapter.setOnItemClickListener((adapter, view1, position) -> {
            Object obj = adapter.getItem(position);
            // Rows that are not threads, or are missing, are ignored. A thread is passed to
            // markRead before its details page opens.
            if (obj == null || !(obj instanceof ThreadEntity)) {
                return;
            }
            threadAdapter.markRead(((ThreadEntity) obj));
            PageNavigator.openBBSThreadDetailsPage(activity, (((ThreadEntity) obj).getTid()));
        });

        // The list's row actions each require a login and otherwise open the login page; onEdit
        // bans the thread, onFavorite opens the report page, onLike toggles the like and onDelete
        // asks for confirmation first.
        threadAdapter.setListener(new BBSThreadListAdapter.ThreadActionListener() {
            @Override
            public void onEdit(ThreadEntity threadEntity) {
                if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                    PageNavigator.openLoginPage(activity);
                    return;
                }
                blockThread(threadEntity);
            }

            @Override
            public void onFavorite(ThreadEntity thread) {
                if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                    PageNavigator.openLoginPage(activity);
                    return;
                }
                PageNavigator.openReportHomePage(
                        activity,
                        BbsReportRequest.ReportTarget.THREAD.getValue(),
                        thread.getTid()
                );
            }

            @Override
            public void onLike(ThreadEntity threadEntity) {
                if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                    PageNavigator.openLoginPage(activity);
                    return;
                }
                likeThread(threadEntity);
            }

            @Override
            public void onDelete(ThreadEntity threadEntity) {
                if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
                    PageNavigator.openLoginPage(activity);
                    return;
                }
                showDeleteDialog(threadEntity);
            }
        });
    }

    private void initRefreshLayout(View view) {
        refreshLayout = view.findViewById(R.id.smartRefreshBBSSaleHome);
        // Load-more calls requestThreadList directly with the current pageIndex, skipping
        // lazyLoad's visibility check.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            needLoad = true;
            requestThreadList();
        });

        // Pull-to-refresh, and the autoRefresh in reloadThreads, both start again from page 1.
        refreshLayout.setOnRefreshListener(refreshLayout -> refreshFirstPage());
    }

    private void initViews(View view) {
        bindFilterViews(view);
        initRefreshLayout(view);
        initRecyclerView(view);

        //设置加载页面
        reloadThreadsIfAdded();
    }

    /**
     * Example: after pages 1 to 3 have loaded, pageIndex is 4; this stores 4 in pageBeforeRefresh
     * and sets pageIndex to 1, and a failed request puts it back to 4.
     */
    private void refreshFirstPage() {
        pageBeforeRefresh = pageIndex;
        pageIndex = 1;
        needLoad = true;
        lazyLoad();
    }

    /**
     * Sends the current filters and pageIndex; empty province and city ids mean no location
     * filter, as set by resetToNationwide.
     */
    private void requestThreadList() {
        LogController.logInfoWithTag(TAG, "requestUserAttentionThreadList() "
                + "platformType = " + platformType
                + ", PlatformId = " + platformId
                + ",provinceId = " + provinceId
                + ",cityId = " + cityId);

        threadApi.requestBBSThreadSaleList(platformType, platformId, provinceId, cityId, pageIndex, new RequestManager.RequestCallback<ThreadSaleListRsp>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiRequest apiRequest, ApiResult<ThreadSaleListRsp> apiResult, boolean from, Object tag) {
                // This flag is set before the finishing-activity check, so a dropped result still
                // counts as a good request when onCompleted chooses the empty view. onError leaves the
                // flag as it was.
                lastRequestOk = true;
                if (activity.isFinishing() || apiResult == null) return;

                ThreadSaleListRsp data = apiResult.getData();
                // On page 1 the shared list is cleared and handed to the adapter before new rows
                // are added, so stale rows from earlier filters disappear.
                if (pageIndex == 1) {
                    threadList.clear();
                    threadAdapter.setNewData(threadList);
                }
                // Example: page 1 returns 20 rows, so pageIndex becomes 2 and the footer is
                // hidden; if page 2 then returns no rows, the footer appears, load-more turns off
                // and pageIndex stays 2.
                if (data != null && data.getThreadList().size() > 0) {
                    pageIndex++;
                    hideFooterView();
                    threadList.addAll(data.getThreadList());
                    int size = data.getThreadList().size();
                    // The rows were already added to threadList, but they are the same objects, so
                    // the read flags set here still reach the list before setThreads.
                    for (int i = 0; i < size; i++) {
                        ThreadEntity thread = data.getThreadList().get(i);
                        if (thread != null) {
                            thread.setRead(LoginUserDbUtils.getInstance().isBBSThreadRead(thread.getTid()));
                        }
                    }
                } else {
                    showFooterView();
                }

                threadAdapter.setThreads(threadList);
            }

            @Override
            public void onFailure(int apiType, int code, String errorTips, Object tag) {
                lastRequestOk = false;
                // A failed refresh keeps the rows on screen, so the page they reached is restored.
                if (pageIndex == 1) {
                    pageIndex = pageBeforeRefresh;
                }
                ToastUtils.showToast(activity, "[" + code + "]" + errorTips);
            }

            @Override
            public void onError(int local, String errorTips, Object tag) {

            }

            @Override
            public void onCompleted() {
                // A delay of 0 ends the load-more animation at once; both spinners are stopped
                // whichever one was running.
                refreshLayout.finishLoadMore(0);
                refreshLayout.finishRefresh();
                // getResources needs an attached fragment, hence the isAdded check.
                if (isAdded()) {
                    if (lastRequestOk) {
                        threadAdapter.setEmptyView(getEmptyView(
                                EmptyView.TYPE_NO_CONTENT,
                                getResources().getString(R.string.emptyview_no_data),
                                "",
                                null
                        ));
                    } else {
                        // After a failure, the empty view's action button starts again from page
                        // 1.
                        threadAdapter.setEmptyView(getEmptyView(
                                EmptyView.TYPE_NO_NETWORK,
                                "",
                                getResources().getString(R.string.emptyview_no_network_with_guide),
                                (View.OnClickListener) v -> refreshFirstPage()
                        ));
                    }

                }
            }
        });
    }

    //用户屏蔽帖子
    private void blockThread(final ThreadEntity threadEntity) {
        // A thread without a tid cannot be sent, so it is only logged.
        if (threadEntity == null || TextUtils.isEmpty(threadEntity.getTid())) {
            LogController.warnWithTag(TAG, "requestThreadBlock() threadEntity is null or tid is null.");
            return;
        }

        threadApi.requestBBSBan(threadEntity.getTid(), BanRequest.BanType.THREAD, new RequestManager.RequestCallback() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onSuccess(ApiRequest apiRequest, ApiResult apiResult, boolean from, Object tag) {
                // The row is removed locally at once, and the DELETE event tells other listeners
                // about it.
                removeThreadFromList(threadEntity);
                EventManager.post(new EventEntity<>(ThreadEntity.class, EventType.DELETE, threadEntity));
            }

            @Override
            public void onFailure(int apiType, int code, String errorTips, Object tag) {
                ToastUtils.showToast(activity, "[" + code + "]" + errorTips);
            }

            @Override
            public void onError(int local, String errorTips, Object tag) {

            }
        });
    }

    //用户删除帖子
    private void deleteThread(final ThreadEntity threadEntity) {
        if (threadEntity == null || TextUtils.isEmpty(threadEntity.getTid())) {
            LogController.warnWithTag(TAG, "requestThreadDelete() threadEntity is null or tid is null.");
            return;
        }

        // Same flow as blockThread: loading during the request, then local removal and a DELETE
        // event on success.
        threadApi.requestBBSThreadDelete(threadEntity.getTid(), new RequestManager.RequestCallback() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onSuccess(ApiRequest apiRequest, ApiResult apiResult, boolean from, Object tag) {
                removeThreadFromList(threadEntity);
                EventManager.post(new EventEntity<>(ThreadEntity.class, EventType.DELETE, threadEntity));
            }

            @Override
            public void onFailure(int apiType, int code, String errorTips, Object tag) {
                ToastUtils.showToast(activity, "[" + code + "]" + errorTips);
            }

            @Override
            public void onError(int local, String errorTips, Object tag) {

            }
        });
    }

    //用户点赞帖子
    private void likeThread(final ThreadEntity threadEntity) {
        if (threadEntity == null || TextUtils.isEmpty(threadEntity.getTid())) {
            LogController.warnWithTag(TAG, "requestThreadLike() threadEntity is null or tid is null.");
            return;
        }

        // Sends the opposite of the current like flag; the entity itself is left as it is here,
        // and the local count and flag change only when the UPDATE event reaches updateThreadLike.
        boolean isLike = !threadEntity.isLike();
        threadApi.requestBBSLike(isLike, LikeRequest.LikeableType.THREAD, threadEntity.getTid(), new RequestManager.RequestCallback() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onSuccess(ApiRequest apiRequest, ApiResult apiResult, boolean from, Object tag) {
                EventManager.post(new EventEntity<>(ThreadEntity.class, EventType.UPDATE, threadEntity));
            }

            @Override
            public void onFailure(int apiType, int code, String errorTips, Object tag) {

            }

            @Override
            public void onError(int local, String errorTips, Object tag) {

            }
        });
    }

    //地区恢复全国
    private void resetToNationwide() {
        // Empty ids mean no location filter in requestThreadList; the label is set to the
        // nationwide text.
        cityId = "";
        provinceId = "";
        locationText.setText("全国");
    }

    private void reloadThreads() {
        // The page is reset and the list cleared before autoRefresh, so the next response is treated as
        // page 1 and replaces the list.
        pageIndex = 1;
        threadList.clear();
        refreshLayout.autoRefresh();
    }

    /**
     * Keeps one EmptyView and rebuilds it through its own builder with the new type, content and
     * action button, storing and returning the rebuilt view.
     */
    private EmptyView getEmptyView(int type, String title, String message, View.OnClickListener listener) {
        if (emptyView == null) {
            emptyView = new EmptyView.Builder(activity).build();
        }
        emptyView = emptyView.getEmptyViewBuilder()
                .setType(type).setContent(title).setActionButton(message, listener).build();
        return emptyView;
    }

    ///--------------------------------dialog -----------------------------------
    //删除dialog
    private void showDeleteDialog(ThreadEntity threadEntity) {
        // The positive button, labelled cancel, only closes the dialog; the negative button,
        // labelled confirm, closes it and runs deleteThread.
        new YGDialog.Builder(activity)
                .setMessage("确定删除?")
                .setPositiveButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                })
                .setNegativeButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    deleteThread(threadEntity);
                })
                .create()
                .show();
    }

    private void showLocationPicker() {
        LogController.logInfoWithTag(TAG, "showFilterLocation() ");

        // Highlights the location filter while the picker is open; the dismiss listener below
        // clears it.
        locationFilterLayout.setSelected(true);
        locationText.setSelected(true);
        locationArrow.setSelected(true);

        // A new array is made on every call, and setSelectOptions reads it only once, when the
        // picker is first built, so it starts at 0,0.
        final int[] selectedIndex = {0, 0};
        if (locationPicker == null) {
            locationPicker = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(activity, (options1, options2, options3, v) -> {
                // options1 picks the province and options2 the city inside cityList.get(options1),
                // so both lists have to share the same province order.
                ProvinceEntity selectedProvince = provinceList.get(options1);
                provinceId = selectedProvince.getId().trim();

                CityEntity selectedCity = cityList.get(options1).get(options2);
                cityId = selectedCity.getCityId().trim();
                // A city entry whose id equals its province id stands for the whole province, so
                // the province name is shown; otherwise the city name is shown.
                if (provinceId.equals(cityId)) {
                    locationText.setText(String.format("%s", selectedProvince.getName()));
                } else {
                    locationText.setText(String.format("%s", selectedCity.getCityName()));
                }

                selectedIndex[0] = options1;
                selectedIndex[1] = options2;
                reloadThreads();
            })
                    .setTitleBgColor(getResources().getColor(R.color.color_ffffff))
                    .setContentTextSize(18)
                    .setSubCalSize(13)
                    .setCancelColor(getResources().getColor(R.color.color_333333))
                    .setSubmitColor(getResources().getColor(R.color.color_333333))
                    .setSelectOptions(selectedIndex[0], selectedIndex[1])
                    .setDividerColor(getResources().getColor(R.color.color_e6e6e6))
                    .setLineSpacingMultiplier(2.3f)
                    .setTypeface(Typeface.DEFAULT)
                    .setTextColorOut(getResources().getColor(R.color.color_A9A9A9))
                    .setTextColorCenter(getResources().getColor(R.color.color_333333))
                    .isDialog(true).build();
        }
        // The lists are set on every show, so lists replaced by loadRegionData are picked up even
        // though the picker is reused.
        locationPicker.setPicker(provinceList, cityList);
        Dialog mDialog = locationPicker.getDialog();
        if (mDialog != null) {
            // The dialog content fills the width with no side margins and sits at the bottom of
            // the window.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            locationPicker.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setBackgroundDrawableResource(R.drawable.bg_location_selected_shape);
            }
        }
        mDialog.setOnDismissListener(dialog -> {
            locationFilterLayout.setSelected(false);
            locationText.setSelected(false);
            locationArrow.setSelected(false);
        });
        // A picker that is still showing is dismissed before show is called again.
        if (locationPicker.isShowing()) {
            locationPicker.dismiss();
        }
        locationPicker.show();
    }

    private void showPlatformPicker() {
        LogController.logInfoWithTag(TAG, "showSelectPlatform() ");

        // Highlights the platform filter until the popup's dismiss listener clears it.
        platformFilterLayout.setSelected(true);
        platformText.setSelected(true);
        platformArrow.setSelected(true);

        if (platformPicker == null) {
            platformPicker = new SalePlatformPopup(activity);
        }

        // The cached bank and type lists have to be loaded before setData passes them to the
        // popup.
        loadCachedFilterLists();

        // Set again on every show; a bank supplies its bank type as the platform type, while a
        // commerce type supplies its attr.
        platformPicker.setOnItemSelectListener(data -> {
            if (data instanceof BankEntity) {
                BankEntity bank = (BankEntity) data;
                selectedFilter = bank;
                platformType = bank.getBankType();
                platformId = bank.getBankId();
                platformText.setText(bank.getBankName());
            } else if (data instanceof TypeEntity) {
                TypeEntity type = (TypeEntity) data;
                selectedFilter = type;
                platformId = type.getTypeId();
                platformType = type.getAttr();
                platformText.setText(type.getTypeName());
            }
            // Platform type 2 does not allow city filtering, so choosing it also clears the
            // location to nationwide before reloading.
            if (!TextUtils.isEmpty(platformType) && Integer.parseInt(platformType) == 2) {
                resetToNationwide();
            }
            reloadThreads();
        });
        platformPicker.setData(bankList, typeList);
        // The current selectedFilter is passed so the popup can show what is selected.
        platformPicker.showAtView(filterRoot, selectedFilter);
        platformPicker.setOnDismissListener(() -> {
            platformFilterLayout.setSelected(false);
            platformText.setSelected(false);
            platformArrow.setSelected(false);
        });
    }

    //移除某一个帖子
    private void removeThreadFromList(ThreadEntity threadEntity) {
        // Removes one matching entry by equals, rebinds the adapter and redraws every row.
        LogController.logInfoWithTag(TAG, "updateThreadDeleteOrBanData()  "
                + "threadEntity = " + (threadEntity == null ? "" : threadEntity.toString()));

        if (threadEntity != null
                && threadList != null && !threadList.isEmpty()
                && threadList.contains(threadEntity)) {
            threadList.remove(threadEntity);
            if (threadList.size() <= 0) {
                hideFooterView();
                // hideFooterView calls setEnableLoadMore(true), so this call has to come after it for an emptied
                // list to end with setEnableLoadMore(false).
                refreshLayout.setEnableLoadMore(false);
            }
            // Rebinds the full list and redraws all rows, since the footer and load-more state may
            // have changed too.
            threadAdapter.setThreads(threadList);
            threadAdapter.notifyDataSetChanged();
        }
    }

    //帖子点赞
    private void updateThreadLike(ThreadEntity threadEntity) {
        // Applies a like toggle to the matching row and redraws only that row.
        LogController.logInfoWithTag(TAG, "updateThreadLikeData()  "
                + "threadEntity = " + (threadEntity == null ? "" : threadEntity.toString()));

        if (threadEntity != null
                && threadList != null && !threadList.isEmpty()
                && threadList.contains(threadEntity)) {
            int position = threadList.indexOf(threadEntity);
            // The flip is based on the listed entry's own like flag and count, since the event
            // entity may already have been flipped by the list that holds it. Example: not liked
            // with 5 likes becomes liked with 6; liked with 6 becomes not liked with 5.
            if (!threadList.get(position).isLike()) {
                threadList.get(position).setLikeCount(threadList.get(position).getLikeCount() + 1);
                threadList.get(position).setLike(true);
            } else {
                threadList.get(position).setLikeCount(threadList.get(position).getLikeCount() - 1);
                threadList.get(position).setLike(false);
            }
            threadAdapter.notifyItemChanged(position);
        }
    }

    @Override
    protected void onDbEvent(EventEntity data) {
        super.onDbEvent(data);
        LogController.logInfoWithTag(TAG, "onDbChanged() data = " + data);

        if (data != null
                && data.getCls() != null
                && data.getType() != null) {
            Object event = null;

            if (data.getCls() == ThreadEntity.class) {
                event = (ThreadEntity) data.getFirst();
                if (event == null) {
                    return;
                }
                if (data.getType() == EventType.UPDATE) {
                    updateThreadLike((ThreadEntity) event);
                } else if (data.getType() == EventType.DELETE) {
                    // For a DELETE that this fragment posted after removeThreadFromList, the entry
                    // is already gone, so this branch acts only on a remaining equal entry or on
                    // deletes posted elsewhere.
                    if (threadList.contains(event)) {
                        int pos = threadList.indexOf(event);
                        // Removal by index lets the adapter animate just that row with
                        // notifyItemRemoved.
                        threadList.remove(pos);
                        threadAdapter.notifyItemRemoved(pos);
                    }
                }
            }
        }
    }

    ///--------------------------------供外部调用-----------------------------------
    public void applySaleEntity(SaleEntity sale) {
        // Applies a sale's filters from outside and reloads; the filter views must already be
        // bound, as the labels are set directly.
        if (sale == null || activity.isFinishing()) return;

        // The ids are copied first, so a platform type matching neither branch below still filters
        // the request but leaves both labels unchanged.
        platformType = String.valueOf(sale.getPlatformType());
        platformId = sale.getPlatformId();
        provinceId = sale.getProvinceId();
        cityId = sale.getCityId();

        if (sale.getPlatformType() == SaleEntity.SALE_PLATFORM_TYPE_CREDIT) {
            // A BankEntity is built from the sale so the platform popup can mark it as the current
            // choice.
            BankEntity bank = new BankEntity();
            bank.setBankType(String.valueOf(sale.getPlatformType()));
            bank.setBankId(sale.getPlatformId());
            bank.setBankName(sale.getPlatformName());
            selectedFilter = bank;
            platformText.setText(bank.getBankName());

            // The location label needs both a province id and a city id from the lookup; otherwise
            // the location is reset to nationwide.
            CityEntity pcl = CityDataUtils.getInstance()
                    .getSaleCityInfo(sale.getProvinceId(), sale.getCityId());
            if (pcl != null && !TextUtils.isEmpty(pcl.getProvinceId()) && !TextUtils.isEmpty(pcl.getCityId())) {
                if (pcl.getProvinceId().equals(pcl.getCityId())) {
                    locationText.setText(String.format("%s", pcl.getProvinceName()));
                } else {
                    locationText.setText(String.format("%s", pcl.getCityName()));
                }
            } else {
                resetToNationwide();
            }
        } else if (sale.getPlatformType() == SaleEntity.SALE_PLATFORM_TYPE_COMMERCE) {
            TypeEntity type = new TypeEntity();
            type.setAttr(String.valueOf(sale.getPlatformType()));
            type.setTypeId(sale.getPlatformId());
            type.setTypeName(sale.getPlatformName());
            selectedFilter = type;
            platformText.setText(type.getTypeName());

            // Commerce platforms are always listed nationwide, which overwrites the province and
            // city ids copied above.
            resetToNationwide();
        }

        // Reset to page 1 and refresh with the new filters.
        reloadThreads();
    }

    ///--------------------------------生命周期-----------------------------------
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        LogController.logInfoWithTag(TAG, "onAttach() ");
        // The host activity is kept for building views, requests, toasts and page navigation
        // throughout the fragment.
        this.activity = ((Activity) context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout id on the base class before the views are bound.
        setLayoutId(R.layout.layout_fragment_bbs_tab_sale_home);
        LogController.logInfoWithTag(TAG, "onCreate() ");
    }

    @Override
    public void onDestroy() {
        // The remaining lifecycle methods only call the parent and log.
        super.onDestroy();
        LogController.logInfoWithTag(TAG, "onDestroy() ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogController.logInfoWithTag(TAG, "onDestroyView() ");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogController.logInfoWithTag(TAG, "onPause() ");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogController.logInfoWithTag(TAG, "onResume() ");
    }
}
