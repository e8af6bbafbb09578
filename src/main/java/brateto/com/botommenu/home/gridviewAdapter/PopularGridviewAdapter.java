/*
 * Fills a grid with rows built from a list of ImageFromServer records. getView inflates or
 * recycles a gridview_item row, hides its second menu, and writes in the description, reply count
 * and heart count. It also sets an age label from getDay and picks a like icon from is_heart.
 * Finally it has Picasso load the image URL into the row. getDay reads the timestamp's calendar
 * fields and compares them with the current time shifted to UTC. Positions index straight into the
 * list passed to the constructor, which the adapter shares with the caller.
 */
package brateto.com.botommenu.home.gridviewAdapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.sephiroth.android.library.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import brateto.com.R;
import brateto.com.service.ImageFromServer;

public class PopularGridviewAdapter extends BaseAdapter {

    private ArrayList<ImageFromServer> data = new ArrayList<ImageFromServer>();
    private LayoutInflater infalter;
    private Context mContext;

    private boolean isActionMultiplePick;

    /**
     * The list is shared with the caller, not copied, so anything the caller adds later is counted
     * by getCount.
     */
    public PopularGridviewAdapter(Context c, ArrayList<ImageFromServer> imglist) {
        infalter = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = c;
        data = imglist;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ImageFromServer getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // A new row is inflated only when none is offered for reuse, and its child lookups are
        // done once and stored in the tag; later binds of that row read the holder back from the
        // tag.
        if (convertView == null) {
            convertView = infalter.inflate(R.layout.gridview_item, null);
            holder = new ViewHolder();
            holder.second_menu_rel = (RelativeLayout) convertView.findViewById(R.id.second_menu_rel);
            holder.imgQueue = (ImageView) convertView.findViewById(R.id.imgQueue);
            holder.c_like_img = (ImageView) convertView.findViewById(R.id.c_like_img);
            holder.gender_img = (ImageView) convertView.findViewById(R.id.gender_img);
            holder.center_txt = (TextView) convertView.findViewById(R.id.center_txt);
            holder.reply_txt = (TextView) convertView.findViewById(R.id.reply_txt);
            holder.like_txt = (TextView) convertView.findViewById(R.id.like_txt);
            holder.time_txt = (TextView) convertView.findViewById(R.id.time_txt);
            holder.count_txt = (TextView) convertView.findViewById(R.id.count_txt);

            // The typeface is created once per inflated row, not on each bind.
            Typeface type = Typeface.createFromAsset(mContext.getAssets(), "fonts/futuraextended.ttf");
            holder.center_txt.setTypeface(type);

            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Positions are rewritten on each bind, so a reused view never keeps the position of the
        // item it showed before.
        holder.imgQueue.setTag(new Integer(position));
        holder.center_txt.setTag(new Integer(position));
        holder.reply_txt.setTag(new Integer(position));
        holder.like_txt.setTag(new Integer(position));
        holder.time_txt.setTag(new Integer(position));

        holder.second_menu_rel.setVisibility(View.GONE);

        holder.center_txt.setText(data.get(position).description_text);
        holder.reply_txt.setText(data.get(position).get_reply_number);
        holder.like_txt.setText(data.get(position).get_heart_number);

        String d = data.get(position).post_datetime;
        // An empty label comes back when the timestamp cannot be parsed.
        d = getDay(d);
        holder.time_txt.setText(d);


        // Both branches set a drawable, so a reused row never keeps the red icon from its previous
        // item; only "1" counts as liked.
        if (data.get(position).is_heart.equals("1")){
            holder.c_like_img.setBackgroundResource(R.drawable.p_like_red);

        }
        else {
            holder.c_like_img.setBackgroundResource(R.drawable.c_like);
        }

        final String url = data.get(position).image_url;

        Picasso.with(mContext).load(url).into(holder.imgQueue);

        return convertView;
    }

    /**
     * Returns how long ago a "yyyy-MM-dd kk:mm:ss" timestamp was, as a number followed by Y, M, d,
     * h or m, or "now" when no unit is ahead; parse errors give "".
     */
    public String getDay(String d){
        DateFormat formatter ;

        // The text is parsed in the default zone, and the getters read it back in that same zone,
        // so the fields equal the text's digits.
        formatter = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        Date testDate = null;
        try {
            testDate = formatter.parse(d);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(testDate);

        int year_fromServer = testDate.getYear()+1900;
        int month_fromServer = testDate.getMonth()+1;
        int date_fromServer = testDate.getDate();
        int hour_fromServer = testDate.getHours();
        int min_fromServer = testDate.getMinutes();
        int totoal_month_day = 30;

        // current time shifted by the local zone offset to UTC
        Calendar calendar1 = Calendar.getInstance();
        calendar1.add(Calendar.MILLISECOND, -calendar1.getTimeZone().getOffset(calendar1.getTimeInMillis()));
        Date date = calendar1.getTime();

        int current_year = date.getYear() + 1900;
        int current_month = date.getMonth() + 1;
        int current_day = date.getDate();
        int current_hour = date.getHours();
        int current_min = date.getMinutes();


        // Fields are subtracted one by one, and only the month carries into the year; a timestamp
        // later than now leaves every difference non-positive, so "now" comes back.
        int result_y = current_year - year_fromServer;
        int result_m = current_month - month_fromServer;
        int result_d = current_day - date_fromServer;
        int result_hour = current_hour - hour_fromServer;
        int result_min = current_min - min_fromServer;

        String return_Value = "now";


        // a later month of the year before borrows the year: December to January is one month
        if (result_m < 0) { result_m += 12; result_y--; }
        // Checks run from years down to minutes and stop at the first positive one: posted in
        // month 3 of last year, now month 5, gives "1Y"; posted in month 5 of last year, now month
        // 3, borrows to 10 months and gives "10M".
        if (result_y > 0){
            return_Value = String.valueOf(result_y)+"Y";
        }

        else if (result_m > 0){
            // With a one-month gap, the days left in a 30-day month plus today's day decide the
            // label: posted day 28, now day 4 gives 2 + 4 = 6, so "6d"; a sum over 30 gives "1M".
            if (result_m == 1){
                int rest_day = totoal_month_day - date_fromServer;
                Log.d("rest_day",Integer.toString(rest_day));
                Log.d("date_fromServer",Integer.toString(date_fromServer));
                if (rest_day + current_day > 30){
                    return_Value = String.valueOf(result_m)+"M";
                }

                else {
                    rest_day = rest_day + current_day;
                    return_Value = String.valueOf(rest_day)+"d";
                }
            }

            else if (result_m > 1) {
                return_Value = String.valueOf(result_m)+"M";
            }
        }

        else if (result_d > 0){
            return_Value = String.valueOf(result_d)+"d";
        }

        else if (result_hour > 0){
            return_Value = String.valueOf(result_hour)+"h";
        }

        else if (result_min > 0){
            return_Value = String.valueOf(result_min)+"m";
        }

        return return_Value;
    }
    /**
     * Keeps a row's child views so a recycled row is bound without looking them up again.
     */
    public class ViewHolder{
        RelativeLayout second_menu_rel;
        RelativeLayout gender_rel;
        ImageView imgQueue;
        ImageView c_like_img;
        TextView center_txt;
        ImageView gender_img;
        TextView reply_txt;
        TextView like_txt;
        TextView time_txt;
        TextView count_txt;
    }

}
