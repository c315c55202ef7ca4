/*
 * Checks BlockDatabase's rule and script storage through its public calls only. Results are read
 * back as compact name=value; strings, so one equality check covers content and order.
 */
package mark.via.database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mark.via.model.AdRule;
import mark.via.model.MiscEntry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class BlockDatabaseTest {
    private final BlockDatabase db = new BlockDatabase(RuntimeEnvironment.getApplication());

    @Test
    public void rulesKeepOrReplaceByTitleAndTakeQuotesAsValues() {
        // Saving an existing title with the flag false keeps the first value, while true replaces
        // it, as the later a=3 shows. Quotes in titles and values are stored as plain text, and a
        // delete title full of quotes matches no row and removes nothing.
        db.saveRule("a", "1", true);
        db.saveRule("a", "2", false);
        db.saveRule("it's", "a[title='x']", false);
        db.deleteRule("' OR '1'='1");
        assertEquals("a=1;it's=a[title='x'];", rules());
        // After close, later calls must still work: the save and delete below have to take effect
        // on the same object.
        db.close();
        assertFalse(db.isOpen());
        db.saveRule("a", "3", true);
        db.deleteRule("it's");
        assertEquals("a=3;", rules());
        db.deleteAllRules();
        assertEquals("", rules());
    }

    @Test
    public void scriptsUpdateTheirOwnRowAndDeleteByCode() {
        MiscEntry one = new MiscEntry("same", "b25l\n");
        MiscEntry two = new MiscEntry("same", "dHdv\n");
        db.saveScript(one);
        db.saveScript(two);
        // Both scripts start with the name same. get(1) is the second one saved, and saving the
        // fetched object updates its row instead of adding one. Renaming and resaving the first
        // object does the same, so two rows remain.
        MiscEntry stored = db.getScripts().get(1);
        stored.setCode("J3gn\n");
        db.saveScript(stored);
        one.setName("first");
        db.saveScript(one);
        assertEquals("first=b25l\n;same=J3gn\n;", scripts());
        // Deletion is keyed by the code, not the name: the row named first is the one removed.
        db.deleteScript("b25l\n");
        assertEquals("same=J3gn\n;", scripts());
        db.deleteAllScripts();
        assertEquals("", scripts());
    }

    private String rules() {
        StringBuilder out = new StringBuilder();
        for (AdRule r : db.getAllRules()) {
            out.append(r.getTitle()).append('=').append(r.getUrl()).append(';');
        }
        return out.toString();
    }

    private String scripts() {
        StringBuilder out = new StringBuilder();
        for (MiscEntry e : db.getScripts()) {
            out.append(e.getName()).append('=').append(e.getCode()).append(';');
        }
        return out.toString();
    }
}
