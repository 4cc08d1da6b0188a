package com.galvitia.gps;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.galvitia.fleetserver.FleetServer;
import com.galvitia.gps.loaders.BaseLoader;
import com.galvitia.gps.loaders.SignInLoader;
import com.galvitia.gps.response.login.LoginResponse;
import com.galvitia.gps.util.PreferenceHelper;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the fleet server stand-in in-process on a free port with src/test/resources/fleet.json,
 * its times ("NOW-2m" from this whole minute, "LIVE+30s" from this moment) made absolute, and points the app's server setting at it as LoginActivity's server dialog does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected FleetServer server;
    /** The time the data was made at, and that time to the whole minute, as the pickers give it. */
    protected long live, now;

    @Before
    public void startServer() throws Exception {
        // Today's data lies in the minutes before now: right after midnight it would fall in
        // yesterday, so the run waits those minutes out.
        Calendar day = Calendar.getInstance();
        int minuteOfDay = day.get(Calendar.HOUR_OF_DAY) * 60 + day.get(Calendar.MINUTE);
        if (minuteOfDay < 5) Thread.sleep((5 - minuteOfDay) * 60000L);
        live = System.currentTimeMillis();
        now = live / 60000 * 60000;

        File folder = Files.createTempDirectory("fleet").toFile();
        Files.copy(Paths.get("stubs/data/logo.png"), new File(folder, "logo.png").toPath());
        String json = new String(Files.readAllBytes(Paths.get("src/test/resources/fleet.json")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("(NOW|LIVE)([+-]\\d+)([sm])").matcher(json);
        StringBuffer resolved = new StringBuffer();
        while (m.find()) {
            long offset = Long.parseLong(m.group(2)) * (m.group(3).equals("s") ? 1000 : 60000);
            m.appendReplacement(resolved, serverTime((m.group(1).equals("NOW") ? now : live) + offset));
        }
        m.appendTail(resolved);
        File data = new File(folder, "fleet.json");
        Files.write(data.toPath(), resolved.toString().getBytes(StandardCharsets.UTF_8));
        server = FleetServer.start(data, 0);

        String host = "http://127.0.0.1", port = String.valueOf(server.port());
        BaseLoader.baseHost = host;
        BaseLoader.port = port;
        BaseLoader.baseUrl = host + ":" + port + "/";
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        prefs.put("url", host);
        prefs.put("port", port);
        prefs.commit();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void stopServer() throws Exception {
        try {
            server.stop();
        } catch (IllegalStateException stoppedByTheTest) {
        }
        // The host keeps static state between tests: the application context, the session caches
        // and Picasso's singleton, which FleetApplication sets once.
        FleetApplication.appContext = null;
        FleetApplication.setUserToken(null);
        FleetApplication.setUserDetails(null);
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    protected static String serverTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(time));
    }

    /** Signs in through the app's own loader and stores the answer as LoginActivity does. */
    protected LoginResponse signIn(String username) {
        LoginResponse response = new SignInLoader(RuntimeEnvironment.getApplication(), username, "secret", null).request();
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        prefs.put("user_details", response.toJson());
        prefs.commit();
        return response;
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the main looper, as loaders deliver through it, until the condition holds. The app's
     * clock moves 20 ms a turn, so that delayed messages (Picasso's batches) come due.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(10, condition);
    }

    protected static void waitFor(int seconds, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < seconds * 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out waiting", condition.call());
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
