/*
 * Shows a paged grid of popular posts fetched from the server and keeps them in the shared
 * Global.popular_imageList, which the grid adapter and the look screen both read. onCreateView
 * empties the list, resets the page counter and asks for page 0. The scroll listener asks for the
 * next page once the grid holds more items than the pages already counted, and getPopularInfo
 * appends each reply. Pull-down cancels the page requests tagged with this fragment and starts
 * again from page 0. Global.click gates both opening a post and accepting page results: a tap
 * clears it and onResume sets it again.
 */
package brateto.com.botommenu.home.popular;

import android.app.Activity;
import android.content.Intent;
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
import brateto.com.botommenu.discover.FragmentDiscover;
import brateto.com.botommenu.home.gridviewAdapter.PopularGridviewAdapter;
import brateto.com.botommenu.home.look.ActivityLook;
import brateto.com.service.AppInfo;
import brateto.com.service.Global;
import brateto.com.service.ImageFromServer;
import brateto.harimu.pullrefresh.library.library.library.PullToRefreshBase;
import brateto.harimu.pullrefresh.library.library.library.PullToRefreshGridView;

public class FragmentPopular extends Fragment {
    View view;
    Activity act;
    GridView popular_gridview;
    PopularGridviewAdapter adapter;
    RequestQueue queue;

    /**
     * Both arguments are ignored, so every instance starts the same way.
     */
    public static FragmentPopular newInstance(String text, String sub) {
        return new FragmentPopular();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_popular, container, false);
        act = (Activity) view.getContext();
        // Each new view gets its own queue, and onDestroyView stops it.
        queue = Volley.newRequestQueue(act);
        init();

        // Every new view starts from an empty list and page 0, so a returning fragment reloads the
        // list instead of appending to old pages.
        Global.popular_imageList.clear();
        Global.popularIndex = 0;
        getPopularImage("0");

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the gate that a tap closed, so taps and page results are accepted again after
        // returning from the look screen.
        Global.click = true;

        // Redraws the grid because the look screen shares the same list object and may have
        // changed entries in it.
        if (popular_gridview != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        queue.stop();
    }

