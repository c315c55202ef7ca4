/*
 * Carries one bookmark between the database, the import and export line format and the built-in
 * pages. The order is stored in the "ord" column and sorts the list, with insertion order breaking
 * ties.
 */
package mark.via.model;

/**
 * A bookmark: title, URL, folder name and its place in the list.
 */
public class Bookmark {
    private String title;
    private String url;
    private String folder;
    private int order;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getFolder() { return folder; }
    public void setFolder(String folder) { this.folder = folder; }
    public int getOrder() { return order; }
    public void setOrder(int order) { this.order = order; }
}
