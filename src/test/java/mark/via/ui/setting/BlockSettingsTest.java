/*
 * Runs one set of scenarios against both the rules screen and the scripts screen: adding, editing,
 * deleting and clearing entries, and the help link. Each step taps a view by id, types into the
 * two fields of the dialog on screen, or runs queued work with Ui.idle or Ui.drain before
 * asserting. The rows helper renders every adapter row and joins its title and value texts.
 * Expected strings therefore follow list order.
 */
package mark.via.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CompletableFuture;

import mark.via.Ui;
import mark.via.database.BlockDatabase;
import mark.via.gq.R;
import mark.via.task.TaskRunner;
import mark.via.ui.activity.BrowserActivity;
import mark.via.util.BackupUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The block rules and scripts screens, each job run on both: the list comes back from the database on reopening. */
@RunWith(RobolectricTestRunner.class)
public class BlockSettingsTest {
    /**
     * Order matters because the help test indexes its expected pages by the same position.
     */
    private static final Class<?>[] SCREENS = {BlockSettings.class, ScriptSettings.class};

    @Test
    public void addsEntriesAndSkipsEmptyOnes() throws Exception {
        for (Class<?> cls : SCREENS) {
            // After the two entries are added, the next two dialogs get an empty title and then an
            // empty value; neither may add a row.
            Activity a = add(cls, "ads", "||ads.example^", "q", "a[title='x']");
            Ui.tap(a, R.id.cm);
            Ui.type("", "code");
            Ui.tap(a, R.id.cm);
            Ui.type("name", "");
            Ui.drain();
            assertEquals("ads=||ads.example^\nq=a[title='x']\n", rows(open(cls)));
        }
        // The scripts screen is expected to store the second script's code base64-encoded through
        // BackupUtils, while its row shows the text as typed.
        assertEquals(BackupUtils.encodeBase64("a[title='x']"), new BlockDatabase(open(ScriptSettings.class)).getScripts().get(1).getCode());
    }

    @Test
    public void editsAnEntryInItsOwnRow() throws Exception {
        for (Class<?> cls : SCREENS) {
            Activity a = add(cls, "ads", "one", "keep", "two");
            // Row 1 opens an edit dialog for that entry; the change must replace that row in place
            // and leave row 0 as it was.
            click(a, 1);
            Ui.type("keep2", "three");
            Ui.drain();
            assertEquals("ads=one\nkeep2=three\n", rows(open(cls)));
        }
    }

    @Test
    public void deletesWithTheNeutralButtonOrALongPress() throws Exception {
        for (Class<?> cls : SCREENS) {
            Activity a = add(cls, "a", "1", "b", "2");
            // A second add on a separate activity brings the database to four rows, so a is
            // reopened to show all four.
            add(cls, "c", "3", "d", "4");
            a = open(cls);
            // Clicking row 0 opens its edit dialog, where g5 deletes the entry; the list then
            // reads b, c, d, so the long press on position 1 targets c and g4 confirms its
            // removal.
            click(a, 0);
            Ui.tap(R.id.g5);
            ListView list = list(a);
            list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
            Ui.idle();
            Ui.tap(R.id.g4);
            Ui.drain();
            assertEquals("b=2\nd=4\n", rows(open(cls)));
        }
    }

    @Test
    public void leavingWhileAnEditWaitsClosesTheDatabaseAfterTheWrite() throws Exception {
        for (Class<?> cls : SCREENS) {
            // Kept as a controller so the activity can be paused while an edit's write is still
            // waiting.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls.asSubclass(Activity.class)).setup();
            Activity a = screen.get();
            Ui.tap(a, R.id.cm);
            Ui.type("a", "1");
            // The gate task blocks TaskRunner until it is completed; the edit's write is expected
            // to queue behind it, so the pause happens before the write runs.
            CompletableFuture<Void> gate = new CompletableFuture<>();
            TaskRunner.execute(gate::join);
            click(a, 0);
            Ui.type("b", "2");
            screen.pause();
            gate.complete(null);
            Ui.drain();
            // The field named database is read by reflection: once the queued write has run, the
            // screen is expected to have closed it, and the write itself must still be stored.
            assertFalse(((BlockDatabase) ReflectionHelpers.getField(a, "database")).isOpen());
            assertEquals("b=2\n", rows(open(cls)));
        }
    }

    @Test
    public void clearsAllAfterConfirming() throws Exception {
        for (Class<?> cls : SCREENS) {
            Activity a = add(cls, "a", "1", "b", "2");
            // cl asks for confirmation and g4 confirms; both the open list and a reopened screen
            // must then be empty.
            Ui.tap(a, R.id.cl);
            Ui.tap(R.id.g4);
            Ui.drain();
            assertEquals("", rows(a));
            assertEquals("", rows(open(cls)));
        }
    }

    @Test
    public void addDialogHelpOpensItsPageInTheBrowser() {
        // The expected help pages are listed in SCREENS order.
        String[] pages = {"http://app.example/rules.html", "http://browser.example/addon/"};
        for (int i = 0; i < SCREENS.length; i++) {
            Activity a = open(SCREENS[i]);
            Ui.tap(a, R.id.cm);
            Ui.tap(R.id.g5);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(pages[i], next.getDataString());
        }
    }

    private static Activity open(Class<?> cls) {
        return Robolectric.buildActivity(cls.asSubclass(Activity.class)).setup().get();
    }

    /** Opens the screen and adds two entries through the add row's dialog. */
    private static Activity add(Class<?> cls, String t1, String v1, String t2, String v2) throws Exception {
        Activity a = open(cls);
        Ui.tap(a, R.id.cm);
        Ui.type(t1, v1);
        Ui.tap(a, R.id.cm);
        Ui.type(t2, v2);
        Ui.drain();
        return a;
    }

    private static ListView list(Activity a) {
        // The two screens put their list under different ids, so the screen type picks which one
        // to read.
        return a.findViewById(a instanceof BlockSettings ? R.id.cn : R.id.fk);
    }

    private static void click(Activity a, int i) {
        ListView list = list(a);
        // A row view built by the adapter is passed as the clicked view instead of null, and
        // Ui.idle then lets the resulting dialog show.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        Ui.idle();
    }

    /** The rows as shown: "title=value" a line. */
    private static String rows(Activity a) {
        ListView list = list(a);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, so the
            // text reflects the current data and not a recycled view.
            View row = list.getAdapter().getView(i, null, list);
            out.append(((TextView) row.findViewById(R.id.fy)).getText()).append('=')
                    .append(((TextView) row.findViewById(R.id.fz)).getText()).append('\n');
        }
        return out.toString();
    }
}
