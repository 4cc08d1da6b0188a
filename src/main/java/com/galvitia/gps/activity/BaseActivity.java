/*
 * Base for the app's screens: it starts background loaders after a network check, shows and hides
 * a progress dialog and a message dialog as tagged fragments, shows long toasts, and gives a
 * default options-menu behaviour. A subclass calls executeRequest, and its loader callback closes
 * the dialog with hideProgress, as the route replay screen does.
 */
package com.galvitia.gps.activity;

import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.galvitia.gps.fragment.MessageDialogFragment;
import com.galvitia.gps.fragment.ProgressDialogFragment;
import com.galvitia.gps.loaders.BaseLoader;
import com.galvitia.gps.util.AppUtils;
import com.galvitia.gps.R;

public class BaseActivity extends AppCompatActivity {


    /**
     * A null loader is ignored and the user sees nothing.
     */
    public void executeRequest(String msg, BaseLoader<?> loader) {
        if (loader == null)
            return;

        if (!AppUtils.isNetworkAvailable(this)) {
            // When offline, only an informational dialog appears. Its OK listener does nothing and
            // no loader starts.
            showMessageDialog(getResources().getString(R.string.error_internet_connection_title), getResources().getString(R.string.error_internet_connection_msg), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            return;
        }

        if (msg != null) {
            // Any progress dialog still showing under the shared tag is dismissed first, so at
            // most one stays up. A null msg starts the loader with no dialog.
            hideProgress();
            showProgress(msg);
        }

        // initLoader reuses a loader already registered under loader.getId(), so two requests
        // sharing an id can get the earlier loader instead of a new fetch.
        getSupportLoaderManager().initLoader(loader.getId(), null, loader);
    }

    public void showProgress(String msg) {
        ProgressDialogFragment df = ProgressDialogFragment.newInstance(msg);
        df.show(getSupportFragmentManager(), "ProgressDialogFragment");
    }

    public void hideProgress() {
        // Looks the dialog up by the tag that showProgress uses. The isAdded check skips a
        // fragment that is no longer attached.
        ProgressDialogFragment df = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment");
        if (df != null && df.isAdded()) df.dismiss();
    }

    protected void showMessageDialog(String title, String msg, DialogInterface.OnClickListener positiveListener) {
        MessageDialogFragment df = MessageDialogFragment.newInstance(title, msg, getString(R.string.dialog_button_ok), null);
        df.setPositiveListener(positiveListener);
        df.show(getSupportFragmentManager(), "MessageDialogFragment");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item, Up included, closes any screen except DashboardActivity. Returning true
        // marks the item as handled.
        if (!(this instanceof DashboardActivity)) {
            finish();
        }

        return true;
    }


    public void showToast(String value) {
        Toast.makeText(this, value, Toast.LENGTH_LONG).show();
    }

}
