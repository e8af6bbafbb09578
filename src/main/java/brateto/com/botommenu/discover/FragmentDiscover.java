/*
 * Discover screen: a search box, four fixed tiles (Popular, Nearby, Have we met, Latest) and a
 * category list drawn from Global.categoryList. onCreateView inflates the layout and sets act
 * before init(), because init builds the adapter from act, and it sets fm1 afterwards, since fm1
 * is only used from click handlers. Each way in, whether a tile, a category row or a search
 * submitted from the keyboard, follows the same steps: set the title, add a child fragment into
 * discover_container on the back stack, then swap the top bar to its back state. Many fields are
 * static so that the static helpers can reach them, which means the most recently created
 * instance's views are the ones these helpers use.
 */
package brateto.com.botommenu.discover;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import brateto.com.R;
import brateto.com.botommenu.home.have_we_met.FragmentHaveWeMet;
import brateto.com.botommenu.home.lastest.FragmentLastest;
import brateto.com.botommenu.home.nearby.FragmentNearby;
import brateto.com.botommenu.home.popular.FragmentPopular;
import brateto.com.service.AppInfo;
import brateto.com.service.CategoryInfo;
import brateto.com.service.Global;

public class FragmentDiscover extends Fragment {

    View view;
    RelativeLayout discover_container;
    RelativeLayout search_rel;
    ImageView del_img;
    RelativeLayout have_met_rel;
    RelativeLayout latest_rel;
    RelativeLayout popular_rel;
    RelativeLayout nearby_rel;
    /**
     * Static so showBackMenu, a static method, can toggle both bars; each new onCreateView
     * overwrites them.
     */
    static RelativeLayout top_menu_back_rel;
    static RelativeLayout top_menu_main_rel;
    TextView back_txt;

    /**
     * Title text view; each navigation path writes its section, category or search text here
     * before adding the child fragment.
     */
    public static TextView center_txt;

