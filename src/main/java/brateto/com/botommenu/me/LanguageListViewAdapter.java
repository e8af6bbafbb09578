/*
 * Binds a list of LanguageTranslate entries to rows showing each language's name and code, with a
 * grey background for the selected entry and white for the others. A tap on a row makes that
 * language the target. It sets Global.target_lang, saves the name and code through AppInfo, marks
 * only that position selected in Global.languageTranslatesList and redraws the list. The highlight
 * is read from the adapter's own list, but the click writes to the global list by position. The
 * highlight therefore follows the tap only when both lists hold the same entries in the same
 * order.
 */
package brateto.com.botommenu.me;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import brateto.com.R;
import brateto.com.service.AppInfo;
import brateto.com.service.Global;
import brateto.com.service.LanguageTranslate;

public class LanguageListViewAdapter extends BaseAdapter {
    public class ViewHolder {
        TextView langauge_txt;
        TextView langauge_code_txt;
        RelativeLayout sel_rel;
    }
    /**
     * The constructor replaces this with the caller's list reference, so later changes to that
     * list show here after notifyDataSetChanged.
     */
    ArrayList<LanguageTranslate> list = new ArrayList<LanguageTranslate>();
    Context mContext;
    LayoutInflater inflater;
    Activity act;
    int temp_pos;

    int comp =0;
    float width = 0;
    float height = 0;

    public LanguageListViewAdapter(Activity activity, Context context, ArrayList<LanguageTranslate> listitem){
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
    public LanguageTranslate getItem(int position) {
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
        // A new row is inflated only when there is no recycled view; a recycled row gets its views
        // back from the holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.language_listviewitem, parent, false);
            holder = new ViewHolder();
            holder.sel_rel = (RelativeLayout)convertView.findViewById(R.id.sel_rel);
            holder.langauge_txt = (TextView)convertView.findViewById(R.id.langauge_txt);
            holder.langauge_code_txt = (TextView)convertView.findViewById(R.id.langauge_code_txt);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.langauge_txt.setText(list.get(pos).language_name);
        holder.langauge_code_txt.setText(list.get(pos).language_code);

        // Both branches set a colour, so a recycled row does not keep the highlight of the entry
        // it showed before.
        if(list.get(pos).is_sel){
            holder.sel_rel.setBackgroundColor(Color.rgb(178, 178, 178));
        }else{
            holder.sel_rel.setBackgroundColor(Color.WHITE);
        }
        holder.sel_rel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Global.target_lang = list.get(pos).language_code;
                AppInfo info = new AppInfo(act);
                info.SetLanguage(list.get(pos).language_name);
                info.SetLanguageCode(list.get(pos).language_code);

                // Every entry is cleared before the tapped one is set, which keeps at most one
                // entry selected.
                for(int i = 0 ; i < Global.languageTranslatesList.size(); i ++){
                    LanguageTranslate obj = Global.languageTranslatesList.get(i);
                    obj.is_sel = false;
                }

                LanguageTranslate obj = Global.languageTranslatesList.get(pos);
                obj.is_sel = true;

                // Makes the list call getView again for visible rows, so the new selection colours
                // appear.
                notifyDataSetChanged();

            }
        });



        return convertView;
    }
}
