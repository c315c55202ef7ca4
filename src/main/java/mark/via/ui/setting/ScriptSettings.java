/*
 * Lists user scripts kept in BlockDatabase and lets the user add, edit, delete or clear them. Each
 * MiscEntry keeps its code Base64-encoded; the code is decoded only for display and editing and
 * encoded again before saving. The in-memory scripts list is the adapter's backing data: every
 * change edits it and calls notifyDataSetChanged at once, while the matching database write is
 * queued on TaskRunner. The database handle is shared by the UI code and the queued tasks, is
 * reopened whenever it is null or closed, and is closed from onPause.
 */
package mark.via.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import mark.via.database.BlockDatabase;
import mark.via.gq.R;
import mark.via.model.MiscEntry;
import mark.via.task.TaskRunner;
import mark.via.ui.activity.BrowserActivity;
import mark.via.ui.widget.InputDialog;
import mark.via.util.AppUtils;
import mark.via.util.BackupUtils;
import mark.via.util.ViewUtils;

public class ScriptSettings extends Activity {
    private Context context;
    /**
     * Recreated whenever it is null or has been closed, a check repeated before every use because
     * onPause closes it.
     */
    private BlockDatabase database;
    /**
     * The same list object backs the adapter, so changing it and calling notifyDataSetChanged is
     * how the rows update.
     */
    private List<MiscEntry> scripts;
    private ArrayAdapter<MiscEntry> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.applyTheme(this);
        setContentView(R.layout.x);

        context = this;

