/*
 * Shows one folder at a time in a plain list and hands the chosen file back to the caller.
 * onCreate builds the list and opens the starting folder. showFolder refills the files list and
 * the adapter together, so a row's position in the adapter is always the index of its File in
 * files. onItemClick uses that shared index to open a folder (the parent for "..") or to finish
 * with the file.
 */
package mark.via.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks a file, starting in the folder of the intent's file:// data. The result is RESULT_OK with
 * the file's file:// URI as data. The boolean extra "HideFile" hides names that start with ".".
 */
public class FileBrowser extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Runs parallel to the adapter: entry i is the File behind row i, with the parent folder first
     * when there is one.
     */
    private final List<File> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private boolean hideFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideFile = getIntent().getBooleanExtra("HideFile", false);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setContentView(listView);
        Uri data = getIntent().getData();
        // When there is no data, or the URI has no path, the list starts at external storage.
        showFolder(data != null && data.getPath() != null ? new File(data.getPath()) : Environment.getExternalStorageDirectory());
    }

    /**
     * Lists ".." (when there is a parent folder), then the folders with a trailing "/", then the
     * files, each group sorted by name.
     */
    private void showFolder(File folder) {
        // Both lists are cleared together so that their indexes keep matching.
        files.clear();
        adapter.clear();
        setTitle(folder.getPath());
        if (folder.getParentFile() != null) {
            files.add(folder.getParentFile());
            adapter.add("..");
        }
        // listFiles returns null when the folder can't be read or isn't a folder; then only ".."
        // is shown.
        File[] list = folder.listFiles();
        if (list != null) {
            Arrays.sort(list);
            // Makes two passes over the same sorted array, folders in the first and files in the
            // second, so each group keeps name order.
            for (boolean folders : new boolean[]{true, false}) {
                for (File file : list) {
                    if (file.isDirectory() == folders && !(hideFile && file.getName().startsWith("."))) {
                        files.add(file);
                        adapter.add(folders ? file.getName() + "/" : file.getName());
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = files.get(position);
        if (file.isDirectory()) {
            showFolder(file);
        } else {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            finish();
        }
    }
}
