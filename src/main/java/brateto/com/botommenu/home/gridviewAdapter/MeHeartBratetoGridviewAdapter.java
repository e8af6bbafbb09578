/*
 * Shows a list of ImageFromServer posts in grid cells inflated from R.layout.gridview_item, each
 * with photo, description, reply and heart counts, an age string and a like icon. getView recycles
 * a cell via the ViewHolder in its tag, collapses second_menu_rel and binds the current row.
 * getDay derives the age text by comparing the post's year, month, day, hour and minute with the
 * current UTC time and keeping the largest field that moved forward.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.sephiroth.android.library.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import brateto.com.R;
import brateto.com.service.ImageFromServer;

public class MeHeartBratetoGridviewAdapter extends BaseAdapter {

	private ArrayList<ImageFromServer> data = new ArrayList<ImageFromServer>();

	private LayoutInflater infalter;
	private Context mContext;
	private boolean isActionMultiplePick;
	ImageLoader imageLoader;
	DisplayImageOptions defaultOptions;
	DisplayImageOptions options;

	public MeHeartBratetoGridviewAdapter(Context c,ArrayList<ImageFromServer> imglist) {
		infalter = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = c;
		this.data = imglist;
		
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only a fresh cell is inflated and has its children looked up. Recycled cells take the
		// cached ViewHolder from their tag instead.
		if (convertView == null) {
			convertView = infalter.inflate(R.layout.gridview_item,
					null);
			holder = new ViewHolder();
			holder.second_menu_rel = (RelativeLayout) convertView.findViewById(R.id.second_menu_rel);
			holder.imgQueue = (ImageView) convertView.findViewById(R.id.imgQueue);
			holder.c_like_img = (ImageView) convertView.findViewById(R.id.c_like_img);
			holder.gender_img = (ImageView) convertView.findViewById(R.id.gender_img);
			holder.center_txt=(TextView)convertView.findViewById(R.id.center_txt);
			holder.reply_txt=(TextView)convertView.findViewById(R.id.reply_txt);
			holder.like_txt=(TextView)convertView.findViewById(R.id.like_txt);
			holder.time_txt=(TextView)convertView.findViewById(R.id.time_txt);
			holder.count_txt=(TextView)convertView.findViewById(R.id.count_txt);
			Typeface type = Typeface.createFromAsset(mContext.getAssets(),"fonts/futuraextended.ttf");  
			holder.center_txt.setTypeface(type);
			
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.imgQueue.setTag(position);
		holder.center_txt.setTag(position);
		holder.reply_txt.setTag(position);
		holder.like_txt.setTag(position);
		holder.time_txt.setTag(position);
		
		// Collapsed on every bind, so a recycled cell never shows this menu either.
		holder.second_menu_rel.setVisibility(View.GONE);
		
		
		String url=data.get(position).image_url;

		holder.center_txt.setText(data.get(position).description_text);
		holder.reply_txt.setText(data.get(position).get_reply_number);
		holder.like_txt.setText(data.get(position).get_heart_number);
		String d=getDay(data.get(position).post_datetime);
		holder.time_txt.setText(d);
		
		// Calling equals on is_heart requires it to be non-null. Values other than "1" fall back
		// to c_like.
		if(data.get(position).is_heart.equals("1"))
		{

			holder.c_like_img.setBackgroundResource(R.drawable.p_like_red);
		}else{
			holder.c_like_img.setBackgroundResource(R.drawable.c_like);
		}
		
		// Picasso fetches the URL off the main thread and sets the bitmap on imgQueue when it
		// arrives.
		Picasso.with(mContext)
		.load(url)
		.into(holder.imgQueue);

		return convertView;

	}

	/**
	 * Child views of one cell, kept in the cell's tag so binding skips findViewById.
	 */
	public class ViewHolder {
		ImageView imgQueue;
		ImageView c_like_img,gender_img;
		RelativeLayout second_menu_rel,gender_rel;
		TextView count_txt,like_txt,reply_txt,time_txt,center_txt;
		
	}

	
	/**
	 * Turns a "yyyy-MM-dd kk:mm:ss" timestamp into a short age. Only the largest field that moved
	 * forward counts; a post from December read in January gives days, not "1Y".
	 */
	public String getDay(String d)
	{
		
		
		 // Parsing happens in the default zone. Any failure, including null, is printed and
		 // returns "", so the cell shows no age.
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
		    Date testDate = null;
		    try {
		        testDate = sdf.parse(d);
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
		    
		    // Used only in the one-month case, where every month counts as 30 days.
		    int totoal_month_day=30;
		    
		    
		    // shift the current time to UTC
		    Calendar time = Calendar.getInstance();
		    time.add(Calendar.MILLISECOND, -time.getTimeZone().getOffset(time.getTimeInMillis()));
		    
		    
		    
		    // Fields of the shifted instant give UTC wall-clock values for the field-by-field
		    // subtraction below.
		    Date date = time.getTime();
		    int current_year = date.getYear()+1900;
		    int current_month = date.getMonth()+1;
		    int current_day = date.getDate();
		    int current_hour = date.getHours();
		    int current_min = date.getMinutes();


		    int result_y;
		    int result_m;
		    int result_d;
		    int result_hour;
		    int result_min;
		    
		    int rest_day;

		    
		    result_y=current_year-year_fromServer;
		    result_m=current_month-month_fromServer;
		    result_d=current_day-date_fromServer;
		    result_hour=current_hour-hour_fromServer;
		    result_min=current_min-min_fromServer;

		   String return_Value="now";
		    // a later month of the year before borrows the year: December to January is one month
		    if (result_m < 0) { result_m += 12; result_y--; }
		    // Example of the borrow: month 10 of one year read in month 1 of the next gives
		    // -9+12=3 and result_y 0, so "3M".
		    if(result_y>0){
		    	return_Value=result_y+"Y";
		    	
		    }else if(result_m>0){
		    	// One month apart, days left in the posting month (30 minus its day) plus today's
		    	// day pick the text. Day 28 to day 2 is 2+2=4, so "4d". Day 5 to day 28 is
		    	// 25+28=53>30, so "1M".
		    	if(result_m==1)
		    	{
		    		rest_day=totoal_month_day-date_fromServer;
		    		Log.d("rest_day",Integer.toString(rest_day));
		    		Log.d("date_fromServer",Integer.toString(date_fromServer));
		    		int twopern_month_day=rest_day+current_day;
		    		if(twopern_month_day>30)
		    		{
		    			return_Value=result_m+"M";
		    		}else{
		    			rest_day+=current_day;
		    			return_Value=rest_day+"d";
		    		}
		    	}else if(result_m>1){
		    		return_Value=result_m+"M";
		    	}
		    	
		    }
			   else if(result_d>0){
			    	// Reached when year and month give nothing. Units compare one field each, so
			    	// 10:05 read at 10:30 is "25m" and 14:50 read at 16:10 is "2h". Zero or
			    	// negative differences move on to the next unit.
			    	return_Value=result_d+"d";
			    	
			    }else if(result_hour>0)
			    {
			    	return_Value=result_hour+"h";
			    }
			    else if(result_min>0)
			    {
			    	return_Value=result_min+"m";
			    }
			    
		    return return_Value;
		
		
		
	}

}
