/*
 * Binds a list of ImageFromServer posts to grid cells inflated from R.layout.gridview_item. Each
 * cell shows the photo, description, reply and heart counts, a short age, a like icon, a gender
 * icon and how often the viewer has met the poster. The grid calls getCount, getItem and getView.
 * getView reuses a cell through its ViewHolder tag and rewrites each text and icon it shows, and
 * it calls getDay to turn post_datetime into text such as "3d" or "2h". getDistance formats the
 * span from Global.lat/Global.lnt to a post in metres or kilometres.
 */
package brateto.com.botommenu.home.gridviewAdapter;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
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
import brateto.com.service.Global;
import brateto.com.service.ImageFromServer;

public class HaveMetGridviewAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this with the caller's own list, not a copy, so later edits to that
	 * list show once notifyDataSetChanged is called.
	 */
	private ArrayList<ImageFromServer> data = new ArrayList<ImageFromServer>();

	private LayoutInflater infalter;
	private Context mContext;
	private boolean isActionMultiplePick;
	ImageLoader imageLoader;
	DisplayImageOptions defaultOptions;
	DisplayImageOptions options;

	public HaveMetGridviewAdapter(Context c,ArrayList<ImageFromServer> imglist) {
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

		// With no cell to recycle, one is inflated and its children are looked up once into a
		// ViewHolder kept as the cell's tag. Inflating with a null parent drops the root's layout_
		// parameters.
		if (convertView == null) {
			convertView = infalter.inflate(R.layout.gridview_item,
					null);
			holder = new ViewHolder();
			holder.imgQueue = (ImageView) convertView.findViewById(R.id.imgQueue);
			holder.c_like_img = (ImageView) convertView.findViewById(R.id.c_like_img);
			holder.gender_img = (ImageView) convertView.findViewById(R.id.gender_img);
			holder.count_txt = (TextView) convertView.findViewById(R.id.count_txt);
			holder.center_txt=(TextView)convertView.findViewById(R.id.center_txt);
			holder.reply_txt=(TextView)convertView.findViewById(R.id.reply_txt);
			holder.like_txt=(TextView)convertView.findViewById(R.id.like_txt);
			holder.time_txt=(TextView)convertView.findViewById(R.id.time_txt);
			Typeface type = Typeface.createFromAsset(mContext.getAssets(),"fonts/futuraextended.ttf");  
			holder.center_txt.setTypeface(type);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Tags are rewritten on every bind so a recycled cell never keeps the index of the row it
		// showed before.
		holder.imgQueue.setTag(position);
		holder.center_txt.setTag(position);
		holder.reply_txt.setTag(position);
		holder.like_txt.setTag(position);
		holder.time_txt.setTag(position);
		holder.count_txt.setTag(position);
		
		String url=data.get(position).image_url;

		holder.center_txt.setText(data.get(position).description_text);
		holder.reply_txt.setText(data.get(position).get_reply_number);
		holder.like_txt.setText(data.get(position).get_heart_number);
		String d=getDay(data.get(position).post_datetime);
		holder.time_txt.setText(d);
		
		// is_heart, num_of_met and sex must be non-null because equals is called on each. Any
		// is_heart other than "1" shows the plain icon.
		if(data.get(position).is_heart.equals("1"))
		{

			holder.c_like_img.setBackgroundResource(R.drawable.p_like_red);
		}else{
			holder.c_like_img.setBackgroundResource(R.drawable.c_like);
		}
		
		// Only the exact string "1" takes the singular: "1" gives "You have met 1 time", while "2"
		// or "0" end in "times".
		if(data.get(position).num_of_met.equals("1"))
		{
			holder.count_txt.setText("You have met "+data.get(position).num_of_met+" time");
		}else{
			holder.count_txt.setText("You have met "+data.get(position).num_of_met+" times");
		}
		
		
		// An empty or unknown sex clears the background a recycled cell may carry. Otherwise "3"
		// sets icon_gender, "1" icon_male and "2" icon_female as background.
		if(data.get(position).sex.equals(""))
		{
			holder.gender_img.setBackgroundResource(0);
		}else{
			
			if(data.get(position).sex.equals("3"))
			holder.gender_img.setBackgroundResource(R.drawable.icon_gender);
			
			else if(data.get(position).sex.equals("1"))
			holder.gender_img.setBackgroundResource(R.drawable.icon_male);
			
			else if(data.get(position).sex.equals("2"))
			holder.gender_img.setBackgroundResource(R.drawable.icon_female);
			
			else
			holder.gender_img.setBackgroundResource(0);
			
		}
		
		Picasso.with(mContext)
		.load(url)
		.into(holder.imgQueue);

		return convertView;

	}

	public class ViewHolder {
		ImageView imgQueue;
		ImageView c_like_img,gender_img;
		RelativeLayout second_menu_rel,gender_rel;
		TextView count_txt,like_txt,reply_txt,time_txt,center_txt;
		
	}

	
	/**
	 * Turns a "yyyy-MM-dd kk:mm:ss" timestamp (kk is hour 1-24) into a short age. Only the largest
	 * field that moved forward counts. For example, Y beats M, and M beats d, h and m. A post from
	 * December read in January gives days, not "1Y".
	 */
	public String getDay(String d)
	{
		
		
		 // The string is parsed in the device's default time zone. A null, empty or mismatched
		 // string reaches the catch, and the cell shows an empty age.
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

		    // Date's getters return the year minus 1900 and a 0-based month, hence +1900 and +1.
		    // The results are the fields as written in the string.
		    int year_fromServer = testDate.getYear()+1900;
		    int month_fromServer = testDate.getMonth()+1;
		    int date_fromServer = testDate.getDate();
		    int hour_fromServer = testDate.getHours();
		    int min_fromServer = testDate.getMinutes();
		    
		    int totoal_month_day=30;
		    
		    
		    // shift the current time to UTC
		    Calendar time = Calendar.getInstance();
		    time.add(Calendar.MILLISECOND, -time.getTimeZone().getOffset(time.getTimeInMillis()));
		    
		    
		    
		    // Read in the default zone, the shifted instant yields UTC wall-clock fields, which
		    // are then compared field by field with the server's.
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
		    // Example: a post from month 11 read in month 2 of the next year gives result_m -9,
		    // which becomes 3, and result_y drops to 0, so the text is "3M".
		    if(result_y>0){
		    	return_Value=result_y+"Y";
		    	
		    }else if(result_m>0){
		    	// Exactly one month apart, the days left in the posting month (30 minus its day)
		    	// plus today's day decide the text. Posted day 28, read day 2: 2+2=4, so "4d".
		    	// Posted day 5, read day 28: 25+28=53>30, so "1M".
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
			    	// Reached only when neither year nor month counts. Day, hour and minute each
			    	// compare one field alone: 14:50 read at 16:10 gives "2h", and 10:05 read at
			    	// 10:30 gives "25m". A zero or negative field falls through to the next.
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
	
	
	/**
	 * A post_loc_lat of exactly "0" yields "unknown". Otherwise both post coordinates are parsed
	 * as doubles, and distanceTo measures metres from the Global position.
	 */
	private String getDistance(ImageFromServer info)
	{
		
		Location loc1=new Location("");
		loc1.setLatitude(Global.lat);
		loc1.setLongitude(Global.lnt);
		
		Location loc2=new Location("");
		String distance;
		
		if(!(info.post_loc_lat.equals("0")))
		{
			loc2.setLatitude(new Double(info.post_loc_lat));;
			loc2.setLongitude(new Double(info.post_loc_long));;
			float dis=loc1.distanceTo(loc2);
			// From 1000 m up the value is shown in km: 1534.2 gives "1.53km", while 850 gives
			// "850.00m". String.format follows the default locale, so the separator may be a
			// comma.
			if(dis >= 1000)
			{
				
				dis = dis/1000;
				String dis_s = String.format("%.02f", dis);
				distance=dis_s+"km";
						
			}else{
				
				String dis_s = String.format("%.02f", dis);
				distance=dis_s+"m";
				
			}
			
		}else{
			distance="unknown";
		}

		return distance;
		
		
	}

}
