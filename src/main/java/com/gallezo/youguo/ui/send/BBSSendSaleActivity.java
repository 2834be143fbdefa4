/*
 * Lets the user compose a sale post with text, images from the picker, a sale platform (a bank or
 * a typed entry), a province/city and a start and end date, and optionally attach a topic.
 * onCreate binds the views first, then initData reads the group and topic from the intent, loads
 * platform options from the cache or the network, and loads the province and city lists. Each
 * picker stores its choice in a field or text view. submit validates the input, builds a
 * SaleEntity from those fields and passes it, with the image list, to the group-choice page.
 * Picked images and a chosen topic come back through onActivityResult under request codes 17 and
 * 18.
 */
package com.gallezo.youguo.ui.send;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.gallezo.youguo.entity.bbs.SaleEntity;
import com.gallezo.youguo.entity.bbs.TopicEntity;
import com.gallezo.youguo.entity.common.BankEntity;
import com.gallezo.youguo.entity.common.CityEntity;
import com.gallezo.youguo.entity.common.ImageEntity;
import com.gallezo.youguo.entity.common.ProvinceEntity;
import com.gallezo.youguo.entity.common.TypeEntity;
import com.gallezo.youguo.manager.PermissionManager;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.manager.UserCacheDbManager;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.common.CommonConfigRsp;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.DateUtils;
import com.gallezo.youguo.util.FileUtil;
import com.gallezo.youguo.util.CommonUtils;
import com.gallezo.youguo.util.CityDataUtils;
import com.gallezo.youguo.ui.send.view.BBSHorizontalAddImageLayout;
import com.gallezo.youguo.widget.SalePlatformPopup;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The screen for writing a sale post; every picker result is kept in its fields until submit reads
 * them.
 */
public class BBSSendSaleActivity extends BaseActivity {

    private static final String TAG = "BBSSendSaleActivity";

    /**
     * Intent extra keys read by readIntentData; the values must be a Serializable GroupEntity and
     * TopicEntity, because they are cast to those types.
     */
    public static final String GROUP_DATA = "groupData";
    public static final String TOPIC_DATA = "topicData";

    /**
     * Prepended to a compressed image's local path to form the URL stored in ImageEntity.
     */
    private static final String FILE_URI_PREFIX = "file://";

    /**
     * Request codes that route results in onActivityResult: 17 for the image picker, 18 for the
     * topic list page.
     */
    private static final int REQUEST_CODE_PICTURE = 17;
    private static final int REQUEST_CODE_TOPIC = 18;

    /**
     * Upper bound applied to the content EditText through an InputFilter.LengthFilter.
     */
    private static final int MAX_CONTENT_LENGTH = 10000;

    /**
     * Static, so the value is shared by every instance of this activity and outlives one screen; 0
     * means no date has been picked, and finish resets both to 0. Each value also bounds the other
     * date picker's range.
     */
    private static long startTimeMillis = 0;
    private static long endTimeMillis = 0;

    /**
     * Group passed in by the intent; it is forwarded unchanged to the group-choice page on submit
     * and may stay null.
     */
    private GroupEntity group;
    /**
     * Currently attached topic, or null; it is set from the intent or from the topic page result,
     * and cleared by the delete icon.
     */
    private TopicEntity topic;

    /**
     * Trimmed content captured by submit; buildSaleEntity reads it, so it is only current after
     * submit has run.
     */
    private String content;

    private TextView cancelText;
    private TextView nextText;
    private RelativeLayout titleBar;

    private LinearLayout platformLayout;
    private TextView platformText;
    private TextView locationText;
    private TextView startTimeText;
    private TextView endTimeText;

    private EditText contentEdit;
    private BBSHorizontalAddImageLayout imageLayout;

    /*选择话题*/
    private LinearLayout addTopicLayout;
    private LinearLayout topicInfoLayout;
    private TextView topicNameText;
    private ImageView topicDeleteImage;

    private SalePlatformPopup platformPopup;
    /**
     * Holds either a BankEntity or a TypeEntity chosen in the platform popup; submit refuses to
     * continue while it is null.
     */
    private Object selectedPlatform;
    private String pendingText;

    /**
     * Null until the location picker has been confirmed, and then passed as-is into the
     * SaleEntity.
     */
    private String provinceId;
    private String cityId;
    /**
     * Cap on images, used both as the image layout's max size and to work out how many more the
     * picker may select.
     */
    private final int maxImages = 9;