    Button cancel_btn;
    static Activity act;
    static AutoCompleteTextView search_edit;
    ListView category_listview;
    static DiscoverCategoryListViewAdapter discoverCategoryListViewAdapter;
    public RequestQueue queue;
    static FragmentActivity mContext;
    static FragmentManager fm1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_discover, container, false);
        act = (Activity) view.getContext();
        // Volley request queue bound to the hosting activity; it is made here but not used
        // elsewhere in this class.
        queue = Volley.newRequestQueue(act);

        init();

        mContext = (FragmentActivity) act;
        fm1 =  mContext.getSupportFragmentManager();

        return view;
    }

    /**
     * One listener serves every clickable view and branches on the view id; views with any other
     * id fall through and do nothing.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.back_txt){
                // Restores the main bar and clears the container's child views directly, rather
                // than popping fm1's back stack.
                FragmentDiscover.this.showMainMenu();
                discover_container.removeAllViews();
            }
            else if(v.getId() == R.id.del_img){
                search_edit.setText("");
            }
            else if(v.getId() == R.id.search_edit) {
                cancel_btn.setVisibility(View.VISIBLE);
            }
            else if(v.getId() == R.id.cancel_btn){
                // Cancel hides the keyboard and then hides itself; the search text is kept.
                popular_rel.setFocusable(true);
                hidenKeyboard();
                cancel_btn.setVisibility(View.GONE);
            }
            else if(v.getId() == R.id.popular_rel){
                hidenKeyboard();
                // Each tile resets that section's shared index and clears its shared image list
                // before the new fragment is added, so the list starts empty each time it is
                // opened.
                Global.popularIndex = 0;
                Global.popular_imageList.clear();
                FragmentDiscover.center_txt.setText("Popular");
                // The child fragment is added on top of whatever is already in discover_container,
                // and the transaction is put on fm1's back stack.
                FragmentTransaction ft1 = fm1.beginTransaction();
                ft1.add(R.id.discover_container, new FragmentPopular());
                ft1.addToBackStack(null);
                ft1.commit();
                FragmentDiscover.showBackMenu();
            }
            else if(v.getId() == R.id.nearby_rel){
                hidenKeyboard();
                Global.nearby_imageList.clear();
                Global.nearbyIndex = 0;
                FragmentDiscover.center_txt.setText("Nearby");
                FragmentTransaction ft1 = fm1.beginTransaction();
                ft1.add(R.id.discover_container, new FragmentNearby());
                ft1.addToBackStack(null);
                ft1.commit();
                FragmentDiscover.showBackMenu();
            }
            else if(v.getId() == R.id.have_met_rel){
                hidenKeyboard();
                Global.have_met_imageList.clear();
                Global.have_metIndex = 0;
                FragmentDiscover.center_txt.setText("Have we met");
                FragmentTransaction ft1 = fm1.beginTransaction();
                ft1.add(R.id.discover_container, new FragmentHaveWeMet());
                ft1.addToBackStack(null);
                ft1.commit();
                FragmentDiscover.showBackMenu();
            }
            else if(v.getId() == R.id.latest_rel){
                hidenKeyboard();
                Global.lastestIndex = 0;
                Global.lastest_imageList.clear();
                FragmentDiscover.center_txt.setText("Latest");
                FragmentTransaction ft1 = fm1.beginTransaction();
                ft1.add(R.id.discover_container, new FragmentLastest());
                ft1.addToBackStack(null);
                ft1.commit();
                FragmentDiscover.showBackMenu();
            }
        }
    };

    private void init() {
        discover_container = (RelativeLayout)view.findViewById(R.id.discover_container);
        search_rel = (RelativeLayout)view.findViewById(R.id.search_rel);
        del_img = (ImageView)view.findViewById(R.id.del_img);
        del_img.setOnClickListener(onClickListener);
        top_menu_back_rel = (RelativeLayout)view.findViewById(R.id.top_menu_back_rel);
        top_menu_main_rel = (RelativeLayout)view.findViewById(R.id.top_menu_main_rel);

        back_txt = (TextView)view.findViewById(R.id.back_txt);
        center_txt = (TextView)view.findViewById(R.id.center_txt);

        search_edit = (AutoCompleteTextView)view.findViewById(R.id.search_edit);
        search_edit.setOnClickListener(onClickListener);
        cancel_btn = (Button)view.findViewById(R.id.cancel_btn);

        //Listener
        back_txt.setOnClickListener(onClickListener);
        cancel_btn.setOnClickListener(onClickListener);
        cancel_btn.setVisibility(View.GONE);
        del_img.setVisibility(View.GONE);

        popular_rel = (RelativeLayout)view.findViewById(R.id.popular_rel);
        nearby_rel = (RelativeLayout)view.findViewById(R.id.nearby_rel);
        have_met_rel = (RelativeLayout)view.findViewById(R.id.have_met_rel);
        latest_rel = (RelativeLayout)view.findViewById(R.id.latest_rel);

        popular_rel.setOnClickListener(onClickListener);
        nearby_rel.setOnClickListener(onClickListener);
        have_met_rel.setOnClickListener(onClickListener);
        latest_rel.setOnClickListener(onClickListener);

        category_listview = (ListView)view.findViewById(R.id.category_listview);
        discoverCategoryListViewAdapter = new DiscoverCategoryListViewAdapter(act, act, Global.categoryList);
        category_listview.setAdapter(discoverCategoryListViewAdapter);
        // A category tap stores the chosen id twice, once through AppInfo and once in
        // Global.discover_category_id, then opens Fragmentdiscover_cateogry with the category name
        // as the title.
        category_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                CategoryInfo info = new CategoryInfo();

                info =  discoverCategoryListViewAdapter.getItem(position);
                AppInfo appinfo = new AppInfo(act);
                appinfo.SetPostCategoryNumber(info.id);
                FragmentDiscover.hidenKeyboard();
                center_txt.setText(info.name);
                Global.discover_category_id = info.id;
                FragmentTransaction ft1 = fm1.beginTransaction();
                ft1.add(R.id.discover_container, new Fragmentdiscover_cateogry());
                ft1.addToBackStack(null);
                ft1.commit();
                FragmentDiscover.showBackMenu();

            }
        });
        // Focus only ever shows cancel; the cancel button is hidden again only through its own
        // click handler.
        search_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    cancel_btn.setVisibility(View.VISIBLE);
                }
            }
        });

        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon is visible exactly when the box has text, and clearing it
                // through del_img hides the icon again through this same callback.
                if(search_edit.length()>0){
                    del_img.setVisibility(View.VISIBLE);
                }
                else{
                    del_img.setVisibility(View.GONE);
                }
            }
        });
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This handles both a hardware Enter key event and the keyboard's Done action;
                // other actions pass through untouched.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    // The text is saved to Global even when empty, but the search fragment is
                    // opened only for non-empty text.
                    Global.discover_search_edit = search_edit.getText().toString();
                    if(search_edit.getText().toString().length() > 0) {
                        center_txt.setText(search_edit.getText().toString());
                        FragmentTransaction ft1 = fm1.beginTransaction();
                        ft1.add(R.id.discover_container, new Fragmentdiscover_search());
                        ft1.addToBackStack(null);
                        ft1.commit();
                        FragmentDiscover.showBackMenu();
                    }
                    hidenKeyboard();
                }
                // Returning false lets the default editor handling still run after this.
                return false;
            }
        });
        // Starts with the main top bar shown and the back bar hidden.
        showMainMenu();
    }
    private static void showBackMenu(){
        top_menu_back_rel.setVisibility(View.VISIBLE);
        top_menu_main_rel.setVisibility(View.GONE);
        // This pops the activity's platform fragment manager, which is separate from the support
        // manager fm1 that holds the transactions added above.
        mContext.getFragmentManager().popBackStack();
    }
    public void showMainMenu(){
        top_menu_back_rel.setVisibility(View.GONE);
        top_menu_main_rel.setVisibility(View.VISIBLE);
    }

    /**
     * This needs init to have run, because it takes the window token from search_edit and the
     * service from act.
     */
    private static void hidenKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);
    }

}
