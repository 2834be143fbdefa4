// Stand-in for the media.picker.selector picker facade's image engine (not a served library): Matisse's GlideEngine.
package media.picker.selector.engine.impl;

import com.zhihu.matisse.engine.impl.GlideEngine;

public class ImageLoaderEngine extends GlideEngine {
}
