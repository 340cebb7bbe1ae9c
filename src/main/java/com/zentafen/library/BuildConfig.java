package com.zentafen.library;

/**
 * Build switches of the library.
 */
public final class BuildConfig {

    /**
     * IM is on; it runs on the replacement in stubs/.
     */
    public static final boolean ALLOW_RONG = true;

    /**
     * Request and response bodies go as plain JSON. The key the code passes is a placeholder, so
     * with this on every body would encrypt to empty and no request would be sent.
     */
    public static final boolean ALLOW_ENCRYPTION = false;
}
