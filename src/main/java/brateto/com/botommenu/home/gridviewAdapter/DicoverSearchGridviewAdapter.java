/*
 * Binds a list of ImageFromServer posts to grid cells. Each cell shows the image through Picasso,
 * the description in a bundled font, the reply and heart counts, a heart icon chosen by is_heart,
 * and the post's age from getDay. Cells are recycled through a ViewHolder kept in the view's tag.
 * The list is held by reference, so the caller's changes appear after notifyDataSetChanged.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import brateto.com.R;
import brateto.com.service.ImageFromServer;

public class DicoverSearchGridviewAdapter extends BaseAdapter {
    /**
     * The empty list is replaced by the constructor's argument.
     */
    private ArrayList<ImageFromServer> data=new ArrayList();
    private LayoutInflater infalter;
    private Context mContext;
    private boolean isActionMultiplePick;

    public DicoverSearchGridviewAdapter(Context c,ArrayList<ImageFromServer> imglist) {
        infalter=(LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext=c;
        this.data=imglist;
    }
    @Override
    public int getCount() {
        return data.size();
    }
    @Override
    public ImageFromServer  getItem(int position) {
        return data.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        final ViewHolder holder;
        // Only a newly inflated cell gets a holder and loads the typeface; a recycled cell reuses
        // both through its tag.
        if (convertView == null)
        {
            convertView = infalter.inflate(R.layout.gridview_item, null);
            holder = new ViewHolder();
            holder.second_menu_rel = (RelativeLayout) convertView
                    .findViewById(R.id.second_menu_rel);
            holder.imgQueue = (ImageView) convertView.findViewById(R.id.imgQueue);
            holder.c_like_img = (ImageView) convertView.findViewById(R.id.c_like_img);
            holder.gender_img = (ImageView) convertView.findViewById(R.id.gender_img);
            holder.center_txt = (TextView) convertView.findViewById(R.id.center_txt);
            holder.reply_txt = (TextView) convertView.findViewById(R.id.reply_txt);
            holder.like_txt = (TextView) convertView.findViewById(R.id.like_txt);
            holder.time_txt = (TextView) convertView.findViewById(R.id.time_txt);
            holder.count_txt = (TextView) convertView.findViewById(R.id.count_txt);

            Typeface type = Typeface.createFromAsset(mContext.getAssets(), "fonts/futuraextended.ttf");
            holder.center_txt.setTypeface(type);
            convertView.setTag(holder);
        }
        else
        {
            // get layout from tag
            holder = (ViewHolder) convertView.getTag();
        }

        // These tags are rewritten on every bind, so a recycled cell's views report the position
        // it shows now.
        holder.imgQueue.setTag(position);
        holder.center_txt.setTag(position);
        holder.reply_txt.setTag(position);
        holder.like_txt.setTag(position);
        holder.time_txt.setTag(position);
        // The menu is hidden on every bind, including for recycled cells.
        holder.second_menu_rel.setVisibility(View.GONE);
        String url=data.get(position).image_url;
        holder.center_txt.setText(data.get(position).description_text);
        holder.reply_txt.setText(data.get(position).get_reply_number);
        holder.like_txt.setText(data.get(position).get_heart_number);
        String d=getDay(data.get(position).post_datetime);
        holder.time_txt.setText(d);
        // is_heart must be non-null. "1" shows the red icon, and any other value shows the plain
        // one.
        if(data.get(position).is_heart.equals("1")){
            holder.c_like_img.setBackgroundResource(R.drawable.p_like_red);
        }else{
            holder.c_like_img.setBackgroundResource(R.drawable.c_like);
        }

        // Picasso replaces any earlier load into the same ImageView, so a recycled cell keeps the
        // image for its current position.
        Picasso.with(mContext).load(url).into(holder.imgQueue);
        return convertView;
    }

    public class ViewHolder
    {
        RelativeLayout gender_rel,second_menu_rel;
        TextView center_txt,reply_txt,like_txt,time_txt,count_txt;
        ImageView imgQueue,c_like_img,gender_img;
    }

    /**
     * Turns a "yyyy-MM-dd kk:mm:ss" timestamp into a short age such as "3d" or "2h". A string that
     * does not parse gives "". Units are compared field by field from years down to minutes: each
     * one is checked only when every larger difference is zero or less, and the first positive one
     * decides the result.
     */
    public String getDay(String d){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");

        Date testDate = null;
        try
        {
            testDate = sdf.parse(d); //get Date from String
        }
        catch(Exception ex){
            ex.printStackTrace();
            return "";
        }
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(testDate);

        // Date's getters give fields in the default zone, with a 1900 year offset and zero-based
        // months, so both are corrected.
        int year_fromServer=testDate.getYear()+1900;
        int month_fromServer=testDate.getMonth()+1;
        int date_fromServer=testDate.getDate();
        int hour_fromServer=testDate.getHours();
        int min_fromServer=testDate.getMinutes();


        int totoal_month_day=30;


        Calendar time = Calendar.getInstance();
        // Subtracting the zone's offset shifts the current instant so that its fields read as the
        // wall clock at offset zero.
        time.add(Calendar.MILLISECOND, -time.getTimeZone().getOffset(time.getTimeInMillis()));
        Date date = time.getTime();
        int current_year=date.getYear()+1900;
        int current_month=date.getMonth()+1;
        int current_day=date.getDate();
        int current_hour=date.getHours();
        int current_min=date.getMinutes();

        int result_y=(current_year- year_fromServer);
        int result_m=(current_month- month_fromServer);
        int result_d=(current_day-date_fromServer);
        int result_hour=(current_hour-hour_fromServer);
        int result_min=(current_min-min_fromServer);

        // "now" remains when no difference is positive, which includes timestamps in the future.
        String return_Value="now";
        // a later month of the year before borrows the year: December to January is one month
        if (result_m < 0) { result_m += 12; result_y--; }
        if(result_y>0){
            return_Value= Integer.toString(result_y)+"Y";
        }else if(result_m>0){
            // For one month apart, days are counted as if every month had 30. For example, a post
            // on day 5 viewed on day 2 of the next month gives rest_day = 25, and 25 + 2 = 27, so
            // the result is "27d".
            if(result_m==1)
            {
                int rest_day = totoal_month_day - date_fromServer;
                Log.d("rest_day", Integer.toString(rest_day));
                Log.d("date_fromServer", Integer.toString(date_fromServer));
                // A total over 30 days falls back to "1M".
                if (rest_day + current_day > 30) {
                    return_Value = Integer.toString(result_m) + "M";
                } else {
                    rest_day = rest_day + current_day;
                    return_Value = Integer.toString(rest_day) + "d";
                }
            }else if(result_m>1){
                return_Value= Integer.toString(result_m)+"M";
            }

        }else if(result_d>0){
            // Reached only when the year and month differences are both zero or less.
            return_Value= Integer.toString(result_d)+"d";
        }else if(result_hour>0){
            return_Value= Integer.toString(result_hour)+"h";
        }else if(result_min>0){
            return_Value= Integer.toString(result_min)+"m";
        }

        return return_Value;
    }

}
