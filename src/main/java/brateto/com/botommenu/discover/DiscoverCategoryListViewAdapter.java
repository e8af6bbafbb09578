/*
 * Shows each CategoryInfo's name in a row inflated from discover_categorylistview, with a
 * ViewHolder kept in the row tag so recycled rows skip view lookups. The category button gets a
 * new random colour on every getView call, so a row's colour changes whenever it is bound again,
 * for example while scrolling.
 */
package brateto.com.botommenu.discover;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

import brateto.com.R;
import brateto.com.service.CategoryInfo;

public class DiscoverCategoryListViewAdapter extends BaseAdapter {

    ArrayList<CategoryInfo> list = new ArrayList<CategoryInfo>();
    int temp_pos;
    int comp = 0;
    float width = 0;
    float height = 0;
    Context mContext;
    LayoutInflater inflater;
    Activity act;

    public DiscoverCategoryListViewAdapter(Activity activity, Context context, ArrayList<CategoryInfo> listitem) {
        mContext = context;
        act = activity;
        inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The adapter reads the caller's list directly, so items added to it appear once the
        // adapter is told its data changed.
        list = listitem;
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
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        temp_pos = position;

        final int pos = position;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.discover_categorylistview, parent, false);
            holder = new ViewHolder();

            holder.category_btn = (TextView)convertView.findViewById(R.id.category_btn);
            holder.category_name_txt = (TextView)convertView.findViewById(R.id.category_name_txt);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // nextInt(255) returns 0 to 254, so each colour channel stays below 255, and a new Random
        // is made on every bind.
        Random random = new Random();
        int r = random.nextInt(255);
        int g = random.nextInt(255);
        int b = random.nextInt(255);
        holder.category_btn.setBackgroundColor(Color.rgb(r,g,b));
        // Only the name is bound; the position is also the item id, as getItemId shows.
        holder.category_name_txt.setText(list.get(pos).name);


        return convertView;
    }
    public class ViewHolder {
        TextView category_btn;
        TextView category_name_txt;

    }
}
