// Stand-in for the device's EGL check: libGDX's AndroidGraphics asks EGL whether GLES 2.0 is there;
// this host has no EGL, and GlStub answers as GLES 2.0.
package stub.device;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {

    @Implementation
    protected boolean checkGL20() {
        // True on every host, without asking EGL.
        return true;
    }
}
