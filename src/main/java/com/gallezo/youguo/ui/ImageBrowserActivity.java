/*
 * Full-screen image pager that opens from a serialized ImageBrowserEntity extra. onCreate reads
 * the entity and finishes at once when it is absent; otherwise it loads the bar animations,
 * initViews wires the widgets, and loadData fills the pager and picks the BBS or NORMAL toolbar
 * layout. Each page inflates a zoomable PhotoView and loads its image through ImageLoadUtils, and
 * every successful result goes into imageCache keyed by URL. Page changes keep currentPosition and
 * currentImage in step. The download button uses them after storage permission is granted, and the
 * result reaches the user as a toast through the handler.
 */
package com.gallezo.youguo.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.gallezo.youguo.BaseActivity;
import com.gallezo.youguo.R;
import com.gallezo.youguo.entity.ImageBrowserEntity;
import com.gallezo.youguo.entity.common.ImageEntity;
import com.gallezo.youguo.manager.AnalyticsManager;
import com.gallezo.youguo.manager.PermissionManager;
import com.gallezo.youguo.manager.StorageManager;
import com.gallezo.youguo.util.FileUtil;
import com.gallezo.youguo.util.ImageLoadUtils;
import com.gallezo.youguo.util.Md5Utils;
import com.gallezo.youguo.util.ToastUtils;
import com.gallezo.youguo.widget.ZoomViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片浏览器
 */
