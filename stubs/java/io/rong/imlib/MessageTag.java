// Stand-in for the RongCloud IM library (not served): the annotation that names a message type.
// flag bit 1: stored in history; bit 2: counted as unread (3 = both, 16 = status only, not stored).
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    String value();

    /**
     * The library's annotation also names these flags as constants, while here they are written as
     * plain numbers.
     */
    int flag() default 3;
}
