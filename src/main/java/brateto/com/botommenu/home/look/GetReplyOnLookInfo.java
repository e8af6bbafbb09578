/*
 * Posts a paged request for a post's replies to the get_reply endpoint through ActivityLook's
 * request queue. The JSON answer is parsed into ReplyInfo objects and merged into the shared
 * Global.replyInfoList, after which ActivityLook is asked to redraw. Page "0" replaces the list,
 * while later pages go in front of it. An answer whose flag is not "1", or that arrives after the
 * selected post has changed, is dropped, and network errors are ignored.
 */
package brateto.com.botommenu.home.look;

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

/**
 * Loads the replies of a post for ActivityLook, including each replier's device id and name.
 */
public class GetReplyOnLookInfo {
    /**
     * Supplies the request queue and the ShowMessageReply callback.
     */
    ActivityLook look;

    public GetReplyOnLookInfo(ActivityLook activity) {
        look = activity;
    }

    /**
     * pageIndex travels as a string, both as the page_request_index parameter and as the marker
     * that decides between replacing and prepending.
     */
    public void GetReplyInfo(final String post_id, final String pageIndex) {
        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url + "api.php/get_reply", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log", response);
                try {
                    JSONObject jobj = new JSONObject(response);
                    // an answer for a post swiped past is left unused
                    if (jobj.getString("flag").equals("1") && post_id.equals(Global.selectedImage.post_id)) {
                        // getString returns the reply array as text, which getData parses again.
                        getData(jobj.getString("posting"), pageIndex);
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
                // Volley calls this when it builds the request body, so the values reflect Global
                // at send time rather than at construction.
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_id", Global.device_id);
                params.put("push_token", Global.register_ID);
                params.put("post_id", post_id);
                params.put("page_request_index", pageIndex);

                return params;
            }
        };

        // 12.5 s timeout with one retry; a backoff multiplier of 1.0 gives the retry the same
        // timeout.
        requests.setRetryPolicy(new DefaultRetryPolicy(12500,
                1, 1.0f));
        look.queue.add(requests);
    }

    private void getData(String data, String pageIndex) {
        try {
            JSONArray jarray = new JSONArray(data);
            ArrayList<ReplyInfo> list = new ArrayList<ReplyInfo>();
            for (int i = 0; i < jarray.length(); i++) {
                // A reply missing any of the five keys throws JSONException, which abandons the
                // whole page and leaves the list and the screen unchanged.
                JSONObject jobj = jarray.getJSONObject(i);
                ReplyInfo reply = new ReplyInfo();
                reply.image_url = jobj.getString("user_emoticon_url");
                reply.date = jobj.getString("replied_datetime");
                reply.messsage = jobj.getString("reply_description_text");
                reply.sender_device_id = jobj.getString("sender_device_id");
                reply.user_name = jobj.getString("user_name");
                list.add(reply);
            }
            // Only the first page clears the list, so reloading from page 0 does not duplicate
            // replies.
            if (pageIndex.equals("0"))
                Global.replyInfoList.clear();
            // prepend the page in reverse order, as reply/GetReplyInfo does
            for (int i = 0; i < list.size(); i++) {
                // With a new page [a, b, c] and an existing list [x, y], the steps give [c, x, y],
                // then [c, b, x, y], and finally [c, b, a, x, y].
                Global.replyInfoList.add(i, list.get(list.size() - 1 - i));
            }
            look.ShowMessageReply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
