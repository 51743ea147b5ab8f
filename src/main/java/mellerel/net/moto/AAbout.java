/*
 * Shows the bundled HTML help in a WebView with Back and Done buttons. onCreate finds the views,
 * sets HelpClient as the WebView's client and wires both buttons. It then calls updateUiLanguage
 * with the current UI language, which sets the button labels and loads the matching asset page.
 * After each page finishes loading, HelpClient copies the page title to the activity title and
 * enables Back only when there is history.
 */
package mellerel.net.moto;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class AAbout extends Activity
{
    // Entry pages of the bundled help, one per UI language.
    private static final String DEFAULT_URL_CHT
        = "file:///android_asset/help/cht/bcr_android_help.htm";
    private static final String DEFAULT_URL_CHS
        = "file:///android_asset/help/chs/bcr_android_help.htm";
    private static final String DEFAULT_URL
    = "file:///android_asset/help/en/bcr_android_help.htm";

    // Customize help client, do not load new url in separate application.
    final class HelpClient extends WebViewClient {
        /**
         * Private constructor; the only instance is created in onCreate and set as the WebView's
         * client.
         */
        private HelpClient() {}

        @Override
        public void onPageFinished(WebView view, String url) {
            // Show the page title and enable "back" only when there is history.
            String title = view.getTitle();
            setTitle(title);

            mBackButton.setEnabled(view.canGoBack());
        }
    }

    private WebView mWebView;

    private Button mBackButton;
    private Button mDoneButton;

    /**
     * Checking canGoBack again means a press with no history does nothing, even if the button is
     * still enabled.
     */
    private View.OnClickListener mBackListener = new View.OnClickListener()
    {
        public void onClick(View v) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        }
    };

    private View.OnClickListener mDoneListener = new View.OnClickListener()
    {
        public void onClick(View v) {
            // Closes the help screen; nothing is saved.
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);
        setContentView(R.layout.help);

        mWebView = (WebView) findViewById(R.id.help_contents);
        final HelpClient client = new HelpClient();
        mWebView.setWebViewClient(client);

        mBackButton = (Button) findViewById(R.id.back_button);
        mBackButton.setOnClickListener(mBackListener);
        mDoneButton = (Button) findViewById(R.id.done_button);
        mDoneButton.setOnClickListener(mDoneListener);

        // This must come after the buttons are found, because it writes their labels and starts a
        // page load whose onPageFinished touches mBackButton.
        updateUiLanguage(Setting.getUiLanguage());
    }

    private void updateUiLanguage(int language)
    {
        // A language value with no case leaves the layout's labels and loads no page, so the
        // WebView stays blank.
        switch(language) {
        case Setting.UI_LAN_CHINESE_S:
            mBackButton.setText("后退");
            mDoneButton.setText("完成");
            mWebView.loadUrl(DEFAULT_URL_CHS);
            break;
        case Setting.UI_LAN_CHINESE_T:
            mBackButton.setText("後退");
            mDoneButton.setText("完成");
            mWebView.loadUrl(DEFAULT_URL_CHT);
            break;
        case Setting.UI_LAN_ENGLISH:
            mBackButton.setText("Back");
            mDoneButton.setText("Done");
            mWebView.loadUrl(DEFAULT_URL);
            break;
        }
    }
}
