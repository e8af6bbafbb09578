/*
 * Binds a list of ChatMember records to chat rows built from member_listitem, recycling each row's
 * views through a ViewHolder stored as the row's tag. getView rebinds every field on each call:
 * Glide loads the avatar, a light gray background marks rows whose read_or_unread is "1", and a
 * star shows only for favourites. getDay turns the record's datetime text into a short age label
 * such as "5m", "3d" or "now". The list given to the constructor is the one the adapter reads
 * from, so the caller's later changes to it show up after the adapter is told the data changed.
 */
package brateto.com.botommenu.chat;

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
import brateto.com.service.ChatMember;

public class MemberListViewAdapter extends BaseAdapter {

    /**
     * Replaced in the constructor by the caller's list, so the empty list made here is only the
     * default.
     */
    ArrayList<ChatMember> list = new ArrayList<ChatMember>();
    int temp_pos;
    int comp = 0;
    float width = 0;
    float height = 0;
    Context mContext;
    LayoutInflater inflater;
    Activity act;

    public MemberListViewAdapter(Activity activity, Context context, ArrayList<ChatMember> listitem) {
        mContext = context;
        act = activity;
        // The inflater comes from the activity, while Glide below uses the separate context
        // argument.
        inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list = listitem;
    }
    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public ChatMember getItem(int position) {
        return list.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is favourite_or_not read as a whole number, so the field must hold digits;
        // a non-numeric string throws NumberFormatException here.
        return new Integer(list.get(position).favourite_or_not);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        temp_pos = position;

        final int pos = position;

        // Views are looked up once per inflated row and cached in the holder, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.member_listitem, parent, false);
            holder = new ViewHolder();
            holder.member_rel = (RelativeLayout)convertView.findViewById(R.id.member_rel);
            holder.left_img = (ImageView)convertView.findViewById(R.id.left_img);
            holder.star_img = (ImageView)convertView.findViewById(R.id.star_img);
            holder.name_txt = (TextView)convertView.findViewById(R.id.name_txt);
            holder.message_txt = (TextView)convertView.findViewById(R.id.message_txt);
            holder.time_txt = (TextView)convertView.findViewById(R.id.time_txt);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is set again on each call, so a recycled row never keeps the previous
        // member's image, text or colours.
        Glide.with(mContext).load(list.get(position).image_url).into(holder.left_img);
        holder.name_txt.setText(list.get(pos).sender_username);
        holder.message_txt.setText(list.get(pos).last_message);
        holder.time_txt.setText(getDay(list.get(pos).datetime));
        // read_or_unread must be non-null, since equals is called on it; only the exact text "1"
        // gives the gray background, and any other value gives white.
        if (list.get(pos).read_or_unread.equals("1"))
        {
            holder.member_rel.setBackgroundColor(Color.rgb(222,222,222));
        }
        else{
            holder.member_rel.setBackgroundColor(Color.WHITE);
        }
        // The star is set to GONE in the else branch because a recycled row may still show the
        // previous member's star.
        if (list.get(pos).favourite_or_not.equals("1"))
        {
            holder.star_img.setVisibility(View.VISIBLE);
            holder.star_img.setBackgroundResource(R.drawable.red_favor);
        }
        else
        {
            holder.star_img.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds the row's child views so getView can reach them through the row tag instead of
     * searching the layout again.
     */
    public class ViewHolder {
        RelativeLayout member_rel;
        ImageView left_img;
        ImageView star_img;
        TextView name_txt;
        TextView message_txt;
        TextView time_txt;
    }

    /**
     * Turns a "yyyy-MM-dd kk:mm:ss" stamp into a short age such as "3d" or "5m". kk means hours
     * 1-24. The time elapsed is counted, its largest unit shown: a stamp late in December read
     * early in January gives minutes or hours.
     */
    public String getDay(String datetime){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        Date testDate  = null;

        try{
            // A string that does not match the pattern shows no age.
            testDate = sdf.parse(datetime);

        }catch(Exception e){
            e.printStackTrace();
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(testDate);
        // Both the parser and these deprecated getters use the default time zone, so the fields
        // read back exactly the digits written in the stamp.
        int year_fromServer = testDate.getYear()+1900;
        int month_fromServer = testDate.getMonth()+1;
        int date_fromServer = testDate.getDate();
        int hour_fromServer = testDate.getHours();
        int min_fromServer = testDate.getMinutes();

        // Current time shifted to UTC
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MILLISECOND, -time.getTimeZone().getOffset(time.getTimeInMillis()));
        Date date = time.getTime();
        int current_year = date.getYear()+1900;
        int current_month = date.getMonth()+1;
        int current_day = date.getDate();
        int current_hour = date.getHours();
        int current_min = date.getMinutes();
        int result_y = current_year - year_fromServer;
        int result_m = current_month - month_fromServer;
        int result_d = current_day - date_fromServer;
        int result_hour = current_hour - hour_fromServer;
        int result_min = current_min - min_fromServer;
        String return_Value="";
        // A stamp in the same minute leaves every difference at zero, and no branch below replaces
        // "now".
        return_Value = "now";
        // a field below zero borrows from the one above, a day the length of the month sent in,
        // so the fields give the time elapsed
        if (result_min < 0) { result_min += 60; result_hour--; }
        if (result_hour < 0) { result_hour += 24; result_d--; }
        if (result_d < 0) { result_d += calendar.getActualMaximum(Calendar.DAY_OF_MONTH); result_m--; }
        if (result_m < 0) { result_m += 12; result_y--; }
        // Only the largest nonzero unit is shown, so 1 month and 20 days gives "1M".
        if (result_y > 0) {
            return_Value = result_y + "Y";
        } else if (result_m > 0) {
            return_Value = result_m + "M";
        } else if (result_d > 0) {
            return_Value = result_d + "d";
        }
        else if (result_hour > 0) {
            return_Value = result_hour + "h";
        }
        else if (result_min > 0) {
            return_Value = result_min + "m";
        }
        return return_Value;
    }

}
