// Stand-in for the media.picker.core picker facade (not a served library): the Matisse stand-in
// (com.zhihu.matisse) under other names.
package media.picker.core;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.List;
import java.util.Set;

public final class PictureSelector {

    private final Activity activity;
    private SelectionCreator creator;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector from(Activity activity) {
        return new PictureSelector(activity);
    }

    public static List<String> getSelectedPaths(Intent data) {
        return Matisse.obtainPathResult(data);
    }

    public PictureSelector choose(Set<MimeType> mimeTypes) {
        creator = Matisse.from(activity).choose(mimeTypes);
        return this;
    }

    /** The picker lists pictures only, so there are never videos to show or hide. */
    public PictureSelector showVideo(boolean show) {
        return this;
    }

    public PictureSelector capture(boolean enable) {
        creator.capture(enable);
        return this;
    }

    public PictureSelector captureStrategy(CaptureStrategy captureStrategy) {
        creator.captureStrategy(captureStrategy);
        return this;
    }

    public PictureSelector maxSelectable(int maxSelectable) {
        creator.maxSelectable(maxSelectable);
        return this;
    }

    public PictureSelector restrictOrientation(int orientation) {
        creator.restrictOrientation(orientation);
        return this;
    }

    public PictureSelector scale(float scale) {
        creator.thumbnailScale(scale);
        return this;
    }

    public PictureSelector theme(int themeId) {
        creator.theme(themeId);
        return this;
    }

    public PictureSelector imageEngine(ImageEngine imageEngine) {
        creator.imageEngine(imageEngine);
        return this;
    }

    public void forResult(int requestCode) {
        creator.forResult(requestCode);
    }
}
