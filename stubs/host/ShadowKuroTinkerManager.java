package host;

import com.eltetix.tinker.KuroTinkerManager;
import com.epicgames.ue4.GameActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the engine's part of KuroTinkerManager's static natives (there is no native library
 * here): getLibPath answers the path the host set with {@link #setLibPath}, and chkLibCallback is
 * printed and kept like every other native callback (GameActivity.record).
 */
@Implements(KuroTinkerManager.class)
public class ShadowKuroTinkerManager {
    private static volatile String libPath = "";

    /** The path of the engine's loaded library that getLibPath answers from now on. */
    public static void setLibPath(String path) {
        libPath = path;
    }

    /** From now on getLibPath answers "" (no library path). */
    public static void setLibPath() {
        libPath = "";
    }

    @Implementation
    protected static String getLibPath() {
        return libPath;
    }

    @Implementation
    protected static void chkLibCallback(int fid, int ret, String msg) {
        GameActivity.record("chkLibCallback", fid, ret, msg);
    }
}
