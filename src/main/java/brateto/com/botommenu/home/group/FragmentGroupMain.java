/*
 * Shows the group tab: a list of categories fetched from the server, and a pull-to-refresh grid of
 * posted images for the chosen category, sorted by hot or by latest. onCreateView inflates the
 * layout, creates the shared Volley queue, wires the list through init and the grid through
 * GroupGridinit, and then requests the category list. Picking a category saves its id and name
 * through AppInfo and swaps in FragmentGroup. The tabs and pull-down reset Global.groupIndex and
 * load page 0 from the endpoint named in the static query field. Images live in
 * Global.group_imageList, which getGroupInfo fills and the grid adapter reads; a tap opens
 * ActivityLook after a 250 ms delay gated by Global.click, and a long press toggles a heart
 * locally and posts it.
 */
package brateto.com.botommenu.home.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brateto.com.R;
import brateto.com.botommenu.home.gridviewAdapter.GroupGridviewAdapter;
import brateto.com.botommenu.home.look.ActivityLook;
import brateto.com.service.AppInfo;
import brateto.com.service.CategoryInfo;
import brateto.com.service.Global;
import brateto.com.service.ImageFromServer;
import brateto.harimu.pullrefresh.library.library.library.PullToRefreshBase;
import brateto.harimu.pullrefresh.library.library.library.PullToRefreshGridView;

public class FragmentGroupMain extends Fragment {
    TextView eat_txt, career_txt,  beaty_txt,  money_txt,  family_txt,  travel_txt,  hot_txt,  new_txt, secret_txt, love_txt, fashion_txt, animals_txt;
    View view;
    /**
     * Static, set in onCreateView; the static getGroupInfo path and every request callback read
     * it, so they always use the activity of the most recently created view.
     */
    static Activity act;
    GridView group_gridview;
    RelativeLayout group_list_rel , hot_rel, new_rel;
    RelativeLayout group_post_rel;
    ListView category_listview;
    static RelativeLayout top_rel;
    AppInfo info;
    /**
     * Endpoint name appended to "api.php/" by getGroupImage; GroupGridinit starts it at the hot
     * endpoint and the tab clicks switch it.
     */
    public static String query = "";
    private PullToRefreshGridView mPullRefreshGridView;


    /**
     * param2 must be non-null. When it is "update", the category adapter left by an earlier view,
     * if any, is refreshed; the returned fragment itself gets no arguments.
     */
    public static FragmentGroupMain newInstance(String param1, String param2) {
        FragmentGroupMain fragment = new FragmentGroupMain();
        if(param2.equals("update")) {
            if (listadapter != null) {
                listadapter.notifyDataSetChanged();
            }
        }
        return fragment;
    }

