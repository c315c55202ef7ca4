/*
 * Shows the app's version name, coloured red when AppUtils reports an invalid signature, and turns
 * row clicks into actions. Three rows open a page in BrowserActivity and close this screen, one
 * asks for confirmation before copying a contact address to the clipboard, and one opens the
 * market listing for this package. onResume and onPause bracket the visible period with
 * page-tracking calls under one fixed name.
 */
package mark.via.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import mark.via.gq.R;
import mark.via.ui.activity.BrowserActivity;
import mark.via.ui.html.UrlProvider;
import mark.via.util.AppUtils;
import mark.via.util.ViewUtils;

public class AboutSettings extends Activity {
    /**
     * Both fields hold this activity; they are set in onCreate and read later by the click
     * handlers and the dialog listener.
     */
    private Context context;
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so that whatever it changes is in place when the layout is
        // inflated.
        ViewUtils.applyTheme(this);
        setContentView(R.layout.n);

        context = this;
        activity = this;

        ViewUtils.prepareView(findViewById(R.id.bk), this);

        TextView versionText = (TextView) findViewById(R.id.bo);
        versionText.setText(AppUtils.getVersionName(context));

        if (AppUtils.isSignatureInvalid(context)) {
            // 0xFFFF0000 is opaque red in ARGB; otherwise the text keeps its layout colour.
            versionText.setTextColor(0xFFFF0000);
        }

        // Hides the row whose click opens the market listing.
        findViewById(R.id.bm).setVisibility(View.GONE);
    }

    public void onSettingsItemClick(View view) {
        switch (view.getId()) {
            case R.id.bm: {
                AppUtils.openMarket(activity, activity.getPackageName());
                break;
            }

            case R.id.bp: {
                // The intent names BrowserActivity explicitly, so only that activity gets the view
                // action and URI; finish then takes this screen off the back stack.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://form.mikecrm.com/f.php?t=FORM_ID"), context, BrowserActivity.class));
                finish();
                break;
            }

            case R.id.bq: {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/help/"), context, BrowserActivity.class));
                finish();
                break;
            }

            case R.id.br: {
                // Nothing is copied unless the dialog's confirm button is clicked.
                AppUtils.showConfirmDialog(
                        context,
                        context.getResources().getString(R.string.ch),
                        context.getResources().getString(R.string.ci),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.copyToClipboard(context, "feedback@mail.example", context.getResources().getString(R.string.h9));
                            }
                        }
                );
                break;
            }

            case R.id.bs: {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UrlProvider.getAboutPageUrl(context)), context, BrowserActivity.class));
                finish();
                break;
            }
        }
    }

    public void onTitleBarBtnClick(View view) {
        switch (view.getId()) {
            case R.id.bc: {
                // Acts like the back key, whose default handling finishes this activity.
                super.onBackPressed();
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with trackPageStart in onResume under the same page name.
        AppUtils.trackPageEnd(context, "AboutSettings");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.trackPageStart(context, "AboutSettings");
    }
}
