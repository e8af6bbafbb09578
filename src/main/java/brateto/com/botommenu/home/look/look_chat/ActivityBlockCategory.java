/*
 * Shows a bottom sheet that slides in and offers four block reasons and a cancel button, then
 * posts a block_chat request for the chat partner and post named in the launching Intent. Whatever
 * the outcome, the sheet slides out, and the activity finishes only when that slide-out animation
 * ends. A response with flag "1" sets the shared Global.is_block to "yes", which
 * ActivityChat.onResume reads to close the chat that lies behind this sheet.
 */
package brateto.com.botommenu.home.look.look_chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import brateto.com.R;
import brateto.com.service.Global;

public class ActivityBlockCategory extends Activity {
    TextView i_dont_want_txt, inappropriate_txt, bullying_txt, spam_txt;
    RequestQueue queue;
    Button cancel_btn;
    /**
     * Copied from the Intent extras in onCreate and sent unchanged with the block request.
     */
    String s_device_id_other, s_post_id;
    RelativeLayout rel;

    private Animation slideIn, slideOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_category);
        Intent intent = getIntent();
        s_device_id_other = intent.getStringExtra("device_id_other");
        s_post_id = intent.getStringExtra("post_id");
        // The queue belongs to this activity and is stopped again in onDestroy.
        queue = Volley.newRequestQueue(ActivityBlockCategory.this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatchers of the queue created in onCreate, so this screen's queue does no
        // more work once it is gone.
        queue.stop();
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
        // Only slideOut carries the listener, so the activity finishes after a slide-out and never
        // after the opening slide-in.
        slideOut.setAnimationListener(animationListener);
        rel.startAnimation(slideIn);
    }
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All four reason rows build the same request; which row was tapped is not part of
            // params.
            if (v.getId() == R.id.i_dont_want_txt || v.getId() == R.id.inappropriate_txt || v.getId() == R.id.bullying_txt || v.getId() == R.id.spam_txt) {
                Map<String, String> params = new HashMap<String, String>();
                // device_id and push_token are read from Global at tap time, so they must be set
                // before this sheet is used.
                params.put("device_id", Global.device_id);
                params.put("device_id_other", s_device_id_other);
                params.put("push_token", Global.register_ID);
                params.put("post_id", s_post_id);
                CAllChatSetting("block_chat", params, "block");
            } else if (v.getId() == R.id.cancel_btn) {

                // Cancel sends nothing; the slide-out's end triggers finish through
                // animationListener.
                rel.startAnimation(slideOut);
            }
        }
    };
    public void CAllChatSetting(String query, final Map<String, String> params, final String setting_menu_name) {
        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url + "api.php/" + query,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);

                        try {
                            JSONObject jobj = new JSONObject(response);
                            // Only flag "1" marks the chat as blocked; any other flag closes the
                            // sheet with no message. A response without a flag key throws into the
                            // catch below.
                            if(jobj.getString("flag").equals("1")){
                                Global.is_block = "yes";
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ActivityBlockCategory.this, Global.msg, Toast.LENGTH_LONG).show();
                        }
                        // Runs after both a parsed response and a parse failure, so every server
                        // reply ends with the sheet closing.
                        rel.startAnimation(slideOut);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ActivityBlockCategory.this, Global.msg, Toast.LENGTH_LONG).show();
                // A network failure also closes the sheet, after the shared Global.msg toast.
                rel.startAnimation(slideOut);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

        };
        // Allows 12500 ms before the first timeout, with Volley's default retry count and backoff
        // multiplier.
        requests.setRetryPolicy(new DefaultRetryPolicy(
                12500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requests);

    }
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }
        @Override
        public void onAnimationEnd(Animation animation) {
            // Close the screen once the slide-out has finished
            finish();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    };
}
