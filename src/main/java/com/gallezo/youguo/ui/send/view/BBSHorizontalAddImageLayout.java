/*
 * Shows picked images in a three-column grid with an add cell, uploads each image as soon as it is
 * added, and tracks upload state by file name. images holds the real entries plus, while below
 * maxSize, a trailing null placeholder. The adapter draws that null as the add button and each
 * real entry with a loading, done or retry overlay. addImage records the uploading state and
 * starts a request; its callbacks store the returned fid and mark the image done or failed. The
 * owning screen reads isAllUploaded and getImageList before submitting, and removeImage drops both
 * an entry and its state.
 */
package com.gallezo.youguo.ui.send.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gallezo.youguo.R;
import com.gallezo.youguo.entity.ImageBrowserEntity;
import com.gallezo.youguo.entity.common.ImageEntity;
import com.gallezo.youguo.manager.RequestManager;
import com.gallezo.youguo.api.ApiRequest;
import com.gallezo.youguo.net.result.ApiResult;
import com.gallezo.youguo.response.common.CommonUploadImageRsp;
import com.gallezo.youguo.util.ImageLoadUtils;
import com.gallezo.youguo.util.PageNavigator;
import com.gallezo.youguo.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class BBSHorizontalAddImageLayout extends LinearLayout {
    private static final String TAG = "BBSHorizontalImagePostLayout";

    private View rootView;
    private RecyclerView recyclerView;
    private ImageAdapter adapter;
    private AddClickListener addClickListener;
    private final int limit = 9;
    /**
     * Number of real images that makes the layout full; setMaxSize changes it.
     */
    private int maxSize = 9;
    /**
     * Source list that setItems copies into the adapter and then writes back. While the add cell
     * is shown, its last slot is null.
     */
    private ArrayList<ImageEntity> images = new ArrayList<>();
    /**
     * State is keyed by file name, so two images with the same file name share one entry.
     */
    private HashMap<String, Integer> uploadStatus = new HashMap<>();
    private static final int STATE_UPLOADING = 0;
    private static final int STATE_DONE = 1;
    private static final int STATE_FAILED = 2;

    public interface AddClickListener {
        /**
         * 监听添加按钮被点击事件
         */
        void onAddClick();
    }

    /**
     * Keeps its own items list, handed to the base adapter at construction and refilled on each
     * setItems call.
     */
    class ImageAdapter extends BaseQuickAdapter<ImageEntity, BaseViewHolder> {
        private List<ImageEntity> items;
        private Activity activity;

        public ImageAdapter(Activity activity) {
            super(R.layout.view_bbs_send_horizontal_add_image_item);
            this.items = new ArrayList<>();
            this.activity = activity;
            this.setNewInstance(items);
        }

        @Override
        protected void convert(BaseViewHolder helper, ImageEntity entity) {
            RelativeLayout uploadRoot = helper.getView(R.id.rlAddImageUploadImageRoot);
            LinearLayout addRoot = helper.getView(R.id.llAddImageRoot);
            RelativeLayout uploadBg = helper.getView(R.id.rlAddImageUploadLoadingBg);
            ImageView loadingView = helper.getView(R.id.imvAddImageUploadProgress);
            ImageView imgView = helper.getView(R.id.imvAddImageUploadImage);
            ImageView deleteView = helper.getView(R.id.imvAddImageDelete);
            LinearLayout retryLayout = helper.getView(R.id.llAddImageUploadRetry);
            ImageView retryView = helper.getView(R.id.imvAddImageUploadRetry);

            // Keeps the loading animation running on every bind, even when its background is
            // hidden.
            Drawable drawable = loadingView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable uploadAnim = (AnimationDrawable) drawable;
                if (!uploadAnim.isRunning()) {
                    uploadAnim.start();
                }
            }

            // A null entry becomes the add cell only while the layout is not full.
            if (!isFull() && entity == null) {
                addRoot.setVisibility(View.VISIBLE);
                uploadRoot.setVisibility(View.GONE);
            } else {
                addRoot.setVisibility(View.GONE);
                uploadRoot.setVisibility(View.VISIBLE);
            }
            addRoot.setOnClickListener(v -> {
                if (addClickListener != null) {
                    addClickListener.onAddClick();
                }
            });
            if (entity == null) {
                return;
            }
            // The state is read for every non-null entity, keyed by its file name. addImage puts
            // an entry there before the upload starts; an image without one is drawn as is.
            Integer state = uploadStatus.get(entity.getFileName());
            if (state != null) {
                if (STATE_UPLOADING == state) {
                    uploadBg.setVisibility(VISIBLE);
                    retryLayout.setVisibility(GONE);
                } else if (STATE_DONE == state) {
                    uploadBg.setVisibility(GONE);
                    retryLayout.setVisibility(GONE);
                } else if (STATE_FAILED == state) {
                    uploadBg.setVisibility(GONE);
                    retryLayout.setVisibility(VISIBLE);
                }
            }

            ImageLoadUtils.displayImage(imgView, entity.getImageUrl());

            imgView.setOnClickListener(v -> {
                openImageBrowser(entity);
            });
            // Retry resets this image to uploading and sends it again; the upload callbacks then
            // redraw the grid.
            retryView.setOnClickListener(v -> {
                uploadBg.setVisibility(VISIBLE);
                retryLayout.setVisibility(GONE);
                uploadStatus.put(entity.getFileName(), STATE_UPLOADING);
                uploadImage(entity);
            });
            deleteView.setOnClickListener(v -> {
                removeImage(entity);
            });
        }

        /**
         * Copies entities, drops the last entry when full, then writes the result back into images
         * so both lists match. For example, adding a 9th image with maxSize 9 gives 10 entries (9
         * images plus null). isFull is true because 10 > 9, so the trailing null is removed.
         */
        public void setItems(List<ImageEntity> entities) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.clear();
            if (entities != null && entities.size() > 0) {
                items.addAll(entities);
            }
            if (isFull()) {
                items.remove(items.size() - 1);
            }
            images.clear();
            images.addAll(items);
            setList(items);
        }
    }


    public BBSHorizontalAddImageLayout(Context context) {
        super(context);
        initView();
    }

    public BBSHorizontalAddImageLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BBSHorizontalAddImageLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Only called when images is empty or has just been rebuilt without a placeholder, so at most
     * one null ends the list.
     */
    private void ensureAddPlaceholder() {
        if (!isFull()) {
            images.add(null);
        }
    }

    /**
     * Returns a copy without the trailing placeholder. A list of one entry or fewer comes back
     * empty, which covers a lone placeholder.
     */
    private ArrayList<ImageEntity> getImageEntities() {
        ArrayList<ImageEntity> entities = new ArrayList<>();
        entities.addAll(images);

        int ln = entities.size() - 1;
        if (ln <= 0) {
            entities.clear();
            return entities;
        }
        if (entities.get(ln) == null) {
            entities.remove(ln);
        }
        return entities;
    }

    /**
     * The context must be an Activity, since it is cast for the adapter. The grid starts with only
     * the placeholder, so an add cell shows at once.
     */
    private void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_bbs_send_horizontal_add_image, null);
        rootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        recyclerView = rootView.findViewById(R.id.rvAddImageList);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new ImageAdapter((Activity) getContext());
        recyclerView.setAdapter(adapter);
        int padding = CommonUtils.dip2px(getContext(), 10.0f);
        rootView.setPadding(padding, padding, padding, padding);
        setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        addView(rootView);
        ensureAddPlaceholder();
        adapter.setItems(images);
    }

    /**
     * Finds the image's index by file name, with the last match winning. The browser receives the
     * list without the placeholder.
     */
    private void openImageBrowser(ImageEntity imageEntity) {
        ArrayList<ImageEntity> list = getImageEntities();

        if (list == null || imageEntity == null) {
            return;
        }
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            ImageEntity image = list.get(i);
            if (imageEntity.getFileName().equals(image.getFileName())) {
                index = i;
            }
        }
        if (index >= 0 && index < list.size()) {
            ImageBrowserEntity entity = new ImageBrowserEntity();
            entity.setCurrentPosition(index);
            entity.setImageList(list);
            PageNavigator.openImagePreviewPage(getContext(), entity);
        }
    }

    /**
     * Sends one image per request. The response is matched back to an image by the file name it
     * returns, not by this entity.
     */
    private void uploadImage(ImageEntity entity) {
        new RequestManager().requestCommonUploadImage(1, new ArrayList(Arrays.asList(entity)),
                new RequestManager.RequestCallback<CommonUploadImageRsp>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onSuccess(ApiRequest apiRequest, ApiResult<CommonUploadImageRsp> apiResult, boolean fromCache, Object tag) {
                        if (apiResult == null) {
                            return;
                        }
                        CommonUploadImageRsp rsp = apiResult.getData();
                        if (rsp == null || rsp.getImgList() == null || rsp.getImgList().isEmpty()) {
                            return;
                        }

                        // Only the first returned image is used, since one was sent.
                        String fid = rsp.getImgList().get(0).getFid();
                        String fileName = rsp.getImgList().get(0).getFileName();

                        for (int i = 0; i < images.size(); i++) {
                            ImageEntity entity = images.get(i);
                            // 列表末尾可能是添加按钮的空占位
                            if (entity != null && entity.getFileName().equals(fileName)) {
                                entity.setFid(fid);
                                uploadStatus.put(entity.getFileName(), STATE_DONE);
                                // Stops at the first match after redrawing, so that image's
                                // loading overlay is hidden.
                                adapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }

                    @Override
                    public void onError(int i, String s, Object tag) {

                    }

                    @Override
                    public void onFailure(int errorCode, int operationCode, String errorTip, Object tag) {
                        // A failed request marks only the image it carried as failed. It then
                        // shows retry, and isAllUploaded returns false.
                        for (ImageEntity image : images) {
                            if (image == null || !image.getFileName().equals(entity.getFileName())) {
                                continue;
                            }
                            uploadStatus.put(image.getFileName(), STATE_FAILED);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Returns fids only when every upload is done, and an empty list otherwise. Images with no fid
     * are left out.
     */
    public ArrayList<String> getImageList() {
        ArrayList<String> fidList = new ArrayList<>();
        if (!isAllUploaded()) {
            return fidList;
        }
        ArrayList<ImageEntity> entities = getImageEntities();
        for (ImageEntity entity : entities) {
            String fid = entity.getFid();
            if (!TextUtils.isEmpty(fid)) {
                fidList.add(fid);
            }
        }
        return fidList;
    }

    public boolean addImage(ImageEntity imageEntity) {
        // Creates the placeholder for an empty list, so the new image can be inserted before it at
        // size - 1.
        if (images.isEmpty()) {
            ensureAddPlaceholder();
        }

        if (!isFull()) {
            String url = imageEntity.getImageUrl();
            if (url.toLowerCase().startsWith("file://")) {
                String lowerCase = url.replaceFirst("file:////", "");
                String fileName = new File(lowerCase).getName();
                imageEntity.setFileName(fileName);
            }
            images.add(images.size() - 1, imageEntity);
            // State is set before the upload starts, so isAllUploaded already reports false while
            // the request runs.
            uploadStatus.put(imageEntity.getFileName(), STATE_UPLOADING);
            adapter.setItems(images);
            uploadImage(imageEntity);
            return true;
        }
        return false;
    }

    public int getImageCount() {
        // Leaves out the placeholder while not full: [a, b, null] gives 2, and a full list of 9
        // images gives 9.
        return isFull() ? images.size() : images.size() - 1;
    }

    /**
     * A null list also counts as full, which blocks adding.
     */
    public boolean isFull() {
        // Full at maxSize images, with or without the trailing placeholder still in the list.
        return images == null || images.size() > maxSize
                || (images.size() == maxSize && images.get(maxSize - 1) != null);
    }

    /**
     * Skips empty keys. Any uploading or failed entry makes this false, and an empty map, as with
     * no images, gives true.
     */
    public boolean isAllUploaded() {
        if (uploadStatus != null) {
            Set<String> keySet = uploadStatus.keySet();
            for (String key : keySet) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                if (STATE_DONE == uploadStatus.get(key)) {
                    continue;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds images from the copy without the placeholder, removes the file's state and adds the
     * add cell again. Removing from a full list therefore shows the add button again.
     */
    public void removeImage(ImageEntity imageEntity) {
        ArrayList<ImageEntity> entities = getImageEntities();
        if (entities == null || imageEntity == null) {
            return;
        }
        int index = -1;
        String key = "";
        for (int i = 0; i < entities.size(); i++) {
            ImageEntity image = entities.get(i);
            if (imageEntity.getFileName().equals(image.getFileName())) {
                key = imageEntity.getFileName();
                index = i;
            }
        }
        if (index >= 0 && index < entities.size()) {
            entities.remove(index);
            uploadStatus.remove(key);
            images.clear();
            images.addAll(entities);
            ensureAddPlaceholder();
            adapter.setItems(images);
        }
    }

    public void setAddClickListener(AddClickListener addClickListener) {
        this.addClickListener = addClickListener;
    }

    /**
     * Sizes of zero or less are ignored, so the previous cap stays.
     */
    public void setMaxSize(int size) {
        if (size > 0) {
            this.maxSize = size;
        }
    }
}
