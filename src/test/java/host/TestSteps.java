package host;

import com.epicgames.ue4.GameActivity;
import com.kr.libcommon.tools.FastClickChecker;
import com.kr.libcommon.tools.PluginUtils;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Steps the tests share: a clean start and the game's init and login.
 */
public final class TestSteps {
    private TestSteps() {
    }

    /** Clears what outlives a test and starts the SDK server stand-in. */
    public static void reset() throws Exception {
        GameActivity.CALLS.clear();
        // The tap times outlive a test while the clock starts again with each one.
        Field taps = FastClickChecker.class.getDeclaredField("lastTimes");
        taps.setAccessible(true);
        ((Map<?, ?>) taps.get(null)).clear();
        PluginUtils.getInstance().setInitialed(false);
        Host.startServer();
    }

    /** Launches the app, runs init, then login with the consent agreed. */
    public static GameActivity initAndLogin() {
        GameActivity game = (GameActivity) Host.launch(null);
        game.init();
        Host.idle(1000);
        login(game);
        return game;
    }

    /** Login with the consent agreed. */
    public static void login(GameActivity game) {
        game.login();
        Host.idle(500);
        Host.click("cb_accept_all");
        Host.click("tv_agree");
        Host.idle(1000);
    }
}
