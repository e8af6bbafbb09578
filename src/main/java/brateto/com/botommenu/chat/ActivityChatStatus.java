/*
 * Shows a bottom sheet for choosing whether the chat list shows every conversation or only
 * favourites, and saves the choice through AppInfo as "everything" or "favor". The saved value
 * picks which option is drawn red when the sheet opens. Each tap starts the slide-out animation,
 * and the sheet closes itself only when that animation ends.
 */
package brateto.com.botommenu.chat;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brateto.com.R;
import brateto.com.service.AppInfo;

public class ActivityChatStatus extends Activity {

    RelativeLayout rel;
    TextView everything_txt,favorate_txt ,cancel_txt;
    AppInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_chat_status);
        info = new AppInfo(ActivityChatStatus.this);
        init();
    }

    private void init() {
        everything_txt = (TextView) findViewById(R.id.everything_txt);
        favorate_txt = (TextView) findViewById(R.id.favorate_txt);
        cancel_txt = (TextView) findViewById(R.id.cancel_txt);

        everything_txt.setOnClickListener(onClickListener);
        favorate_txt.setOnClickListener(onClickListener);
        cancel_txt.setOnClickListener(onClickListener);

        // Any stored value other than "everything" highlights the favourites option, so "favor"
        // and any unexpected value look the same here.
        if (info.GetChatMemberStatus().equals("everything")){
            everything_txt.setTextColor(Color.RED);
            favorate_txt.setTextColor(Color.BLACK);
        }else {
            everything_txt.setTextColor(Color.BLACK);
            favorate_txt.setTextColor(Color.RED);
        }


        rel = (RelativeLayout)findViewById(R.id.rel);
        slideIn = AnimationUtils.loadAnimation(this,  R.anim.bottom_menu_enter);
        slideOut =   AnimationUtils.loadAnimation(this, R.anim.bottom_out);
        // The listener must be attached before slideOut is started, because finish() is only
        // called from its onAnimationEnd.
        slideOut.setAnimationListener(animationListener);
        rel.startAnimation(slideIn);
    }
    private Animation slideIn,slideOut;
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }
        @Override
        public void onAnimationEnd(Animation animation) {
            // Closing waits for the slide-out to finish so the sheet visibly leaves before the
            // activity goes away.
            finish();
        }
        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    public  View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.everything_txt) {
                // FragmentChat.onResume reads this value back and CallGetMemberList filters rows
                // by it, so the list changes once this sheet closes.
                info.SetChatMemberStatus("everything");
                rel.startAnimation(slideOut);
            } else if (v.getId() == R.id.favorate_txt) {
                info.SetChatMemberStatus("favor");
                rel.startAnimation(slideOut);
            } else if (v.getId() == R.id.cancel_txt) {
                // Cancel keeps the stored status unchanged and only closes the sheet.
                rel.startAnimation(slideOut);
            }
        }
    };
}
