/*
 * Fetches one page of replies for a post from the get_reply endpoint, inserts it at the top of the
 * shared Global.replyInfoList and then asks the owning ActivityReply to redraw. Requests go
 * through that activity's queue field, so the activity must have created its queue before
 * GetReplyInfo is called.
 */
package brateto.com.botommenu.home.look.reply;

import android.app.Activity;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brateto.com.service.Global;
import brateto.com.service.ReplyInfo;

public class GetReplyInfo {
    ActivityReply reply;
    Activity act;

    public GetReplyInfo(Activity activity) {
        act = activity;
        // The activity passed in must be an ActivityReply; the cast throws otherwise.
        reply = (ActivityReply) act;
    }

    public void GetReplyInfo(final String post_id, final String pageIndex) {
        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url + "api.php/get_reply", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log", response);
                try {
                    JSONObject jobj = new JSONObject(response);
                    // Only a flag of "1" counts as success; the replies are read from the
                    // "posting" field, which getData parses as a JSON array.
                    if (jobj.getString("flag").equals("1")) {
                        String tmp = jobj.getString("posting");
                        getData(tmp);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            // Network errors are dropped, so the list simply stays as it was.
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
                params.put("page_request_index", pageIndex);

                return params;
            }
        };

        // 12.5 second timeout, one retry, backoff multiplier 1.
        requests.setRetryPolicy(new DefaultRetryPolicy(12500,
                1, 1.0f));
        reply.queue.add(requests);
    }

    private void getData(String data) {
        try {
            JSONArray jarray = new JSONArray(data);
            ArrayList<ReplyInfo> list = new ArrayList<ReplyInfo>();
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jobj = jarray.getJSONObject(i);
                ReplyInfo reply = new ReplyInfo();
                // Every key is required; a missing one throws and drops the whole page, since
                // nothing has been inserted into the shared list yet.
                reply.image_url = jobj.getString("user_emoticon_url");
                reply.date = jobj.getString("replied_datetime");
                reply.messsage = jobj.getString("reply_description_text");
                reply.sender_device_id = jobj.getString("sender_device_id");
                reply.user_name = jobj.getString("user_name");
                list.add(reply);
            }
            // prepend the page in reverse order
            for (int i = 0; i < list.size(); i++) {
                // With a page parsed as [a, b, c], the loop inserts c at 0, b at 1 and a at 2, so
                // the page appears as c, b, a above the rows already shown.
                Global.replyInfoList.add(i, list.get(list.size() - 1 - i));
            }
            reply.ShowMessageReply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
