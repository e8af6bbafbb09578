/*
 * Shows the profile screen: the saved user name, which can be edited and sent to the server, a
 * count of unread notifications with a list of them, and buttons that open settings or the liked
 * and posted image grids. onCreateView builds the Volley queue and wires the views through init.
 * onResume, and newInstance when called with "receive", run CallPushApi, whose response
 * getPushList uses to refill Global.pushMessageFromsList and repaint the count and list. Tapping a
 * notification runs CallPushDetailApi, and getPushDetail turns the first result into a one-item
 * Global.lookpageview_imageList before opening ActivityLook. The static fetch path reaches the
 * screen only through the static queue, push_count_txt and pushListViewAdapter, which each
 * onCreateView and init reassign.
 */
package brateto.com.botommenu.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brateto.com.R;
import brateto.com.botommenu.home.look.ActivityLook;
import brateto.com.service.AppInfo;
import brateto.com.service.Global;
import brateto.com.service.ImageFromServer;
import brateto.com.service.PushMessageFrom;

/**
 * Profile tab that shows the stored user name and the notification list, and opens the liked or
 * posted image grids. The notification list lives in the shared Global.pushMessageFromsList, which
 * each fetched response replaces.
 */
public class FragmentMe extends Fragment {
    /**
     * Host activity, taken from the inflated view's context; used for dialogs, intents, system
     * services and the request queue.
     */
    Activity act;

    Button people_btn, setting_btn, edit_btn, hearts_btn, brateto_btn;
    FragmentManager fm1;
    FragmentActivity mContext;
    EditText user_name_edit;
    View view;
    AppInfo appInfo;
    /**
     * Static so that the static CallPushApi can add to it; each onCreateView replaces it with a
     * new queue.
     */
    static RequestQueue queue;

    TextView notification_txt;
    /**
     * Static so getPushList can write the unread count; init rebinds it to the current view.
     */
    static TextView push_count_txt;
    ListView pushnotification_listview;

    /**
     * Wraps Global.pushMessageFromsList itself, so getPushList only has to refill that list and
     * call notifyDataSetChanged.
     */
    static PushListViewAdapter pushListViewAdapter;

    public String query = "";

    /**
     * Only op equal to "receive" starts a notification fetch; any other value returns a fresh
     * fragment with nothing sent. op must be non-null, since equals is called on it.
     */
    public static FragmentMe newInstance(String Page_name, String op) {
        FragmentMe fragment = new FragmentMe();
        if(op.equals("receive")) {
            // Cleared at once; getPushList clears again when the response arrives.
            Global.pushMessageFromsList.clear();

            CallPushApi();
        }

        return fragment;
    }

    public FragmentMe() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The queue and appInfo are created before init, because init reads the saved name from
        // appInfo and its listeners send requests on the queue.
        view = inflater.inflate(R.layout.fragment_me, container, false);
        act = (Activity) view.getContext();
        mContext = (FragmentActivity) act;
        fm1 = mContext.getSupportFragmentManager();
        queue = Volley.newRequestQueue(act);
        appInfo = new AppInfo(act);

        init();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refetches on every resume. The list is cleared first, and again when the response
        // arrives.
        Global.pushMessageFromsList.clear();

