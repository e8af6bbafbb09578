/*
 * Builds the home screen: it inflates a layout, clears the shared image lists and paging indices
 * held in Global, and sets up a five-page ViewPager with a sliding tab strip that opens on the
 * fourth page. The title of the first page comes from the stored group name. Selecting the first
 * page posts a request for the category list, and a reply with flag "1" rebuilds
 * Global.categoryList. The Volley queue exists only between onCreateView and onDestroyView. The
 * pager, the adapter and the tab strip are all stored in Global fields rather than in this
 * fragment.
 */
package brateto.com.botommenu.home;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brateto.com.R;
import brateto.com.botommenu.home.group.FragmentGroupMain;
import brateto.com.botommenu.home.have_we_met.FragmentHaveWeMet;
import brateto.com.botommenu.home.lastest.FragmentLastest;
import brateto.com.botommenu.home.nearby.FragmentNearby;
import brateto.com.botommenu.home.popular.FragmentPopular;
import brateto.com.service.AppInfo;
import brateto.com.service.CategoryInfo;
import brateto.com.service.Global;
import brateto.com.slidetapbar.SlidingTabLayout;

public class FragmentHome extends Fragment {
    View view;
    Activity act;
    public RequestQueue queue;
    public FragmentHome() {

    }

    public void setTextGroupName(String temp){

    }
    private FragmentActivity myContext;
    /**
     * Both parameters are ignored and a plain instance is returned.
     */
    public static FragmentHome newInstance(String param1, String param2) {
        return new FragmentHome();
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host to be a FragmentActivity; any other Activity throws
        // ClassCastException here.
        myContext=(FragmentActivity) activity;
        super.onAttach(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_home, container, false);
        // The cast holds only when the inflater's context is the Activity itself.
        act=(Activity)view.getContext();

        // A new request queue is made each time the view is created, and stopped when it is
        // destroyed. getCategoryFromServer posts to it.
        queue = Volley.newRequestQueue(act);
        init();
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A stopped queue is not restarted, so onCreateView builds a fresh one whenever the view
        // is recreated.
        queue.stop();
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Must run after the view is inflated and act is set, because it looks up views and builds
     * AppInfo from act. Clearing the lists and zeroing the indices makes every page load from its
     * start again each time the view is created.
     */
    private void init(){

        Global.popular_imageList.clear();
        Global.group_imageList.clear();
        Global.lastest_imageList.clear();
        Global.nearby_imageList.clear();
        Global.have_met_imageList.clear();
        Global.replyInfoList.clear();


        Global.popularIndex=0;
        Global.lastestIndex=0;
        Global.nearbyIndex=0;
        Global.groupIndex  =0;
        Global.have_metIndex=0;
        Global.replyinfo_Index=0;


        AppInfo info=new AppInfo(act);
        String name=info.GetGroupName();
        // An empty stored name falls back to "Group". GetGroupName must not return null, or equals
        // throws.
        if(!name.equals(""))
            Global.Titles[0] =name;
        else
            Global.Titles[0] ="Group";

        // List order fixes the page positions (0 group, 1 popular, 2 nearby, 3 latest, 4 have we
        // met), and Global.Titles is read by the same index.
        ArrayList<Fragment> flist=new ArrayList<Fragment>();
        flist.add(FragmentGroupMain.newInstance("group", "first"));
        flist.add(FragmentPopular.newInstance("popular", "second"));
        flist.add(FragmentNearby.newInstance("nearby", "third"));
        flist.add(FragmentLastest.newInstance("lastest","fourth"));
        flist.add(FragmentHaveWeMet.newInstance("have we met","fourth"));

        // The child fragment manager is used because the pages live inside this fragment.
        Global.Adapter =  new ViewPagerAdapter(getChildFragmentManager(),flist);
        Global.mPager = (ViewPager)view.findViewById(R.id.pager);
        Global.mPager.setAdapter(Global.Adapter);
        // With five pages, a limit of 4 on each side keeps every page alive once it has been
        // created.
        Global.mPager.setOffscreenPageLimit(4);

        Global.slid_tabs = (SlidingTabLayout)view.findViewById(R.id.slid_tabs);
        Global.slid_tabs.setDistributeEvenly(true);
        Global.slid_tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return  getResources().getColor(R.color.tabsScrollColor);
            }
        });
        Global.slid_tabs.setViewPager(Global.mPager);
        // Opens on index 3, the FragmentLastest page. The listener is attached afterwards, so this
        // initial selection does not fetch categories.
        Global.mPager.setCurrentItem(3);

        Global.slid_tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The categories are fetched again each time the first page is selected.
                if(position==0){
                    getCategoryFromServer();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Posts device_id and push_token to the category endpoint. Flag values other than "1" leave
     * the list unchanged. A JSON error is only logged, and an error partway through the loop
     * leaves the list partly filled, because it was cleared first.
     */
    private void getCategoryFromServer(){
        String url=Global.main_url+"api.php/get_cagetories_list";
        StringRequest requests=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log",response);
                JSONObject jobj=null;
                try {
                    jobj=new JSONObject(response);
                    String flag=jobj.getString("flag");
                    if(flag.equals("1")){
                        String tmp=jobj.getString("categories");
                        // getString accepts either an array value or a string holding one, and
                        // JSONArray then parses that text.
                        JSONArray jarray=new JSONArray(tmp);
                        Global.categoryList.clear();
                        for(int i=0;i<jarray.length();i++){
                            CategoryInfo info=new CategoryInfo();
                            // jobj is reused for each element once the top-level flag has been
                            // read.
                            jobj=jarray.getJSONObject(i);
                            info.name=jobj.getString("category");
                            info.id=jobj.getString("category_id");
                            info.count=jobj.getString("number_of_posts_in_category");
                            Global.categoryList.add(info);
                        }
                        FragmentGroupMain.newInstance("group","update");

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Any network error or timeout shows Global.msg as a long toast.
                        Toast.makeText(act, Global.msg, Toast.LENGTH_LONG).show();
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // getParams runs when Volley builds the body, so the device id and token are read
                // at send time and also written into Global.
                Global.device_id= Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
                AppInfo info=new AppInfo(act);
                Global.register_ID=info.GetRegisterId();
                params.put("device_id", Global.device_id);
                params.put("push_token",Global.register_ID);
                return params;
            }
        };
        // The first attempt times out after 12500 ms, and Volley's default retry count and backoff
        // multiplier are kept.
        requests.setRetryPolicy(new DefaultRetryPolicy(12500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requests);

    }

}