    private void init() {
        mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.popular_gridview);
        popular_gridview = mPullRefreshGridView.getRefreshableView();

        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Refreshes the identifiers that every request sends from getParams before the
                // reload starts.
                Global.device_id = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);

                AppInfo info = new AppInfo(act);
                // An empty stored id leaves the previous Global.register_ID in place.
                if (info.GetRegisterId().length() > 0)
                    Global.register_ID = info.GetRegisterId();

                // Pages still on their way belong to the old list.
                queue.cancelAll(FragmentPopular.this);
                Global.popular_imageList.clear();
                Global.popularIndex = 0;
                getPopularImage("0");

                // Ends the spinner at once; the reload itself finishes later, in the response
                // callback.
                mPullRefreshGridView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pulling up loads nothing, because paging is driven by the scroll listener
                // instead.
                mPullRefreshGridView.onRefreshComplete();
            }
        });

        adapter = new PopularGridviewAdapter(act, Global.popular_imageList);
        popular_gridview.setAdapter(adapter);
        popular_gridview.setOnItemClickListener(LooksClickListener);
        popular_gridview.setOnItemLongClickListener(longclickClickListener);

        popular_gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
            int currentFirstVisibleItem;
            int currentVisibleItemCount;
            int currentScrollState;
            int total_item;

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.currentScrollState = scrollState;
                this.isScrollCompleted();
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.total_item = totalItemCount;
                this.currentFirstVisibleItem = firstVisibleItem;
                this.currentVisibleItemCount = visibleItemCount;
            }

            private void isScrollCompleted() {
                // Paging is checked only when scrolling settles with items on screen. The page
                // number is the total item count divided by Global.item_count. With an item_count
                // of 20, page 0 gives 20 items and index 1, which is above 0, so page 1 is
                // requested. At 40 items, index 2 is above 1, so page 2 is requested. A short page
                // such as 35 items gives index 1 again, so nothing more is requested.
                if (this.currentVisibleItemCount > 0 && this.currentScrollState == SCROLL_STATE_IDLE) {
                    /*** In this way I detect if there's been a scroll which has completed ***/
                    int index = total_item / Global.item_count;
                    // load the next page once the list has grown past the loaded ones
                    if (index > Global.popularIndex) {
                        // The counter moves before the reply arrives, so further idle events do
                        // not request the same page twice.
                        Global.popularIndex = index;
                        getPopularImage("" + index);
                    }
                }
            }
        });

        popular_gridview.setOnTouchListener(new OnSwipeTouchListener() {
            // Vertical and left swipes are consumed without any action.
            @Override
            public boolean onSwipeTop() {
                return true;
            }

            @Override
            public boolean onSwipeRight() {
                // A right swipe shows the main menu through a fresh FragmentDiscover and pops this
                // fragment off the back stack.
                FragmentDiscover f = new FragmentDiscover();
                f.showMainMenu();
                getFragmentManager().popBackStack();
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
     * This is the pull-to-refresh wrapper; init takes the inner GridView from it and registers the
     * refresh callbacks on it.
     */
    private PullToRefreshGridView mPullRefreshGridView;

    // click listener
    public AdapterView.OnItemClickListener LooksClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
            queue.cancelAll(act);

            // Only the first tap counts until onResume sets Global.click again, and the look
            // screen opens 250 ms after that tap.
            if (Global.click) {
                Global.click = false;
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // This runs on the Timer's own thread. The look screen is given the same
                        // list object, not a copy, and the position travels in the intent as a
                        // string.
                        Global.selectedImage = adapter.getItem(position);
                        Global.lookpageview_imageList = Global.popular_imageList;

                        Intent intent = new Intent(act, ActivityLook.class);
                        intent.putExtra("current_item_number", Integer.toString(position));
                        act.startActivity(intent);

                        act.overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
                        // Cancelling the timer lets its thread end after this single run.
                        timer.cancel();
                    }
                }, 250);
            }
        }
    };

    public AdapterView.OnItemLongClickListener longclickClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The count is parsed from text, so a non-numeric value throws NumberFormatException.
            // An is_heart of "1" means already hearted, so the count goes down, the flag becomes
            // "2" and "2" is posted. Any other value counts up, marks "1" and posts "1". For
            // example, "5" with "1" becomes "4" with "2". The list changes before the server
            // answers.
            int hearts = new Integer(Global.popular_imageList.get(position).get_heart_number);
            if (Global.popular_imageList.get(position).is_heart.equals("1")) {
                hearts--;
                Global.popular_imageList.get(position).get_heart_number = Integer.toString(hearts);
                Global.popular_imageList.get(position).is_heart = "2";
                MakeHeartToImage("2", Global.popular_imageList.get(position).post_id);
            } else {
                hearts++;
                Global.popular_imageList.get(position).get_heart_number = Integer.toString(hearts);
                Global.popular_imageList.get(position).is_heart = "1";
                MakeHeartToImage("1", Global.popular_imageList.get(position).post_id);
            }
            adapter.notifyDataSetChanged();
            return true;
        }
    };

    /**
     * Posts one heart change, where is_heart "1" adds a heart and "2" removes it, as the
     * long-click listener sends. The reply is only logged and errors are ignored, so the local
     * count stays as the listener set it.
     */
    public void MakeHeartToImage(final String is_heart, final String post_id) {
        String requestcode = "heart_post";

        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url + "api.php/" + requestcode, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log", response);
                try {
                    JSONObject jobj = new JSONObject(response);

                    if (jobj.getString("flag").equals("4")) {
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
                params.put("post_id", post_id);
                params.put("heart_or_not", is_heart);

                return params;
            }
        };

        // Uses five times Volley's default timeout, with the default retry count and backoff.
        requests.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS * 5,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(requests);
    }

    /**
     * Requests one page of popular posts, where page_index is a decimal string and "0" means a
     * fresh list.
     */
    public void getPopularImage(final String page_index) {
        Log.d("first", "ok");
        Log.d("first", "ok");
        Log.d("first", "ok");
        Log.d("first", "ok");

        // The list is cleared here too, so page 0 always starts empty whichever caller asks for
        // it.
        if (page_index.equals("0"))
            Global.popular_imageList.clear();
        String requestcode = "popular";
        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url + "api.php/" + requestcode, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log", response);
                try {
                    JSONObject jobj = new JSONObject(response);

                    // Only flag "1" is handled; any other flag leaves both the list and the
                    // counter as they were.
                    if (jobj.getString("flag").equals("1")) {
                        if (Global.click)
                            getPopularInfo(response);
                        else // dropped, so the next scroll asks for this page again
                            Global.popularIndex = Integer.parseInt(page_index) - 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(act, Global.msg, Toast.LENGTH_LONG).show();
                // A failed page steps the counter back by one, so the next idle scroll asks again.
                // If page "3" fails, popularIndex becomes 2 and page 3 is requested once more. If
                // page "0" fails, it becomes -1, and with an empty grid 0 / item_count gives 0,
                // which is above -1, so page 0 is retried.
                Global.popularIndex = Integer.parseInt(page_index) - 1;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_id", Global.device_id);
                params.put("push_token", Global.register_ID);
                params.put("page_request_index", page_index);

                return params;
            }
        };

        requests.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS * 5,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // This tag lets the pull-down's cancelAll(this) drop page requests that are still pending.
        requests.setTag(this);

        queue.add(requests);
    }


    /**
     * Appends each entry of the "postings" value, which is itself JSON text, to the shared list
     * and then redraws. A missing key throws JSONException: entries added before it stay in the
     * list, but the adapter is not notified.
     */
    private void getPopularInfo(String JsonString) {
        try {
            JSONObject jobj = new JSONObject(JsonString);
            String tmp = jobj.getString("postings");
            JSONArray jarray = new JSONArray(tmp);

            for (int i = 0; i < jarray.length(); i++) {
                JSONObject item = jarray.getJSONObject(i);
                ImageFromServer img = new ImageFromServer();
                img.user_name = item.getString("user_name");
                img.totalnum = item.getString("totalnum");

                img.post_id = item.getString("post_id");
                img.get_reply_number = item.getString("get_reply_number");
                img.get_heart_number = item.getString("get_heart_number");

                img.image_url = item.getString("image_url");
                img.description_text = item.getString("description_text");
                img.post_datetime = item.getString("post_datetime");

                img.category = item.getString("category");
                img.is_heart = item.getString("heart_or_not");
                img.device_id = item.getString("device_id");
                img.city = item.getString("city");
                img.country = item.getString("country");
                img.push_token = item.getString("push_token");

                img.post_loc_lat = item.getString("post_loc_lat");
                img.post_loc_long = item.getString("post_loc_long");
                img.sex = "";

                Global.popular_imageList.add(img);
            }

            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
