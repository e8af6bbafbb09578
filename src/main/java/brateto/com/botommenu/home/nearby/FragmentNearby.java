/*
 * Shows a pull-to-refresh grid of nearby posts, loaded page by page from the server using the
 * device location and a distance picked on a five-stop seek bar. onCreateView reads the location,
 * wires the views in init and requests page 0. Scrolling to the end requests further pages, while
 * a pull-down or a seek-bar release clears the list and starts again at page 0. Posts live in
 * Global.nearby_imageList, which the adapter and ActivityLook share, and Global.nearbyIndex
 * records the highest page requested. Taps open a post after a short delay, guarded by
 * Global.click, and long presses toggle its heart.
 */
package brateto.com.botommenu.home.nearby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import brateto.com.botommenu.home.gridviewAdapter.NearbyGridviewAdapter;
import brateto.com.botommenu.home.look.ActivityLook;
import brateto.com.service.AppInfo;
import brateto.com.service.Global;
import brateto.com.service.ImageFromServer;
import brateto.harimu.pullrefresh.library.library.library.PullToRefreshBase;
import brateto.harimu.pullrefresh.library.library.library.PullToRefreshGridView;

public class FragmentNearby extends Fragment {

    /**
     * Both arguments are ignored, and every call returns a new fragment with no arguments.
     */
    public static FragmentNearby newInstance(String sectionTitle, String sectionNumber) {
        return new FragmentNearby();
    }
    View view;
    Activity act;
    GridView nearby_gridview;
    /**
     * The queue is created for each view in onCreateView and stopped in onDestroyView, and every
     * request of this fragment goes through it.
     */
    RequestQueue queue;
    RelativeLayout opps_rel;
    NearbyGridviewAdapter adapter;
    RelativeLayout mile_rel;
    SeekBar distance_seekbar;
    private PullToRefreshGridView mPullRefreshGridView;
    public FragmentNearby() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_nearby, container, false);
        act = (Activity) view.getContext();
        queue = Volley.newRequestQueue(act);
        // getGps runs first so that the first request sends the current coordinates. init must
        // come before getNearByImage, because that call notifies the adapter that init creates.
        getGps();
        init();
        // Resetting nearbyIndex means scrolling asks for page 1 next. Clearing the list drops
        // posts left from an earlier view.
        Global.nearby_imageList.clear();
        Global.nearbyIndex = 0;
        getNearByImage("0");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The queue's dispatchers stop with the view, and the next onCreateView builds a new
        // queue.
        queue.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This re-enables taps, which LooksClickListener turns off when it opens a post, and
        // redraws the grid from the shared list.
        Global.click = true;
        if(nearby_gridview != null)
            adapter.notifyDataSetChanged();
    }

    private void getGps() {
        // Any one of the three provider flags is enough to read a position. Otherwise both
        // coordinates become 0, which the refresh paths treat as no location and answer by showing
        // opps_rel.
        if (Global.tracker.isGPSEnabled || Global.tracker.isNetworkEnabled || Global.tracker.isPassitiveEnabled)
        {
            Global.lat = Global.tracker.getLatitude();
            Global.lnt =  Global.tracker.getLongitude();
            Log.d("gps", Double.toString(Global.lat));
        }
        else
        {
            Global.lat = 0;
            Global.lnt = 0;
        }
    }

    public boolean checkInternet()
    {
        // Returns true only when an active network exists and is connected or connecting. With no
        // active network it returns false.
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if(activeNetwork!= null && activeNetwork.isConnectedOrConnecting())
            return true;
        else
            return false;
    }

    /**
     * Sent as the distance parameter of every nearby request. It starts at "1", and a seek-bar
     * release sets it to "5", "25", "75", "125" or "250".
     */
    String distance = "1";
    private void init() {
        opps_rel = (RelativeLayout)view.findViewById(R.id.opps_rel);
        opps_rel.setVisibility(View.GONE);
        distance_seekbar = (SeekBar)view.findViewById(R.id.distance_seekbar);
        mile_rel = (RelativeLayout)view.findViewById(R.id.mile_rel);
        ViewGroup.LayoutParams lp = mile_rel.getLayoutParams();
        // The seek bar's range is the width value in mile_rel's layout params.
        seekBar_length = lp.width;
        init_seekBar(seekBar_length);
        mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.nearby_gridview);
        nearby_gridview = mPullRefreshGridView.getRefreshableView();
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                getGps();
                // A pull-down also reloads the device id and the push token. The stored token is
                // replaced only when AppInfo returns a non-empty one.
                Global.device_id = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
                AppInfo info = new AppInfo(act);
                if ((info.GetRegisterId().length() > 0) )
                    Global.register_ID = info.GetRegisterId();
                // This has three outcomes. Online with a latitude reloads from page 0. Online with
                // latitude 0 empties the grid and shows opps_rel. Offline empties the grid and
                // shows the Global.msg toast.
                if(checkInternet())
                {
                    if (Global.lat != 0) {
                        opps_rel.setVisibility(View.GONE);
                        Global.nearby_imageList.clear();
                        Global.nearbyIndex = 0;
                        getNearByImage("0");
                    } else {
                        Global.nearby_imageList.clear();
                        adapter.notifyDataSetChanged();
                        opps_rel.setVisibility(View.VISIBLE);
                    }
                } else {
                    Global.nearby_imageList.clear();
                    adapter.notifyDataSetChanged();
                    Toast.makeText(act, Global.msg, Toast.LENGTH_LONG).show();
                }
                // The spinner ends at once, not when the response arrives.
                mPullRefreshGridView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-up loads nothing, because the scroll listener below drives paging.
                mPullRefreshGridView.onRefreshComplete();
            }
        });
        adapter = new NearbyGridviewAdapter(act, Global.nearby_imageList);
        nearby_gridview.setAdapter(adapter);
        nearby_gridview.setOnItemClickListener(LooksClickListener);
        nearby_gridview.setOnItemLongClickListener(longclickClickListener);

        nearby_gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
            // These fields keep the latest values from onScroll, so isScrollCompleted can read
            // them when the scroll state changes.
            int currentFirstVisibleItem;
            int currentScrollState;
            int currentVisibleItemCount;
            int total_item;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.currentScrollState = scrollState;
                this.isScrollCompleted();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.total_item= totalItemCount;
                this.currentFirstVisibleItem = firstVisibleItem;
                this.currentVisibleItemCount = visibleItemCount;
            }

            // Loads the next page once scrolling stops past the pages already requested
            private void isScrollCompleted() {
                if (this.currentVisibleItemCount > 0 && this.currentScrollState == SCROLL_STATE_IDLE) {
                    // Page number comes from how many items are loaded. With 45 items and
                    // item_count 20 it is 2. A page is requested only when it exceeds nearbyIndex,
                    // so each page is asked for once, and again only after it failed or was
                    // dropped.
                    int index = total_item/ Global.item_count;
                    if(index > Global.nearbyIndex)
                    {
                        Global.nearbyIndex = index;
                        getNearByImage(Integer.toString(index));
                    }
                }
            }
        });
    }

    int seekBar_length = 0;
    private void init_seekBar(int p_length) {
        // The thumb image is decoded at the default density only to get its width, which fixes
        // where the thumb rests at the two ends.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
        Bitmap bmp = BitmapFactory.decodeResource(act.getResources(), R.drawable.mile_1, o);
        int offset_thumb = bmp.getWidth();
        // The track has five stops, at 0, at one, two and three item widths, and at the end, and
        // each zone reaches half an item width either side of its stop. With p_length 400,
        // item_width is 100 and the zones are 0 to 49, 50 to 149, 150 to 249, 250 to 349 and 350
        // to 400.
        final int item_width = (p_length/4);
        Drawable other =  getResources().getDrawable(R.drawable.mile_1);
        distance_seekbar.setThumb(other);
        distance_seekbar.setMax(p_length);
        // The thumb starts at a quarter of its own width, the same spot the first stop snaps back
        // to.
        distance_seekbar.setProgress(offset_thumb/2/2);
        final int finalOffset_thumb = offset_thumb;
        distance_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // While dragging, only the thumb image changes, with one drawable for each zone.
                // No request is sent until the touch ends.
                if((progress>= 0) &&  (progress< (item_width/2)))
                {
                    Drawable other =  getResources().getDrawable(R.drawable.mile_1);
                    distance_seekbar.setThumb(other);
                } else if((progress >= item_width/2)&& (progress < (item_width + item_width/2)))
                {
                    Drawable other =  getResources().getDrawable(R.drawable.mile_5);
                    distance_seekbar.setThumb(other);
                } else if((progress >= (item_width + item_width/2))  && (progress < (item_width*2 + item_width/2)))
                {
                    Drawable other =  getResources().getDrawable(R.drawable.mile_15);
                    distance_seekbar.setThumb(other);
                } else if((progress >= (item_width*2 + item_width/2)) && (progress < (item_width*3 + item_width/2)))
                {
                    Drawable other =  getResources().getDrawable(R.drawable.mile_25);
                    distance_seekbar.setThumb(other);
                } else if((progress >= (item_width*3 + item_width/2))&& (progress <= p_length))
                {
                    Drawable other =  getResources().getDrawable(R.drawable.mile_50);
                    distance_seekbar.setThumb(other);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, the zone picks the distance and the snap position. Each branch then
                // runs the same location and network checks as a pull-down. The setProgress call
                // fires onProgressChanged again, which sets the thumb image for the snapped
                // position.
                int length = seekBar.getProgress();
                if((length>= 0) &&  (length< (item_width/2)))
                {
                    // In the first zone, distance becomes "5" and the thumb snaps to a quarter of
                    // its width.
                    distance = "5";
                    seekBar.setProgress(finalOffset_thumb/2/2);
                    getGps();
                    if(checkInternet())
                    {
                        if(Global.lat != 0)
                        {
                            opps_rel.setVisibility(View.GONE);
                            Global.nearby_imageList.clear();
                            Global.nearbyIndex = 0;
                            getNearByImage("0");
                        } else
                        {
                            Global.nearby_imageList.clear();
                            adapter.notifyDataSetChanged();
                            opps_rel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Global.nearby_imageList.clear();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(act, Global.msg, Toast.LENGTH_LONG).show();
                    }
                } else if((length >= item_width/2)&& (length < (item_width + item_width/2)))
                {
                    distance = "25";
                    // The second, third and fourth zones snap to exactly one, two and three item
                    // widths.
                    seekBar.setProgress(item_width);
                    getGps();
                    if(checkInternet())
                    {
                        if(Global.lat != 0)
                        {
                            opps_rel.setVisibility(View.GONE);
                            Global.nearby_imageList.clear();
                            Global.nearbyIndex = 0;
                            getNearByImage("0");
                        } else
                        {
                            Global.nearby_imageList.clear();
                            adapter.notifyDataSetChanged();
                            opps_rel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Global.nearby_imageList.clear();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(act, Global.msg, Toast.LENGTH_LONG).show();
                    }
                } else if((length >= (item_width + item_width/2))  && (length < (item_width*2 + item_width/2)))
                {
                    distance = "75";
                    seekBar.setProgress(item_width*2);
                    getGps();
                    if(checkInternet())
                    {
                        if(Global.lat != 0)
                        {
                            opps_rel.setVisibility(View.GONE);
                            Global.nearby_imageList.clear();
                            Global.nearbyIndex = 0;
                            getNearByImage("0");
                        } else
                        {
                            Global.nearby_imageList.clear();
                            adapter.notifyDataSetChanged();
                            opps_rel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Global.nearby_imageList.clear();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(act, Global.msg, Toast.LENGTH_LONG).show();
                    }
                } else if((length >= (item_width*2 + item_width/2)) && (length < (item_width*3 + item_width/2)))
                {
                    distance = "125";
                    seekBar.setProgress(item_width*3);
                    getGps();
                    if(checkInternet())
                    {
                        if(Global.lat != 0)
                        {

                            opps_rel.setVisibility(View.GONE);
                            Global.nearby_imageList.clear();
                            Global.nearbyIndex = 0;
                            getNearByImage("0");
                        } else
                        {
                            Global.nearby_imageList.clear();
                            adapter.notifyDataSetChanged();
                            opps_rel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Global.nearby_imageList.clear();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(act, Global.msg, Toast.LENGTH_LONG).show();
                    }
                } else if((length >= (item_width*3 + item_width/2))&& (length <= length))
                {
                    distance = "250";
                    // The last zone snaps a quarter thumb width short of the end, mirroring the
                    // first stop.
                    seekBar.setProgress(p_length - finalOffset_thumb/2/2);
                    getGps();
                    if(checkInternet())
                    {
                        if(Global.lat != 0)
                        {
                            opps_rel.setVisibility(View.GONE);
                            Global.nearby_imageList.clear();
                            Global.nearbyIndex = 0;
                            getNearByImage("0");
                        } else
                        {
                            Global.nearby_imageList.clear();
                            adapter.notifyDataSetChanged();
                            opps_rel.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Global.nearby_imageList.clear();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(act, Global.msg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }


    public AdapterView.OnItemClickListener LooksClickListener=new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View clickedView, final int position, long id) {
            queue.cancelAll(act);
            if (Global.click) {
                Global.click = false;
                // The 350 ms delay runs on the Timer's own thread, and the item and list are read
                // on the UI thread when it fires. Global.click stays false until onResume, so a
                // second tap does nothing.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The item is read from the adapter at the tapped position when
                                // the timer fires, on the UI thread.
                                Global.selectedImage = (ImageFromServer) adapter.getItem(position);
                                // ActivityLook gets the same list object rather than a copy, and
                                // the position travels as a string extra.
                                Global.lookpageview_imageList = Global.nearby_imageList;
                                Intent intent = new Intent(act, ActivityLook.class);
                                intent.putExtra("current_item_number", Integer.toString(position));
                                act.startActivity(intent);
                                act.overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
                            }
                        });
                        // Cancelling ends the Timer's thread after this single run.
                        timer.cancel();
                    }
                }, 350);
            }
        }
    };
    public AdapterView.OnItemLongClickListener longclickClickListener=new AdapterView.OnItemLongClickListener(){

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // The heart count is parsed from its string field, so a non-numeric value throws
            // NumberFormatException. A hearted item ("1") drops by one and becomes "2", and any
            // other value rises by one and becomes "1". For example, with count "3" and is_heart
            // "1", the grid shows 2 and the server gets "2".
            int count = new Integer(Global.nearby_imageList.get(position).get_heart_number);
            if(Global.nearby_imageList.get(position).is_heart.equals("1"))
            {
                count --;
                Global.nearby_imageList.get(position).get_heart_number = Integer.toString(count);
                Global.nearby_imageList.get(position).is_heart = "2";
                MakeHeartToImage("2",Global.nearby_imageList.get(position).post_id);
            } else {
                count += 1;
                Global.nearby_imageList.get(position).get_heart_number = Integer.toString(count);
                Global.nearby_imageList.get(position).is_heart = "1";
                MakeHeartToImage("1",Global.nearby_imageList.get(position).post_id);
            }

            // The grid is redrawn before the server answers, and the local change stays whatever
            // the server returns.
            adapter.notifyDataSetChanged();
            // Returning true consumes the long press, so the item click does not also fire.
            return true;
        }
    };

    //*******************Main Server Side URL**************************
    public void MakeHeartToImage(final String is_heart,final String post_id) {
        // The reply is only logged and parsed, so every flag and every error leaves the local
        // heart state as set. The request has no tag, so cancelAll(this) in getNearByImage does
        // not remove it.
        StringRequest requests = new StringRequest(
                Request.Method.POST,  Global.main_url+ "api.php/heart_post",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);
                        try {
                            JSONObject jobj = new JSONObject(response);
                            String tmp = jobj.getString("flag");
                            if (tmp.equals("4")) {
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
                }
        )

        {
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_id", Global.device_id);
                params.put("push_token", Global.register_ID);
                params.put("post_id", post_id);
                params.put("heart_or_not", is_heart);
                return params;
            }
        };

        // inter time out
        requests.setRetryPolicy(new DefaultRetryPolicy(12500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requests);
    }



    //*******************Main Server Side URL**************************
    public void getNearByImage(final String pageIndex) {
        // Page "0" replaces the list and cancels pages still pending for the old one; later
        // pages append to it.
        if(pageIndex.equals("0")) {
            queue.cancelAll(this);
            Global.nearby_imageList.clear();
            adapter.notifyDataSetChanged();
        }
        StringRequest requests = new StringRequest(
                Request.Method.POST,  Global.main_url+ "api.php/nearby_post",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);
                        try {
                            JSONObject jobj = new JSONObject(response);
                            String tmp = jobj.getString("flag");
                            // Any flag other than "1" leaves both the list and nearbyIndex as they
                            // are.
                            if (tmp.equals("1")) {
                                // A page that arrives after an item click, and before onResume, is
                                // dropped, and the next scroll asks for it again.
                                if(Global.click)
                                    getNearByInfo(response);
                                else
                                    Global.nearbyIndex = Integer.parseInt(pageIndex) - 1;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Any network error, including a timeout, shows Global.msg and
                        // puts the page index back.
                        Global.nearbyIndex = Integer.parseInt(pageIndex) - 1;
                        Toast.makeText(act, Global.msg, Toast.LENGTH_LONG).show();
                    }
                }
        )

        {
            // Volley calls getParams when it builds the body, so distance and the coordinates are
            // read at that point, not when the request is queued.
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_id", Global.device_id);
                params.put("push_token", Global.register_ID);
                params.put("page_request_index", pageIndex);
                params.put("distance", distance);
                params.put("my_lat", Double.toString(Global.lat));
                params.put("my_long", Double.toString(Global.lnt));
                return params;
            }
        };

        // inter time out
        requests.setRetryPolicy(new DefaultRetryPolicy(12500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // This tag lets cancelAll(this) drop the pending page requests when page 0 is requested
        // again.
        requests.setTag(this);
        queue.add(requests);
    }

    private void getNearByInfo(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            // The postings value is read as a string and parsed again, which accepts either a JSON
            // array or a string holding one.
            String tmp = obj.getString("postings");
            JSONArray jarray = new JSONArray(tmp);
            // Entries are appended in the server's order. A missing key throws JSONException and
            // stops the loop: entries already added stay in the list, but the adapter is not
            // notified.
            for(int i = 0; i < jarray.length(); i ++ )
            {
                JSONObject jobj = jarray.getJSONObject(i);
                ImageFromServer img = new ImageFromServer();
                img.user_name = jobj.getString("user_name");
                img.totalnum = jobj.getString("totalnum");
                img.post_id = jobj.getString("post_id");
                img.get_reply_number = jobj.getString("get_reply_number");
                img.get_heart_number = jobj.getString("get_heart_number");
                img.image_url = jobj.getString("image_url");
                img.description_text = jobj.getString("description_text");
                img.post_datetime = jobj.getString("post_datetime");
                img.category = jobj.getString("category");
                img.is_heart = jobj.getString("heart_or_not");
                img.device_id = jobj.getString("device_id");
                img.city = jobj.getString("city");
                img.country = jobj.getString("country");
                img.push_token = jobj.getString("push_token");
                img.post_loc_lat = jobj.getString("post_loc_lat");
                img.post_loc_long = jobj.getString("post_loc_long");
                // sex is not read from the response and is set to an empty string.
                img.sex = "";
                Global.nearby_imageList.add(img);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
