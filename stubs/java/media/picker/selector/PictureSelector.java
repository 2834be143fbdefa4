// Stand-in for the media.picker.selector picker facade (not a served library): the Matisse stand-in
// (com.zhihu.matisse) under another name.
package media.picker.selector;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.Matisse;

import java.util.List;

public final class PictureSelector {

    public static Matisse from(Activity activity) {
        return Matisse.from(activity);
    }

    public static List<String> obtainPathResult(Intent data) {
        return Matisse.obtainPathResult(data);
    }
}
