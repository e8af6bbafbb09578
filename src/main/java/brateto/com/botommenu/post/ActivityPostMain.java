/*
 * Runs a screen for composing a post: the text typed in the centre box is both the post
 * description and a search query for a background image, and the image can instead come from a
 * search page, the camera or the gallery. Typed words become a search URL in getQuery, and
 * getImageFromServer fills Global.imagelistForPost, which the activity and SearchPagerAdapter both
 * read. The chosen image and text are kept in Global.postInfo (is_there, is_camera, image_url,
 * description, category), which the click handler checks before handing a bitmap of the shown
 * image to SendPost. The right button's label, "NEXT" or "POST", together with the current_screen
 * string, "main" or "search", decides what each tap does. Category choice fetches a list from the
 * server and opens CategorySelActivity.
 */
package brateto.com.botommenu.post;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brateto.com.GpsTracker.GPSTracker;
import brateto.com.R;
import brateto.com.progressDialog.CustomProgressDialog;
import brateto.com.service.AppInfo;
import brateto.com.service.CategoryInfo;
import brateto.com.service.Global;

/**
 * Every branch of the click handler reads the right button's label text as state, so changing the
 * "NEXT" or "POST" strings changes behaviour, not only what the user sees.
 */
public class ActivityPostMain extends FragmentActivity {
    Button left_back_btn;
    Button left_cancel_btn;
    Button right_btn;
    RelativeLayout search_rel;
    RelativeLayout camera_rel;
    RelativeLayout category_rel;
    RelativeLayout center_rel;

    ImageView center_img;
    TextView center_text;
    EditText center_edit;
    /**
     * Holds "main" while the centre image and text are in use and "search" while the search pager
     * is open; the cancel button, the centre tap and the search response all branch on it.
     */
    public String current_screen = "main";

    RelativeLayout pageview_rel;
    EditText page_search_edit;
    public ViewPager pager;
    SearchPagerAdapter pageAdapter;
    /**
     * Updated by the page change listener and read when NEXT is tapped on the search page to pick
     * the image to post; it stays 0 until the user swipes.
     */
    int current_page_position;
    String query = "";

    String FileName, FileUri;


    public CustomProgressDialog dialog;
    public RequestQueue queue;
    public ImageLoader imageLoader;
    public DisplayImageOptions defaultOptions;


