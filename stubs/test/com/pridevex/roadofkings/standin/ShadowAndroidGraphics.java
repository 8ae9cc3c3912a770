/* Stand-in for the device's GPU check: Robolectric has no EGL, so libGDX's OpenGL ES 2.0 check answers yes. */
package com.pridevex.roadofkings.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
	@Implementation
	protected boolean checkGL20() {
		return true;
	}
}
