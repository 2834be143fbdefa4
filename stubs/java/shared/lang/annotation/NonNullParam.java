// Stand-in for the shared.lang.annotation.NonNullParam annotation (no registry serves it): marks a
// parameter that must not be null; documentation only.
package shared.lang.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.PARAMETER)
public @interface NonNullParam {
}
