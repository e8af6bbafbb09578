/*
 * Hosts the app's main tabbed screen: a bottom bar of four tabs (home, discover, chat, me) that
 * swap fragments in R.id.container, plus a post button that opens ActivityPostMain. Each click
 * records the active tab in current_frag, recolours the labels through initMenuColor and redraws
 * the chat and me badge counts through showPushCount. Badge counts are strings kept in AppInfo and
 * are changed by the tab clicks and two broadcast receivers. The discover tab first loads
 * categories over a Volley POST into Global.categoryList and only shows its fragment once the
 * server reports success. Device id, push token and display size are written into the shared
 * Global state for the request parameters.
 */
package brateto.com.activitymain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brateto.com.GpsTracker.GPSTracker;
import brateto.com.R;
import brateto.com.botommenu.chat.FragmentChat;
import brateto.com.botommenu.discover.FragmentDiscover;
import brateto.com.botommenu.home.FragmentHome;
import brateto.com.botommenu.me.FragmentMe;
import brateto.com.botommenu.post.ActivityPostMain;
import brateto.com.service.AppInfo;
import brateto.com.service.CategoryInfo;
import brateto.com.service.Global;

public class ActivityMain extends FragmentActivity implements LocationListener {
    ImageView bottom_post_img;
    RelativeLayout home_rel, descover_rel, chat_rel, me_rel;
    TextView home_txt, discover_txt, chat_txt, me_txt;
    TextView chat_push_count_txt, me_push_count_txt;
    GPSTracker tracker;
    /**
     * Created once in onCreate; getCategoryFromServer adds to it, so no request can be queued
     * before onCreate has run.
     */
    public RequestQueue queue;
    /**
     * The four fragments are built once per activity instance and reused, so every tab switch
     * re-attaches the same object rather than a fresh one.
     */
    FragmentHome f_home = new FragmentHome();
    FragmentDiscover f_discover = new FragmentDiscover();
    FragmentChat f_chat = new FragmentChat();
    FragmentMe f_me = new FragmentMe();
    /**
     * Holds "main" until the first click, then "post", "home", "discover", "chat" or "me"; the
     * receivers compare it with "chat" and "me" to decide whether to zero a counter or keep
     * counting.
     */
    String current_frag = "main";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display display = getWindowManager().getDefaultDisplay();
        Global.display_width = display.getWidth(); // 디스플레이 가로 너비 값
        Global.display_height = display.getHeight(); // 디스플레이 세로 높이 값

        // Read again on every click in onClickListener, so the value sent with later requests is
        // always current.
        Global.device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        setContentView(R.layout.activity_main);

