/*
 * Builds the HTML, CSS and JavaScript text for the browser's built-in pages, all as plain strings
 * with no state kept between calls. buildPageCss turns the current AppSettings (background color
 * or image, dim level, night mode, search bar style, logo shape) into one of six stylesheets
 * picked by a mode number. The small builders each return one fragment: the document head, a style
 * or script tag, one bookmark tile in several looks, the search form and its script, the
 * about-page body, or a hint message. A caller joins them in page order, head first, then style,
 * content and script. Several builders draw a fresh ViewUtils.randomColor() on every call, so two
 * builds of the same page can differ in color.
 */
package mark.via.ui.html;

import android.content.Context;
import android.text.TextUtils;

import mark.via.gq.R;
import mark.via.d.AppSettings;
import mark.via.util.AppUtils;
import mark.via.util.BitmapUtils;
import mark.via.util.ViewUtils;

/**
 * Only static methods and no fields, so every method reads settings or arguments anew on each
 * call.
 */
public class HtmlTemplates {

    /**
     * All colors are worked out once before the switch and shared by every mode, so a change to
     * one derived value reaches all stylesheets. darkBackground is judged on the configured color
     * even in night mode, where the painted color is the night resource instead. So with a white
     * configured background and night mode on, the page is painted in night_background, but text
     * still takes the on-light night variants. Every mode except 0 ends with the same
     * .frosted-glass rule: a fixed, full-screen layer at z-index -999 that sits under the content
     * and over the body background.
     */
    public static String buildPageCss(Context context, int mode) {
        AppSettings s = AppSettings.getInstance(context);
        // true when the configured background color is dark
        boolean darkBackground = !ViewUtils.isLightColor(s.getBackgroundColor());
        // Night mode replaces the configured color outright; the image, if any, is still drawn
        // over it in the body rule.
        int backgroundColor = s.isNightMode() ? context.getColor(R.color.night_background)
                : s.getBackgroundColor();
        int titleOnLightColor = context.getResources().getColor(s.isNightMode() ? R.color.title_on_light_bg_night : R.color.title_on_light_bg);
        int titleOnDarkColor = context.getResources().getColor(s.isNightMode() ? R.color.title_on_dark_bg_night : R.color.title_on_dark_bg);
        int urlOnLightColor = context.getResources().getColor(s.isNightMode() ? R.color.url_on_light_bg_night : R.color.url_on_light_bg);
        int urlOnDarkColor = context.getResources().getColor(s.isNightMode() ? R.color.url_on_dark_bg_night : R.color.url_on_dark_bg);

        // The 0xFFFFFF mask drops the alpha byte, and %06X pads the result to six upper-case hex
        // digits. For example, 0xFF1A2B3C gives "#1A2B3C" and 0xFF00000F gives "#00000F", keeping
        // the leading zeros. Any transparency in the configured color is lost here.
        String backgroundHex = String.format("#%06X", (0xFFFFFF & backgroundColor));
        String tColor = String.format("#%06X", (0xFFFFFF & (darkBackground ? titleOnDarkColor : titleOnLightColor)));
        String uColor = String.format("#%06X", (0xFFFFFF & (darkBackground ? urlOnDarkColor : urlOnLightColor)));
        // Borders turn light for night mode or a dark background. The shadow color follows
        // darkBackground alone and is the opposite shade. boxShadowColor is used only by search
        // bar style 2 in mode 4.
        String borderColor = (s.isNightMode() || darkBackground) ? "rgba(255, 255, 255, 0.1)" : "rgba(0, 0, 0, 0.1)";
        String boxShadowColor = darkBackground ? "rgba(0, 0, 0, 0.6)" : "rgba(255, 255, 255, 0.6)";
        // Any non-empty image string counts as a background. It is written as given inside
        // url("...") in every mode's body rule.
        boolean hasBackground = !s.getBackgroundImage().isEmpty();
        // dim overlay over the background image, fully transparent without an image
        String frostGlassColor = "rgba(0, 0, 0, " + (hasBackground ? String.valueOf(s.getBackgroundDim() / 100f) : "0") + ")";

        switch (mode) {
            // Mode 0 and any number not listed return an empty string, so buildStyleTag would then
            // wrap no rules at all.
            case 0:
            default:
                return "";
            // Mode 1 is a list with one full-width row per entry and a hairline bottom border. In
            // every mode the background shorthand follows background-color and resets it, which is
            // why it repeats backgroundHex: the background color stays visible around and under the image. The
            // .box a rule stretches an empty link over the whole box, so the entire tile is
            // clickable.
            case 1:
                // Title and URL are each held to one line and cut with an ellipsis. .hint pushes
                // its message 100px down and centers it. .btn gives a flat button with white text
                // and no background of its own.
                return "* {padding: 0; margin: 0; box-sizing:border-box;}" +
                        "\nhtml{ height:100%; min-height:100%; }" +
                        "\nbody { " +
                        (" min-height:100%; background-color: " + backgroundHex + ";") +
                        (hasBackground ? "background: " + backgroundHex + " url(\"" + s.getBackgroundImage() + "\") no-repeat fixed center;" : "") +
                        " -webkit-background-size: cover; -moz-background-size: cover; -o-background-size: cover; background-size:cover; max-width:100%;text-align: center;}" +
                        "\n#content {text-align:left;}" +
                        "\n.box {" +
                        "vertical-align:middle;" +
                        "position:relative;" +
                        "display: block;" +
                        "padding-top:6px; padding-bottom:6px; padding-left:10px; padding-right:10px; border-bottom: 1px solid " + borderColor + "}" +
                        "\n.box a {" +
                        "width: 100%;" +
                        "height: 100%;" +
                        "position: absolute;" +
                        "left: 0;" +
                        "top: 0;}" +
                        "\n.title {" +
                        "color: " + tColor + ";" +
                        "font-size: 1em;" +
                        "white-space: nowrap;" +
                        "padding-top:1px; padding-bottom:6px;" +
                        "overflow: hidden;" +
                        "margin:auto;" +
                        "text-overflow: ellipsis;" +
                        "-o-text-overflow: ellipsis;" +
                        "-ms-text-overflow: ellipsis;}" +
                        "\n.url {" +
                        "color: " + uColor + ";" +
                        "font-size: 0.75em;" +
                        "white-space: nowrap;" +
                        "overflow: hidden;" +
                        "margin:auto;" +
                        "text-overflow: ellipsis;" +
                        "-o-text-overflow: ellipsis;" +
                        "-ms-text-overflow: ellipsis;}" +
                        "\n.hint {" +
                        "color: " + uColor + ";" +
                        "font-size: 1em; " +
                        "word-wrap:break-word; " +
                        "overflow:auto; " +
                        "padding-top: 100px; " +
                        "text-align: center; " +
                        "margin: auto;}" +
                        "\n.frosted-glass{" +
                        "background-color: " + frostGlassColor + "; " +
                        "position:fixed; left:0; top:0; width: 100%; height: 100%;z-index:-999;}" +
                        "\n.btn {padding: 12px 20px; color: #ffffff; border-radius: 2px; border: 0; outline: none; font-size: 1em; margin: 10px;}";
            case 2:
                return "* {padding: 0; margin: 0; box-sizing:border-box;}" +
                        "\nhtml{ height:100%; min-height:100%; }" +
                        "\nbody {" +
                        ("min-height:100%; background-color: " + backgroundHex + ";") +
                        (hasBackground ? "background: " + backgroundHex + " url(\"" + s.getBackgroundImage() + "\") no-repeat fixed center;" : "") +
                        " -webkit-background-size: cover; -moz-background-size: cover; -o-background-size: cover; background-size:cover; max-width:100%;text-align: center;}" +
                        "\n.box {" +
                        "position: relative; " +
                        "display: inline-block; " +
                        "width: 75px; " +
                        "border: 0;}" +
                        "\n.title {" +
                        "color: " + tColor + ";" +
                        "width:72px;" +
                        "line-height: 3em;" +
                        "height: 3em;" +
                        "font-size: 1.4em;" +
                        "white-space: nowrap;" +
                        "overflow: hidden;" +
                        "margin:auto;" +
                        "text-overflow: ellipsis;" +
                        "-o-text-overflow: ellipsis;" +
                        "-ms-text-overflow: ellipsis;}" +
                        "." +
                        "url {" +
                        "height: 1.5em;" +
                        "line-height: 1.5em;" +
                        "width: 72px;" +
                        "color: " + uColor + ";" +
                        "font-size: 0.75em;" +
                        "white-space: nowrap;" +
                        "overflow: hidden;" +
                        "margin: auto;" +
                        "text-overflow: ellipsis;" +
                        "-o-text-overflow: ellipsis;" +
                        "-ms-text-overflow: ellipsis;}" +
                        "\n.box a {" +
                        "width: 100%;" +
                        "height: 100%;" +
                        "position: absolute;" +
                        "left: 0;" +
                        "top: 0;}" +
                        "\n.hint {" +
                        "color: " + uColor + ";" +
                        "font-size: 1em; " +
                        "word-wrap:break-word; " +
                        "overflow:auto; " +
                        "padding-top: 100px; " +
                        "text-align: center; " +
                        "margin: auto;}" +
                        "\n.frosted-glass{" +
                        "background-color: " + frostGlassColor + "; " +
                        "position:fixed; left:0; top:0; width: 100%; height: 100%;z-index:-999;}" +
                        "\n.btn {padding: 12px 20px; color: #ffffff; border-radius: 2px; border: 0; outline: none; font-size: 1em; margin: 10px;}";
            // Mode 3 draws each title as a 56px circle (border-radius 1000px) with white text on
            // #cccccc. An inline background style on the title paragraph, as buildUrlBox always
            // writes and buildLetterBox writes when enabled, beats this class rule and recolors
            // the circle. #content gets 15px of top space.
            case 3:
                return "* {padding: 0; margin: 0; box-sizing:border-box;}" +
                        "\nhtml{ height:100%; min-height:100%; }" +
                        "\nbody {" +
                        "min-height:100%; " +
                        "background-color: " + backgroundHex + ";" +
                        (hasBackground ? "background: " + backgroundHex + " url(\"" + s.getBackgroundImage() + "\") no-repeat fixed center;" : "") +
                        " -webkit-background-size: cover; -moz-background-size: cover; -o-background-size: cover; background-size:cover; max-width:100%;text-align: center;}" +
                        "\n#content {padding-top:15px;}" +
                        "\n.box {" +
                        "position:relative;display: inline-block;width: 75px;border: 0;}" +
                        "\n.title {" +
                        "color: #ffffff;" +
                        "width:56px;" +
                        "line-height:58px;" +
                        "height: 56px;" +
                        "font-size: 1.15em;" +
                        "white-space: nowrap;" +
                        "overflow: hidden;" +
                        "margin:auto;" +
                        "text-overflow: ellipsis;" +
                        "-o-text-overflow: ellipsis;" +
                        "-ms-text-overflow: ellipsis;" +
                        "border-radius:1000px;" +
                        "border: 0px solid #bbb;" +
                        "background: #cccccc;}" +
                        "\n.url {padding: 6px 0px 4px;" +
                        "width:72px;" +
                        "color: " + uColor + ";" +
                        "font-size: 0.75em;" +
                        "white-space: nowrap;" +
                        "overflow: hidden;" +
                        "margin: auto;" +
                        "text-overflow: ellipsis;" +
                        "-o-text-overflow: ellipsis;" +
                        "-ms-text-overflow: ellipsis;}" +
                        "\n.box a {" +
                        "width: 100%;" +
                        "height: 100%;" +
                        "position: absolute;" +
                        "left: 0;" +
                        "top: 0;}" +
                        "\n.hint {" +
                        "color: " + uColor + ";" +
                        "font-size: 1em; " +
                        "word-wrap:break-word; " +
                        "overflow:auto; " +
                        "padding-top: 100px; " +
                        "text-align: center; " +
                        "margin: auto;}" +
                        "\n.frosted-glass{" +
                        "background-color: " + frostGlassColor + "; " +
                        "position:fixed; left:0; top:0; width: 100%; height: 100%;z-index:-999;}" +
                        "\n.btn {padding: 12px 20px; color: #ffffff; border-radius: 2px; border: 0; outline: none; font-size: 1em; margin: 10px;}";
            // Mode 4 is the home page with logo, search bar and bookmark tiles. It uses a builder
            // because a second switch appends rules for the chosen search bar style after the
            // shared ones. Since later rules win in CSS for equal selectors, the style-specific
            // #search_input, .logo and .bookmark_part rules override the earlier shared ones. The
            // body is 600px wide and centered with margin auto, and max-width:100% shrinks it on
            // narrower screens.
            case 4:
                StringBuilder cssBuilder = new StringBuilder();
                cssBuilder.append("* {padding: 0; margin: 0; box-sizing:border-box;}")
                        .append("\nhtml{ height:100%; min-height:100%; }")
                        .append("\nbody {")
                        .append("min-height:100%; ")
                        .append("background-color: ")
                        .append(backgroundHex)
                        .append(hasBackground ? ("; " +
                                "background: " + backgroundHex + " url(\"" + s.getBackgroundImage() + "\") no-repeat fixed center;") : ";")
                        .append(" -webkit-background-size: cover; -moz-background-size: cover; -o-background-size: cover; ")
                        .append("background-size:cover; max-width:100%; width: 600px;margin: auto;")
                        .append("text-align: center;}")
                        .append("\n#search_input{")
                        .append("height:38px;width:95%;outline:none;border:none;font-size: 1em;background-color:transparent;")
                        .append("color: ")
                        .append(tColor)
                        .append(";}")
                        .append("\n.search_part{margin-bottom:20px;}")
                        .append("\nspan {" +
                                "display: block;" +
                                "overflow: hidden;" +
                                "padding-left:5px;" +
                                "vertical-align:middle;" +
                                "}")
                        .append("\n.box a {" +
                                "width: 100%;" +
                                "height: 100%;" +
                                "position: absolute;" +
                                "left: 0;" +
                                "top: 0;}")
                        .append("\n.hint {" +
                                "color: ")
                        .append(uColor)
                        .append(";font-size: 1em; " +
                                "word-wrap:break-word; " +
                                "overflow:auto; " +
                                "padding-top: 100px; " +
                                "text-align: center; " +
                                "margin: auto;}")
                        .append(".bookmark_part {" +
                                "margin: 0 6%; padding: 10px 0" +
                                "}")
                        .append("\n.frosted-glass{" +
                                "background-color: ")
                        .append(frostGlassColor)
                        .append("; " +
                                "position:fixed; left:0; top:0; width: 100%; height: 100%;z-index:-999;}")
                        .append("\n.logo{" +
                                "font-size: 2.8em;" +
                                "font-weight: bold; " +
                                "white-space: normal;" +
                                "word-wrap: break-word; " +
                                "text-decoration:none; " +
                                "color: ")
                        .append(tColor).append(";}")
                        .append("\n.search.icon {" +
                                "color: ")
                        .append(((s.getSearchBarStyle() == 0 && darkBackground) || s.getSearchBarStyle() == 2) ? "white" : "#666666")
                        .append(";" +
                                "width: 14px; " +
                                "height: 14px; " +
                                "border: solid 2px currentColor; " +
                                "border-radius: 100%; " +
                                "-webkit-transform: rotate(-45deg); " +
                                "transform: rotate(-45deg); } " +
                                ".search.icon:before {" +
                                "content: ''; " +
                                "position: absolute; " +
                                "top: 12px; " +
                                "left: 5px; " +
                                "height: 6px; " +
                                "width: 2px; " +
                                "background-color: currentColor; }")
                        .append("\nimg.smaller{")
                        .append(s.getLogoShape() != 0 ?
                                        "width: 80px; max-width:86px; " +
                                                "border-radius: 50%; " +
                                                "min-width:80px;" :
                                        ""
                        )
                        .append("height: 80px;min-height:80px; object-fit: cover; max-height:50%;}");
                // search bar and bookmark layout depend on the chosen home page style
                switch (s.getSearchBarStyle()) {
                    // Style 1 is a rectangular bar with a thin border and an 80% white fill. Its
                    // submit text and input text are fixed to #666666 so they stay readable on
                    // that light fill whatever the theme. Tiles are 96px wide, and titles are
                    // 100px by 4em blocks with rounded corners and white text but no background of
                    // their own, so they need an inline background such as buildUrlBox writes.
                    case 1:
                        cssBuilder.append("\n#content{position: absolute; top: 20%; max-width: 600px;width: 100%;}")
                                .append("\n.search_bar{" +
                                        "border: 1px solid ")
                                .append(borderColor)
                                .append("; " +
                                        "display:table; " +
                                        "vertical-align:middle;" +
                                        "width:96%;" +
                                        "height:38px;" +
                                        "max-width:600px;" +
                                        "margin:0 auto; " +
                                        "margin-top: 5px;" +
                                        "background-color: rgba(255, 255, 255, 0.8); " +
                                        "border-radius: 2px}")
                                .append("\n#search_submit{" +
                                        "outline:none;" +
                                        "height:38px; width: 38px; " +
                                        "float:right;")
                                .append("color: ")
                                .append("#666666")
                                .append(";font-size:16px; font-weight:bold; border:none; background-color:transparent; padding: 0 10px 0 10px;}")
                                .append("\n#search_input{color:#666666;}")
                                .append("\n.box {" +
                                        "position:relative;" +
                                        "display: inline-block;" +
                                        "width: 96px;" +
                                        "border: 0; margin: 0px 10px; padding: 0 2px;}")
                                .append("\n.title {" +
                                        "color: #ffffff;" +
                                        "width:100px;" +
                                        "line-height: 4em;" +
                                        "height: 4em; " +
                                        "letter-spacing: 1px; " +
                                        "font-size: 1em;" +
                                        "white-space: nowrap;" +
                                        "overflow: hidden;" +
                                        "margin:auto;" +
                                        "text-overflow: ellipsis;" +
                                        "-o-text-overflow: ellipsis;" +
                                        "-ms-text-overflow: ellipsis; " +
                                        "border-radius: 5px;}")
                                .append("\n.url {" +
                                        "height: 1.2em;" +
                                        "line-height: 1.2em;" +
                                        "width: 96px;" +
                                        "color: ")
                                .append(uColor)
                                .append(";" +
                                        "font-size: 0.75em;" +
                                        "white-space: nowrap;" +
                                        "overflow: hidden;" +
                                        "margin: auto;" +
                                        "text-overflow: ellipsis;" +
                                        "-o-text-overflow: ellipsis;" +
                                        "-ms-text-overflow: ellipsis;}")
                                .append(".bookmark_part {" +
                                        "background-color: transparent; " +
                                        "margin: 0 auto; padding: 0; " +
                                        "border-radius: 0px;}");
                        break;
                    // Style 2 is a white pill-shaped bar with a soft shadow in boxShadowColor. Its
                    // round submit button gets a new random color each time this CSS is built.
                    // font-size and line-height 0 hide any text in the button, while the 14px icon
                    // div keeps its own fixed size and stays visible. Tiles use the same 56px
                    // circles as mode 3, with a smaller, non-bold logo.
                    case 2:
                        cssBuilder.append("\n#content{position: absolute; top: 20%; max-width: 600px;width: 100%;}")
                                .append("\n.search_bar{" +
                                        "display:table; " +
                                        "vertical-align:middle;" +
                                        "width:96%;" +
                                        "height:38px;" +
                                        "max-width:600px;" +
                                        "margin:0 auto; " +
                                        "margin-top: 5px;" +
                                        "border:1px solid ")
                                .append(borderColor)
                                .append(";" +
                                        "border-radius: 100px; " +
                                        "background: white;" +
                                        "box-shadow: 0 0 2px ")
                                .append(boxShadowColor)
                                .append(";}")
                                .append("\n#search_input{color: #6c6c6c;}")
                                .append("\n.logo{font-size: 2.4em;font-weight: normal;}")
                                .append("\n#search_submit{" +
                                        "outline:none;" +
                                        "height:38px;" +
                                        "width: 38px;" +
                                        "float:right;" +
                                        "font-weight:bold; " +
                                        "border:none; " +
                                        "border-radius: 100px; ")
                                .append("background-color: ").append(ViewUtils.randomColor()).append("; ")
                                .append("padding: 0 10px 0 10px;" +
                                        "line-height:0;font-size:0;overflow:hidden;}")
                                .append("\n.box {" +
                                        "position:relative;" +
                                        "display: inline-block;" +
                                        "width: 75px;" +
                                        "border: 0;}")
                                .append("\n.title {" +
                                        "border-radius: 1000px;" +
                                        "color: #ffffff;" +
                                        "width:56px;" +
                                        "line-height: 58px;" +
                                        "height: 56px;" +
                                        "font-size: 1.15em;" +
                                        "white-space: nowrap;" +
                                        "overflow: hidden;" +
                                        "margin:auto;" +
                                        "text-overflow: ellipsis;" +
                                        "-o-text-overflow: ellipsis;" +
                                        "-ms-text-overflow: ellipsis;}")
                                .append("\n.url {" +
                                        "padding: 6px 0px 4px;" +
                                        "width: 72px;" +
                                        "color: ").append(uColor)
                                .append(";" +
                                        "font-size: 0.75em;" +
                                        "white-space: nowrap;" +
                                        "overflow: hidden;" +
                                        "margin: auto;" +
                                        "text-overflow: ellipsis;" +
                                        "-o-text-overflow: ellipsis;" +
                                        "-ms-text-overflow: ellipsis;}")
                                .append(".bookmark_part {" +
                                        "background-color: transparent; " +
                                        "margin: 0 auto; padding: 0; " +
                                        "border-radius: 0px;}");
                        break;
                    // Taken for style 0 and for any value other than 1 or 2. The bar is only an
                    // underline in borderColor on a transparent background. The submit button and
                    // the plain-text titles use tColor, so they follow the light or dark
                    // background.
                    default:
                        cssBuilder.append("\n#content{position: absolute; top: 20%; max-width: 600px;width: 100%;}")
                                .append("\n.search_bar{" +
                                        "display:table; " +
                                        "vertical-align:middle;" +
                                        "width:96%;" +
                                        "height:38px;" +
                                        "max-width:600px;" +
                                        "margin:0 auto; " +
                                        "margin-top: 5px;" +
                                        "border-bottom:1px solid ")
                                .append(borderColor)
                                .append(";background: transparent;}")
                                .append("\n#search_submit{" +
                                        "outline:none;" +
                                        "height:38px; width: 38px;" +
                                        "float:right;")
                                .append("color: ").append(tColor)
                                .append(";font-size:16px; font-weight:bold; border:none; background-color:transparent; padding: 0 10px 0 10px;}")
                                .append("\n.box {" +
                                        "position:relative;" +
                                        "display: inline-block;" +
                                        "width: 75px;" +
                                        "border: 0;}")
                                .append("\n.title {" +
                                        "color: ")
                                .append(tColor)
                                .append(";width:75px;" +
                                        "line-height: 2.4em;" +
                                        "height: 2.4em;" +
                                        "font-size: 1.2em;" +
                                        "white-space: nowrap;" +
                                        "overflow: hidden;" +
                                        "margin:auto;" +
                                        "text-overflow: ellipsis;" +
                                        "-o-text-overflow: ellipsis;" +
                                        "-ms-text-overflow: ellipsis;}" +
                                        "\n.url {height: 1.5em;line-height: 1.5em;width: 72px;color: ").append(uColor)
                                .append(";" +
                                        "font-size: 0.75em;" +
                                        "white-space: nowrap;" +
                                        "overflow: hidden;" +
                                        "margin: auto;" +
                                        "text-overflow: ellipsis;" +
                                        "-o-text-overflow: ellipsis;" +
                                        "-ms-text-overflow: ellipsis;}")
                                .append(".bookmark_part {" +
                                        "background-color: transparent; " +
                                        "margin: 0 auto; padding: 0; " +
                                        "border-radius: 0px;}");
                        break;
                }

                // All branches of the inner switch break rather than return, so this single return
                // yields the shared part plus one style block.
                return cssBuilder.toString();
            // Mode 5 is a text page. The body is at most 800px wide and centered, and divs add 5%
            // side padding with left-aligned text. h1 inside a div gets large top and bottom
            // spacing, and p inside a div gets a 2em first-line indent and 1.8em line height. The
            // element with id thanks_list is cut at 9em, which at 1.8em per line shows five lines.
            case 5:
                return "* {padding: 0; margin: 0; box-sizing:border-box;}" +
                        "\nhtml{ height:100%; min-height:100%; }" +
                        "\nbody { " +
                        ("min-height:100%; background-color: " + backgroundHex + ";") +
                        (hasBackground ? "background: " + backgroundHex + " url(\"" + s.getBackgroundImage() + "\") no-repeat fixed center;" : "") +
                        " -webkit-background-size: cover; -moz-background-size: cover; -o-background-size: cover; background-size:cover; " +
                        "color: " + tColor + "; " +
                        "font-size: 1em; max-width:100%; width:100%; max-width:800px; " +
                        "text-align: center; margin:auto;}" +
                        "\n\n" +
                        "div{ max-width:800px; " +
                        "padding-left:5%; " +
                        "padding-right:5%; " +
                        "text-align:left;}" +
                        "\ndiv>h1{ " +
                        "font-size: 1.5em; " +
                        "padding-top:75px; " +
                        "padding-bottom:65px; " +
                        "text-align: left; }" +
                        "\ndiv>p{ " +
                        "text-align: left; " +
                        "line-height: 1.8em; " +
                        "text-indent:2em; }" +
                        "\n.frosted-glass{background-color: " + frostGlassColor + "; position:fixed; left:0; top:0; width: 100%; height: 100%;z-index:-999;}" +
                        "\na{ " +
                        "color: #6f8de1; " +
                        "font-size: 1em; line-height: 1.8em; text-decoration:none; }" +
                        "#thanks_list { height: 9em; overflow-y: hidden; }";
            // Mode 6 is a list like mode 1. Rows are separated by a 1px box-shadow line instead of
            // a border, and that line is a fixed dark rgba that does not follow the theme.
            // word-break: break-all lets long unbroken URLs wrap inside the row. .url is capped at
            // 3.6em, which at 1.2em line height is three lines, and .hint uses 50px of vertical
            // padding instead of the 100px top of the other modes.
            case 6:
                return "* {padding: 0; margin: 0; box-sizing:border-box;}" +
                        "\nhtml{ height:100%; min-height:100%; }" +
                        "\nbody {" +
                        ("min-height:100%; background-color: " + backgroundHex + ";") +
                        (hasBackground ? "background: " + backgroundHex + " url(\"" + s.getBackgroundImage() + "\") no-repeat fixed center;" : "") +
                        " -webkit-background-size: cover; -moz-background-size: cover; -o-background-size: cover; background-size:cover; color: " + tColor + "; " +
                        "font-size: 1em; max-width:100%; width:100%; max-width:800px; " +
                        "text-align: center; margin:auto;}" +
                        "\n\n" +
                        ".box {" +
                        "text-align: left; " +
                        "vertical-align:middle;" +
                        "position:relative;" +
                        "display: block;" +
                        "padding-top:6px; padding-bottom:6px; padding-left:10px; padding-right:10px;" +
                        "box-shadow: 0px 1px rgba( 0, 0, 0, 0.1);" +
                        "}" +
                        "\n.box a {" +
                        "width: 100%;" +
                        "height: 100%;" +
                        "position: absolute;" +
                        "left: 0;" +
                        "top: 0;}" +
                        "\nspan, .url, .box {word-break: break-all;}" +
                        "\n.title { " +
                        "color: " + uColor + "; " +
                        "font-size: 0.8em;}" +
                        ".url {" +
                        "line-height: 1.2em; " +
                        "max-height: 3.6em; " +
                        "overflow: hidden; " +
                        "text-overflow: ellipsis; -o-text-overflow:ellipsis; }" +
                        "\n.frosted-glass{" +
                        "background-color: " + frostGlassColor + "; " +
                        "position:fixed; left:0; top:0; width: 100%; height: 100%;z-index:-999;}" +
                        "\n.hint {" +
                        "color: " + uColor + ";" +
                        "font-size: 1em; " +
                        "line-height: 1.2em;" +
                        "word-wrap:break-word; " +
                        "overflow:auto; " +
                        "padding: 50px 5px; " +
                        "text-align: center; " +
                        "margin: auto;}";
        }
    }

