/*
 * Shows the app's version and runs an update check when the screen opens, using one lazily created
 * UpgradeManager for every later check. onCreate sets the layout, then builds the title bar,
 * status bar and views, then fills the version text and starts the first check. While firstCheck
 * is true, the update callback shows its dialog even when no update exists; tapping the
 * latest-version row clears it, so later checks with no update show a toast instead. Each callback
 * writes the newest version name and the update tip's visibility. Logo taps go through a Handler
 * that counts them.
 */
package com.gallezo.youguo.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.gallezo.youguo.BaseActivity;
import com.gallezo.youguo.R;
import com.gallezo.youguo.YGApplication;
import com.gallezo.youguo.entity.common.VersionUpdateEntity;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.manager.UpgradeManager;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.widget.YGDialog;
import com.gallezo.youguo.widget.YGTitleBar;

public class AboutActivity extends BaseActivity {

	private static final String TAG = "AboutActivity";

	// UI
	private YGTitleBar titleBar;
	private ImageView logoView;
	private TextView versionView;
	private LinearLayout latestVersionLayout;
	private TextView latestVersionView;
	private TextView updateTipView;

	private RequestManager apiClient = null;
	private UpgradeManager updateChecker = null;
	/**
	 * Stays true for the check started by onCreate and for checks after returning from settings,
	 * until the first tap on the latest-version row sets it false for good.
	 */
	private boolean firstCheck = true;

	/**
	 * Reset to 0 on the fifth tap, so the build toast appears on taps 5, 10, 15 and so on.
	 */
	private int logoClickCount = 0;
	private static final int MSG_LOGO_CLICK = 257;
	/**
	 * Created while the activity is constructed on the main thread, so tap messages are handled
	 * there in order.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_LOGO_CLICK) {
				logoClickCount++;
				if (logoClickCount == 5) {
					logoClickCount = 0;
					ToastUtils.showToast(AboutActivity.this, YGApplication.getInstance().getChannel() + " build " + YGApplication.getInstance().getVersionCode());
				}
			}
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle  savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the init calls, which all look up views in this layout.
		setContentView(R.layout.activity_about);
		apiClient = new RequestManager();
		initTitleBar();
		// Runs after initTitleBar because it passes titleBar, which is null until then.
		initImmersionBar();
		initViews();
		initData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		LogController.logInfoWithTag(TAG, "onResume()");
	}
	@Override
	protected void onPause() {
		super.onPause();
		LogController.logInfoWithTag(TAG, "onPause()");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogController.logInfoWithTag(TAG, "onDestroy()");
	}

    private void initTitleBar() {
	    titleBar = this.findViewById(R.id.titleBarAbout);
        titleBar.setTitleBarLeftImageView(R.mipmap.icon_all_back_black);
	    titleBar.setTitleBarBottomLineShowState(true);
        titleBar.setTitleBarTitle("关于我们");
        titleBar.setTitleBarListener(new YGTitleBar.OnTitleBarClickListener() {
            @Override
            public void onLeftClick(Object o) {
                AboutActivity.this.finish();
            }
            @Override
            public void onRightClick(Object o) {

            }
        });
    }

	private void initViews() {
		logoView = this.findViewById(R.id.imgAboutLogo);
		versionView = this.findViewById(R.id.tvAboutVerison);
		latestVersionLayout = this.findViewById(R.id.llAboutVerisonNewest);
		latestVersionView = this.findViewById(R.id.tvAboutVerisonNewest);
		updateTipView = this.findViewById(R.id.tvAboutVerisonTipUpdate);

		latestVersionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From here on, a check with no update and a non-empty message toasts the message
				// instead of opening the dialog.
				firstCheck = false;
				checkUpdate();
			}
		});

		logoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(MSG_LOGO_CLICK);
			}
		});
	}

	private void initData() {
		showVersionInfo();
		checkUpdate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coming back from the unknown-sources settings runs the update check again with the existing checker.
		if (requestCode == UpgradeManager.REQUEST_CODE_UNKNOWN_SOURCES) {
			checkUpdate();
		}
	}

	private void showVersionInfo() {
		// This field shows the version name. Debug builds also append the version code and the host
		// type name.
		versionView.setText(YGApplication.getInstance().getVersionName());
		if (YGApplication.getInstance().isDebug()) {
			versionView.append(" build "+YGApplication.getInstance().getVersionCode());
			versionView.append("," + YGApplication.getInstance().getHostType().name());
		}
	}

	/**
	 * The checker and its callback are built once, so row taps and returns from settings reuse the
	 * same instance and only call its checkUpdate again.
	 */
	private void checkUpdate() {
		if (updateChecker == null) {
			updateChecker = new UpgradeManager(this, true, new UpgradeManager.UpdateCallback() {
				@Override
				public void onUpdateResult(boolean hasUpdate, String text, YGDialog ygDialog, Object data) {
					// Example: a manual tap, no update and the text non-empty with a
					// VersionUpdateEntity shows a toast; the same result with String data shows
					// nothing.
					if (hasUpdate || firstCheck || TextUtils.isEmpty(text)) {
						// Skips the dialog when the result arrives after the screen has begun
						// closing.
						if (ygDialog != null && !isFinishing()) {
							ygDialog.show();
						}
					} else {
						if (data instanceof VersionUpdateEntity) {
							ToastUtils.showToast(AboutActivity.this, text);
						}
					}

					//apk版本号
					if (data != null) {
						if (data instanceof VersionUpdateEntity) {
							String version = ((VersionUpdateEntity) data).getVersionName();
							latestVersionView.setText(version);
							// INVISIBLE rather than GONE keeps the tip's space in the row, so the
							// layout does not shift.
							updateTipView.setVisibility(hasUpdate ? View.VISIBLE : View.INVISIBLE);
						} else if (data instanceof String) {
							String version = (String)data;
							// An empty String keeps the previously shown version, but the tip
							// visibility is still updated.
							if (!TextUtils.isEmpty(version)) {
								latestVersionView.setText(version);
							}
							updateTipView.setVisibility(hasUpdate ? View.VISIBLE : View.INVISIBLE);
						}
					}
				}
			});
		}
		updateChecker.checkUpdate();
	}
    private void initImmersionBar() {
        ImmersionBar.with(this).titleBar(titleBar).init();
    }
}
