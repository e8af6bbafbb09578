/*
 * Shows a pull-to-refresh grid of posts for the group stored in AppInfo, loaded page by page over
 * Volley into the shared list Global.group_imageList. The static query names the endpoint, and the
 * hot and latest tabs switch it. Page "0" clears the list, while later pages are asked for from
 * the scroll listener as the list fills. Global.groupIndex holds the highest page requested, and
 * it steps back when a response fails or is dropped. Tapping a post opens ActivityLook after a
 * short delay, and that tap closes the Global.click gate until onResume opens it again. A long
 * press flips the post's heart on screen and posts the change to the server.
 */
package brateto.com.botommenu.home.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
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

import brateto.com.OnSwipeTouchListener;
import brateto.com.R;
import brateto.com.botommenu.home.gridviewAdapter.GroupGridviewAdapter;
import brateto.com.botommenu.home.look.ActivityLook;
import brateto.com.service.AppInfo;
import brateto.com.service.Global;
import brateto.com.service.ImageFromServer;
import brateto.harimu.pullrefresh.library.library.library.PullToRefreshBase;
import brateto.harimu.pullrefresh.library.library.library.PullToRefreshGridView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentGroup#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentGroup extends Fragment {

    private PullToRefreshGridView mPullRefreshGridView;
    View view;
    /**
     * Static so that the static getGroupInfo and the listeners can reach the activity, the adapter
     * and the queue.
     */
    static Activity act;
    TextView back_txt;
    TextView center_txt;
    static RelativeLayout top_rel;
    RelativeLayout hot_rel;
    RelativeLayout new_rel;
    TextView hot_txt;
    TextView new_txt;
    /**
     * Endpoint name appended to "api.php/"; getGroupImage reads it each time it builds a request.
     */
    public static String query = "";
    static RequestQueue queue;
    static GroupGridviewAdapter adapter;
    GridView group_gridview;
    AppInfo info;

    RelativeLayout sub_container;
    public static FragmentGroup newInstance(String param1, String param2) {
        return new FragmentGroup();
    }

    /**
     * Stays 0 until the first right swipe sets it to 1. After that, further swipes do not pop
     * again and pending taps do not open ActivityLook.
     */
    int swipe_left = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_group, container, false);
        act = (Activity) view.getContext();
        // A new queue is made for each view and stopped in onDestroyView, so requests still queued
        // are not sent after the view is gone.
        queue = Volley.newRequestQueue(act);
        swipe_left = 0;
        info = new AppInfo(act);
        // init must run before getGroupImage, because getGroupImage calls notifyDataSetChanged on
        // the adapter that init creates.
        init();
        Global.group_imageList.clear();
        Global.groupIndex = 0;
        getGroupImage("0");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        queue.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens the click gate again after coming back from ActivityLook, so taps work and list
        // responses are applied.
        Global.click = true;
        if(group_gridview != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void init() {

        mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.group_gridview);
        group_gridview = mPullRefreshGridView.getRefreshableView();
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The device id and push token are refreshed before the reload because getParams
                // reads them from Global when the request is sent.
                Global.device_id = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
                AppInfo info = new AppInfo(act);
                if(info.GetRegisterId().length() > 0) {
                    Global.register_ID = info.GetRegisterId();
                }
                Global.group_imageList.clear();
                Global.groupIndex = 0;
                getGroupImage("0");
                // The refresh indicator is closed at once, before the server answers.
                mPullRefreshGridView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pulling up only ends the indicator; further pages are loaded by the scroll
                // listener.
                mPullRefreshGridView.onRefreshComplete();
            }
        });

        back_txt = (TextView) view.findViewById(R.id.back_txt);
        back_txt.setOnClickListener(onClickListener);

        center_txt = (TextView) view.findViewById(R.id.center_txt);
        AppInfo app = new AppInfo(act);

        String name = app.GetGroupName();
        center_txt.setText(name);

        top_rel = (RelativeLayout) view.findViewById(R.id.top_rel);
        hot_rel = (RelativeLayout) view.findViewById(R.id.hot_rel);
        new_rel = (RelativeLayout) view.findViewById(R.id.new_rel);
        hot_rel.setOnClickListener(onClickListener);
        new_rel.setOnClickListener(onClickListener);

        hot_txt = (TextView) view.findViewById(R.id.hot_txt);
        new_txt = (TextView) view.findViewById(R.id.new_txt);

        adapter = new GroupGridviewAdapter(act, Global.group_imageList);
        group_gridview.setAdapter(adapter);
        group_gridview.setOnItemClickListener(LooksClickListener);
        group_gridview.setOnItemLongClickListener(longclickClickListener);
        // Starts on the hot tab, matching the red and white styling set just below.
        query = "get_category_by_hot";
        hot_rel.setBackgroundResource(R.drawable.hot_red_cornor);
        new_rel.setBackgroundResource(R.drawable.new_white_cornor);

        hot_txt.setTextColor(Color.WHITE);
        new_txt.setTextColor(Color.RED);
        group_gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                currentScrollState = scrollState;
                isScrollCompleted();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only records the scroll position; the page decision waits until scrolling stops,
                // in isScrollCompleted.
                total_item = totalItemCount;
                currentFirstVisibleItem = firstVisibleItem;
                currentVisibleItemCount = visibleItemCount;
            }
            /**
             * Requests the next page once scrolling has stopped.
             * */
            private void isScrollCompleted() {
                // The page index is total_item / Global.item_count, which must be non-zero; with
                // 40 items and 20 per page, page 2 is requested. A page is requested only if its
                // index exceeds Global.groupIndex, so each index is asked for once, and again only
                // when its response was dropped or failed.
                if (currentVisibleItemCount > 0 && currentScrollState == SCROLL_STATE_IDLE) {
                    // Integer division means a partial page adds nothing: after pages 0 to 2 of
                    // 20, 45 items give 45 / 20 = 2, which is not above groupIndex 2, so no
                    // request is made.
                    int index = total_item / Global.item_count;
                    if(index > Global.groupIndex) {
                        Global.groupIndex = index ;
                        getGroupImage(Integer.toString(index));
                    }
                }
            }
        });

        group_gridview.setOnTouchListener(new OnSwipeTouchListener() {
            @Override
            public boolean onSwipeTop() {
                return true;
            }

            @Override
            public boolean onSwipeRight() {
                // The touch listener is removed at the first right swipe so the pop runs only
                // once. The post category is set to "0" first, as the back button does.
                group_gridview.setOnTouchListener(null);
                if(swipe_left == 0) {
                    swipe_left = 1;
                    AppInfo info = new AppInfo(act);
                    info.SetPostCategoryNumber("0");
                    getFragmentManager().popBackStackImmediate();
                }
                return true;
            }

            @Override
            public boolean onSwipeLeft() {
                return true;
            }

            @Override
            public boolean onSwipeBottom() {
                return true;
            }
        });

    }

    /**
     * Scroll state kept by the scroll listener between its callbacks.
     */
    int currentVisibleItemCount = 0;
    int currentScrollState = 0;
    int total_item = 0;
    int currentFirstVisibleItem = 0;

    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sets the post category back to "0" before leaving, the same as a right swipe.
            if (v.getId() == R.id.back_txt) {
                AppInfo info = new AppInfo(act);
                info.SetPostCategoryNumber("0");
                getFragmentManager().popBackStack();
            } else if (v.getId() == R.id.hot_rel) {
                // Changing tab clears the list and sets the page index back to 0, then reloads
                // page 0 from the new endpoint.
                query = "get_category_by_hot";
                Global.group_imageList.clear();
                hot_rel.setBackgroundResource(R.drawable.hot_red_cornor);
                new_rel.setBackgroundResource(R.drawable.new_white_cornor);

                hot_txt.setTextColor(Color.WHITE);
                new_txt.setTextColor(Color.RED);
                Global.groupIndex = 0;
                getGroupImage("0");
            } else if (v.getId() == R.id.new_rel) {
                query = "get_category_by_latest";
                Global.group_imageList.clear();
                hot_rel.setBackgroundResource(R.drawable.hot_white_cornor);
                new_rel.setBackgroundResource(R.drawable.new_red_cornor);

                hot_txt.setTextColor(Color.RED);
                new_txt.setTextColor(Color.WHITE);

                Global.groupIndex = 0;
                getGroupImage("0");
            }
        }
    };

    public AdapterView.OnItemClickListener LooksClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View v, final int position, long arg3) {
            queue.cancelAll(act);
            Global.discover_category_id = "nothing";
            Log.d("click the grideview", "click");
            // The first tap closes the gate, so further taps before onResume open nothing.
            if (Global.click) {
                Global.click = false;
                final Timer timer = new Timer();
                // Waits 250 ms on the Timer's own thread, then posts the work to the UI thread and
                // cancels the timer.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The list is read and the page opened on the UI thread, which changes it.
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(swipe_left == 0) {
                                    Global.selectedImage = adapter.getItem(position);
                                    // ActivityLook gets the same list object and the tapped
                                    // position as a string extra.
                                    Global.lookpageview_imageList = Global.group_imageList;

                                    Intent intent = new Intent(act, ActivityLook.class);
                                    intent.putExtra("current_item_number", Integer.toString(position));
                                    act.startActivity(intent);
                                    act.overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
                                }
                            }
                        });
                        timer.cancel();
                    }
                }, 250);
            }
        }
    };


    public AdapterView.OnItemLongClickListener longclickClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Parses the stored heart count and throws NumberFormatException if it is not an
            // integer string.
            int get_num = new Integer(Global.group_imageList.get(position).get_heart_number);

            // "1" marks a hearted post. For example, a count of 5 with is_heart "1" becomes 4 with
            // is_heart "2", and "2" is posted; otherwise the count goes up and "1" is posted. The
            // grid shows the change before the server replies.
            if (Global.group_imageList.get(position).is_heart.equals("1")) {
                get_num = get_num - 1;
                Global.group_imageList.get(position).get_heart_number = Integer.toString(get_num);
                Global.group_imageList.get(position).is_heart = "2";
                MakeHeartToImage("2", Global.group_imageList.get(position).post_id);
            } else {
                get_num = get_num + 1;
                Global.group_imageList.get(position).get_heart_number = Integer.toString(get_num);
                Global.group_imageList.get(position).is_heart = "1";
                MakeHeartToImage("1", Global.group_imageList.get(position).post_id);
            }

            adapter.notifyDataSetChanged();
            return true;
        }
    };

    public void MakeHeartToImage(final String is_heart, final String post_id) {
        // The reply is logged and its flag is read, but the list is not changed.
        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url + "api.php/heart_post", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log", response);
                try {
                    JSONObject json = new JSONObject(response);
                    String r_response = json.getString("flag");
                    if (r_response.equals("4")) {

                    } else {

                    }
                    return;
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
        // 12500 ms timeout, one retry, and a backoff multiplier of 1.0, so the retry gets
        // 12500 + 12500 × 1 = 25000 ms.
        requests.setRetryPolicy(new DefaultRetryPolicy(
                12500, 1, 1.0f));
        queue.add(requests);
    }

    public void getGroupImage(final String pageIndex) {
        // Page "0" starts a fresh list, and pages still pending for the old one are cancelled;
        // any other page appends to it.
        if(pageIndex.equals("0")) {
            // Only requests tagged with this fragment are cancelled, so heart posts, which carry
            // no tag, still go out.
            queue.cancelAll(this);
            Global.group_imageList.clear();
            adapter.notifyDataSetChanged();
        }
        // The endpoint is fixed when the request is built, but the group number is read in
        // getParams when it is sent.
        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url + "api.php/" + query, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log", response);
                try {
                    JSONObject json = new JSONObject(response);
                    String r_response = json.getString("flag");
                    // Responses are applied only while the click gate is open, so results that
                    // arrive after an item was tapped are dropped, and their page is asked for
                    // again by the next scroll.
                    if (r_response.equals("1") && Global.click) {
                        getGroupInfo(response);
                    } else if (r_response.equals("1")) {
                        // For example, if page "3" is dropped, groupIndex becomes 2, and the next
                        // idle scroll with 60 items computes 3, which is above 2, so page 3 is
                        // asked for again.
                        Global.groupIndex = Integer.parseInt(pageIndex) - 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed page rolls groupIndex back in the same way, then shows Global.msg as a
                // toast.
                Global.groupIndex = Integer.parseInt(pageIndex) - 1;
                Toast.makeText(act, Global.msg, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                AppInfo info = new AppInfo(act);
                String catid = info.GetGroupNumber();
                params.put("device_id", Global.device_id);
                params.put("push_token", Global.register_ID);
                params.put("page_request_index", pageIndex);
                params.put("category_id", catid);
                return params;
            }
        };
        requests.setRetryPolicy(new DefaultRetryPolicy(
                12500, 1, 1.0f));
        // The tag lets the page "0" path cancel list requests still pending.
        requests.setTag(this);
        queue.add(requests);
    }

    /**
     * Static, so it works through the static adapter and the shared list, not through a fragment
     * instance.
     */
    private static void getGroupInfo(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // getString turns any value into its JSON text, so "postings" can be a JSON array or a
            // string holding one.
            String tmp = json.getString("postings");
            JSONArray jarray = new JSONArray(tmp);
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jobj = jarray.getJSONObject(i);
                ImageFromServer img = new ImageFromServer();
                // getString throws if a key is missing. The catch then stops the loop, so posts
                // already added stay in the list and notifyDataSetChanged is skipped.
                img.user_name = jobj.getString("user_name");
                img.totalnum = jobj.getString("totalnum");
                img.post_id = jobj.getString("post_id");
                img.get_reply_number = jobj.getString("get_reply_number");
                img.get_heart_number = jobj.getString("get_heart_number");
                img.image_url = jobj.getString("image_url");
                img.description_text = jobj.getString("description_text");
                img.post_datetime = jobj.getString("post_datetime");
                img.is_heart = jobj.getString("heart_or_not");
                img.device_id = jobj.getString("device_id");
                img.city = jobj.getString("city");
                img.country = jobj.getString("country");
                img.push_token = jobj.getString("push_token");
                img.post_loc_lat = jobj.getString("post_loc_lat");
                img.post_loc_long = jobj.getString("post_loc_long");
                // The response has no sex field, so each post gets an empty string.
                img.sex = "";
                Global.group_imageList.add(img);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
