/*
 * Shows Global.categoryList in a panel that slides up when the screen opens. Picking a row stores
 * that category's id as the post's category, both in Global.postInfo and through AppInfo. A pick
 * or the cancel button plays the slide-out animation, and the activity finishes only when that
 * animation ends. The id saved through AppInfo is what PostCategoryListViewAdapter compares to
 * choose which row to show in red.
 */
package brateto.com.botommenu.post;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brateto.com.R;
import brateto.com.service.AppInfo;
import brateto.com.service.CategoryInfo;
import brateto.com.service.Global;

public class CategorySelActivity extends Activity {
    TextView fashion_txt ;
    TextView beaty_txt ;
    TextView love_txt ;
    TextView travel_txt ;
    TextView eat_txt ;
    TextView family_txt ;
    TextView secret_txt ;
    TextView career_txt ;
    TextView animals_txt ;
    TextView money_txt ;
    Button cancel_btn;
    RelativeLayout rel;
    ListView category_listview;
    PostCategoryListViewAdapter adapter;
    private Animation slideIn, slideOut;
    AppInfo info;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_sel);
        info = new AppInfo(this);
        init();
    }
    private void init(){
        cancel_btn = (Button)findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(onClickListener);
        category_listview =(ListView) findViewById(R.id.category_listview);
        // The adapter is given the shared Global.categoryList itself, so rows reflect that list's
        // current contents.
        adapter = new PostCategoryListViewAdapter(this ,this ,Global.categoryList);
        category_listview.setAdapter(adapter);
        category_listview.setOnItemClickListener(lookingAdatper);
        rel = (RelativeLayout)findViewById(R.id.rel);

        slideIn = AnimationUtils.loadAnimation(this, R.anim.bottom_menu_enter);
        slideOut = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
        // The listener is attached only to the exit animation, so finish runs after sliding out
        // and not after the entry slide.
        slideOut.setAnimationListener(animationListener);
        rel.startAnimation(slideIn);
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.cancel_btn){

                rel.startAnimation(slideOut);

            }
        }
    };
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            finish();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public AdapterView.OnItemClickListener lookingAdatper = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            CategoryInfo cat = new CategoryInfo();
            // The item is the entry from Global.categoryList at the tapped position.
            cat = adapter.getItem(position);

            Global.postInfo.category = cat.id;

            // Saving the id makes the category adapter show this category in red the next time its
            // rows are bound.
            info.SetPostCategoryNumber(cat.id);
            // The activity is not finished here; onAnimationEnd does it once the panel has slid
            // out.
            rel.startAnimation(slideOut);

        }
    };
}
