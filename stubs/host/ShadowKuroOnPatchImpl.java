package host;

import com.eltetix.tinker.KuroOnPatchImpl;
import com.epicgames.ue4.GameActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the engine's part of KuroOnPatchImpl's static native (there is no native library
 * here): each patch result is printed and kept like every other native callback.
 */
@Implements(KuroOnPatchImpl.class)
public class ShadowKuroOnPatchImpl {

    @Implementation
    protected static void KuroNativeOnPatchLmpl(boolean isSuccess, String msg) {
        GameActivity.record("KuroNativeOnPatchLmpl", isSuccess, msg);
    }
}
