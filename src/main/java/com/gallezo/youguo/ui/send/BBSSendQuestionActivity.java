/*
 * Lets a user either post a new question or answer an existing one, with the mode chosen from the
 * launching intent. onCreate builds the views, and then parseIntent reads the group, topic and
 * question extras, sets pageState and fills the title bar and topic row. Images come from the
 * Matisse picker once runtime permissions are granted; they are compressed and added to the
 * horizontal image layout. A topic comes back from the topic list page. submit checks the inputs,
 * then either hands the new question to the group choice page or sends the answer and, on success,
 * opens the result page and posts insert events.
 */
package com.gallezo.youguo.ui.send;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputFilter;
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
import com.gallezo.youguo.entity.bbs.QuestionEntity;
import com.gallezo.youguo.entity.bbs.ThreadEntity;
import com.gallezo.youguo.entity.bbs.TopicEntity;
import com.gallezo.youguo.entity.common.ImageEntity;
import com.gallezo.youguo.manager.EventManager;
import com.gallezo.youguo.manager.PermissionManager;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.event.EventEntity;
import com.gallezo.youguo.event.EventType;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.send.SendThreadRsp;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.FileUtil;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.ui.send.view.BBSHorizontalAddImageLayout;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Form state lives in fields. parseIntent fills group, mBBSTopicEntity, question, qid and title.
 * submit overwrites title and content from the inputs. requestSendAnswer sets groupIds and reads
 * it again in its success callback.
 */
public class BBSSendQuestionActivity extends BaseActivity
{
    private static final String TAG = "BBSSendQuestionActivity";

    public static final String KEY_GROUP_DATA = "groupData";

    public static final String KEY_TOPIC_DATA = "topicData";

    public static final String KEY_QUESTION_DATA = "send_question_data";

    /**
     * The two request codes let onActivityResult tell a picker result apart from a topic-list
     * result.
     */
    private static final int REQUEST_PICK_IMAGE = 0x11;

    private static final int REQUEST_PICK_TOPIC = 0x12;

    private static final String SCHEME_FILE = "file://";

    private static final int MAX_TITLE_LENGTH = 40;

    /**
     * Used in submit as the lower bound for both a new question's title and an answer's content.
     */
    private static final int MIN_CONTENT_LENGTH = 10;

    /**
     * Applied as a LengthFilter on the content input, so typed or pasted text is cut off at this
     * many characters.
     */
    private static final int MAX_CONTENT_LENGTH = 100000;

    private RelativeLayout mTitleBarRelativeLayout;

    private TextView mTextViewTitle;

    private TextView mTextViewCancel;

    private TextView mTextViewNext;

    private EditText mEditTextTitle;

    private EditText mEditTextContent;

    private BBSHorizontalAddImageLayout mBBSImagesLayout;
    // question
    private LinearLayout mQuestionAddTopicLinearLayout, mTopicItmeLinearLayout;

    private TextView mTopicNameTextView;

    private ImageView mTopicDeleteImageView;

    private TopicEntity mBBSTopicEntity;

    private RequestManager requestManager;

    private final static int EDIT_QUESTION_MODE = 0;

    private final static int NEW_QUESTION_MODE = 1;

    /**
     * Passed to the image layout as its size limit and used in openImagePicker to work out how
     * many more images may be picked.
     */
    private final int maxImageCount = 9;

