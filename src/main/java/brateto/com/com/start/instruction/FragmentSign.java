/*
 * Shows a sign-up screen where the user may type a name and then picks female, male or skip, each
 * of which posts a sign-up request with a sex code, the name, device and push identifiers and the
 * coordinates. onCreateView fills shared Global state (GPS tracker, progress dialog, latitude and
 * longitude) and the request queue before init wires the widgets, and SingUp depends on all of it.
 * A blank name is replaced by a generated one. On a success flag the name is saved, the main
 * activity opens and the host activity finishes; on a name-taken flag an alert is shown and the
 * field is cleared.
 */
package brateto.com.com.start.instruction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

import brateto.com.GpsTracker.GPSTracker;
import brateto.com.R;
import brateto.com.activitymain.ActivityMain;
import brateto.com.progressDialog.CustomProgressDialog;
import brateto.com.service.AppInfo;
import brateto.com.service.Global;

public class FragmentSign extends Fragment {
    /**
     * Host activity taken from the inflated view's context; it backs the tracker, the queue, both
     * dialogs, AppInfo and the navigation to ActivityMain.
     */
    Activity act;
    Button female_btn;
    Button male_btn;
    TextView skip_btn;
    EditText user_name_edittxt;
    RequestQueue queue;
    LocationManager locationManager;
    private String provider;
    /**
     * Root of the inflated layout; init finds every widget through it, so it must be set before
     * init runs.
     */
    View view;

    public static FragmentSign newInstance(String param1) {
        return new FragmentSign();
    }

    public FragmentSign() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_signup, container, false);
        // The view's context is cast to Activity, so a context of any other kind throws
        // ClassCastException here.
        act = (Activity) view.getContext();
        Global.tracker = new GPSTracker(act);
        queue = Volley.newRequestQueue(act);
        Global.dialog = new CustomProgressDialog(act);
        // The coordinates are read once, when the view is built; SingUp sends whatever Global.lat
        // and Global.lnt hold when the body is built, which from this class is this reading.
        Global.lat = Global.tracker.getLatitude();
        Global.lnt = Global.tracker.getLongitude();
        Log.d("lat", Double.toString(Global.lat));
        // Runs after inflation because every findViewById call goes through view.
        init();
        return view;
    }

    private void init() {
        user_name_edittxt = (EditText) view.findViewById(R.id.user_name_edittxt);
        female_btn = (Button) view.findViewById(R.id.female_btn);
        male_btn = (Button) view.findViewById(R.id.male_btn);
        skip_btn = (TextView) view.findViewById(R.id.skip_btn);
        female_btn.setOnClickListener(onClickListener);
        male_btn.setOnClickListener(onClickListener);
        skip_btn.setOnClickListener(onClickListener);

        // Italic marks the empty field; the watcher below switches to normal once a character is
        // typed and back to italic when the field is emptied.
        user_name_edittxt.setTypeface(null, Typeface.ITALIC);
        user_name_edittxt.setText("");

        user_name_edittxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (user_name_edittxt.getText().length() > 0) {
                    user_name_edittxt.setTypeface(null, Typeface.NORMAL);
                } else {
                    user_name_edittxt.setTypeface(null, Typeface.ITALIC);
                }
            }
        });

        user_name_edittxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Matches a hardware Enter key or the IME Done action; for IME actions the event
                // argument is null, hence the null check before reading its key code.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    // The match ignores case, so "brateto" and "BrateTo" both trigger the alert and
                    // clear the field. It runs only on Enter or Done, and the buttons
                    // send the text as it stands.
                    if (user_name_edittxt.getText().toString().toUpperCase().contains("BRATETO")) {
                        showUserNameAlert(Global.namAlert);
                        user_name_edittxt.setText("");
                    }
                }
                // Returning false leaves the action unconsumed, so the default handling of Enter
                // or Done still runs.
                return false;
            }
        });
    }

    /**
     * One listener serves all three buttons and branches on the view id: female sends sex code
     * "2", male "1" and skip "3".
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.female_btn) {
                // Only an exactly empty field gets a generated name, so a name of spaces is sent
                // as typed. The name is the fixed prefix "Wezie" plus the last five digits of the
                // current time in milliseconds; a time ending in 04817 gives "Wezie04817".
                if (user_name_edittxt.getText().toString().equals("")) {
                    long time = System.currentTimeMillis();
                    String t = Long.toString(time);
                    String s_time = t.substring(t.length() - 5);
                    s_time = "Wezie" + s_time;
                    SingUp("2", s_time);
                } else {
                    SingUp("2", user_name_edittxt.getText().toString());
                }

            } else if (v.getId() == R.id.male_btn) {
                if (user_name_edittxt.getText().toString().equals("")) {
                    long time = System.currentTimeMillis();
                    String t = Long.toString(time);
                    String s_time = t.substring(t.length() - 5);
                    s_time = "Wezie" + s_time;
                    SingUp("1", s_time);
                } else {
                    SingUp("1", user_name_edittxt.getText().toString());
                }
            } else if (v.getId() == R.id.skip_btn) {
                if (user_name_edittxt.getText().toString().equals("")) {
                    long time = System.currentTimeMillis();
                    String t = Long.toString(time);
                    String s_time = t.substring(t.length() - 5);
                    s_time = "Wezie" + s_time;
                    SingUp("3", s_time);
                } else {
                    SingUp("3", user_name_edittxt.getText().toString());
                }

            }
        }
    };

    /**
     * Modal message with a single button that cancels it; used for the name check on Enter or Done
     * and for the server's name-taken reply.
     */
    public void showUserNameAlert(String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(act);
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("I got it", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /* Registers the user on the server and opens the main screen on success */
    private void SingUp(final String sex, final String username) {
        Log.d("name", username);
        // The spinner stays up until the success, name-taken, parse-failure or network-error path
        // closes it.
        Global.dialog.showProgressDialog("");
        StringRequest requests = new StringRequest(Request.Method.POST,
                Global.main_url + "api.php/signup", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log", response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // The reply must be a JSON object with a "flag" field; "1" or "2" mean
                    // success, "3" means the name is taken, and any other value only closes the
                    // spinner.
                    String tmp = jsonObj.getString("flag");
                    if (tmp.equals("1") || tmp.equals("2")) {
                        // The sent name, typed or generated, is stored through AppInfo before the
                        // main screen opens.
                        AppInfo appinfo = new AppInfo(act);
                        appinfo.SetUserName(username);

                        Global.dialog.closeProgressDialog();
                        Intent intents = new Intent(act, ActivityMain.class);
                        startActivity(intents);
                        // Finishing the host activity takes the sign-up screen off the back stack,
                        // so Back does not return to it.
                        act.finish();
                    } else if (tmp.equals("3")) {
                        showUserNameAlert(Global.sameUserNameMsg);
                        // With the field cleared, the next button press sends a generated name
                        // unless the user types another one.
                        user_name_edittxt.setText("");

                    }
                    Global.dialog.closeProgressDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Global.dialog.closeProgressDialog();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // Network and server errors only close the spinner, leaving the user on this
                // screen to press a button again.
                Global.dialog.closeProgressDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_id", Global.device_id);
                params.put("push_token", Global.register_ID);
                params.put("device_type", "1");
                params.put("sex", sex);
                params.put("user_name", username);
                params.put("post_loc_lat", Double.toString(Global.lat));
                params.put("post_loc_long", Double.toString(Global.lnt));
                return params;
            }
        };
        // Uses this fragment's own queue; Volley delivers both callbacks on the main thread, where
        // touching the views and dialogs is allowed.
        queue.add(requests);
    }

}
