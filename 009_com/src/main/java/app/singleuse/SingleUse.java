/*
 * Source-only marker annotation that also exposes one string constant.
 */
package app.singleuse;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Discarded at compile time, so reflection cannot see it.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SingleUse {
    /**
     * Implicitly public static final constant, not an annotation element.
     */
    String usageMode = "one-time";
}
