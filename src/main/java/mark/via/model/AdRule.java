/*
 * One row of the rules table: the title is the unique key that BlockDatabase matches and deletes
 * by, and the url is the stored value.
 */
package mark.via.model;

/**
 * A block rule; its title is the key and its url the value.
 */
public class AdRule {
    private String title;
    private String url;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
