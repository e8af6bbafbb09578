/*
 * Builds a vertical layout in code, with a bold centred title from the "name" extra above a
 * WebView that loads the "url" extra and fills the remaining height. Back closes the screen with a
 * custom exit animation instead of going back through the page history.
 */
package brateto.com.botommenu.me;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import brateto.com.R;

/**
 * Shows the page in the "url" extra under the "name" extra as title. Back closes it.
 */
public class ActivityWebView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView title_txt = new TextView(this);
        title_txt.setText(getIntent().getStringExtra("name"));
        title_txt.setTextSize(18);
        title_txt.setTypeface(null, Typeface.BOLD);
        title_txt.setGravity(Gravity.CENTER);
        title_txt.setPadding(24, 24, 24, 24);
        layout.addView(title_txt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        WebView webView = new WebView(this);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish() so that these animations replace the default closing
        // transition.
        overridePendingTransition(R.anim.back_left_out, R.anim.back_right_in);
    }
}
