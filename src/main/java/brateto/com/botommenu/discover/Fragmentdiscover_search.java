/*
 * Shows a pull-to-refresh grid of postings matching the keywords in Global.discover_search_edit,
 * fetched a page at a time from search_by_keyword. onCreateView resets Global.discover_category_id
 * to "0", clears Global.discover_search_imageList, wires the grid in init and requests page 0.
 * Pull-down restarts, pull-up asks for the next page, and getDiscoverSearchInfo appends each
 * parsed page to the list the adapter draws. Global.discover_search_index holds the highest page
 * requested and is lowered on failure or on a dropped reply. Taps open ActivityLook on the same
 * list, and long presses toggle a heart both locally and on the server.
 */
package brateto.com.botommenu.discover;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brateto.com.OnSwipeTouchListener;
import brateto.com.R;
import brateto.com.botommenu.home.gridviewAdapter.DicoverSearchGridviewAdapter;
import brateto.com.botommenu.home.look.ActivityLook;
import brateto.com.service.AppInfo;
import brateto.com.service.Global;
import brateto.com.service.ImageFromServer;
import brateto.harimu.pullrefresh.library.library.library.PullToRefreshBase;
import brateto.harimu.pullrefresh.library.library.library.PullToRefreshGridView;

public class Fragmentdiscover_search extends Fragment {
    /**
     * Unlike in the category grid, queue, act and adapter are per-instance fields, replaced by
     * each onCreateView.
     */
    public RequestQueue queue;
    Activity act;
    View view;
    GridView search_gridview;
    DicoverSearchGridviewAdapter adapter;
    private PullToRefreshGridView mPullRefreshGridView;

    public Fragmentdiscover_search() {
        // Required empty public constructor
    }
    public static Fragmentdiscover_search newInstance(String param1, String param2) {
        return new Fragmentdiscover_search();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragmentdiscover_search, container, false);

        act = (Activity) view.getContext();
        queue = Volley.newRequestQueue(act);
        // "0" is what Fragmentdiscover_cateogry sends as category_id, so opening search overwrites
        // any category chosen before.
        Global.discover_category_id ="0"; //init
        Global.discover_search_imageList.clear();

        init();
        // The list is cleared on both sides of init, so page 0 is requested against an empty list
        // and an index of 0.
        Global.discover_search_imageList.clear();
        Global.discover_search_index = 0;
        getImageFromServer("0");

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // search_gridview exists only after init; the redraw reads
        // Global.discover_search_imageList, which a tap also hands out as
        // Global.lookpageview_imageList.
        if(search_gridview != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops this view's queue; a new one is created in the next onCreateView.
        queue.stop();
    }


