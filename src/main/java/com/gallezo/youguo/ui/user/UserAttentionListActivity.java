/*
 * Shows the items the user follows as three swipeable pages (circles, questions, topics) under a
 * fixed tab strip. onCreate reads the starting page index from the intent, then builds the title
 * bar, the status bar styling, the fragment list, the tab titles and finally the adapter-backed
 * ViewPager linked to the TabLayout. The tab builder needs both lists filled first. Each tab
 * carries a custom label-and-underline view, and a selection listener restyles these views so the
 * selected label is dark with its underline shown while the others turn grey.
 */
package com.gallezo.youguo.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.gallezo.youguo.BaseActivity;
import com.gallezo.youguo.R;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.ui.adapter.YGFragmentPageAdapter;
import com.gallezo.youguo.ui.user.fragment.UserAttentionGroupFragment;
import com.gallezo.youguo.ui.user.fragment.UserAttentionQuestionFragment;
import com.gallezo.youguo.ui.user.fragment.UserAttentionTopicFragment;
import com.gallezo.youguo.widget.YGTitleBar;

import java.util.ArrayList;

/**
 * 我的关注
 */
public class UserAttentionListActivity extends BaseActivity {
    private static final String TAG = "UserAttentionListActivity";
    /**
     * Intent extra holding the initial page index as a string, not an int; initIntent parses it.
     */
    public static final String EXTRA_CURRENT_PAGE = "current_page";

    private YGTitleBar titleBar;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private YGFragmentPageAdapter pageAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();
    /**
     * Index of the page to open first; it is set from the intent, then overwritten by the tab
     * listener on each selection.
     */
    private int currentPage;

    private UserAttentionGroupFragment groupFragment;
    private UserAttentionQuestionFragment questionFragment;
    private UserAttentionTopicFragment topicFragment;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_attention_list);
        // initIntent must run before initViews because initTabLayout reads currentPage when it
        // selects the starting page.
        initIntent();
        initViews();
        afterInit();
    }

    private void afterInit() {

    }

    private void initIntent(){
        LogController.logInfoWithTag(TAG, "initIntent() ");
        // The extra is read with getStringExtra, so a caller that put an int under this key gets
        // null here; the parse call passes 0 as its second argument.
        currentPage = CommonUtils.formatStringToInteger(getIntent().getStringExtra(EXTRA_CURRENT_PAGE), 0);
    }

    /**
     * Order matters here: the title bar must exist before ImmersionBar adjusts it, and fragments
     * and titles must be filled before initTabLayout hands them to the adapter and labels the
     * tabs.
     */
    private void initViews(){
        initTitleBar();
        initImmersionBar();
        initFragmentList();
        initTitles();
        initTabLayout();
    }

    private void initTitleBar(){
        titleBar = findViewById(R.id.titleBarUserAttention);
        titleBar.setTitleBarLeftImageView(R.mipmap.icon_all_back_black);
        titleBar.setTitleBarBottomLineShowState(true);
        titleBar.setTitleBarTitle("我的关注");
        titleBar.setTitleBarListener(new YGTitleBar.OnTitleBarClickListener() {
            @Override
            public void onLeftClick(Object object) {
                UserAttentionListActivity.this.finish();
            }

            @Override
            public void onRightClick(Object object) {

            }
        });
    }

    private void initImmersionBar(){
        // Passing the title bar lets ImmersionBar offset it below the status bar instead of
        // letting the content draw under it.
        ImmersionBar.with(this).titleBar(titleBar).init();
    }

    private void initTitles(){
        titles.clear();
        titles.add("圈子");
        titles.add("提问");
        titles.add("话题");
    }

    private void initFragmentList(){
        LogController.logInfoWithTag(TAG, "initFragmentList() ");
        // Clearing first keeps the list at three entries if this runs again; the add order fixes
        // positions 0, 1 and 2 to match the order in initTitles.
        fragments.clear();
        groupFragment = UserAttentionGroupFragment.newInstance();
        questionFragment = UserAttentionQuestionFragment.newInstance();
        topicFragment = UserAttentionTopicFragment.newInstance();
        fragments.add(groupFragment);
        fragments.add(questionFragment);
        fragments.add(topicFragment);
    }

    private void initTabLayout(){
        LogController.logInfoWithTag(TAG, "initTabLayout() ");
        tabLayout = findViewById(R.id.tabLayoutUserAttention);
        viewPager = findViewById(R.id.vpUserAttention);
        pageAdapter = new YGFragmentPageAdapter(getSupportFragmentManager(), this);
        pageAdapter.setFragments(fragments);
        pageAdapter.setTitles(titles);
        viewPager.setAdapter(pageAdapter);
        // A limit of 3 is at least the page count, so no page is destroyed when the user swipes
        // away from it.
        viewPager.setOffscreenPageLimit(3);
        // setupWithViewPager creates one tab per adapter page, which is why titles must already
        // hold a label for every index the loop below reads.
        tabLayout.setupWithViewPager(viewPager);
        // The start page is selected before the styling loop so getCurrentItem marks the right
        // tab; for example, an extra of "2" highlights the topics tab.
        viewPager.setCurrentItem(currentPage);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // TabLayout
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Each tab gets an inflated label-and-underline view; the current tab is dark with a
            // visible line, the others grey with the line INVISIBLE so every tab keeps the same
            // height.
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View view = LayoutInflater.from(this).inflate(R.layout.view_user_center_tab_textview, null);
            TextView tvTab = view.findViewById(R.id.tvUserCenterTab);
            View viewLine = view.findViewById(R.id.viewLineUserCenterTab);
            if (tab != null){
                tab.setCustomView(view);
            }
            if (i == viewPager.getCurrentItem()){
                tvTab.setTextColor(getResources().getColor(R.color.color_333333));
                viewLine.setVisibility(View.VISIBLE);
            }else {
                tvTab.setTextColor(getResources().getColor(R.color.color_999999));
                viewLine.setVisibility(View.INVISIBLE);
            }
            tvTab.setText(titles.get(i));
        }
        // The listener is added after setCurrentItem, so the initial selection is styled only by
        // the loop above; later selections swap the styles between the newly selected and the
        // unselected tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentPage = tab.getPosition();
                // 当前子界面
                View view = tab.getCustomView();
                // The custom view is null only when the loop skipped a null tab, and then there is
                // nothing to restyle.
                if (view != null){
                    TextView tvTab = view.findViewById(R.id.tvUserCenterTab);
                    tvTab.setTextColor(getResources().getColor(R.color.color_333333));
                    View viewLine = view.findViewById(R.id.viewLineUserCenterTab);
                    viewLine.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // 当前子界面
                View view = tab.getCustomView();
                if (view != null){
                    TextView tvTab = view.findViewById(R.id.tvUserCenterTab);
                    tvTab.setTextColor(getResources().getColor(R.color.color_999999));
                    View viewLine = view.findViewById(R.id.viewLineUserCenterTab);
                    viewLine.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

}
