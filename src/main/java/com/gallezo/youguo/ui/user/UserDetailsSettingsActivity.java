/*
 * Profile editing screen that loads the logged-in user's details from the server and lets the user
 * change the portrait, name and gender before saving them. A portrait goes through three steps in
 * order: the Matisse picker (opened only after the permission check), the system crop activity,
 * and compression. Each step's result comes back through onActivityResult, and cropPath carries
 * the crop's output file between cropImage and the crop result. The name comes from a reusable
 * dialog and the gender from a list dialog; both are held in fields until save. On save,
 * isPortraitChanged decides whether the compressed image is uploaded first; its returned id
 * replaces photoPath, and the edit request then sends name, portrait and gender, toasts and
 * finishes.
 */
package com.gallezo.youguo.ui.user;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import com.gyf.immersionbar.ImmersionBar;
import com.gallezo.youguo.BaseActivity;
import com.gallezo.youguo.R;
import com.gallezo.youguo.entity.common.ImageEntity;
import com.gallezo.youguo.entity.common.TypeEntity;
import com.gallezo.youguo.entity.user.UserInfoEntity;
import com.gallezo.youguo.manager.PermissionManager;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.manager.StorageManager;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.common.CommonUploadImageRsp;
import com.gallezo.youguo.response.user.UserInfoRsp;
import com.gallezo.youguo.cache.user.LoginUserDbUtils;
import com.gallezo.youguo.util.ImageLoadUtils;
import com.gallezo.youguo.util.LogController;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.util.FileUtil;
import com.gallezo.youguo.ui.user.username.UserNameDialog;
import com.gallezo.youguo.widget.YGTitleBar;
import com.gallezo.youguo.widget.ListDialog;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class UserDetailsSettingsActivity extends BaseActivity {

    private static final String TAG = "UserDetailsSettingsActivity";

    /**
     * The two request codes only have to differ so onActivityResult can tell the picker's result
     * from the crop's result.
     */
    private static final int REQUEST_PICK_IMAGE = 0X79;// 图片选择
    private static final int REQUEST_CROP_IMAGE = 0X24;// 图片裁剪

    /**
     * Prefix that turns an absolute local path into a file URI string, used both for the image
     * loader and for ImageEntity's image URL.
     */
    private static final String FILE_SCHEME = "file://";

    /**
     * Requested together before the picker opens; the camera is included because the picker offers
     * photo capture.
     */
    private String[] permissions = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private LinearLayout rootLayout;
    private YGTitleBar titleBar;
    private LinearLayout portraitLayout;
    private ImageView portraitView;
    private LinearLayout nameLayout;
    private TextView nameView;
    private LinearLayout sexLayout;
    private TextView sexView;
    private TextView saveView;

    /**
     * Created in initData, which onCreate calls after initView, so every request method runs only
     * after it exists.
     */
    private RequestManager apiService;
    private UserInfoEntity userInfo;
    /**
     * After a crop this is the compressed local file; after a successful upload it is replaced by
     * the server's image id. The edit request sends whichever value it holds, or null if no
     * portrait was picked.
     */
    private String photoPath;// 照片地址
    /**
     * Set after each crop and cleared only when an upload succeeds, so a failed or empty upload
     * makes the next save try the upload again.
     */
    private boolean isPortraitChanged;
    private String cropPath;// 裁剪中的图片地址

    /**
     * Both stay null until the user picks a value, and they are sent unchanged in the edit
     * request.
     */
    private String settingsUserName;
    private String settingsUserSex;

    private UserNameDialog userNameDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details_settings);

        LogController.logInfoWithTag(TAG, "onCreate()");

        // initView must run first because the user-details response fills the views that initView
        // looks up.
        initView();

        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or crop returns here, keeping the current portrait, photoPath and
        // flag as they were.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_PICK_IMAGE: {
                if (data == null) {
                    return;
                }
                // The picker allows only one selection, so only the first path is cropped; a null
                // or empty list crops nothing.
                List<String> mSelectedList = Matisse.obtainPathResult(data);
                if (mSelectedList != null && mSelectedList.size() > 0) {
                    cropImage(mSelectedList.get(0));
                }
                break;
            }
            case REQUEST_CROP_IMAGE: {
                // cropPath holds the file the crop was told to write, so compress that path. The
                // flag makes the next save upload the image before the profile edit.
                photoPath = FileUtil.compressPortraitImage(cropPath);
                isPortraitChanged = true;
                // Shows the local compressed file right away, before any upload takes place.
                ImageLoadUtils.displayRoundImage(portraitView, FILE_SCHEME + photoPath, R.mipmap.icon_user_default,
                        R.mipmap.icon_user_default);
                break;
            }
        }
    }

    //---------------------------------------------------初始化--------------------------------------------------

    private void initView() {
        LogController.logInfoWithTag(TAG, "initView()");

        rootLayout = (LinearLayout) findViewById(R.id.llUserDetailsSettingsRoot);

        initTitleBar();

        initImmersionBar();

        initUserPortraitView();

        initUserNameView();

        initUserSexView();

        initSaveView();
    }

    private void initData() {
        LogController.logInfoWithTag(TAG, "initData()");

        apiService = new RequestManager();

        // 请求用户个人信息
        requestUserDetails();
    }

    private void initTitleBar() {
        LogController.logInfoWithTag(TAG, "initTitleBar()");

        titleBar = (YGTitleBar) findViewById(R.id.titleBarUserDetailsSettings);

        titleBar.setTitleBarLeftImageView(R.mipmap.icon_all_back_black);

        titleBar.setTitleBarListener(new YGTitleBar.OnTitleBarClickListener() {
            @Override
            public void onLeftClick(Object tag) {
                finish();
            }

            @Override
            public void onRightClick(Object tag) {

            }
        });
    }

    private void initImmersionBar() {
        ImmersionBar.with(this).titleBar(titleBar).init();
    }

    private void initUserPortraitView() {
        LogController.logInfoWithTag(TAG, "initUserPortraitView()");
        portraitLayout = (LinearLayout) findViewById(R.id.llUserDetailsSettingsPortrait);
        portraitView = (ImageView) findViewById(R.id.imvUserDetailsSettingsPortrait);
        portraitView.setOnClickListener(view -> {
            onSettingsUserPortraitEvent();
        });
    }

    private void initUserNameView() {
        LogController.logInfoWithTag(TAG, "initUserNameView()");
        nameLayout = (LinearLayout) findViewById(R.id.llUserDetailsSettingsName);
        nameView = (TextView) findViewById(R.id.tvUserDetailsSettingsName);

        nameLayout.setOnClickListener(view -> {
            onSettingsUserNameEvent();
        });
    }

    private void initUserSexView() {
        LogController.logInfoWithTag(TAG, "initUserSexView()");
        sexLayout = (LinearLayout) findViewById(R.id.llUserDetailsSettingsSex);
        sexView = (TextView) findViewById(R.id.tvUserDetailsSettingsSex);

        // LinkedHashMap keeps insertion order for the dialog; the chosen entry's type id, not its
        // label, is what save sends as gender.
        LinkedHashMap<String, TypeEntity> genderHashMap = new LinkedHashMap<>();
        genderHashMap.put("男", new TypeEntity("1", "男", false, ""));
        genderHashMap.put("女", new TypeEntity("0", "女", false, ""));
        genderHashMap.put("保密", new TypeEntity("2", "保密", false, ""));

        sexLayout.setOnClickListener(view -> {
            openSexDialog(genderHashMap);
        });
    }

    private void initSaveView() {
        LogController.logInfoWithTag(TAG, "initSaveView()");
        saveView = (TextView) findViewById(R.id.tvUserDetailsSettingsSave);

        // （1）事件监听
        saveView.setOnClickListener(view -> {
            onSaveUserInfoEvent();
        });
    }

    //---------------------------------------------------事件--------------------------------------------------

    private void onSettingsUserPortraitEvent() {
        LogController.logInfoWithTag(TAG, "onSettingsUserPortraitEvent() ");
        // The picker opens only when the callback reports the permissions granted; a denial leaves
        // the screen unchanged.
        PermissionManager.getInstance().requestPermission(this, isGranted -> {
            if (isGranted) {
                openSelectPicture();
            }
        }, permissions);
    }

    private void onSettingsUserNameEvent() {
        LogController.logInfoWithTag(TAG, "onSettingsUserNameEvent() ");
        // The dialog is built once and reused, so later taps show the same instance with the same
        // listener.
        if (userNameDialog == null) {
            userNameDialog = new UserNameDialog(this);
            userNameDialog.setListener(new UserNameDialog.Listener() {
                @Override
                public void onConfirm(String content) {
                    // The new name is only kept locally; nothing reaches the server until save.
                    settingsUserName = content;
                    nameView.setText(settingsUserName);
                }

                @Override
                public void onCancel() {
                    userNameDialog.dismiss();
                }
            });
        }
        userNameDialog.showAtOffset(rootLayout, Gravity.BOTTOM | Gravity.START);
    }

    private void openSexDialog(LinkedHashMap<String, TypeEntity> genderHashMap) {
        LogController.logInfoWithTag(TAG, "onSettingsUserSexEvent() genderHashMap = " + genderHashMap);
        new ListDialog.Builder<TypeEntity>(this)
                .setCancelable(true)
                .setItems(genderHashMap, (position, item) -> {
                    // The label shown and the id stored both come from the same tapped item, so
                    // they cannot disagree.
                    sexView.setText(item.getTypeName());
                    settingsUserSex = item.getTypeId();
                })
                .create()
                .show();
    }

    private void onSaveUserInfoEvent() {
        LogController.logInfoWithTag(TAG, "onSaveUserInfoEvent()");

        // The upload has to come first because the edit request needs the server's image id; a
        // successful upload continues straight into requestUserInfoEdit.
        if (isPortraitChanged) {
            requestCommonUploadImage(photoPath);
        } else {
            requestUserInfoEdit();
        }
    }

    private void openSelectPicture() {
        LogController.logInfoWithTag(TAG, "openSelectPicture () ");
        // 选取照片
        Matisse.from(UserDetailsSettingsActivity.this)                //选择器
                .choose(MimeType.ofImage())                                  //查看全部图片
                .showSingleMediaType(true)                                              //只显示图片
                .capture(true)                                                 //拍照
                .captureStrategy(new CaptureStrategy(true, "com.gallezo.youguo.fileprovider"))  //拍照
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Zhihu)                                 //主题样式
                .imageEngine(new GlideEngine())                         //图片加载
                .forResult(REQUEST_PICK_IMAGE);                               //请求码
    }

    /**
     * The photoPath parameter shadows the field; it is the picked file, not the saved portrait.
     */
    private void cropImage(String photoPath) {
        // The crop reads the picked file and writes to a file of the same name in the app's
        // portrait folder, so the picked photo stays as it is. onActivityResult relies on this
        // field holding the output path when the crop result arrives.
        cropPath = StorageManager.getInstance().getPortraitImageFile(new File(photoPath).getName()).getAbsolutePath();
        // 裁剪
        File oldFile = new File(photoPath);
        // Creates the picked file's parent directory if needed.
        if (!oldFile.getParentFile().exists()) {
            oldFile.getParentFile().mkdirs();
        }
        Uri oldUri;
        Uri newUri;
        // Starts the system crop activity, whose reply comes back under REQUEST_CROP_IMAGE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果在Android7.0以上,使用FileProvider获取Uri
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            oldUri = FileProvider.getUriForFile(this, "com.gallezo.youguo.fileprovider", oldFile);
            // The output is a content address too, and the clip data carries the write grant to it.
            newUri = FileProvider.getUriForFile(this, "com.gallezo.youguo.fileprovider", new File(cropPath));
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, newUri));
        } else {    //否则使用Uri.fromFile(file)方法获取Uri
            oldUri = Uri.fromFile(oldFile);
            newUri = Uri.fromFile(new File(cropPath));
        }
        intent.setDataAndType(oldUri, "image/*");
        intent.putExtra("crop", "true");
        // An aspect of 1 to 1 asks the crop for a square portrait.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        // The crop writes its output to newUri, which points at cropPath, the file the crop result
        // then compresses.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, newUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); //no face detection
        startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }

    private ImageEntity buildImageEntity(String path) {
        ImageEntity imageEntity = new ImageEntity();
        if (!TextUtils.isEmpty(path)) {
            imageEntity.setDesc(path.substring(path.lastIndexOf(File.separator) + 1, path.length()));
            imageEntity.setImageUrl(FILE_SCHEME + path);
            imageEntity.setLocalPath(path);
        }
        return imageEntity;
    }

    private void refreshUserInfo(UserInfoEntity userInfoEntity) {
        LogController.logInfoWithTag(TAG, "refreshUserInfo() userInfoEntity = " + userInfoEntity);
        // With a null entity the views keep their layout defaults.
        if (userInfoEntity == null) {
            return;
        }
        // The server's portrait is loaded, with the default icon used both while loading and on
        // error.
        ImageLoadUtils.displayRoundImage(portraitView, userInfoEntity.getUserPortrait(),
                R.mipmap.icon_user_default, R.mipmap.icon_user_default);

        nameView.setText(userInfoEntity.getUserName());
        sexView.setText(userInfoEntity.getDisplayUserGender());
    }

    //------------------------------------------------请求-------------------------------------------------

    //---------------------------------------------【公共】---------------------------------------------

    /**
     * 【公共】上传图片
     */
    private void requestCommonUploadImage(String path) {
        LogController.logInfoWithTag(TAG, "requestCommonUploadImage() photoPath = " + path);
        ArrayList<ImageEntity> imageList = new ArrayList<>();
        // The list always holds exactly one image, and only the first entry of the response is
        // read.
        imageList.add(buildImageEntity(path));
        apiService.requestCommonUploadImage(0, imageList,
                new RequestManager.RequestCallback<CommonUploadImageRsp>() {

                    @Override
                    public void onCompleted() {
                        hideLoading();
                    }

                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onSuccess(ApiRequest request, ApiResult<CommonUploadImageRsp> result,
                                          boolean cache, Object tag) {
                        // A null result or an empty image list returns without saving, and
                        // isPortraitChanged stays true.
                        if (result == null) {
                            return;
                        }
                        CommonUploadImageRsp data = result.getData();
                        if (data == null || data.getImgList() == null || data.getImgList().size() <= 0) {
                            return;
                        }
                        // Swaps the local path for the server's id, so the edit sends the uploaded
                        // image, and clearing the flag keeps a later save from uploading again.
                        photoPath = data.getImgList().get(0).getFid();
                        isPortraitChanged = false;
                        requestUserInfoEdit();
                    }

                    @Override
                    public void onFailure(int code, int redirect, String msg, Object tag) {

                    }

                    @Override
                    public void onError(int code, String msg, Object tag) {

                    }

                });
    }

    //--------------------------------------------【个人信息】-------------------------------------------

    /**
     * 【个人信息】1.请求【个人信息】基本信息
     */
    private void requestUserDetails() {
        // Without a login no request is made and the views keep their layout defaults.
        if (!LoginUserDbUtils.getInstance().isLoggedIn()) {
            LogController.logInfoWithTag(TAG, "requestUserDetails() is failed , no login");
            return;
        }
        apiService.requestUserInfo("", new RequestManager.RequestCallback<UserInfoRsp>() {
            @Override
            public void onSuccess(ApiRequest request,
                                  ApiResult<UserInfoRsp> result,
                                  boolean cache,
                                  Object tag) {

                if (result == null) {
                    return;
                }
                // A response without data leaves the screen as it is.
                UserInfoRsp data = result.getData();
                if (data == null) {
                    return;
                }

                // The entity from the server fills the portrait, name and gender views through
                // refreshUserInfo.
                userInfo = data.getUserInfoEntity();

                refreshUserInfo(userInfo);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onFailure(int code, int redirect, String msg, Object tag) {

            }

            @Override
            public void onError(int code, String msg, Object tag) {

            }
        });
    }

    /**
     * 【个人信息】2.编辑【个人信息】
     */
    private void requestUserInfoEdit() {
        LogController.logInfoWithTag(TAG,
                "requestUserInfoEdit() mSettingsUserName = " + settingsUserName
                        + ", mPortraitPath = " + photoPath
                        + ", mSettingsUserSex = " + settingsUserSex);
        // Fields the user never changed go out as null, next to whatever values were chosen.
        apiService.requestUserInfoEdit(settingsUserName, photoPath, settingsUserSex, new RequestManager.RequestCallback() {
                    @Override
                    public void onSuccess(ApiRequest request,
                                          ApiResult result,
                                          boolean cache,
                                          Object tag) {
                        // On success the screen closes, so the edited values are seen only where
                        // the server's data is loaded again.
                        ToastUtils.showToast(UserDetailsSettingsActivity.this, "保存成功");
                        finish();
                    }

                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onCompleted() {
                        hideLoading();
                    }

                    @Override
                    public void onFailure(int code, int redirect, String msg, Object tag) {

                    }

                    @Override
                    public void onError(int code, String msg, Object tag) {

                    }
                }
        );
    }

}
