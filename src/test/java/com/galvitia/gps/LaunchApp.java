package com.galvitia.gps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.galvitia.gps.loaders.BaseLoader;
import com.galvitia.gps.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher does, under Robolectric: the manifest's MAIN/LAUNCHER activity,
 * with the server setting pointing at -Dfleet.host and -Dfleet.port, and writes target/launch.png.
 * Run by the README's start command only; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        String host = System.getProperty("fleet.host", "http://127.0.0.1");
        String port = System.getProperty("fleet.port", "8080");
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        // Both the stored server setting and BaseLoader's static fields are set, as in
        // AppTestCase, so code that reads either one gets the same server.
        prefs.put("url", host);
        prefs.put("port", port);
        prefs.commit();
        BaseLoader.baseHost = host;
        BaseLoader.port = port;
        BaseLoader.baseUrl = host + ":" + port + "/";

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), launcherActivity());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcherActivity());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // This loop has no condition: it idles 150 times with 20 ms sleeps, about 3 s in all,
        // giving background loaders time to post their results before the screen is drawn.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; setup() has already measured and laid
        // out the window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File png = new File("target/launch.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + type.getName() + "; screen written to " + png.getAbsolutePath());
    }

    /**
     * Walks the activity elements in document order and looks only at the first category child of
     * each. It returns the first activity whose first category is LAUNCHER. A name starting with
     * "." gets the manifest package prepended, so ".Main" in package "a.b" becomes "a.b.Main"; any
     * other name is returned as written.
     */
    private static String launcherActivity() throws Exception {
        Element manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getDocumentElement();
        // The default factory is not namespace aware, so attributes are read by their literal
        // qualified names such as "android:name".
        NodeList activities = manifest.getElementsByTagName("activity");
        for (int i = 0; i < activities.getLength(); i++) {
            Element activity = (Element) activities.item(i);
            String xml = activity.getElementsByTagName("category").getLength() > 0
                    ? ((Element) activity.getElementsByTagName("category").item(0)).getAttribute("android:name") : "";
            if (xml.equals("android.intent.category.LAUNCHER")) {
                String name = activity.getAttribute("android:name");
                return name.startsWith(".") ? manifest.getAttribute("package") + name : name;
            }
        }
        throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
    }
}
