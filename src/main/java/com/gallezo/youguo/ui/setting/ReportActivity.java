/*
 * Lets the user pick one report reason for a post, thread or question named in the intent and
 * sends it through RequestManager. onCreate runs initViews (title bar, status bar, reason list,
 * submit button that starts disabled), then initData (reads the extras, fills eight fixed
 * reasons). ReasonAdapter keeps a single checked position and the text typed in the last row, and
 * turns the submit button on or off as these change. On submit, the adapter returns the checked
 * entity, transformReasonType maps its id to the reasonType field, and submitReport sends it;
 * success shows a toast and closes the screen. Throughout, the submit button's selected state is
 * the opposite of its enabled state.
 */
package com.gallezo.youguo.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.gallezo.youguo.BaseActivity;
import com.gallezo.youguo.R;
import com.gallezo.youguo.entity.common.TypeEntity;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.bbs.request.BbsReportRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.widget.YGTitleBar;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends BaseActivity {

	private static final String TAG = "ReportActivity";
	/**
	 * Both extras are required; parseIntent closes the screen if either one is absent.
	 */
	public static final String EXTRA_REPORT_TYPE = "reportType";
	public static final String EXTRA_REPORT_ID = "reportId";

	private YGTitleBar titleBar;
	private RecyclerView recyclerView;
	private ReasonAdapter reasonAdapter;
	private TextView submitView;

	/**
	 * Set only when the type extra equals the value of POST, THREAD or QUESTIONS.
	 */
	private BbsReportRequest.ReportTarget reportType;
	private String reportId;
	/**
	 * Written by transformReasonType just before submitReport, which sends this field rather than
	 * the id it parses itself.
	 */
	private BbsReportRequest.ReportReason reasonType;

	/**
	 * Filled once by loadReasons; setReasons copies its elements into the adapter's own list, so
	 * both lists share the same TypeEntity objects.
	 */
	private ArrayList<TypeEntity> reasons = new ArrayList<>();
	private RequestManager apiClient;

	@Override
	protected void onCreate(@Nullable Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_report);
		initViews();
		initData();
	}

	@Override
	public void finish() {
		super.finish();
		CommonUtils.hideSoftInput(this, submitView);
	}

	private void initData() {
		// finish() inside parseIntent does not return from this method, so loadReasons still runs
		// while the screen is closing.
		apiClient = new RequestManager();
		parseIntent();
		loadReasons();
	}

	/**
	 * Returns without a request when the entity is null, or when it is the OTHER reason with empty
	 * attr. Otherwise the loading view is shown on start and hidden on completion; success toasts
	 * and finishes, and failure toasts the code in brackets before the message, e.g. 500 and "x"
	 * give "[500]x".
	 */
	private void submitReport(TypeEntity typeEntity) {
		LogController.logInfoWithTag(TAG, "requestReport() " + "typeEntity = " + (typeEntity == null ? "" : typeEntity.toString()));

		if (typeEntity == null) {
			LogController.warnWithTag(TAG, "requestReport() typeEntity is null .");
			return;
		}

		// The ids come from String.valueOf of enum codes in loadReasons, so they always parse; a
		// non-numeric id would throw NumberFormatException.
		int reasonType = Integer.valueOf(typeEntity.getTypeId());
		if (reasonType == BbsReportRequest.ReportReason.OTHER.getCode()) {
			if (TextUtils.isEmpty(typeEntity.getAttr())) {
				LogController.warnWithTag(TAG, "requestReport() reasonContent is null.");
				return;
			}
		}

		// this.reasonType picks the enum field over the int local of the same name declared above.
		apiClient.requestBBSReport(reportType, reportId, this.reasonType, typeEntity.getAttr(), new RequestManager.RequestCallback() {
			@Override
			public void onError(int taskId, String msg, Object data) {

			}

			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onSuccess(ApiRequest request, ApiResult result, boolean fetch, Object data) {
				ToastUtils.showToast(ReportActivity.this, "举报成功");
				finish();
			}

			@Override
			public void onFailure(int taskId, int errorCode, String msg, Object data) {
				ToastUtils.showToast(ReportActivity.this, "[" + errorCode + "]" + msg);
			}

			@Override
			public void onCompleted() {
				hideLoading();
			}


		});
	}

	/**
	 * Tests the parsed id against each enum code in turn and stops at the first match; if none
	 * matches, reasonType keeps its previous value, which is null before the first submit.
	 */
	private void transformReasonType(TypeEntity typeEntity) {
		LogController.logInfoWithTag(TAG, "transformReportReasonType() " + "typeEntity = " + (typeEntity == null ? "" : typeEntity.toString()));

		if (typeEntity == null) {
			LogController.warnWithTag(TAG, "transformReportReasonType() typeEntity is null.");
			return;
		}
		int reasonId = Integer.parseInt(typeEntity.getTypeId());
		if (reasonId == BbsReportRequest.ReportReason.WEIFA.getCode()) {
			reasonType = BbsReportRequest.ReportReason.WEIFA;
		} else if (reasonId == BbsReportRequest.ReportReason.SEQING.getCode()) {
			reasonType = BbsReportRequest.ReportReason.SEQING;
		} else if (reasonId == BbsReportRequest.ReportReason.YOUHAI.getCode()) {
			reasonType = BbsReportRequest.ReportReason.YOUHAI;
		} else if (reasonId == BbsReportRequest.ReportReason.BULINAG.getCode()) {
			reasonType = BbsReportRequest.ReportReason.BULINAG;
		} else if (reasonId == BbsReportRequest.ReportReason.BUSHI.getCode()) {
			reasonType = BbsReportRequest.ReportReason.BUSHI;
		} else if (reasonId == BbsReportRequest.ReportReason.GUANGGAO.getCode()) {
			reasonType = BbsReportRequest.ReportReason.GUANGGAO;
		} else if (reasonId == BbsReportRequest.ReportReason.BUFU.getCode()) {
			reasonType = BbsReportRequest.ReportReason.BUFU;
		} else if (reasonId == BbsReportRequest.ReportReason.DAOYONG.getCode()) {
			reasonType = BbsReportRequest.ReportReason.DAOYONG;
		} else if (reasonId == BbsReportRequest.ReportReason.OTHER.getCode()) {
			reasonType = BbsReportRequest.ReportReason.OTHER;
		}
	}

	private void parseIntent() {
		Intent intent = getIntent();
		// A missing intent or either missing extra closes the screen before any field is set.
		if (intent == null || !intent.hasExtra(EXTRA_REPORT_TYPE) || !intent.hasExtra(EXTRA_REPORT_ID)) {
			finish();
			return;
		}
		if (intent.hasExtra(EXTRA_REPORT_TYPE)) {
			String value = intent.getStringExtra(EXTRA_REPORT_TYPE);
			if (value.equals(BbsReportRequest.ReportTarget.POST.getValue())) {
				reportType = BbsReportRequest.ReportTarget.POST;
			} else if (value.equals(BbsReportRequest.ReportTarget.THREAD.getValue())) {
				reportType = BbsReportRequest.ReportTarget.THREAD;
			} else if (value.equals(BbsReportRequest.ReportTarget.QUESTIONS.getValue())) {
				reportType = BbsReportRequest.ReportTarget.QUESTIONS;
			}
		}

		if (intent.hasExtra(EXTRA_REPORT_ID)) {
			reportId = intent.getStringExtra(EXTRA_REPORT_ID);
			// An empty id also closes the screen, leaving reportId empty.
			if (TextUtils.isEmpty(reportId)) {
				finish();
				return;
			}
		}
	}

	/**
	 * The button starts selected and disabled; the adapter enables it once a reason is picked, or
	 * once text is typed for the last row.
	 */
	private void initSubmit() {
		submitView = this.findViewById(R.id.tvReport);

		submitView.setSelected(true);

		submitView.setEnabled(false);

		submitView.setOnClickListener((v) -> {
			// Null means either no row is checked or the last row is checked without text.
			TypeEntity typeEntity = reasonAdapter.getCheckedReason();
			if (typeEntity == null) {
				ToastUtils.showToast(ReportActivity.this, "请选择举报原因~");
				return;
			}
			// Must run before submitReport, which reads the reasonType field this sets.
			transformReasonType(typeEntity);
			submitReport(typeEntity);
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each id is the String form of an enum code. OTHER is added last on purpose: the adapter
	 * shows the text input, and checks for text, only at the last position.
	 */
	private void loadReasons() {
		TypeEntity reason1 = new TypeEntity();
		reason1.setTypeId(String.valueOf(BbsReportRequest.ReportReason.WEIFA.getCode()));
		reason1.setTypeName("违法违禁（涉枪/毒品/赌博等）");

		TypeEntity reason2 = new TypeEntity();
		reason2.setTypeId(String.valueOf(BbsReportRequest.ReportReason.SEQING.getCode()));
		reason2.setTypeName("色情低俗/涉黄信息");

		TypeEntity reason3 = new TypeEntity();
		reason3.setTypeId(String.valueOf(BbsReportRequest.ReportReason.YOUHAI.getCode()));
		reason3.setTypeName("青少年不良信息");

		TypeEntity reason4 = new TypeEntity();
		reason4.setTypeId(String.valueOf(BbsReportRequest.ReportReason.BUSHI.getCode()));
		reason4.setTypeName("不实信息");

		TypeEntity reason5 = new TypeEntity();
		reason5.setTypeId(String.valueOf(BbsReportRequest.ReportReason.GUANGGAO.getCode()));
		reason5.setTypeName("广告/垃圾营销");


		TypeEntity reason6 = new TypeEntity();
		reason6.setTypeId(String.valueOf(BbsReportRequest.ReportReason.BUFU.getCode()));
		reason6.setTypeName("内容与圈子不符");

		TypeEntity reason7 = new TypeEntity();
		reason7.setTypeId(String.valueOf(BbsReportRequest.ReportReason.DAOYONG.getCode()));
		reason7.setTypeName("盗用他人作品");

		TypeEntity reason8 = new TypeEntity();
		reason8.setTypeId(String.valueOf(BbsReportRequest.ReportReason.OTHER.getCode()));
		reason8.setTypeName("其他");

		reasons.add(reason1);
		reasons.add(reason2);
		reasons.add(reason3);
		reasons.add(reason4);
		reasons.add(reason5);
		reasons.add(reason6);
		reasons.add(reason7);
		reasons.add(reason8);

		// reasonAdapter already exists because initViews runs before initData in onCreate.
		reasonAdapter.setReasons(reasons);
	}

	private void initRecyclerView() {
		recyclerView = this.findViewById(R.id.rvReportList);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		reasonAdapter = new ReasonAdapter(this);
		recyclerView.setAdapter(reasonAdapter);
	}

	private void initViews() {
		initTitleBar();
		initImmersionBar();
		initRecyclerView();
		initSubmit();
	}

	private void initTitleBar() {
		titleBar = this.findViewById(R.id.titleBarReport);
		titleBar.setTitleBarLeftImageView(R.mipmap.icon_all_back_black);
		titleBar.setTitleBarBottomLineShowState(true);
		titleBar.setTitleBarTitle("举报原因");
		titleBar.setTitleBarListener(new YGTitleBar.OnTitleBarClickListener() {
			@Override
			public void onLeftClick(Object o) {
				ReportActivity.this.finish();
			}

			@Override
			public void onRightClick(Object o) {

			}
		});
	}

	private void initImmersionBar() {
		ImmersionBar.with(this).titleBar(titleBar).init();
	}


	/**
	 * A non-static inner class so its listeners can reach the activity's submitView.
	 */
	class ReasonAdapter extends BaseQuickAdapter<TypeEntity, BaseViewHolder> {

		private List<TypeEntity> reasons = new ArrayList<>();
		/**
		 * Holds at most one position, because it is cleared before every add.
		 */
		private ArrayList<Integer> checkedPositions = new ArrayList<>();
		private Activity activity;
		/**
		 * Trimmed text from the last row's input; read when the last row is picked and by
		 * getCheckedReason.
		 */
		private String inputText;

		public ReasonAdapter(Activity activity) {
			super(R.layout.view_report_list_item);
			this.activity = activity;
			setNewInstance(reasons);
		}

		@Override
		protected void convert(BaseViewHolder helper, TypeEntity item) {
			if (item == null) {
				return;
			}
			LinearLayout checkedView = (LinearLayout) helper.getView(R.id.llReportListItemChecked);
			CheckBox stateView = (CheckBox) helper.getView(R.id.cbReportListItemState);
			TextView titleTextView = (TextView) helper.getView(R.id.tvReportListItemTitle);
			EditText reportInputView = helper.getView(R.id.etReportListItemTitle);

			// Only the last position shows the input; every other row hides it so recycled views
			// do not keep it.
			if (helper.getLayoutPosition() == reasons.size() - 1) {
				reportInputView.setVisibility(View.VISIBLE);
			} else {
				reportInputView.setVisibility(View.GONE);
			}

			titleTextView.setText(item.getTypeName());
			// The checkbox is reset from checkedPositions on every bind, since recycled rows keep
			// the state of the rows they held before.
			if (checkedPositions.contains(helper.getLayoutPosition())) {
				stateView.setChecked(true);
			} else {
				stateView.setChecked(false);
			}

			// Between press and release, ancestors such as the RecyclerView are asked not to take
			// the touch, so the field can scroll its own text; returning false still lets the
			// EditText handle the event.
			reportInputView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.getParent().requestDisallowInterceptTouchEvent(true);
					} else if (MotionEvent.ACTION_UP == event.getAction()) {
						v.getParent().requestDisallowInterceptTouchEvent(false);
					}
					return false;
				}
			});

			// Tapping the row that is already checked does not uncheck it. Picking another row
			// replaces the single stored position, and notifyDataSetChanged rebinds every row so
			// the old checkbox clears.
			checkedView.setOnClickListener((v) -> {
				if (checkedPositions.contains(helper.getLayoutPosition())) {
					stateView.setClickable(false);
				} else {
					if (!checkedPositions.isEmpty()) {
						checkedPositions.clear();
					}
					checkedPositions.add(helper.getLayoutPosition());
					stateView.setChecked(true);

					// Picking the last row enables submit only if non-blank text is already typed.
					if (helper.getLayoutPosition() != reasons.size() - 1) {
						submitView.setSelected(false);
						submitView.setEnabled(true);
					} else {
						submitView.setSelected(TextUtils.isEmpty(inputText));
						submitView.setEnabled(!TextUtils.isEmpty(inputText));
					}
				}

				notifyDataSetChanged();
			});


			// Focusing the input of an unchecked row checks that row and enables submit before any
			// text is typed; getCheckedReason still refuses empty text.
			reportInputView.setOnFocusChangeListener((v, hasFocus) -> {
				if (hasFocus) {
					if (!stateView.isChecked()) {
						if (!checkedPositions.isEmpty()) {
							checkedPositions.clear();
						}
						checkedPositions.add(helper.getLayoutPosition());
						stateView.setChecked(true);

						submitView.setSelected(false);
						submitView.setEnabled(true);

						notifyDataSetChanged();

					}
				}
			});

			// The watcher is kept in the view's tag so a rebind can remove the old one; otherwise
			// a recycled EditText would collect one watcher per bind, and each would fire on every
			// change.
			Object oldWatcher = reportInputView.getTag();
			if (oldWatcher instanceof TextWatcher) {
				reportInputView.removeTextChangedListener((TextWatcher) oldWatcher);
			}
			TextWatcher inputWatcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The length test uses the raw text but inputText is stored trimmed: typing
					// only spaces enables submit, yet inputText is empty, so getCheckedReason
					// returns null.
					if (s.toString().length() > 0) {
						submitView.setSelected(false);
						submitView.setEnabled(true);
					} else {
						submitView.setSelected(true);
						submitView.setEnabled(false);
					}
					inputText = s.toString().trim();
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			};
			reportInputView.setTag(inputWatcher);
			reportInputView.addTextChangedListener(inputWatcher);
		}

		/**
		 * Works only when exactly one position is checked. For OTHER it requires non-empty
		 * inputText and writes it into the entity's attr, which changes the shared object in the
		 * activity's list. Example: the last row with text "spam" returns that entity with attr
		 * "spam".
		 */
		public TypeEntity getCheckedReason() {
			if (checkedPositions.size() == 1) {
				TypeEntity reasonEntity = reasons.get(checkedPositions.get(0));
				int reasonId = Integer.parseInt(reasonEntity.getTypeId());

				if (reasonId == BbsReportRequest.ReportReason.OTHER.getCode()) {
					if (TextUtils.isEmpty(inputText)) {
						ToastUtils.showToast(activity, "举报内容不能为空哦~");
						return null;
					}
					reasonEntity.setAttr(inputText);
				}

				return reasonEntity;
			}
			return null;
		}

		/**
		 * Copies into the adapter's own list, so a null or empty argument leaves the list empty;
		 * setList then refreshes the rows.
		 */
		public void setReasons(List<TypeEntity> reasons) {
			if (this.reasons == null) {
				this.reasons = new ArrayList<>();
			}
			this.reasons.clear();
			if (reasons != null && reasons.size() > 0) {
				this.reasons.addAll(reasons);
			}
			setList(this.reasons);
		}

	}
}
