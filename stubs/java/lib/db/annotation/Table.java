// Stand-in for the xUtils-2 @Table annotation (imported obfuscated as b.f.b.a.h); no registry serves it.
package lib.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the table a class maps to; execAfterTableCreated runs once, right after the table is made.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name();

    String execAfterTableCreated() default "";
}