    /**
     * One listener serves all six clickable views and tells them apart by view id.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The back button returns to editing: the text box replaces the static caption, the
            // label goes back to NEXT, and the image dims to 0.3 alpha while typing.
            if (view.getId() == R.id.left_back_btn) {
                current_screen = "main";
                center_text.setVisibility(View.GONE);
                center_edit.setVisibility(View.VISIBLE);
                show_exit_btn();
                right_btn.setText("NEXT");

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(center_edit, InputMethodManager.SHOW_IMPLICIT);
                center_img.setAlpha(0.3f);
            } else if (view.getId() == R.id.left_cancel_btn) {
                // On the search page, cancel only closes the pager; outside it, cancel closes the
                // whole activity with a slide-down animation.
                if (current_screen.equals("search")) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(center_edit.getWindowToken(), 0);

                    current_screen = "main";
                    left_cancel_btn.setVisibility(View.GONE);
                    left_back_btn.setVisibility(View.VISIBLE);
                    pageview_rel.setVisibility(View.GONE);
                    // With an image already chosen the screen goes straight to the ready-to-post
                    // state, showing the typed text as the caption.
                    if (Global.postInfo.is_there == true) {
                        right_btn.setText("POST");
                        center_text.setVisibility(View.VISIBLE);
                        center_edit.setVisibility(View.GONE);
                        center_text.setText(center_edit.getText().toString());
                    } else {
                        right_btn.setText("NEXT");
                    }
                    center_img.setAlpha(1f);
                } else {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(center_edit.getWindowToken(), 0);
                    finish();
                    overridePendingTransition(R.anim.center, R.anim.bottom_out);
                }
            } else if (view.getId() == R.id.center_rel) {
                // Taps on the centre area are ignored while the search page is open, so the pager
                // is not hidden underneath the user.
                if (!current_screen.equals("search")) {
                    current_screen = "main";

                    center_text.setVisibility(View.GONE);
                    center_edit.setVisibility(View.VISIBLE);
                    show_back_btn();

                    pageview_rel.setVisibility(View.GONE);
                    right_btn.setText("NEXT");
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(center_edit, InputMethodManager.SHOW_IMPLICIT);
                    center_img.setAlpha(0.3f);
                }
            } else if (view.getId() == R.id.right_btn) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(center_edit.getWindowToken(), 0);
                if (right_btn.getText().toString().equals("NEXT")) {
                    // On the main screen NEXT either searches for a background from the typed
                    // words, when no image is chosen yet, or just switches the label to POST.
                    if (current_screen.equals("main")) {
                        query = center_edit.getText().toString();
                        center_text.setVisibility(View.VISIBLE);
                        center_text.setText(center_edit.getText().toString());
                        center_edit.setVisibility(View.GONE);
                        center_img.setAlpha(1f);
                        if (Global.postInfo.is_there == false) {
                            query = getQuery(query);
                            getImageFromServer(query);
                        } else {
                            right_btn.setText("POST");
                        }
                    } else if (current_screen.equals("search")) {
                        // Both branches pick the image on the current pager page; getInfoForPost
                        // then shows the back button and hides cancel, overriding the visibility
                        // set just above. With an empty search box current_screen stays "search".
                        if (page_search_edit.getText().length() > 0) {
                            right_btn.setText("NEXT");
                            left_back_btn.setVisibility(View.GONE);
                            left_cancel_btn.setVisibility(View.VISIBLE);
                            current_screen = "main";
                            if (page_search_edit.getText().toString().length() > 0) {

                            }
                            getInfoForPost(current_page_position);
                        } else {
                            getInfoForPost(current_page_position);
                        }
                    }

                } else {
                    // POST needs a drawable in the centre image, an image flagged in postInfo and
                    // a non-empty description; the text box content is copied into
                    // postInfo.description first, so a caption typed but not confirmed is still
                    // used.
                    if (center_img.getDrawable() != null) {
                        center_edit.setVisibility(View.GONE);
                        center_text.setVisibility(View.VISIBLE);
                        center_img.setAlpha(1f);
                        center_text.setText(center_edit.getText().toString());
                        Global.postInfo.description = center_text.getText().toString();

                        if (Global.postInfo.is_there == false || Global.postInfo.description.equals("")) {
                            Toast.makeText(ActivityPostMain.this, "Please check image and description", Toast.LENGTH_LONG).show();
                        } else {
                            if(checkInternet()){
                                // Turning the drawing cache off and on again drops any cached
                                // bitmap, so getDrawingCache renders the image as it is shown now,
                                // including a newly loaded background.
                                center_img.setDrawingCacheEnabled(false);
                                center_img.setDrawingCacheEnabled(true);
                                Bitmap postbitmap = center_img.getDrawingCache();
                                SendPost post = new SendPost(ActivityPostMain.this);
                                post.PostToServer(postbitmap);
                            }else{
                                // Offline, the message kept in Global.msg is shown and nothing is
                                // sent.
                                Toast.makeText(ActivityPostMain.this, Global.msg, Toast.LENGTH_LONG).show();
                            }
                        }

                    } else {
                        Toast.makeText(ActivityPostMain.this, "Please check image and description", Toast.LENGTH_LONG).show();
                    }
                }
            } else if (view.getId() == R.id.search_rel) {
                // Opens the search pager over the dimmed image; results come from page_search_edit
                // and are chosen with NEXT or a tap on a page.
                current_screen = "search";
                center_img.setAlpha(0.3f);
                show_searchPage();
            } else if (view.getId() == R.id.camera_rel) {
                center_img.setAlpha(1f);
                // The camera choice fragment is put into container_rel and added to the back
                // stack, so Back removes it; its result comes back through onActivityResult.
                FragmentManager fm1 = getSupportFragmentManager();
                FragmentTransaction ft1 = fm1.beginTransaction();
                ft1.setCustomAnimations(R.anim.bottom_menu_enter, R.anim.bottom_menu_exit,
                        R.anim.bottom_menu_enter, R.anim.bottom_menu_exit);
                FragmentCameraSel frag = new FragmentCameraSel();
                ft1.replace(R.id.container_rel, frag);
                ft1.addToBackStack(null);
                ft1.commit();
            } else if (view.getId() == R.id.category_rel) {
                // The category screen opens only after the list has loaded and the server reports
                // success.
                getCategoryFromServer();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_main);
        // The queue is shared by the image search and category requests below.
        queue = Volley.newRequestQueue(this); // volley queue set.

        // device_id and register_ID are stored in Global here and fetched again when the category
        // request builds its parameters.
        Global.device_id = android.provider.Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        AppInfo mAppInfo = new AppInfo(this);
        Global.register_ID = mAppInfo.GetRegisterId();

        dialog = new CustomProgressDialog(this);

        // init must run before show_exit_btn, which uses the buttons that init looks up; the
        // screen therefore opens with cancel visible and back hidden.
        init();
        show_exit_btn();
    }

    /**
     * The coordinates are written to Global only when the tracker has a location, and GPS is
     * stopped only in that case.
     */
    private void getGps() { // gps location based on now position
        Global.tracker = new GPSTracker(this);
        Global.tracker.getLocation();
        if (Global.tracker.location != null) {
            Global.lat = Global.tracker.getLatitude();
            Global.lnt = Global.tracker.getLongitude();
            Global.tracker.stopUsingGPS();
            Log.d("gps", Double.toString(Global.lat));
        }
    }

