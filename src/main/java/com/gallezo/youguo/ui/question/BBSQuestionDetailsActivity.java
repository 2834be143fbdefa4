/*
 * Shows one forum question with a paged list of its answers, and lets a logged-in user follow,
 * answer, share, report or delete the question and like, block, report or delete single answers.
 * onCreate builds every view first and then starts two independent requests. One fills the list
 * header: title, HTML description in a WebView, related groups and follow button. The other fills
 * threadList page by page, and ThreadListAdapter copies it into its own list with placeholder rows
 * for the section title and the empty state. Most write actions change nothing locally; they post
 * events, and onDbEvent applies them by reloading the question, flipping a like or removing an
 * answer.
 */
package com.gallezo.youguo.ui.question;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.gallezo.youguo.BaseActivity;
import com.gallezo.youguo.R;
import com.gallezo.youguo.entity.ImageBrowserEntity;
import com.gallezo.youguo.entity.bbs.GroupEntity;
import com.gallezo.youguo.entity.bbs.QuestionEntity;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.common.ImageEntity;
import com.gallezo.youguo.entity.user.LoginUserInfoEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.manager.EventManager;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.manager.RouteManager;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.bbs.request.BanRequest;
import com.gallezo.youguo.bbs.request.BbsReportRequest;
import com.gallezo.youguo.bbs.request.FollowRequest;
import com.gallezo.youguo.bbs.request.LikeRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.bbs.response.QuestionDetailsRsp;
import com.gallezo.youguo.bbs.response.QuestionThreadListRsp;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.DateUtils;
import com.gallezo.youguo.util.ImageLoadUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.widget.FixTouchCustomTextView;
import com.gallezo.youguo.widget.FooterView;
import com.gallezo.youguo.widget.LeaderMarkSupportImageView;
import com.gallezo.youguo.widget.ListOperatePopupWindow;
import com.gallezo.youguo.widget.ShareDialog;
import com.gallezo.youguo.widget.YGDialog;
import com.gallezo.youguo.widget.YGTitleBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for a single question, opened with the question id under EXTRA_QUESTION_ID; when the id
 * is empty, parseIntent closes the screen.
 */
public class BBSQuestionDetailsActivity extends BaseActivity {

	/**
	 * 常量
	 **/
	private static final String TAG = "BBSQuestionDetailsActivity";// 初始化TAG
	/**
	 * 传递参数
	 **/
	public static final String EXTRA_QUESTION_ID = "questionId";// 问题ID

	/**
	 * 列表页状态类型
	 **/
	private static final int STATE_LOADING = 1;// 加载中
	/**
	 * Both state values are read only by showEmptyState, which picks the icon, scale type and
	 * animation from them.
	 */
	private static final int STATE_EMPTY = 2; // 无内容


	/**
	 * 基础控件
	 **/
	/** 标题 **/
	private YGTitleBar tbBBSQuestionDetails; // 标题栏

	/** 帖子详情主View **/
	private RelativeLayout llThreadDetailContentLayout; // 内容主布局

	/** 问题基础信息View **/
	private TextView tvQuestionDetailsTitle; // 问题标题

	/** 问题操作View **/
	private TextView tvQuestionDetailsAttention;// 关注问题
	private TextView tvQuestionDetailsMoreAnswer;// 更多回答
	private TextView tvQuestionDetailsGoAnswer;// 去回答


	/** 无内容View **/
	private LinearLayout llQuestionDetailEmptyView; // 无内容布局
	/**
	 * The same icon and text serve the loading spinner, the closed or deleted message and load
	 * errors; the reload button is shown only after a failed question load.
	 */
	private ImageView ivQuestionDetailEmptyViewIcon; // 无内容图片
	private TextView tvQuestionDetailEmptyViewText; // 无内容文字
	private TextView tvQuestionDetailEmptyViewReload; // 重新刷新

	/** 数据控件 **/
	private RequestManager questionRequester; // 网络请求管理中转控制器
	/**
	 * Kept in a field so that the instance registered with the WebView under the name YGJSBridge
	 * is the one that holds the image list.
	 */
	private JsBridge jsBridge;  // JS代理，把Java里面的方法，用JS方式暴露出来，给内嵌网页调用
	private String questionId; // 问题ID
	/**
	 * Null until the first successful loadQuestion; answering, sharing and rendering check it
	 * before use.
	 */
	private QuestionEntity questionEntity; // 问题信息实体类
	/**
	 * Local copy of the follow flag, taken from questionEntity in renderQuestion; requestAttention
	 * sends its negation but does not flip it, so it changes only after the question is reloaded.
	 */
	private boolean isFollowing;// 是否关注
	/**
	 * Accumulated answers of all loaded pages, without the adapter's placeholder rows; the
	 * removeAll and contains calls on it rely on ThreadEntity's equals.
	 */
	private ArrayList<ThreadEntity> threadList = new ArrayList<>(); // 帖子列表
	/**
	 * Count shown in the title row, taken from the response's getType(); it drops by one for each
	 * answer removed locally and is overwritten by the next response.
	 */
	private int threadTotal = 0; // 回答的总数
	/**
	 * 1-based page of the last requested answer page; load-more raises it before the request, and
	 * a failed request on a later page steps it back.
	 */
	private int mPageIndex = 1;// 页码数

	/** 其他控件 **/
	private RecyclerView rvQuestionDetailsList; // 页面滑动控件
	private ThreadListAdapter threadListAdapter; // 适配器
	private SmartRefreshLayout srlQuestionDetailsRefresh; // 下拉-刷新上拉-加载
	private WebView richweb;// 问题描述内嵌网页控件
	private LinearLayout llQuestionDetailsGroup; // 问题相关群组
	/**
	 * Created lazily on the first addFooterView; while it sits in the adapter, the list is treated
	 * as having no more pages.
	 */
	private FooterView footerView; // 加载时“底部加载中..”的view


	/**
	 * 增加FooterView
	 **/
	private void addFooterView() {
		LogController.logInfoWithTag(TAG, "addFooterView() ");
		// Marks the end of the list: the footer is added at most once and pull-up loading is
		// switched off, so no further page is requested.
		if (footerView == null) {
			footerView = new FooterView(this);
		}

		// A repeat call returns here, after the first call already disabled load-more.
		if (threadListAdapter.getFooterLayoutCount() > 0) return;

		srlQuestionDetailsRefresh.setEnableLoadMore(false);
		threadListAdapter.addFooterView(footerView);
	}

	/**
	 * 移除FooterView
	 **/
	private void removeFooterView() {
		LogController.logInfoWithTag(TAG, "deleteFooterView() ");
		// If the footer was never created, this returns before load-more is touched; the
		// first-page branch of onThreadListLoaded sets load-more itself for that reason.
		if (footerView == null) return;

		srlQuestionDetailsRefresh.setEnableLoadMore(true);

		if (threadListAdapter.getFooterLayoutCount() > 0) {
			threadListAdapter.removeFooterView(footerView);
		}
	}

	/**
	 * 初始化问题操作View
	 **/
	private void initQuestionActionView() {
		tvQuestionDetailsAttention = findViewById(R.id.tvQuestionDetailsAttention);
		tvQuestionDetailsMoreAnswer = findViewById(R.id.tvQuestionDetailsMoreAnswer);
		tvQuestionDetailsGoAnswer = findViewById(R.id.tvQuestionDetailsGoAnswer);

		// Toggles between follow and unfollow; anonymous users are sent to login instead of making
		// the request.
		tvQuestionDetailsAttention.setOnClickListener(v -> {
			if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
				// 未登录，跳转登录页面
				PageNavigator.openLoginPage(this);
			} else {
				// 已登录状态
				requestAttention();
			}
		});

		// Unlike the other two buttons, this opens the answer list page with no login check and
		// without passing the question.
		tvQuestionDetailsMoreAnswer.setOnClickListener(v -> PageNavigator.openBBSQuestionWithAnswerListPage(this));  // 跳转更多回答页面

