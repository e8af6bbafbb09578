/*
 * Sends a reply to a post to the server and, on success, adds it to the shared reply list and has
 * the hosting screen show it. SendReplyMessage escapes the text and queues a Volley POST on the
 * host activity's queue. The response listener then either appends a ReplyInfo to
 * Global.replyInfoList and calls ShowMessageReply, or opens a dialog when the post is gone.
 */
package brateto.com.botommenu.home.look.reply;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import brateto.com.service.Global;
import brateto.com.service.ReplyInfo;

public class SendReply {

    Activity act;
    ActivityReply reply;
    /**
     * Holds the escaped text of the latest call. Each call resets it before escaping.
     */
    public String msg = "";

    /**
     * The activity must be an ActivityReply, or the cast throws ClassCastException. Its queue
     * carries every request.
     */
    public SendReply(Activity activity) {
        act = activity;
        reply = (ActivityReply) act;
    }

    //*******************Main Server Side URL**************************
    public void SendReplyMessage(final String postid,final String message) {
        msg = "";
        // Each of . ; , and ' gets a backslash in front, so Hi, you. is sent as Hi\, you\. while
        // the ReplyInfo added on success keeps the unescaped message.
        msg =message.replace(".", "\\.");
        msg = msg.replace(";", "\\;");
        msg = msg.replace(",", "\\,");
        msg = msg.replace("'", "\\'");
        // Each request keeps its own text, since the field is overwritten by the next reply.
        final String reply_text = msg;
        StringRequest requests = new StringRequest(
                Request.Method.POST, Global.main_url + "api.php/reply",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);
                        try {
                            JSONObject jobj = new JSONObject(response);
                            String tmp = jobj.getString("flag");
                            // Flag "1" adds the reply locally with the image URL from the
                            // response, and flag "4" opens a dialog. Any other flag, or a body
                            // that fails to parse, changes nothing.
                            if (tmp.equals("1")) {
                                tmp = jobj.getString("$emoticon_url");
                                ReplyInfo info = new ReplyInfo();
                                info.messsage = message;
                                info.date = "now";
                                info.image_url = tmp;
                                Global.replyInfoList.add(info);
                                reply.ShowMessageReply();
                            } else if (tmp.equals("4")) {
                                showMesssage("This post has been already deleted by this user or admin. Please refresh page");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Any network failure, a timeout included, only shows the shared
                        // Global.msg toast and adds nothing to the list.
                        Toast.makeText(act, Global.msg, Toast.LENGTH_LONG).show();
                    }
                }
        )

        {
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_id", Global.device_id);
                params.put("push_token", Global.register_ID);
                params.put("post_id", postid);
                params.put("reply_description_text", reply_text);
                return params;
            }
        };

        // inter time out
        requests.setRetryPolicy(new DefaultRetryPolicy(12500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The first attempt waits 12500 ms, and then Volley's default retry count and backoff
        // apply.
        reply.queue.add(requests);

    }

    /**
     * The OK handler is empty, so pressing it only closes the dialog.
     */
    private void showMesssage(String message) {
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(act);
        alertDialog2.setMessage(message);
        alertDialog2.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog2.show();
    }

}
