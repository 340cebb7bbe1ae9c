// Stand-in for the RongCloud IM kit (not served): the input bar styles RongExtension accepts.
package io.rong.imkit;

public class InputBar {
    public enum Style {
        /** The text input with the extension buttons beside it. */
        STYLE_SWITCH_CONTAINER
    }
}
