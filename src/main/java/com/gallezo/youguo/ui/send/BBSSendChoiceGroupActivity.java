/*
 * Lets the user pick up to three groups before publishing a thread, a question or a sale post that
 * an earlier screen passed in through intent extras. onCreate builds every view first and then
 * runs initData, which reads the extras (possibly preselecting one group) and requests the group
 * list. The first returned category fills the theme pager and the second fills the bank pager,
 * each cut into pages of PAGE_SIZE groups shown in GridViews. All taps edit the shared
 * selectedGroups list, and each edit is copied into the horizontal chip list, which also refreshes
 * the send button. Pressing send checks the count, then submit picks the request by which extra is
 * present and joins the selected gids into one string.
 */
package com.gallezo.youguo.ui.send;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.gallezo.youguo.BaseActivity;
import com.gallezo.youguo.R;
import com.gallezo.youguo.entity.bbs.GroupCategoryEntity;
import com.gallezo.youguo.entity.bbs.GroupEntity;
import com.gallezo.youguo.entity.bbs.QuestionEntity;
import com.gallezo.youguo.entity.bbs.SaleEntity;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.manager.ActivityStackManager;
import com.gallezo.youguo.manager.EventManager;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.manager.RequestManager.RequestCallback;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.GroupSendGroupListRsp;
import com.gallezo.youguo.response.send.SendQuestionRsp;
import com.gallezo.youguo.response.send.SendThreadRsp;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.widget.EmptyView;
import com.gallezo.youguo.widget.YGTitleBar;

import java.util.ArrayList;
import java.util.List;

public class BBSSendChoiceGroupActivity extends BaseActivity{
	private static final String TAG = "BBSSendChoiceGroupActivity";
	/**
	 * Column count applied only to the theme grids through setNumColumns; the bank grids keep
	 * whatever column count their inflated layout defines.
	 */
	private static final int GRID_COLUMNS = 4;
	/**
	 * Number of groups per pager page; used both to count pages and to slice each page's adapter.
	 */
	private static final int PAGE_SIZE = 12;
	/** 标题栏*/
	private YGTitleBar titleBar;
	/** 主题圈区域*/
	private LinearLayout themeGroupRoot;
	/** 主题圈标题*/
	private TextView themeGroupTitle;
	/** 主题圈ViewPager*/
	private ViewPager themeGroupPager;
	/** 主题圈ViewPager适配器*/
	private GroupPagerAdapter themeGroupPagerAdapter;
	/** 主题圈分页指示器*/
	private LinearLayout themeGroupIndicator;
	
	/** 银行圈区域*/
	private LinearLayout bankGroupRoot;
	/** 银行圈标题*/
	private TextView bankGroupTitle;
	/** 银行圈ViewPager*/
	private ViewPager bankGroupPager;
	/** 银行圈ViewPager适配器*/
	private GroupPagerAdapter bankGroupPagerAdapter;
	/** 银行圈分页指示器*/
	private LinearLayout bankGroupIndicator;
	
	/** 选择列表*/
	private RecyclerView groupListView;
	/** 列表适配器*/
	private GroupListAdapter groupListAdapter;
	
	/** 清空*/
	private TextView clearAllView;
	/** 发送*/
	private TextView sendButton;
	
	/** 空View*/
	private EmptyView emptyView;
	/** 内容区域*/
	private LinearLayout contentView;
	/** 内容布局区域*/
	private FrameLayout contentRoot;
	
	/** 要发送的内容*/
	private ThreadEntity threadData;
	/** 请求网络接口*/
	private RequestManager requestService;
	/** 问卜内容*/
	private QuestionEntity questionData;
	/** 爆料内容*/
	private SaleEntity saleData;
	/** 图片集合*/
	private List<String> imageList  = new ArrayList<>();
	/** 话题ID*/
	private String topicId;
	/** 当前选择的圈子*/
	private GroupEntity selectedGroupData;
	
	/** 当前主题圈*/
	private GroupCategoryEntity themeCategory;
	/** 当前银行圈*/
	private GroupCategoryEntity bankCategory;
	
	/** 银行圈*/
	private ArrayList<GroupEntity> bankGroups = new ArrayList<>();
	/** 主题圈*/
	private ArrayList<GroupEntity> themeGroups = new ArrayList<>();
	
	/** 所有选择的圈子*/
	private ArrayList<GroupEntity> selectedGroups = new ArrayList<>();
	
