/*
 * Shows a pull-to-refresh grid of images fetched page by page from the endpoint named by
 * Global.me_heart_brateto_query, copied into query when the view is built. onCreateView resets the
 * shared list and page index and requests page 0. A pull-down cancels pending pages and starts
 * again. A pull-up asks for the next page only when the grid holds more full pages than the last
 * requested index. getMeInfo appends each successful page to Global.me_heart_brateto_imageList,
 * which the grid adapter shows. Requests are tagged with the fragment so refresh and onDestroyView
 * can cancel them.
 */
package brateto.com.botommenu.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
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
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brateto.com.OnSwipeTouchListener;
import brateto.com.R;
import brateto.com.botommenu.home.gridviewAdapter.MeHeartBratetoGridviewAdapter;
import brateto.com.botommenu.home.look.ActivityLook;
import brateto.com.service.Global;
import brateto.com.service.ImageFromServer;
import brateto.harimu.pullrefresh.library.library.library.PullToRefreshBase;
import brateto.harimu.pullrefresh.library.library.library.PullToRefreshGridView;

/**
 * Paged grid of either the user's liked images or their own posts, chosen by
 * Global.me_heart_brateto_query. Items accumulate in the shared Global.me_heart_brateto_imageList.
 */
public class FragmentMeHeartBrateto extends Fragment {
    Activity act;
    View view;
    FragmentActivity mContext;
    FragmentManager fm1;
    /**
     * A new queue per view; onDestroyView cancels its requests and stops it.
     */
    public RequestQueue queue;

    TextView back_txt, center_txt;
    GridView me_heart_brateto_gridview;
    private PullToRefreshGridView mPullRefreshGridView;
    MeHeartBratetoGridviewAdapter adapter;

    /**
     * Endpoint for this view's requests, fixed in onCreateView so later changes to the global do
     * not redirect its pages.
     */
    String query = "";

    /**
     * Both arguments are ignored; the fragment takes its endpoint from Global at onCreateView.
     */
    public static FragmentMeHeartBrateto newInstance(String param1, String param2) {
        return new FragmentMeHeartBrateto();
    }

    public FragmentMeHeartBrateto() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();

