/*
 * Binds the shared reply list to list rows and runs per-row requests on its own Volley queue. Each
 * row shows the sender's picture, an age computed by getDay, the message and a translation toggle.
 * Pressing "See Translation" URL-encodes the message and asks the translation service to detect
 * its language. It then requests a translation to Global.target_lang and stores it in that row's
 * translate field, with temp_pos carrying the clicked row between the callbacks. The chat icon,
 * shown when Global.is_reply_screen is false, loads the chat history with that reply's sender into
 * Global.chatHistoryList and then opens ActivityChat.
 */
package brateto.com.botommenu.home.look.reply;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brateto.com.R;
import brateto.com.botommenu.home.look.look_chat.ActivityChat;
import brateto.com.progressDialog.CustomProgressDialog;
import brateto.com.service.AppInfo;
import brateto.com.service.ChatHistory;
import brateto.com.service.Global;
import brateto.com.service.ReplyInfo;

public class ReplyListViewAdapter extends BaseAdapter {
    Context mContext;
    /**
     * ActivityReply passes Global.replyInfoList itself, so the rows shown here and the list the
     * request callbacks change are one object.
     */
    ArrayList<ReplyInfo> list = new ArrayList<ReplyInfo>();
    Activity act;
    int comp = 0;
    float width = 0, height = 0;
    /**
     * Lets the anonymous request listeners call notifyDataSetChanged on this adapter.
     */
    ReplyListViewAdapter adapter = this;
    LayoutInflater inflater;
    /**
     * Separate from ActivityReply's queue; carries the detect, translate and chat history
     * requests.
     */
    RequestQueue queue;

    public ReplyListViewAdapter(Activity activity, Context context, ArrayList<ReplyInfo> listitem) {
        mContext = context;
        act = activity;
        queue = Volley.newRequestQueue(act);
        inflater = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list = listitem;
    }

    public int getCount() {
        return list.size();
    }

