/*
 * Shows a pull-to-refresh grid of the newest posts, paged from the server's latest endpoint into
 * the shared Global.lastest_imageList. onCreateView makes a Volley queue, wires the grid in init,
 * resets the list and Global.lastestIndex and asks for page "0". When scrolling stops, later pages
 * are asked for. While Global.click is true, getLastestImage passes each reply with flag "1" to
 * getLastestInfo, which appends the posts. A tap sets Global.click false and opens ActivityLook
 * after 250 ms; onResume sets it back. A long press flips the heart state and count in the list,
 * then posts the change with MakeHeartToImage.
 */
package brateto.com.botommenu.home.lastest;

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

import brateto.com.R;
import brateto.com.botommenu.home.gridviewAdapter.LastestGridviewAdapter;
import brateto.com.botommenu.home.look.ActivityLook;
import brateto.com.service.AppInfo;
import brateto.com.service.Global;
import brateto.com.service.ImageFromServer;
import brateto.harimu.pullrefresh.library.library.library.PullToRefreshBase;
import brateto.harimu.pullrefresh.library.library.library.PullToRefreshGridView;

public class FragmentLastest extends Fragment {
    private String mContent = "???";

    /**
     * Made in onCreateView and stopped in onDestroyView. Page requests carry this fragment as tag,
     * and the pull-down handler cancels by that tag.
     */
    RequestQueue queue;
    GridView lastest_gridview;
    /**
     * Context of the inflated view cast to Activity; it must be an Activity or the cast throws.
     * Used for the queue, toasts, the ANDROID_ID lookup and starting ActivityLook.
     */
    Activity act;
    /**
     * Holds Global.lastest_imageList itself, so list changes show only after notifyDataSetChanged.
     */
    LastestGridviewAdapter adapter;
    private PullToRefreshGridView mPullRefreshGridView;

