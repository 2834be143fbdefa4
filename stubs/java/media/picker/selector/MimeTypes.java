// Stand-in for the media.picker.selector picker facade (not a served library): the Matisse stand-in under another name.
package media.picker.selector;

import com.zhihu.matisse.MimeType;

import java.util.Set;

public final class MimeTypes {

    public static Set<MimeType> ofImage() {
        return MimeType.ofImage();
    }
}
