/*
 * Shows a bottom sheet of block reasons for a chat. Any of the four reasons runs the same path:
 * the sheet slides out, Global.is_block is set to "yes", and FragmentChat.newInstance sends the
 * block request. That request uses the other device and post ids that FragmentChat's swipe menu
 * stored just before opening this screen. The chosen reason is not sent, and the sheet finishes
 * when its slide-out animation ends.
 */
package brateto.com.botommenu.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brateto.com.R;
import brateto.com.service.Global;

public class ActivityMainBlockCategory extends Activity {

    RelativeLayout rel;
    TextView i_dont_want_txt, inappropriate_txt, bullying_txt, spam_txt;
    Button cancel_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_category);
        init();
    }

    private void init() {
        i_dont_want_txt = (TextView) findViewById(R.id.i_dont_want_txt);
        inappropriate_txt = (TextView) findViewById(R.id.inappropriate_txt);
        bullying_txt = (TextView) findViewById(R.id.bullying_txt);
        spam_txt = (TextView) findViewById(R.id.spam_txt);
        cancel_btn = (Button) findViewById(R.id.cancel_btn);

        i_dont_want_txt.setOnClickListener(onClickListener);
        inappropriate_txt.setOnClickListener(onClickListener);
        bullying_txt.setOnClickListener(onClickListener);
        spam_txt.setOnClickListener(onClickListener);
        cancel_btn.setOnClickListener(onClickListener);

        rel = (RelativeLayout) findViewById(R.id.rel);
        slideIn = AnimationUtils.loadAnimation(this, R.anim.bottom_menu_enter);
        slideOut = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
        // finish() runs only from this listener, so the sheet stays open until slideOut completes.
        slideOut.setAnimationListener(animationListener);
        rel.startAnimation(slideIn);
    }

    private Animation slideIn, slideOut;
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            finish();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // All four reasons share one branch, so which reason was tapped is not recorded
            // anywhere.
            if (v.getId() == R.id.i_dont_want_txt || v.getId() == R.id.inappropriate_txt
                    || v.getId() == R.id.bullying_txt || v.getId() == R.id.spam_txt) {
                rel.startAnimation(slideOut);
                // FragmentChat.onResume sees "yes" and skips its own list fetch once, since the
                // block request below refetches the list when it succeeds. onResume then resets
                // the flag to "no".
                Global.is_block = "yes";
                // The "block" mode sends block_chat using the static device_id_other and post_id
                // that FragmentChat set from the swiped row. The first argument and the returned
                // fragment are not used here.
                FragmentChat.newInstance("have we met", "block");
            }
            else if (v.getId() == R.id.cancel_btn) {
                // Cancel sends nothing and only closes the sheet, leaving the stored ids in
                // FragmentChat as they were.
                rel.startAnimation(slideOut);
            }
        }
    };
}
