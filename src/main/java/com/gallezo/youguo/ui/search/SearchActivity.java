/*
 * Runs a search screen with two areas: a default area listing popular search words fetched through
 * the request manager plus a cached history of past searches, and a result area of three tabbed
 * pages built from fragments. onCreate wires the views first and only then reads the intent extras
 * and loads data, because initData writes the hint on an edit text that initTitleBar finds. The
 * search button, the enter key, a hot word and a history row all end in startSearch. It records
 * the term at the top of the history, persists it, and then either notifies registered
 * SearchListener objects or, when none exist, builds the result tabs. The history list is shared
 * by the activity, its cache and the history adapter, and each change rewrites the whole cache
 * under one tag.
 */
package com.gallezo.youguo.ui.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.gallezo.youguo.BaseActivity;
import com.gallezo.youguo.R;
import com.gallezo.youguo.entity.common.TypeEntity;
import com.gallezo.youguo.manager.AnalyticsManager;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.manager.UserCacheDbManager;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.search.SearchHotwordsListRsp;
import com.gallezo.youguo.ui.adapter.YGFragmentPageAdapter;
import com.gallezo.youguo.ui.search.fragment.SearchGroupFragment;
import com.gallezo.youguo.ui.search.fragment.SearchThreadFragment;
import com.gallezo.youguo.ui.search.fragment.SearchTopicFragment;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.widget.YGDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {
    /**
     * The keyword extra key is also reused as the bundle key that carries the search term into
     * each result fragment in createFragments.
     */
    public static final String EXTRA_KEYWORD = "search_keyword";
    public static final String EXTRA_TYPE = "search_type";
    /**
     * Result tab indices.
     */
    public static final  int    TYPE_THREAD   = 0;
    /**
     * These values must stay in step with the order of pages in createFragments and of titles in
     * initTabTitles, because searchType is passed straight to ViewPager.setCurrentItem as a page
     * index.
     */
    public static final  int    TYPE_GROUP    = 1;
    public static final  int    TYPE_TOPIC    = 2;
    private static final String TAG         = "SearchActivity";
    /**
     * Tag under which the history list is both saved and read back in the user cache database.
     */
    public static final String KEY_HISTORY_CACHE_ID = "search_history_cache_id";
    // Maximum number of kept history entries
    private int                  pageSize             = 20;
    private SearchThreadFragment threadFragment;
    private SearchGroupFragment  groupFragment;
    private SearchTopicFragment  topicFragment;
    private YGFragmentPageAdapter pagerAdapter;
    private RequestManager        searchService;
    /**
     * Index of the selected result tab.
     */
    private int    searchType = TYPE_THREAD;
    /**
     * Keyword passed in by the caller, used as hint and fallback search term.
     */
    private String keyword    = "";
    /**
     * Most recent entry first; addHistoryItem and loadHistoryCache keep it at no more than
     * pageSize entries, and refreshHistoryView copies it into the history adapter after every
     * change.
     */
    private ArrayList<TypeEntity> historyList = new ArrayList<>();
    /**
     * Replaced only by a hot-word reply that has at least one word; otherwise it keeps its
     * previous contents.
     */
    private ArrayList<String>     hotWordsList = new ArrayList<>();
    private ArrayList<String>   tabTitles = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * When this holds any listener, startSearch passes new terms to the listeners instead of
     * rebuilding the tabs; onDestroy empties it.
     */
    private ArrayList<SearchListener> mSearchListeners = new ArrayList<>();
    // Title bar
    private LinearLayout    titleBar;
    private ImageView       backIcon;
    private LinearLayout    searchBarLayout;
    private EditText        searchEditText;
    private ImageView       clearIcon;
    private TextView        searchButton;
    // Default and result areas
    private ScrollView      defaultScrollView;
    private LinearLayout    resultLayout;
    private TabLayout       tabLayout;
    private ViewPager       viewPager;
    // Search history
    private LinearLayout    historyLayout;
    private RecyclerView    historyRecyclerView;
    private TextView        clearHistoryView;
    private HistoryAdapter historyAdapter;
    // Hot words
    private LinearLayout   hotWordsLayout;
    private RecyclerView   hotWordsRecyclerView;
    private HotWordsAdapter hotWordsAdapter;
    /**
     * Treats null, empty and whitespace-only input alike, showing a toast before returning true so
     * a caller can simply return.
     */
    private boolean isKeywordEmpty(String input) {
        if (input == null || TextUtils.isEmpty(input.trim())) {
            ToastUtils.showToast(this, "\u8bf7\u8f93\u5165\u5173\u952e\u5b57");
            return true;
        }
        return false;
    }

    /**
     * Empties the list in memory, writes that empty list to the cache, then hides the history
     * section through refreshHistoryView.
     */
    private void clearHistory() {
        historyList.clear();
        saveHistoryCache(historyList);
        refreshHistoryView(historyList);
    }

    /**
     * Called from a row's delete icon with the entity bound to that row; ArrayList.remove(Object)
     * drops the first element equal to it, and a null item is ignored.
     */
    private void removeHistoryItem(TypeEntity item) {
        if (item == null) {
            return;
        }
        historyList.remove(item);
        historyAdapter.setHistoryList(historyList);
        saveHistoryCache(historyList);
        refreshHistoryView(historyList);
    }

    /**
     * Must run after initUI because it sets the hint on searchEditText; when the keyword extra is
     * absent getStringExtra returns null, which the later TextUtils.isEmpty checks treat like an
     * empty string.
     */
    private void initData() {
        searchService = new RequestManager();
        if (getIntent() != null) {
            keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
            searchType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_THREAD);
        }
        if (!TextUtils.isEmpty(keyword)) {
            searchEditText.setHint(keyword);
        }
        // Posting with a 200 ms delay on the edit text runs the keyboard call after onCreate has
        // returned rather than during it.
        searchEditText.postDelayed(() -> CommonUtils.showSoftInput(SearchActivity.this, searchEditText), 200);
        loadInitialData();
    }

    /**
     * Starts the asynchronous hot-word request first, then reads history from the cache, so
     * history fills at once while hot words appear only when the request completes.
     */
    private void loadInitialData() {
        requestHotWords();
        loadHistoryCache();
    }

    private void initSearchViews() {
        defaultScrollView = findViewById(R.id.scrollViewSearchDefault);
        initHotWordsView();
        initHistoryView();
        searchEditText.setOnKeyListener((v, keyCode, event) -> {
            // Search when the enter key is released
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                doSearch();
            }
            // Returning false leaves every key event unconsumed, so the EditText still handles it
            // after an enter release has triggered doSearch.
            return false;
        });
    }

    /**
     * One bundle holding the term is shared by all three new fragments; the list is cleared first
     * so repeated calls replace the pages rather than append to them, and the add order fixes page
     * indices 0 to 2.
     */
    private void createFragments(String input) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_KEYWORD, input);
        threadFragment = SearchThreadFragment.newInstance(bundle);
        groupFragment = SearchGroupFragment.newInstance(bundle);
        topicFragment = SearchTopicFragment.newInstance(bundle);
        fragments.clear();
        fragments.add(threadFragment);
        fragments.add(groupFragment);
        fragments.add(topicFragment);
    }

    /**
     * Appends to historyList rather than replacing it, so it expects to run once while that list
     * is still empty.
     */
    private void loadHistoryCache() {
        ArrayList<TypeEntity> cacheList;
        LogController.infoWithTag(TAG, "initHistoryCache()");
        cacheList = UserCacheDbManager.getInstance().findAll(TypeEntity.class, KEY_HISTORY_CACHE_ID);
        if (cacheList != null && cacheList.size() > 0) {
            // Load at most pageSize entries
            for (int i = 0; i < (cacheList.size() > pageSize ? pageSize : cacheList.size()); i++) {
                historyList.add(cacheList.get(i));
            }
        }
        refreshHistoryView(historyList);
    }

    /**
     * Two-column grid; tapping a word switches to the result area and then searches that word.
     */
    private void initHotWordsView() {
        hotWordsLayout = findViewById(R.id.llHotWordsLayout);
        hotWordsRecyclerView = findViewById(R.id.rvSearchHotWords);
        hotWordsRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        hotWordsAdapter = new HotWordsAdapter();
        hotWordsRecyclerView.setAdapter(hotWordsAdapter);
        hotWordsAdapter.setOnItemClickListener((adapter, view, position) -> {
            showResultView();
            Object object = adapter.getItem(position);
            if (object != null && object instanceof String) {
                startSearch((String) object);
            }
        });
    }

    /**
     * A tapped row searches its stored text through startSearch, which also moves that entry to
     * the top of the history.
     */
    private void initHistoryView() {
        historyLayout = findViewById(R.id.llSearchHotWordsHistory);
        historyRecyclerView = findViewById(R.id.rvSearchHistoryList);
        clearHistoryView = findViewById(R.id.tvSearchListClear);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new HistoryAdapter();
        historyRecyclerView.setAdapter(historyAdapter);
        historyAdapter.setOnItemClickListener((adapter, view, position) -> {
            showResultView();
            Object object = adapter.getItem(position);
            if (object != null && object instanceof TypeEntity) {
                startSearch(((TypeEntity) object).getTypeName());
            }
        });
        clearHistoryView.setOnClickListener(view -> onClearHistoryClick());
    }

    private void findResultViews() {
        resultLayout = findViewById(R.id.llSearchResult);
        tabLayout = findViewById(R.id.tabLayoutSearchResult);
        viewPager = findViewById(R.id.viewPagerSearchResult);
    }

    /**
     * Rebuilds titles and fragments on each call but reuses one pager adapter, and opens on the
     * page held in searchType, so either the caller's EXTRA_TYPE or the last tab the user picked
     * decides the first visible page.
     */
    private void showResultTabs(String input) {
        showResultView();
        initTabTitles();
        createFragments(input);
        if (pagerAdapter == null) {
            pagerAdapter = new YGFragmentPageAdapter(getSupportFragmentManager(), this);
        }
        pagerAdapter.setFragments(fragments);
        pagerAdapter.setTitles(tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps the neighbouring pages of any page alive, so with only three pages
        // none of the fragments is torn down while swiping.
        viewPager.setOffscreenPageLimit(3);
        // setupWithViewPager creates the tabs from the adapter titles, which is why the custom tab
        // views below can only be attached after this call.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(searchType);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The current page gets dark text and a visible underline, the others light text and an
        // INVISIBLE underline, which still takes up space so every tab keeps the same height.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View view = LayoutInflater.from(this).inflate(R.layout.view_search_tab_textview, null);
            TextView titleView = view.findViewById(R.id.tvUserCenterTab);
            View lineView = view.findViewById(R.id.viewLineUserCenterTab);
            if (tab != null) {
                tab.setCustomView(view);
            }
            if (i == viewPager.getCurrentItem()) {
                titleView.setTextColor(getResources().getColor(R.color.color_333333));
                lineView.setVisibility(View.VISIBLE);
            } else {
                titleView.setTextColor(getResources().getColor(R.color.color_999999));
                lineView.setVisibility(View.INVISIBLE);
            }
            titleView.setText(tabTitles.get(i));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Storing the position here makes a later search open on the tab the user last
                // chose.
                searchType = tab.getPosition();
                View view = tab.getCustomView();
                if (view != null) {
                    TextView titleView = view.findViewById(R.id.tvUserCenterTab);
                    titleView.setTextColor(getResources().getColor(R.color.color_333333));
                    view.findViewById(R.id.viewLineUserCenterTab).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView titleView = view.findViewById(R.id.tvUserCenterTab);
                    titleView.setTextColor(getResources().getColor(R.color.color_999999));
                    view.findViewById(R.id.viewLineUserCenterTab).setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.llTitleBar);
        backIcon = findViewById(R.id.ivSearchBack);
        searchBarLayout = findViewById(R.id.llTabHomeHeadSearch);
        searchEditText = findViewById(R.id.etTabHomeHeadSearch);
        clearIcon = findViewById(R.id.imgTabHomeHeadSearchClear);
        searchButton = findViewById(R.id.tvSearchButton);
        searchEditText.setSingleLine();
        // Finishes the activity, hides the keyboard and logs an analytics event for the back
        // action.
        backIcon.setOnClickListener(v -> {
            finish();
            CommonUtils.hideSoftInput(SearchActivity.this, searchEditText);
            AnalyticsManager.getInstance().onEvent(SearchActivity.this, SearchActivity.class, "\u8fd4\u56de");
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear icon is shown whenever the box holds any text and removed from layout
                // when it is empty.
                if (charSequence.toString().length() > 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.GONE);
                }
                // Back to the default view once the input is emptied
                if (TextUtils.isEmpty(charSequence)) {
                    defaultScrollView.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Setting empty text also fires the watcher above, which switches back to the default
        // area.
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setText("");
                clearIcon.setVisibility(View.GONE);
            }
        });
        searchButton.setOnClickListener(v -> doSearch());
    }

    /**
     * Order must match createFragments and the TYPE constants, since each title is shown on the
     * page with the same index.
     */
    private void initTabTitles() {
        tabTitles.clear();
        tabTitles.add("\u5185\u5bb9");
        tabTitles.add("\u5708\u5b50");
        tabTitles.add("\u8bdd\u9898");
    }

    /**
     * Order matters: initTitleBar finds titleBar before initImmersionBar uses it, and
     * findResultViews must run before showDefaultView changes the visibility of resultLayout.
     */
    private void initUI() {
        initTitleBar();
        initImmersionBar();
        initSearchViews();
        findResultViews();
        showDefaultView();
    }

    private void onClearHistoryClick() {
        showClearHistoryDialog();
        AnalyticsManager.getInstance().onEvent(SearchActivity.this, SearchActivity.class, "\u6e05\u7a7a\u5386\u53f2\u8bb0\u5f55");
    }

    /** Searches the typed text, falling back to the passed-in keyword. */
    private void doSearch() {
        // Whitespace-only text trims to empty and falls back to keyword; for example, typing two
        // spaces with keyword "cats" searches "cats" and writes it into the box, while empty text
        // with no keyword only shows a toast.
        AnalyticsManager.getInstance().onEvent(SearchActivity.this, SearchActivity.class, "\u641c\u7d22");
        String input = searchEditText.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            if (TextUtils.isEmpty(keyword)) {
                ToastUtils.showToast(this, "\u8bf7\u8f93\u5165\u5173\u952e\u5b57");
                return;
            }
            input = keyword;
        }
        searchEditText.setText(input);
        showResultView();
        startSearch(input);
    }

    /**
     * Hides the whole hot-word section for a null or empty list; otherwise shows it and hands the
     * words to the adapter.
     */
    private void refreshHotWordsView(ArrayList<String> hotWordList) {
        LogController.infoWithTag(TAG, "refreshHotWordsView() mHotWordsList = " +
                (hotWordList != null ? hotWordList : "mHotWordsList is null"));
        if (hotWordList == null || hotWordList.isEmpty()) {
            hotWordsLayout.setVisibility(View.GONE);
        } else {
            hotWordsLayout.setVisibility(View.VISIBLE);
            hotWordsAdapter.setHotWords(hotWordList);
        }
    }

    /**
     * Returns early if called before initHistoryView has found the views; the clear-all button is
     * shown and hidden together with the section.
     */
    private void refreshHistoryView(List<TypeEntity> historyList) {
        LogController.infoWithTag(TAG, "refreshSearchHistoryView() historyList = " +
                (historyList != null ? historyList : "historyList is null"));
        if (historyRecyclerView == null) {
            return;
        }
        if (historyList == null || historyList.isEmpty()) {
            historyLayout.setVisibility(View.GONE);
            clearHistoryView.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);
            clearHistoryView.setVisibility(View.VISIBLE);
        }
        historyAdapter.setHistoryList(historyList);
    }

    private void requestHotWords() {
        LogController.infoWithTag(TAG, "requestHotWordsList()");
        searchService.requestSearchHotwordsList(new RequestManager.RequestCallback<SearchHotwordsListRsp>() {
            @Override
            public void onCompleted() {
                // Redraws from hotWordsList whatever the reply was, so after an empty reply the
                // previous words, or an empty list on first load, are shown.
                refreshHotWordsView(hotWordsList);
            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<SearchHotwordsListRsp> result,
                                  boolean isFromCache, Object object) {
                SearchHotwordsListRsp searchItem;
                if (result != null && result.getData() != null) {
                    searchItem = result.getData();
                    // The stored words are replaced only when the reply has at least one word, so
                    // an empty reply keeps the previous list. The view is redrawn from
                    // hotWordsList in onCompleted, not here.
                    if (searchItem.getHotWordList() != null && searchItem.getHotWordList().size() > 0) {
                        hotWordsList.clear();
                        hotWordsList.addAll(searchItem.getHotWordList());
                    }
                }
            }

            @Override
            public void onError(int errCode, String errMsg, Object o) {
            }

            @Override
            public void onFailure(int what, int errCode, String errMsg, Object o) {
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * Default area and result area are always switched as a pair, one visible and the other gone.
     */
    private void showDefaultView() {
        defaultScrollView.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
    }

    private void resetKeyword() {
        keyword = "";
        if (searchEditText != null) {
            searchEditText.setHint("\u8bf7\u8f93\u5165\u5173\u952e\u5b57");
        }
    }

    private void showResultView() {
        defaultScrollView.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Persists the full list in its current order under the history tag; every history change
     * calls this with the whole list.
     */
    private void saveHistoryCache(ArrayList<TypeEntity> cacheList) {
        LogController.infoWithTag(TAG, "saveHistoryCache() cacheList = " +
                (cacheList != null ? cacheList : "cacheList is null"));
        UserCacheDbManager.getInstance().saveListWithTag(TypeEntity.class, KEY_HISTORY_CACHE_ID, cacheList);
    }

    /**
     * Only the positive button clears the history; each button logs its own analytics event before
     * or after dismissing.
     */
    private void showClearHistoryDialog() {
        new YGDialog.Builder(this)
                .setMessage("\u786e\u8ba4\u5220\u9664\u5168\u90e8\u641c\u7d22\u5386\u53f2\uff1f")
                .setNegativeButton("\u53d6\u6d88", (dialog1, which) -> {
                    dialog1.dismiss();
                    AnalyticsManager.getInstance().onEvent(SearchActivity.this, SearchActivity.class, "\u6e05\u7a7a\u5386\u53f2\u8bb0\u5f55-\u53d6\u6d88");
                })
                .setPositiveButton("\u786e\u8ba4", (dialog1, which) -> {
                    clearHistory();
                    dialog1.dismiss();
                    AnalyticsManager.getInstance().onEvent(SearchActivity.this, SearchActivity.class, "\u6e05\u7a7a\u5386\u53f2\u8bb0\u5f55-\u786e\u8ba4");
                })
                .create()
                .show();
    }

    /**
     * Hands titleBar to ImmersionBar so the title bar is laid out clear of the status bar.
     */
    private void initImmersionBar() {
        ImmersionBar.with(this)
                .titleBar(titleBar)
                .init();
    }

    /**
     * Example: with 20 entries and a new term, subList(19, 20) is cleared, leaving 19, then the
     * term goes in at index 0 and the count is 20 again; if the term was already present it is
     * removed first, so 20 drops to 19 and nothing is trimmed.
     */
    private void addHistoryItem(TypeEntity newHistoryItem) {
        LogController.infoWithTag(TAG, "addHistoryItem() historyItem = " +
                (newHistoryItem != null ? newHistoryItem : "historyItem is null"));
        if (newHistoryItem == null) {
            return;
        }
        // Drop an existing entry with the same text so it moves to the top
        for (int i = 0; i < historyList.size(); i++) {
            TypeEntity historyItem = historyList.get(i);
            // Matching is by exact, case-sensitive text, and only the first match is removed; the
            // term is non-empty here because startSearch returns early on empty input.
            if (newHistoryItem.getTypeName().equals(historyItem.getTypeName())) {
                historyList.remove(i);
                break;
            }
        }
        // Trim to make room for the new entry
        if (historyList.size() >= pageSize) {
            historyList.subList(pageSize - 1, historyList.size()).clear();
        }
        historyList.add(0, newHistoryItem);
        saveHistoryCache(historyList);
        refreshHistoryView(historyList);
    }

    /**
     * Null listeners are ignored; a listener added twice is called twice for each search.
     */
    public void addSearchListener(SearchListener listener) {
        if (listener != null) {
            mSearchListeners.add(listener);
        }
    }

    /**
     * Empty input is ignored before the history is touched; any other term is recorded and shown
     * in the box before the keyword check runs.
     */
    public void startSearch(String input) {
        LogController.infoWithTag(TAG, "startToSearchAndAddHistory() input = " +
                (input != null ? input : "hotWords is null"));
        if (TextUtils.isEmpty(input)) {
            return;
        }
        TypeEntity item = new TypeEntity();
        item.setTypeName(input);
        addHistoryItem(item);
        searchEditText.setText(input);
        // Puts the cursor after the last character of the term that was just written into the box.
        searchEditText.setSelection(input.length());
        defaultScrollView.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        if (isKeywordEmpty(input)) {
            return;
        }
        CommonUtils.hideSoftInput(this, searchEditText);
        // Registered result pages search themselves; otherwise build the tabs first
        if (mSearchListeners != null && mSearchListeners.size() > 0) {
            LogController.infoWithTag(TAG, "onRequestSearchListener \u4e0d\u4e3a\u7a7a");
            for (SearchListener listener : mSearchListeners) {
                // Once any listener is registered, later searches reach the pages only through
                // onSearch and the tabs are not rebuilt.
                if (listener != null) {
                    listener.onSearch(input);
                }
            }
        }else {
            LogController.infoWithTag(TAG, "\u521d\u59cb\u5316 initTabLayout() ");
            showResultTabs(input);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_search);
        initUI();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the activity's references to every registered listener when it is destroyed.
        mSearchListeners.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogController.infoWithTag(TAG, "onPause() ");
        // Hides the keyboard whenever the screen leaves the foreground.
        CommonUtils.hideSoftInput(this, searchEditText);
    }

    /**
     * Implemented by objects that run their own query when startSearch receives a new term, in
     * place of the tabs being rebuilt.
     */
    public static interface SearchListener{
        /**
         * Called with the keyword when a new search starts.
         */
        void onSearch(String input);
    }

    /**
     * Inner class so that convert can read the activity's colour resources; it binds rows to its
     * own list of words.
     */
    class HotWordsAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        private ArrayList<String> hotWords;

        public HotWordsAdapter() {
            super(R.layout.view_search_hot_words_layout);
            hotWords = new ArrayList<>();
            setNewData(hotWords);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            if (TextUtils.isEmpty(item)) {
                return;
            }
            TextView numberView = helper.getView(R.id.tvSearchHotWordsNumber);
            // Highlight the first three ranks
            if (helper.getLayoutPosition() <= 2) {
                numberView.setTextColor(getResources().getColor(R.color.color_FF5646));
            } else {
                numberView.setTextColor(getResources().getColor(R.color.color_CCCCCCC));
            }
            numberView.setText(String.valueOf(helper.getLayoutPosition() + 1));
            helper.setText(R.id.tvSearchHotWordsName, item);
        }

        /**
         * Copies the given words into the adapter's own list, clearing it first, so a null or
         * empty argument leaves the grid empty.
         */
        public void setHotWords(ArrayList<String> dataList) {
            if (hotWords == null) {
                hotWords = new ArrayList<>();
            }
            hotWords.clear();
            if (dataList != null && dataList.size() > 0) {
                hotWords.addAll(dataList);
            }
            replaceData(hotWords);
        }
    }

    class HistoryAdapter extends BaseQuickAdapter<TypeEntity, BaseViewHolder> {
        private List<TypeEntity> historyItems;

        public HistoryAdapter() {
            super(R.layout.view_search_history_list_item);
            historyItems = new ArrayList<>();
            setNewData(historyItems);
        }

        @Override
        protected void convert(BaseViewHolder helper, TypeEntity item) {
            if (item != null) {
                helper.setText(R.id.tvSearchListItem, item.getTypeName());
            }
            // The delete listener is set again on every bind, so a recycled row always removes the
            // entity currently bound to it.
            ImageView clearIcon = helper.getView(R.id.imvSearchListItemClear);
            clearIcon.setOnClickListener(v -> removeHistoryItem(item));
        }

        /**
         * Copies the entries into the adapter's own list, clearing it first; a null or empty
         * argument leaves the list empty.
         */
        public void setHistoryList(List<TypeEntity> dataList) {
            if (historyItems == null) {
                historyItems = new ArrayList<>();
            }
            historyItems.clear();
            if (dataList != null && dataList.size() > 0) {
                historyItems.addAll(dataList);
            }
            replaceData(historyItems);
        }
    }
}
