/*
 * Shows a "page not found" screen for a URI that the app could not handle. The URI comes from an
 * intent string extra keyed by this class's canonical name. onCreate builds the title bar, the
 * status bar styling and the empty view. It then reads the URI and reports it to analytics.
 */
package com.gallezo.youguo.ui.setting

import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout
import com.gyf.immersionbar.ImmersionBar
import com.gallezo.youguo.BaseActivity
import com.gallezo.youguo.R
import com.gallezo.youguo.manager.AnalyticsManager
import com.gallezo.youguo.util.LogController
import com.gallezo.youguo.widget.EmptyView
import com.gallezo.youguo.widget.YGTitleBar
import android.view.View

class WAKErrorActivity : BaseActivity() {
    private val TAG = "WAKErrorActivity"
    private var mTitleBar: YGTitleBar? = null
    private var mEmptyView: EmptyView? = null
    private var mUri: Uri? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wakerror)
        initView()
        initData()
        // Must follow initData, because it reads mUri, which is only set there.
        AnalyticsManager.getInstance().onWakError(
            this,
            mUri!!.toString(),
            mUri!!.path
        )
    }

    private fun initData() {
        initIntent()
    }

    /**
     * The extra must be present; otherwise mUri stays null and the non-null assertion in the log
     * line throws.
     */
    private fun initIntent() {
        var intent = getIntent()
        if (intent.hasExtra(WAKErrorActivity::class.java.canonicalName)) {
            mUri = Uri.parse(intent.getStringExtra(WAKErrorActivity::class.java.canonicalName))
        }
        LogController.logInfoWithTag(TAG, "mUri = $mUri, getPath = ${mUri!!.path}")
    }

    private fun initTitleBar() {
        /**titleBar区初始化*/
        mTitleBar = findViewById(R.id.titleBarWakError)
        mTitleBar!!.setTitleBarTitle("页面找不到了")
        mTitleBar!!.setTitleBarLeftImageView(R.mipmap.icon_all_back_black)
        mTitleBar!!.setTitleBarListener(object : YGTitleBar.OnTitleBarClickListener {
            override fun onLeftClick(v: Any?) {
                finish()
            }

            override fun onRightClick(v: Any?) {}
        })
    }

    /**
     * Needs mTitleBar, so it runs after initTitleBar; ImmersionBar pads the status bar area around
     * the title bar.
     */
    private fun initImmersionBar() {
        ImmersionBar.with(this)
            .titleBar(mTitleBar)
            .init()
    }

    private fun initEmptyView() {
        val llWakError = findViewById<LinearLayout>(R.id.llWakError)
        // Clears the layout before the empty view is added, so the container holds only that view.
        llWakError.removeAllViews()
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        llWakError.addView(getEmptyView(EmptyView.TYPE_NO_CONTENT, "页面找不到啦", false), params)
    }

    /**
     * Reuses the existing view's builder to apply type and content. guideShow is not passed on.
     */
    private fun getEmptyView(type: Int, content: String, guideShow: Boolean): View {
        if (mEmptyView == null) {
            mEmptyView = EmptyView.Builder(this)
                .build()
        }
        mEmptyView = mEmptyView!!.getEmptyViewBuilder()
            .setType(type)
            .setContent(content)
            .build()
        return mEmptyView!!
    }

    private fun initView() {
        initTitleBar()
        initImmersionBar()
        initEmptyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
