/*
 * Shows and edits bookmark options: a mode picked in a radio dialog, export, import from a chosen
 * file, and clearing all bookmarks. Row clicks arrive in onSettingsItemClick, which opens a dialog
 * or starts the work. Import leaves through openFileBrowser with request code 0 and comes back
 * through onActivityResult, which reads the file and reports the count. Changes to the mode or to
 * bookmark data are announced through AppSettings.notifyChanged. onCreate must set the settings
 * and manager fields before any handler runs.
 */
package mark.via.ui.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;

import mark.via.c.BookmarkManager;
import mark.via.d.AppSettings;
import mark.via.database.BlockDatabase;
import mark.via.gq.R;
import mark.via.ui.activity.FileBrowser;
import mark.via.ui.widget.RadioDialog;
import mark.via.util.AppUtils;
import mark.via.util.FileUtils;
import mark.via.util.ViewUtils;

public class BookmarkSettings extends Activity {

    private Activity activity;
    private Context context;
    private AppSettings settings;
    private BookmarkManager bookmarkManager;

    private TextView modeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewUtils.applyTheme(this);

        this.setContentView(R.layout.r);

        activity = this;
        context = this;

        bookmarkManager = new BookmarkManager(context);
        settings = AppSettings.getInstance(context);

        ViewUtils.prepareView(findViewById(R.id.bk), this);

        updateModeText();

        // The extra defaults to -1, so an intent without "info" never shakes the row; only 0 does,
        // while CloudSettings checks 1 for its own row.
        if (getIntent() != null && getIntent().getIntExtra("info", -1) == 0) {
            ViewUtils.shakeView(findViewById(R.id.cr));
        }
    }

    /**
     * Finds the label once and keeps it in modeText. The stored mode runs from 1 to 3; any other
     * value leaves the previous text in place.
     */
    private void updateModeText() {
        if (modeText == null) {
            modeText = (TextView) findViewById(R.id.cp);
        }

        switch (settings.getBookmarkMode()) {
            case 1:
                modeText.setText(this.getResources().getString(R.string.dz));
                break;
            case 2:
                modeText.setText(this.getResources().getString(R.string.d4));
                break;
            case 3:
                modeText.setText(this.getResources().getString(R.string.d5));
                break;
            default:
                break;
        }
    }

    private void showModeDialog() {
        // The dialog lists items by position, but the mode is stored from 1, so the preselected
        // index is mode minus one: mode 2 preselects the second item (index 1).
        new RadioDialog(activity).create().setTitle(
                this.getResources().getString(R.string.az)).setCancelable(true).setItemsFromResource(R.array.c,
                settings.getBookmarkMode() - 1, new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Converts back the other way: picking the third item (checkedId 2) stores
                        // mode 3. The label is refreshed so the screen matches without reopening.
                        settings.setBookmarkMode(checkedId + 1);
                        settings.notifyChanged(new int[]{2});
                        updateModeText();
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            // Only request code 0, started by openFileBrowser, is handled; results that are not
            // RESULT_OK go straight to super.
            if (requestCode == 0) {
                Uri uri = data.getData();
                String filePath = FileUtils.resolveUriPath(context, uri);
                // If the picked URI cannot be resolved to a path, the error dialog is shown and
                // the method returns early, so super is not called on this path.
                if (filePath == null) {
                    AppUtils.showDialog(context, context.getResources().getString(R.string.dj));
                    return;
                }
                File inputFile = new File(filePath);
                int count = bookmarkManager.importFromFile(inputFile);
                // A positive count is shown as the number followed by a string, for example "12 "
                // plus the text; zero or less shows the same error text as an unresolved path.
                AppUtils.showDialog(context, count > 0?
                        String.valueOf(count) + " " + context.getResources().getString(R.string.e8) :
                        context.getResources().getString(R.string.dj));
                // Listeners are notified even when nothing was imported.
                notifyBookmarksChanged();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("SdCardPath")
    public void onSettingsItemClick(View v) {
        switch (v.getId()) {
            case R.id.co:
                showModeDialog();
                break;
            case R.id.cq:
                // Export and import run only when the permission check returns true; otherwise
                // this click does nothing more here.
                if (AppUtils.requestPermissionsWithRationale(context, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    bookmarkManager.exportToDefault();
                }
                break;
            case R.id.cr:
                if (AppUtils.requestPermissionsWithRationale(context, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    openFileBrowser();
                }
                break;
            case R.id.cs:
                clearBookmarks();
                break;
            default:
                break;
        }
    }

    private void notifyBookmarksChanged() {
        // Code 1 is sent only while a pending mode is set, and always before code 2.
        if (settings.getPendingMode() != 0) {
            settings.notifyChanged(new int[]{1});
        }
        settings.notifyChanged(new int[]{2});
    }

    private void clearBookmarks() {
        AppUtils.showConfirmDialog(context, getResources().getString(R.string.bs),
                getResources().getString(R.string.b2), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new helper is created for each confirm, and the finally block closes
                        // it whether or not the delete throws. If the delete throws, the exception
                        // is printed and neither the notification nor the dialog follows.
                        BlockDatabase bookmarkHelper = new BlockDatabase(context);
                        try {
                            bookmarkHelper.deleteAllBookmarks();
                            notifyBookmarksChanged();
                            AppUtils.showDialog(context,
                                    context.getResources().getString(R.string.g0));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            bookmarkHelper.close();
                        }
                    }
                });
    }

    private void openFileBrowser() {
        // Opens FileBrowser explicitly at the external storage root, accepting any type. Request
        // code 0 makes onActivityResult treat the answer as an import.
        Intent it = new Intent();
        it.putExtra("HideFile", false);
        it.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath())), "*/*");
        it.addCategory(Intent.CATEGORY_OPENABLE);
        it.setClass(this, FileBrowser.class);
        startActivityForResult(it, 0);
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String permissions[],
            final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppUtils.onRequestPermissionsResult(context, requestCode, grantResults);
    }

    public void onTitleBarBtnClick(View v) {
        switch (v.getId()) {
            case R.id.bc:
                super.onBackPressed();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page timing that onResume starts under the same name.
        AppUtils.trackPageEnd(context, "BookmarkSettings");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPageStart(context, "BookmarkSettings");
    }
}