        // Repaints in case the shared list changed while the fragment was not resumed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops this view's pending pages, so they are not appended to the list of the next view.
        queue.cancelAll(this);
        queue.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_me_heart_brateto, container, false);

        act = (Activity) view.getContext();
        mContext = (FragmentActivity) act;
        fm1 = mContext.getSupportFragmentManager();
        queue = Volley.newRequestQueue(act);
        // Read before init and the first fetch, so the caller has to set the global before
        // committing the transaction.
        query = Global.me_heart_brateto_query;
        init();

        // Reset after init so the adapter is already attached to the list. The index restarts at 0
        // so the pull-up page count starts over.
        Global.me_heart_brateto_imageList.clear();
        Global.me_heart_brateto_index = 0;

        getImageFromServer("0", query);

        return view;
    }

    private void init(){
        back_txt= (TextView)view.findViewById(R.id.back_txt);
        center_txt = (TextView)view.findViewById(R.id.center_txt);

        back_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fm1.popBackStack();
            }
        });

        // Any value other than "my_heart" gets the posts title.
        if(Global.me_heart_brateto_query.equals("my_heart")) {
            center_txt.setText("My likes");
        }
        else {
            center_txt.setText("My says");
        }

        mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.me_heart_brateto_gridview);
        me_heart_brateto_gridview = mPullRefreshGridView.getRefreshableView();

        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

                //get updated image data again  from server
                // Pages still pending are cancelled, so they are not appended to the cleared list.
                queue.cancelAll(FragmentMeHeartBrateto.this);
                Global.me_heart_brateto_imageList.clear();
                Global.me_heart_brateto_index = 0;

                getImageFromServer("0", query);

                // Called right away, not after the response, so the refresh indicator stops before
                // the new page arrives.
                mPullRefreshGridView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

                // Counts full pages held. For example, if Global.item_count were 20: 40 items give
                // index 2, which is above 1, so page "2" is sent. 35 items give 1, so nothing is
                // sent, and a short last page ends paging. The index is stored before the
                // response, so repeated pulls do not resend the same page.
                int index = adapter.getCount()/Global.item_count;
                if(index > Global.me_heart_brateto_index) {
                    Global.me_heart_brateto_index = index;
                    getImageFromServer(Integer.toString(index), query);
                }

                mPullRefreshGridView.onRefreshComplete();
            }
        });

        adapter = new MeHeartBratetoGridviewAdapter(act, Global.me_heart_brateto_imageList);
        me_heart_brateto_gridview.setAdapter(adapter);
        me_heart_brateto_gridview.setOnItemClickListener(LooksClickListener);

        // Only a right swipe acts, popping back to the profile screen as back_txt does.
        me_heart_brateto_gridview.setOnTouchListener(new OnSwipeTouchListener() {

            @Override
            public boolean onSwipeTop() {

                return true;
            }

            @Override
            public boolean onSwipeRight() {

                fm1.popBackStack();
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

    public AdapterView.OnItemClickListener LooksClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> arg0, View v, final int position, long arg3) {
            queue.cancelAll(act);
            // ActivityLook is handed the same list object, not a copy, together with the tapped
            // image.
            Global.selectedImage = adapter.getItem(position);
            Global.lookpageview_imageList = Global.me_heart_brateto_imageList;
            // Opens ActivityLook after an 800 ms delay. The timer cancels itself inside run, so it
            // fires once.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask(){
                public void run() {
                    Intent intent = new Intent(act, ActivityLook.class);
                    intent.putExtra("current_item_number",  Integer.toString(position));
                    act.startActivity(intent);
                    act.overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
                    timer.cancel();
                }

            }, 800);
         }
    };

    /**
     * Posts to "api.php/" plus the query, sending the device id, push token and page index. Only
     * flag "1" responses reach getMeInfo.
     */
    private void getImageFromServer(final String page_index, final String query) {
        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url + "api.php/" + query,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);
                        try {
                            JSONObject jobj = new JSONObject(response);
                            String tmp = jobj.getString("flag");
                            if(tmp.equals("1")) {

                                getMeInfo(response);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Example: page "2" fails, the index becomes 1, and the next pull-up computes 2, which
            // is above 1, so page 2 is resent. A failed page "0" sets -1.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Puts the index back, so the next pull-up asks for this page again.
                Global.me_heart_brateto_index = Integer.parseInt(page_index) - 1;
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
        requests.setRetryPolicy(new DefaultRetryPolicy(12500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets cancelAll(this) in pull-down and onDestroyView drop just these requests.
        requests.setTag(this);
        queue.add(requests);
    }

    /**
     * Appends the page in response order without clearing, so pages build up until a reset. A
     * missing key throws and stops after the items already added, and the adapter is not notified.
     */
    private void getMeInfo(String response) {
        try {
            JSONObject jobj;
            String tmp = new JSONObject(response).getString("postings");
            JSONArray jarray = new JSONArray(tmp);

            for (int i = 0; i < jarray.length(); i++) {
                jobj = jarray.getJSONObject(i);
                ImageFromServer img = new ImageFromServer();

                img.user_name = jobj.getString("user_name");
                img.totalnum = jobj.getString("totalnum");
                img.post_id = jobj.getString("post_id");
                img.get_reply_number = jobj.getString("get_reply_number");
                img.get_heart_number = jobj.getString("get_heart_number");
                img.image_url = jobj.getString("image_url");
                img.description_text = jobj.getString("description_text");
                img.post_datetime = jobj.getString("post_datetime");
                // is_heart comes from the "heart_or_not" field in this response.
                img.is_heart = jobj.getString("heart_or_not");
                img.device_id = jobj.getString("device_id");
                img.city = jobj.getString("city");
                img.country = jobj.getString("country");
                img.post_loc_lat = jobj.getString("post_loc_lat");
                img.post_loc_long = jobj.getString("post_loc_long");

                Global.me_heart_brateto_imageList.add(img);
            }

            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