    public ReplyInfo getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final int pos = position;
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.reply_listitem, parent,
                    false);
            holder = new ViewHolder();
            holder.tranlsate_rel = (LinearLayout) convertView
                    .findViewById(R.id.tranlsate_rel);

            holder.profile_img = (ImageView) convertView
                    .findViewById(R.id.profile_img);
            holder.chat_img = (ImageView) convertView
                    .findViewById(R.id.chat_img);
            holder.time_txt = (TextView) convertView
                    .findViewById(R.id.time_txt);
            holder.msg_txt = (TextView) convertView.findViewById(R.id.msg_txt);
            holder.translate_txt = (TextView) convertView
                    .findViewById(R.id.translate_txt);
            holder.translat_start_btn_txt = (TextView) convertView
                    .findViewById(R.id.translat_start_btn_txt);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field of the holder is set on each bind, since a recycled row still shows the
        // previous item's values.
        Glide.with(mContext).load(list.get(pos).image_url).into(holder.profile_img);
        // A date of exactly "now" is shown as is; any other is turned into an age with " ago "
        // appended, and if getDay cannot parse it only " ago " appears.
        if (!list.get(pos).date.equals("now")) {
            holder.time_txt.setText(getDay(list.get(pos).date) + " ago ");
        } else {
            holder.time_txt.setText(list.get(pos).date);
        }

        holder.msg_txt.setText(list.get(pos).messsage);
        holder.translate_txt.setText(list.get(pos).translate);

        // Hidden first because a recycled row may still have it visible; shown again below only
        // when this item has a translation.
        holder.tranlsate_rel.setVisibility(LinearLayout.GONE);
        AppInfo info = new AppInfo(act);
        String langauge = info.GetLanguage();
        if (Global.is_reply_screen) {
            holder.chat_img.setVisibility(View.GONE);
        } else {
            holder.chat_img.setVisibility(View.VISIBLE);
        }
        if (langauge.length() > 0) {

        }
        // translate must be non-null here; an empty string means untranslated.
        if (list.get(pos).translate.length() > 0) {
            holder.translat_start_btn_txt.setText("Translated from " + list.get(pos).source_lang);
            holder.translat_start_btn_txt.setTextColor(Color.rgb(0, 0, 170));
            holder.tranlsate_rel.setVisibility(LinearLayout.VISIBLE);
        } else {
            holder.translat_start_btn_txt.setText("See Translation");
            holder.translat_start_btn_txt.setTextColor(Color.rgb(178, 178, 178));

        }

        // The label is read once at bind time and decides what a later click does: "See
        // Translation" starts the request chain, and any other label clears the translation.
        final String button_name = holder.translat_start_btn_txt.getText()
                .toString();
        holder.translat_start_btn_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (button_name.equals("See Translation")) {
                    // Records which row the detect and translate responses will write into.
                    temp_pos = pos;
                    String contents = list.get(pos).messsage;
                    try {
                        contents = URLEncoder.encode(contents, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    getDetectLanguage(contents);

                } else {
                    // Global.replyInfoList is this adapter's own list, so clearing it and
                    // notifying redraws the row with the "See Translation" label.
                    Global.replyInfoList.get(pos).translate = "";
                    notifyDataSetChanged();
                }

            }
        });
        holder.chat_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Emptied before the request because getChatHistoryList appends to it.
                Global.chatHistoryList.clear();
                Log.d("postid,sender id ", Global.selectedImage.post_id + "," + list.get(pos).sender_device_id);
                CallGetChatHistory(Global.selectedImage.post_id, list.get(pos).sender_device_id, list.get(pos));
            }
        });

        return convertView;
    }

    public class ViewHolder {
        ImageView profile_img, chat_img;
        TextView time_txt, msg_txt, translate_txt, translat_start_btn_txt;
        LinearLayout tranlsate_rel;

    }

    /**
     * Turns a "yyyy-MM-dd kk:mm:ss" server time into a short age such as "3d" or "2h" by
     * subtracting calendar fields, largest unit first; the first unit with a positive difference
     * wins. Returns "now" when none is positive, which includes server times later than the clock,
     * and "" when the string cannot be parsed.
     */
    public String getDay(String d) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        Date testDate = null;
        try {
            testDate = sdf.parse(d);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
        // The string was parsed in the default zone, so these getters give back its fields exactly
        // as written.
        int year_fromServer = testDate.getYear() + 1900;
        int month_fromServer = testDate.getMonth() + 1;
        int date_fromServer = testDate.getDate();
        int hour_fromServer = testDate.getHours();
        int min_fromServer = testDate.getMinutes();
        // In the one-month case below, a month is counted as 30 days.
        int totoal_month_day = 30;

        // current time shifted to UTC
        Calendar time = Calendar.getInstance();
        // Subtracting the zone offset makes the local-field getters below return the UTC clock
        // fields, so both sides are compared as plain field values.
        time.add(Calendar.MILLISECOND,
                -time.getTimeZone().getOffset(time.getTimeInMillis()));
        Date date = time.getTime();

        int current_year = date.getYear() + 1900;
        int current_month = date.getMonth() + 1;
        int current_day = date.getDate();
        int current_hour = date.getHours();
        int current_min = date.getMinutes();

        int result_y = current_year - year_fromServer;
        int result_m = current_month - month_fromServer;
        int result_d = current_day - date_fromServer;
        int result_hour = current_hour - hour_fromServer;
        int result_min = current_min - min_fromServer;
        String return_Value = "now";

        // Differences are per field, not elapsed time. A reply at 23:50 viewed at 00:10 the next
        // day gives result_d 1 and "1d".
        // a later month of the year before borrows the year: December to January is one month
        if (result_m < 0) { result_m += 12; result_y--; }
        // Hours and minutes are compared the same way: a reply at 10:50 seen at 11:10 the same day
        // gives result_hour 1 and shows "1h".
        if (result_y > 0) {
            return_Value = result_y + "Y";
        } else if (result_m > 0) {
            if (result_m == 1) {

                // With exactly one month between, a short gap is shown in days: a reply on day 25
                // seen on day 3 of the next month gives rest_day 30 - 25 = 5, plus 3 is 8, so
                // "8d"; a reply on day 10 seen on day 25 gives 20 + 25 = 45 > 30, so "1M".
                int rest_day = totoal_month_day - date_fromServer;
                Log.d("rest_day", Integer.toString(rest_day));
                Log.d("date_fromServer", Integer.toString(date_fromServer));
                if (rest_day + current_day > 30) {
                    return_Value = result_m + "M";
                } else {
                    rest_day += current_day;
                    return_Value = rest_day + "d";
                }
            } else if (result_m > 1) {
                return_Value = result_m + "M";
            }

        } else if (result_d > 0) {
            return_Value = result_d + "d";
        } else if (result_hour > 0) {
            return_Value = result_hour + "h";
        } else if (result_min > 0) {
            return_Value = result_min + "m";
        }

        return return_Value;
    }

    /**
     * Row index read by the getDetectLanguage and getTranslate callbacks; it is set on each
     * translation click.
     */
    int temp_pos;

    /**
     * contents must already be URL-encoded, since it is appended straight into the query string,
     * and it is passed on unchanged to getTranslate.
     */
    public void getDetectLanguage(String contents) {
        // This progress dialog is closed by this request's error handler, by getTranslate's
        // handlers, or here when the answer names no language.
        Global.dialog = new CustomProgressDialog(act);
        Global.dialog.showProgressDialog("");
        StringRequest requests = new StringRequest(Request.Method.GET,
                Global.translate_url + "/detect?key="
                        + Global.google_apikey + "&q=" + contents,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);
                        try {
                            JSONObject jobj = new JSONObject(response);
                            String tmp = jobj.getString("data");
                            // The answer is read as data.detections[0][0].language; an empty outer
                            // or inner array closes the dialog without translating.
                            tmp = new JSONObject(tmp).getString("detections");
                            JSONArray jarray = new JSONArray(tmp);
                            if (jarray.length() > 0) {

                                jarray = jarray.getJSONArray(0);
                                if (jarray.length() > 0) {
                                    Global.source_lang = jarray.getJSONObject(0).getString("language");

                                    // Global.LanguageCode and Global.Language are parallel arrays,
                                    // and the matching index turns the detected code into the name
                                    // shown in "Translated from ...". With no match the row's
                                    // source_lang is left as it was and the translation still goes
                                    // ahead.
                                    for (int i = 0; i < Global.LanguageCode.length; i++) {
                                        if (Global.LanguageCode[i]
                                                .equals(Global.source_lang)) {
                                            Global.replyInfoList.get(temp_pos).source_lang = Global.Language[i];
                                            break;
                                        }
                                    }

                                    getTranslate(Global.source_lang,
                                            Global.target_lang,
                                            contents);
                                } else {
                                    Global.dialog.closeProgressDialog();
                                }
                            } else {
                                Global.dialog.closeProgressDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Global.dialog.closeProgressDialog();
                        }
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Global.dialog.closeProgressDialog();
                    }
                }) {
        };

        // Same 12.5 second timeout and single retry as the other requests here.
        requests.setRetryPolicy(new DefaultRetryPolicy(12500,
                1, 1.0f));
        queue.add(requests);
    }

    public void getTranslate(String source_lang, String target_lang,
                             String contens) {
        // source and target are language codes, not display names; the dialog opened by
        // getDetectLanguage is still showing while this runs.
        StringRequest requests = new StringRequest(Request.Method.GET,
                Global.translate_url + "?key="
                        + Global.google_apikey + "&source=" + source_lang
                        + "&target=" + target_lang + "&q=" + contens,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);
                        try {
                            JSONObject jobj = new JSONObject(response);
                            String tmp = jobj.getString("data");
                            tmp = new JSONObject(tmp)
                                    .getString("translations");
                            JSONArray jarray = new JSONArray(tmp);
                            if (jarray.length() > 0) {
                                // Only the first translation is used; storing it on row temp_pos
                                // and redrawing makes that row show the translation panel.
                                String trans = jarray.getJSONObject(0)
                                        .getString("translatedText");
                                Global.replyInfoList.get(temp_pos).translate = trans;
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed after the try, so the dialog closes whether or not the answer
                        // could be parsed.
                        Global.dialog.closeProgressDialog();
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Global.dialog.closeProgressDialog();
                    }
                }) {
        };

        requests.setRetryPolicy(new DefaultRetryPolicy(12500,
                1, 1.0f));
        queue.add(requests);
    }

    /**
     * Posts this device's id and push token along with the post and the other device id; on flag
     * "1" the parsed history opens ActivityChat, while errors and other flags leave the screen as
     * it is.
     */
    public void CallGetChatHistory(final String post_id, final String device_id_other, final ReplyInfo replyinfo) {
        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url + "api.php/get_chat_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log", response);
                try {
                    JSONObject jobj = new JSONObject(response);

                    if (jobj.getString("flag").equals("1")) {
                        getChatHistoryList(response, replyinfo);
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
                params.put("device_id_other", device_id_other);
                return params;
            }
        };
        requests.setRetryPolicy(new DefaultRetryPolicy(12500,
                1, 1.0f));
        queue.add(requests);
    }

    /**
     * A missing key in any "chat_list" entry throws before the intent is built, so no chat screen
     * opens and only the entries parsed so far stay in Global.chatHistoryList.
     */
    private void getChatHistoryList(String response, ReplyInfo replyinfo) {
        try {
            JSONObject jobj = new JSONObject(response);
            String tmp = jobj.getString("chat_list");
            JSONArray jarray = new JSONArray(tmp);
            for (int i = 0; i < jarray.length(); i++) {
                ChatHistory chatHistory = new ChatHistory();
                jobj = jarray.getJSONObject(i);
                chatHistory.list_id = jobj.getString("list_id");
                chatHistory.sender_device_id = jobj.getString("sender_device_id");
                chatHistory.receiver_device_id = jobj.getString("receiver_device_id");
                chatHistory.post_id = jobj.getString("post_id");
                chatHistory.image_url = jobj.getString("image_url");
                chatHistory.message = jobj.getString("message");
                chatHistory.datetime = jobj.getString("datetime");
                chatHistory.read_or_unread = jobj.getString("read_or_unread");
                chatHistory.notif_type = jobj.getString("notif_type");
                chatHistory.favor_or_not = "10";
                Global.chatHistoryList.add(chatHistory);


            }

            Intent intent = new Intent();
            intent.setClass(act, ActivityChat.class);
            intent.putExtra("post_id", Global.selectedImage.post_id);
            // The reply's sender goes in as sender_id and this device as receiver_id.
            intent.putExtra("sender_id", replyinfo.sender_device_id);
            intent.putExtra("receiver_id", Global.device_id);
            intent.putExtra("user_name", replyinfo.user_name);
            act.startActivity(intent);
            act.overridePendingTransition(R.anim.forward_right_in,
                    R.anim.forward_left_out);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
