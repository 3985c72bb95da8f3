package host;

import com.epicgames.ue4.GameActivity;
import com.kr.libcommon.tools.FastClickChecker;
import com.kr.libcommon.tools.PluginUtils;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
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

    /** The events of that name the SDK server's tracker received, waiting up to 3 s for one. */
    public static List<JSONObject> sentEvents(String name) throws InterruptedException {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < 300 && found.isEmpty(); i++) {
            Thread.sleep(10);
            for (JSONObject event : SdkServer.events()) {
                if (name.equals(event.optString("event_name"))) {
                    found.add(event);
                }
            }
        }
        return found;
    }
}
