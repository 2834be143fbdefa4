// Stand-in for the media.picker.core picker facade's image engine (not a served library): Matisse's GlideEngine.
package media.picker.core.engine.impl;

import com.zhihu.matisse.engine.impl.GlideEngine;

public class ImageLoaderEngine extends GlideEngine {
}
