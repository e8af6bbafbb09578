/*
 * Binds chat messages to a ListView, showing this device's own messages in one layout and everyone
 * else's in another, with a timestamp on some rows and an optional translation under incoming
 * ones. Tapping See Translation on an incoming row URL-encodes its text and sends a language
 * detection request through the adapter's Volley queue. A successful detection chains a
 * translation request, whose result is written into Global.chatHistoryList at the captured row
 * before the list is redrawn. Both requests share Global.dialog as a progress indicator, opened
 * before detection and closed on each path the replies take.
 */
package brateto.com.botommenu.home.look.look_chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brateto.com.R;
import brateto.com.progressDialog.CustomProgressDialog;
import brateto.com.service.AppInfo;
import brateto.com.service.ChatHistory;
import brateto.com.service.Global;

/*
 * Provides binding of each item of the listview.
 */
public class ChatListViewAdapter
	extends BaseAdapter

{

	/**
	 * One Volley queue per adapter, created in the constructor; both translation requests go
	 * through it.
	 */
	RequestQueue queue;
	ArrayList<ChatHistory> list = new ArrayList<ChatHistory>();

	Context mContext;
	LayoutInflater inflater;
	Activity act;
	/**
	 * Position of the row last bound or clicked; getDetectLanguage copies it into a final local
	 * when it is called.
	 */
	int temp_pos;

	int comp = 0;
	float width = 0, height = 0;


	/**
	 * Lets the anonymous listeners below reach the adapter, since this inside them refers to the
	 * listener.
	 */
	ChatListViewAdapter adapter = this;
	public ChatListViewAdapter(Activity act, Context c, ArrayList<ChatHistory> listitem){
		this.mContext = c;
		this.act = act;
		inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Keeps a reference to the caller's list, so items added to that list elsewhere appear
		// after notifyDataSetChanged.
		list = listitem;

		queue = Volley.newRequestQueue(act);
	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public ChatHistory getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes if rows are inserted before it.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int pos = position;
		temp_pos=pos;
		ViewHolder holder;
		// Inflates and looks up the child views only for a new row; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.chat_listitem, parent, false);
			holder = new ViewHolder();
			holder.incoming_translate_linear = (LinearLayout) convertView
					.findViewById(R.id.incoming_translate_linear);
			holder.incoming_chat_rel = (RelativeLayout) convertView
					.findViewById(R.id.incoming_chat_rel);
			holder.sender_chat_rel = (RelativeLayout) convertView
					.findViewById(R.id.sender_chat_rel);
			holder.time_txt = (TextView) convertView
					.findViewById(R.id.time_txt);
			holder.incoming_msg_txt = (TextView) convertView
					.findViewById(R.id.incoming_msg_txt);
			holder.sender_msg_txt = (TextView) convertView
					.findViewById(R.id.sender_msg_txt);

			holder.incoming_translate_msg_txt = (TextView) convertView
					.findViewById(R.id.incoming_translate_msg_txt);
			holder.incoming_translate_btn_txt = (TextView) convertView
					.findViewById(R.id.incoming_translate_btn_txt);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Messages whose sender_device_id matches this device's id use the sender layout, all
		// others the incoming one. Both branches set the visibility of both layouts because a
		// recycled view may still show the other kind.
		if(list.get(pos).sender_device_id.equals(Global.device_id)) {
			holder.sender_chat_rel.setVisibility(convertView.VISIBLE);
			holder.incoming_chat_rel.setVisibility(convertView.GONE);
			holder.sender_msg_txt.setText(list.get(pos).message);
		} else {
			holder.incoming_chat_rel.setVisibility(convertView.VISIBLE);
			holder.sender_chat_rel.setVisibility(convertView.GONE);
			holder.incoming_msg_txt.setText(list.get(pos).message);
			holder.incoming_translate_msg_txt.setText(list.get(pos).translate);

			holder.incoming_translate_linear.setVisibility(convertView.GONE);
			AppInfo brateto_app = new AppInfo(act);
			brateto_app.GetLanguage();


			// A non-empty translate shows the translation block and turns the button into a dark
			// blue label naming the source language; otherwise it reads See Translation in grey.
			// The click handler below chooses its action from this text.
			if(list.get(pos).translate.length()>0) {
				holder.incoming_translate_linear.setVisibility(convertView.VISIBLE);
				holder.incoming_translate_btn_txt.setText("Translated from "+list.get(pos).source_lan);
				holder.incoming_translate_btn_txt.setTextColor(Color.rgb(00,00,0xaa));
			} else {
				holder.incoming_translate_linear.setVisibility(convertView.GONE);
				holder.incoming_translate_btn_txt.setText("See Translation");
				holder.incoming_translate_btn_txt.setTextColor(Color.rgb(178,178,178));
			}
		}

		// Shows a timestamp on the first row and on every third row after it: positions 0, 2, 5, 8
		// and so on, since (2 + 1) % 3 == 0. Other rows get an empty string so a recycled view
		// does not keep an old time.
		int mod = (position + 1) % 3;
		if(mod == 0 || pos == 0) {
			String d;
			// With no datetime, getDay is asked for the current time instead of parsing one.
			if(list.get(pos).datetime != null) {
				d = getDay(list.get(pos).datetime, false);
			} else {
				d = getDay(list.get(pos).datetime, true);
			}
			holder.time_txt.setText(d);
		} else {
			holder.time_txt.setText("");
		}


		// The button text is captured at bind time, so a click acts on the state shown when the
		// row was last bound.
		final  String button_name = holder.incoming_translate_btn_txt.getText().toString();
		holder.incoming_translate_btn_txt.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(button_name.equals("See Translation")) {
					temp_pos = pos;
					String contents = "";
					contents = list.get(pos).message;
					try {
						// Encoded in UTF-8 so the message can be placed in the request URL's
						// query; if encoding fails the raw message is sent.
						contents = URLEncoder.encode(contents, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					getDetectLanguage(contents);
				} else {
					// Clicking the Translated from label clears the translation at this position
					// in Global.chatHistoryList and redraws the list.
					Global.chatHistoryList.get(pos).translate = "";
					adapter.notifyDataSetChanged();
					adapter.notifyDataSetInvalidated();
					return;
				}
			}
		});
		return  convertView;
	}



	/**
	 * Requires the adapter's activity to be an ActivityChat, otherwise the cast throws
	 * ClassCastException.
	 */
	public void receiveMessageFromOther(ChatHistory item) {
		// The item is added only when it belongs to this chat: its post and its other party.
		ActivityChat chat = (ActivityChat) act;
		if(chat.post_id.equals(item.post_id) && chat.device_id_other.equals(item.sender_device_id)) {
			Global.chatHistoryList.add(item);
			notifyDataSetChanged();
		}
	}
	/**
	 * Appends the device's own outgoing message with no post or sender check.
	 */
	public void SenMessageToOther(ChatHistory item) {
		Global.chatHistoryList.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Formats a stored datetime for a row header. d must match yyyy-MM-dd kk:mm:ss and is read as
	 * UTC, while the Date getters return fields in the device's default time zone, so the shown
	 * time is local. When me_sender is true, d is ignored and the current time is labelled Today.
	 */
	public String getDay(String d,boolean me_sender) {
		String return_Value = "";String time = "";
		Date now = Calendar.getInstance().getTime();

		String am_pm2;
		int current_year = now.getYear() + 1900;
		int current_month = now.getMonth() + 1;
		int current_day = now.getDate();
		int current_hour = now.getHours();
		int current_min = now.getMinutes();

		// Hours 0 to 12 are marked AM and 13 onward PM; the hour prints in 24-hour form and
		// minutes are not zero-padded, so 15:07 prints as 15:7 PM.
		if(current_hour < 13) {
			am_pm2 = "AM";
		} else {
			am_pm2 = "PM";
		}
		if(!me_sender) {

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date testDate = null;

			try{
				testDate = sdf.parse(d);

			}catch(Exception ex){
				ex.printStackTrace();
				// A string that does not parse yields an empty header.
				return return_Value;
			}

			int year_fromServer  = testDate.getYear() + 1900;
			int month_fromServer = testDate.getMonth() + 1;
			int date_fromServer = testDate.getDate();
			int hour_fromServer = testDate.getHours();
			int min_fromServer = testDate.getMinutes();

			int result_y = current_year - year_fromServer;
			int result_m = current_month - month_fromServer;
			// Days between the two calendar dates, so the 3rd against the 1st gives 2, shown as
			// "Ago 1 h:m". Below 0 leaves the result empty.
			int result_d = (int) ((Date.UTC(current_year - 1900, current_month - 1, current_day, 0, 0, 0)
					- Date.UTC(year_fromServer - 1900, month_fromServer - 1, date_fromServer, 0, 0, 0)) / DateUtils.DAY_IN_MILLIS);
			int result_h = current_hour - hour_fromServer;
			int result_i = current_min - min_fromServer;

			String am_pm;
			if(hour_fromServer < 13) {
				am_pm = "AM";
			} else {
				am_pm = "PM";
			}
			// Example: a message from the 1st read on the 9th gives result_d 8 and prints the
			// year/month/day form; one from the 6th gives 3 and prints Ago 6 followed by its time.
			if (result_d == 0) {
				time = Integer.toString(hour_fromServer) + ":" + Integer.toString(min_fromServer) + " " + am_pm;
				return_Value = "Today " + time;
			} else if (result_d == 1) {
				time = Integer.toString(hour_fromServer) + ":" + Integer.toString(min_fromServer) + " " + am_pm;
				return_Value = "Yesterday " + time;
			} else if (result_d > 1 && result_d < 7) {
				time = Integer.toString(date_fromServer) + " " + Integer.toString(hour_fromServer) + ":" + Integer.toString(min_fromServer) + " " + am_pm;
				return_Value = "Ago " + time;
			} else if (result_d >= 7) {
				time = Integer.toString(year_fromServer) + "/" + Integer.toString(month_fromServer) + "/" + Integer.toString(date_fromServer) + " " + Integer.toString(hour_fromServer) + ":" + Integer.toString(min_fromServer) + " " + am_pm;
				return_Value = time;
			}
		} else {
			time = Integer.toString(current_hour) + ":" + Integer.toString(current_min) + " " + am_pm2;
			return_Value = "Today " + time;
		}
		return return_Value;
	}


	/**
	 * Opens the shared progress dialog. It is closed by getTranslate's callbacks, by this
	 * request's error listener, or here when the answer names no language.
	 */
	public void getDetectLanguage(String contents){
		// the clicked row; rows bound while the requests are out move temp_pos
		final int row = temp_pos;
		// Show Dialog
		Global.dialog = new CustomProgressDialog(act);
		Global.dialog.showProgressDialog("");
		// contents is already URL-encoded; the key and the text travel in the query of a GET.
		String url_req = Global.translate_url + "/detect?key=" + Global.google_apikey + "&q=" + contents;
		StringRequest request = new StringRequest(Request.Method.GET, url_req, new Response.Listener<String>() {
			@Override
			public void onResponse(String response ){
				Log.d("log", response);
				JSONObject obj = null;
				JSONArray jarray = null;
				try {
					obj = new JSONObject(response);
					// Expected shape: data.detections is an array of arrays, and the first
					// detection of the first entry supplies the language code.
					String tmp = obj.getString("data");
					obj = new JSONObject(tmp);
					tmp = obj.getString("detections");
					jarray = new JSONArray(tmp);
					if(jarray.length()>0) {
						jarray = jarray.getJSONArray(0);
						if(jarray.length() > 0) {
							obj = jarray.getJSONObject(0);
							Global.source_lang = obj.getString("language");
							// Global.LanguageCode and Global.Language are read as parallel arrays,
							// so the matching index turns the code into the name shown on the
							// label. With no match, source_lan keeps its old value, but
							// translation still proceeds.
							for(int i=0;i<Global.LanguageCode.length;i++) {
								if(Global.LanguageCode[i].equals(Global.source_lang)){
									Global.chatHistoryList.get(row).source_lan = Global.Language[i];
									break;
								}
							}
							// The dialog stays open here; getTranslate's callbacks close it.
							getTranslate(Global.source_lang, Global.target_lang, contents, row);
						} else {
							Global.dialog.closeProgressDialog();
							return;
						}
					} else {
						Global.dialog.closeProgressDialog();
						return;
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Global.dialog.closeProgressDialog();
				}

			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Global.dialog.closeProgressDialog();
			}
		}){
		};

		// 12.5 s timeout and one retry; the backoff multiplier of 1.0 doubles the retry's timeout
		// to 25 s.
		request.setRetryPolicy(new DefaultRetryPolicy(12500,1,1.0f));
		queue.add(request);
	}

	public void getTranslate(String source_lang, String target_lang,String contens, final int row) {
		// Translates from the detected language into Global.target_lang; contens arrives already
		// encoded.
		String url_req = Global.translate_url + "?key=" + Global.google_apikey + "&source="+source_lang+"&target="+target_lang+"&q=" + contens;
		StringRequest request = new StringRequest(Request.Method.GET, url_req, new Response.Listener<String>() {
			@Override
			public void onResponse(String response ){
				Log.d("log", response);
				JSONObject obj = null;
				JSONArray jarray = null;
				try {
					obj = new JSONObject(response);
					String dat_str = obj.getString("data");
					obj = new JSONObject(dat_str);
					String trans_str = obj.getString("translations");
					jarray = new JSONArray(trans_str);
					// Only the first translation is used; an empty array leaves the row unchanged.
					if(jarray.length()>0) {
						obj = jarray.getJSONObject(0);
						String trans = obj.getString("translatedText");
						// The result is stored on the row whose button started the request.
						Global.chatHistoryList.get(row).translate = trans;
						adapter.notifyDataSetChanged();
						adapter.notifyDataSetInvalidated();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Closed after a success and after a JSON failure alike.
				Global.dialog.closeProgressDialog();

			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Global.dialog.closeProgressDialog();
			}
		}){
		};


		// Same timeout and retry policy as the detection request.
		request.setRetryPolicy(new DefaultRetryPolicy(12500,1,1.0f));
		queue.add(request);

	}



	/**
	 * Caches a row's child views so getView avoids repeated findViewById calls on recycled rows.
	 */
	public class ViewHolder{
		RelativeLayout incoming_chat_rel;
		RelativeLayout sender_chat_rel;
		TextView incoming_msg_txt;
		TextView sender_msg_txt;
		TextView incoming_translate_msg_txt,incoming_translate_btn_txt;
		TextView time_txt;
		ImageView left_img,brateto_img;
		LinearLayout incoming_translate_linear;
	}
}
