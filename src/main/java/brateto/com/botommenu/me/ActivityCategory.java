/*
 * Lets the user pick a post category from a list fetched from the server. onCreate binds the list
 * to the shared Global.categoryList, and getCategoryFromServer refills it when the server answers
 * with flag "1". Tapping a row stores that category in AppInfo and closes the screen; the back
 * text closes it with the same slide animation. The header shows the stored group name.
 */
package brateto.com.botommenu.me;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brateto.com.R;
import brateto.com.botommenu.home.group.CategoryListViewAdapter;
import brateto.com.service.AppInfo;
import brateto.com.service.CategoryInfo;
import brateto.com.service.Global;

public class ActivityCategory extends Activity {
    RelativeLayout group_list_rel;
    CategoryListViewAdapter adapter;
    ListView category_listview;

    TextView back_txt;
    TextView center_txt;
    AppInfo info;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        info = new AppInfo(this);
        queue = Volley.newRequestQueue(this);

        init();
        getCategoryFromServer();
    }

    private void init() {
        back_txt = (TextView) findViewById(R.id.back_txt);
        back_txt.setOnClickListener(onClickListener);

        center_txt = (TextView) findViewById(R.id.center_txt);

        group_list_rel = (RelativeLayout) findViewById(R.id.group_list_rel);

        category_listview = (ListView) findViewById(R.id.category_listview);
        // The adapter is handed the shared list object itself, so entries left from an earlier
        // load stay in it until a reply replaces them.
        adapter = new CategoryListViewAdapter(this, this, Global.categoryList);
        category_listview.setAdapter(adapter);
        category_listview.setOnItemClickListener(lookingAdatper);

        // The header starts with the group name saved by the last selection.
        center_txt.setText(info.GetGroupName());
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.back_txt) {
                finish();
                overridePendingTransition(R.anim.back_left_out, R.anim.back_right_in);
            }
        }
    };

    public AdapterView.OnItemClickListener lookingAdatper = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The chosen category's id is saved as both the post category number and the group
            // number, and its name as the group name, before the screen closes.
            CategoryInfo category = new CategoryInfo();
            category = adapter.getItem(position);
            info.SetPostCategoryNumber(category.id);
            info.SetGroupNumber(category.id);
            info.SetGroupName(category.name);
            center_txt.setText(info.GetGroupName());

            finish();
            overridePendingTransition(R.anim.back_left_out, R.anim.back_right_in);

        }
    };

    public RequestQueue queue;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each onCreate makes its own queue, and it is stopped here so its dispatchers end with
        // the activity.
        queue.stop();
    }

    /**
     * Fetches every category in one POST, with no paging parameter.
     */
    private void getCategoryFromServer() {
        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url + "api.php/get_cagetories_list", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log", response);

                try {
                    JSONObject jobj = new JSONObject(response);

                    // Any other flag leaves the list unchanged and does not notify the adapter.
                    if (jobj.getString("flag").equals("1")) {
                        String tmp = jobj.getString("categories");
                        JSONArray jarray = new JSONArray(tmp);
                        // The old list is cleared only after flag "1" and a parsable categories
                        // array. A bad item later in the loop leaves a partial list, which the
                        // adapter is told of in the catch.
                        Global.categoryList.clear();

                        for (int i = 0; i < jarray.length(); i++) {
                            CategoryInfo info = new CategoryInfo();
                            // jobj is reused for each item, because the outer response object is
                            // no longer needed once "categories" has been read.
                            jobj = jarray.getJSONObject(i);
                            info.name = jobj.getString("category");
                            info.id = jobj.getString("category_id");
                            info.count = jobj.getString("number_of_posts_in_category");

                            Global.categoryList.add(info);
                        }

                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure keeps the old list and shows Global.msg.
                Toast.makeText(ActivityCategory.this, Global.msg, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // getParams runs when Volley builds the request body. It also updates
                // Global.device_id and Global.register_ID, so other screens see the fresh values.
                // Unlike the pull-down in FragmentPopular, an empty register id overwrites the
                // global here.
                Global.device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                AppInfo info = new AppInfo(ActivityCategory.this);
                Global.register_ID = info.GetRegisterId();

                params.put("device_id", Global.device_id);
                params.put("push_token", Global.register_ID);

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
}
