/*
 * Exercises the sign-in flow on screen: choosing a company on SelectCompanyActivity, setting the
 * server address through a dialog on LoginActivity's menu, and signing in. The tests launch a
 * screen, act on its views, wait for background work, then check toasts, dialogs, stored
 * preferences and the next activity started. prefs reads the stored values the screens write, so a
 * test can see what a step saved. Launching a screen a second time checks that the saved state
 * makes it forward at once to the next screen.
 */
package com.galvitia.gps;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvitia.gps.activity.DashboardActivity;
import com.galvitia.gps.activity.LoginActivity;
import com.galvitia.gps.activity.SelectCompanyActivity;
import com.galvitia.gps.loaders.BaseLoader;
import com.galvitia.gps.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pick a company, the server setting, sign in. */
public class SignInTest extends AppTestCase {

    /**
     * Reads the preferences the screens write, such as cmp_logo, url, port, registration_id and
     * user_details; absent keys come back as the given default "".
     */
    private final PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());

    @Test
    public void pickCompanyStoresItLoadsItsLogoAndOpensSignIn() throws Exception {
        SelectCompanyActivity activity = launch(SelectCompanyActivity.class, new Intent(Intent.ACTION_MAIN));
        final Spinner spinner = activity.findViewById(R.id.spinner_company);
        waitFor(() -> spinner.getAdapter() != null);
        // Three entries with two companies means position 0 is a placeholder; submitting while it
        // is selected is refused just below.
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("Alpha Freight", spinner.getAdapter().getItem(1));
        assertEquals("Zeta School", spinner.getAdapter().getItem(2));

        // Submitting with the placeholder still selected must toast and must store no logo, so
        // cmp_logo is still "".
        click(activity, R.id.submit_button);
        assertEquals("Please select school", toast());
        assertEquals("", prefs.get("cmp_logo", ""));

        // Position 2 is Zeta School; choosing it stores its logo name before the sign-in screen is
        // started.
        spinner.setSelection(2);
        click(activity, R.id.submit_button);
        assertEquals("logo.png", prefs.get("cmp_logo", ""));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        // The logo came from the server, so sign-in shows it from the cache.
        LoginActivity login = launch(LoginActivity.class, new Intent());
        final ImageView logo = login.findViewById(R.id.bg_image_view);
        // The drawable appears only after the logo is loaded, so the wait covers the asynchronous
        // image load.
        waitFor(() -> logo.getDrawable() != null);

        // With a company already stored, the chooser finishes itself and passes straight on to
        // sign-in instead of showing the spinner.
        SelectCompanyActivity again = launch(SelectCompanyActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(again.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void serverDialogSavePointsTheAppAtTheGivenAddress() throws Exception {
        // The port is kept before baseUrl is overwritten, so the dialog can be given the working
        // port while the old address is replaced by another one; the later sign-in then reaches
        // the server only through the dialog's values.
        String port = BaseLoader.port;
        BaseLoader.baseUrl = "http://127.0.0.1:1/";
        LoginActivity activity = launch(LoginActivity.class, new Intent());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.new_url));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.url_edit_text)).setText("http://localhost");
        ((EditText) dialog.findViewById(R.id.port_no_edit_text)).setText(port);
        dialog.findViewById(R.id.save_button).performClick();

        assertEquals("http://localhost:" + port + "/", BaseLoader.baseUrl);
        assertEquals("http://localhost", prefs.get("url", ""));
        assertEquals(port, prefs.get("port", ""));
        signInThroughScreen(activity, "admin", "secret");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(DashboardActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void signInAsksForFieldsShowsRefusalAndRegistersTheDevice() throws Exception {
        LoginActivity activity = launch(LoginActivity.class, new Intent());
        // Waits until the screen has a push registration id, since the device record checked after
        // sign-in must carry that same id.
        waitFor(() -> !prefs.get("registration_id", "").isEmpty());

        // Empty fields are checked before any request, username first: both empty gives the
        // username message, and a username with no password gives the password message.
        signInThroughScreen(activity, "", "");
        assertEquals("Please enter username.", dialogMessage());
        signInThroughScreen(activity, "admin", "");
        assertEquals("Please enter password.", dialogMessage());

        // A refused sign-in shows the server's message as a toast and stores no user details.
        signInThroughScreen(activity, "admin", "wrong");
        waitFor(() -> "Invalid username or password".equals(toast()));
        assertEquals("", prefs.get("user_details", ""));

        signInThroughScreen(activity, "admin", "secret");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(DashboardActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The stored user details hold the company name that came back with the sign-in answer.
        assertTrue(prefs.get("user_details", "").contains("Zeta School"));
        // Device registration runs after sign-in in the background, so the test waits until the
        // server has a record for device-1.
        waitFor(() -> server.devices().containsKey("device-1"));
        Map<String, String> device = server.devices().get("device-1");
        // The record's uri is the stored registration id; period and status are checked as the
        // exact strings the app posts.
        assertEquals(prefs.get("registration_id", ""), device.get("uri"));
        assertEquals("1", device.get("period"));
        assertEquals("true", device.get("status"));

        // With a user stored, a new sign-in screen finishes itself and forwards to the dashboard.
        LoginActivity next = launch(LoginActivity.class, new Intent());
        assertTrue(next.isFinishing());
        assertEquals(DashboardActivity.class.getName(), nextStarted(next).getComponent().getClassName());
    }

    /**
     * Fills both fields and taps the login button; empty strings are passed on as they are, which
     * the validation tests rely on.
     */
    private static void signInThroughScreen(LoginActivity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.activity_login_email_id_edittext)).setText(username);
        ((EditText) activity.findViewById(R.id.activity_login_password_edittext)).setText(password);
        click(activity, R.id.activity_login_button);
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test when no dialog has been shown, before the message view is read.
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }
}
