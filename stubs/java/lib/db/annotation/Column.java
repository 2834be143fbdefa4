// Stand-in for the xUtils-2 @Column annotation (imported obfuscated as b.f.b.a.b); no registry serves it.
package lib.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to the column of that name. Only fields carrying it are stored.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String column();
}
