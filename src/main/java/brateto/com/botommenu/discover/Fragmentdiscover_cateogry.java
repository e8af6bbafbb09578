/*
 * Shows a pull-to-refresh grid of postings for the category in Global.discover_category_id,
 * fetched a page at a time from the endpoint named by query. onCreateView runs init, which wires
 * the grid and sets query, and only then requests page 0. Pull-down restarts from page 0, pull-up
 * asks for the next page, and getGroupInfo appends each parsed page to Global.group_imageList, the
 * list the adapter draws. Global.groupIndex holds the highest page requested and is lowered when a
 * page fails or is dropped. A tap opens ActivityLook on the same list, and a long press toggles a
 * heart both locally and on the server.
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
import android.widget.RelativeLayout;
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
import brateto.com.botommenu.home.gridviewAdapter.GroupGridviewAdapter;
import brateto.com.botommenu.home.look.ActivityLook;
import brateto.com.service.AppInfo;
import brateto.com.service.Global;
import brateto.com.service.ImageFromServer;
import brateto.harimu.pullrefresh.library.library.library.PullToRefreshBase;
import brateto.harimu.pullrefresh.library.library.library.PullToRefreshGridView;

public class Fragmentdiscover_cateogry extends Fragment {
    View view;
    /**
     * act, adapter and queue are static so the static getGroupInfo can reach the adapter; each
     * onCreateView and init replace them, so they refer to the most recently created view.
     */
    static Activity act;
    GridView group_gridview;
    RelativeLayout top_menu_rel;
    /**
     * Endpoint name appended to Global.main_url + "api.php/"; it is empty until init sets it, so
     * getGroupImage must only run after init.
     */
    public static String query = "";
    static GroupGridviewAdapter adapter;
    static RequestQueue queue;
    private PullToRefreshGridView mPullRefreshGridView;

    public Fragmentdiscover_cateogry() {
        // Required empty public constructor
    }
    public static Fragmentdiscover_cateogry newInstance(String param1, String param2) {
        return new Fragmentdiscover_cateogry();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragmentdiscover_cateogry, container, false);
        // The inflater's context is taken to be the hosting Activity; it serves the queue,
        // AppInfo, toasts and the start of ActivityLook.
        act = (Activity) view.getContext();

        queue = Volley.newRequestQueue(act);
        init();
        // Repeats init's reset so the list is empty and the page counter is 0 right before page 0
        // is requested.
        Global.group_imageList.clear();
        Global.groupIndex = 0;
        getGroupImage("0");
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // group_gridview is set only by init, so this skips the redraw before a view exists;
        // otherwise it redraws from Global.group_imageList, which a tap also hands out as
        // Global.lookpageview_imageList.
        if(group_gridview != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue's dispatchers; the next onCreateView builds a new queue rather than
        // restarting this one.
        queue.stop();
    }

    private void init() {
        Global.groupIndex = 0;

        Global.group_imageList.clear();
        mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.group_gridview);
        group_gridview = mPullRefreshGridView.getRefreshableView();

        // Set a listener to be invoked when the list should be refreshed.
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
                queue.cancelAll(Fragmentdiscover_cateogry.this);
                Global.group_imageList.clear();
                Global.groupIndex = 0;
                getGroupImage("0");
                // Called right after queuing page 0, so the indicator closes before that page
                // arrives.
                mPullRefreshGridView.onRefreshComplete();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Do work to refresh the list here.

                int latestindex = adapter.getCount() / Global.item_count;

                // The strict comparison keeps a page from being asked for again while it is
                // outstanding; the rollbacks in getGroupImage lower groupIndex so that the same
                // page passes here again.
                if(latestindex > Global.groupIndex){
                    Global.groupIndex = latestindex;
                    getGroupImage(Integer.toString(latestindex));
                }

                mPullRefreshGridView.onRefreshComplete();
            }
        });

        adapter = new GroupGridviewAdapter(act, Global.group_imageList);
        group_gridview.setAdapter(adapter);
        group_gridview.setOnItemClickListener(LooksClickListener);
        group_gridview.setOnItemLongClickListener(longclickClickListener);
        group_gridview.setOnTouchListener(new OnSwipeTouchListener(){
            public boolean onSwipeTop()     {return true;}

            public boolean onSwipeRight() {
                // A right swipe calls showMainMenu on a newly constructed FragmentDiscover, then
                // pops this fragment off the back stack; the other three directions do nothing
                // beyond returning true.
                FragmentDiscover dicoverPage = new FragmentDiscover();
                dicoverPage.showMainMenu();

                Fragmentdiscover_cateogry.this.getFragmentManager().popBackStack();
                return true;
            }

            public boolean onSwipeLeft()    {return true;}

            public boolean onSwipeBottom()    {return true;}

        });

        query = "get_category_by_hot";


    }
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * False from a tap until ActivityLook is started 250 ms later; while false it blocks further
     * taps and makes getGroupImage drop pages that arrive.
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
            // Runs once on the Timer's own thread. The tapped item and the list go to ActivityLook
            // through Global, the list by reference, and the position goes as a string extra;
            // timer.cancel() ends the timer thread and click = true re-enables taps and page
            // appends.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Global.selectedImage = adapter.getItem(position);
                    Global.lookpageview_imageList = Global.group_imageList;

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
     * POSTs one page request to the endpoint in query, with form params built by getParams when
     * Volley sends it. Only a reply whose flag is "1" is appended; any other flag is ignored and
     * leaves groupIndex counting this page as requested.
     */
    public void getGroupImage(final String pageIndex) {
        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url + "api.php/" +query, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    String flag = obj.getString("flag");
                    if (flag.equals("1")) {
                        if(click == true)
                            getGroupInfo(response);
                        else // dropped, so the next pull-up asks for this page again
                            Global.groupIndex = Integer.parseInt(pageIndex) - 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(act, Global.msg, Toast.LENGTH_LONG).show();
                // Lowers groupIndex to one below this page so that the next pull-up asks again. If
                // page "2" fails, groupIndex becomes 1, and with 40 items at 20 per page the
                // pull-up computes 2 > 1. If page "0" fails, groupIndex becomes -1, so even an
                // empty grid retries page 0.
                Global.groupIndex = Integer.parseInt(pageIndex) - 1;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                AppInfo appInfo = new AppInfo(act);
                appInfo.GetGroupNumber();

                params.put("device_id", Global.device_id);
                params.put("push_token", Global.register_ID);
                params.put("page_request_index", pageIndex);
                // The category is read from Global.discover_category_id at send time;
                // Fragmentdiscover_search resets it to "0".
                params.put("category_id", Global.discover_category_id);

                return params;
            }
        };
        requests.setRetryPolicy(new DefaultRetryPolicy(12500, 1, 1.0f));
        // Tagging with the fragment lets pull-down's cancelAll(this) drop pending pages; heart
        // requests carry no tag and are not affected.
        requests.setTag(this);
        queue.add(requests);
    }

    /**
     * Reads "postings" as text and parses it as an array, appending one ImageFromServer per
     * element in reply order. getString throws on any missing key and ends the loop, so entries
     * already appended stay in the list but notifyDataSetChanged is skipped. An empty array adds
     * nothing.
     */
    private static void getGroupInfo(String response) {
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
                temp.sex = "";

                Global.group_imageList.add(temp);
            }

            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public AdapterView.OnItemLongClickListener longclickClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // new Integer throws NumberFormatException if the stored count is not a decimal
            // integer. For example, count "5" with is_heart "1" becomes "4" and "2", and "2" is
            // sent. Any is_heart other than "1" is treated as not hearted, so it becomes "1" and
            // the count goes up by one.
            int heartcount = new Integer(Global.group_imageList.get(position).get_heart_number).intValue();
            if(Global.group_imageList.get(position).is_heart.equals("1")) {
                heartcount--;
                Global.group_imageList.get(position).get_heart_number = Integer.toString(heartcount);
                Global.group_imageList.get(position).is_heart = "2";
                MakeHeartToImage("2", Global.group_imageList.get(position).post_id);
            }else{
                heartcount++;
                Global.group_imageList.get(position).get_heart_number = Integer.toString(heartcount);
                Global.group_imageList.get(position).is_heart = "1";
                MakeHeartToImage("1", Global.group_imageList.get(position).post_id);
            }
            // Redraws the change at once, before the server answers; neither listener in
            // MakeHeartToImage reverts it.
            adapter.notifyDataSetChanged();
            return true;
        }
    };

    /**
     * POSTs heart_or_not "1" or "2" for post_id with the same retry policy as page requests; the
     * reply only reaches the log, and a failure shows nothing.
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
