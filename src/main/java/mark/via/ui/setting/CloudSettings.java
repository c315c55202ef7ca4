/*
 * Manages a cloud account and moves browser data to and from a remote service. Login first stores
 * the typed name and password in AppSettings. fetchUserInfo then sends them as query parameters,
 * and handleAccountResponse turns the reply into the logged-in flag and refreshes the account
 * label. Restore runs fetchSyncData, whose reply goes to restoreFromData for a background import.
 * Upload posts the credentials together with four exported strings. Both data actions need the
 * logged-in flag and a confirming dialog before any request is made.
 */
package mark.via.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import mark.via.task.TaskRunner;
import mark.via.d.AppSettings;
import mark.via.gq.R;
import mark.via.ui.widget.InputDialog;
import mark.via.util.AppUtils;
import mark.via.util.BackupUtils;
import mark.via.util.PageFetcher;
import mark.via.util.PostReporter;
import mark.via.util.ViewUtils;

public class CloudSettings extends Activity {

    private Activity activity;
    private Context context;
    private AppSettings settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.applyTheme(this);

        this.setContentView(R.layout.s);

        context = this;
        activity = this;

        settings = AppSettings.getInstance(context);

        ViewUtils.prepareView(findViewById(R.id.bk), this);

        updateAccountText();