    private void show_exit_btn() {
        left_back_btn.setVisibility(View.GONE);
        left_cancel_btn.setVisibility(View.VISIBLE);
    }

    private void show_back_btn() {
        left_back_btn.setVisibility(View.VISIBLE);
        left_cancel_btn.setVisibility(View.GONE);
    }

    /**
     * Clears the previous search text but keeps the last result list; notifyDataSetChanged makes
     * the pager pick up its current size.
     */
    private void show_searchPage() {
        page_search_edit.setText("");
        page_search_edit.setHint("Search for a background image");
        center_edit.setVisibility(View.GONE);
        left_back_btn.setVisibility(View.GONE);
        left_cancel_btn.setVisibility(View.VISIBLE);
        right_btn.setText("NEXT");
        pageview_rel.setVisibility(View.VISIBLE);
        pageAdapter.notifyDataSetChanged();


    }



    /**
     * Each launch resets postInfo.is_there, so an image chosen in an earlier session does not
     * count, and takes the category from AppInfo.
     */
    private void init() {
        AppInfo mAppInfo = new AppInfo(this);
        String category = mAppInfo.GetPostCategoryNumber();

        Global.postInfo.is_there = false;
        Global.postInfo.category = category;

        left_back_btn = (Button) findViewById(R.id.left_back_btn);
        left_cancel_btn = (Button) findViewById(R.id.left_cancel_btn);
        right_btn = (Button) findViewById(R.id.right_btn);


        left_back_btn.setOnClickListener(onClickListener);
        left_cancel_btn.setOnClickListener(onClickListener);
        right_btn.setOnClickListener(onClickListener);

        search_rel = (RelativeLayout) findViewById(R.id.search_rel);
        camera_rel = (RelativeLayout) findViewById(R.id.camera_rel);
        category_rel = (RelativeLayout) findViewById(R.id.category_rel);
        center_rel = (RelativeLayout) findViewById(R.id.center_rel);

        search_rel.setOnClickListener(onClickListener);
        camera_rel.setOnClickListener(onClickListener);
        category_rel.setOnClickListener(onClickListener);
        center_rel.setOnClickListener(onClickListener);

        center_img = (ImageView) findViewById(R.id.center_img);
        center_edit = (EditText) findViewById(R.id.center_edit);
        center_text = (TextView) findViewById(R.id.center_text);

        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/futuraextended.ttf");
        center_text.setTypeface(type);

        pageview_rel = (RelativeLayout) findViewById(R.id.pageview_rel);
        page_search_edit = (EditText) findViewById(R.id.page_search_edit);
        pager = (ViewPager) findViewById(R.id.pager);

        // The adapter is given the same list object as Global.imagelistForPost, so clearing or
        // filling the global list changes what the pager counts.
        pageAdapter = new SearchPagerAdapter(this, Global.imagelistForPost);
        // Keeps two pages on each side of the current one built, so nearby images are already
        // loaded when the user swipes.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pageAdapter);
        // A negative margin makes neighbouring pages overlap the current one, so their edges show
        // beside it; wider screens overlap more, 150 pixels against 100.
        if (Global.display_width > 600) {
            pager.setPageMargin(-150);
        } else {
            pager.setPageMargin(-100);
        }

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The only place current_page_position follows the user's swipes.
                current_page_position = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        center_text.setVisibility(View.GONE);
        pageview_rel.setVisibility(View.GONE);

        left_cancel_btn.setVisibility(View.GONE);
        right_btn.setText("NEXT");


        center_edit.setSelection(0);
        center_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter or Done in the description box acts like NEXT: it searches when no image
                // is chosen and the text is not empty, or moves to POST when one is.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {

                    if (Global.postInfo.is_there == false) {
                        if (center_edit.getText().toString().length() > 0) {
                            String query = center_edit.getText().toString();
                            query = getQuery(query);
                            getImageFromServer(query);
                        }
                    } else {
                        right_btn.setText("POST");
                    }


                    show_back_btn();

                    center_edit.setVisibility(View.GONE);
                    center_text.setVisibility(View.VISIBLE);
                    center_text.setText(center_edit.getText().toString());
                    center_img.setAlpha(1f);

                }
                // Returning false leaves the event unconsumed, so the keyboard's default handling
                // still runs.
                return false;
            }
        });

        center_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Focus changes switch the window's soft input mode so the keyboard is always shown
            // while the box has focus and always hidden otherwise.
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(ActivityPostMain.this);
                } else {
                    showKeyboard(ActivityPostMain.this);
                }
            }
        });

        page_search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Searching from the search page keeps current_screen as "search", so the response
                // does not pick an image itself and the user still chooses one from the pager.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    right_btn.setText("NEXT");
                    left_back_btn.setVisibility(View.GONE);
                    left_cancel_btn.setVisibility(View.VISIBLE);
                    if (page_search_edit.getText().toString().length() > 0) {
                        String query = page_search_edit.getText().toString();
                        query = getQuery(query);
                        getImageFromServer(query);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Shown in place of a search when getImageFromServer rejects the query; the dialog only
     * informs and changes no state.
     */
    public void showPolicyMsg(){
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(ActivityPostMain.this);
        alertDialog2.setMessage(Global.policyMsg);
        alertDialog2.setPositiveButton("I got it",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog2.show();
    }

    /**
     * Counts a network that is still connecting as available; with no active network it returns
     * false.
     */
    public boolean checkInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // test for connection
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Does nothing for a null activity; otherwise it changes the window's soft input mode rather
     * than asking the input method directly.
     */
    public static void showKeyboard(Activity mContext) {
        if (mContext != null) {
            mContext.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    public static void hideKeyboard(Activity mContext) {
        if (mContext != null) {
            mContext.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Strips eleven punctuation marks, splits on single spaces and joins the words with
     * "%20OR%20", so any word matches. For example "sunny beach!" becomes
     * "...&q=sunny%20OR%20beach". An empty string gives a URL ending in "&q=", the fallback query
     * used below, and a double space leaves an empty word between two separators.
     */
    private String getQuery(String query) {
        query = query.replace(".", "");
        query = query.replace(",", "");
        query = query.replace("?", "");
        query = query.replace("/", "");
        query = query.replace("&", "");
        query = query.replace("%", "");
        query = query.replace("^", "");
        query = query.replace("$", "");
        query = query.replace("#", "");
        query = query.replace("!", "");
        query = query.replace("@", "");


        String[] list = query.split(" ");
        // The returned value is the full request URL, including the fixed username and key
        // parameters, not just the search terms.
        String url = Global.image_search_url + "?username=" + Global.userName + "&key=" + Global.appKey + "&q=";
        String sep = list[0].replace(".", " ");
        url += sep;
        // Each word after the first is prefixed with the OR separator; with one word the loop does
        // not run.
        for (int i = 0; i < list.length - 1; i++) {
            if (list.length > 1) {
                sep = list[i+1].replace("\\.", " ");
                url += "%20OR%20";
                url += sep;
            }
        }

        Log.d("query", url);

        return url;
    }

    private void getImageFromServer(String query) {
        // Kept so the error handler can tell whether the query that failed was already the
        // fallback query.
        final String searched = query;
        // The check is a plain substring test on the upper-cased URL, including its fixed parts;
        // when it matches, the policy dialog is shown and no request is sent.
        if(query.toUpperCase().contains("SEXY")||query.toUpperCase().contains("SEX")||query.toUpperCase().contains("ASS")||
                query.toUpperCase().contains("BOOBS")||query.toUpperCase().contains("BREASTS")||query.toUpperCase().contains("CLEAVAGE")||
                query.toUpperCase().contains("SEXUAL")||query.toUpperCase().contains("PROSTITUTE")||query.toUpperCase().contains("WHORE"))
        {
            showPolicyMsg();
            return;
        }
        // The list is emptied and the adapter told before the request starts, because a
        // PagerAdapter whose count changes without notifyDataSetChanged makes ViewPager throw.
        Global.imagelistForPost.clear();
        pageAdapter.notifyDataSetChanged();
        dialog.showProgressDialog("loading");
        StringRequest requests = new StringRequest(Request.Method.GET, query, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("log", s);
                try {
                    JSONObject jobj = new JSONObject(s);
                    // The response holds a "hits" array, and each hit's "webformatURL" is appended
                    // in order; a parse failure keeps whatever URLs were added before it.
                    String tmp_hits = jobj.getString("hits");
                    JSONArray jarray = new JSONArray(tmp_hits);
                    int i = 0;
                    for (i = 0; i < jarray.length(); i++) {
                        jobj = jarray.getJSONObject(i);
                        String imageUrl = jobj.getString("webformatURL");
                        Global.imagelistForPost.add(imageUrl);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int showPosition = 0;
                if (Global.imagelistForPost.size() > 0) {
                    // On the main screen a random hit becomes the background at once and the
                    // screen moves to POST; on the search page the list only refills the pager
                    // from its first page.
                    if (current_screen.equals("main")) {
                        int random = 0;
                        Random rand = new Random();
                        if (Global.imagelistForPost.size() > 1) {
                            // The index falls in 0 to size-1. For example, with 20 hits it is 0 to
                            // 19, and with one hit it stays 0.
                            random = rand.nextInt(Global.imagelistForPost.size());
                        }
                        Global.postInfo.image_url = Global.imagelistForPost.get(random);
                        Global.postInfo.is_there = true;
                        Global.postInfo.is_camera = false;
                        Glide.with(ActivityPostMain.this).load(Global.imagelistForPost.get(random)).into(center_img);
                        right_btn.setText("POST");
                        left_back_btn.setVisibility(View.VISIBLE);
                        left_cancel_btn.setVisibility(View.GONE);
                        showPosition = random;
                    }
                    else {
                        current_page_position = 0;
                    }
                } else {
                    // With no hits the query built from no words is requested at once; the lines
                    // after this branch still run, rebuilding the pager around the empty list and
                    // closing the progress dialog.
                    Global.postInfo.is_there = false;
                    right_btn.setText("NEXT");
                    String query = "";
                    query = getQuery(query);
                    dialog.closeProgressDialog();
                    getImageFromServer(query);
                }
                // Old page views are removed and a new adapter is set so the pager rebuilds every
                // page from the new list, then shows the image chosen above; the margin here is
                // always -150, whatever the screen width.
                pager.removeAllViews();
                pageAdapter = new SearchPagerAdapter(ActivityPostMain.this, Global.imagelistForPost);
                pager.setAdapter(pageAdapter);
                pager.setPageMargin(-150);

                pager.setCurrentItem(showPosition);
                pageAdapter.notifyDataSetChanged();
                dialog.closeProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any network or HTTP failure also falls back to the query built from no words,
                // re-entering getImageFromServer once: that query failing is not sent again.
                Global.postInfo.is_there = false;
                right_btn.setText("NEXT");
                String query = "";
                query = getQuery(query);
                dialog.closeProgressDialog();
                if (!query.equals(searched))
                    getImageFromServer(query);
            }
        });
        queue.add(requests);
    }

    private void getCategoryFromServer() {
        // The request is a POST whose form fields come from getParams, built when the queue sends
        // it.
        StringRequest requests = new StringRequest(Request.Method.POST,
                Global.main_url + "api.php/get_cagetories_list"
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Log.d("log", result);
                JSONObject jobj = null;
                try {
                    jobj = new JSONObject(result);
                    String status = jobj.getString("flag");
                    // Only a flag of "1" refills Global.categoryList and opens the category
                    // screen; any other flag leaves the old list and shows nothing.
                    if (status.equals("1")) {
                        String tmp_category = jobj.getString("categories");
                        JSONArray jarray = new JSONArray(tmp_category);
                        Global.categoryList.clear();
                        for (int i = 0; i < jarray.length(); i++) {
                            CategoryInfo categoryinfo = new CategoryInfo();
                            jobj = jarray.getJSONObject(i);
                            categoryinfo.name = jobj.getString("category");
                            categoryinfo.id = jobj.getString("category_id");
                            Global.categoryList.add(categoryinfo);
                        }
                        Intent intent = new Intent(ActivityPostMain.this, CategorySelActivity.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(ActivityPostMain.this, "network error", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The device id and push token are read again here, so the values sent are current
                // even if Global was changed since onCreate.
                Global.device_id = android.provider.Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                AppInfo mAppInfo = new AppInfo(ActivityPostMain.this);
                Global.register_ID = mAppInfo.GetRegisterId();
                params.put("device_id", Global.device_id);

                params.put("push_token", Global.register_ID);

                return params;
            }
        };

        // Allows 12.5 seconds for each attempt, with Volley's default retry count and backoff.
        requests.setRetryPolicy(new DefaultRetryPolicy(12500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requests);
    }

    private void getInfoForPost(int position) {
        // the search page may show no image yet
        if (Global.imagelistForPost.isEmpty()) return;
        // position must be within the list; it comes from the pager, whose pages match the list
        // entries.
        Glide.with(ActivityPostMain.this).load(Global.imagelistForPost.get(position)).into(center_img);
        pageview_rel.setVisibility(View.GONE);
        center_img.setAlpha(1f);
        // Marks a searched, non-camera image as chosen and puts the screen in the POST state with
        // the caption shown.
        Global.postInfo.is_there = true;
        Global.postInfo.is_camera = false;
        Global.postInfo.image_url = Global.imagelistForPost.get(position);
        left_back_btn.setVisibility(View.VISIBLE);
        left_cancel_btn.setVisibility(View.GONE);
        right_btn.setText("POST");
        center_edit.setVisibility(View.GONE);
    }


    /***
     * onActivity Result
     **/

    ///camera select function
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("camera", "camear photo");
        if (resultCode == RESULT_OK) {
            // Request code 0 is a photo saved at Global.camera_filepath; opening the file first
            // makes sure it exists, and when it does not, FileNotFoundException skips both the
            // image load and the postInfo update.
            if (requestCode == 0) {
                File file = new File(Global.camera_filepath);
                FileInputStream input_stream = null;
                try {
                    input_stream = new FileInputStream(file);
                    Glide.with(ActivityPostMain.this).load(Global.camera_fileUrl).into(center_img);
                    if (input_stream != null) {
                        Global.postInfo.is_there = true;
                        Global.postInfo.is_camera = true;
                        Global.postInfo.image_url = Global.camera_fileUrl;
                    }
                    input_stream.close();
                } catch (FileNotFoundException e) {

                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                System.gc();
            } else if (requestCode == 1) {

                // Request code 1 carries the picked image's Uri in the result intent; its string
                // form is kept as image_url, and is_camera is set for gallery images too.
                Uri selectedImageUri = data.getData();
                Glide.with(ActivityPostMain.this).load(selectedImageUri.toString()).into(center_img);
                Global.postInfo.is_there = true;
                Global.postInfo.is_camera = true;
                Global.postInfo.image_url = selectedImageUri.toString();
            }
        }
    }


    /**
     * Returns a new bitmap rotated about the origin, with filtering; for 90 or 270 degrees the
     * width and height are swapped, so 1000x750 becomes 750x1000.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap bitmapout = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        Log.d("width", Integer.toString(source.getWidth()));
        Log.d("height", Integer.toString(source.getHeight()));
        return bitmapout;
    }

    /**
     * The bitmap passed in is recycled after it is compressed, so the caller must not use it
     * again; the file at filename is overwritten.
     */
    private void SaveSignImage(String filename, Bitmap mbitmap) {

        Bitmap bitmap = mbitmap;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 80 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
            byte[] buffer = bos.toByteArray();
            bos.flush();
            bos.close();
            if (bitmap != null)
                bitmap.recycle();

            File outFile = new File(filename);
            FileOutputStream outStrm;
            outStrm = new FileOutputStream(outFile);
            outStrm.write(buffer);
            outStrm.flush();
            outStrm.close();
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first decode only fills the size fields of the options; the real decode then reads every
     * fourth pixel on each side, so 4000x3000 comes out as 1000x750 before resizeBitmaps rotates
     * and scales it.
     */
    public Bitmap RetriveImage(String filePath) {
        BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
        btmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, btmapOptions);
        btmapOptions.inSampleSize = 4;
        btmapOptions.inJustDecodeBounds = false;
        return resizeBitmaps(BitmapFactory.decodeFile(filePath, btmapOptions));
    }

    /**
     * Returns 4 when either dimension exceeds the request and 8 otherwise.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 8;

        // For example, 4000x3000 against a 1080x1920 request gives 4, while 800x600 against the
        // same request gives 8.
        if (height > reqHeight || width > reqWidth) {
            inSampleSize = 4;
        }

        return inSampleSize;
    }

    public Bitmap resizeBitmaps(Bitmap bitmap) {
        Bitmap targetBitmap = null;
        Bitmap dstBitmap = bitmap;
        try {
            // Orientation is read from the file named by Global.camera_fileName, not from the path
            // given to RetriveImage, and the raw EXIF number is shown in a toast.
            File imageFile = new File(Global.camera_fileName);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            Toast.makeText(this,Integer.toString(orientation),Toast.LENGTH_LONG).show();

            // Only the 90, 180 and 270 degree tags rotate the image; undefined rotates by zero,
            // and normal or mirrored values keep the bitmap as decoded. If the EXIF read fails,
            // the unrotated bitmap goes on to scaling.
            switch (orientation) {
                case ExifInterface.ORIENTATION_UNDEFINED: {
                    dstBitmap = RotateBitmap(bitmap, 0);
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    dstBitmap = RotateBitmap(bitmap, 90);
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180: {
                    dstBitmap = RotateBitmap(bitmap, 180);
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270: {
                    dstBitmap = RotateBitmap(bitmap, 270);
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Scaling to the display's width and height ignores the aspect ratio, so 1000x750
            // stretched to 1080x1920 changes shape; if scaling throws, the method returns null.
            targetBitmap = Bitmap.createScaledBitmap(dstBitmap, Global.display_width, Global.display_height, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The input bitmap is recycled here, so callers must only use the returned one.
        bitmap.recycle();
        return targetBitmap;
    }

    /**
     * Builds one pager page per image URL; a tap on a page picks that image for the post through
     * getInfoForPost.
     */
    class SearchPagerAdapter extends PagerAdapter {
        Context mContext;
        LayoutInflater mLayoutInflater;
        /**
         * Set to the position of the page most recently built, which, with neighbouring pages
         * built ahead, may differ from the page on screen.
         */
        int pos;

        public int getCurrentPosition() {
            return pos;
        }

        ArrayList<String> data = new ArrayList<>();

        public SearchPagerAdapter(Context context, ArrayList<String> images) {
            mContext = context;
            data.clear();
            // The list object given is kept as is, so later changes to it show in getCount once
            // notifyDataSetChanged is called.
            data = images;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page item's root view must be a RelativeLayout, since the object returned by
            // instantiateItem is cast to one here.
            return view == ((RelativeLayout) object);
        }

        /**
         * Swapping the list does not refresh the pager; the caller must still call
         * notifyDataSetChanged.
         */
        public void setData(ArrayList<String> images) {
            data = images;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = mLayoutInflater.inflate(R.layout.pageitem, container, false);
            pos = position;




            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
            // Pages load from Global.imagelistForPost rather than from data; both refer to the
            // same list where the adapter is created in this activity.
            Glide.with(ActivityPostMain.this).load(Global.imagelistForPost.get(position)).into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Setting "main" before getInfoForPost means the next NEXT or cancel tap is
                    // treated as on the main screen, though the search box stays as it was.
                    current_screen = "main";
                    getInfoForPost(position);

                }
            });
            // The page must be added to the container here, because the ViewPager only shows views
            // that instantiateItem adds itself.
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

}