		// Answering needs both a login and a loaded question; before loadQuestion succeeds, a tap
		// does nothing.
		tvQuestionDetailsGoAnswer.setOnClickListener(v -> {
			if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
				// 未登录，跳转登录页面
				PageNavigator.openLoginPage(this);
			} else {
				// 已登录状态
				if (questionEntity == null) return;
				// 跳转发布回答页面
				PageNavigator.openBBSSendAnswerPage(this, questionEntity);
			}
		});
	}

	/**
	 * 初始化数据
	 **/
	private void initData() {
		// 实例化数据请求控制器
		questionRequester = new RequestManager();

		// 需要先设置内容隐藏
		setContentVisible(false);

		// setContentVisible above needs the views built by initViews, and the id parsed here is
		// what both requests below send; finish() in parseIntent only schedules closing, so the
		// loads still run.
		parseIntent();

		// The question and the answers load independently and may finish in either order, because
		// the list header already exists and the answer list does not use questionEntity.
		loadQuestion();
		reloadThreads();
	}

	/**
	 * 创建头部布局
	 **/
	private View createHeaderView() {
		LogController.logInfoWithTag(TAG, "initHeaderView()");
		// Inflated without a parent because initThreadList hands it to the adapter as a header
		// view.
		View headerView = LayoutInflater.from(this).inflate(R.layout.view_bbs_question_details_header, null);

		/** 问题基础信息View **/
		// 问题标题行
		tvQuestionDetailsTitle = headerView.findViewById(R.id.tvQuestionDetailsTitle); // 问题标题

		// 问题描述行
		richweb = headerView.findViewById(R.id.webViewQuestionDetailsDesc); // 问题描述行

		// 问题相关群组行
		llQuestionDetailsGroup = headerView.findViewById(R.id.llQuestionDetailsGroup);  // 相关群组

		// 初始化JS的处理
		jsBridge = new JsBridge();
		// JavaScript must be enabled both for the injected image script and for calls back into
		// JsBridge through the YGJSBridge name registered below.
		richweb.getSettings().setJavaScriptEnabled(true);
		richweb.addJavascriptInterface(jsBridge, "YGJSBridge");
		richweb.getSettings().setDisplayZoomControls(false);
		richweb.getSettings().setSupportZoom(false);
		richweb.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// After each page load, injects a script that walks every img element and joins
				// their original attributes into one string with a '+' after each. It makes a tap
				// on each image call previewImages with that image's original attribute, then
				// hands the joined string to setImageArray. Example: two images a.jpg and b.jpg
				// give 'a.jpg+b.jpg+'.
				richweb.loadUrl("javascript:var objs = document.getElementsByTagName(\"img\");var imgSrc = '';for(var i=0;i<objs.length;i++){img = objs[i];imgSrc = imgSrc + img.getAttribute(\"original\") + '+';img.onclick=function(){window.YGJSBridge.previewImages(this.getAttribute(\"original\"));}};window.YGJSBridge.setImageArray(imgSrc);");
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true cancels every navigation whatever interceptUrl returns; only
				// app-scheme links are routed onward, and other links are ignored.
				interceptUrl(url);
				return true;
			}
		});

		// 返回headerView
		return headerView;
	}

	/**
	 * 解析传入参数
	 **/
	private void parseIntent() {
		Intent intent = getIntent();
		// Without an intent this returns with questionId still null and does not reach the
		// finish() call below.
		if (intent == null) return;

		if (intent.hasExtra(EXTRA_QUESTION_ID)) {
			questionId = intent.getStringExtra(EXTRA_QUESTION_ID);
		}

		// Covers both a missing extra and an empty string.
		if (TextUtils.isEmpty(questionId)) {
			finish();
		}
	}

	/**
	 * 帖子列表的初始化
	 **/
	private void initThreadList() {
		rvQuestionDetailsList = findViewById(R.id.rvQuestionDetailsList); // 帖子列表rv
		rvQuestionDetailsList.setLayoutManager(new LinearLayoutManager(this));
		// The header is added before the adapter is attached and before any setThreads call;
		// toggleLikeLocal and markRead shift their positions by exactly this one header.
		threadListAdapter = new ThreadListAdapter(this);
		View headerView = createHeaderView();
		threadListAdapter.addHeaderView(headerView);
		rvQuestionDetailsList.setAdapter(threadListAdapter);

		// The instanceof check does not filter out the title or empty placeholder rows, since
		// those are ThreadEntity objects too.
		threadListAdapter.setOnItemClickListener((adapter, view, position) -> {
			Object obj = adapter.getItem(position);
			if (obj == null) return;
			if (!(obj instanceof ThreadEntity)) return;
			ThreadEntity threadEntity = (ThreadEntity) obj;
			// Marked read in the adapter at once so the row redraws in its read state; on later
			// loads, onThreadListLoaded reads the flag from LoginUserDbUtils instead.
			threadListAdapter.markRead(threadEntity);
			PageNavigator.openBBSThreadDetailsPage(this, threadEntity.getTid());
		});

		// Every action needs a login; anonymous users go to the login page and the action is
		// dropped, not resumed afterwards.
		threadListAdapter.setListener(new ThreadActionListener() {
			@Override
			public void onBlock(ThreadEntity threadEntity) {
				if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
					// 未登录，跳转登录页面
					PageNavigator.openLoginPage(BBSQuestionDetailsActivity.this);
					return;
				}
				blockThread(threadEntity);
			}

			@Override
			public void onShare(ThreadEntity threadEntity) {
				if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
					// 未登录，跳转登录页面
					PageNavigator.openLoginPage(BBSQuestionDetailsActivity.this);
					return;
				}
				// onShare is what the row menu's report entry calls, so this opens the report page
				// for the answer rather than a share sheet.
				PageNavigator.openReportHomePage(BBSQuestionDetailsActivity.this, BbsReportRequest.ReportTarget.THREAD.getValue(), threadEntity.getTid());
			}

			@Override
			public void onLike(ThreadEntity threadEntity) {
				if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
					// 未登录，跳转登录页面
					PageNavigator.openLoginPage(BBSQuestionDetailsActivity.this);
					return;
				}
				likeThread(threadEntity);
			}

			@Override
			public void onDelete(ThreadEntity threadEntity) {
				if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
					// 未登录，跳转登录页面
					PageNavigator.openLoginPage(BBSQuestionDetailsActivity.this);
					return;
				}
				// The empty question id makes showDeleteDialog take the answer-deletion branch.
				showDeleteDialog("", threadEntity);

			}
		});
	}

	/**
	 * 刷新加载的初始化
	 **/
	private void initRefresh() {
		srlQuestionDetailsRefresh = findViewById(R.id.smartRefreshQuestionDetails); // 下拉刷新上拉加载
		// The page number rises before the request, and loadThreadList's failure callback undoes
		// it. Example: with page 2 loaded, pulling up requests page 3; if that fails, mPageIndex
		// returns to 2 and the next pull asks for 3 again.
		srlQuestionDetailsRefresh.setOnLoadMoreListener(refreshLayout -> {
			// 上拉加载更多
			mPageIndex++;
			loadThreadList();
		});

		// Pull-down reloads only the answers from page 1; the question header is not requested
		// again here.
		srlQuestionDetailsRefresh.setOnRefreshListener(refreshLayout -> {
			// 下拉刷新
			reloadThreads();
		});
	}

	/**
	 * 无内容页面显示的初始化
	 **/
	private void initEmptyView() {
		LogController.logInfoWithTag(TAG, "initThreadDetailEmptyView()");

		/** 无内容布局 **/
		llQuestionDetailEmptyView = findViewById(R.id.llQuestionDetailEmptyView); // 无内容布局
		tvQuestionDetailEmptyViewText = findViewById(R.id.tvQuestionDetailEmptyViewContent); // 无内容文字
		ivQuestionDetailEmptyViewIcon = findViewById(R.id.ivQuestionDetailEmptyView); // 无内容图片
		tvQuestionDetailEmptyViewReload = findViewById(R.id.tvQuestionDetailEmptyViewReload); // 重新加载布局

		// Retry reloads both the question and the first page of answers.
		tvQuestionDetailEmptyViewReload.setOnClickListener(v -> {
			loadQuestion();
			reloadThreads();
		});

		// Starts in the loading state; the content area stays hidden until loadQuestion succeeds.
		showEmptyState(STATE_LOADING, getResources().getString(R.string.emptyview_loading));
	}

	/**
	 * 标题栏的初始化
	 **/
	private void initTitleBar() {
		tbBBSQuestionDetails = findViewById(R.id.titleBarBBSQuestionDetails); // 标题
		tbBBSQuestionDetails.setTitleBarLeftImageView(R.mipmap.icon_all_back_black);
		// The right image is the share button; setContentVisible hides it whenever the content is
		// hidden.
		tbBBSQuestionDetails.setTitleBarRightImageView(R.mipmap.icon_group_top_more_button); // 右上角操作区域需要设置

		//设置底部分割线
		tbBBSQuestionDetails.setTitleBarBottomLineShowState(true);
		tbBBSQuestionDetails.setTitleBarListener(new YGTitleBar.OnTitleBarClickListener() {
			@Override
			public void onLeftClick(Object obj) {
				finish();
			}

			@Override
			public void onRightClick(Object obj) {
				// Covers a question that has not loaded yet; showShareDialog also needs the author
				// info.
				if (questionEntity == null) {
					ToastUtils.showToast(BBSQuestionDetailsActivity.this, "分享信息错误哦~");
					return;
				}
				showShareDialog();
			}
		});
	}

	/**
	 * 所有控件的初始化
	 **/
	private void initViews() {
		// The title bar must exist before initImmersionBar uses it and before setContentVisible
		// toggles its right image. The refresh layout must exist before any load callback or
		// footer call touches it. initEmptyView runs last and shows the loading state at once.
		llThreadDetailContentLayout = findViewById(R.id.llQuestionDetailContentLayout);// 整个内容区域

		initTitleBar(); // 初始化标题栏

		initImmersionBar(); // 初始化沉浸式

		initRefresh(); //刷新加载

		initThreadList();// 初始化帖子列表

		// 初始化操作按钮
		initQuestionActionView();

		initEmptyView(); //初始化空缺页面
	}


	///////////////////////////////////////////////////////////////////////////
	// 问题相关群组
	///////////////////////////////////////////////////////////////////////////
	private void renderGroups(List<GroupEntity> groupList) {
		// A null or empty list returns before touching the layout, so chips from an earlier render
		// stay as they were.
		if (groupList == null || groupList.isEmpty()) return;
		// Cleared first because renderQuestion runs on every reload and would otherwise duplicate
		// the chips.
		llQuestionDetailsGroup.removeAllViews();
		llQuestionDetailsGroup.setVisibility(View.VISIBLE);
		for(int i = 0; i < groupList.size(); i++) {
			final GroupEntity groupEntity = groupList.get(i);
			TextView groupTextView = new TextView(this);
			groupTextView.setText(groupEntity.getName());
			groupTextView.setSingleLine();
			groupTextView.setTextSize(10);
			groupTextView.setTextColor(Color.parseColor("#5396FF"));
			groupTextView.setBackgroundResource(R.drawable.bg_bbs_thread_list_group_corners_border);

			// Padding and margins are raw pixel values, not dp.
			groupTextView.setPadding(20,8,20,8);
			LinearLayout.LayoutParams textViewP = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textViewP.setMargins(0,0,20,0);
			llQuestionDetailsGroup.addView(groupTextView, textViewP);
			// groupEntity is final per iteration, so each chip opens its own group.
			groupTextView.setOnClickListener(v ->
					// 跳转群组详情页面
					PageNavigator.openGroupDetailsPage(this, groupEntity.getName(), groupEntity.getGid()));
		}
	}

	/**
	 * 更新关注状态
	 **/
	private void updateAttentionButton() {
		// The selected flag is set together with the text, so selected-state styling follows the
		// follow state.
		if(isFollowing) {
			tvQuestionDetailsAttention.setText("已关注");
			tvQuestionDetailsAttention.setSelected(true);
		} else {
			tvQuestionDetailsAttention.setText("+关注");
			tvQuestionDetailsAttention.setSelected(false);
		}
	}

	/**
	 * 界面数据渲染
	 **/
	private void renderQuestion() {
		if (questionEntity == null) return;

		tvQuestionDetailsTitle.setText(questionEntity.getTitle()); // 设置标题
		// An empty description hides the WebView, but it is still loaded below, which also
		// replaces any earlier content.
		if (TextUtils.isEmpty(questionEntity.getDesc())) {
			richweb.setVisibility(View.GONE);
		} else {
			richweb.setVisibility(View.VISIBLE);
		}
		// With a null base URL, relative links and images in the description have nothing to
		// resolve against; when loading ends, onPageFinished runs the image script.
		richweb.loadDataWithBaseURL(null, questionEntity.getDesc(), "text/html", "utf-8", null); // 设置内容
		renderGroups(questionEntity.getGroupList());

		//是否关注
		isFollowing = questionEntity.isFollow();
		// isFollowing is refreshed only here, so after requestAttention the button changes once
		// the question has been reloaded.
		updateAttentionButton();

	}

	/**
	 * 渲染回答列表
	 **/
	private void onThreadListLoaded(QuestionThreadListRsp resp) {
		// Read flags are restored from the local store before merging, so answers opened before
		// show as read on every page.
		if (resp != null && resp.getThreadList() != null) {
			int size = resp.getThreadList().size();
			for (int i = 0; i < size; i++) {
				ThreadEntity threadEntity = (ThreadEntity) resp.getThreadList().get(i);
				if (threadEntity != null) {
					threadEntity.setRead(LoginUserDbUtils.getInstance().isBBSThreadRead(threadEntity.getTid()));
				}
			}
		}

		// Later pages append and page 1 replaces. An empty later page means the end was reached,
		// so the footer is added, which also disables load-more.
		if (mPageIndex > 1) {
			if (resp != null && resp.getThreadList() != null && !resp.getThreadList().isEmpty()) {
				// 移除底部加载中的项
				removeFooterView();

				// 获取到新列表数据之后，与已经保存的列表的数据进行合并
				// 列表去重（因为有可能后台在前端请求加载更多时，更新了数据并且进行了插入，所以这里需要进行去重处理）
				resp.getThreadList().removeAll(threadList);
				threadList.addAll(resp.getThreadList());
				// Overwrites the count that removeThreadFromList may have lowered locally.
				threadTotal = resp.getType();

				threadListAdapter.setThreads(threadList, threadTotal);
			} else {
				// 没有更多数据，添加底部的项
				addFooterView();
			}
		} else {
			// Page 1 always starts from an empty list with no footer, so a refresh after reaching
			// the end allows load-more again if the page has items.
			removeFooterView();
			threadList.clear();
			if (resp != null && resp.getThreadList() != null && !resp.getThreadList().isEmpty()) {
				// 可以加载更多
				srlQuestionDetailsRefresh.setEnableLoadMore(true);
				threadList.addAll(resp.getThreadList());
				threadTotal = resp.getType();
			} else {
				// 不可以加载更多
				srlQuestionDetailsRefresh.setEnableLoadMore(false);
			}
			// Called even for an empty list so the adapter shows its title and empty placeholder
			// rows.
			threadListAdapter.setThreads(threadList, threadTotal);
		}
	}

	/**
	 * 刷新正在加载的回答问题列表
	 **/
	private void reloadThreads() {
		// Resetting the page is enough, because onThreadListLoaded clears threadList when page 1
		// comes back.
		mPageIndex = 1;
		loadThreadList();
	}

	/**
	 * 问题关注请求
	 **/
	private void requestAttention() {
		LogController.logInfoWithTag(TAG, "requestQuestionAttention() ");
		// Sends the opposite of the current state. Example: with isFollowing false, true is sent
		// and the question is followed.
		questionRequester.requestBBSFollow(!isFollowing, FollowRequest.FollowType.QUESTION, questionId, new RequestManager.RequestCallback() {
			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onCompleted() {
				hideLoading();
			}

			@Override
			public void onSuccess(ApiRequest apiRequest, ApiResult apiResult, boolean isFromCacheData, Object obj) {
				// Nothing changes locally here; onDbEvent answers a QuestionEntity UPDATE with
				// loadQuestion, which refreshes isFollowing and the button.
				EventManager.post(new EventEntity<>(QuestionEntity.class, EventType.UPDATE, questionEntity));
			}

			@Override
			public void onFailure(int errorType, int errorCode, String errorMessage, Object obj) {
				ToastUtils.showToast(BBSQuestionDetailsActivity.this, "[" + errorCode + "]" + errorMessage);
			}

			@Override
			public void onError(int errorType, String errorMessage, Object obj) {

			}
		});
	}

	/**
	 * 删除问题
	 **/
	private void deleteQuestion(String questionId) {
		// questionId here is the parameter, which shadows the field; an empty value logs a warning
		// and skips the request.
		if (TextUtils.isEmpty(questionId)) {
			// 无问题ID,直接返回
			LogController.warnWithTag(TAG, "requestQuestionDelete() questionId is null.");
			return;
		}

		// 第一步进行网络请求的加载
		questionRequester.requestBBSQuestionDelete(questionId, new RequestManager.RequestCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onCompleted() {
			}

			@Override
			public void onSuccess(ApiRequest apiRequest, ApiResult apiResult, boolean isFromCacheData, Object obj) {
				// On success the screen switches to a lasting empty state, and the DELETE event
				// tells the rest of the app about the removal.
				setContentVisible(false);
				showEmptyState(STATE_EMPTY, "问题已删除");
				EventManager.post(new EventEntity<>(QuestionEntity.class, EventType.DELETE, questionEntity));
			}

			@Override
			public void onFailure(int errorType, int errorCode, String errorMessage, Object obj) {
				ToastUtils.showToast(BBSQuestionDetailsActivity.this, "[" + errorCode + "]" + errorMessage);
			}

			@Override
			public void onError(int errorType, String errorMessage, Object obj) {

			}
		});
	}

	/**
	 * 加载问题详情
	 **/

	private void loadQuestion() {
		LogController.logInfoWithTag(TAG, "requestQuestionDetails()");

		// 第一步进行数据的请求加载
		questionRequester.requestBBSQuestionDetails(questionId, new RequestManager.RequestCallback<QuestionDetailsRsp>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onCompleted() {
			}

			@Override
			public void onSuccess(ApiRequest apiRequest, ApiResult<QuestionDetailsRsp> apiResult, boolean isFromCacheData, Object obj) {
				// A finishing activity, a null result or a null payload all end in the closed
				// state instead of rendering.
				if (isFinishing() || apiResult == null || apiResult.getData() == null) {
					// 隐藏内容，显示问题已关闭
					setContentVisible(false);
					showEmptyState(STATE_EMPTY, "问题已关闭");
					return;
				}
				// 改变内容布局的可见性
				setContentVisible(true);
				// 全局变量赋值
				QuestionDetailsRsp questionDetailsRsp = apiResult.getData();
				// If getQuestionEntity() returns null, renderQuestion returns early while the
				// content area stays visible.
				questionEntity = questionDetailsRsp.getQuestionEntity();
				renderQuestion();
			}

			@Override
			public void onFailure(int errorType, int errorCode, String errorMessage, Object obj) {
				// 修改控件状态
				setContentVisible(false);
				showEmptyState(STATE_EMPTY, errorMessage);
				// Must come after showEmptyState, which always hides the reload button.
				tvQuestionDetailEmptyViewReload.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError(int errorType, String errorMessage, Object obj) {

			}
		});
	}

	/**
	 * 加载回答列表
	 **/

	private void loadThreadList() {
		// Requests one page for questionId at the current mPageIndex; the literal 2 is passed to
		// RequestManager unchanged.
		LogController.logInfoWithTag(TAG, "requestQuestionThreadList()");
		// 第一步 进行数据的请求加载
		questionRequester.requestBBSQuestionThreadList(questionId, 2, mPageIndex, new RequestManager.RequestCallback<QuestionThreadListRsp>() {
			@Override
			public void onStart() {
			}

			// Both indicators are ended with no delay, whichever gesture started the request,
			// because this callback does not know which one it was.
			@Override
			public void onCompleted() {
				// 关闭刷新
				srlQuestionDetailsRefresh.finishLoadMore(0);
				srlQuestionDetailsRefresh.finishRefresh(0);
			}

			@Override
			public void onSuccess(ApiRequest apiRequest, ApiResult<QuestionThreadListRsp> apiResult, boolean isFromCacheData, Object obj) {
				// A null result returns without touching the list; a null payload still goes to
				// onThreadListLoaded, which treats it as an empty page.
				if (apiResult == null) return;
				QuestionThreadListRsp resp = apiResult.getData();
				onThreadListLoaded(resp);
			}

			@Override
			public void onFailure(int errorType, int errorCode, String errorMessage, Object obj) {
				// Page 1 is never decremented, so mPageIndex stays at least 1.
				if (mPageIndex > 1) {
					mPageIndex--;
				}
			}

			@Override
			public void onError(int errorType, String errorMessage, Object obj) {
			}
		});
	}

	/**
	 * 初始化沉浸式状态栏
	 **/
	private void initImmersionBar() {
		// Uses the title bar as the immersion bar's title view, which needs tbBBSQuestionDetails
		// set by initTitleBar first.
		LogController.logInfoWithTag(TAG, "initImmersionBar ()");
		// 设置共同沉浸式样式
		ImmersionBar.with(this).titleBar(tbBBSQuestionDetails).init();
	}

	/**
	 * 屏蔽该回答
	 **/
	private void blockThread(final ThreadEntity threadEntity) {
		// Answers without a tid cannot be addressed on the server and are ignored.
		if (threadEntity == null || TextUtils.isEmpty(threadEntity.getTid())) {
			LogController.warnWithTag(TAG, "requestThreadBlock() threadEntity is null or tid is null.");
			return;
		}
		questionRequester.requestBBSBan(threadEntity.getTid(), BanRequest.BanType.THREAD, new RequestManager.RequestCallback() {
			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onCompleted() {
				hideLoading();
			}

			@Override
			public void onSuccess(ApiRequest apiRequest, ApiResult apiResult, boolean isFromCacheData, Object obj) {
				// The answer is removed here and again when the DELETE event is handled;
				// removeThreadFromList returns early for an answer no longer in threadList, so the
				// count drops only once.
				removeThreadFromList(threadEntity);
				EventManager.post(new EventEntity<>(ThreadEntity.class, EventType.DELETE, threadEntity));
			}

			@Override
			public void onFailure(int errorType, int errorCode, String errorMessage, Object obj) {
				ToastUtils.showToast(BBSQuestionDetailsActivity.this, "[" + errorCode + "]" + errorMessage);
			}

			@Override
			public void onError(int errorType, String errorMessage, Object obj) {

			}
		});
	}

	/**
	 * 删除当前用户自己发表的回答
	 **/
	private void deleteThread(final ThreadEntity threadEntity) {
		if (threadEntity == null || TextUtils.isEmpty(threadEntity.getTid())) {
			LogController.warnWithTag(TAG, "requestThreadDelete() threadEntity is null or tid is null.");
			return;
		}
		questionRequester.requestBBSThreadDelete(threadEntity.getTid(), new RequestManager.RequestCallback() {
			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onCompleted() {
				hideLoading();
			}

			@Override
			public void onSuccess(ApiRequest apiRequest, ApiResult apiResult, boolean isFromCacheData, Object obj) {
				// Unlike blockThread, this leaves the list unchanged; onDbEvent removes the answer
				// when it handles the DELETE event.
				EventManager.post(new EventEntity<>(ThreadEntity.class, EventType.DELETE, threadEntity));
			}

			@Override
			public void onFailure(int errorType, int errorCode, String errorMessage, Object obj) {
				ToastUtils.showToast(BBSQuestionDetailsActivity.this, "[" + errorCode + "]" + errorMessage);
			}

			@Override
			public void onError(int errorType, String errorMessage, Object obj) {

			}
		});
	}

	/**
	 * 点赞喜欢逻辑
	 **/
	private void likeThread(final ThreadEntity threadEntity) {
		if (threadEntity == null || TextUtils.isEmpty(threadEntity.getTid())) {
			LogController.warnWithTag(TAG, "requestThreadLike() threadEntity is null or tid is null.");
			return;
		}
		// Sends the inverse of the answer's like flag; the flag and count flip only after success,
		// through the UPDATE event and toggleLikeLocal.
		questionRequester.requestBBSLike(!threadEntity.isLike(), LikeRequest.LikeableType.THREAD, threadEntity.getTid(), new RequestManager.RequestCallback() {
			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onCompleted() {
				hideLoading();
			}

			@Override
			public void onSuccess(ApiRequest apiRequest, ApiResult apiResult, boolean isFromCacheData, Object obj) {
				EventManager.post(new EventEntity<>(ThreadEntity.class, EventType.UPDATE, threadEntity));
			}

			// A failed like shows no message and leaves the row unchanged.
			@Override
			public void onFailure(int errorType, int errorCode, String errorMessage, Object obj) {
			}

			@Override
			public void onError(int errorType, String errorMessage, Object obj) {

			}
		});
	}


	/**
	 * 显示暂无数据界面
	 *
	 * @param status   状态 {@link #STATE_EMPTY}
	 * @param showText 要显示的文字
	 **/
	private void showEmptyState(int status, String showText) {
		// Every call shows the empty view and hides the reload button; callers that want the
		// button turn it on afterwards.
		llQuestionDetailEmptyView.setVisibility(View.VISIBLE);
		tvQuestionDetailEmptyViewReload.setVisibility(View.GONE);
		switch (status) {
			case STATE_LOADING: {
				ivQuestionDetailEmptyViewIcon.setImageResource(R.drawable.progress_loading);
				ivQuestionDetailEmptyViewIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				tvQuestionDetailEmptyViewText.setText(showText);

				Drawable drawable = ivQuestionDetailEmptyViewIcon.getDrawable();
				// A missing drawable ends the method here, after the text has already been set.
				if (drawable == null) return;

				// Only an AnimationDrawable resource animates, and the isRunning check keeps a
				// running animation from restarting.
				if (drawable instanceof AnimationDrawable) {
					AnimationDrawable animDrawable = (AnimationDrawable) drawable;
					if (!animDrawable.isRunning()) {
						animDrawable.start();
					}
				}
				break;
			}

			case STATE_EMPTY: {
				tvQuestionDetailEmptyViewText.setText(showText);
				ivQuestionDetailEmptyViewIcon.setImageResource(R.mipmap.icon_emptyview_no_data);
				ivQuestionDetailEmptyViewIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				break;
			}
		}
	}

	/**
	 * 设置内容显示和隐藏
	 *
	 * @param isShow 是否显示
	 **/
	private void setContentVisible(boolean isShow) {
		LogController.logInfoWithTag(TAG, "setShowContent()  isShow = " + isShow);
		// Hiding the content also hides the title bar's right button, so share, delete and report
		// cannot be reached while no question is shown.
		if (isShow) {
			llThreadDetailContentLayout.setVisibility(View.VISIBLE); //显示
			tbBBSQuestionDetails.getTitleBarRightImageView().setVisibility(View.VISIBLE); //右侧控件显示
		} else {
			llThreadDetailContentLayout.setVisibility(View.GONE); //隐藏
			tbBBSQuestionDetails.getTitleBarRightImageView().setVisibility(View.GONE); //右侧控件隐藏

		}
	}

	/**
	 * 删除弹框
	 **/
	private void showDeleteDialog(String questionId, ThreadEntity threadEntity) {
		// The positive button's callback only dismisses; the negative button's callback performs
		// the deletion.
		YGDialog dialog = new YGDialog.Builder(this)
				.setMessage("确定删除?")
				.setPositiveButton("取消", (dialog1, which) -> dialog1.dismiss())
				.setNegativeButton("确定", (dialog12, which) -> {
					dialog12.dismiss();
					// A non-empty question id wins over the answer, so callers pass an empty id to
					// delete an answer and null for the answer to delete the question.
					if (!TextUtils.isEmpty(questionId)) {
						deleteQuestion(questionId);
						return;
					}
					if (threadEntity != null) {
						deleteThread(threadEntity);
						return;
					}

				})
				.create();
		dialog.show();
	}

	/**
	 * 显示分享弹框
	 **/
	private void showShareDialog() {
		LogController.logInfoWithTag(TAG, "showShareDialog()");
		// Needs both the question and its author, since the author decides between a delete entry
		// and a report entry.
		if (questionEntity == null || questionEntity.getUserInfo() == null) return;
		if (isFinishing()) {
			return;
		}
		ShareDialog.ShareDialogBuilder builder = new ShareDialog.ShareDialogBuilder(this)
				.setShareInfo(questionEntity.getTitle(), questionEntity.getShareDesc(), questionEntity.getShareImg(), questionEntity.getShareUrl())
				.setCancelable(true);

		// The author gets a delete entry and anyone else a report entry, both keyed by questionId.
		if (LoginUserDbUtils.getInstance().isCurrentUser(questionEntity.getUserInfo().getUserId())) {
			// 是当前登录用户
			builder.setDeleteLabel(questionId);
		} else {
			builder.setReportLabel(questionId);
		}

		builder.setListener((type, action) -> {
			// The login check happens when an entry is picked, so anonymous users can open the
			// dialog but cannot act in it.
			if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
				// 未登录，跳转登录页面
				PageNavigator.openLoginPage(this);
				return;
			}

			if (type.equals(ShareDialog.actionDelete)) {
				// Passing null as the answer sends the dialog down the question-deletion branch.
				showDeleteDialog(questionId, null);
			} else if (type.equals(ShareDialog.actionReport)) {
				PageNavigator.openReportHomePage(this, BbsReportRequest.ReportTarget.QUESTIONS.getValue(), questionId);
			}
		});
		ShareDialog dlg = builder.build();
		dlg.show();
	}

	/**
	 * 帖子内部链接拦截
	 **/
	private boolean interceptUrl(String url) {
		LogController.logInfoWithTag(TAG, "threadUrlIntercept() url = " + url);
		if (url == null) return false;
		// Only app-scheme urls are opened through RouteManager; anything else returns false, which
		// shouldOverrideUrlLoading ignores.
		if (RouteManager.isGallezoScheme(url)) {
			// 内部自定义的scheme urls，进行跳转
			RouteManager.openUrl(this, url);
			return true;
		}
		return false;
	}

	/**
	 * 删除列表中的回答数据
	 **/
	private void removeThreadFromList(ThreadEntity threadEntity) {
		LogController.logInfoWithTag(TAG, "updateThreadDeleteOrBanData()  threadEntity = " + (threadEntity == null ? "" : threadEntity.toString()));
		// Returns for null, an empty list or an answer not in the list by equals, so a second
		// removal of the same answer does not lower threadTotal again.
		if (threadEntity == null || threadList == null || threadList.isEmpty() || !threadList.contains(threadEntity)) return;
		threadList.remove(threadEntity);

		// Once the last answer is gone, the footer is removed and load-more disabled, so an empty
		// list cannot page further.
		if (threadList.size() <= 0) {
			removeFooterView();
			srlQuestionDetailsRefresh.setEnableLoadMore(false);
		}
		// Example: with threadTotal 5, removing one answer shows 4 in the title row until the next
		// page response overwrites it.
		threadTotal--;
		threadListAdapter.setThreads(threadList, threadTotal);
		threadListAdapter.notifyDataSetChanged();
	}


	/**
	 * 本地更新数据
	 */
	private void updateThreadLike(ThreadEntity threadEntity) {
		// Ignores a null entity and an adapter that has not been created.
		if (threadEntity == null || threadListAdapter == null) return;
		threadListAdapter.toggleLikeLocal(threadEntity);
	}

	@Override
	protected void onDbEvent(EventEntity arg) {
		super.onDbEvent(arg);
		// Events are matched by class and type; any other event is ignored.
		if(arg == null) return;
		if(arg.getCls() != null && arg.getType() != null) {
			// A login change or a logout resets paging, clears the accumulated answers and reloads
			// both parts, since follow state, likes and ownership depend on the user.
			if ((arg.getCls() == LoginUserInfoEntity.class && arg.getType() == EventType.USER_LOGIN_STATUS_UPDATE)
					|| arg.getType() == EventType.USER_LOGOUT) {
				// 用户登录状态改变了
				mPageIndex = 1;
				threadList.clear();
				loadQuestion();
				reloadThreads();
			}else if(arg.getCls() == ThreadEntity.class){
				// The first payload is cast to ThreadEntity, matching how this class posts thread
				// events.
				ThreadEntity entity = (ThreadEntity) arg.getFirst();
				if(entity == null){
					return;
				}
				if(arg.getType() == EventType.UPDATE){
					updateThreadLike(entity);
				}else if(arg.getType() == EventType.DELETE){
					removeThreadFromList(entity);
				}else if(arg.getType() == EventType.INSER){
					reloadThreads();
				}
			}else if(arg.getCls() == QuestionEntity.class && arg.getType() == EventType.UPDATE){
				loadQuestion();
			}
		}

	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_question_details);
		// initViews must come first, because initData hides the content and starts requests whose
		// callbacks use the views.
		initViews(); // 控件初始化
		initData(); // 数据初始化
	}

	/**
	 * 每个回答的操作事件Listener
	 **/
	public interface ThreadActionListener {
		/**
		 * Row actions that the adapter forwards to the activity, whose implementation adds the
		 * login check before acting.
		 */
		void onBlock(ThreadEntity threadEntity);

		void onShare(ThreadEntity threadEntity);

		void onLike(ThreadEntity threadEntity);

		void onDelete(ThreadEntity threadEntity);
	}


	/**
	 * Adapter设置
	 **/
	class ThreadListAdapter extends BaseQuickAdapter<ThreadEntity, BaseViewHolder> {
		/**
		 * View types follow the index in threads, not the item: index 0 is the title row, index 1
		 * with an empty tid is the empty row, and every other index is an answer.
		 */
		private final int TYPE_TITLE = 0;// 标题（回答 ···）
		private final int TYPE_THREAD = 1; // 回答每个item的布局
		private final int TYPE_EMPTY = 2; // 空布局
		private Activity activity;
		/**
		 * The adapter's own list: the caller's answers behind a title placeholder, or an empty
		 * placeholder when there are none; each setThreads call replaces it.
		 */
		private ArrayList<ThreadEntity> threads = new ArrayList<>();
		/**
		 * Shown in the title row; set by setThreads.
		 */
		private int answerCount = 0;  // 回答总数
		private ThreadActionListener actionListener; // 每个回答对应的操作事件

		/**
		 * 打开用户详情页面
		 * @param userId 用户ID
		 */
		private void openUser(String userId) {
			PageNavigator.openUserCenterPage(activity, userId,"");
		}

		/**
		 * 弹框
		 * @param view 弹框依附的View
		 * @param thread 该条回答对应的实体类
		 */
		private void showThreadMoreMenu(View view, ThreadEntity thread) {
			// Rows without a tid, such as the placeholders, get no menu.
			if (thread == null || TextUtils.isEmpty(thread.getTid())) return;
			boolean isShield = true;
			boolean isDelete = false;
			boolean isReport = true;
			// 是该条回答发布用户自己
			UserInfoEntity user = thread.getUser();
			// Answers by the current user can only be deleted; other answers can be blocked or
			// reported.
			if (user != null && LoginUserDbUtils.getInstance().isCurrentUser(user.getUserId())) {
				//当前登录用户
				isShield = false;
				isDelete = true;
				isReport = false;
			}
			ListOperatePopupWindow popup = new ListOperatePopupWindow(activity, isShield, isDelete, isReport);
			popup.showAtView(view);
			popup.dimBackground();
			popup.setOperateListener(new ListOperatePopupWindow.OperateListener() {
				@Override
				public void onShield() {
					popup.dismiss();
					if (actionListener != null) {
						actionListener.onBlock(thread);
					}
				}

				@Override
				public void onReport() {
					popup.dismiss();
					if (actionListener != null) {
						actionListener.onShare(thread);
					}
				}

				@Override
				public void onDelete() {
					popup.dismiss();
					if (actionListener != null) {
						actionListener.onDelete(thread);
					}
				}
			});
		}

		private ThreadListAdapter(Activity activity) {
			// Layout id 0 is passed because onCreateDefViewHolder inflates every row view
			// according to its view type.
			super(0);
			this.activity = activity;
		}

		@Override
		public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, final int viewType) {
			if (viewType == TYPE_TITLE) {
				View view = LayoutInflater.from(activity).inflate(R.layout.view_bbs_question_detail_thread_list_title_item, parent, false);
				return new TitleViewHolder(view);
			} else if (viewType == TYPE_THREAD) {
				View view = LayoutInflater.from(activity).inflate(R.layout.view_bbs_thread_list_item, parent, false);
				return new ThreadViewHolder(view);
			} else if(viewType == TYPE_EMPTY) {
				// The empty row reuses the answer holder class; convert binds nothing for it.
				View emptyView = LayoutInflater.from(activity).inflate(R.layout.view_bbs_question_detail_thread_list_empty_view_item, parent, false);
				return new ThreadViewHolder(emptyView);
			}

			// Only the three types returned by getDefItemViewType reach here.
			return null;
		}

		@Override
		protected void convert(@NonNull BaseViewHolder helper, ThreadEntity thread) {
			/** 帖子的主题内容 **/
			if (threads == null || threads.size() <= 0) return;
			// The placeholders share the ThreadEntity type with answers, so binding follows the
			// view type, not the item.
			int viewType = helper.getItemViewType();
			if(viewType == TYPE_TITLE) {
				TextView title = helper.getView(R.id.tvQuestionDetailsAnswerCount); //标题
				// Shows the total from setThreads, not the number of loaded rows.
				title.setText("回答  " + answerCount);
			}else if(viewType == TYPE_THREAD) {
				View threadItemViewWide = helper.getView(R.id.viewLineBBSThreadItemWide); // 底部的加宽分割线
				View threadItemViewThin = helper.getView(R.id.viewLineBBSThreadItemThin); // 底部的正常分割线
				// Answer rows use the thin divider and hide the wide one.
				threadItemViewWide.setVisibility(View.GONE);
				threadItemViewThin.setVisibility(View.VISIBLE);
				LeaderMarkSupportImageView userHeaderIcon = helper.getView(R.id.imvBBSThreadItemUserFaceIcon); // 发帖子用户的头像
				TextView userNameTextView = helper.getView(R.id.tvBBSThreadItemUserName); // 发帖子用户的姓名
				TextView createTimeTextView = helper.getView(R.id.tvBBSThreadItemTime); // 发帖子的时间
				TextView stateTextView = helper.getView(R.id.tvBBSThreadItemState); // 帖子的状态（置顶/热评）
				ImageView moreImageView = helper.getView(R.id.imvBBSThreadItemMore); // 更多操作（屏蔽/删除/举报）
				FixTouchCustomTextView tvBBSThreadItemContent = helper.getView(R.id.tvBBSThreadItemContent); // 问题内容
				ImageView ivBBSThreadItemLogo = helper.getView(R.id.imgBBSThreadItemLogo); // 帖子图片
				LinearLayout llBBSThreadItemGroupList = helper.getView(R.id.llBBSThreadItemGroupList); // 相关群组
				LinearLayout llBBSThreadItemThreadLike = helper.getView(R.id.llBBSThreadItemThreadLike); // 喜欢
				ImageView ivBBSThreadItemThreadLikeIcon = helper.getView(R.id.imvBBSThreadItemThreadLikeIcon); // 喜欢的图片（小竖起大拇指）
				TextView tvBBSThreadItemThreadLikeCount = helper.getView(R.id.tvBBSThreadItemThreadLikeCount); // 喜欢的个数
				LinearLayout llBBSThreadItemThreadComment = helper.getView(R.id.llBBSThreadItemThreadComment); // 评论回复
				ImageView ivBBSThreadItemThreadCommentIcon = helper.getView(R.id.imvBBSThreadItemThreadCommentIcon); // 评论图片
				TextView tvBBSThreadItemThreadCommentCount = helper.getView(R.id.tvBBSThreadItemThreadCommentCount); // 评论的个数
				LinearLayout llBBSThreadItemSale = helper.getView(R.id.llBBSThreadItemSale); // 悬赏
				TextView tvBBSThreadItemSaleContent = helper.getView(R.id.tvBBSThreadItemSaleContent); // 悬赏的金额
				LinearLayout llBBSThreadItemQuestion = helper.getView(R.id.llBBSThreadItemQuestion); // 每个回答对应的问题
				TextView tvBBSThreadItemQuestionTitle = helper.getView(R.id.tvBBSThreadItemQuestionTitle); // 对应问题的标题
				TextView tvBBSThreadItemQuestionPostCount = helper.getView(R.id.tvBBSThreadItemQuestionPostCount); // 相应问题对应的发表回复的人数


				// 设置发帖人
				if (thread.getUser() != null) {
					UserInfoEntity user = thread.getUser();
					ImageLoadUtils.displayRoundImage(userHeaderIcon, user.getUserPortrait(), R.mipmap.icon_user_default, R.mipmap.icon_user_default);
					// Leaders get the highlighted name colour and a mark on the avatar.
					if (user.isLeader()) {
						userNameTextView.setTextColor(activity.getResources().getColor(R.color.color_FF8700));
						userHeaderIcon.setShowMark(true);
					} else {
						userNameTextView.setTextColor(activity.getResources().getColor(R.color.color_333333));
						userHeaderIcon.setShowMark(false);
					}
					userNameTextView.setText(user.getUserName());
					userHeaderIcon.setOnClickListener(v -> openUser(user.getUserId()));
					userNameTextView.setOnClickListener(v -> openUser(user.getUserId()));
				} else {
					// Rows are recycled, so an answer without a user resets the avatar, name and
					// click handlers left from an earlier binding.
					userHeaderIcon.setImageResource(R.mipmap.icon_user_default);
					userNameTextView.setText("");
					userHeaderIcon.setOnClickListener(null);
					userNameTextView.setOnClickListener(null);
				}

				// 更多
				if (thread.isHot() || thread.isSticky()) {
					// 置顶或者热门不显示更多
					moreImageView.setVisibility(View.GONE);
				} else {
					moreImageView.setVisibility(View.VISIBLE);
				}
				// The listener is set even when the button is hidden.
				moreImageView.setOnClickListener(v -> showThreadMoreMenu(moreImageView, thread));

				// 内容
				tvBBSThreadItemContent.setText("");
				// Cleared and hidden first, so a recycled row shows no old text when the answer
				// has neither a topic nor content.
				tvBBSThreadItemContent.setVisibility(View.GONE);
				if (thread.canDisplayTopicInfo()) {
					tvBBSThreadItemContent.setVisibility(View.VISIBLE);
					// The topic is wrapped in # signs and followed by two spaces, and the content
					// is appended after the span. Example: topic Travel with content Hi gives
					// '#Travel#  Hi', where only '#Travel#  ' is clickable.
					SpannableString spanString = new SpannableString("#" + thread.getTopic().getName() + "#  ");
					ClickableSpan span = new ClickableSpan() {
						@Override
						public void onClick(@NonNull View widget) {
							// 先将textView设置为默认颜色，然后拼接content
							tvBBSThreadItemContent.setText(spanString);
							tvBBSThreadItemContent.append(thread.getContent());

							PageNavigator.openTopicDetailsPage(activity, thread.getTopic().getName(), thread.getTopic().getId());
						}

						@Override
						public void updateDrawState(@NonNull TextPaint ds) {
							super.updateDrawState(ds);
							// Same blue as the group chips, with no underline.
							ds.setColor(Color.parseColor("#5396FF"));
							ds.setUnderlineText(false);
						}
					};
					// SPAN_EXCLUSIVE_EXCLUSIVE keeps the appended content outside the clickable
					// range.
					spanString.setSpan(span, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					tvBBSThreadItemContent.setText(spanString);
					// A link-aware movement method is needed for the ClickableSpan to receive
					// taps; the shared instance avoids creating one per row.
					tvBBSThreadItemContent.setMovementMethod(FixTouchCustomTextView.TouchLinkMovement.getSharedInstance());
					tvBBSThreadItemContent.append(thread.getContent());

				} else if (!TextUtils.isEmpty(thread.getContent())) {
					tvBBSThreadItemContent.setVisibility(View.VISIBLE);
					tvBBSThreadItemContent.setText(thread.getContent());
				}

				//设置帖子图片
				if (thread.getImgList() != null && !thread.getImgList().isEmpty()) {
					ivBBSThreadItemLogo.setVisibility(View.VISIBLE);
					// Only the first image of the answer is shown, with a 3dp corner radius
					// converted to pixels.
					ImageEntity image = (ImageEntity) thread.getImgList().get(0);
					ImageLoadUtils.displayCenterCropCornerImage(ivBBSThreadItemLogo, image.getImageUrl(),
							R.mipmap.icon_image_default, R.mipmap.icon_image_default,
							CommonUtils.dip2px(activity,3.0F));
				} else {
					ivBBSThreadItemLogo.setVisibility(View.GONE);
				}

				createTimeTextView.setText(DateUtils.formatRelativeTime(thread.getCreatTime()));

				// 置顶与热评
				if (!thread.isSticky() && !thread.isHot()) {
					stateTextView.setVisibility(View.GONE);
				} else {
					stateTextView.setVisibility(View.VISIBLE);
					// Sticky wins over hot when both are set.
					if (thread.isSticky()) {
						stateTextView.setText("置顶");
					} else if (thread.isHot()) {
						stateTextView.setText("热评");
					}
				}

				// 显示相关群组
				List<GroupEntity> groupList = thread.getGroupList(); // 相关群组
				// Always cleared, even when the new answer has no groups, so recycled rows do not
				// keep old chips.
				llBBSThreadItemGroupList.removeAllViews();
				if (groupList != null && groupList.size() > 0) {
					llBBSThreadItemGroupList.setVisibility(View.VISIBLE);
					for (int i = 0; i < groupList.size(); i++) {
						final GroupEntity groupEntity = groupList.get(i);
						TextView groupTextView = new TextView(activity);
						groupTextView.setText(groupEntity.getName());
						groupTextView.setSingleLine();
						groupTextView.setTextSize(10);
						groupTextView.setTextColor(Color.parseColor("#5396FF"));
						groupTextView.setBackgroundResource(R.drawable.bg_bbs_thread_list_group_corners_border);

						// Larger padding and wider gaps than the header chips; the values are
						// pixels.
						groupTextView.setPadding(25, 12, 25, 12);
						LinearLayout.LayoutParams textViewP = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						textViewP.setMargins(0, 0, 40, 0);
						llBBSThreadItemGroupList.addView(groupTextView, textViewP);
						groupTextView.setOnClickListener(v -> PageNavigator.openGroupDetailsPage(activity, groupEntity.getName(), groupEntity.getGid()));
					}
				}

				// 设置评论的个数
				if (thread.getPostCount() <= 0) {
					// With no comments the label text replaces the number; likes below work the
					// same way.
					tvBBSThreadItemThreadCommentCount.setText("评论");
				} else {
					tvBBSThreadItemThreadCommentCount.setText(CommonUtils.formatCountDisplay(999, thread.getPostCount()));
				}
				// Passes true along with the tid, while a plain row tap passes only the tid.
				llBBSThreadItemThreadComment.setOnClickListener(v -> PageNavigator.openBBSThreadDetailsPage(activity, thread.getTid(), true));

				// Re-enabled on every bind so a recycled row is always tappable.
				llBBSThreadItemThreadLike.setClickable(true);
				llBBSThreadItemThreadLike.setEnabled(true);

				// 设置点赞的个数
				if (thread.getLikeCount() <= 0) {
					tvBBSThreadItemThreadLikeCount.setText("赞");
				} else {
					tvBBSThreadItemThreadLikeCount.setText(String.valueOf(CommonUtils.formatCountDisplay(999, thread.getLikeCount())));
				}
				// The icon and the count take the like flag as their selected state.
				ivBBSThreadItemThreadLikeIcon.setSelected(thread.isLike());
				tvBBSThreadItemThreadLikeCount.setSelected(thread.isLike());
				llBBSThreadItemThreadLike.setOnClickListener(v -> {
					if (actionListener != null) {
						actionListener.onLike(thread);
					}
				});

				// The read flag, from markRead or the local store, drives the content's selected
				// state.
				if (thread.isRead()) {
					//设置颜色变灰色
					tvBBSThreadItemContent.setSelected(true);
				} else {
					tvBBSThreadItemContent.setSelected(false);
				}

				// 隐藏去关联的问题
				llBBSThreadItemQuestion.setVisibility(View.GONE);
				// 隐藏悬赏的金额
				llBBSThreadItemSale.setVisibility(View.GONE);

			}
		}

		/**
		 * 设置相关帖子列表数据
		 **/
		public void setThreads(List<ThreadEntity> list, int threadTotal) {
			LogController.logInfoWithTag(TAG, "setData()  threadList size = " + (list == null ? 0 : list.size()));
			// 每次设置数据都重新创建容器列表
			if (threads != null) {
				threads = null;
			}

			// A fresh list on each call, so the caller's threadList never receives the
			// placeholders.
			threads = new ArrayList<>();
			threads.clear();

			// 列表为空或者首项是真实数据时，在首位添加标题占位项
			if (list == null || list.size() <= 0 || !TextUtils.isEmpty(list.get(0).getTid())) {
				// Adds the title placeholder unless the first given item already has an empty tid.
				// Example: [A, B] with tids becomes [title, A, B], and an empty list becomes
				// [title, empty].
				threads.add(new ThreadEntity());
			}

			// 添加数据，无数据时添加空布局占位项
			if(list != null && list.size() > 0) {
				threads.addAll(list);
			} else {
				// This placeholder lands at index 1 with an empty tid, which getDefItemViewType
				// turns into the empty row.
				threads.add(new ThreadEntity());
			}

			answerCount = threadTotal;
			replaceData(threads);
			notifyItemChanged(0, 1); //修改头部
		}

		public void setListener(ThreadActionListener listener) {
			this.actionListener = listener;
		}

		/**
		 * 本地更新数据
		 */
		public void toggleLikeLocal(ThreadEntity threadEntity) {
			if (threadEntity == null) return;
			if (threads == null) return;
			// The lookup uses ThreadEntity equality, so the event's entity need not be the row's
			// object; the row's own entity is the one changed.
			if (!threads.contains(threadEntity)) return;
			// pos counts the title placeholder, and notifyItemChanged adds one for the header
			// view. Example: with threads [title, A, B], B is at pos 2 and at adapter position 3.
			int pos = threads.indexOf(threadEntity);
			ThreadEntity entity = threads.get(pos);
			if (entity == null) return;
			// Example: a liked answer with 10 likes becomes unliked with 9; an unliked one with 0
			// becomes liked with 1.
			if (entity.isLike()) {
				entity.setLikeCount(entity.getLikeCount() - 1);
				entity.setLike(false);
			} else {
				entity.setLikeCount(entity.getLikeCount() + 1);
				entity.setLike(true);
			}
			// 只更新对应索引的列表就好
			notifyItemChanged(pos + 1);
		}

		public void markRead(ThreadEntity threadEntity) {
			if (threadEntity == null) return;
			if (threads == null) return;
			if (!threads.contains(threadEntity)) return;
			// Same position arithmetic as toggleLikeLocal.
			int pos = threads.indexOf(threadEntity);
			ThreadEntity entity = threads.get(pos);
			if (entity == null) return;
			entity.setRead(true);
			// 只更新对应索引的列表就好
			notifyItemChanged(pos + 1);
		}

		@Override
		protected int getDefItemViewType(int position) {
				// After setThreads, index 0 of threads always holds the title row.
				if(position == 0) {
					return TYPE_TITLE;
				}else{
					// Only index 1 can be the empty row, since that is where setThreads puts the
					// empty placeholder.
					if(position == 1) {
						ThreadEntity threadEntity = threads.get(position);
						if(threadEntity != null && TextUtils.isEmpty(threadEntity.getTid())) {
							return  TYPE_EMPTY;
						}
					}
					return  TYPE_THREAD;
				}
		}

		/**
		 * 帖子对应的ViewHolder
		 */
		private class ThreadViewHolder extends BaseViewHolder {

			private ThreadViewHolder(View view) {
				super(view);
			}
		}

		/**
		 * 标题对应的ViewHolder
		 */
		private class TitleViewHolder extends  BaseViewHolder {

			private TitleViewHolder(View view) {
				super(view);
			}
		}
	}
	/**
	 * 内嵌网页的JS接口
	 **/
	class JsBridge {
		/**
		 * Same bridge name and script as the literals used in createHeaderView.
		 */
		private static final String BRIDGE_NAME = "YGJSBridge"; // JS接口名称
		private static final String INJECT_SCRIPT = "javascript:var objs = document.getElementsByTagName(\"img\");var imgSrc = '';for(var i=0;i<objs.length;i++){img = objs[i];imgSrc = imgSrc + img.getAttribute(\"original\") + '+';img.onclick=function(){window.YGJSBridge.previewImages(this.getAttribute(\"original\"));}};window.YGJSBridge.setImageArray(imgSrc);";
		/** 图片地址数组缓存（原图） **/
		private ArrayList<ImageEntity> imageList = new ArrayList<>();

		@JavascriptInterface
		public void previewImages(String src) {
			LogController.debugWithTag(TAG, "src = " + src);
			// Without a src, or before setImageArray has filled the list, there is nothing to
			// open.
			if (TextUtils.isEmpty(src) || imageList == null || imageList.size() == 0) {
				LogController.errorWithTag(TAG, "previewImages() is error , src = " + src);
				return;
			}
			// Falls back to the first image when src matches no entry.
			int _index = 0;
			for (int i = 0; i < imageList.size(); i++) {
				if (imageList.get(0) != null) {
					String imageUrl = imageList.get(i).getImageUrl();
					// Matches either the full url or the thumbnail url; setImageArray stores the
					// same string in both.
					if (!TextUtils.isEmpty(src) && (src.equals(imageUrl) || src.equals(imageList.get(i).getThumbUrl()))) {
						_index = i;
						break;
					}
				}
			}
			final ImageBrowserEntity entity = new ImageBrowserEntity();
			entity.setCurrentPosition(_index);
			entity.setImageList(imageList);
			// Methods called from JavaScript run on a WebView thread, so the preview page is
			// opened on the UI thread.
			runOnUiThread(() -> PageNavigator.openImagePreviewPage(BBSQuestionDetailsActivity.this, entity));

		}

		@JavascriptInterface
		public void setImageArray(String imgArray) {
			LogController.debugWithTag(TAG, "imgArray = " + imgArray);
			// An empty string leaves the previous list in place.
			if (TextUtils.isEmpty(imgArray)) return;
			// '+' is escaped because it is a regex quantifier; split drops the trailing empty
			// piece left by the script's final '+'. Example: 'a.jpg+b.jpg+' becomes ['a.jpg',
			// 'b.jpg'].
			String[] imgs = imgArray.split("\\+");
			if (imageList == null)
				imageList = new ArrayList<>();
			// Cleared so that a reloaded description replaces the images instead of adding to
			// them.
			imageList.clear();

			for (String img : imgs) {
				final ImageEntity image = new ImageEntity();
				image.setImageUrl(img);
				image.setThumbUrl(img);
				imageList.add(image);
			}
		}
	}

}