    /**
     * Requested together before the picker opens; the picker opens only when the callback reports
     * the grant.
     */
    private String[] needPermissions = new String[] { Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

    private GroupEntity group;

    private QuestionEntity question;

    private String title;

    private String content;

    private String qid;

    private String groupIds;

    private int pageState = 0;// 0回答问题，1发问，默认回答问题

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_question);
        initViews();
        initData();
    }

    private void initViews()
    {
        // The title bar views must be found before initImmersionBar, which uses
        // mTitleBarRelativeLayout. initViews also has to run before initData, because parseIntent
        // writes into these views.
        initTitleBar();
        initImmersionBar();
        initInputViews();
        // question tag
        initTopicViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initInputViews()
    {
        mEditTextTitle = (EditText)findViewById(R.id.etSendQuestionTitle);
        mEditTextContent = (EditText)findViewById(R.id.etSendQuestionContent);
        mBBSImagesLayout = (BBSHorizontalAddImageLayout)findViewById(R.id.imgLayoutSendQuestion);
        mBBSImagesLayout.setMaxSize(maxImageCount);
        // Tapping the add slot of the image layout starts the permission-then-picker flow.
        mBBSImagesLayout.setAddClickListener(() -> BBSSendQuestionActivity.this.requestPermissionsAndPick());
        // 文本输入框内滚动
        mEditTextContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_CONTENT_LENGTH) });
        // While the content can scroll, the parent is told not to intercept, so a vertical drag
        // scrolls the EditText instead of the enclosing container. The lock is released on
        // ACTION_UP. Returning false leaves normal EditText touch handling, such as the cursor and
        // selection, intact.
        mEditTextContent.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                switch (view.getId())
                {
                    case R.id.etSendQuestionContent:
                        if (canScrollText(mEditTextContent))
                        {
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                            if (event.getAction() == MotionEvent.ACTION_UP)
                            {
                                view.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        }
                }
                return false;
            }
        });
    }

    private void requestPermissionsAndPick()
    {
        // The keyboard is hidden before the permission dialog or picker covers the page.
        CommonUtils.hideSoftInput(this, mEditTextContent);
        PermissionManager.getInstance()
                .requestPermission(BBSSendQuestionActivity.this, grant ->
                {
                    if (grant)
                    {
                        openImagePicker();
                    }
                }, needPermissions);
    }

    private void initData()
    {
        // The request manager is created here and used only later, by requestSendAnswer.
        requestManager = new RequestManager();
        parseIntent();
    }

    private void parseIntent()
    {
        Intent intent = getIntent();
        // A null intent returns before pageState and the title bar are set, so pageState keeps its
        // initial 0 and the title views keep their layout values.
        if (intent == null) return;
        if (intent.hasExtra(KEY_GROUP_DATA))
        {
            group = (GroupEntity)intent.getSerializableExtra(KEY_GROUP_DATA);
        }
        if (intent.hasExtra(KEY_TOPIC_DATA))
        {
            mBBSTopicEntity = (TopicEntity)intent.getSerializableExtra(KEY_TOPIC_DATA);
        }
        if (intent.hasExtra(KEY_QUESTION_DATA))
        {
            question = (QuestionEntity)intent.getSerializableExtra(KEY_QUESTION_DATA);
            if (question != null)
            {
                // Only qid and title are copied out. The question object itself is kept, for its
                // group list in answer mode and for reuse by buildQuestionEntity.
                qid = question.getQid();
                title = question.getTitle();
            }
        }
        // Answer mode (EDIT_QUESTION_MODE, 0) applies only when the intent carries a question with
        // a non-empty qid; with no extra, a null question or an empty qid, the page asks a new
        // question (NEW_QUESTION_MODE, 1). This must run after the extras are read and before
        // refreshTitleState, which reads pageState and title.
        this.pageState = TextUtils.isEmpty(qid) ? NEW_QUESTION_MODE : EDIT_QUESTION_MODE;
        refreshTitleState();
        // This only shows a topic that arrived with the intent. Without one, the row stays in the
        // hidden state set by initTopicViews.
        refreshTopicView();
    }

    private void initTopicViews()
    {
        mQuestionAddTopicLinearLayout = (LinearLayout)findViewById(R.id.llSendQuestionAddTopic);
        mTopicItmeLinearLayout = (LinearLayout)findViewById(R.id.llSendQuestionTopicInfo);
        mTopicNameTextView = (TextView)findViewById(R.id.tvSendQuestionTopicName);
        mTopicDeleteImageView = (ImageView)findViewById(R.id.imvSendQuestionTopicDelete);

        // Opens the topic list for a result under REQUEST_PICK_TOPIC; the chosen topic is read
        // back in onActivityResult.
        mQuestionAddTopicLinearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 选话题
                PageNavigator.openBBSTopicListPage(BBSSendQuestionActivity.this, REQUEST_PICK_TOPIC, true);
            }
        });

        mTopicDeleteImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing the field makes both submit paths send an empty topic id "".
                mBBSTopicEntity = null;
                setTopicVisible(false);
            }
        });
        // The page starts with the add-topic row shown and the selected-topic row hidden.
        setTopicVisible(false);
    }

    private void initTitleBar()
    {
        mTitleBarRelativeLayout = (RelativeLayout)findViewById(R.id.titleBarSendQuestion);
        mTextViewTitle = (TextView)findViewById(R.id.tvSendQuestionTitle);
        mTextViewCancel = (TextView)findViewById(R.id.tvSendQuestionCancel);
        mTextViewNext = (TextView)findViewById(R.id.tvSendQuestionNext);
        mTextViewCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Goes through the overridden finish, which also hides the keyboard.
                finish();
            }
        });
        mTextViewNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submit();
            }
        });
    }

    private void submit()
    {
        // The trimmed values are stored in fields because buildQuestionEntity and
        // requestSendAnswer read them later.
        title = mEditTextTitle.getText().toString().trim();
        content = mEditTextContent.getText().toString().trim();
        // This check runs before the mode branch, so neither path can go on while an image upload
        // is still pending.
        if (!mBBSImagesLayout.isAllUploaded())
        {
            ToastUtils.showToast(this, "请耐心等待图片上传成功哦~");
            return;
        }
        if (pageState == NEW_QUESTION_MODE)
        {
            // 新发布问题
            if (TextUtils.isEmpty(title))
            {
                ToastUtils.showToast(this, "请输入问题");
                return;
            }
            // Length is counted after trimming, so a title of 10 to 40 characters passes. For
            // example, 9 characters fail here and 41 fail at the next check.
            if (title.length() < MIN_CONTENT_LENGTH)
            {
                ToastUtils.showToast(this, "问题标题至少输入10个字");
                return;
            }
            if (title.length() > MAX_TITLE_LENGTH)
            {
                ToastUtils.showToast(this, "问题标题最多40个汉字");
                return;
            }
            // Content is not checked in this mode, so an empty description is passed on as it is.
            QuestionEntity questionEntity = buildQuestionEntity();
            ArrayList<String> imageList = mBBSImagesLayout.getImageList();
            PageNavigator.openBBSSendQuestionChoiceGroupPage(BBSSendQuestionActivity.this, questionEntity,
                    imageList, mBBSTopicEntity == null ? "" : mBBSTopicEntity.getId(), group);
        }
        else
        {
            // 回复问题
            if (TextUtils.isEmpty(content) || content.length() < MIN_CONTENT_LENGTH)
            {
                ToastUtils.showToast(BBSSendQuestionActivity.this, "至少输入10个字");
                return;
            }
            // In answer mode the title comes from the read-only title input that refreshTitleState
            // filled, trimmed again by submit.
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(qid))
            {
                ToastUtils.showToast(this, "问题不能为空哦~");
                return;
            }
            // 发布回答
            requestSendAnswer();
        }
    }

    private void refreshTitleState()
    {
        LogController.debugWithTag(TAG, "refreshTitleState() mPageState = " + this.pageState);
        // In answer mode the question title is shown but made non-focusable so it cannot be
        // edited. New-question mode clears the title input and makes it editable.
        if (pageState == EDIT_QUESTION_MODE)
        {
            // 回答问题模式，问题标题不可编辑
            mTextViewTitle.setText("发布回答");
            mTextViewNext.setText("发布");
            mEditTextTitle.setText(title);
            mEditTextTitle.setFocusable(false);
            mEditTextContent.setHint("至少输入10个字");
        }
        else
        {
            mTextViewTitle.setText("发布问答");
            mTextViewNext.setText("下一步");
            mEditTextTitle.setText("");
            mEditTextTitle.setFocusable(true);
            mEditTextContent.setHint("对问题进行补充说明，方便更快获得解答（选填）");
        }
    }

    private void refreshTopicView()
    {
        // This only ever shows the topic row. Hiding it is left to setTopicVisible(false) in the
        // delete handler and in initTopicViews.
        if (mBBSTopicEntity != null)
        {
            mTopicNameTextView.setText(mBBSTopicEntity.getName());
            setTopicVisible(true);
        }
    }

    private void openImagePicker()
    {
        LogController.debugWithTag(TAG, "openSelectPicture () ");
        // The picker opens only when the layout is not full. The selectable count is the
        // remainder, e.g. with 4 images already added, max = 9 - 4 = 5.
        if (mBBSImagesLayout.isFull())
        {
            ToastUtils.showToast(BBSSendQuestionActivity.this, "最多可选+" + maxImageCount + "张");
            return;
        }
        int max = maxImageCount - mBBSImagesLayout.getImageCount();
        // capture(true) with a CaptureStrategy on the app file provider authority adds a camera
        // option, which is why CAMERA is among the requested permissions. The selection comes back
        // under REQUEST_PICK_IMAGE.
        Matisse.from(BBSSendQuestionActivity.this).choose(MimeType.ofImage()).countable(false).capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.gallezo.youguo.fileprovider")).maxSelectable(max).restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f).theme(R.style.Matisse_Zhihu).imageEngine(new GlideEngine())
                .forResult(REQUEST_PICK_IMAGE);
    }

    private void setTopicVisible(boolean visible)
    {
        // The selected-topic row and the add-topic row are kept mutually exclusive: exactly one of
        // them is visible.
        if (visible)
        {
            // 显示话题
            mTopicItmeLinearLayout.setVisibility(View.VISIBLE);
            mQuestionAddTopicLinearLayout.setVisibility(View.GONE);
        }
        else
        {
            // 显示未选择话题
            mTopicItmeLinearLayout.setVisibility(View.GONE);
            mQuestionAddTopicLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    private void requestSendAnswer()
    {
        LogController.debugWithTag(TAG, "requestSendAnswer() ");
        // The question is expected to be non-null here, since answer mode needs a qid read from
        // it. groupIds is kept in a field so the success callback can pass it to the result page.
        groupIds = joinGroupIds(question.getGroupList());
        requestManager.requestSendThread(title, content, mBBSTopicEntity == null ? "" : mBBSTopicEntity.getId(),
                qid, 3, groupIds, mBBSImagesLayout.getImageList(), "", 0, 0L, 0L,
                "", "", new RequestManager.RequestCallback<SendThreadRsp>()
                {
                    @Override
                    public void onSuccess(ApiRequest request, ApiResult<SendThreadRsp> response,
                            boolean bCachedRet, Object rspObj)
                    {
                        // The activity finishes first but is still used as the context for opening
                        // the result page.
                        finish();
                        ThreadEntity threadEntity = response.getData().getThreadEntity();
                        PageNavigator.openBBSSendResultPage(BBSSendQuestionActivity.this, threadEntity.getTid(), qid,
                                groupIds, 4);
                        // One insert event is posted per group gid of the question, then one more
                        // keyed by the topic id, or "" when no topic is set.
                        for (GroupEntity groupEntity : question.getGroupList())
                        {
                            EventManager.post(new EventEntity<ThreadEntity>(ThreadEntity.class, EventType.INSER,
                                    threadEntity, groupEntity.getGid()));
                        }
                        EventManager.post(new EventEntity<ThreadEntity>(ThreadEntity.class, EventType.INSER,
                                threadEntity, mBBSTopicEntity == null ? "" : mBBSTopicEntity.getId()));
                    }

                    @Override
                    public void onFailure(int requestId, int code, String msg, Object rspObj)
                    {
                        // The toast shows the code in brackets before the message, e.g. code 500
                        // with msg "busy" gives "[500]busy".
                        ToastUtils.showToast(BBSSendQuestionActivity.this, "[" + code + "]" + msg);
                    }

                    @Override
                    public void onCompleted()
                    {
                        mTextViewNext.setEnabled(true);
                    }

                    @Override
                    public void onStart()
                    {
                        // Next stays disabled while the request runs so repeated taps cannot send
                        // the answer twice. onCompleted turns it back on.
                        mTextViewNext.setEnabled(false);
                    }

                    @Override
                    public void onError(int requestId, String message, Object rspObj)
                    {
                    }

                });
    }

    @Override
    public void finish()
    {
        // The keyboard is hidden through the content input after the base finish. Cancel, a
        // successful answer and picking an image all go through here.
        super.finish();
        CommonUtils.hideSoftInput(this, mEditTextContent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or topic page is ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode)
        {
            case REQUEST_PICK_IMAGE:
                if (data != null)
                {
                    List<String> pathList = Matisse.obtainPathResult(data);
                    if (pathList != null && pathList.size() > 0)
                    {
                        for (int i = 0; i < pathList.size(); i++)
                        {
                            String path = pathList.get(i);
                            if (!TextUtils.isEmpty(path))
                            {
                                // The compressed file's path feeds both the image URL and the
                                // local path. Only the description uses the original path.
                                String compressPath = FileUtil.compressImage(path);
                                // 拼装ImageEntity
                                ImageEntity imageEntity = new ImageEntity();
                                // The description is the file name after the last separator, e.g.
                                // "/sdcard/DCIM/a.jpg" gives "a.jpg". With no separator,
                                // lastIndexOf gives -1, so the whole path is kept.
                                imageEntity.setDesc(path.substring(path.lastIndexOf(File.separator) + 1, path.length()));
                                imageEntity.setImageUrl(SCHEME_FILE + compressPath);
                                imageEntity.setLocalPath(compressPath);
                                mBBSImagesLayout.addImage(imageEntity);
                            }
                            else
                            {
                                LogController.warnWithTag(TAG, "未找到图片路径！");
                            }
                        }
                    }
                }
                break;
            case REQUEST_PICK_TOPIC:
                if (data == null) break;
                // The result is read from the "selected_topic" extra. When it is null, the method
                // returns without refreshing the topic row.
                mBBSTopicEntity = (TopicEntity)data.getSerializableExtra("selected_topic");
                if (mBBSTopicEntity == null) break;
                LogController.debugWithTag(TAG, "onActivityResult() mBBSTopicEntity = " + mBBSTopicEntity.toString());
                refreshTopicView();
                break;
        }
    }

    // 内容高度超出可视区域时允许输入框自身滚动
    private boolean canScrollText(EditText editText)
    {
        if (editText == null) return false;
        // maxOffset is the text layout height minus the visible inner height. For example, with
        // text of 800 px and a 500 px view with 20 px padding at the top and bottom, maxOffset =
        // 800 - 460 = 340. At offset 0, 0 < 339 holds, so the text can scroll. When the text fits,
        // maxOffset is zero or negative and the method returns false.
        int offset = editText.getScrollY();
        int maxOffset = editText.getLayout().getHeight() - (editText.getHeight() - editText.getCompoundPaddingTop()
                - editText.getCompoundPaddingBottom());
        if (maxOffset == 0) return false;

        return (offset > 0) || (offset < maxOffset - 1);
    }

    private QuestionEntity buildQuestionEntity()
    {
        // A question received through the intent is reused, so its other fields carry over to the
        // group choice page. Otherwise a fresh entity is created.
        if (question == null) question = new QuestionEntity();
        question.setTitle(title);
        question.setDesc(content);
        return question;
    }

    private String joinGroupIds(List<GroupEntity> groupList)
    {
        StringBuilder stringBuilder = new StringBuilder();
        // An empty list gives "". Otherwise the gids are joined with commas and no trailing comma,
        // e.g. gids 3 and 7 give "3,7".
        if (groupList.isEmpty()) return stringBuilder.toString();
        for (int index = 0; index < groupList.size(); index++)
        {
            GroupEntity groupEntity = groupList.get(index);
            stringBuilder.append(groupEntity.getGid());
            if (index != groupList.size() - 1)
            {
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

    private void initImmersionBar()
    {
        LogController.debugWithTag(TAG, "initImmersionBar ()");
        // The title bar layout is handed to ImmersionBar so that it is laid out clear of the
        // status bar.
        ImmersionBar.with(this).titleBar(mTitleBarRelativeLayout).init();
    }
}