	/** 主题圈的页面view*/
	private ArrayList<GridView> themeGridViews = new ArrayList<>();
	/** 银行圈页面view*/
	private ArrayList<GridView> bankGridViews = new ArrayList<>();
	/** 主题圈的适配器*/
	private ArrayList<GroupGridAdapter> themeGridAdapters = new ArrayList<>();
	/** 银行圈的适配器*/
	private ArrayList<GroupGridAdapter> bankGridAdapters = new ArrayList<>();

	/**
	 * Intent extra keys read by readIntent; the content extras are read as Serializable, the image
	 * list as a String ArrayList and the topic id as a String.
	 */
	public static final String KEY_TOPIC_ID = "choice_group_topicId";
	public static final String KEY_SELECTED_GROUP = "choice_group_selected_data";
	public static final String KEY_THREAD_DATA = "choice_group_send_thread_data";
	public static final String KEY_QUESTION_DATA = "choice_group_send_question_data";
	public static final String KEY_SALE_DATA = "choice_group_send_sale_data";
	public static final String KEY_IMAGE_LIST = "choice_group_imageList";
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState){
		// initViews must run before initData, because readIntent and updateSendButton use
		// groupListAdapter and sendButton, which only exist once the views are set up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_choice_group);
		initViews();
		initData();
	}
	
	/**
	 * 发送到的圈子
	 */
	private String joinSelectedGroupIds(){
		// Joins gids in selection order with commas, e.g. gids "a", "b", "c" give "a,b,c" and a
		// single gid "a" gives "a"; an empty selection gives "".
		StringBuilder sb = new StringBuilder();
		if(selectedGroups.isEmpty()){
			return sb.toString();
		}
		for(int i = 0; i < selectedGroups.size(); i++){
			sb.append(selectedGroups.get(i).getGid());
			if(i != selectedGroups.size() - 1){
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
	/**
	 * 初始化银行圈相关
	 */
	private void initBankGroup(){
		bankGroupRoot = findViewById(R.id.llBBSSendChoiceGroupBankGroupRoot);
		bankGroupTitle = findViewById(R.id.tvBBSSendChoiceGroupBankGroupTitle);
		bankGroupPager = findViewById(R.id.vpBBSSendChoiceGroupBankGroup);
		bankGroupIndicator = findViewById(R.id.llBBSSendChoiceGroupBankGroupIndicator);
		// The pager adapter holds the indicator layout so that setPages can rebuild one indicator
		// bar per page.
		bankGroupPagerAdapter = new GroupPagerAdapter(this, bankGroupIndicator);
		bankGroupPager.setAdapter(bankGroupPagerAdapter);
		bankGroupPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
			
			}
			
			@Override
			public void onPageSelected(int position){
				// Moves the selected state to the indicator child at the new page index; this
				// relies on setPages having added exactly one child per page, and the count check
				// skips the case where the indicator is empty (zero or one page).
				if(bankGroupIndicator != null && bankGroupIndicator.getChildCount() > 0){
					for(int i = 0; i < bankGroupIndicator.getChildCount(); i++){
						View child = bankGroupIndicator.getChildAt(i);
						child.setSelected(false);
					}
					View currentChild = bankGroupIndicator.getChildAt(position);
					currentChild.setSelected(true);
				}
			}
			@Override
			public void onPageScrollStateChanged(int state){
			
			}
		});
	}
	
	private void initButtons(){
		clearAllView = findViewById(R.id.tvBBSSendChoiceGroupClearAll);
		sendButton = findViewById(R.id.tvBBSSendChoiceGroupSendButton);
		
		// Clearing empties the shared list, pushes the empty list to the chip list (which also
		// updates the send button) and refreshes every grid page so no cell stays highlighted.
		clearAllView.setOnClickListener(v -> {
			selectedGroups.clear();
			groupListAdapter.updateSelected(selectedGroups);
			if(bankGridAdapters != null && !bankGridAdapters.isEmpty()){
				for(GroupGridAdapter item : bankGridAdapters){
					item.refresh();
				}
			}
			if(themeGridAdapters != null && !themeGridAdapters.isEmpty()){
				for(GroupGridAdapter item : themeGridAdapters){
					item.refresh();
				}
			}
		});
		sendButton.setOnClickListener(v -> {
			// Rejects an empty selection or more than three groups with a toast before any request
			// is made.
			if(selectedGroups.isEmpty()){
				ToastUtils.showToast(BBSSendChoiceGroupActivity.this, "至少选择一个圈子哦~");
				return;
			}
			if(selectedGroups.size() > 3){
				ToastUtils.showToast(BBSSendChoiceGroupActivity.this, "最多选择3个圈子哦~");
				return;
			}
			submit();
		});
	}

	private void initGroupList(){
		groupListView = findViewById(R.id.rvBBSSendChoiceGroupChoiceGroupList);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		groupListView.setLayoutManager(layoutManager);
		groupListAdapter = new GroupListAdapter();
		groupListView.setAdapter(groupListAdapter);
		
		// Tapping a chip removes that group; contains and remove rely on GroupEntity's equals.
		groupListAdapter.setOnItemClickListener((adapter, view, position) -> {
			Object sourceData = adapter.getItem(position);
			if(sourceData == null || !(sourceData instanceof GroupEntity)){
				return;
			}
			final GroupEntity removeGroupEntity = (GroupEntity)sourceData;
			if(selectedGroups.contains(removeGroupEntity)){
				selectedGroups.remove(removeGroupEntity);
				groupListAdapter.updateSelected(selectedGroups);
				// Only grid pages whose slice holds the removed group are redrawn, since other
				// pages show no change.
				if(bankGridAdapters != null && !bankGridAdapters.isEmpty()){
					for(GroupGridAdapter item : bankGridAdapters){
						ArrayList<GroupEntity> sourceList = item.getGroups();
						if(sourceList != null && !sourceList.isEmpty() && sourceList.contains(removeGroupEntity)){
							item.refresh();
						}
					}
				}
				if(themeGridAdapters != null && !themeGridAdapters.isEmpty()){
					for(GroupGridAdapter item : themeGridAdapters){
						ArrayList<GroupEntity> sourceList = item.getGroups();
						if(sourceList != null && !sourceList.isEmpty() && sourceList.contains(removeGroupEntity)){
							item.refresh();
						}
					}
				}
			}
		});
	}
	
	private void initData(){
		// Order matters: the request manager must exist before requestGroupList, and readIntent
		// may add a preselected group that updateSendButton then reflects.
		requestService = new RequestManager();
		readIntent();
		updateSendButton();
		requestGroupList();
	}
	
	private void initContent(){
		contentRoot = findViewById(R.id.flBBSSendChoiceGroupContentRoot);
		contentView = findViewById(R.id.llBBSSendChoiceGroupContent);
		// 1: 加载中
		showState(1);
	}
	
	/**
	 * 读取上一界面传递过来的选择圈子信息
	 */
	private void readIntent(){
		Intent intent = getIntent();
		if(intent == null){
			finish();
			return;
		}
		
		/* 发送的帖子内容*/
		if(intent.hasExtra(KEY_THREAD_DATA)){
			threadData = (ThreadEntity)intent.getSerializableExtra(KEY_THREAD_DATA);
		}
		
		/* 发送的问卜内容*/
		if(intent.hasExtra(KEY_QUESTION_DATA)){
			questionData = (QuestionEntity)intent.getSerializableExtra(KEY_QUESTION_DATA);
		}
		
		/* 发送的爆料内容*/
		if(intent.hasExtra(KEY_SALE_DATA)){
			saleData = (SaleEntity)intent.getSerializableExtra(KEY_SALE_DATA);
		}
		
		/* 发送的图片集合*/
		if(intent.hasExtra(KEY_IMAGE_LIST)){
			// Replaces the default empty image list with the passed list only when the extra is
			// present.
			imageList = intent.getStringArrayListExtra(KEY_IMAGE_LIST);
		}
		
		/* 话题ID*/
		if(intent.hasExtra(KEY_TOPIC_ID)){
			topicId = intent.getStringExtra(KEY_TOPIC_ID);
		}
		
		/* 当前选择的圈子*/
		if(intent.hasExtra(KEY_SELECTED_GROUP)){
			selectedGroupData = (GroupEntity)intent.getSerializableExtra(KEY_SELECTED_GROUP);
		}
		// A preselected group counts only when it has a non-empty gid; it becomes the first entry
		// of selectedGroups and appears as a chip right away.
		if(selectedGroupData != null && !TextUtils.isEmpty(selectedGroupData.getGid())){
			selectedGroups.add(selectedGroupData);
			groupListAdapter.updateSelected(selectedGroups);
			groupListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 初始化主题圈相关
	 */
	private void initThemeGroup(){
		themeGroupRoot = findViewById(R.id.llBBSSendChoiceGroupThemeGroupRoot);
		themeGroupTitle = findViewById(R.id.tvBBSSendChoiceGroupThemeGroupTitle);
		themeGroupPager = findViewById(R.id.vpBBSSendChoiceGroupThemeGroup);
		themeGroupIndicator = findViewById(R.id.llBBSSendChoiceGroupThemeGroupIndicator);
		// Same wiring as the bank section: the adapter gets the theme indicator layout to rebuild
		// its bars.
		themeGroupPagerAdapter = new GroupPagerAdapter(this, themeGroupIndicator);
		themeGroupPager.setAdapter(themeGroupPagerAdapter);
		themeGroupPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
			
			}
			
			@Override
			public void onPageSelected(int position){
				// Keeps the theme indicator in step with the visible page, assuming one indicator
				// child per page.
				if(themeGroupIndicator != null && themeGroupIndicator.getChildCount() > 0){
					for(int i = 0; i < themeGroupIndicator.getChildCount(); i++){
						View child = themeGroupIndicator.getChildAt(i);
						child.setSelected(false);
					}
					View currentChild = themeGroupIndicator.getChildAt(position);
					currentChild.setSelected(true);
				}
			}
			@Override
			public void onPageScrollStateChanged(int state){
			
			}
		});
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar(){
		LogController.logInfoWithTag(TAG, "initTitleBar() ");
		titleBar = findViewById(R.id.titleBarBBSSendChoiceGroup);
		// 设置标题栏数据
		titleBar.setTitleBarTitle("选择圈子");
		// The left button finishes this screen without sending; the right button does nothing.
		titleBar.setTitleBarLeftImageView(R.mipmap.icon_all_back_black);
		titleBar.setTitleBarBottomLineShowState(true);
		// 标题栏点击监听事件
		titleBar.setTitleBarListener(new YGTitleBar.OnTitleBarClickListener(){
			
			@Override
			public void onLeftClick(Object obj){
				finish();
			}
			
			@Override
			public void onRightClick(Object obj){
			
			}
		});
	}

	private void initViews(){
		// The title bar is set up before the immersion bar because initImmersionBar passes
		// titleBar to ImmersionBar; initContent comes last so the loading view covers the sections
		// built above.
		initTitleBar();
		initImmersionBar();
		initThemeGroup();
		initBankGroup();
		initGroupList();
		initButtons();
		initContent();
	}

	private void submit(){
		// The content type is chosen by the first non-null extra in the order thread, question,
		// sale, so only one request is sent. A thread needs non-empty content and a question a
		// non-empty title; a sale is sent without a check, and when no extra is set nothing
		// happens.
		if(threadData != null){
			if(TextUtils.isEmpty(threadData.getContent())){
				ToastUtils.showToast(this, "内容不能为空哦~");
				return;
			}
			sendThreadContent(threadData.getContent());
		}else if(this.questionData != null){
			if(TextUtils.isEmpty(questionData.getTitle())){
				ToastUtils.showToast(this, "问题不能为空哦~");
				return;
			}
			sendQuestion(questionData.getTitle(), questionData.getDesc(), topicId, joinSelectedGroupIds(), imageList);
		}else if(this.saleData != null){
			sendSale(this.saleData.getContent(), this.saleData.getPlatformId(), this.saleData.getPlatformType(),
					this.saleData.getStartTime(), this.saleData.getEndTime(), this.saleData.getProvinceId(), this.saleData.getCityId());
		}
	}
	
	/**
	 * 创建银行圈的所有页面view
	 */
	private void buildBankGridPages(){
		// Page count is the ceiling of groups / PAGE_SIZE: 24 groups give 24 % 12 == 0 and 2
		// pages, 25 groups give 25 / 12 + 1 = 3 pages, and 0 groups give 0 pages.
		int realCount = 0;
		if(bankGroups.size() % PAGE_SIZE == 0){
			realCount = bankGroups.size() / PAGE_SIZE;
		}else{
			realCount = bankGroups.size() / PAGE_SIZE + 1;
		}
		
		for(int index = 0; index < realCount; index++){
			// Inflated without a parent, so the layout's root must itself be a GridView for the
			// cast to hold.
			GridView groupGridView = (GridView)LayoutInflater.from(this).inflate(R.layout.view_send_choice_group_vp_item, null);
			final GroupGridAdapter groupGridAdapter = new GroupGridAdapter(this, bankGroups, index);
			groupGridView.setAdapter(groupGridAdapter);
			// A tap toggles the group: an already selected group is removed, otherwise it is added
			// unless three are already chosen. Only this page is refreshed to redraw its
			// highlight.
			groupGridView.setOnItemClickListener((parent, view, position, id) -> {
				GroupEntity sourceEntity = groupGridAdapter.getItem(position);
				if(selectedGroups.contains(sourceEntity)){
					selectedGroups.remove(sourceEntity);
					groupListAdapter.updateSelected(selectedGroups);
					groupGridAdapter.refresh();
				}else{
					if(selectedGroups.size() >= 3){
						ToastUtils.showToast(BBSSendChoiceGroupActivity.this, "最多选择3个圈子哦~");
						return;
					}
					selectedGroups.add(sourceEntity);
					groupListAdapter.updateSelected(selectedGroups);
					groupGridAdapter.refresh();
				}
			});
			bankGridAdapters.add(groupGridAdapter);
			bankGridViews.add(groupGridView);
		}
		// Hands all pages to the pager at once; setPages copies them and rebuilds the indicator.
		bankGroupPagerAdapter.setPages(bankGridViews);
	}
	
	/**
	 * 显示状态：1 加载中，3 无数据
	 */
	private void showState(int state){
		// State 1 shows the loading text and state 3 the no-data text; any other value only hides
		// the content. Every call ends with the content hidden behind the empty view.
		switch(state){
			case 1:
				showEmptyView(1, getResources().getString(R.string.emptyview_loading));
				break;
			case 3:
				showEmptyView(3, getResources().getString(R.string.emptyview_no_data));
				break;
		}
		toggleContent(false);
	}
	
	private void toggleContent(boolean show){
		// Showing content detaches the empty view from the root and makes the content layout
		// visible.
		if(show){
			contentRoot.removeView(emptyView);
			emptyView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
		}else{
			// When the root already holds two children, the empty view is removed first, so adding
			// it again does not give it a second parent, which addView rejects.
			if(contentRoot.getChildCount() == 2){
				contentRoot.removeView(emptyView);
			}
			contentRoot.addView(emptyView);
			emptyView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 更新发送按钮
	 */
	private void updateSendButton(){
		// The selected state marks the empty selection; it is rechecked after every selection
		// change through GroupListAdapter.updateSelected.
		if(selectedGroups.isEmpty()){
			sendButton.setSelected(true);
		}else{
			sendButton.setSelected(false);
		}
	}
	
	/**
	 * 创建主题圈的所有页面view
	 */
	private void buildThemeGridPages(){
		int realCount = 0;
		if(themeGroups.size() % PAGE_SIZE == 0){
			realCount = themeGroups.size() / PAGE_SIZE;
		}else{
			realCount = themeGroups.size() / PAGE_SIZE + 1;
		}
		for(int index = 0; index < realCount; index++){
			GridView groupGridView = (GridView)LayoutInflater.from(this).inflate(R.layout.view_send_choice_group_vp_item, null);
			final GroupGridAdapter groupGridAdapter = new GroupGridAdapter(this, themeGroups, index);
			// Unlike the bank pages, theme pages set GRID_COLUMNS columns explicitly; page count,
			// slicing and the toggle rule with its three-group cap are the same as in
			// buildBankGridPages.
			groupGridView.setNumColumns(GRID_COLUMNS);
			groupGridView.setAdapter(groupGridAdapter);
			groupGridView.setOnItemClickListener((parent, view, position, id) -> {
				GroupEntity sourceEntity = groupGridAdapter.getItem(position);
				if(selectedGroups.contains(sourceEntity)){
					selectedGroups.remove(sourceEntity);
					groupListAdapter.updateSelected(selectedGroups);
					groupGridAdapter.refresh();
				}else{
					if(selectedGroups.size() >= 3){
						ToastUtils.showToast(BBSSendChoiceGroupActivity.this, "最多选择3个圈子哦~");
						return;
					}
					selectedGroups.add(sourceEntity);
					groupListAdapter.updateSelected(selectedGroups);
					groupGridAdapter.refresh();
				}
			});
			themeGridAdapters.add(groupGridAdapter);
			themeGridViews.add(groupGridView);
		}
		themeGroupPagerAdapter.setPages(themeGridViews);
	}
	
	/**
	 * 请求网络得到圈子列表
	 */
	private void requestGroupList(){
		LogController.logInfoWithTag(TAG, "requestChoiceGroupList() ");
		// The first category fills the theme section and the second fills the bank section; any
		// later categories are ignored. A null result, null data or an empty category list shows
		// the no-data state.
		requestService.requestBBSGroupSendGroupList(new RequestCallback<GroupSendGroupListRsp>(){
			@Override
			public void onSuccess(ApiRequest httpRequest, ApiResult<GroupSendGroupListRsp> entityResult, boolean allow, Object otherBean){
				if(entityResult != null && entityResult.getData() != null){
					GroupSendGroupListRsp rsp = entityResult.getData();
					if(rsp.getGroupCategoryList() == null || rsp.getGroupCategoryList().isEmpty()){
						showState(3);
						return;
					}
					List<GroupCategoryEntity> categoryList = rsp.getGroupCategoryList();
					if(categoryList.size() >= 1){
						// Content is revealed as soon as one category exists; the bank section is
						// hidden when there is no second category.
						toggleContent(true);
						themeGroupRoot.setVisibility(View.VISIBLE);
						themeCategory = categoryList.get(0);
						if(themeCategory != null){
							themeGroupTitle.setText(themeCategory.getName());
							themeGroups.addAll(themeCategory.getGroupList());
							buildThemeGridPages();
						}
					}else{
						showState(3);
					}
					if(categoryList.size() >= 2){
						bankGroupRoot.setVisibility(View.VISIBLE);
						bankCategory = categoryList.get(1);
						if(bankCategory != null){
							bankGroupTitle.setText(bankCategory.getName());
							bankGroups.addAll(bankCategory.getGroupList());
							buildBankGridPages();
						}
					}else{
						bankGroupRoot.setVisibility(View.GONE);
					}
				}else{
					showState(3);
				}
			}
			@Override
			public void onFailure(int httpCode, int errorNo, String strMsg, Object rspObj){
				// A failure only shows the error number and message, so the loading state stays on
				// screen.
				ToastUtils.showToast(BBSSendChoiceGroupActivity.this, "【" + errorNo + "】" + strMsg);
			}
			
			@Override
			public void onCompleted() {}

			@Override
			public void onError(int type, String message, Object jsonObject) {}

			@Override
			public void onStart(){
			
			}
		});
	}

	private void sendThread(String title, String content, String topicIds, String imgs, int type, String gids, List<String> images,String platformId,int platform,long startTm, long endTm,String provinceid,String cityId){
		// type 1 sends a thread and type 2 a sale, matching the composer screens closed on
		// success.
		requestService.requestSendThread(title, content, topicIds, imgs, type, gids, images,platformId,platform,startTm,endTm,provinceid,cityId, new RequestCallback<SendThreadRsp>(){
			@Override
			public void onSuccess(ApiRequest httpRequest, ApiResult<SendThreadRsp> entityResult, boolean allow, Object otherBean){
				// On success this screen and the matching composer are closed, then the result
				// page opens with the new thread's tid and the joined gids.
				finish();
				if(type == 1){ // 帖子
					ActivityStackManager.getInstance().finishActivityByClass(BBSSendThreadActivity.class);
				}else if(type == 2){ // 爆料
					ActivityStackManager.getInstance().finishActivityByClass(BBSSendSaleActivity.class);
				}
				if(entityResult != null && entityResult.getData() != null){
					ThreadEntity sourceData = entityResult.getData().getThreadEntity();
					if(type == 1){
						// 跳转到发送结果页面
						PageNavigator.openBBSSendResultPage(BBSSendChoiceGroupActivity.this, sourceData.getTid(), "", gids, 1);
					}else if(type == 2){
						// 跳转到发送结果页面
						PageNavigator.openBBSSendResultPage(BBSSendChoiceGroupActivity.this, sourceData.getTid(), "", gids, 2);
					}
					// Posts one insert event per selected group, keyed by its gid, and one more
					// keyed by the topic ids, so lists listening for those keys can add the new
					// thread.
					for(GroupEntity item : selectedGroups){
						// 将发送成功的帖子插入到各圈子的帖子列表
						EventManager.post(new EventEntity<ThreadEntity>(ThreadEntity.class, EventType.INSER, sourceData, item.getGid()));
					}
					// 将发送成功的帖子插入到话题的帖子列表
					EventManager.post(new EventEntity<ThreadEntity>(ThreadEntity.class, EventType.INSER, sourceData, topicIds));
				}
			}
			@Override
			public void onFailure(int httpCode, int errorNo, String strMsg, Object rspObj){
				ToastUtils.showToast(BBSSendChoiceGroupActivity.this, "【" + errorNo + "】" + strMsg);
			}
			@Override
			public void onStart(){
				// The send button is disabled while a request runs and re-enabled in onCompleted,
				// blocking a second submit during the call.
				sendButton.setEnabled(false);
			}
			@Override
			public void onCompleted() {sendButton.setEnabled(true);}

			@Override
			public void onError(int type, String message, Object jsonObject) {}
		});
	}

	private void sendQuestion(String title, String desc, String tids, String gids, List<String> imgs){
		// Question sending uses the same button guard; on success it closes the question composer
		// and opens the result page with the qid and result type 3, and it posts no insert events.
		requestService.requestSendQuestion(title, desc, tids, gids, imgs, new RequestCallback<SendQuestionRsp>(){
			@Override
			public void onSuccess(ApiRequest httpRequest, ApiResult<SendQuestionRsp> entityResult, boolean allow, Object otherBean){
				finish();
				ActivityStackManager.getInstance().finishActivityByClass(BBSSendQuestionActivity.class);

				if(entityResult != null && entityResult.getData() != null){
					QuestionEntity sourceData = entityResult.getData().getQuestionEntity();
					// 跳转到发送结果页面
					PageNavigator.openBBSSendResultPage(BBSSendChoiceGroupActivity.this, "", sourceData.getQid(), gids, 3);
				}
			}
			@Override
			public void onFailure(int httpCode, int errorNo, String strMsg, Object rspObj){
				ToastUtils.showToast(BBSSendChoiceGroupActivity.this, "【" + errorNo + "】" + strMsg);
			}
			@Override
			public void onStart(){
				sendButton.setEnabled(false);
			}
			@Override
			public void onCompleted() {sendButton.setEnabled(true);}

			@Override
			public void onError(int type, String message, Object jsonObject) {}
		});
	}
	
	private void sendSale(String content,String platformId,int platformType,long startTime,long endTime,String provinceId,String cityId){
		// A sale goes through sendThread as type 2 with the topic id, the images and all the
		// platform, time and region fields.
		sendThread("", content, topicId, "", 2, joinSelectedGroupIds(), imageList,platformId,platformType,startTime,endTime,provinceId,cityId);
	}

	private void sendThreadContent(String content){
		// A plain thread is type 1; the sale-only arguments are passed as empty strings and zeros.
		sendThread("", content, topicId, "", 1, joinSelectedGroupIds(), imageList,"",0,0L,0L,"","");
	}

	private void initImmersionBar(){
		LogController.logInfoWithTag(TAG, "initImmersionBar ()");
		ImmersionBar.with(this).titleBar(titleBar).init();
	}
	
	private EmptyView showEmptyView(int type, String content){
		// The empty view is created once, then rebuilt through its own builder with the new type
		// and text on every call; the field takes the built result.
		if(emptyView == null){
			emptyView = new EmptyView.Builder(this).build();
		}
		
		emptyView = emptyView.getEmptyViewBuilder().setType(type).setContent(content).build();
		
		return emptyView;
	}
	
	/**
	 * Horizontal list of the chosen groups, each shown by name; it keeps its own list, separate
	 * from the activity's selectedGroups that its field shadows.
	 */
	class GroupListAdapter extends BaseQuickAdapter<GroupEntity, BaseViewHolder>{
		private List<GroupEntity> selectedGroups;
		
		public GroupListAdapter(){
			super(R.layout.view_send_choice_group_list_item);
			selectedGroups = new ArrayList<GroupEntity>();
			// The adapter's data starts as its own empty list, so the activity's list is never
			// handed to it directly.
			setNewInstance(selectedGroups);
		}
		
		@Override
		protected void convert(BaseViewHolder holder, GroupEntity info){
			if(info == null){
				return;
			}
			TextView nameText = holder.getView(R.id.tvBBSSendChoiceGroupName);
			nameText.setText(info.getName());
		}
		
		/**
		 * 更新已经选择的圈子
		 */
		public void updateSelected(List<GroupEntity> list){
			// Copies the given list into the adapter's own list, so later edits to the activity's
			// list show only after the next call. Calling updateSendButton here means every
			// selection path that updates the chips also updates the send button.
			if(selectedGroups == null){
				selectedGroups = new ArrayList<GroupEntity>();
			}
			selectedGroups.clear();
			if(list != null && list.size() > 0){
				selectedGroups.addAll(list);
			}
			
			setList(selectedGroups);
			updateSendButton();
		}
	}
	
	class GroupPagerAdapter extends PagerAdapter{
		private ArrayList<GridView> pages = new ArrayList<>();
		private Activity activity;
		private LinearLayout indicatorLayout;
		
		public GroupPagerAdapter(Activity activity, LinearLayout indicatorLayout){
			this.activity = activity;
			this.indicatorLayout = indicatorLayout;
		}
		
		/**
		 * Copies the pages and rebuilds the indicator: with zero or one page it is hidden;
		 * otherwise it gets one 12×1 dp bar per page with 4 dp side margins, and the first bar
		 * starts selected.
		 */
		public void setPages(ArrayList<GridView> pages){
			this.pages.clear();
			this.pages.addAll(pages);
			this.indicatorLayout.removeAllViews();
			if(getCount() <= 1){
				this.indicatorLayout.setVisibility(View.GONE);
			}else{
				this.indicatorLayout.setVisibility(View.VISIBLE);
				for(int index = 0; index < getCount(); index++){
					View child = new View(activity);
					child.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_send_choice_group_indicator_selector));
					this.indicatorLayout.addView(child);
					// The layout params exist only after addView, which gives the child default
					// LinearLayout params that are then resized.
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)child.getLayoutParams();
					lp.height = CommonUtils.dip2px(activity, 1.0F);
					lp.width = CommonUtils.dip2px(activity, 12.0F);
					int padding = CommonUtils.dip2px(activity, 4.0F);
					lp.setMargins(padding, 0, padding, 0);
					if(index == 0){
						child.setSelected(true);
					}else{
						child.setSelected(false);
					}
				}
			}
			this.notifyDataSetChanged();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object){
			container.removeView((View)object);
		}
		
		@Override
		public int getCount(){
			
			return pages.size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position){
			// The stored GridView is added as is and returned as the page key, which
			// isViewFromObject compares by identity.
			container.addView(pages.get(position));
			return pages.get(position);
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1){
			
			return arg0 == arg1;
		}
		
		@Override
		public int getItemPosition(@NonNull Object object){
			// Returning POSITION_NONE makes the pager drop and rebuild every page on
			// notifyDataSetChanged, so a new page list from setPages appears.
			return POSITION_NONE;
		}
		
	}
	
	/**
	 * Grid adapter for one page; it holds only that page's slice of the category list.
	 */
	class GroupGridAdapter extends BaseAdapter{
		private ArrayList<GroupEntity> groups = new ArrayList<GroupEntity>();
		private Context context;
		
		public GroupGridAdapter(Context context,List<GroupEntity> sourceList,int pageIndex){
			this.context = context;
			int startPos = 0;
			int endPos = 0;
			// The slice covers indices [pageIndex * PAGE_SIZE, pageIndex * PAGE_SIZE + PAGE_SIZE),
			// cut at the list end. For example, page 2 of 30 groups takes indices 24 to 29, which
			// is 6 groups.
			startPos = pageIndex * PAGE_SIZE;
			endPos = startPos + PAGE_SIZE;
			int index = startPos;
			while(index < sourceList.size() && index < endPos){
				groups.add(sourceList.get(index));
				index++;
			}
		}
		
		@Override
		public int getCount(){
			return groups == null ? 0 : groups.size();
		}
		
		@Override
		public GroupEntity getItem(int position){
			return groups.get(position);
		}
		
		public ArrayList<GroupEntity> getGroups(){
			return groups;
		}
		
		@Override
		public long getItemId(int position){
			return position;
		}
		
		public void refresh(){
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View contentView;
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				contentView = LayoutInflater.from(context).inflate(R.layout.view_send_choice_group_vp_item_group_list_item, parent, false);
				holder.nameText = (TextView)contentView.findViewById(R.id.tvBBSSendChoiceGroupName);
				contentView.setTag(holder);
			}else{
				contentView = convertView;
				holder = (ViewHolder)convertView.getTag();
			}
			GroupEntity source = groups.get(position);
			holder.nameText.setText(source.getName());
			if(selectedGroups.contains(source)){
				holder.nameText.setSelected(true);
			}else{
				holder.nameText.setSelected(false);
			}
			return contentView;
		}
		
		class ViewHolder{
			TextView nameText;
		}
	}
}
