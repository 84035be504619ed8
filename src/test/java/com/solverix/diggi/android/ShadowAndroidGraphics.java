/*
 * Robolectric shadow that makes libGDX's AndroidGraphics report GL 2.0 support, so the launcher's
 * graphics setup passes that check under tests.
 */
package com.solverix.diggi.android;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no EGL: libGDX's GL 2.0 check is answered here.
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {

    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
