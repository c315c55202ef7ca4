/*
 * Splits a URL once with a regex into parts that are kept apart. Scheme, host and port stay fixed,
 * and only the tail after them can be replaced before toString joins the parts again.
 */
package mark.via.ui.browser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A URL split into scheme, host (with any user info), port and the rest (path, query, fragment).
 */
public class ParsedUrl {

    private static final Pattern URL_PATTERN =
            Pattern.compile("([A-Za-z][A-Za-z0-9+.-]*)://((?:[^/?#]*@)?[^/?#:@]+)(?::(\\d+))?([/?#].*)?", Pattern.DOTALL);

    private final String scheme, host, port;
    private String rest;

    /**
     * Throws IllegalArgumentException when the URL has no scheme and host, e.g. "data:..." or "a.com".
     */
    public ParsedUrl(String url) {
        Matcher m = URL_PATTERN.matcher(url);
        if (!m.matches()) {
            throw new IllegalArgumentException("No host in " + url);
        }
        scheme = m.group(1);
        host = m.group(2);
        port = m.group(3);
        // A missing tail becomes "", so toString never prints "null".
        rest = m.group(4) == null ? "" : m.group(4);
    }

    /**
     * The part after the host and port: path, query and fragment.
     */
    public String getRest() {
        return rest;
    }

    public void setRest(String rest) {
        this.rest = rest;
    }

    @Override
    public String toString() {
        return scheme + "://" + host + (port == null ? "" : ":" + port) + rest;
    }
}
