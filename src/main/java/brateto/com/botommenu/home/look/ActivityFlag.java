/*
 * Shows a slide-up panel for reporting the post whose id arrives in the "post_id" intent extra,
 * under one of four categories. Picking a category sends the device id, push token, post id and a
 * style code from "1" to "4" as a POST to the report_post endpoint, through a Volley queue owned
 * by this activity. Cancel, a successful report and the OK button of the deleted-post message all
 * close the panel by playing the slide-out animation, whose end listener finishes the activity. A
 * shared progress dialog kept in Global is opened before each request and closed when it answers
 * or fails.
 */
package brateto.com.botommenu.home.look;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import brateto.com.progressDialog.CustomProgressDialog;
import brateto.com.service.Global;

public class ActivityFlag extends Activity {

    /**
     * Created in onCreate and stopped in onDestroy, so its dispatchers live only as long as the
     * activity.
     */
    public RequestQueue queue;
    TextView flag_txt, bullying_txt, impersonation_txt, spam_txt;
    Button cancel_btn;

    private Animation slideIn, slideOut;
    RelativeLayout rel;
    /**
     * Replaced in onCreate by the intent extra, which is null when the extra is absent.
     */
    String postid="";

    // Closes the activity once the slide-out animation has finished
    private Animation.AnimationListener animationListener = new Animation.AnimationListener(){

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Finishing only here lets the panel slide fully off screen before the activity
            // closes.
            finish();
        }
    };

    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            // Each category view maps to a fixed report_style code: flag is "1", bullying "2",
            // impersonation "3", spam "4".
            if(v.getId() == R.id.flag_txt){

                MakeFlag(postid, "1");
            } else if(v.getId() == R.id.bullying_txt) {

                MakeFlag(postid, "2");

            } else if(v.getId() == R.id.impersonation_txt) {
                MakeFlag(postid, "3");

            } else if(v.getId() == R.id.spam_txt) {
                MakeFlag(postid, "4");
            } else if(v.getId() == R.id.cancel_btn){
                rel.startAnimation(slideOut);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flag);
        queue = Volley.newRequestQueue(this);
        postid = getIntent().getStringExtra("post_id" );
        init();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatcher threads, so requests still pending are no longer
        // processed after the activity is gone.
        queue.stop();
    }
    private void init(){
        flag_txt = (TextView) findViewById(R.id.flag_txt );
        bullying_txt = (TextView) findViewById(R.id.bullying_txt );
        impersonation_txt = (TextView) findViewById(R.id.impersonation_txt );
        spam_txt = (TextView) findViewById(R.id.spam_txt );

        flag_txt.setOnClickListener(onClickListener);
        bullying_txt.setOnClickListener(onClickListener);
        impersonation_txt.setOnClickListener(onClickListener);
        spam_txt.setOnClickListener(onClickListener);

        cancel_btn = (Button) findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(onClickListener);

        rel = (RelativeLayout)findViewById(R.id.rel);
        slideIn  = AnimationUtils.loadAnimation(this,R.anim.bottom_menu_enter);
        slideOut = AnimationUtils.loadAnimation(this,R.anim.bottom_out);
        // The listener must be attached before slideOut is first started, or the end of the
        // animation would not finish the activity.
        slideOut.setAnimationListener(animationListener);
        rel.startAnimation(slideIn);
    }

    private void showMesssage(String msg) {
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(
                ActivityFlag.this);
        alertDialog2.setMessage(msg);
        alertDialog2.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Closes the panel only after the user has acknowledged the message.
                        rel.startAnimation(slideOut);
                    }
                });

        alertDialog2.show();

    }

    public void MakeFlag(final String post_id, final String report_style) {

        // Each call replaces the shared dialog, and the callbacks close whichever dialog Global
        // holds when they run.
        Global.dialog = new CustomProgressDialog(this);
        Global.dialog.showProgressDialog("Setting...");
        StringRequest sr = new StringRequest(Request.Method.POST, Global.main_url + "api.php/report_post", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log", response);
                Global.dialog.closeProgressDialog();
                try {
                    JSONObject jobj = new JSONObject(response);
                    // A response without "flag" throws and is only logged, leaving the panel open.
                    // "1" closes the panel, "4" shows the deleted-post message, and any other
                    // value leaves the panel open with no feedback.
                    String flag = jobj.getString("flag");
                    if(flag.equals("1")) {
                        rel.startAnimation(slideOut);
                    } else if(flag.equals("4")) {
                        showMesssage("This post has been already deleted by this user or admin. Please refresh page");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error only the dialog closes, and the panel stays open so another
                // category can be tapped.
                Global.dialog.closeProgressDialog();
            }
        }){

            @Override
            protected Map<String, String> getParams(){
                // Volley sends these values as the form-encoded body of the POST.
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_id",Global.device_id );
                params.put("push_token", Global.register_ID);
                params.put("post_id", post_id);
                params.put("report_style", report_style);
                return params;
            }
        };

        // Allows one retry. Volley grows the timeout by timeout times the multiplier, so the first
        // attempt waits 12500 ms and the retry waits 12500 + 12500 = 25000 ms.
        sr.setRetryPolicy(new DefaultRetryPolicy(12500, 1, 1.0f));
        queue.add(sr);

    }
}
