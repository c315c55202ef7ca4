/*
 * Carries one misc-table row. BlockDatabase.saveScript uses the id to choose between update and
 * insert and writes the new row id back. Type has no setter and starts at 0, so every entry made
 * here is saved as a script.
 */
package mark.via.model;

/**
 * A stored entry such as a script: its name, its Base64-encoded code and its type (0 = script).
 * The id is the database row, -1 until it is stored.
 */
public class MiscEntry {
    private long id = -1;
    private String name;
    private String code;
    private int type = 0;

    public MiscEntry() {
    }

    public MiscEntry(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public int getType() { return type; }
}
