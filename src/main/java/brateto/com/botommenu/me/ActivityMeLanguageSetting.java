/*
 * Shows Global.languageTranslatesList in a list through LanguageListViewAdapter. The only handler
 * this activity sets is on the back text, which closes it with a slide-back animation.
 */
package brateto.com.botommenu.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import brateto.com.R;
import brateto.com.service.Global;

public class ActivityMeLanguageSetting extends Activity {
    LanguageListViewAdapter mAdapter;

    TextView back_txt;
    ListView language_listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_language_setting);
        init();
    }

    private void init() {
        back_txt = (TextView) findViewById(R.id.back_txt);
        back_txt.setOnClickListener(onClickListener);

        language_listview = (ListView) findViewById(R.id.language_listview);
        // The adapter is given this activity for both of its first two arguments, together with
        // the shared list object rather than a copy.
        mAdapter = new LanguageListViewAdapter(this, this, Global.languageTranslatesList);
        language_listview.setAdapter(mAdapter);
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.back_txt) {
                finish();
                overridePendingTransition(R.anim.back_left_out, R.anim.back_right_in);
            }
        }
    };
}