public class ImageBrowserActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ImageBrowserActivity";
    /**
     * Message codes that saveImage's download callback posts to the handler.
     */
    private static final int MSG_SAVE_FAILED = 0;
    private static final int MSG_SAVE_SUCCESS = 1;

    private ZoomViewPager viewPager;
    private ImageBrowserAdapter adapter;

    /**
     * Replaced in loadData by the entity's own list, so after that it is the entity's list, not
     * this empty one.
     */
    private ArrayList<ImageEntity> imageList = new ArrayList<>();


    /**
     * Drives the toolbar layout, how titles update on page change and what a tap does; stays
     * NORMAL until loadData reads the entity.
     */
    private ImageBrowserEntity.ImageBrowserType showType = ImageBrowserEntity.ImageBrowserType.NORMAL;

    /**
     * Image under the current page, refreshed on each page change; it stays null when the starting
     * position is out of range, and saveImage then fails at once.
     */
    private ImageEntity currentImage = null;


    /**
     * 图片位置
     */
    private int currentPosition = 0;
    private TextView titleView;
    private ImageView returnButton;
    private TextView contentView;
    private RelativeLayout topLayout;
    private LinearLayout bottomLayout;

    private TextView countView;
    private ImageView downloadButton;


    /**
     * 顶部View显示动画
     */
    private Animation topShowAnim;

    /**
     * 顶部View隐藏动画
     */
    private Animation topHideAnim;

    /**
     * 底部View显示动画
     */
    private Animation bottomShowAnim;

    /**
     * 底部View隐藏动画
     */
    private Animation bottomHideAnim;

    /**
     * 图片浏览器实体
     */
    private ImageBrowserEntity browserEntity;


    /**
     * Maps a loaded URL to the drawable object returned by the image loader; onDestroy sets it to
     * null, which both onLoadResult and getCachedImage check for.
     */
    private HashMap<String, Object> imageCache = new HashMap<>();

    // 使用Handler处理保存成功或失败的结果
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The download callback only posts a code, and the toast is shown here on the looper
            // this no-argument Handler was bound to when the activity was built.
            switch (msg.what) {
                case MSG_SAVE_SUCCESS:
                    ToastUtils.showToast(ImageBrowserActivity.this, "保存成功");
                    break;
                case MSG_SAVE_FAILED:
                    ToastUtils.showToast(ImageBrowserActivity.this, "保存失败");
                    break;
            }
        }
    };

    /**
     * Hides both bars; in this mode the position is shown only through countView, which
     * updateCounter fills.
     */
    private void showNormalLayout() {
        topLayout.setVisibility(View.GONE);
        returnButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);


        bottomLayout.setVisibility(View.GONE);

        updateCounter();
    }

    /**
     * Looks up views and installs listeners, then hides all bars so that loadData's choice of
     * layout alone decides what becomes visible.
     */
    private void initViews() {
        downloadButton = findViewById(R.id.ivImageBrowserDown);
        topLayout = findViewById(R.id.activity_imagebrowser_top_layout);
        returnButton = findViewById(R.id.activity_imagebrowser_return);
        titleView = findViewById(R.id.activity_imagebrowser_title);


        bottomLayout = findViewById(R.id.activity_imagebrowser_bottom_layout);
        contentView = findViewById(R.id.activity_imagebrowser_content);
        viewPager = findViewById(R.id.activity_imagebrowser_viewPager);

        countView = (TextView) findViewById(R.id.tvImageBrowserCount);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsManager.getInstance().onEvent(ImageBrowserActivity.this, ImageBrowserActivity.class, "保存");
                checkPermissionAndSave();
            }
        });

        // Only page selection matters; it is forwarded to onPageChanged, and scroll callbacks are
        // ignored.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        returnButton.setOnClickListener(this);

        topLayout.setVisibility(View.GONE);
        returnButton.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);

        bottomLayout.setVisibility(View.GONE);

        // Runs after topLayout has been looked up, because the status-bar setup takes it as the
        // title bar view.
        initImmersionBar();
    }


    private void closeActivity() {
        finish();
    }

    /**
     * One-based title, e.g. 5 images at position 2 gives "3/5"; a single image shows a fixed label
     * instead.
     */
    private void updateBbsTitle() {
        if (imageList.size() == 1) {
            titleView.setText("图片");
        } else {
            titleView.setText((currentPosition + 1) + "/" + imageList.size());
        }
    }

    /**
     * Same counting as updateBbsTitle with a different single-image label, e.g. position 0 of 4
     * gives "1/4".
     */
    private void updateAlbumTitle() {
        if (imageList.size() == 1) {
            titleView.setText("图集");
        } else {
            titleView.setText((currentPosition + 1) + "/" + imageList.size());
        }
    }

    /**
     * One-based counter, e.g. position 0 of 3 images shows "1/3"; unlike the title methods it has
     * no single-image case, so one image shows "1/1".
     */
    private void updateCounter() {
        countView.setText((currentPosition + 1) + "/" + imageList.size());
    }


    /**
     * The visibility check means the animation only runs on a real change, so repeated calls with
     * the same value do not restart it; the view is already GONE when the hide animation starts.
     */
    private void setBottomLayoutVisible(boolean isVisible) {
        if (isVisible) {
            if (bottomLayout.getVisibility() != View.VISIBLE) {
                bottomLayout.setVisibility(View.VISIBLE);
                bottomLayout.startAnimation(bottomShowAnim);
            }

        } else {
            if (bottomLayout.getVisibility() != View.GONE) {
                bottomLayout.setVisibility(View.GONE);
                bottomLayout.startAnimation(bottomHideAnim);
            }
        }
    }

    /**
     * Same rule as setBottomLayoutVisible: the animation runs only when the visibility actually
     * changes.
     */
    private void setTopLayoutVisible(boolean isVisiable) {
        if (isVisiable) {
            if (topLayout.getVisibility() != View.VISIBLE) {
                topLayout.setVisibility(View.VISIBLE);
                topLayout.startAnimation(topShowAnim);
            }
        } else {
            if (topLayout.getVisibility() != View.GONE) {
                topLayout.setVisibility(View.GONE);
                topLayout.startAnimation(topHideAnim);
            }
        }

    }


    private void initImmersionBar() {
        com.gyf.immersionbar.ImmersionBar.with(this).transparentStatusBar().titleBar(topLayout, false).init();
    }


    /**
     * 检查权限并保存图片
     */
    private void checkPermissionAndSave() {
        // saveImage runs only when every requested permission is granted; a denial ends silently
        // here.
        PermissionManager.getInstance().requestPermission(ImageBrowserActivity.this, new PermissionManager.PermissionCallback() {
            @Override
            public void onResult(boolean allGranted) {
                if (allGranted) {
                    saveImage();
                }
            }
        }, new String[][]{PermissionManager.STORAGE_PERMISSIONS});
    }


    /**
     * 保存图片
     */
    private void saveImage() {
        // Null when loadData found the position out of range, so there is nothing to save.
        if (currentImage == null) {
            ToastUtils.showToast(this, "保存失败");
            return;
        }


        // 需要去缓存中拿图片
        Object drawable = getCachedImage(currentImage.getImgUrlDisplay());

        // 缓存中没有，则失败
        if (drawable == null) {
            ToastUtils.showToast(this, "保存失败");
            return;
        }

        // 根据图片类型得到后缀
        String suffix = ".jpg";
        // The suffix comes from the cached object's type: GifDrawable gives ".gif", and anything
        // else keeps ".jpg".
        if (drawable instanceof BitmapDrawable) {
            suffix = ".jpg";
        } else if (drawable instanceof GifDrawable) {
            suffix = ".gif";
        }

        // 准备文件
        File fReal = StorageManager.getInstance().getDcimImageFile(Md5Utils.getStringMd5(currentImage.getImgUrlDisplay()) + suffix);

        // The file name is the MD5 of the display URL plus the suffix, so saving the same image
        // twice targets the same path; the image is downloaded again from the URL, and the cache
        // entry only gates the save and picks the suffix.
        FileUtil.downloadImage(this, currentImage.getImgUrlDisplay(), fReal.getAbsolutePath(), new FileUtil.ResultCallback() {
            @Override
            public void onResult(boolean bSuccess) {
                if (bSuccess) {
                    handler.sendEmptyMessage(MSG_SAVE_SUCCESS);
                } else {
                    handler.sendEmptyMessage(MSG_SAVE_FAILED);
                }
            }
        });

    }

    /**
     * With one image the top bar is hidden and the title cleared; with several the top bar shows,
     * e.g. position 1 of 4 gives "2/4".
     */
    private void showBbsLayout() {
        returnButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);

        if (imageList.size() == 1) {
            titleView.setText("");
            topLayout.setVisibility(View.GONE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
            titleView.setText(currentPosition + 1 + "/" + imageList.size());
        }
    }


    /**
     * Takes the position and list from the entity, copies the list elements into the adapter's own
     * list, and moves the pager to the starting page before listeners and layout are chosen.
     */
    private void loadData() {


        currentPosition = browserEntity.getCurrentPosition();
        imageList = browserEntity.getImageList();

        // currentImage is set only when the position lies within the list; otherwise it keeps its
        // previous value.
        if (currentPosition >= 0 && imageList != null && currentPosition < imageList.size()) {
            currentImage = imageList.get(currentPosition);
        }

        showType = browserEntity.getShowType();


        adapter = new ImageBrowserAdapter(this);
        adapter.getData().clear();
        adapter.getData().addAll(imageList);
        viewPager.setAdapter(adapter);

        viewPager.setCurrentItem(currentPosition);

        // The pager is locked only when the adapter holds exactly one page.
        if (adapter.getCount() == 1) {
            viewPager.setLocked(true);
        } else {
            viewPager.setLocked(false);
        }

        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the page's ImageEntity, set on the PhotoView in instantiateItem.
                onImageClick((ImageEntity) view.getTag());
            }
        });

        adapter.setOnItemLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onImageLongClick((ImageEntity) v.getTag());
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });


        // 根据展示类型切换工具栏

        switch (showType) {
            case BBS:
                showBbsLayout();
                break;
            case NORMAL:
                showNormalLayout();
                break;
            default:
        }
    }


    /**
     * 页面改变后
     *
     * @param position
     */
    protected void onPageChanged(int position) {
        // The new position is also written back into browserEntity, so the entity and this
        // activity agree on the current page.
        currentPosition = position;
        browserEntity.setCurrentPosition(position);

        if (currentPosition >= 0 && imageList != null && currentPosition < imageList.size()) {
            currentImage = imageList.get(currentPosition);
        }

        switch (showType) {
            case BBS:
                updateBbsTitle();
                break;
            case NORMAL:
                updateCounter();
                break;
            default:
        }
    }


    /**
     * 点击图片的行为
     *
     * @param entity
     */
    protected void onImageClick(ImageEntity entity) {

        // 切换状态
        switch (showType) {
            // In BBS mode, with several images a tap toggles the top bar; with one image it closes
            // the browser.
            case BBS: {
                if (imageList.size() > 1) {
                    if (topLayout.getVisibility() != View.GONE) {
                        setTopLayoutVisible(false);
                    } else {
                        setTopLayoutVisible(true);
                    }
                } else {
                    closeActivity();
                }
            }
            break;

            // In NORMAL mode any tap on the image closes the browser.
            case NORMAL: {
                finish();
                break;
            }
            default:
                closeActivity();
                break;
        }
    }

    protected void onImageLongClick(ImageEntity entity) {

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_imagebrowser_return) {
            closeActivity();
        }

    }

    /**
     * Every close, including the early exit in onCreate, plays the center-out exit transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_no_action, R.anim.anim_imagebrowser_center_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagebrowser);

        Intent intent = getIntent();
        // The entity is expected under the canonical class name of ImageBrowserEntity.
        if (intent != null && intent.hasExtra(ImageBrowserEntity.class.getCanonicalName())) {
            browserEntity = (ImageBrowserEntity) getIntent().getSerializableExtra(ImageBrowserEntity.class.getCanonicalName());
        }

        // Without an entity the activity closes before any view setup, since loadData dereferences
        // browserEntity.
        if (browserEntity == null) {
            finish();
            return;
        }

        // The animations must exist before loadData can show or hide bars, so they are loaded
        // before initViews and loadData.
        topShowAnim = AnimationUtils.loadAnimation(this, R.anim.anim_imagebrowser_topbar_show);
        topHideAnim = AnimationUtils.loadAnimation(this, R.anim.anim_imagebrowser_topbar_hide);
        bottomShowAnim = AnimationUtils.loadAnimation(this, R.anim.anim_imagebrowser_bottom_show);
        bottomHideAnim = AnimationUtils.loadAnimation(this, R.anim.anim_imagebrowser_bottom_hide);

        initViews();
        loadData();
    }


    /**
     * Builds one page per element of data, each with its own PhotoView and progress bar, and
     * forwards taps and long presses to listeners set by the activity.
     */
    private class ImageBrowserAdapter extends PagerAdapter {

        private static final String TAG = "ImageBrowserAdapter";


        private Context context;
        private LayoutInflater inflater;
        private ArrayList<ImageEntity> data = new ArrayList<>();

        private View.OnClickListener clickListener;
        private View.OnLongClickListener longClickListener;

        public ImageBrowserAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }


        /**
         * Removes the page view that instantiateItem added and returned.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }


        public ArrayList<ImageEntity> getData() {
            return data;
        }

        /**
         * 点击item行为
         *
         * @param listener
         */
        public void setOnItemClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
        }

        public void setOnItemLongClickListener(View.OnLongClickListener listener) {
            this.longClickListener = listener;
        }


        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without a parent and then added at index 0 of the container further down.
            View contentView = inflater.inflate(R.layout.activity_imagebrowser_item, null);
            final PhotoView imageView = (PhotoView) contentView.findViewById(R.id.imageBrowserImageView);
            final ProgressBar progressBar = (ProgressBar) contentView.findViewById(R.id.imageBrowserProgressBar);
            progressBar.setVisibility(View.VISIBLE);

            final ImageEntity entity = data.get(position);
            imageView.setTag(entity);

            // Both the view-tap and photo-tap callbacks forward to the same click listener, so a
            // tap counts wherever it lands on the page.
            imageView.setOnViewTapListener(new OnViewTapListener() {

                @Override
                public void onViewTap(View view, float x, float y) {
                    if (clickListener != null) {
                        clickListener.onClick(view);
                    }
                }
            });

            imageView.setOnPhotoTapListener(new OnPhotoTapListener() {

                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    if (clickListener != null) {
                        clickListener.onClick(view);
                    }

                }
            });

            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onLongClick(v);
                    }
                    return false;
                }
            });


            // Passing isThumb false loads the full image directly; the thumbnail step in loadImage
            // is not used here.
            loadImage(progressBar, imageView, entity, false, position);

            ((ZoomViewPager) container).addView(contentView, 0);
            return contentView;
        }


        /**
         * 加载图片，缩略图加载成功后再加载大图
         *
         * @param progressBar
         * @param imageView
         * @param isThumb
         * @param position
         */
        private void loadImage(final ProgressBar progressBar, final ImageView imageView, final ImageEntity entity, final boolean isThumb, final int position) {
            // With isThumb true the thumbnail URL loads first, and on success the full image
            // follows as a second call with isThumb false, so the chain stops after one step; the
            // spinner hides whenever a result arrives.
            final String imgUrlDisplay = isThumb ? entity.getThumbUrlDisplay() : entity.getImgUrlDisplay();

            progressBar.setVisibility(View.VISIBLE);

            ImageLoadUtils.displayImageWithListener(imageView, imgUrlDisplay, new ImageLoadUtils.ImageLoadListener() {

                @Override
                public void onLoadStart(ImageView view, String url) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadProgress(ImageView view, String url, long current, long total) {


                }

                @Override
                public void onLoadResult(ImageView view, String url, Object result, boolean success) {

                    // Results that arrive while the activity is finishing are ignored.
                    if (isFinishing())
                        return;

                    progressBar.setVisibility(View.GONE);

                    if (success) {
                        // 如果加载的是缩略图，则加载大图
                        if (isThumb) {
                            loadImage(progressBar, imageView, entity, false, position);
                        }

                        // 加载成功，将图片加入缓存
                        if (imageCache != null && result != null) {
                            // Keyed by the URL the loader reports; saveImage looks up
                            // getImgUrlDisplay, so only full-image results can be found there.
                            imageCache.put(url, result);
                        }
                    }


                }
            });

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page's key object is the view returned from instantiateItem, so identity here is
            // plain view equality.
            return view.equals(object);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dropping the cache makes getCachedImage return null and stops loads that finish late
        // from storing results.
        imageCache = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Returns null when nothing is cached for the URL or the cache has been cleared.
     */
    public Object getCachedImage(String url) {
        if (imageCache == null) {
            return null;
        } else {
            return imageCache.get(url);
        }
    }
}