        ViewUtils.prepareView(findViewById(R.id.bk), this);
        initList();
    }

    private void initList() {
        // A new handle is made when none exists yet or the last one was closed; an open one is
        // reused.
        if (database == null) {
            database = new BlockDatabase(context);
        } else if (!database.isOpen()) {
            database = new BlockDatabase(context);
        }

        ListView listView = (ListView) findViewById(R.id.fk);

        // Scripts are read from the database once, here; later edits change this list directly
        // instead of re-reading it.
        scripts = database.getScripts();
        adapter = new ArrayAdapter<MiscEntry>(context, R.layout.a1, scripts) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ViewHolder holder;

                // A new row is inflated only when no recycled view is offered; its two TextViews
                // are cached in a ViewHolder stored as the tag, so recycled rows skip the lookups.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.a1, parent, false);
                    holder = new ViewHolder();

                    holder.nameView = (TextView) convertView.findViewById(R.id.fy);
                    holder.codeView = (TextView) convertView.findViewById(R.id.fz);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                final MiscEntry item = scripts.get(position);
                holder.nameView.setText(item.getName());
                // Stored code is Base64, so it is decoded before being shown.
                holder.codeView.setText(BackupUtils.decodeBase64(item.getCode()));

                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final MiscEntry item = scripts.get(position);

                // The edit dialog is prefilled with the current name and decoded code. Confirming
                // passes the edited text to updateScript; the neutral button passes two empty
                // strings, which updateScript treats as a delete.
                new InputDialog(context).create().setTitle(getResources().getString(R.string.af))
                        .setCanceledOnTouchOutside(false)
                        .setFirstInput(getResources().getString(R.string.fw), item.getName())
                        .setSecondInput(getResources().getString(R.string.fv), BackupUtils.decodeBase64(item.getCode()))
                        .setPositiveButton(getResources().getString(R.string.a2), new InputDialog.ConfirmListener() {
                            @Override
                            public void onConfirm(String firstInput, String secondInput, String dropdownInput) {
                                updateScript(position, firstInput, secondInput);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.a1), null)
                        .setNeutralButton(getResources().getString(R.string.m), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateScript(position, "", "");
                            }
                        }).show();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
                final MiscEntry item = scripts.get(position);

                // Long-press asks for confirmation, then deletes through the same empty-string
                // path as the edit dialog; returning true marks the long press as handled, so no
                // ordinary click follows.
                AppUtils.showConfirmDialog(context, getResources().getString(R.string.m),
                        item.getName() + "\n\n" + BackupUtils.decodeBase64(item.getCode()), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                updateScript(position, "", "");
                            }
                        });

                return true;
            }
        });
    }

    /**
     * Edits or deletes the entry at position. If either string is empty the entry is removed, so
     * clearing just the name in the edit dialog also deletes the script; otherwise the name and
     * freshly encoded code replace the old ones. The list change and notifyDataSetChanged happen
     * at once, while the database write is queued on TaskRunner.
     */
    private void updateScript(final int position, final String name, final String script) {
        // The entry is captured before any removal, so the queued task can still read its code
        // after it has left the list.
        final MiscEntry item = scripts.get(position);
        if ("".equalsIgnoreCase(name) || "".equalsIgnoreCase(script)) {
            scripts.remove(item);
        } else {
            item.setName(name);
            item.setCode(BackupUtils.encodeBase64(script));
        }

        TaskRunner.init();
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                if (database == null) {
                    database = new BlockDatabase(context);
                } else if (!database.isOpen()) {
                    database = new BlockDatabase(context);
                }
                if (name.equalsIgnoreCase("") || script.equalsIgnoreCase("")) {
                    // The delete is keyed on the entry's stored, encoded code, not its name.
                    database.deleteScript(item.getCode());
                } else {
                    database.saveScript(item);
                }
            }
        });
        adapter.notifyDataSetChanged();
    }

    private void addScript(final String name, final String script) {
        // A null or empty name or script adds nothing, so no list entry or database row is
        // created.
        if (name == null || script == null || "".equals(name) || "".equals(script)) {
            return;
        }
        final MiscEntry item = new MiscEntry();
        item.setName(name);
        item.setCode(BackupUtils.encodeBase64(script));
        // The new entry goes at the end of the list; its database save is queued on TaskRunner.
        scripts.add(item);

        TaskRunner.init();
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                if (database == null) {
                    database = new BlockDatabase(context);
                } else if (!database.isOpen()) {
                    database = new BlockDatabase(context);
                }
                database.saveScript(item);
            }
        });
        adapter.notifyDataSetChanged();
    }

    private void clearScripts() {
        // The list is emptied immediately; the stored scripts are deleted afterwards on
        // TaskRunner.
        scripts.clear();
        TaskRunner.init();
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                if (database == null) {
                    database = new BlockDatabase(context);
                } else if (!database.isOpen()) {
                    database = new BlockDatabase(context);
                }
                database.deleteAllScripts();
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * cl asks for confirmation before clearing every script; cm opens an empty add dialog whose
     * confirm goes to addScript and whose neutral button opens BrowserActivity on a fixed page
     * instead.
     */
    public void onSettingsItemClick(View v) {
        switch (v.getId()) {
            case R.id.cl:
                AppUtils.showConfirmDialog(context, getResources().getString(R.string.b7),
                        getResources().getString(R.string.b2), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                clearScripts();
                            }
                        });
                break;
            case R.id.cm:
                new InputDialog(context).create().setTitle(getResources().getString(R.string.af))
                        .setCanceledOnTouchOutside(false)
                        .setFirstInput(getResources().getString(R.string.fw), "")
                        .setSecondInput(getResources().getString(R.string.fv), "")
                        .setPositiveButton(getResources().getString(R.string.a2), new InputDialog.ConfirmListener() {
                            @Override
                            public void onConfirm(String firstInput, String secondInput, String dropdownInput) {
                                addScript(firstInput, secondInput);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.a1), null)
                        .setNeutralButton(getResources().getString(R.string.d2), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://browser.example/addon/"),
                                        context, BrowserActivity.class));
                            }
                        }).show();
                break;
        }
    }

    public void onTitleBarBtnClick(View v) {
        switch (v.getId()) {
            case R.id.bc: // back
                super.onBackPressed();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing here releases the database while the screen is hidden, on TaskRunner after the
        // writes queued before it; onResume and each background task reopen it when needed.
        TaskRunner.init();
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                if (database != null && database.isOpen()) {
                    database.close();
                }
            }
        });
        // Paired with trackPageStart in onResume under the same BlockSettings label.
        AppUtils.trackPageEnd(context, "BlockSettings");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the handle that onPause closed, so taps after returning find an open database.
        if (database == null) {
            database = new BlockDatabase(context);
        } else if (!database.isOpen()) {
            database = new BlockDatabase(context);
        }
        AppUtils.trackPageStart(context, "BlockSettings");
    }

    /**
     * Holds a row's two TextViews so getView binds recycled rows without searching the layout
     * again.
     */
    private static class ViewHolder {
        public TextView nameView;
        public TextView codeView;
    }
}