        Global.tracker = new GPSTracker(ActivityMain.this);
        AppInfo info = new AppInfo(ActivityMain.this);
        String countryLangauge = Locale.getDefault().getDisplayLanguage();
        String countryLangaugecode = Locale.getDefault().getLanguage();
        Global.target_lang = countryLangaugecode;
        info.SetLanguage(countryLangauge);
        info.SetLanguageCode(countryLangaugecode);
        // Copied only when non-empty, so an empty stored id leaves Global.register_ID as it was;
        // this value is sent as push_token in getCategoryFromServer.
        if (info.GetRegisterId().length() > 0)
            Global.register_ID = info.GetRegisterId();
        // Popping the whole back stack inclusively drops fragments restored from a saved state
        // before the home fragment is added below.
        if (findViewById(R.id.container) != null) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        queue = Volley.newRequestQueue(ActivityMain.this);
        // Registered here and unregistered in onDestroy, so "MeInfo" broadcasts keep being counted
        // while the activity is stopped, not only while it is visible.
        registerReceiver(mHandleMeReceiver, new IntentFilter("MeInfo"));
        // Must run before initMenuColor and before onStart calls showPushCount, because both
        // dereference the views that init looks up.
        init();
        initMenuColor(R.id.home_rel);
        FragmentManager fm = ActivityMain.this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, f_home);
        // Every tab transaction is pushed on the back stack, but onBackPressed never pops it, so
        // the stack only grows while the activity lives.
        ft.addToBackStack(null);
        ft.commit();
    }

    Handler mHandler = new Handler();
    // Polls until a location fix is available, then shows the home fragment
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            Log.d(getString(R.string.app_name) + " ChatList.updateTask()", "updateTask run!");
            // Zero in either coordinate counts as no fix yet; the task then reposts itself every
            // 100 ms with no upper limit, and removeCallbacks drops any pending copy once a fix
            // arrives.
            if (Global.lat != 0 && Global.lnt != 0) {
                mHandler.removeCallbacks(updateTask);
                // Stopped after the first usable fix, so later position changes are not tracked by
                // this task.
                Global.tracker.stopUsingGPS();
                FragmentManager fm = ActivityMain.this.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.container, f_home);
                ft.addToBackStack(null);
                ft.commit();
            } else
                mHandler.postDelayed(updateTask, 100);
        }
    };

    @Override
    public void onBackPressed() {
        // Back sends the user to the launcher instead of popping fragments or finishing, so the
        // activity and its current tab stay in the task.
        minimizeApp();
    }

    public void minimizeApp() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws both badges from the stored counters each time the activity becomes visible, for
        // example after returning from the post screen.
        showPushCount("all");
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Refreshed before every branch because getCategoryFromServer sends both the device id
            // and the push token.
            Global.device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            AppInfo infos = new AppInfo(ActivityMain.this);
            if (infos.GetRegisterId().length() > 0)
                Global.register_ID = infos.GetRegisterId();
            if (v.getId() == R.id.bottom_post_img) {
                // Post opens a separate activity and leaves current_frag as "post", so neither
                // receiver treats a tab as open and both badges keep counting. The Global.postInfo
                // fields are reset so the new post starts with no image and no camera flag.
                current_frag = "post";
                // Forcing both badges visible and then calling showPushCount("all") hides any
                // whose count is zero, so the net result is a badge only where the count is above
                // 0.
                me_push_count_txt.setVisibility(View.VISIBLE);
                chat_push_count_txt.setVisibility(View.VISIBLE);
                showPushCount("all");
                Global.postInfo.image_url = "";
                Global.postInfo.is_there = false;
                Global.postInfo.is_camera = false;
                Intent intent = new Intent(ActivityMain.this, ActivityPostMain.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.center);
            } else if (v.getId() == R.id.home_rel) {
                AppInfo info = new AppInfo(ActivityMain.this);
                // Every tab except post resets the stored post category to "0".
                info.SetPostCategoryNumber("0");
                current_frag = "home";
                me_push_count_txt.setVisibility(View.VISIBLE);
                chat_push_count_txt.setVisibility(View.VISIBLE);
                showPushCount("all");
                initMenuColor(R.id.home_rel);
                FragmentManager fm = ActivityMain.this.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.container, f_home);
                ft.addToBackStack(null);
                ft.commit();
            } else if (v.getId() == R.id.descover_rel) {
                AppInfo info = new AppInfo(ActivityMain.this);
                info.SetPostCategoryNumber("0");
                current_frag = "discover";
                me_push_count_txt.setVisibility(View.VISIBLE);
                chat_push_count_txt.setVisibility(View.VISIBLE);
                showPushCount("all");
                initMenuColor(R.id.descover_rel);
                // The discover fragment is not swapped in here; that happens only when the server
                // answers with flag "1", so on failure the old fragment stays while the menu
                // colour already marks discover.
                getCategoryFromServer();
            } else if (v.getId() == R.id.chat_rel) {
                current_frag = "chat";
                AppInfo info = new AppInfo(ActivityMain.this);
                info.SetPostCategoryNumber("0");

                // Opening chat zeroes the stored chat counter, and passing "chat" hides that badge
                // even if the count was not yet redrawn.
                info.SetChatNumber("0");
                showPushCount("chat");
                initMenuColor(R.id.chat_rel);
                FragmentManager fm = ActivityMain.this.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.container, f_chat);
                ft.addToBackStack(null);
                ft.commit();
            } else if (v.getId() == R.id.me_rel) {
                current_frag = "me";
                AppInfo app = new AppInfo(ActivityMain.this);
                app.SetPostCategoryNumber("0");

                // Same as the chat branch, but for the me counter and badge.
                app.SetMeNumber("0");
                showPushCount("me");
                initMenuColor(R.id.me_rel);
                FragmentManager fm = ActivityMain.this.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.container, f_me);
                ft.addToBackStack(null);
                ft.commit();
            }

        }

    };

    /**
     * Looks up the views and wires all five clickable ones to the single onClickListener, which
     * branches on the view id.
     */
    private void init() {
        bottom_post_img = (ImageView) findViewById(R.id.bottom_post_img);

        home_rel = (RelativeLayout) findViewById(R.id.home_rel);
        descover_rel = (RelativeLayout) findViewById(R.id.descover_rel);
        chat_rel = (RelativeLayout) findViewById(R.id.chat_rel);
        me_rel = (RelativeLayout) findViewById(R.id.me_rel);

        bottom_post_img.setOnClickListener(onClickListener);
        home_rel.setOnClickListener(onClickListener);
        descover_rel.setOnClickListener(onClickListener);
        chat_rel.setOnClickListener(onClickListener);
        me_rel.setOnClickListener(onClickListener);

        home_txt = (TextView) findViewById(R.id.home_txt);
        discover_txt = (TextView) findViewById(R.id.discover_txt);
        chat_txt = (TextView) findViewById(R.id.chat_txt);
        me_txt = (TextView) findViewById(R.id.me_txt);

        chat_push_count_txt = (TextView) findViewById(R.id.chat_push_count_txt);
        me_push_count_txt = (TextView) findViewById(R.id.me_push_count_txt);

        AppInfo camera_info = new AppInfo(ActivityMain.this);
        camera_info.SetPostCategoryNumber("0");

    }

    private void initImageLoader() {
    }


    /**
     * The selected label turns red (255, 0, 0) and the other three grey (130, 130, 130); an id
     * matching none of the four leaves every colour unchanged.
     */
    private void initMenuColor(int res) {
        if (res == R.id.home_rel) {
            home_txt.setTextColor(Color.rgb(255, 0, 0));
            discover_txt.setTextColor(Color.rgb(130, 130, 130));
            chat_txt.setTextColor(Color.rgb(130, 130, 130));
            me_txt.setTextColor(Color.rgb(130, 130, 130));
        } else if (res == R.id.descover_rel) {
            home_txt.setTextColor(Color.rgb(130, 130, 130));
            discover_txt.setTextColor(Color.rgb(255, 0, 0));
            chat_txt.setTextColor(Color.rgb(130, 130, 130));
            me_txt.setTextColor(Color.rgb(130, 130, 130));
        } else if (res == R.id.chat_rel) {
            home_txt.setTextColor(Color.rgb(130, 130, 130));
            discover_txt.setTextColor(Color.rgb(130, 130, 130));
            chat_txt.setTextColor(Color.rgb(255, 0, 0));
            me_txt.setTextColor(Color.rgb(130, 130, 130));
        } else if (res == R.id.me_rel) {
            home_txt.setTextColor(Color.rgb(130, 130, 130));
            discover_txt.setTextColor(Color.rgb(130, 130, 130));
            chat_txt.setTextColor(Color.rgb(130, 130, 130));
            me_txt.setTextColor(Color.rgb(255, 0, 0));
        }
    }

    /**
     * Handles "Info" broadcasts, which arrive only between onResume and onPause. With chat open it
     * calls FragmentChat.newInstance("new", "message") and zeroes the chat counter; otherwise it
     * only redraws badges and does not raise the chat count itself.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (current_frag.equals("chat")) {
                FragmentChat.newInstance("new", "message");
                AppInfo info = new AppInfo(ActivityMain.this);
                info.SetChatNumber("0");
            } else showPushCount("all");
        }
    };

    private final BroadcastReceiver mHandleMeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppInfo info = new AppInfo(ActivityMain.this);
            if (current_frag.equals("me")) {
                info.SetMeNumber("0");
                FragmentMe.newInstance("new", "receive");
            } else {
                // The stored counter must be a decimal integer string, or new Integer throws
                // NumberFormatException. For example, "3" becomes "4" and the me badge shows 4
                // after showPushCount.
                int count = new Integer(info.GetMeNumber()).intValue();
                count++;
                info.SetMeNumber(Integer.toString(count));
                showPushCount("all");
            }
        }
    };

    /**
     * Shows each badge with its number when the stored count is above 0 and hides it otherwise;
     * then "me" or "chat" hides that badge regardless, and any other value such as "all" leaves
     * both as counted. Example: chat "2", me "0", argument "chat" hides both badges.
     */
    private void showPushCount(String is_me) {
        AppInfo info = new AppInfo(ActivityMain.this);
        int count = new Integer(info.GetChatNumber()).intValue();
        if (count > 0) {
            chat_push_count_txt.setVisibility(View.VISIBLE);
            chat_push_count_txt.setText(Integer.toString(count));
        } else chat_push_count_txt.setVisibility(View.GONE);
        count = new Integer(info.GetMeNumber()).intValue();
        if (count > 0) {
            me_push_count_txt.setVisibility(View.VISIBLE);
            me_push_count_txt.setText(Integer.toString(count));
        } else me_push_count_txt.setVisibility(View.GONE);

        if (is_me.equals("me"))
            me_push_count_txt.setVisibility(View.GONE);
        else if (is_me.equals("chat"))
            chat_push_count_txt.setVisibility(View.GONE);
    }

    private void getCategoryFromServer() {
        // POSTs device_id and push_token as form parameters to Global.main_url plus the given
        // path.
        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url + "api.php/get_cagetories_list", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log", response);
                try {
                    JSONObject jobj = new JSONObject(response);
                    String status = jobj.getString("flag");
                    // Only flag "1" counts as success; any other flag does nothing and shows no
                    // message, and a JSON error only prints a stack trace.
                    if (status.equals("1")) {
                        // org.json's getString returns the array's text even when the field is a
                        // real JSON array, so re-parsing it with new JSONArray works for both a
                        // string and an array field.
                        String tmp = jobj.getString("categories");
                        JSONArray jarray = new JSONArray(tmp);
                        // The list is cleared only once the categories text has parsed, so an
                        // earlier failure keeps the old list, but a parse error partway through
                        // the loop leaves a partial one.
                        Global.categoryList.clear();
                        for (int i = 0; i < jarray.length(); i++) {
                            CategoryInfo info = new CategoryInfo();
                            jobj = jarray.getJSONObject(i);
                            info.name = jobj.getString("category");
                            info.id = jobj.getString("category_id");
                            info.count = jobj.getString("number_of_posts_in_category");
                            Global.categoryList.add(info);
                        }
                        FragmentManager fm = ActivityMain.this.getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.container, f_discover);
                        ft.addToBackStack(null);
                        // the answer may come after the activity has stopped
                        ft.commitAllowingStateLoss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Shows whatever text Global.msg holds at that moment, for any Volley error
                // including a timeout after the retry.
                Toast.makeText(ActivityMain.this, Global.msg, Toast.LENGTH_LONG).show();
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
        // A 12500 ms timeout and one retry, with backoff multiplier 1.0. The retry waits 25000 ms,
        // so it can take about 37.5 s before the error toast appears.
        requests.setRetryPolicy(new DefaultRetryPolicy(12500, 1, 1.0f));
        queue.add(requests);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Must stay paired with the unregisterReceiver in onPause, since registering the same
        // receiver twice without unregistering leaves it registered more than once.
        registerReceiver(mHandleMessageReceiver, new IntentFilter("Info"));

    }

    @Override
    protected void onDestroy() {
        // mHandleMessageReceiver is registered in onResume and unregistered in onPause, so chat
        // broadcasts reach this activity only while it is in the foreground. The two calls must
        // stay paired, or unregisterReceiver throws.
        super.onDestroy();
        // Pairs with the registration in onCreate; after this the me counter no longer changes
        // through broadcasts.
        unregisterReceiver(mHandleMeReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mHandleMessageReceiver);
    }


    @Override
    public void onLocationChanged(Location location) {
        // Shows a "gps" toast for each reported update; the other LocationListener callbacks do
        // nothing.
        Toast.makeText(ActivityMain.this, "gps", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }


}