        CallPushApi();
    }

    /**
     * Finds the views and attaches listeners. The shared list is emptied before the adapter is
     * attached, so the list shows nothing until a fetch refills it.
     */
    private void init() {
        Global.pushMessageFromsList.clear();

        setting_btn = (Button) view.findViewById(R.id.setting_btn);
        people_btn = (Button) view.findViewById(R.id.people_btn);
        setting_btn.setOnClickListener(onClickListener);
        // The people button is always hidden, so it gets no listener.
        people_btn.setVisibility(View.GONE);

        user_name_edit = (EditText) view.findViewById(R.id.user_name_edit);
        edit_btn = (Button) view.findViewById(R.id.edit_btn);
        hearts_btn = (Button) view.findViewById(R.id.hearts_btn);
        brateto_btn = (Button) view.findViewById(R.id.brateto_btn);

        notification_txt = (TextView)view.findViewById(R.id.notification_txt);
        push_count_txt = (TextView)view.findViewById(R.id.push_count_txt);

        edit_btn.setOnClickListener(onClickListener);
        hearts_btn.setOnClickListener(onClickListener);
        brateto_btn.setOnClickListener(onClickListener);
        notification_txt.setOnClickListener(onClickListener);

        pushnotification_listview = (ListView)view.findViewById(R.id.pushnotification_listview);
        pushListViewAdapter = new PushListViewAdapter(act, act, Global.pushMessageFromsList);
        pushnotification_listview.setAdapter(pushListViewAdapter);

        pushnotification_listview.setOnItemClickListener(LooksClickListener);

        // Runs for a hardware Enter key or the keyboard's Done action. Returning false leaves the
        // editor's own handling of the action in place.
        user_name_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null when the action comes from the soft keyboard, so it is checked
                // before getKeyCode and the Done test covers that case.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    // A name containing "brateto" in any letter case is rejected. For example
                    // "myBrateTo" is rejected.
                    if (!user_name_edit.getText().toString().toUpperCase().contains("BRATETO")) {
                        setUserName(user_name_edit.getText().toString());
                        // Locks the field again after submit; only edit_btn makes it focusable
                        // once more.
                        user_name_edit.setFocusable(false);
                        hidenKeyboard();
                    } else {
                        showUserNameAlert(Global.namAlert);
                        // Puts back the last saved name so the rejected text is not left in the
                        // field.
                        user_name_edit.setText(appInfo.GetUserName());
                    }
                }
                return false;
            }
        });


        // Starts the field with the name saved on the device, not one fetched from the server.
        user_name_edit.setText(appInfo.GetUserName());
    }

    /**
     * Closes the soft keyboard using the name field's window token, whichever view holds the
     * focus.
     */
    private void hidenKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) act.
                        getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                user_name_edit.getWindowToken(), 0);
    }

    /**
     * Dispatches by view id. A tap on notification_txt only closes the keyboard.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.setting_btn) {
                Intent intent = new Intent();
                intent.setClass(act, ActivityMeSetting.class);
                startActivity(intent);
                // Called right after startActivity so the slide animation applies to this
                // transition.
                act.overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
            } else if (v.getId() == R.id.edit_btn) {
                // Editing is only unlocked while the current text passes the same "brateto" check
                // used on submit.
                if (!user_name_edit.getText().toString().toUpperCase().contains("BRATETO")) {
                    user_name_edit.setFocusable(true);
                    user_name_edit.setFocusableInTouchMode(true);
                    user_name_edit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(user_name_edit, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    showUserNameAlert(Global.namAlert);
                }
            } else if (v.getId() == R.id.hearts_btn) {
                hidenKeyboard();
                // FragmentMeHeartBrateto reads this in onCreateView and uses it as the endpoint
                // name, so it must be set before the commit.
                Global.me_heart_brateto_query = "my_heart";
                FragmentTransaction ft1 = fm1.beginTransaction();
                // add, not replace, keeps this fragment underneath; addToBackStack lets back or
                // the grid's back_txt pop the grid off again.
                ft1.add(R.id.me_container, new FragmentMeHeartBrateto());
                ft1.addToBackStack(null);
                ft1.commit();
            } else if (v.getId() == R.id.brateto_btn) {
                hidenKeyboard();
                Global.me_heart_brateto_query = "my_brateto";
                FragmentTransaction ft1 = fm1.beginTransaction();
                ft1.add(R.id.me_container, new FragmentMeHeartBrateto());
                ft1.addToBackStack(null);
                ft1.commit();
            }
            else if (v.getId() == R.id.notification_txt) {
                hidenKeyboard();

            }
        }
    };

    /**
     * One-button dialog whose button only dismisses it; used for both name rejections.
     */
    public void showUserNameAlert(String msg) {
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(
                act);

        // Setting Dialog Message
        alertDialog2.setMessage(msg);

        alertDialog2.setPositiveButton("I got it",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog2.show();

    }

    /**
     * Posts the new name with the device id and push token. Flag "1" saves the name on the device,
     * and flag "4" alerts and restores the saved name. Any other flag is ignored, and a network
     * error shows a Global.msg toast.
     */
    public void setUserName(final String name) {
        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url + "api.php/edit_username",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);
                        try {
                            JSONObject jobj = new JSONObject(response);
                            String tmp = jobj.getString("flag");
                            if (tmp.equals("1")) {
                                appInfo.SetUserName(user_name_edit.getText().toString());
                            } else if (tmp.equals("4")) {
                                showUserNameAlert(Global.sameUserNameMsg);
                                user_name_edit.setText(appInfo.GetUserName());
                            }


                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(
                        act, Global.msg, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_id", Global.device_id);
                params.put("push_token", Global.register_ID);
                params.put("user_name", name);
                return params;
            }
        };
        // 12.5 second initial timeout, with Volley's default retry count and backoff multiplier.
        requests.setRetryPolicy(new DefaultRetryPolicy(12500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requests);
    }

    /**
     * Unread count as the server sends it, kept as text; "0" is the value that selects the grey
     * style.
     */
    static String pushCount="0";
    /**
     * Static, so newInstance can call it without a fragment instance. Only a response with flag
     * "1" is parsed. Network errors are ignored, which leaves the list as the caller cleared it.
     */
    public static void CallPushApi() {
        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url + "api.php/get_notification_list",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);
                        try {
                            JSONObject jobj = new JSONObject(response);
                            String tmp = jobj.getString("flag");
                            if (tmp.equals("1")) {
                                getPushList(response);
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_id", Global.device_id);
                params.put("push_token", Global.register_ID);
                return params;
            }
        };
        requests.setRetryPolicy(new DefaultRetryPolicy(12500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requests);
    }


    /**
     * Reads the unread count and the notification array, then maps each object to a
     * PushMessageFrom. A missing key throws JSONException partway through, which leaves the items
     * added so far while the count text and adapter are not updated.
     */
    private static void getPushList(String response) {
        try {
            JSONObject jobj = new JSONObject(response);

            pushCount = jobj.getString("number of unread notification");

            // org.json getString also returns the text of a nested array, which is then parsed
            // again as a JSONArray.
            String tmp = jobj.getString("notofications");
            JSONArray jarray = new JSONArray(tmp);
            // Each response holds the whole list, so it replaces what an earlier fetch, still in
            // flight when the caller cleared, has appended.
            Global.pushMessageFromsList.clear();

            for (int i = 0; i < jarray.length(); i++) {
                PushMessageFrom item = new PushMessageFrom();
                jobj = jarray.getJSONObject(i);
                item.datetime = jobj.getString("datetime");
                item.image_url = jobj.getString("image_url");
                item.notif_status = jobj.getString("notif_status");
                item.notif_type = jobj.getString("notif_type");
                item.post_id = jobj.getString("post_id");
                item.push_message = jobj.getString("push_message");
                item.sender_id = jobj.getString("sender_id");

                // Appends to the list cleared above.
                Global.pushMessageFromsList.add(item);
            }

            // Any count other than "0" shows in red, and "0" shows in grey; the text is set in
            // both branches. For example, "3" appears as a red 3.
            if(!pushCount.equals("0")) {
                push_count_txt.setTextColor(Color.rgb(255, 0, 0));
                push_count_txt.setText(pushCount);
            } else {
                push_count_txt.setTextColor(Color.rgb(178, 178, 178));
                push_count_txt.setText(pushCount);
            }
            // Runs after the list is complete, so the view redraws once with the full list.
            pushListViewAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * position indexes the adapter, whose data is the shared notification list.
     */
    public AdapterView.OnItemClickListener LooksClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
            PushMessageFrom info = pushListViewAdapter.getItem(position);
            CallPushDetailApi(info.post_id, info.sender_id);
        }
    };

    /**
     * Asks for the post behind a notification by post id and sender id. Only flag "1" is handled,
     * and errors are ignored, so nothing opens.
     */
    public void CallPushDetailApi(final String post_id, final String send_id) {

        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url + "api.php/get_details_from_notification",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);

                        try {
                            JSONObject jobj = new JSONObject(response);
                            String tmp = jobj.getString("flag");
                            if (tmp.equals("1")) {
                                getPushDetail(response);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_id", Global.device_id);
                params.put("push_token", Global.register_ID);
                params.put("sender_id", send_id);
                params.put("post_id", post_id);

                return params;
            }
        };
        requests.setRetryPolicy(new DefaultRetryPolicy(12500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requests);
    }


    /**
     * Uses only the first element of the array. An empty array or a missing key throws, which is
     * caught here, and ActivityLook is not opened.
     */
    private void getPushDetail(String response) {
        try {

            String tmp = new JSONObject(response).getString("notofications");

            JSONArray jarray = new JSONArray(tmp);
            JSONObject jobj = jarray.getJSONObject(0);

            ImageFromServer info = new ImageFromServer();
            // is_heart is fixed to "2" here rather than read from the response.
            info.is_heart = "2";
            info.get_heart_number = jobj.getString("get_heart_number");
            info.user_name = jobj.getString("user_name");
            info.totalnum = jobj.getString("totalnum");
            info.post_id = jobj.getString("post_id");
            info.get_reply_number = jobj.getString("get_reply_number");
            info.image_url = jobj.getString("image_url");
            info.description_text = jobj.getString("description_text");
            info.post_datetime = jobj.getString("post_datetime");
            info.post_loc_lat = jobj.getString("post_loc_lat");
            info.post_loc_long = jobj.getString("post_loc_long");
            info.category = jobj.getString("category");
            info.device_id = jobj.getString("device_id");
            info.city = jobj.getString("city");
            info.country = jobj.getString("country");
            info.sex = jobj.getString("sex");

           //this is current image info
            Global.selectedImage = info;
            // ActivityLook receives a list holding only this image, and the "0" extra below points
            // at it.
            Global.lookpageview_imageList.clear();
            Global.lookpageview_imageList.add(info);

            Intent intent = new Intent(act, ActivityLook.class);
            intent.putExtra("current_item_number", "0");
            act.startActivity(intent);

            // Bottom-in animation, unlike the slide used for the settings screen.
            act.overridePendingTransition(R.anim.bottom_in, R.anim.center);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