    /**
     * Writes the doctype, a UTF-8 charset, and a viewport that fixes the scale at 1 and turns off
     * user zoom. A null title becomes an empty title element. The text ends right after </head>,
     * so the body and the closing html tag come from the caller.
     */
    public static String buildHeader(String title) {
        return "<!DOCTYPE html>\n" +
                "<html xmlns=\"http://www.w3.org/1999/xhtml\">" +
                "\n<head>" +
                "\n<meta content=\"en-us\" http-equiv=\"Content-Language\" />" +
                "\n<meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" />" +
                "\n<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no, minimal-ui\">" +
                "\n<title>" +
                (title == null ? "" : title) +
                "</title>" +
                "\n</head>\n";
    }

    /**
     * Wraps the given CSS, such as buildPageCss or resolveCustomCss output, in a style element
     * with a newline on each side.
     */
    public static String buildStyleTag(String style) {
        return "<style>\n" +
                style +
                "\n</style>\n";
    }

    /**
     * The anchor has no content; the ".box a" rule stretches it over the whole tile to make the
     * tile clickable, while the two paragraphs show the text. The title first loses anything
     * between "<" and the nearest ">" and is then HTML-encoded. For example, "<b>News</b> & more"
     * becomes "News &amp; more". The same encoded URL fills both the href and the visible URL
     * line.
     */
    public static String buildBoxLink(String url, String title) {
        return "\n<div class=\"box\">" +
                "\n<a href=\"" + escapeHtml(url) + "\"></a>" +
                "\n<p class=\"title\">" + escapeHtml(title.replaceAll("<.*?>", "")) + "</p>" +
                "\n<p class=\"url\">" + escapeHtml(url) + "</p>" +
                "\n</div>\n";
    }