    public FragmentGroupMain() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_group_main, container, false);
        // Treats the inflated view's context as the hosting Activity; the result is shared through
        // the static act field.
        act = (Activity)view.getContext();
        info = new AppInfo(act);

        // A new queue per view; onDestroyView stops it, so requests only run between these two
        // callbacks.
        queue =  Volley.newRequestQueue(act);
        // init must run before getCategoryFromServer, whose response calls
        // listadapter.notifyDataSetChanged. GroupGridinit must create the grid adapter before any
        // getGroupInfo call; nothing here loads the grid, which waits for a pull or a tab tap.
        init();                //Initialization Function
        GroupGridinit();                //Initialization Function

        group_list_rel.setVisibility(View.VISIBLE);
        group_post_rel.setVisibility(View.GONE);

        getCategoryFromServer();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue's dispatchers so queued requests are not processed once the view is
        // gone.
        queue.stop();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the tap gate that LooksClickListener clears, so after coming back from
        // ActivityLook the grid accepts taps and getGroupImage applies responses again.
        Global.click = true;
    }
    ///////**************  To Initailize for Main All Items ***************/////////
    private void init() {
        group_list_rel = (RelativeLayout)view.findViewById(R.id.group_list_rel);
        category_listview = (ListView)view.findViewById(R.id.category_listview);
        // The adapter is built on Global.categoryList itself, so getCategoryFromServer updates the
        // list by refilling that list and notifying.
        listadapter = new CategoryListViewAdapter(act, act,  Global.categoryList);
        category_listview.setAdapter(listadapter);
        category_listview.setOnItemClickListener(lookingAdatper);

        group_list_rel.setVisibility(View.VISIBLE);
    }
    ///////**************  Sets up the group image grid and the hot/new tabs *******/
    private void GroupGridinit() {
        group_post_rel = (RelativeLayout)view.findViewById(R.id.group_post_rel);
        group_post_rel.setVisibility(View.GONE);
        mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.group_gridview);

        // GridView wrapped by the pull-to-refresh view
        group_gridview = mPullRefreshGridView.getRefreshableView();
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Refreshes the device id and, only when AppInfo holds a non-empty registration
                // id, the push token sent with each request; an empty stored id keeps the previous
                // Global.register_ID.
                Global.device_id = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
                AppInfo info = new AppInfo(act);
                if(info.GetRegisterId().length() > 0) {
                    Global.register_ID = info.GetRegisterId();
                }
                // Clears the grid and starts again from page 0. The refresh indicator is closed
                // right after queuing, before the response arrives.
                Global.group_imageList.clear();
                Global.groupIndex = 0;
                getGroupImage(Global.groupIndex+"");
                mPullRefreshGridView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-up only ends the refresh animation; it requests no further page.
                mPullRefreshGridView.onRefreshComplete();
            }
        });


        AppInfo app = new AppInfo(act);
        app.GetGroupName();

        top_rel = (RelativeLayout)view.findViewById(R.id.top_rel);
        hot_rel = (RelativeLayout)view.findViewById(R.id.hot_rel);
        new_rel = (RelativeLayout)view.findViewById(R.id.new_rel);
        hot_rel.setOnClickListener(onClickListener);
        new_rel.setOnClickListener(onClickListener);

        hot_txt = (TextView)view.findViewById(R.id.hot_txt);
        new_txt = (TextView)view.findViewById(R.id.new_txt);

        // Stored in a static field because the static getGroupInfo can reach the grid only through
        // it.
        adapter = new GroupGridviewAdapter(act, Global.group_imageList);
        group_gridview.setAdapter(adapter);
        group_gridview.setOnItemClickListener(LooksClickListener);
        group_gridview.setOnItemLongClickListener(longclickClickListener);

        // Hot is the initial tab: a red hot background with white text, and a white new background
        // with red text. onClickListener mirrors these colors for whichever tab is tapped.
        query = "get_category_by_hot";
        hot_rel.setBackgroundResource(R.drawable.hot_red_cornor);
        new_rel.setBackgroundResource(R.drawable.new_white_cornor);

        hot_txt.setTextColor(Color.WHITE);
        new_txt.setTextColor(Color.RED);

    }
    /**
     * Each tab tap sets query, clears the image list, swaps the tab colors, and reloads from page
     * 0. The back view instead resets the post category number to "0" and pops the back stack.
     */
    public View.OnClickListener onClickListener =  new  View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()== R.id.back_txt) {
                AppInfo info = new AppInfo(act);
                info.SetPostCategoryNumber("0");

                getFragmentManager().popBackStack();
            }else if(v.getId()==R.id.hot_rel) {
                query = "get_category_by_hot";
                Global.group_imageList.clear();
                hot_rel.setBackgroundResource(R.drawable.hot_red_cornor);
                new_rel.setBackgroundResource(R.drawable.new_white_cornor);
                hot_txt.setTextColor(Color.WHITE);
                new_txt.setTextColor(Color.RED);
                Global.groupIndex = 0;
                getGroupImage(Global.groupIndex+"");
            }else if(v.getId() == R.id.new_rel) {
                query = "get_category_by_latest";
                Global.group_imageList.clear();
                hot_rel.setBackgroundResource(R.drawable.hot_white_cornor);
                new_rel.setBackgroundResource(R.drawable.new_red_cornor);
                hot_txt.setTextColor(Color.RED);
                new_txt.setTextColor(Color.WHITE);
                Global.groupIndex = 0;
                getGroupImage(Global.groupIndex+"");
            }
        }
    };
    /**
     * A category row tap saves the category id as both post category number and group number, plus
     * its name. getGroupImage later sends that group number as category_id. Then FragmentGroup
     * replaces sub_container on the back stack, so back returns to this list.
     */
    public AdapterView.OnItemClickListener lookingAdatper = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CategoryInfo category = new CategoryInfo();
            category = listadapter.getItem(position);
            info.SetPostCategoryNumber(category.id);
            info.SetGroupNumber(category.id) ;
            info.SetGroupName(category.name);

            FragmentActivity mContext = (FragmentActivity) act;
            FragmentManager fm1 = mContext.getSupportFragmentManager();
            FragmentTransaction ft1 = fm1.beginTransaction();

            ft1.replace(R.id.sub_container, new FragmentGroup());
            ft1.addToBackStack(null);
            ft1.commit();
        }
    };
    //This is for look at big image view when touch each image...
    public AdapterView.OnItemClickListener  LooksClickListener =  new  AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, final  int position, long id) {
            queue.cancelAll(act);

            Global.discover_category_id = "nothing";
            ////////// To escape double touch doing.
            if (Global.click == true) {
                Global.click = false;
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        //Here is some code to execute when timer time's out
                        Global.selectedImage = adapter.getItem(position);
                        // ActivityLook receives the same list object this grid uses, so changes
                        // made there show up here.
                        Global.lookpageview_imageList = Global.group_imageList;

                        Intent intent = new Intent(act, ActivityLook.class);
                        // The position travels as a string extra; for example, the third cell
                        // sends "2".
                        intent.putExtra("current_item_number", Integer.toString(position));
                        act.startActivity(intent);
                        act.overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);

                        timer.cancel();
                    }
                }, 250);
            }
        }
    };
    public AdapterView.OnItemLongClickListener longclickClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The heart count arrives as a string and is parsed here. If is_heart is "1"
            // (hearted), a count of 5 becomes 4, is_heart becomes "2" and "2" is posted. Otherwise
            // 5 becomes 6, is_heart becomes "1" and "1" is posted. The grid updates before the
            // server answers.
            int heart_num = new Integer(Global.group_imageList.get(position).get_heart_number);
            if(Global.group_imageList.get(position).is_heart.equals("1")) {
                heart_num = heart_num - 1;
                Global.group_imageList.get(position).get_heart_number = Integer.toString(heart_num);
                Global.group_imageList.get(position).is_heart = "2";

                MakeHeartToImage("2", Global.group_imageList.get(position).post_id);
            }else {
                heart_num = heart_num + 1;
                Global.group_imageList.get(position).get_heart_number = Integer.toString(heart_num);
                Global.group_imageList.get(position).is_heart = "1";

                MakeHeartToImage("1", Global.group_imageList.get(position).post_id);
            }
            adapter.notifyDataSetChanged();
            return false;
        }
    };
    ///////**************  To Active Heart*****************///////////////
    public void MakeHeartToImage(final String is_heart, final String post_id) {
        // Sends the heart state for one post; the response is only logged and parsed, and errors
        // produce no feedback.
        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url + "api.php/heart_post",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);
                        try {
                            JSONObject jobj = new JSONObject(response);
                            if(jobj.getString("flag").equals("4")) {
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // getParams runs when Volley builds the request body, so these Global values are
                // read at send time, not when MakeHeartToImage was called.
                params.put("device_id", Global.device_id);
                params.put("push_token", Global.register_ID);
                params.put("post_id", post_id);
                params.put("heart_or_not", is_heart);

                return params;
            }
        };
        // Each attempt times out after 12500 ms. Volley's default retry count here is 0, so
        // there is no second attempt.
        requests.setRetryPolicy(new DefaultRetryPolicy(12500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requests);
    }
    /**
     * Shared by all request methods and by the tap listener's cancelAll; created in onCreateView
     * and stopped in onDestroyView.
     */
    static RequestQueue queue;

    public void getGroupImage(final String pageIndex) {
        // Page "0" clears the list so the first page replaces the grid, and cancels pages still
        // pending for the old list; any other index appends.
        if(pageIndex.equals("0")) {
            queue.cancelAll(this);
            Global.group_imageList.clear();
        }
        // The endpoint comes from query at call time; for example, after a new-tab tap the URL is
        // main_url plus "api.php/get_category_by_latest".
        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url + "api.php/"+query,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);
                        try {
                            JSONObject jobj = new JSONObject(response);
                            // Only responses with flag "1" are parsed, and only while Global.click
                            // is true, so a page arriving during a pending tap is dropped.
                            if (jobj.getString("flag").equals("1") && Global.click == true) {
                                getGroupInfo(response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On failure the list stays as it was; after a page 0 call it stays empty.
                        Toast.makeText(act, Global.msg, Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                String catid;
                // category_id is the group number that lookingAdatper saved for the chosen
                // category.
                AppInfo info = new AppInfo(act);
                catid = info.GetGroupNumber() ;

                params.put("device_id", Global.device_id);
                params.put("push_token", Global.register_ID);
                params.put("page_request_index", pageIndex);
                params.put("category_id", catid);

                return params;
            }
        };
        requests.setRetryPolicy(new DefaultRetryPolicy(12500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagging with the fragment lets the next page 0 call drop these requests through
        // cancelAll(this).
        requests.setTag(this);
        queue.add(requests);
    }
    /**
     * Parses each posting into an ImageFromServer and appends it. All listed keys are required. A
     * missing key or bad JSON stops the loop: earlier items stay in the list, but the adapter is
     * not notified.
     */
    private static void getGroupInfo(String response) {
        try {
            JSONObject jobj = new JSONObject(response);
            // The postings value is read as a string and parsed again, which accepts either a
            // nested array or an array encoded as a string.
            String tmp = jobj.getString("postings");
            JSONArray jarray = new JSONArray(tmp);

            for(int i = 0 ; i< jarray.length() ; i++) {
                JSONObject  jobj1 = jarray.getJSONObject(i);
                ImageFromServer img = new ImageFromServer();

                img.user_name = jobj1.getString("user_name");
                img.totalnum = jobj1.getString("totalnum");
                img.post_id = jobj1.getString("post_id");
                img.get_reply_number = jobj1.getString("get_reply_number");
                img.get_heart_number = jobj1.getString("get_heart_number");
                img.image_url = jobj1.getString("image_url");
                img.description_text = jobj1.getString("description_text");
                img.post_datetime = jobj1.getString("post_datetime");

                // The server's heart_or_not value is kept as is; the long-click handler treats "1"
                // as hearted and anything else as not.
                img.is_heart = jobj1.getString("heart_or_not");
                img.device_id = jobj1.getString("device_id");
                img.city = jobj1.getString("city");
                img.country = jobj1.getString("country");
                img.push_token = jobj1.getString("push_token");
                img.post_loc_lat = jobj1.getString("post_loc_lat");
                img.post_loc_long = jobj1.getString("post_loc_long");
                img.sex = jobj1.getString("sex");

                // Always appends: pages above 0 extend the grid, and page 0 relies on the earlier
                // clear.
                Global.group_imageList.add(img);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    static GroupGridviewAdapter adapter;

    private void getCategoryFromServer() {
        // Loads the category list. A flag "1" response replaces Global.categoryList entirely; any
        // other flag leaves the current list in place.
        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url + "api.php/get_cagetories_list",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);
                        try {
                            JSONObject jobj = new JSONObject(response);
                            if (jobj.getString("flag").equals("1")) {
                                String tmp = jobj.getString("categories");
                                JSONArray jarray = new JSONArray(tmp);
                                Global.categoryList.clear();
                                for (int i = 0; i < jarray.length(); i++) {
                                    CategoryInfo info = new CategoryInfo();
                                    jobj = jarray.getJSONObject(i);
                                    info.name = jobj.getString("category");
                                    info.id = jobj.getString("category_id");
                                    info.count = jobj.getString("number_of_posts_in_category");
                                    Global.categoryList.add(info);
                                }
                                listadapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(act, Global.msg, Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Fills in the device id and push token just before sending; unlike the pull-down
                // path, an empty registration id is stored as is.
                Global.device_id = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
                AppInfo info = new AppInfo(act);
                Global.register_ID = info.GetRegisterId();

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
     * Static so newInstance can notify it without a view; init replaces it each time a view is
     * created.
     */
    static CategoryListViewAdapter listadapter;
}
