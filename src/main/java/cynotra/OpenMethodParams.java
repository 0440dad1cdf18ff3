/*
 * Lists the parameter types that findMethod and the constructor holder match against.
 */
package cynotra;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Parameter types of a mirrored method or constructor. A mirror class (one of this package's)
 * stands for the class it mirrors.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OpenMethodParams {
    /**
     * Runtime retention is needed because CynoTraClass reads this with getAnnotation while load
     * runs.
     */
    Class<?>[] value();
}
