/*
 * Fills notification rows with an image loaded by Glide, the message text, an age label and a
 * background and icon chosen by the entry's notif_status and notif_type. getDay builds the age
 * label. It parses the sent time, takes the current time shifted by the local zone offset,
 * subtracts field by field with borrowing, and keeps the largest nonzero unit. Rows are recycled
 * through a ViewHolder in the view's tag, so every per-row property is set on each bind.
 */
package brateto.com.botommenu.me;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import brateto.com.R;
import brateto.com.service.PushMessageFrom;

public class PushListViewAdapter extends BaseAdapter {
	public class ViewHolder {
		ImageView left_img;
		ImageView brateto_img;
		RelativeLayout list_rel;
		TextView brateto_title_txt;
		TextView date_txt;
	}
	ArrayList<PushMessageFrom> list = new ArrayList<PushMessageFrom>();
	Context mContext;
	LayoutInflater inflater;
	Activity act;
	int temp_pos;

	int comp =0;
	float width = 0;
	float height = 0;

	public PushListViewAdapter(Activity activity, Context context, ArrayList<PushMessageFrom> listitem){
		this.mContext = context;
		this.act = activity;
		this.inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = listitem;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PushMessageFrom getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		final int pos = position;
		temp_pos = pos;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.notification_listitem, parent, false);
			holder = new ViewHolder();
			holder.list_rel = (RelativeLayout)convertView.findViewById(R.id.list_rel);

            holder.left_img = (ImageView)convertView.findViewById(R.id.left_img);
			holder.brateto_img = (ImageView)convertView.findViewById(R.id.brateto_img);

			holder.brateto_title_txt = (TextView)convertView.findViewById(R.id.brateto_title_txt);
			holder.date_txt = (TextView)convertView.findViewById(R.id.date_txt);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Loaded on every bind, so a recycled row shows this entry's image rather than the one it
		// had.
		Glide.with(mContext).load(list.get(position).image_url).into(holder.brateto_img);
		holder.brateto_title_txt.setText(list.get(pos).push_message);
		holder.date_txt.setText(getDay(list.get(pos).datetime));
        // Status "1" gives grey background and grey icons, "2" gives white with red icons. Any
        // other status, or type "1", keeps the layout's white background and launcher icon, set
        // first so a recycled row does not keep its earlier ones. A null status or type throws a
        // NullPointerException.
        holder.list_rel.setBackgroundColor(Color.WHITE);
        holder.left_img.setBackgroundResource(R.mipmap.ic_launcher);
        if(list.get(pos).notif_status .equals("1")){
            holder.list_rel.setBackgroundColor(Color.rgb(230, 230, 230));
            if(list.get(pos).notif_type.equals("1")){
            }else if(list.get(pos).notif_type.equals("2")){
                holder.left_img.setBackgroundResource(R.drawable.gray_reply);
            }else if(list.get(pos).notif_type.equals("3")){
                holder.left_img.setBackgroundResource(R.drawable.gray_like);
            }
        }else if(list.get(pos).notif_status .equals("2")){
            holder.list_rel.setBackgroundColor(Color.WHITE);
            if(list.get(pos).notif_type.equals("1")){
            }else if(list.get(pos).notif_type.equals("2")){
                holder.left_img.setBackgroundResource(R.drawable.p_reply_red);
            }else if(list.get(pos).notif_type.equals("3")){
                holder.left_img.setBackgroundResource(R.drawable.p_like_red);
            }

        }


		return convertView;
	}

	/**
	 * Returns the age of a "yyyy-MM-dd kk:mm:ss" time as the largest unit of the time elapsed,
	 * e.g. "2Y", "3d", "now": 23:50 on one day against 00:10 the next gives "20m".
	 */
	public String getDay(String d){
		String return_Value = "";
		// The parser uses the device's default time zone, and the deprecated Date getters below
		// read fields in that same zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
		Date testDate = null;
		try {
			// A time that does not parse shows no age.
			testDate = sdf.parse(d);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		// Holds the sent time only to supply the length of its month for the day borrow below.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(testDate);

		int year_fromServer ;
		int month_fromServer ;
		int date_fromServer ;
		int hour_fromServer ;
		int min_fromServer ;
		// Date.getYear counts from 1900 and getMonth from 0, hence the added 1900 and 1.
		year_fromServer = testDate.getYear() + 1900;
		month_fromServer = testDate.getMonth() + 1;
		date_fromServer = testDate.getDate();
		hour_fromServer = testDate.getHours();
		min_fromServer = testDate.getMinutes();

		Calendar time = Calendar.getInstance();
		// Subtracting the zone offset makes the local fields of the result show UTC wall-clock
		// time, so the sent time is compared as a UTC time. For example, at UTC+9 a local 18:00
		// becomes a Date whose fields read 09:00.
		time.add(Calendar.MILLISECOND, -time.getTimeZone().getOffset(time.getTimeInMillis()));
		Date date = time.getTime();

		int current_year;
		int current_month;
		int current_day ;
		int current_hour;
		int current_min;

		current_year = date.getYear() + 1900;
		current_month = date.getMonth() + 1;
		current_day = date.getDate();
		current_hour = date.getHours();
		current_min = date.getMinutes();

		int result_y;
		int result_m;
		int result_d;
		int result_hour;
		int result_min;


		// These raw differences may be negative; the borrow steps below turn them into elapsed
		// years, months, days, hours and minutes.
		result_y = current_year - year_fromServer;
		result_m = current_month - month_fromServer;
		result_d = current_day - date_fromServer;
		result_hour = current_hour - hour_fromServer;
		result_min = current_min - min_fromServer;

		// a field below zero borrows from the one above, a day the length of the month sent in,
		// so the fields give the time elapsed
		if (result_min < 0) { result_min += 60; result_hour--; }
		if (result_hour < 0) { result_hour += 24; result_d--; }
		if (result_d < 0) { result_d += calendar.getActualMaximum(Calendar.DAY_OF_MONTH); result_m--; }
		if (result_m < 0) { result_m += 12; result_y--; }
		// Example: sent on the 28th at 10:00 of a 31-day month, now the 2nd at 09:00 of the next
		// month. Minutes are 0 and the hour is -1, which becomes 23 and moves the day to -27. The
		// day then becomes 4 and the month 0, so the result is "4d".
		if(result_y > 0 ){
			return_Value = result_y + "Y";

		}else if( result_m > 0){
			return_Value = result_m + "M";

		}else if(result_d > 0){
			return_Value = result_d + "d";

		}else if(result_hour > 0){
			return_Value = result_hour + "h";

		}else if(result_min > 0){
			return_Value = result_min + "m";

		}else{
            // Seconds are not compared: 10:00:59 against 10:01:00 gives "1m", and any time within
            // the same minute gives "now".
            return_Value = "now";

		}

		return return_Value;
	}

}