        // Only the value 1 shakes the restore row; an absent extra reads as -1 and shakes nothing.
        if (getIntent() != null && getIntent().getIntExtra("info", -1) == 1) {
            ViewUtils.shakeView(findViewById(R.id.cu));
        }
    }

    /**
     * The view is looked up on each call rather than cached. It shows the stored name only while
     * the logged-in flag is set.
     */
    private void updateAccountText() {
        TextView accountText = (TextView) findViewById(R.id.ct);
        if (settings.isLoggedIn()) {
            accountText.setText(settings.getUserName());
        } else {
            accountText.setText(getString(R.string.hv));
        }
    }

    public void onSettingsItemClick(View v) {
        switch (v.getId()) {
            case R.id.ct:
                showLoginDialog();
                break;
            case R.id.cu:
                // Without a login only an explanatory dialog appears; with one, the fetch starts
                // only from the confirm button of a second dialog.
                if (!settings.isLoggedIn()) {
                    AppUtils.showDialog(context, getResources().getString(R.string.b));
                } else {
                    AppUtils.showConfirmDialog(context, context.getString(R.string.hw),
                            context.getString(R.string.gs), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fetchSyncData();
                                }
                            });
                }
                break;
            case R.id.cv:
                if (!settings.isLoggedIn()) {
                    AppUtils.showDialog(context, getResources().getString(R.string.b));
                } else {
                    AppUtils.showConfirmDialog(context, context.getString(R.string.hx),
                            context.getString(R.string.hp), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Name and password are URI-encoded before being added, while
                                    // the four export results are added without encoding here.
                                    // Each export is taken at the moment the user confirms.
                                    Map<String, String> params = new HashMap<>();
                                    params.put("name", Uri.encode(settings.getUserName()));
                                    params.put("psw", Uri.encode(settings.getPassword()));
                                    params.put("bookmark", BackupUtils.exportBookmarks(context));
                                    params.put("settings", BackupUtils.exportSettings(context));
                                    params.put("adrules", BackupUtils.exportAdRules(context));
                                    params.put("other", BackupUtils.exportOther(context));

                                    PostReporter reporter = new PostReporter(context);
                                    // Only a success callback is set, so this screen shows a
                                    // message only when the post succeeds.
                                    reporter.setCallback(new PostReporter.SuccessCallback() {
                                        @Override
                                        public void onSuccess() {
                                            AppUtils.showAlertDialog(activity,
                                                    context.getResources().getString(R.string.ce),
                                                    context.getResources().getString(R.string.hq));
                                        }
                                    });
                                    reporter.send("http://cloud.example/api/update_v2.php", params);
                                }
                            });
                }
                break;
            default:
                break;
        }
    }

    public void onTitleBarBtnClick(View v) {
        switch (v.getId()) {
            case R.id.bc:
                super.onBackPressed();
                break;
        }
    }

    private void showLoginDialog() {
        // When logged out, the input dialog is prefilled with the stored name and password. When
        // logged in, a confirm dialog titled with the user name offers to log out instead.
        if (!settings.isLoggedIn()) {
            new InputDialog(activity).create()
            .setTitle(activity.getString(R.string.hv))
            .setMessage(activity.getString(R.string.gr))
            .setCanceledOnTouchOutside(false)
            .setFirstInput(activity.getString(R.string.dc), settings.getUserName())
            .setSecondInput(activity.getString(R.string.d9), settings.getPassword())
            .setInputTypeSet(true)
            .setPositiveButton(activity.getString(R.string.a2),
                    new InputDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(String firstInput, String secondInput, String dropdownInput) {
                            // Both fields are saved before fetchUserInfo because it reads the
                            // credentials back from settings. The logged-in flag stays unchanged
                            // until the server answers, and the dropdown value is ignored.
                            settings.setUserName(firstInput);
                            settings.setPassword(secondInput);

                            fetchUserInfo();
                        }
                    }).show();
        } else {
            AppUtils.showConfirmDialog(context, settings.getUserName(),
                    getResources().getString(R.string.e3), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the flag is cleared; the stored name and password remain and
                            // prefill the next login dialog.
                            settings.setLoggedIn(false);
                            updateAccountText();
                        }
                    });
        }
    }

    private void fetchUserInfo() {
        // Both values pass through Uri.encode, so a name such as "a b" is sent as "a%20b", and an
        // "&" inside a value cannot split the query into extra parameters.
        String url = "http://cloud.example/api/user.php?name="
                + Uri.encode(settings.getUserName()) + "&psw=" + Uri.encode(settings.getPassword());

        PageFetcher fetcher = new PageFetcher(context);
        fetcher.setCallback(new PageFetcher.Callback() {
            @Override
            public void onLoaded(String response) {
                // The account state changes only here, once the fetcher delivers the reply body.
                handleAccountResponse(response);
            }
        });
        fetcher.loadUrl(url);
    }

    private void fetchSyncData() {
        String url = "http://cloud.example/api/syns.php?name="
                + Uri.encode(settings.getUserName()) + "&psw=" + Uri.encode(settings.getPassword());

        PageFetcher fetcher = new PageFetcher(context);
        fetcher.setCallback(new PageFetcher.Callback() {
            @Override
            public void onLoaded(final String data) {
                restoreFromData(data);
            }
        });
        fetcher.loadUrl(url);
    }

    private void restoreFromData(final String data) {
        // A non-empty reply shows the notice at once, before the background import has run. The
        // import is queued through TaskRunner after cancelAll. An empty reply shows the failure
        // text and imports nothing.
        if (!data.isEmpty()) {
            AppUtils.showAlertDialog(activity,
                    getResources().getString(R.string.ce), getResources().getString(R.string.gt));

            TaskRunner.cancelAll();
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    BackupUtils.importData(context, data);
                }
            });
        } else {
            AppUtils.showAlertDialog(activity,
                    getResources().getString(R.string.ce), getResources().getString(R.string.b_));
        }
    }

    /**
     * Matching ignores case but does not trim, so a reply such as "0 " falls to the last branch
     * and logs out. A reply of "1" shows its message and clears the flag, and an empty reply takes
     * the final branch. Every path ends by refreshing the account label.
     */
    private void handleAccountResponse(String response) {
        // "0" and "2" leave the user logged in, anything else logs out
        if (response.equalsIgnoreCase("0")) {
            AppUtils.showAlertDialog(activity,
                    getResources().getString(R.string.ce), getResources().getString(R.string.e2));
            settings.setLoggedIn(true);
        } else if (response.equalsIgnoreCase("1")) {
            AppUtils.showAlertDialog(activity,
                    getResources().getString(R.string.ce), getResources().getString(R.string.i2));
            settings.setLoggedIn(false);
        } else if (response.equalsIgnoreCase("2")) {
            AppUtils.showAlertDialog(activity,
                    getResources().getString(R.string.ce), getResources().getString(R.string.gh));
            settings.setLoggedIn(true);
        } else {
            AppUtils.showAlertDialog(activity,
                    getResources().getString(R.string.ce), getResources().getString(R.string.b_));
            settings.setLoggedIn(false);
        }

        updateAccountText();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with trackPageStart in onResume under the same page name.
        AppUtils.trackPageEnd(context, "CloudSettings");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPageStart(context, "CloudSettings");
    }
}