    public static FragmentLastest newInstance(String content, String s) {
        return new FragmentLastest();
    }
    View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         view = inflater.inflate(R.layout.fragment_lastest,
                container, false);
        act = (Activity) view.getContext();
        queue = Volley.newRequestQueue(act);
        // init creates adapter, which getLastestInfo notifies when the first page arrives, so init
        // has to run before the request is made.
        init();
        Global.lastest_imageList.clear();
        Global.lastestIndex = 0;
        // getLastestImage("0") clears the list again but neither cancels pending pages nor
        // notifies the adapter; the grid updates when the reply arrives.
        getLastestImage("0");
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reopens taps after returning from ActivityLook; from then on page replies are applied
        // again.
        Global.click = true;
        // Redraws cells so that changes made through Global.lookpageview_imageList, which holds
        // this same list object, show up.
        if(lastest_gridview != null)
            adapter.notifyDataSetChanged();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        queue.stop();
    }
    private void init() {
        mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.lastest_gridview);
        lastest_gridview = mPullRefreshGridView.getRefreshableView();
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {


            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

                // Refreshes the device ID from ANDROID_ID, and the push token when AppInfo returns
                // a non-empty one. Both are sent with every later request.
                Global.device_id= Settings.Secure.getString(act.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                AppInfo app = new AppInfo(act);
                if(app.GetRegisterId().length()>0)
                {
                    Global.register_ID = app.GetRegisterId();
                }
                // Pages still on their way belong to the old list.
                queue.cancelAll(FragmentLastest.this);
                Global.lastest_imageList.clear();
                Global.lastestIndex = 0;
                getLastestImage("0");
                // Closes the pull indicator straight away; page 0 arrives later through the
                // response listener.
                mPullRefreshGridView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pulling up only closes the indicator; later pages come from the scroll listener.
                mPullRefreshGridView.onRefreshComplete();
            }
        });

        adapter = new LastestGridviewAdapter(act, Global.lastest_imageList);
        lastest_gridview.setAdapter(adapter);

        lastest_gridview.setOnItemClickListener(LooksClickListener);
        lastest_gridview.setOnItemLongClickListener(longclickClickListener);

        //scroll: load the next page once scrolling stops
        lastest_gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
            // The last values from onScroll, kept for the check made when the scroll state
            // changes.
            int total_item;
            int currentFirstVisibleItem;
            int currentVisibleItemCount;
            int currentScrollState;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                currentScrollState = scrollState;
                isScrollCompleted();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                total_item = totalItemCount;
                currentFirstVisibleItem = firstVisibleItem;
                currentVisibleItemCount = visibleItemCount;
            }
            private void isScrollCompleted() {
                // The page number is the count of full pages loaded. With item_count 20 and 60
                // items, sum is 3 and page "3" is requested. A short last page stops further
                // requests: 65 items gives 3 again. The index is raised before the request, so
                // repeated idle events ask only once. A failed or dropped page lowers it again.
                if (currentVisibleItemCount > 0 && currentScrollState == SCROLL_STATE_IDLE) {
                    // Needs at least one visible item. The scroll position is not checked, so
                    // stopping anywhere asks for the next page once the grid has one more full
                    // page than the index. A Global.item_count of zero makes this division throw
                    // ArithmeticException.
                    int sum = total_item/Global.item_count;
                    if(sum >Global.lastestIndex)
                    {
                        Global.lastestIndex = sum;
                        getLastestImage(Integer.toString(sum));
                        return;
                    }
                }
            }
        });


    }
    public AdapterView.OnItemClickListener LooksClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {
            Log.d("clcik post",Integer.toString(position) );
            Log.d("register_id", Global.register_ID);
            queue.cancelAll(act);
            // Global.click stays false until onResume. Meanwhile further taps do nothing, and page
            // replies that arrive are dropped.
            if(Global.click == true){
                Global.click = false;
                // The task runs on the Timer's own thread after 250 ms and reads the item at that
                // moment. At the end it cancels the timer, so the timer's thread ends.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask(){
                    @Override
                    public void run(){
                        Global.selectedImage = adapter.getItem(position);
                        // ActivityLook gets this same list object, not a copy, and the position as
                        // a string extra.
                        Global.lookpageview_imageList= Global.lastest_imageList;
                        Intent intent = new Intent(act, ActivityLook.class);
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
            // toggle the heart: "1" is hearted, "2" is not
            int heart_count = new Integer(Global.lastest_imageList.get(position).get_heart_number).intValue();
            if(Global.lastest_imageList.get(position).is_heart.equals("1")){
                heart_count--;
                Global.lastest_imageList.get(position).get_heart_number = Integer.toString(heart_count);
                Global.lastest_imageList.get(position).is_heart = "2";

                MakeHeartToImage ("2",Global.lastest_imageList.get(position).post_id );
            }
            else{
                heart_count++;
                Global.lastest_imageList.get(position).get_heart_number = Integer.toString(heart_count);
                Global.lastest_imageList.get(position).is_heart = "1";
                MakeHeartToImage ("1",Global.lastest_imageList.get(position).post_id );
            }
            adapter.notifyDataSetChanged();
            return true;
        }
    };
    /**
     * Sends the device ID, push token, post ID and new state ("1" or "2") to heart_post. The
     * caller has already changed the list, and nothing here changes it back, whatever the reply or
     * error.
     */
    public void MakeHeartToImage ( final String is_heart, final String post_id){
        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url+"api.php/heart_post",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);
                        try {
                            JSONObject jobj = new JSONObject(response);
                            String flag = jobj.getString("flag");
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
                params.put("post_id",post_id);
                params.put("heart_or_not", is_heart);

                return params;
            }

        };
        // Allows 12500 ms per attempt, with Volley's default retry count and backoff multiplier.
        requests.setRetryPolicy(new DefaultRetryPolicy(
                12500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requests);
    }
    /**
     * Asks for one page; pageIndex is the decimal page number sent as page_request_index. A reply
     * with a flag other than "1", or one that is not JSON, leaves the list and index unchanged, so
     * that page is not asked for again until the list is reset.
     */
    public void getLastestImage(final String pageIndex){

        if(pageIndex.equals("0")){
            Global.lastest_imageList.clear();
        }

        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url+"api.php/latest",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);
                        try {
                            JSONObject jobj = new JSONObject(response);
                            String flag = jobj.getString("flag");
                            if (flag.equals("1")){
                                if(Global.click == true){
                                    getLastestInfo(response);
                                }
                                else{
                                    // dropped, so the next scroll asks for this page again
                                    Global.lastestIndex = Integer.parseInt(pageIndex) - 1;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure shows Global.msg, and the next scroll asks for the page again.
                Toast.makeText(act, Global.msg, Toast.LENGTH_LONG).show();
                // For page "3" the index becomes 2, so an idle scroll at 60 items gives sum 3 and
                // asks for page 3 again.
                Global.lastestIndex = Integer.parseInt(pageIndex) - 1;

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_id", Global.device_id);
                params.put("push_token", Global.register_ID);
                params.put("page_request_index", pageIndex);
                return params;
            }

        };
        requests.setRetryPolicy(new DefaultRetryPolicy(
                12500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets the pull-down handler's cancelAll drop pages still pending for the old
        // list.
        requests.setTag(this);
        queue.add(requests);
    }
    /**
     * Appends each entry of the reply's postings array to Global.lastest_imageList, then notifies
     * the adapter. postings is fetched as text and parsed again as an array. A missing key throws
     * JSONException and ends the loop: entries already added stay, but notifyDataSetChanged is
     * skipped.
     */
    private void getLastestInfo(String response) {

        try {
            JSONObject jobj = new JSONObject(response);
            String postings = jobj.getString("postings");
            JSONArray jarray = new JSONArray(postings);
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject post = jarray.getJSONObject(i);

                ImageFromServer sub_object = new ImageFromServer();
                sub_object.user_name = post.getString("user_name");
                sub_object.totalnum = post.getString("totalnum");
                sub_object.post_id = post.getString("post_id");
                sub_object.get_reply_number = post.getString("get_reply_number");
                sub_object.get_heart_number = post.getString("get_heart_number");
                sub_object.image_url = post.getString("image_url");
                sub_object.description_text = post.getString("description_text");
                sub_object.post_datetime = post.getString("post_datetime");

                sub_object.is_heart = post.getString("heart_or_not");
                sub_object.device_id = post.getString("device_id");

                sub_object.city = post.getString("city");
                sub_object.country = post.getString("country");
                // Entries from this endpoint keep the poster's push token; sex is not read from
                // the reply.
                sub_object.push_token = post.getString("push_token");
                sub_object.post_loc_lat = post.getString("post_loc_lat");
                sub_object.post_loc_long = post.getString("post_loc_long");
                sub_object.sex = "";
                Global.lastest_imageList.add(sub_object);
            }
            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
