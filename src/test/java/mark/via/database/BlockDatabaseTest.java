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
        db.saveRule("a", "1", true);
        db.saveRule("a", "2", false);
        db.saveRule("it's", "a[title='x']", false);
        db.deleteRule("' OR '1'='1");
        assertEquals("a=1;it's=a[title='x'];", rules());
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
        db.insert(one);
        db.insert(two);
        MiscEntry stored = db.getAll().get(1);
        stored.setCode("J3gn\n");
        db.insert(stored);
        one.setName("first");
        db.insert(one);
        assertEquals("first=b25l\n;same=J3gn\n;", scripts());
        db.delete("b25l\n");
        assertEquals("same=J3gn\n;", scripts());
        db.clear();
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
        for (MiscEntry e : db.getAll()) {
            out.append(e.getName()).append('=').append(e.getCode()).append(';');
        }
        return out.toString();
    }
}
