/*
 * Lets the user write a forum post, attach images and optionally pick a topic, then passes all of
 * it to a page that chooses a group. onCreate builds the views first and then reads the intent
 * extras, so a topic passed in can be shown on the topic row. Images come from the Matisse picker
 * after a permission request. They are compressed and handed to BBSHorizontalAddImageLayout, which
 * uploads them and tracks their state. A topic picked later returns through onActivityResult.
 * submitThread checks the text and that every upload is finished before it sends the text, image
 * ids, topic id and group onward.
 */
package com.gallezo.youguo.ui.send;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Layout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import com.gyf.immersionbar.ImmersionBar;
import com.gallezo.youguo.BaseActivity;
import com.gallezo.youguo.R;
import com.gallezo.youguo.entity.bbs.GroupEntity;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.bbs.TopicEntity;
import com.gallezo.youguo.entity.common.ImageEntity;
import com.gallezo.youguo.manager.PermissionManager;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.FileUtil;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.ui.send.view.BBSHorizontalAddImageLayout;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BBSSendThreadActivity extends BaseActivity {
    private static final String TAG = "BBSSendThreadActivity";

    /**
     * Intent extra keys. readIntentExtras casts their values to GroupEntity and TopicEntity, so
     * callers must put serializable objects of those types.
     */
    public static final String EXTRA_GROUP_DATA = "groupData";
    public static final String EXTRA_TOPIC_DATA = "topicData";

    /**
     * onActivityResult switches on these codes to tell a picker result from a topic list result.
     */
    private static final int REQUEST_PICK_IMAGE = 17;
    private static final int REQUEST_PICK_TOPIC = 18;

    // 最多10000个字符
    private static final int MAX_TEXT_LENGTH = 10000;
    /**
     * Prepended to the compressed file path to form the image URL; the layout later takes the file
     * name back out of that URL.
     */
    private static final String FILE_PREFIX = "file://";

    private RelativeLayout titleBar;
    private TextView cancelButton;
    private TextView nextButton;
    private EditText contentEditText;
    private BBSHorizontalAddImageLayout imageLayout;
    private LinearLayout addTopicLayout;
    private LinearLayout topicInfoLayout;
    private TextView topicNameView;
    private ImageView topicDeleteView;

    private GroupEntity group;
    private TopicEntity topic;
    private String content;

    /**
     * Image cap. It is passed to the layout through setMaxSize and is also used to work out how
     * many more images the picker may return.
     */
    private final int maxImages = 9;

    /**
     * All three are requested together before the picker opens, since the picker can also take a
     * photo with the camera.
     */
    private String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};


    /**
     * Stores the trimmed text in content, which buildThreadEntity later copies. The checks run in
     * order, so empty text gets a different message than short text. The next page opens only
     * after all of them pass.
     */
    private void submitThread() {
        content = contentEditText.getText().toString().trim();

        // 检测发帖条件
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(this, "请输入内容");
            return;
        }

        // Counts UTF-16 chars after trimming. For example, nine characters fail and ten pass,
        // whether they are letters or Chinese characters.
        if (content.length() < 10) {
            ToastUtils.showToast(this, "至少输入10个字");
            return;
        }
        // Blocks the post while any image is still uploading or has failed, because the layout
        // counts both states as not uploaded.
        if (!imageLayout.isAllUploaded()) {
            ToastUtils.showToast(this, "请耐心等待图片上传成功哦~");
            return;
        }

        // 选择版块页面
        ThreadEntity threadEntity = buildThreadEntity();
        ArrayList<String> imgList = imageLayout.getImageList();
        // An empty string stands for no topic. group stays null when the extra was absent.
        PageNavigator.openBBSSendThreadChoiceGroupPage(this, threadEntity, imgList, topic == null ? "" : topic.getId(), group);
    }

    private void openPictureSelector() {
        LogController.logInfoWithTag(TAG, "openSelectPicture () ");
        // Keeps the picker from opening with a selection limit of zero or less.
        if (imageLayout.isFull()) {
            ToastUtils.showToast(this, "最多可选5张");
            return;
        }

        // 打开选择图片
        int maxSelectNum = maxImages - imageLayout.getImageCount();
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(false)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.gallezo.youguo.fileprovider"))
                .maxSelectable(maxSelectNum)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Zhihu)
                .imageEngine(new GlideEngine())
                .forResult(REQUEST_PICK_IMAGE);
    }

    /**
     * Shows either the chosen topic row or the add-topic row, never both at once.
     */
    private void setTopicViewVisible(boolean visible) {
        if (visible) {
            topicInfoLayout.setVisibility(View.VISIBLE);
            addTopicLayout.setVisibility(View.GONE);
        } else {
            topicInfoLayout.setVisibility(View.GONE);
            addTopicLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only switches to the topic row when a topic is set; the delete button handles going back to
     * the add row.
     */
    private void refreshTopicView() {
        if (topic != null) {
            topicNameView.setText(topic.getName());
            setTopicViewVisible(true);
        }
    }

    /**
     * Hides the keyboard first. The picker opens only when the permission callback reports true;
     * otherwise nothing happens.
     */
    private void requestPermissionAndPick() {
        CommonUtils.hideSoftInput(this, contentEditText);
        PermissionManager.getInstance().requestPermission(this,
                result -> {
                    if (result) {
                        openPictureSelector();
                    }
                },
                permissions);
    }

    private void initImmersionBar() {
        LogController.logInfoWithTag(TAG, "initImmersionBar ()");
        ImmersionBar.with(this)
                .statusBarView(titleBar)
                .init();
    }

    /**
     * Scroll range is the layout height minus the box height inside the compound padding. For
     * example, 800px of text in a 500px box with 20px top and bottom padding gives 800 - 460 =
     * 340. A zero range returns false, and a negative range (text shorter than the box) also
     * returns false while scrollY is 0.
     */
    private boolean canScrollEditText(EditText editText) {
        if (editText == null) {
            return false;
        }
        int scrollY = editText.getScrollY();
        Layout layout = editText.getLayout();
        int scrollRange = layout.getHeight() - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
        if (scrollRange == 0) {
            return false;
        }
        return scrollY > 0 || scrollY < scrollRange - 1;
    }

    /**
     * Must run after submitThread has set content. Only the text goes in here; images and topic
     * are passed to the next page separately.
     */
    private ThreadEntity buildThreadEntity() {
        ThreadEntity threadEntity = new ThreadEntity();
        threadEntity.setContent(content);
        return threadEntity;
    }

    // 初始化话题视图
    private void initTopicViews() {
        addTopicLayout = findViewById(R.id.llSendThreadAddTopic);
        topicInfoLayout = findViewById(R.id.llSendThreadTopicInfo);
        topicNameView = findViewById(R.id.tvSendThreadTopicName);
        topicDeleteView = findViewById(R.id.imvSendThreadTopicDelete);

        // Both rows open the topic list for a result, so tapping a chosen topic lets the user
        // replace it.
        addTopicLayout.setOnClickListener(v -> {
            PageNavigator.openBBSTopicListPage(this, REQUEST_PICK_TOPIC, true);
        });
        topicInfoLayout.setOnClickListener(v -> {
            PageNavigator.openBBSTopicListPage(this, REQUEST_PICK_TOPIC, true);
        });
        // Clears only the local topic, so submitThread then sends an empty topic id.
        topicDeleteView.setOnClickListener(v -> {
            topic = null;
            setTopicViewVisible(false);
        });
        // Starts on the add row; readIntentExtras runs after initViews and switches rows if a
        // topic was passed in.
        setTopicViewVisible(false);
    }

    // 初始化内容布局
    @SuppressLint("ClickableViewAccessibility")
    private void initContentViews() {
        contentEditText = findViewById(R.id.etSendThreadContent);
        imageLayout = findViewById(R.id.imgLayoutSendThread);
        // The layout uses the same cap as the picker limit, so the two counts agree.
        imageLayout.setMaxSize(maxImages);
        imageLayout.setAddClickListener(this::requestPermissionAndPick);

        // Input past 10000 chars, whether typed or pasted, is cut off.
        contentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TEXT_LENGTH)});
        // Lets the text box scroll inside a scrolling parent. While the text can scroll, the
        // parent is told not to take the gesture, and it is released again when the finger lifts.
        // Returning false leaves normal touch handling to the EditText.
        contentEditText.setOnTouchListener((v, event) -> {
            if (v.getId() == R.id.etSendThreadContent) {
                if (canScrollEditText(contentEditText)) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
            }
            return false;
        });
    }

    private void initData() {
        readIntentExtras();
    }

    /**
     * A missing intent closes the screen. Missing extras leave group and topic null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        if (intent.hasExtra(EXTRA_GROUP_DATA)) {
            group = (GroupEntity) intent.getSerializableExtra(EXTRA_GROUP_DATA);
        }
        if (intent.hasExtra(EXTRA_TOPIC_DATA)) {
            topic = (TopicEntity) intent.getSerializableExtra(EXTRA_TOPIC_DATA);
        }
        refreshTopicView();
    }

    // 初始化顶部条
    private void initTitleBar() {
        titleBar = findViewById(R.id.titleBarSendThread);
        cancelButton = findViewById(R.id.tvSendThreadCancel);
        nextButton = findViewById(R.id.tvSendThreadNext);

        cancelButton.setOnClickListener(v -> {
            finish();
        });
        nextButton.setOnClickListener(v -> {
            submitThread();
        });
    }

    /**
     * Order matters: the title bar view must be found before initImmersionBar uses it, and the
     * topic views must exist before initData calls refreshTopicView.
     */
    private void initViews() {
        initTitleBar();
        initImmersionBar();
        initContentViews();
        initTopicViews();
    }

    /**
     * Hides the keyboard on every close, including the cancel button and the missing-intent path.
     */
    @Override
    public void finish() {
        super.finish();
        CommonUtils.hideSoftInput(this, contentEditText);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results for either request are ignored, so the current images and topic stay
        // as they are.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_PICK_IMAGE: {
                if (data == null) {
                    break;
                }

                // Each picked path is compressed and wrapped. desc is the original name after the
                // last separator, so /a/b/IMG_1.jpg gives IMG_1.jpg, while the URL and local path
                // point at the compressed file.
                List<String> localMediaList = Matisse.obtainPathResult(data);
                if (localMediaList != null && localMediaList.size() > 0) {
                    for (int i = 0; i < localMediaList.size(); i++) {
                        String path = localMediaList.get(i);
                        if (!TextUtils.isEmpty(path)) {
                            String filePath = FileUtil.compressImage(path);
                            ImageEntity entity = new ImageEntity();
                            entity.setDesc(path.substring(path.lastIndexOf(File.separator) + 1, path.length()));
                            entity.setImageUrl(FILE_PREFIX + filePath);
                            entity.setLocalPath(filePath);
                            // addImage starts the upload at once. It returns false and adds
                            // nothing when the layout is already full.
                            imageLayout.addImage(entity);
                        } else {
                            LogController.warnWithTag(TAG, "未找到图片路径！");
                        }
                    }
                }
                break;
            }
            case REQUEST_PICK_TOPIC: {
                if (data == null) {
                    break;
                }
                // The topic list returns its choice under this key.
                topic = (TopicEntity) data.getSerializableExtra("selected_topic");
                if (topic == null) {
                    break;
                }
                LogController.logInfoWithTag(TAG, "onActivityResult() mBBSTopicEntity = " + topic.toString());
                refreshTopicView();
                break;
            }
        }
    }



    /**
     * Views are built before initData so that readIntentExtras can update the topic row.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_thread);
        initViews();
        initData();
    }
}
