/*
 * Shows a list of CategoryInfo rows, each with its name, its count and a colour bar. The row whose
 * id equals the group number stored in AppInfo is drawn in red, and every other row in black.
 * Inflated rows are reused, and a ViewHolder kept in each row's tag saves looking up its views
 * again.
 */
package brateto.com.botommenu.home.group;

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
import java.util.Random;

import brateto.com.R;
import brateto.com.service.AppInfo;
import brateto.com.service.CategoryInfo;

public class CategoryListViewAdapter extends BaseAdapter {

    ArrayList<CategoryInfo> list = new ArrayList<>();
    int comp = 0;
    float width = 0;
    float height = 0;
    Context mContext;
    Activity act;
    LayoutInflater inflater;
    int temp_pos;

    public CategoryListViewAdapter(Activity activity, Context context,
                                   ArrayList<CategoryInfo> listitem) {
        this.mContext = context;
        this.act = activity;
        inflater = (LayoutInflater) act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.list = listitem;
    }

    /**
     * Holds the views looked up once when a row is inflated; getView fills name_txt, line_color
     * and count_txt.
     */
    public class ViewHolder {
        TextView name_txt;
        TextView count_txt;
        TextView line_color;
        RelativeLayout member_rel;
        ImageView left_img;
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
        final int pos = position;
        temp_pos = pos;
        final ViewHolder holder;
        // A null convertView means no row is free for reuse, so one is inflated and its holder is
        // stored as the tag; a recycled row gives its holder back through getTag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.categoylistitem, parent, false);
            holder = new ViewHolder();
            holder.name_txt = (TextView) convertView.findViewById(R.id.name_txt);
            holder.line_color = (TextView) convertView.findViewById(R.id.line_color);
            holder.count_txt = (TextView) convertView.findViewById(R.id.count_txt);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder)convertView.getTag();
        }
        holder.name_txt.setText(list.get(pos).name);

        // A new colour is drawn on every getView call, so a row's bar changes each time it is
        // redrawn; nextInt(255) gives each channel a value from 0 to 254.
        Random random = new Random();
        int r = random.nextInt(255);
        int g = random.nextInt(255);
        int b = random.nextInt(255);
        holder.line_color.setBackgroundColor(Color.rgb(r, g, b));
        holder.count_txt.setText(list.get(pos).count);

        AppInfo in = new AppInfo(act);
        // Both branches set the colour because a recycled row keeps the red text from the row it
        // showed before.
        if(list.get(pos).id.equals(in.GetGroupNumber())) {
            holder.name_txt.setTextColor(Color.RED);
        } else {
            holder.name_txt.setTextColor(Color.BLACK);
        }
        return convertView;
    }
}