    /**
     * Requested together before the picker opens, because the picker allows camera capture as well
     * as gallery selection.
     */
    private String[] permissions = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Platform options given to the popup; filled from the cache or replaced by the network
     * config.
     */
    private ArrayList<BankEntity> banks = new ArrayList<>();
    private ArrayList<TypeEntity> types = new ArrayList<>();

    /**
     * Parallel lists: cities.get(i) holds the cities of provinces.get(i), which is how the
     * location picker links its two columns.
     */
    private ArrayList<ProvinceEntity> provinces = new ArrayList<>();
    private ArrayList<ArrayList<CityEntity>> cities = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Views must be bound before initData, because readIntentData calls showSelectedTopic,
        // which writes into the topic views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sale);
        initViews();
        initData();
    }

    /**
     * Uses the cached bank and platform-type lists when both lookups return non-null, even if they
     * are empty, and skips the network. If either is null, it falls back to fetchSaleOptions.
     */
    private void loadCachedData() {
        ArrayList<BankEntity> temp1 = UserCacheDbManager.getInstance().findAll(BankEntity.class,
                UserCacheDbManager.buildKey(BankEntity.TAG_SALE_BANK_LIST));
        ArrayList<TypeEntity> temp2 = UserCacheDbManager.getInstance().findAll(TypeEntity.class,
                UserCacheDbManager.buildKey("tag_sale_ecommerce_list"));

        if ((temp1 != null) && (temp2 != null)) {
            if (temp1 != null && !temp1.isEmpty()) {
                banks.addAll(temp1);
            }
            if (temp2 != null && !temp2.isEmpty()) {
                types.addAll(temp2);
            }
            return;
        }

        fetchSaleOptions();
    }

    private void bindPickerViews() {
        platformLayout = findViewById(R.id.llSendSalePlatform);
        platformText = findViewById(R.id.tvSendSalePlatform);
        locationText = findViewById(R.id.tvSendSaleLocation);
        startTimeText = findViewById(R.id.tvSendSaleStartTime);
        endTimeText = findViewById(R.id.tvSendSaleEndTime);

        // Hides the keyboard first so the popup is not covered by it.
        platformText.setOnClickListener(v -> {
            CommonUtils.hideSoftInput(BBSSendSaleActivity.this, contentEdit);
            showPlatformPicker();
        });

        locationText.setOnClickListener(v -> showLocationPicker());

        startTimeText.setOnClickListener(v -> {
            CommonUtils.hideSoftInput(BBSSendSaleActivity.this, contentEdit);
            // Start picker: its upper bound is the chosen end date, if there is one, and its lower
            // bound is left open.
            showDatePicker(1, startTimeText, 0, endTimeMillis);
        });

        endTimeText.setOnClickListener(v -> {
            // End picker: its lower bound is the chosen start date, if there is one, and its upper
            // bound is left open.
            showDatePicker(2, endTimeText, startTimeMillis, 0);
            CommonUtils.hideSoftInput(BBSSendSaleActivity.this, contentEdit);
        });
    }

    private void bindTitleBar() {
        titleBar = findViewById(R.id.titleBarSendSale);
        cancelText = findViewById(R.id.tvSendSaleCancel);
        nextText = findViewById(R.id.tvSendSaleNext);

        // Goes through the overridden finish, which also hides the keyboard and clears the static
        // dates.
        cancelText.setOnClickListener(v -> finish());

        nextText.setOnClickListener(v -> submit());
    }

    private void initViews() {
        bindTitleBar();

        // Needs titleBar, so it must run after bindTitleBar has found that view.
        initImmersionBar();

        bindPickerViews();

        bindContentViews();

        bindTopicViews();


    }

    /**
     * Checks run in order and stop at the first failure, each with a toast: the content is
     * non-empty, at least 10 characters after trimming, every image has finished uploading, and a
     * platform is chosen. The screen stays open after the navigation.
     */
    private void submit() {
        content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(this, "请输入内容");
            return;
        }

        // For example, "  hello  " trims to 5 characters and is rejected here, even though it
        // passed the empty check.
        if (content.length() < 10) {
            ToastUtils.showToast(this, "至少输入10个字");
            return;
        }
        if (!imageLayout.isAllUploaded()) {
            ToastUtils.showToast(this, "请耐心等待图片上传成功哦~");
            return;
        }

        if (selectedPlatform == null) {
            ToastUtils.showToast(this, "请选择优惠平台哦~");
            return;
        }

        SaleEntity saleEntity = buildSaleEntity();


        ArrayList<String> imageList = imageLayout.getImageList();

        // A missing topic is sent as an empty id string rather than null.
        PageNavigator.openBBSSendSaleChoiceGroupPage(this, saleEntity, imageList,
                (topic == null) ? "" : topic.getId(), group);
    }

    /**
     * Opens the image picker, limited to the slots left, and delivers its paths back under
     * REQUEST_CODE_PICTURE.
     */
    private void openPicturePicker() {
        LogController.debugWithTag(TAG, "openSelectPicture () ");

        if(imageLayout.isFull()){
            ToastUtils.showToast(this, "最多可选5张");
            return;
        }

        // For example, with 3 images already added, 9 - 3 = 6 more may be chosen in this round.
        int restCount = maxImages - imageLayout.getImageCount();
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(false)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "com.gallezo.youguo.fileprovider"))

                .maxSelectable(restCount)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Zhihu)
                .imageEngine(new GlideEngine())

                .forResult(REQUEST_CODE_PICTURE);

    }

    /**
     * Exactly one of the two layouts is visible: the topic name with its delete icon, or the
     * add-topic entry.
     */
    private void toggleTopicInfo(boolean isSelected) {
        if (isSelected) {
            topicInfoLayout.setVisibility(View.VISIBLE);
            addTopicLayout.setVisibility(View.GONE);
        } else {
            topicInfoLayout.setVisibility(View.GONE);
            addTopicLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the common config and overwrites banks and types, but only with non-empty lists. On
     * failure, error or an empty result the current lists stay as they are. Lists that arrive
     * after the popup has opened show up the next time it opens, because showPlatformPicker passes
     * the lists again each time.
     */
    private void fetchSaleOptions() {
        RequestManager client = new RequestManager();
        client.requestCommonConfig(new RequestManager.RequestCallback<CommonConfigRsp>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ApiRequest request, ApiResult<CommonConfigRsp> result, boolean isCache, Object args) {
                if (result == null || result.getData() == null) {
                    return;
                }
                CommonConfigRsp config = result.getData();
                ArrayList<BankEntity> temp1 = config.getBankList();
                if (temp1 != null && !temp1.isEmpty()) {
                    banks.clear();
                    banks.addAll(temp1);
                }

                ArrayList<TypeEntity> temp2 = config.getSalePlatform();
                if (temp2 != null && !temp2.isEmpty()) {
                    types.clear();
                    types.addAll(temp2);
                }
            }

            @Override
            public void onFailure(int responseCode, int code, String message, Object args) {

            }

            @Override
            public void onError(int error, String message, Object args) {

            }

            @Override
            public void onCompleted() {

            }

        });
    }

    /**
     * Does nothing when topic is null, so the add-topic entry set up in bindTopicViews stays
     * visible.
     */
    private void showSelectedTopic() {
        if (topic != null) {
            topicNameText.setText(topic.getName());
            toggleTopicInfo(true);
        }
    }

    /**
     * Builds a two-column province/city dialog on each call, shown at the bottom of the screen.
     * Confirming writes provinceId and cityId and shows the chosen name in locationText.
     */
    private void showLocationPicker() {
        LogController.debugWithTag(TAG, "showFilterLocation() ");

        // Created fresh with zeros on each call, so the dialog opens on the first province and its
        // first city.
        final int[] options1 = {0, 0};
        com.bigkoo.pickerview.view.OptionsPickerView pvOptions = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(this, (p1, p2, p3, v) -> {
            //返回的分别是各级别的选中位置

            ProvinceEntity provinceEntity = provinces.get(p1);
            provinceId = provinceEntity.getId().trim();


            // p2 indexes the city list of province p1, which relies on provinces and cities
            // staying parallel.
            ArrayList<CityEntity> cityEntities = cities.get(p1);
            CityEntity cityEntity = cityEntities.get(p2);
            cityId = cityEntity.getCityId().trim();

            // When the city entry's id equals the province id, the province name is shown instead
            // of the city name.
            if (provinceId.equals(cityId)) {
                locationText.setText(String.format("%s", provinceEntity.getName()));
            } else {
                locationText.setText(String.format("%s", cityEntity.getCityName()));
            }

            options1[0] = p1;
            options1[1] = p2;
        }).setTitleBgColor(this.getResources().getColor(R.color.color_ffffff))
                .setContentTextSize(18)
                .setSubCalSize(13)
                .setCancelColor(this.getResources().getColor(R.color.color_333333))
                .setSubmitColor(this.getResources().getColor(R.color.color_333333))
                .setSelectOptions(options1[0], options1[1])
                .setDividerColor(this.getResources().getColor(R.color.color_e6e6e6))
                .setLineSpacingMultiplier(2.3F)
                .setTypeface(Typeface.DEFAULT)
                .setTextColorOut(this.getResources().getColor(R.color.color_A9A9A9))
                .setTextColorCenter(this.getResources().getColor(R.color.color_333333))
                .isDialog(true).build();

        // With two lists, the picker shows two linked columns; there is no third column, so p3 in
        // the callback is not used.
        pvOptions.setPicker(provinces, cities);
        //设置弹窗背景颜色透明 和动画
        Dialog mDialog = pvOptions.getDialog();
        if (mDialog != null) {
            // The container is stretched to full width and anchored to the bottom, so the dialog
            // looks like a bottom sheet.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pvOptions.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                //修改动画样式
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);
                //改成Bottom,底部显示
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.setBackgroundDrawableResource(R.drawable.bg_location_selected_shape);
            }
        }
        pvOptions.show();
    }

    /**
     * type 1 writes startTimeMillis and type 2 writes endTimeMillis; any other value only updates
     * the text. The range defaults to 1900-01-01 through 2100-12-31 and narrows to any non-zero
     * bound passed in.
     */
    private void showDatePicker(int type, TextView textView, long startMillis, long endMillis) {
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        // The initial selection is today unless a bound is given. When both are non-zero, the end
        // bound wins because it is applied last. For example, the start picker opens on the chosen
        // end date.
        Calendar selectedCalendar = Calendar.getInstance();

        if (startMillis != 0) {
            startCalendar.setTimeInMillis(startMillis);
            selectedCalendar.setTimeInMillis(startMillis);
        } else {
            startCalendar.set(1900, Calendar.JANUARY, 1);
        }

        if (endMillis != 0) {
            endCalendar.setTimeInMillis(endMillis);
            selectedCalendar.setTimeInMillis(endMillis);
        } else {
            endCalendar.set(2100, Calendar.DECEMBER, 31);
        }

        // Only year, month and day columns are shown, and the picked date is formatted into
        // textView with DateUtils.formatDate.
        com.bigkoo.pickerview.view.TimePickerView timePickerView = new com.bigkoo.pickerview.builder.TimePickerBuilder(this, (date, v) -> {//选中事件回调

            if (type == 1) {
                startTimeMillis = date.getTime();
            } else if (type == 2) {
                endTimeMillis = date.getTime();
            }

            textView.setText(DateUtils.formatDate(date.getTime()));
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setContentTextSize(18)
                .setSubCalSize(13)
                .setTitleBgColor(this.getResources().getColor(R.color.color_ffffff))
                .setCancelColor(this.getResources().getColor(R.color.color_333333))
                .setSubmitColor(this.getResources().getColor(R.color.color_333333))
                .setDividerColor(this.getResources().getColor(R.color.color_e6e6e6))
                .setLineSpacingMultiplier(2.3F)
                .setTextColorOut(this.getResources().getColor(R.color.color_A9A9A9))
                .setTextColorCenter(this.getResources().getColor(R.color.color_333333))
                .isDialog(true)
                .setRangDate(startCalendar, endCalendar)
                .setDate(selectedCalendar)
                .build();

        Dialog mDialog = timePickerView.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            timePickerView.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                //修改动画样式
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);
                //改成Bottom,底部显示
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.setBackgroundDrawableResource(R.drawable.bg_location_selected_shape);
            }
        }
        timePickerView.show();
    }

    /**
     * The picker opens only when the permissions are granted; a denial just leaves the screen as
     * it is.
     */
    private void checkPermissionsThenPick() {
        CommonUtils.hideSoftInput(this, contentEdit);
        PermissionManager.getInstance().requestPermission(this, isGrant -> {
            if (isGrant) {
                openPicturePicker();
            }
        }, permissions);
    }

    private void bindTopicViews() {
        addTopicLayout = findViewById(R.id.llSendSaleAddTopic);
        topicInfoLayout = findViewById(R.id.llSendSaleTopicInfo);
        topicNameText = findViewById(R.id.tvSendSaleTopicName);
        topicDeleteImage = findViewById(R.id.imvSendSaleTopicDelete);

        // The topic page returns its choice under REQUEST_CODE_TOPIC and the extra
        // "selected_topic".
        addTopicLayout.setOnClickListener(v -> PageNavigator.openBBSTopicListPage(this, REQUEST_CODE_TOPIC, true));
        topicDeleteImage.setOnClickListener(v -> {
            topic = null;
            toggleTopicInfo(false);
        });

        //先隐藏
        toggleTopicInfo(false);
    }

    /**
     * Wires the image strip to the permission flow, caps the content length, and keeps the
     * EditText from taking focus until it is touched.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindContentViews() {
        contentEdit = findViewById(R.id.etSendSaleContent);
        imageLayout = findViewById(R.id.imgLayoutSendSale);

        imageLayout.setMaxSize(maxImages);
        imageLayout.setAddClickListener(this::checkPermissionsThenPick);

        // The EditText starts non-focusable so it does not take focus when the screen opens; the
        // touch listener makes it focusable on the first touch.
        contentEdit.setFocusable(false);
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_CONTENT_LENGTH)});

        // Returns false so the EditText still handles the touch itself (cursor, selection,
        // scrolling) after this listener runs.
        contentEdit.setOnTouchListener((view, motionEvent) -> {
            contentEdit.setFocusable(true);
            contentEdit.setFocusableInTouchMode(true);
            contentEdit.requestFocus();

            // 内容可滚动时，阻止父布局拦截触摸事件
            if (view.getId() == R.id.etSendSaleContent) {
                // While the text can scroll, the parent is told not to intercept touches until the
                // finger lifts, so a drag scrolls the text instead of the page.
                if (isEditTextScrollable(contentEdit)) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
            }
            return false;
        });
    }

    /**
     * Order matters: the intent is read first, and readIntentData may call finish, which stops
     * none of the later loads.
     */
    private void initData() {
        readIntentData();
        loadCachedData();
        loadAreaData();
    }

    private void readIntentData() {
        Intent intent = getIntent();
        // With no intent, the screen is closed at once, but the caller's remaining steps still
        // run.
        if (intent == null) {
            finish();
            return;
        }

        if (intent.hasExtra(GROUP_DATA)) {
            group = (GroupEntity) intent.getSerializableExtra(GROUP_DATA);
        }
        if (intent.hasExtra(TOPIC_DATA)) {
            topic = (TopicEntity) intent.getSerializableExtra(TOPIC_DATA);
        }
        showSelectedTopic();
    }
    
    /**
     * Hides the keyboard and resets the static date bounds, so the next instance's date pickers
     * start unbounded.
     */
    @Override
    public void finish() {
        super.finish();

        CommonUtils.hideSoftInput(this, contentEdit);

        startTimeMillis = 0;
        endTimeMillis = 0;
    }

    /**
     * The popup is created once and reused. Its listener and data are set again on each open, and
     * the current selection is passed in so it can be marked.
     */
    private void showPlatformPicker() {
            LogController.debugWithTag(TAG, "showSelectPlatform() ");
            if (platformPopup == null) {
                platformPopup = new SalePlatformPopup(this);
            }

            // selectedPlatform and the label are updated only for the two known entity types; any
            // other object is ignored.
            platformPopup.setOnItemSelectListener(entity -> {
                if(entity instanceof BankEntity){
                    BankEntity bank = (BankEntity) entity;
                    selectedPlatform = bank;

                    platformText.setText(bank.getBankName());
                }else if(entity instanceof TypeEntity){
                    TypeEntity type = (TypeEntity) entity;
                    selectedPlatform = type;

                    platformText.setText(type.getTypeName());
                }


            });
            platformPopup.setData(banks, types);
            platformPopup.showAtView(platformLayout,selectedPlatform);
    }

    private void initImmersionBar() {
        LogController.debugWithTag(TAG, "initImmersionBar ()");

        // Applies the immersion bar to titleBar, which ImmersionBar uses to handle the status bar
        // area for the title bar.
        ImmersionBar.with(this)
                .titleBar(titleBar)
                .init();
    }

    /**
     * Returns whether the text's layout is taller than the view's content area, judged from the
     * scroll offset.
     */
    private boolean isEditTextScrollable(EditText editText) {
        if (editText == null) {
            return false;
        }

        int offSet = editText.getScrollY();
        // The maximum scroll distance. For example, layout 800, view 500 and paddings 20 + 20 give
        // 800 - 500 + 40 = 340. Short text makes this negative, and then with offset 0 both tests
        // fail and the result is false.
        int scrollY = editText.getLayout().getHeight() - editText.getHeight()
                + editText.getCompoundPaddingTop() + editText.getCompoundPaddingBottom();

        if (scrollY == 0) {
            return false;
        } else {
            // With scrollY 340, offset 0 gives 0 < 339 (true), and offset 340 gives 340 > 0
            // (true).
            return offSet > 0 || offSet < scrollY - 1;
        }
    }

    /**
     * Copies the content, the platform, the dates and the location into a new SaleEntity.
     */
    private SaleEntity buildSaleEntity() {
        SaleEntity saleEntity = new SaleEntity();
        saleEntity.setContent(content);

        if(selectedPlatform != null){
            if(selectedPlatform instanceof BankEntity){
                BankEntity bankEntity = (BankEntity) selectedPlatform;

                saleEntity.setPlatformName(bankEntity.getBankName());
                saleEntity.setPlatformId(bankEntity.getBankId());

                // The bank type (or the type's attr below) must be a numeric string, otherwise
                // Integer.parseInt throws NumberFormatException here.
                int type = Integer.parseInt(bankEntity.getBankType());
                saleEntity.setPlatformType(type);

            }else if(selectedPlatform instanceof TypeEntity){
                TypeEntity typeEntity = (TypeEntity) selectedPlatform;

                saleEntity.setPlatformName(typeEntity.getTypeName());
                saleEntity.setPlatformId(typeEntity.getTypeId());

                int type = Integer.parseInt(typeEntity.getAttr());
                saleEntity.setPlatformType(type);
            }
        }

        String startTime = startTimeText.getText().toString().trim();
        String endTime = endTimeText.getText().toString().trim();

        // When only one date is filled, the other copies it, so a single chosen day becomes a
        // one-day range. When both are empty, both empty strings go to the parser.
        if(TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)){
            startTime = endTime;
        }else if(TextUtils.isEmpty(endTime) && !TextUtils.isEmpty(startTime)){
            endTime = startTime;
        }

        saleEntity.setStartTime(DateUtils.parseDateToMillis(startTime));
        saleEntity.setEndTime(DateUtils.parseDateToMillis(endTime));
        saleEntity.setProvinceId(provinceId);
        saleEntity.setCityId(cityId);

        LogController.debugWithTag(TAG, "createSaleEntity() saleEntity = " + saleEntity.toString());

        return saleEntity;
    }


    /**
     * Replaces both fields with the lists from CityDataUtils; the clear calls act on the lists
     * held before.
     */
    private void loadAreaData() {
        provinces.clear();
        cities.clear();

        provinces = CityDataUtils.getInstance().getProvinceList();
        cities = CityDataUtils.getInstance().getCityList();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are dropped, so an unfinished pick or topic choice leaves the current
        // state unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_PICTURE:
                if (data == null) {
                    return;
                }
                List<String> obtainPath = Matisse.obtainPathResult(data);

                if (obtainPath == null || obtainPath.size() <= 0) {
                    return;
                }

                for (int i = 0; i < obtainPath.size(); i++) {
                    String mPhotoPath = obtainPath.get(i);

                    if (TextUtils.isEmpty(mPhotoPath)) {
                        LogController.warnWithTag(TAG, "未找到图片路径！");
                        continue;
                    }

                    String compressPath = FileUtil.compressImage(mPhotoPath);
                    ImageEntity imageEntity = new ImageEntity();
                    // The text after the last separator, for example "/sdcard/DCIM/a.jpg" gives
                    // "a.jpg".
                    imageEntity.setDesc(mPhotoPath.substring(mPhotoPath.lastIndexOf(File.separator) + 1, mPhotoPath.length()));
                    imageEntity.setImageUrl(FILE_URI_PREFIX + compressPath);
                    imageEntity.setLocalPath(compressPath);

                    imageLayout.addImage(imageEntity);
                }
                break;
            case REQUEST_CODE_TOPIC:
                if(data == null){
                    return;
                }
                // Replaces the current topic only when the extra is present; a null result keeps
                // the previous topic.
                topic = (TopicEntity) data.getSerializableExtra("selected_topic");
                if(topic == null) {
                    return;
                }

                LogController.debugWithTag(TAG, "onActivityResult() mBBSTopicEntity = " + topic.toString());
                showSelectedTopic();
                break;
            default:
                break;
        }
    }
}