    /**
     * Same tile as buildBoxLink, but the title is only encoded, not stripped. So "<b>News</b>"
     * shows on screen as the literal text "<b>News</b>" rather than as bold markup.
     */
    public static String buildPlainBox(String url, String title) {
        return "\n<div class=\"box\">" +
                "\n<a href=\"" + escapeHtml(url) + "\"></a>" +
                "\n<p class=\"title\">" + escapeHtml(title) + "</p>" +
                "\n<p class=\"url\">" + escapeHtml(url) + "</p>" +
                "\n</div>\n";
    }

    /**
     * TextUtils.htmlEncode replaces <, >, &, quote and apostrophe with entities, so a quote inside
     * a URL cannot end the double-quoted href early. null is passed back as null, and string
     * concatenation then writes it as the text "null".
     */
    private static String escapeHtml(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * The URL line of this tile shows the stripped title, not the URL. The title paragraph holds
     * only the first character of the trimmed title, so "  Maps" gives the badge "M" with the
     * untrimmed "  Maps" below it. An empty or all-space title leaves the badge empty.
     * substring(0, 1) takes one UTF-16 unit, not one whole code point. The random color is drawn
     * on every call but is written into an inline background only when enableColorTitle is true;
     * otherwise the stylesheet's badge color applies.
     */
    public static String buildLetterBox(String url, String title, boolean enableColorTitle) {
        title = title.replaceAll("<.*?>", "");
        String badgeColor = ViewUtils.randomColor();

        return "\n<div class=\"box\">" +
                "\n<a href=\"" + escapeHtml(url) + "\"></a>" +
                "\n<p class=\"title\"" +
                (enableColorTitle ? " style=\"background:" + badgeColor + "\"" : "") +
                ">" +
                (title.trim().length() >= 1 ? escapeHtml(title.trim().substring(0, 1)) : "") +
                "</p>" +
                "\n<p class=\"url\">" + escapeHtml(title) + "</p>" +
                "\n</div>" +
                "\n";
    }

    /**
     * The title sits on a random inline background that is new on every call, so the same tile
     * changes color from one page build to the next. The href keeps the full encoded URL, while
     * the visible line shows what BitmapUtils.formatUrl returns for it, encoded.
     */
    public static String buildUrlBox(String url, String title) {
        title = title.replaceAll("<.*?>", "");
        return "\n<div class=\"box\">" +
                "\n<a href=\"" + escapeHtml(url) + "\"></a>" +
                "\n<p class=\"title\" style=\"background:" + ViewUtils.randomColor() + ";\">" + escapeHtml(title) + "</p>" +
                "\n<p class=\"url\">" + escapeHtml(BitmapUtils.formatUrl(url)) + "</p>" +
                "\n</div>\n";
    }

    public static String buildSearchPart(String logoStr) {
        return "\n<div class=\"search_part\">" +
                "\n<a class=\"logo\" href=\"folder://\">\n" +
                logoStr +
                "\n</a>" +
                "\n<form onsubmit=\"return search()\" class=\"search_bar\">" +
                "\n<button onclick=\"search()\" id=\"search_submit\" value=\"\" ><div class=\"search icon\"></div></button>" +
                "\n<span><input class=\"search\" type=\"text\" value=\"\" autocomplete=\"off\" id=\"search_input\" ></span>" +
                "\n</form>" +
                "\n</div>\n";
    }

    /**
     * Wraps the given JavaScript in a text/javascript script element, with newlines so the code
     * starts and ends on its own lines.
     */
    public static String buildScriptTag(String script) {
        return "\n<script type=\"text/javascript\">\n" +
                script +
                "\n</script>\n";
    }

    /**
     * The query goes to searchText on the window.via object, which has to be present on the page,
     * and the field is cleared only after that call. An empty field skips both steps. The constant
     * false return is what cancels the form submit when used as "return search()".
     */
    public static String buildSearchScript() {
        return "function search(){" +
                "\nvar key = document.getElementById(\"search_input\").value;" +
                "\nif(key != \"\"){" +
                "\nwindow.via.searchText(key);" +
                "\ndocument.getElementById(\"search_input\").value = \"\";" +
                "\n}" +
                "\nreturn false;" +
                "\n}";
    }

    /**
     * Each newline in the quote and in the credits text becomes a paragraph break, so "A\nB" turns
     * into "<p>A</p><p>B</p>". Two extra links appear only when AppUtils.isChineseLocale() is
     * true. The h1 and p tags match the div>h1 and div>p rules of mode 5 when the caller places
     * this text inside a div. The three trailing br tags leave empty space below the credits.
     */
    public static String buildAboutPage(Context context) {
        return "<h1>" + context.getString(R.string.about_intro) + "</h1>\n" +
                "\t<p>" + AppUtils.getQuote().replace("\n", "</p><p>") + "</p>\n\n" +

                "\t<h1>" + context.getString(R.string.about_links) + "</h1>\n" +
                "\t<p><a href=\"http://browser.example/\">" + context.getString(R.string.about_website) + "</a></p>\n" +
                (AppUtils.isChineseLocale()
                        ? "\t<p><a href=\"http://tieba.baidu.com/f?from=1011440l&kw=example_forum\">官方贴吧</a></p>\n" +
                        "\t<p><a href=\"http://jq.qq.com/?_wv=1027&k=EXAMPLE\">官方鹅群</a></p>\n"
                        : "") +
                "\t<p><a href=\"https://t.me/example_channel\">Telegram</a></p>\n\n" +
                "\t<h1>" + context.getString(R.string.about_credits) + "</h1>\n" +
                "\t<p>\n" + context.getString(R.string.about_credits_content).replace("\n", "</p><p>") +
                "\t</p><br><br><br>";
    }

    /**
     * Text goes in as given, so any markup in it is rendered. The hint class centers the message
     * and sets its top spacing by mode: 100px in modes 1 to 4 and 50px in mode 6.
     */
    public static String buildHintBox(String text) {
        return "\n<div class='hint'>" + text + "</div>";
    }

    /**
     * A non-empty user stylesheet replaces the generated mode 4 CSS completely; none of the
     * built-in rules are kept. Only an empty setting falls back to buildPageCss with mode 4.
     */
    public static String resolveCustomCss(Context context) {
        AppSettings s = AppSettings.getInstance(context);
        return s.getHomeCss().isEmpty() ?
                buildPageCss(context, 4) :
                s.getHomeCss();
    }

    /**
     * Custom logo HTML from settings wins when non-empty; otherwise the bundled image tag is used.
     * The result is meant to be passed to buildSearchPart as logoStr.
     */
    public static String resolveLogoHtml(Context context) {
        AppSettings s = AppSettings.getInstance(context);
        return s.getHomeLogo().isEmpty() ?
                defaultLogoHtml() :
                s.getHomeLogo();
    }

    /**
     * The smaller class ties this image to the img.smaller rule of mode 4, which fixes its height
     * at 80px and makes it a circle when the logo shape setting is non-zero.
     */
    public static String defaultLogoHtml() {
        return "<img class=\"smaller\" src=\"file:///android_asset/logo.png\"></img>";
    }
}
