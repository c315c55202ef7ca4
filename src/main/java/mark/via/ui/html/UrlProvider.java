package mark.via.ui.html;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class UrlProvider {

    /**
     * Writes the about page to about.html in the app's files folder and returns its file:// URL.
     * A failed write is printed, and the URL is returned all the same.
     */
    public static String getAboutPageUrl(Context context) {
        File file = new File(context.getFilesDir(), "about.html");
        // The header gets the app's label; the body holds an empty frosted-glass div followed by
        // the about content.
        String page = HtmlTemplates.buildHeader(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()) +
                HtmlTemplates.buildStyleTag(HtmlTemplates.buildPageCss(context, 5)) +
                "<body>\n<div class=\"frosted-glass\"></div>\n" +
                "<div>" + HtmlTemplates.buildAboutPage(context) + "</div>\n" +
                "</body>\n</html>";
        // UTF-8 is named explicitly so the bytes don't depend on the device's default charset;
        // try-with-resources closes the writer even when the write fails.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(page);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.fromFile(file).toString();
    }
}