    private void init()
    {
        mPullRefreshGridView =(PullToRefreshGridView) view.findViewById(R.id.search_gridview);
        search_gridview = mPullRefreshGridView.getRefreshableView();
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Do work to refresh the list here.
                Global.device_id = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
                AppInfo appInfo_register = new AppInfo(act);
                if (appInfo_register.GetRegisterId().length() > 0) {
                    Global.register_ID = appInfo_register.GetRegisterId();
                }

                // Pages still on their way belong to the old list.
                queue.cancelAll(Fragmentdiscover_search.this);
                Global.discover_search_imageList.clear();
                Global.discover_search_index = 0;
                getImageFromServer("0");
                // Closes the indicator right away instead of waiting for the reply.
                mPullRefreshGridView.onRefreshComplete();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Do work to refresh the list here.

                int latestindex = adapter.getCount() / Global.item_count;

                if(latestindex > Global.discover_search_index){
                    Global.discover_search_index = latestindex;
                    getImageFromServer(Integer.toString(latestindex));
                }

                mPullRefreshGridView.onRefreshComplete();
            }


        });

        // The adapter holds the global list itself, so appends and heart edits show after
        // notifyDataSetChanged.
        adapter = new DicoverSearchGridviewAdapter(act,Global.discover_search_imageList);
        search_gridview.setAdapter(adapter);
        search_gridview.setOnItemClickListener(LooksClickListener);
        search_gridview.setOnItemLongClickListener(longclickClickListener);
        search_gridview.setOnTouchListener(new OnSwipeTouchListener(){
            public boolean onSwipeTop()     {return true;}

            // A right swipe calls showMainMenu on a new FragmentDiscover and then returns to the
            // previous fragment; the other directions only return true.
            public boolean onSwipeRight() {
                FragmentDiscover dicoverPage = new FragmentDiscover();
                dicoverPage.showMainMenu();

                Fragmentdiscover_search.this.getFragmentManager().popBackStack();
                return true;
            }

            public boolean onSwipeLeft()    {return true;}

            public boolean onSwipeBottom()    {return true;}

        });
    }

    /**
     * Covers the 250 ms between a tap and the start of ActivityLook: repeated taps return early,
     * and page replies that arrive in that time are dropped with the index lowered.
     */
    boolean click = true;
    public AdapterView.OnItemClickListener LooksClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            queue.cancelAll(act); //cancels only requests tagged with act
            if(click == false)
                return;
            click = false;
            Timer timer = new Timer();
            // Runs once on the Timer's thread. Global.selectedImage and
            // Global.lookpageview_imageList carry the item and the list (the same reference) to
            // ActivityLook, the position travels as a string extra, and click is set back
            // afterwards.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Global.selectedImage = adapter.getItem(position);
                    Global.lookpageview_imageList = Global.discover_search_imageList;

                    Intent it = new Intent(act, ActivityLook.class);
                    it.putExtra("current_item_number", Integer.toString(position));
                    act.startActivity(it);
                    act.overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
                    timer.cancel();
                    click = true;
                }
            },250);

        }
    };

    /**
     * The body is built by getParams at send time, so keywords reflect Global.discover_search_edit
     * at that moment. The request is tagged with this fragment so pull-down can cancel pending
     * pages. Only flag "1" is appended; other flags leave the index as it is.
     */
    private void getImageFromServer(final String page_index) {
        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url + "api.php/search_by_keyword", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    String flag = obj.getString("flag");
                    if (flag.equals("1")) {
                        if(click == true)
                            getDiscoverSearchInfo(response);
                        else // dropped, so the next pull-up asks for this page again
                            Global.discover_search_index = Integer.parseInt(page_index) - 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(act, Global.msg, Toast.LENGTH_LONG).show();
                // For example, if page "1" fails the index becomes 0, so the next pull-up with 20
                // items at 20 per page computes 1 > 0 and requests page 1 again.
                Global.discover_search_index = Integer.parseInt(page_index) - 1;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_id", Global.device_id);
                params.put("push_token", Global.register_ID);
                params.put("page_request_index", page_index);
                params.put("keywords", Global.discover_search_edit);
                return params;
            }
        };
        // Timeout of 12.5 s with one retry allowed.
        requests.setRetryPolicy(new DefaultRetryPolicy(12500, 1, 1.0f));
        requests.setTag(this);
        queue.add(requests);
    }

    /**
     * "postings" is taken as text and parsed again as an array, and its elements are appended in
     * order. A missing key throws from getString and stops the loop, leaving earlier elements
     * added but the grid not notified.
     */
    private void getDiscoverSearchInfo(String response) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            String data = jsonObj.getString("postings");
            JSONArray jarray = new JSONArray(data);

            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jobj = jarray.getJSONObject(i);
                ImageFromServer temp = new ImageFromServer();
                temp.user_name = jobj.getString("user_name");
                temp.totalnum = jobj.getString("totalnum");
                temp.post_id = jobj.getString("post_id");
                temp.get_reply_number = jobj.getString("get_reply_number");
                temp.get_heart_number = jobj.getString("get_heart_number");
                temp.image_url = jobj.getString("image_url");
                temp.description_text = jobj.getString("description_text");
                temp.post_datetime = jobj.getString("post_datetime");
                temp.is_heart = jobj.getString("heart_or_not");
                temp.device_id = jobj.getString("device_id");
                temp.city = jobj.getString("city");
                temp.country = jobj.getString("country");
                temp.push_token = jobj.getString("push_token");
                temp.post_loc_lat = jobj.getString("post_loc_lat");
                temp.post_loc_long = jobj.getString("post_loc_long");

                temp.sex = ""; //dummy value

                Global.discover_search_imageList.add(temp);
            }

            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public AdapterView.OnItemLongClickListener longclickClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Toggles by is_heart: "1" becomes "2" with the count down by one, and anything else
            // becomes "1" with the count up by one. For example, "2" with count "7" gives "1" and
            // "8", and "1" is sent. The count must parse as an integer or NumberFormatException is
            // thrown.
            int heartcount = new Integer(Global.discover_search_imageList.get(position).get_heart_number).intValue();
            if(Global.discover_search_imageList.get(position).is_heart.equals("1")) {
                heartcount--;
                Global.discover_search_imageList.get(position).get_heart_number = Integer.toString(heartcount);
                Global.discover_search_imageList.get(position).is_heart = "2";
                MakeHeartToImage("2", Global.discover_search_imageList.get(position).post_id);
            }else{
                heartcount++;
                Global.discover_search_imageList.get(position).get_heart_number = Integer.toString(heartcount);
                Global.discover_search_imageList.get(position).is_heart = "1";
                MakeHeartToImage("1", Global.discover_search_imageList.get(position).post_id);
            }
            // Local state changes before the server replies and is not undone by either listener
            // in MakeHeartToImage.
            adapter.notifyDataSetChanged();
            return true;
        }
    };

    /**
     * Carries no tag, so pull-down's cancelAll(this) does not cancel it; the reply is only logged
     * and errors are ignored.
     */
    public void MakeHeartToImage(final String is_heart, final String post_id) {
        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url + "api.php/heart_post", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    obj.getString("flag").equals("4");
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
                params.put("post_id", post_id);
                params.put("heart_or_not", is_heart);

                return params;
            }
        };
        requests.setRetryPolicy(new DefaultRetryPolicy(12500, 1, 1.0f));
        queue.add(requests);
    }
}
