/*
 * Sends the post as a multipart request. The text fields come from Global (device id, push token,
 * description, category and the stored coordinates), and there is one image part named "image". A
 * progress dialog on the activity stays up until the answer or an error arrives. A flag of "1"
 * closes ActivityPostMain with an exit animation; any other flag, unparsable JSON or a network
 * error shows Global.msg as a long toast and leaves the screen open so the user can try again.
 */
package brateto.com.botommenu.post;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import brateto.com.R;
import brateto.com.extravolley.MultiPartRequest;
import brateto.com.service.Global;

/**
 * Uploads the composed post (picture and Global.postInfo) and closes ActivityPostMain on success.
 */
public class SendPost {
    /**
     * Supplies the progress dialog, the request queue and the screen that is closed on success.
     */
    ActivityPostMain act;

    public SendPost(ActivityPostMain activity) {
        act = activity;
    }

    public void PostToServer(Bitmap bitmap) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", Global.device_id);
        params.put("push_token", Global.register_ID);
        params.put("description", Global.postInfo.description);
        params.put("category", Global.postInfo.category);
        // Global.lat and Global.lnt start at 0, so a post sent before they are set carries 0, 0.
        params.put("post_loc_lat", Double.toString(Global.lat));
        params.put("post_loc_long", Double.toString(Global.lnt));
        Map<String, Bitmap> images = new HashMap<String, Bitmap>();
        // MultiPartRequest recycles its bitmaps, so it gets a copy of the view's drawing cache.
        images.put("image", bitmap.copy(Bitmap.Config.ARGB_8888, false));

        act.dialog.showProgressDialog("Posting");
        MultiPartRequest request = new MultiPartRequest(Global.main_url + "api.php/upload_post", params, images,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);
                        act.dialog.closeProgressDialog();
                        try {
                            if (new JSONObject(response).getString("flag").equals("1")) {
                                act.finish();
                                act.overridePendingTransition(R.anim.center, R.anim.bottom_out);
                                // Returning here skips the failure toast below.
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached when the flag is not "1" or when the response was not valid
                        // JSON.
                        Toast.makeText(act, Global.msg, Toast.LENGTH_LONG).show();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        act.dialog.closeProgressDialog();
                        Toast.makeText(act, Global.msg, Toast.LENGTH_LONG).show();
                    }
                });
        act.queue.add(request);
    }
}
