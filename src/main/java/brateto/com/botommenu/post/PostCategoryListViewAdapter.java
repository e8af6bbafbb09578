/*
 * Lists category names, showing in red the one whose id equals the post category number stored
 * through AppInfo and showing the rest in black. The stored number is read on every bind, so the
 * highlight follows the latest saved choice whenever rows are redrawn. Recycled rows keep their
 * name view in a ViewHolder held in the view's tag.
 */
package brateto.com.botommenu.post;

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

import java.util.ArrayList;

import brateto.com.R;
import brateto.com.service.AppInfo;
import brateto.com.service.CategoryInfo;

public class PostCategoryListViewAdapter extends BaseAdapter{
    public class ViewHolder {
        ImageView left_img ;
        TextView name_txt;
        RelativeLayout member_rel;
    }
    ArrayList<CategoryInfo> list = new ArrayList<CategoryInfo>();
    Context mContext;
    LayoutInflater inflater;
    AppInfo info;
    Activity act;
    int temp_pos;

    int comp =0;
    float width = 0;
    float height = 0;

    public PostCategoryListViewAdapter(Activity activity, Context context, ArrayList<CategoryInfo> listitem){
        this.mContext = context;
        this.act = activity;
        this.inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = listitem;
        // Created once and reused by every getView call to read the stored category number.
        this.info = new AppInfo(act);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CategoryInfo getItem(int position) {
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
            convertView = inflater.inflate(R.layout.postcategoylistitem, parent, false);
            holder = new ViewHolder();

            holder.name_txt = (TextView)convertView.findViewById(R.id.name_txt);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Highlight the category that is currently chosen for the post
        String number = info.GetPostCategoryNumber();
        // Comparing this way gives false when the stored number is null, but an entry with a null
        // id would throw a NullPointerException.
        if(list.get(pos).id.equals(number)){
            // Both branches set a colour, so a recycled row never keeps the red of a previously
            // highlighted category.
            holder.name_txt.setTextColor(Color.RED);
        }else{
            holder.name_txt.setTextColor(Color.BLACK);
        }
        holder.name_txt.setText(list.get(pos).name);

        return convertView;
    }
}
