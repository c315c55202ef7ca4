/*
 * Drives the FileBrowser activity against a small folder tree on external storage and reads back
 * the entries its list shows. The expected order is a ".." row first, then folders with a trailing
 * slash, then files, each group sorted by name. Dot-prefixed names are dropped only when the
 * intent carries the HideFile extra. Clicking a folder row lists that folder in the same ListView,
 * and clicking ".." goes back up.
 */
package mark.via.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
    @Test
    public void listsFoldersFirstGoesUpAndHidesDotFilesOnlyWhenAsked() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), "pick");
        // mkdirs also creates pick and pick/a on the way to sub, so the later createNewFile calls
        // have their parent folders; the && fails the assertion if either call returns false.
        assertTrue(new File(root, "a/sub").mkdirs() && new File(root, ".cfg").mkdir());
        for (String name : new String[]{"b.txt", ".hidden", "a/in.txt"}) {
            assertTrue(new File(root, name).createNewFile());
        }
        Intent intent = new Intent().setData(Uri.fromFile(root));
        assertEquals(Arrays.asList("..", ".cfg/", "a/", ".hidden", "b.txt"), items(open(intent)));

        ListView list = open(intent.putExtra("HideFile", true));
        assertEquals(Arrays.asList("..", "a/", "b.txt"), items(list));
        // In the hidden-files listing, position 1 is "a/", so the same ListView is expected to
        // switch to that folder's contents.
        list.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("..", "sub/", "in.txt"), items(list));
        list.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("..", "a/", "b.txt"), items(list));
    }

    private static ListView open(Intent intent) {
        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class, intent).setup().get();
        // The list is taken as the first child of the content frame, so FileBrowser is expected to
        // make a ListView its whole content view.
        return (ListView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static List<Object> items(ListView list) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            items.add(list.getItemAtPosition(i));
        }
        return items;
    }
}
