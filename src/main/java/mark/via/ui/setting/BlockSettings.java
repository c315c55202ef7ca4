/*
 * Lists blocking rules loaded from BlockDatabase and lets the user edit, delete, add or clear
 * them. The in-memory list blockRules backs an ArrayAdapter. Each change is made to that list on
 * the UI thread, the matching database write is queued on TaskRunner, and the adapter is then
 * notified without waiting for the write. The database field is shared by the UI thread and the
 * queued jobs, and each user reopens it when it is null or closed; onPause queues a close and
 * onResume reopens.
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
import mark.via.model.AdRule;
import mark.via.task.TaskRunner;
import mark.via.ui.activity.BrowserActivity;
import mark.via.ui.widget.InputDialog;
import mark.via.util.AppUtils;
import mark.via.util.ViewUtils;

public class BlockSettings extends Activity {
    private Context context;
    /**
     * Shared with TaskRunner jobs, which may replace it with a new instance when they find it
     * closed.
     */
    private BlockDatabase database;

    /**
     * The adapter is given this same list instance, so adding, removing or editing entries here is
     * what the list view shows after notifyDataSetChanged.
     */
    private List<AdRule> blockRules;
    private ArrayAdapter<AdRule> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.applyTheme(this);
        setContentView(R.layout.q);

        context = this;

        ViewUtils.prepareView(findViewById(R.id.bk), this);

        refreshList();
    }

    private void refreshList() {
        // Open-or-reopen: a new BlockDatabase is created when none exists yet or when the current
        // one was closed, for example by onPause.
        if (database == null) {
            database = new BlockDatabase(context);
        } else {
            if (!database.isOpen()) {
                database = new BlockDatabase(context);
            }
        }

        final ListView listView = (ListView) findViewById(R.id.cn);

        // The full rule list is read synchronously on the UI thread when the screen is built.
        blockRules = database.getAllRules();
        adapter = new ArrayAdapter<AdRule>(context, R.layout.a1, blockRules) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // Rows are inflated once and their two text views are cached in the tag, so
                // recycled rows skip findViewById.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.a1, parent, false);

                    holder = new ViewHolder();

                    holder.titleView = (TextView) convertView.findViewById(R.id.fy);
                    holder.urlView = (TextView) convertView.findViewById(R.id.fz);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // The row text comes from blockRules by position, the same list the adapter holds.
                final AdRule adRule = blockRules.get(position);

                holder.titleView.setText(adRule.getTitle());
                holder.urlView.setText(adRule.getUrl());

                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                AdRule rule = blockRules.get(position);

                // The edit dialog is prefilled with the rule's title and URL; confirming passes
                // both edited strings to updateRule, and the dropdown value is ignored.
                new InputDialog(context).create().setTitle(getResources().getString(R.string.ae)).setCanceledOnTouchOutside(false)
                        .setFirstInput(getResources().getString(R.string.db), rule.getTitle())
                        .setSecondInput(getResources().getString(R.string.d_), rule.getUrl())
                        .setPositiveButton(getResources().getString(R.string.a2), new InputDialog.ConfirmListener() {
                            @Override
                            public void onConfirm(String firstInput, String secondInput, String dropdownInput) {
                                updateRule(position, firstInput, secondInput);
                            }
                        }).setNegativeButton(getResources().getString(R.string.a1), null)
                        .setNeutralButton(getResources().getString(R.string.m), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Empty title and URL make updateRule delete the rule.
                                updateRule(position, "", "");
                            }
                        }).show();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Long press asks for confirmation, showing title and URL, before deleting through
                // the same empty-string path.
                final AdRule rule = blockRules.get(position);

                AppUtils.showConfirmDialog(
                        context,
                        getResources().getString(R.string.m),
                        rule.getTitle() + "\n\n" + rule.getUrl(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateRule(position, "", "");
                            }
                        }
                );

                // Returning true consumes the long press, so the edit dialog from the item click
                // does not also open.
                return true;
            }
        });
    }

    private void updateRule(int position, final String title, final String url) {
        final AdRule rule = blockRules.get(position);
        // Captured before setTitle runs so the database row stored under the old title can be
        // found and removed.
        final String oldTitle = rule.getTitle();

        // 用户使用空字符串提示要删除规则
        if (title.equalsIgnoreCase("") || url.equalsIgnoreCase("")) {
            blockRules.remove(rule);
        } else {
            rule.setTitle(title);
            rule.setUrl(url);
        }

        // The list is already changed here on the UI thread; the database work runs later on
        // TaskRunner.
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (database == null) {
                    database = new BlockDatabase(context);
                } else {
                    if (!database.isOpen()) {
                        database = new BlockDatabase(context);
                    }
                }

                // Evaluated on the same final strings as above, so the job takes the same branch
                // the list change did.
                if (title.equalsIgnoreCase("") || url.equalsIgnoreCase("")) {
                    database.deleteRule(rule.getTitle());
                } else {
                    // An edit is a delete by old title followed by a save; renaming "A" to "B"
                    // runs deleteRule("A") and then saveRule("B", url, true).
                    database.deleteRule(oldTitle);
                    database.saveRule(title, url, true);
                }
            }
        });

        // Redraws right away from the changed list, before the queued write has necessarily run.
        adapter.notifyDataSetChanged();
    }

    /**
     * The input is appended as given, with no check for empty or repeated values, and saved with
     * false as the third argument, where an edit passes true.
     */
    private void addRule(final String title, final String url) {
        AdRule rule = new AdRule();
        rule.setTitle(title);
        rule.setUrl(url);

        blockRules.add(rule);

        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (database == null) {
                    database = new BlockDatabase(context);
                } else {
                    if (!database.isOpen()) {
                        database = new BlockDatabase(context);
                    }
                }

                database.saveRule(title, url, false);
            }
        });

        adapter.notifyDataSetChanged();
    }

    private void clearRules() {
        // The list is emptied at once, while the matching database delete is queued.
        blockRules.clear();
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (database == null) {
                    database = new BlockDatabase(context);
                } else {
                    if (!database.isOpen()) {
                        database = new BlockDatabase(context);
                    }
                }

                database.deleteAllRules();
            }
        });

        adapter.notifyDataSetChanged();
    }

    public void onSettingsItemClick(View view) {
        switch (view.getId()) {
            case R.id.cl: {
                // Clearing happens only after the confirm button is clicked.
                AppUtils.showConfirmDialog(context, getResources().getString(R.string.b6), getResources().getString(R.string.b2), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearRules();
                    }
                });
                break;
            }

            case R.id.cm: {
                new InputDialog(context).create().setTitle(getResources().getString(R.string.ae)).setCanceledOnTouchOutside(false)
                        .setFirstInput(getResources().getString(R.string.db), "")
                        .setSecondInput(getResources().getString(R.string.d_), "")
                        .setPositiveButton(getResources().getString(R.string.a2), new InputDialog.ConfirmListener() {
                            @Override
                            public void onConfirm(String firstInput, String secondInput, String dropdownInput) {
                                addRule(firstInput, secondInput);
                            }
                        }).setNegativeButton(getResources().getString(R.string.a1), null)
                        .setNeutralButton(getResources().getString(R.string.d1), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Unlike the about screen, this screen is not finished, so backing
                                // out of the browser returns here.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/rules.html"), context, BrowserActivity.class));
                            }
                        }).show();
                break;
            }
        }
    }

    public void onTitleBarBtnClick(View view) {
        switch (view.getId()) {
            case R.id.bc: {
                super.onBackPressed();
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The database is closed whenever the screen leaves the foreground and reopened in
        // onResume. The close waits on TaskRunner behind the writes queued before it.
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (database != null) {
                    if (database.isOpen()) {
                        database.close();
                    }
                }
            }
        });
        AppUtils.trackPageEnd(context, "BlockSettings");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the database that onPause queued for closing; on first start the one opened in
        // refreshList is still open and is kept.
        if (database == null) {
            database = new BlockDatabase(context);
        } else {
            if (!database.isOpen()) {
                database = new BlockDatabase(context);
            }
        }
        AppUtils.trackPageStart(context, "BlockSettings");
    }

    /**
     * Per-row cache of the two text views, stored in the row's tag.
     */
    private static class ViewHolder {
        public TextView titleView;
        public TextView urlView;
    }
}
