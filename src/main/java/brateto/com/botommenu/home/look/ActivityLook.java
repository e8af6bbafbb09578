/*
 * Shows one post from a shared image list full screen in a horizontal pager, with its like, reply
 * and chat counts and a reply list below it. From here the user can like, report or delete the
 * post, share a snapshot, open replies or chat, and translate the description. The screen reads
 * and writes shared state in Global: selectedImage is the post on display, lookpageview_imageList
 * backs the pager and replyInfoList backs the reply list, so dragging to a new page swaps
 * selectedImage and refetches that post's replies and details. Each server call is a Volley
 * request on one queue whose callbacks update the UI or Global and close any progress dialog kept
 * in Global.dialog. onCreate and onResume both close the screen when selectedImage has no
 * device_id. Translating chains a language detection and a translation, stores the result on the
 * page item and shows it by rebuilding the pages.
 */
package brateto.com.botommenu.home.look;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brateto.com.BorderedTextView;
import brateto.com.R;
import brateto.com.botommenu.home.look.look_chat.ActivityChat;
import brateto.com.botommenu.home.look.reply.ActivityReply;
import brateto.com.botommenu.home.look.reply.ReplyListViewAdapter;
import brateto.com.progressDialog.CustomProgressDialog;
import brateto.com.service.ChatHistory;
import brateto.com.service.Global;
import brateto.com.service.ImageFromServer;

/**
 * Registered as the listener of the heart scale animation, so onAnimationEnd can hide the large
 * heart overlay when the animation finishes.
 */
public class ActivityLook extends Activity  implements Animation.AnimationListener {

    RelativeLayout top_menu_rel;
    RelativeLayout main_rel;
    RelativeLayout top_rel;
    RelativeLayout heart_rel,reply_rel,chat_rel;
    ImageView heart_img,like_heart_img,imgview;
    TextView swip_txt,heart_txt,reply_txt,chat_txt;
    /**
     * Liked state of the post on display, set from its is_heart field by displayInfo and flipped
     * by setHeart; it decides which of setHeart's two branches runs.
     */
    boolean is_heart = false;
    Animation anim;
    /**
     * True when the displayed post's device_id equals this device's; it switches the flag button
     * between delete and report and disables chat.
     */
    boolean is_me = false;
    public ViewPager pager;
    int c_position = 0;
    LookPagerAdapter lookPagerAdapter;
    Button back_btn,flag_btn,share_btn,view_more_reply_btn;
    ListView reply_listview;
    public ReplyListViewAdapter replyListViewAdapter;
    TextView title1_txt,title2_txt;
    View header,footer,sub_footer;
    String current_item_number;
    /**
     * Index of the page on display, read from the intent in onCreate and changed only when a drag
     * selects a new page; the start value is replaced before any use.
     */
    int current_pos = 100;
    /**
     * Last pager scroll state. The start value matches none of ViewPager's three states, so until
     * the first state change the page listener treats the pager as neither idle nor settling.
     */
    int c_state = 11;
    /**
     * Distance text built by displayInfo for the subtitle.
     */
    String distance = "";
    TextView footer_txt;
    RequestQueue queue;
    boolean first_time = true;
    /**
     * Page whose translate label was tapped; the detection and translation callbacks write their
     * results to this page.
     */
    int tmp_pos = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_main);
        // Every request from this screen goes through this one queue.
        queue = Volley.newRequestQueue(this);
        Log.d("look screen","lookscreen here is ");
        // Drops translations left from earlier visits, so every page opens with its original
        // description.
        for(int i=0;i<Global.lookpageview_imageList.size();i++){
            Global.lookpageview_imageList.get(i).translation_description = "";
        }
        current_item_number = getIntent().getStringExtra("current_item_number");
        // The extra carries the page index as a decimal string; a missing or non-numeric extra
        // makes this parse throw NumberFormatException.
        current_pos = new Integer(current_item_number);

        if(current_pos == 0){

        }
        // Records the index on the shared selection, because setHeart and the delete callback use
        // it to write back to or remove from lookpageview_imageList.
        Global.selectedImage.position = new Integer(current_item_number);
        // Without an owner id the post can't be compared with this device, so the screen closes
        // with the back animation instead.
        if(Global.selectedImage.device_id != null) {
            if (Global.selectedImage.device_id.equals(Global.device_id))
                is_me = true;
            else
                is_me = false;
            // The views must exist before displayInfo fills them, and the init empties the shared
            // reply list before the reply fetch below starts for this post.
            initListViewAndHeaderAndFooter();
            displayInfo(Global.selectedImage);
            GetReplyOnLookInfo info = new GetReplyOnLookInfo(ActivityLook.this);
            info.GetReplyInfo(Global.selectedImage.post_id,"0");
            getDetailPost(Global.selectedImage.post_id);
        }
        else{
            finish();
            overridePendingTransition(R.anim.back_left_out, R.anim.back_right_in);
        }
    }
    /**
     * Looks up the platform's status_bar_height dimension by name and returns it in pixels; when
     * the resource isn't found the id is 0 and the result stays 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Refreshes the reply-related parts of the header and footer from Global.replyInfoList.
     * Whatever the size, the button ends visible with "tap to reply" when at least one reply is
     * loaded and hidden when none is. The count label shows the loaded list size, which replaces
     * the server count written by displayInfo: with 3 replies loaded it reads 3.
     */
    public void ShowMessageReply(){
        if(Global.replyInfoList.size() >= 20){
            view_more_reply_btn.setVisibility(View.VISIBLE);
            view_more_reply_btn.setText("tap to reply");
        }
        else{

            view_more_reply_btn.setVisibility(View.VISIBLE);
            view_more_reply_btn.setText("tap to reply");
        }

        if(Global.replyInfoList.size() == 0)
            view_more_reply_btn.setVisibility(View.GONE);
        if(Global.replyInfoList.size() > 0){
            swip_txt.setText("Swipe up to view replies");
            footer_txt.setText("");
        }
        else{
            swip_txt.setText("No replies, be the first!");
            footer_txt.setText("No reply");
        }
        // Clears the flag that the reply and view-more taps set before they open the reply screen.
        Global.is_reply_screen = false;
        if(replyListViewAdapter != null)
            replyListViewAdapter.notifyDataSetChanged();
        reply_txt.setText(Integer.toString(Global.replyInfoList.size()));
    }

    @Override
    public void onResume(){
        super.onResume();
        if(Global.selectedImage.device_id != null) {
            // The chat tap removes this listener to block repeated taps while the history loads,
            // so it is put back each time the screen returns.
            chat_rel.setOnClickListener(onClickListener);
            // Redraws the header from Global.selectedImage and refreshes the reply list, since
            // both are shared objects read again here rather than cached.
            displayInfo(Global.selectedImage);
            Global.is_reply_screen = false;
            replyListViewAdapter.notifyDataSetChanged();
            if(Global.replyInfoList.size() > 0){
                swip_txt.setText("Swipe up to view replies");
                footer_txt.setText("");
            }
            else{
                swip_txt.setText("No replies, be the first!");
                footer_txt.setText("No reply");
            }
        }
        else{
            finish();
            overridePendingTransition(R.anim.back_left_out, R.anim.back_right_in);
        }
    }
    private void initListViewAndHeaderAndFooter(){

        // Header, footer and sub-footer are inflated without a parent because the ListView
        // attaches them itself through addHeaderView and addFooterView below.
        header = getLayoutInflater().inflate(R.layout.activity_look_header, null);
        footer = getLayoutInflater().inflate(R.layout.activity_look_footer, null);
        sub_footer = getLayoutInflater().inflate(R.layout.activity_look_subfooter, null);

        top_menu_rel = (RelativeLayout)findViewById(R.id.top_menu_rel);
        main_rel = (RelativeLayout)header.findViewById(R.id.main_rel);

        // Sizes the header so the photo block fills the screen under the top menu: for a 1920 px
        // display, a 144 px menu and a 72 px status bar it gets 1704 px. The params object is
        // changed in place before the header joins the list.
        ViewGroup.LayoutParams lp = top_menu_rel.getLayoutParams();
        int menu_height = lp.height;
        lp = main_rel.getLayoutParams();
        lp.height = Global.display_height  -  menu_height - getStatusBarHeight();

        top_rel = (RelativeLayout)header.findViewById(R.id.top_rel);
        swip_txt = (TextView)header.findViewById(R.id.swip_txt);
        heart_rel = (RelativeLayout)header.findViewById(R.id.heart_rel);
        reply_rel = (RelativeLayout)header.findViewById(R.id.reply_rel);
        chat_rel = (RelativeLayout)header.findViewById(R.id.chat_rel);
        // Every tap goes to the one shared onClickListener, which tells them apart by view id.
        heart_rel.setOnClickListener(onClickListener);
        reply_rel.setOnClickListener(onClickListener);
        chat_rel.setOnClickListener(onClickListener);

        heart_txt = (TextView)header.findViewById(R.id.heart_txt);
        reply_txt = (TextView)header.findViewById(R.id.reply_txt);
        chat_txt = (TextView)header.findViewById(R.id.chat_txt);
        like_heart_img = (ImageView)header.findViewById(R.id.like_heart_img);
        heart_img = (ImageView)header.findViewById(R.id.heart_img);
        // The large heart overlay stays hidden except while a like plays the scale animation.
        like_heart_img.setVisibility(View.GONE);
        anim = AnimationUtils.loadAnimation(this, R.anim.scaleanim);
        anim.setAnimationListener(this);

        pager = (ViewPager)header.findViewById(R.id.pager);
        // The adapter is given the shared list itself, so removals and translation text written to
        // Global.lookpageview_imageList show on the next notifyDataSetChanged.
        lookPagerAdapter = new LookPagerAdapter(ActivityLook.this, Global.lookpageview_imageList);
        pager.setAdapter(lookPagerAdapter);
        // Keeps up to three pages built on each side of the current one.
        pager.setOffscreenPageLimit(3);

        // Jumps to the page from the intent. This runs before the page listener is attached, so it
        // does not count as a user selection or trigger a refetch.
        if(Global.lookpageview_imageList.size() > 0)
            pager.setCurrentItem(new Integer(current_item_number));

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Fractional page offset recorded outside settling; it starts at 0 and is read by both
            // the selection and the state callbacks.
            float offset = 0.0f;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The offset is not recorded while settling, so it keeps the value from
                // the drag itself.
                if(c_state != ViewPager.SCROLL_STATE_SETTLING)
                    offset = positionOffset;
            }
            @Override
            public void onPageSelected(int position) {

                // This reacts only to a real drag: not while idle, and only with a nonzero
                // recorded offset. It then switches the shared selection to the new page and
                // refetches its replies and details.
                if(c_state != ViewPager.SCROLL_STATE_IDLE && offset != 0.0f){
                    if(ActivityLook.this.lookPagerAdapter.getCount() > 0) {

                        // Repoints the shared selection at the chosen page's item and stamps its
                        // index, so likes and deletion act on that page.
                        Global.selectedImage = lookPagerAdapter.getItem(position);
                        Global.selectedImage.position = position;
                        displayInfo(Global.selectedImage);
                        // The previous post's replies are cleared before the new fetch, so the
                        // list does not show them under the new post.
                        Global.replyInfoList.clear();
                        GetReplyOnLookInfo info = new GetReplyOnLookInfo(ActivityLook.this);
                        info.GetReplyInfo(Global.selectedImage.post_id,"0");
                        getDetailPost(Global.selectedImage.post_id);
                        current_pos = position;
                    }
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

                Log.d("state",Integer.toString(state));
                // Stored for the other two callbacks, which use it to skip settling offsets and
                // idle selections.
                c_state = state;
                // With the first page showing, coming to rest while the recorded offset is 0
                // closes the screen with the same animation as the back button.
                if(current_pos == 0 && state == ViewPager.SCROLL_STATE_IDLE && offset == 0.0f) {
                    finish();
                    overridePendingTransition(R.anim.back_left_out, R.anim.back_right_in);
                }
            }
        });

        view_more_reply_btn = (Button)footer.findViewById(R.id.view_more_reply_btn);
        view_more_reply_btn.setOnClickListener(onClickListener);
        // Emptied here so the reply adapter built below starts without replies from another post.
        Global.replyInfoList.clear();

        back_btn = (Button)findViewById(R.id.back_btn);
        flag_btn = (Button)findViewById(R.id.flag_btn);
        share_btn = (Button)findViewById(R.id.share_btn);
        back_btn.setOnClickListener(onClickListener);
        flag_btn.setOnClickListener(onClickListener);
        share_btn.setOnClickListener(onClickListener);

        title1_txt = (TextView)findViewById(R.id.title1_txt);
        title2_txt = (TextView)findViewById(R.id.title2_txt);
        footer_txt = (TextView) sub_footer.findViewById(R.id.footer_txt);

        reply_listview = (ListView) findViewById(R.id.reply_listview);
        // Wraps the same shared reply list, so ShowMessageReply and onResume need only
        // notifyDataSetChanged to show changes.
        replyListViewAdapter = new ReplyListViewAdapter(ActivityLook.this, this, Global.replyInfoList);
        // The header and both footers are added before setAdapter; the full-screen pager block
        // becomes row 0 and the replies follow it.
        reply_listview.addHeaderView(header);
        reply_listview.addFooterView(footer);
        reply_listview.addFooterView(sub_footer);
        reply_listview.setAdapter(replyListViewAdapter);

        reply_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            private int mLastFirstVisibleItem;

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {
                // the swipe hint is shown only while the header alone is visible
                if (visibleItemCount == 1) {
                    swip_txt.setVisibility(View.VISIBLE);
                } else {
                    swip_txt.setVisibility(View.GONE);
                }

            }
        });

    }
    /**
     * Fills the header and title bar from one post and sets the like, owner and distance state
     * that the click handlers read.
     */
    private void displayInfo(ImageFromServer info){
        Location loc1 = new Location("");
        loc1.setLatitude(Global.lat);
        loc1.setLongitude(Global.lnt);

        Location loc2 = new Location("");
        // A post latitude of "0" or an unknown own latitude gives "somewhere". Otherwise the
        // distance is truncated to whole kilometres: 1850 m gives "1 km" and anything under 1000 m
        // gives "0 km".
        if(!info.post_loc_lat.equals("0") && Global.lat != 0 ) {
            loc2.setLatitude(new Double(info.post_loc_lat));
            loc2.setLongitude(new Double(info.post_loc_long));

            float distanceInMeters = loc1.distanceTo(loc2);
            if (distanceInMeters >= 1000) {
                int d = (int) distanceInMeters / 1000;
                distance = Integer.toString(d) + " km";
            } else
                distance = "0 km";
        }
        else
            distance = "somewhere";
        heart_txt.setText(info.get_heart_number);
        reply_txt.setText(info.get_reply_number);
        title1_txt.setText(info.user_name);
        // A "now" age reads without "ago", as in "now 3 km away" against "5h ago 3 km away"; an
        // unparsable date gives an empty age and text starting with " ago".
        if(getDay(info.post_datetime).equals("now"))
            title2_txt.setText(getDay(info.post_datetime) +" " +distance + " away");
        else
            title2_txt.setText(getDay(info.post_datetime) +" ago " + distance + " away");
        chat_txt.setText("");
        // Recomputed for each post shown, because paging can move between the user's own posts and
        // other people's.
        if(info.device_id.equals(Global.device_id))
            is_me = true;
        else
            is_me = false;
        // An owner can't chat with themselves, so chat is disabled and the flag button becomes
        // delete.
        if(is_me) {
            chat_rel.setEnabled(false);
            chat_rel.setBackgroundResource(R.drawable.red_gray_cornor);
            flag_btn.setBackgroundResource(R.drawable.p_delect);
        }
        else {
            chat_rel.setEnabled(true);
            chat_rel.setBackgroundResource(R.drawable.red_cornor);
            flag_btn.setBackgroundResource(R.drawable.p_flag);
        }

        // Only "1" counts as liked; setHeart writes "2" for an unliked post, and any other value
        // also gets the unliked style.
        if(info.is_heart.equals("1")) {
            heart_rel.setBackgroundResource(R.drawable.sel_red_cornor);
            heart_txt.setTextColor(Color.WHITE);
            heart_img.setBackgroundResource(R.drawable.p_like_white);
            is_heart = true;
        }
        else{
            heart_rel.setBackgroundResource(R.drawable.red_cornor);
            heart_txt.setTextColor(Color.RED);
            heart_img.setBackgroundResource(R.drawable.p_like_red);
            is_heart = false;
        }
    }


    /**
     * Toggles the like on Global.selectedImage. The count, style and stored item change at once,
     * before the server answers, and the request's result can only add a deleted-post notice.
     * Example: a count of "5" becomes "6" on like and "5" again on unlike; an unlike at "0" stays
     * "0".
     */
    private void setHeart(){
        if(is_heart){
            heart_rel.setBackgroundResource(R.drawable.red_cornor);
            like_heart_img.setVisibility(View.GONE);
            // The stored count must be a decimal string; anything else makes this parse throw.
            int count  = new Integer(Global.selectedImage.get_heart_number);
            heart_img.setBackgroundResource(R.drawable.p_like_red);
            if(count > 0 )
                count--;
            Global.selectedImage.get_heart_number = Integer.toString(count);
            Global.selectedImage.is_heart = "2";
            // Writes the changed item back at its page index so the pager's list matches the
            // shared selection.
            Global.lookpageview_imageList.set(Global.selectedImage.position,Global.selectedImage);
            heart_txt.setTextColor(Color.RED);
            heart_txt.setText(Global.selectedImage.get_heart_number);
            is_heart = false;
            MakeHeartToImage("2",Global.selectedImage.post_id);
        }
        else{
            heart_rel.setBackgroundResource(R.drawable.sel_red_cornor);
            like_heart_img.setVisibility(View.VISIBLE);
            int count  = new Integer(Global.selectedImage.get_heart_number);
            heart_img.setBackgroundResource(R.drawable.p_like_white);
            count++;
            Global.selectedImage.get_heart_number = Integer.toString(count);
            Global.selectedImage.is_heart = "1";
            Global.lookpageview_imageList.set(Global.selectedImage.position,Global.selectedImage);
            heart_txt.setTextColor(Color.WHITE);
            heart_txt.setText(Global.selectedImage.get_heart_number);
            // The overlay heart shows for the scale animation and onAnimationEnd hides it again.
            like_heart_img.startAnimation(anim);
            is_heart = true;
            MakeHeartToImage("1",Global.selectedImage.post_id);
        }
    }
    /**
     * Shows a plain message whose OK button only dismisses it.
     */
    private void showMesssage(String message){
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(ActivityLook.this);
        alertDialog2.setMessage(message);

        alertDialog2.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
        alertDialog2.show();
    }
    /**
     * Asks for confirmation and sends the delete request only on YES; NO just cancels the dialog.
     */
    private void DelDialog(final String post_id){
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(ActivityLook.this);
        alertDialog2.setMessage("Are you sure you want to delete this ?");
        alertDialog2.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CallDellApi(post_id);
                    }
                }
        );
        alertDialog2.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                }
        );
        alertDialog2.show();
    }

    /**
     * One handler for every button and tap area on this screen, dispatching on the view id.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.back_btn){
                finish();
                overridePendingTransition(R.anim.back_left_out, R.anim.back_right_in);
            }
            else if(v.getId() == R.id.flag_btn){
                // The same button deletes the user's own post after confirmation or, for someone
                // else's post, opens the report screen with its post_id.
                if(is_me)
                    DelDialog(Global.selectedImage.post_id);
                else{
                    Intent intent = new Intent();

                    intent.setClass(ActivityLook.this, ActivityFlag.class);
                    intent.putExtra("post_id", Global.selectedImage.post_id);
                    startActivity(intent);
                }
            }
            else if(v.getId() == R.id.share_btn){
                // Snapshots only the header's top area as a PNG and passes its file URI as a
                // string to the share screen.
                Uri uri = getLocalBitmapUri(ActivityLook.this.top_rel);
                // a snapshot that could not be written is not shared
                if(uri == null) {
                    Toast.makeText(ActivityLook.this,"Falied",Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(ActivityLook.this, ActivityLook_share.class);
                intent.putExtra("uri", uri.toString());
                startActivity(intent);
            }
            else if(v.getId() == R.id.heart_rel)
                setHeart();
            else if(v.getId() == R.id.reply_rel){
                Global.is_reply_screen = true;
                Intent intent = new Intent();
                intent.setClass(ActivityLook.this, ActivityReply.class);
                startActivity(intent);
                overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
            }
            else if(v.getId() == R.id.chat_rel){
                // With the listener removed further chat taps do nothing until onResume sets it
                // back; when the history request fails or its flag isn't "1" it stays removed
                // until then.
                chat_rel.setOnClickListener(null);
                // getChatHistoryList rebuilds the history from scratch before the chat screen
                // opens.
                Global.chatHistoryList.clear();
                CallGetChatHistory(Global.selectedImage.post_id,Global.selectedImage.device_id);
            }
            else if(v.getId() == R.id.view_more_reply_btn){
                // Opens the same reply screen as the reply tap.
                Global.is_reply_screen = true;
                Intent intent = new Intent();
                intent.setClass(ActivityLook.this, ActivityReply.class);
                startActivity(intent);
                overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
            }
        }
    };
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Hides the big heart as soon as its scale animation finishes.
        like_heart_img.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Sends the new like state for a post, "1" for liked and "2" for unliked. A network error is
     * ignored; the only reaction to an answer is a deleted-post notice when its flag is "4".
     */
    public void MakeHeartToImage(final String is_heart, final String post_id)
    {
        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url+"api.php/heart_post",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log",response);
                try {
                    JSONObject object = new JSONObject(response);
                    String flag = object.getString("flag");
                    if(flag.equals("4"))
                        showMesssage("This post has been already deleted by this user or admin. Please refresh page");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            // Volley sends the returned map as the form-encoded body of the POST.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // the POST parameters:
                params.put("device_id",Global.device_id);
                params.put("push_token", Global.register_ID);
                params.put("post_id", post_id);
                params.put("heart_or_not", is_heart);

                return params;
            }
        };

        // Each attempt may take 12.5 s, with Volley's default retry count and backoff multiplier.
        requests.setRetryPolicy(new DefaultRetryPolicy(
                12500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(requests);

    }

    /**
     * Deletes the post on the server behind a progress dialog held in Global.dialog, which both
     * listeners close. On flag "1" the item leaves the shared list and the screen closes; any
     * other flag or a network error shows a toast.
     */
    public void CallDellApi(final String post_id)
    {
        Global.dialog = new CustomProgressDialog(ActivityLook.this);
        Global.dialog.showProgressDialog("Deleting...");
        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url+"api.php/delete_mypost",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log",response);
                Global.dialog.closeProgressDialog();
                try {
                    JSONObject object = new JSONObject(response);
                    String flag = object.getString("flag");
                    if(flag.equals("1")){
                        // Removes by index, so Global.selectedImage.position must still match the
                        // item's place in the list; the adapter shares this list and rebuilds
                        // every page on notify.
                        Global.lookpageview_imageList.remove(Global.selectedImage.position);
                        pager.getAdapter().notifyDataSetChanged();
                        finish();
                        overridePendingTransition(R.anim.center,R.anim.bottom_out);
                    }
                    else
                        Toast.makeText(ActivityLook.this,"Falied",Toast.LENGTH_LONG).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Global.dialog.closeProgressDialog();
                Toast.makeText(ActivityLook.this,"Falied",Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // the POST parameters:
                params.put("device_id",Global.device_id);
                params.put("push_token", Global.register_ID);
                params.put("post_id",post_id);

                return params;
            }
        };

        requests.setRetryPolicy(new DefaultRetryPolicy(
                12500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(requests);

    }

    /**
     * Fetches the chat between this device and the post's owner for one post; only a flag of "1"
     * goes on to build the list and open the chat screen, and a network error does nothing.
     */
    public void CallGetChatHistory(final String post_id, final String device_id_other)
    {
        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url+"api.php/get_chat_details",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log",response);
                try {
                    JSONObject object = new JSONObject(response);
                    String flag = object.getString("flag");
                    if(flag.equals("1")){
                        getChatHistoryList(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // the POST parameters:
                params.put("device_id",Global.device_id);
                params.put("push_token", Global.register_ID);
                params.put("post_id", post_id);
                params.put("device_id_other", device_id_other);

                return params;
            }
        };

        requests.setRetryPolicy(new DefaultRetryPolicy(
                12500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(requests);

    }
    /**
     * Reads chat_list whether it holds a nested array or a string containing one, because
     * getString returns the array's text, which is parsed again. Each entry needs all nine keys
     * read below; a missing one throws, stops the loop with earlier entries already added and
     * leaves the chat screen unopened.
     */
    private void getChatHistoryList(String response){
        try {
            String tmp = new JSONObject(response).getString("chat_list");
            JSONArray jarray = new JSONArray(tmp);
            for(int i= 0;i<jarray.length();i++){
                ChatHistory chatHistory = new ChatHistory();
                JSONObject jobj = jarray.getJSONObject(i);
                chatHistory.list_id = jobj.getString("list_id");
                chatHistory.sender_device_id = jobj.getString("sender_device_id");
                chatHistory.receiver_device_id = jobj.getString("receiver_device_id");
                chatHistory.post_id = jobj.getString("post_id");
                chatHistory.image_url = jobj.getString("image_url");
                chatHistory.message = jobj.getString("message");
                chatHistory.datetime = jobj.getString("datetime");
                chatHistory.read_or_unread = jobj.getString("read_or_unread");
                chatHistory.notif_type = jobj.getString("notif_type");
                chatHistory.favor_or_not = "10";
                Global.chatHistoryList.add(chatHistory);
            }
            Intent intent = new Intent();

            intent.setClass(ActivityLook.this, ActivityChat.class);
            intent.putExtra("post_id", Global.selectedImage.post_id);
            // The chat opens with the post's owner as sender_id and this device as receiver_id.
            intent.putExtra("sender_id", Global.selectedImage.device_id);
            intent.putExtra("receiver_id", Global.device_id);
            intent.putExtra("user_name", Global.selectedImage.user_name);
            startActivity(intent);
            overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Turns a "yyyy-MM-dd kk:mm:ss" timestamp into a short age such as "3d" or "2h", or "" when it
     * can't be parsed. Fields are subtracted one at a time rather than as a time span, and after
     * the month borrow the largest positive unit is reported.
     */
    public String  getDay(String d) {

        // The parse and the deprecated Date getters below both use the default time zone, so the
        // stored fields come out exactly as written.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        Date testDate = null;
        try {
            testDate = sdf.parse(d);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }


        int year_fromServer = testDate.getYear() + 1900;
        int month_fromServer = testDate.getMonth()+1;
        int date_fromServer = testDate.getDate();
        int hour_fromServer = testDate.getHours();
        int min_fromServer = testDate.getMinutes();

        // Every month counts as 30 days in the one-month case below.
        int totoal_month_day = 30;

        // current time shifted to UTC
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MILLISECOND, -time.getTimeZone().getOffset(time.getTimeInMillis()));
        java.util.Date date= time.getTime();
        // Only the current time is shifted, so the stored timestamp is treated as UTC wall-clock
        // time.
        int current_year = date.getYear()+1900;
        int current_month = date.getMonth()+1;
        int current_day = date.getDate();
        int current_hour = date.getHours();
        int current_min = date.getMinutes();

        int result_y = current_year - year_fromServer;
        int result_m = current_month - month_fromServer;
        int result_d = current_day - date_fromServer;
        int result_hour = current_hour - hour_fromServer;
        int result_min = current_min - min_fromServer;

        // "now" is kept only when the year, month, day, hour and minute differences are all zero
        // or below after the month borrow.
        String return_Value = "now";
        // a later month of the year before borrows the year: December to January is one month
        if (result_m < 0) { result_m += 12; result_y--; }
        if(result_y > 0)
            return_Value = result_y + "Y";
        else if(result_m > 0){
            // Posts exactly one month apart are reported in days while the two parts fit in 30
            // days: posted on day 25 and now day 3 gives 5 + 3 = "8d", while posted on day 5 and
            // now day 28 gives 25 + 28 > 30 and "1M".
            if(result_m == 1){
                int rest_day =totoal_month_day - date_fromServer;
                Log.d("rest_day",Integer.toString(rest_day));
                Log.d("date_fromServer",Integer.toString(date_fromServer));
                if(rest_day + current_day > 30)
                    return_Value =  result_m+ "M";
                else{
                    rest_day = rest_day + current_day;
                    return_Value =  rest_day+ "d";
                }
            }
            else if(result_m > 1)
                return_Value =  result_m+ "M";
        }
        else if(result_d > 0)
            return_Value = result_d + "d";
        else if(result_hour > 0)
            return_Value = result_hour + "h";
        else if(result_min > 0)
            return_Value = result_min+ "m";
        // Smaller units are ignored and a negative one falls through: posted at 10:50 and checked
        // at 11:10 the same day gives "1h", and posted day 4 at 23:00 and checked day 5 at 01:00
        // gives "1d".
        return return_Value;
    }
    /**
     * Saves the view's drawing cache as a PNG in the public Downloads directory under a
     * millisecond-stamped name and returns its file URI, or null when the file can't be opened.
     * The cache is turned off again before returning.
     */
    public Uri getLocalBitmapUri(RelativeLayout view) {
        view.setDrawingCacheEnabled(true);
        Bitmap bmp = view.getDrawingCache();
        Uri bmpUri = null;
        try {
            File file =  new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            // Creates the Downloads directory when it doesn't exist yet.
            file.getParentFile().mkdirs();
            try {
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality value 70 does not change the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 70, out);
                out.close();
                bmpUri = Uri.fromFile(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        view.setDrawingCacheEnabled(false);
        return bmpUri;
    }



    /**
     * Posts the post_id with this device's id and push token to the post-details endpoint; the
     * answer is logged and its flag read.
     */
    public void getDetailPost(final String post_id)
    {
        StringRequest requests = new StringRequest(Request.Method.POST,Global.main_url +"api.php/get_post_details",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("getdetail",response);
            try {
                String flg = new JSONObject(response).getString("flag");
                if(flg.equals("1")) {

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // the POST parameters:
                params.put("device_id",Global.device_id);
                params.put("push_token", Global.register_ID);
                params.put("post_id", post_id);

                return params;
            }
        };

        requests.setRetryPolicy(new DefaultRetryPolicy(
                12500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(requests);

    }
    /**
     * True when the list has no children or the top edge of its first attached child sits at 0; it
     * checks the first visible row, which is not always row 0.
     */
    private boolean listIsAtTop()   {
        return reply_listview.getChildCount() == 0 || reply_listview.getChildAt(0).getTop() == 0;
    }
    /**
     * Returns false for a null or empty list and when row 0 is visible but shifted, for example
     * the header scrolled up by 50 px; otherwise true.
     */
    public boolean canScrollVertically(AbsListView view) {
        boolean canScroll = false;
        if(view != null && view.getChildCount() > 0) {
            if(view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() != 0)
                canScroll = false;
            else
                canScroll = true;
        }
        return canScroll;
    }

    /**
     * Builds one page per post from a list it shares with its caller; each notifyDataSetChanged
     * rebuilds all pages.
     */
    class LookPagerAdapter extends PagerAdapter {
        Context mContext;
        LayoutInflater mLayoutInflater;
        ArrayList<ImageFromServer> data;

        public LookPagerAdapter(Context context, ArrayList<ImageFromServer> list) {
            // The new list is replaced right away: data ends up as the caller's list itself, not a
            // copy.
            data = new ArrayList<>();
            mContext = context;
            data.clear();
            data = list;
            mLayoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Reporting every page as gone makes notifyDataSetChanged destroy and rebuild all live
         * pages, which is how translations and deletions reach the screen.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page root must be a LinearLayout; another root type would make this cast throw
            // ClassCastException.
            return view == ((LinearLayout) object);
        }
        /**
         * Throws IndexOutOfBoundsException for a position outside the list.
         */
        public ImageFromServer getItem(int position)
        {
            return data.get(position) ;
        }
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = mLayoutInflater.inflate(R.layout.look_pageviewer_item,
                    container, false);
            itemView.setTag(position);
            ImageView photo_img = (ImageView) itemView.findViewById(R.id.photo_img);
            ImageView gender_img = (ImageView) itemView.findViewById(R.id.gender_img);
            BorderedTextView description_txt = (BorderedTextView) itemView.findViewById(R.id.description_txt);
            final TextView translate_txt = (TextView) itemView.findViewById(R.id.translate_txt);
            TextView gender_txt = (TextView)itemView.findViewById(R.id.gender_txt);
            // The typeface is loaded from assets again for every page built.
            Typeface type = Typeface.createFromAsset(getAssets(),"fonts/futuraextended.ttf");
            description_txt.setTypeface(type);

            description_txt.setText(data.get(position).description_text);
            Log.d("description",data.get(position).description_text);
            // A non-empty translation replaces the description and turns the label blue with the
            // source language name; otherwise the original text shows under a gray "See
            // Translation" label.
            if(data.get(position).translation_description.length() > 0) {
                translate_txt.setText("Translated from " +data.get(position).source_lang );
                translate_txt.setTextColor(Color.rgb(0,0,170));
                description_txt.setText(data.get(position).translation_description);
            }
            else {
                translate_txt.setText("See Translation");
                translate_txt.setTextColor(Color.rgb(178,178,178));
                description_txt.setText(data.get(position).description_text);
            }

            // Glide loads the photo asynchronously into this page's image view.
            Glide.with(mContext).load(data.get(position).image_url).into(photo_img);
            // a double tap on the photo toggles the heart
            photo_img.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    float x = event.getX();
                    float y = event.getY();

                    // The timing fields belong to the activity and are shared by all pages. After
                    // the first release, the press length, the previous press length and the gap
                    // since the previous release are summed and compared with 500 ms: presses of
                    // 80 and 90 ms with a 150 ms gap give 320 and toggle the heart. upCounter
                    // never returns to 0, so each later tap is paired with the one before it.
                    int action = event.getActionMasked();

                    switch (action) {

                        case MotionEvent.ACTION_DOWN:
                            startTime = System.currentTimeMillis();
                            if(upCounter != 0){
                                timeBetweenTwoClick = startTime - endTime;
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            endTime = System.currentTimeMillis();
                            currentClickTime = endTime - startTime;
                            consecutiveTwoClickTime = currentClickTime + previousClickTime;
                            if(upCounter == 0){
                                upCounter ++;
                                previousClickTime = currentClickTime;
                            }
                            else{
                                previousClickTime = currentClickTime;
                                if(consecutiveTwoClickTime + timeBetweenTwoClick <= doubleClickTimeDiffrence){
                                    setHeart();
                                }
                            }
                            break;
                    }

                    // Returning true keeps the rest of each gesture coming to this listener, which
                    // the UP case needs.
                    return true;
                }
            });
            // The label text is captured when the page is built; since every change rebuilds the
            // page, it still matches the page's state when tapped.
            final String  button_txt = translate_txt.getText().toString();
            translate_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both translation callbacks read this single field, so the result goes to the
                    // page tapped most recently.
                    tmp_pos = position;
                    if(button_txt.equals("See Translation")) {
                        String contents = data.get(position).description_text;
                        // The text is URL-encoded because it is appended to the query strings of
                        // the detection and translation requests.
                        try {
                            contents = URLEncoder.encode(contents, "utf-8");
                        }  catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        getDetectLanguage(contents);
                    }
                    else{
                        // Clearing the stored translation and rebuilding the pages shows the
                        // original description again.
                        Global.lookpageview_imageList.get(position).translation_description = "";
                        LookPagerAdapter.this.notifyDataSetChanged();
                    }
                }
            });
            container.addView(itemView);
            return itemView;
        }

        /**
         * Removes the page's view whenever the pager drops it, including on every rebuild.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }
    public class ViewHolder{
        ImageView photo_img;
        TextView translate_txt;
        BorderedTextView description_txt;
    }
    /**
     * Double-tap timing state for the photo touch listener, shared by every page; all times are in
     * milliseconds.
     */
    Long currentClickTime = Long.valueOf(0);
    Long startTime = Long.valueOf(0);
    Long endTime = Long.valueOf(0);
    Long previousUpTime= Long.valueOf(0);
    Long consecutiveTwoClickTime = Long.valueOf(0);
    Long timeBetweenTwoClick = Long.valueOf(0);
    Long previousClickTime = Long.valueOf(0);
    /**
     * Upper bound in ms for two presses plus the gap between them to count as a double tap.
     */
    final Long doubleClickTimeDiffrence = Long.valueOf(500);
    Long upCounter = Long.valueOf(0);

    /**
     * Detects the language of the encoded text, taking data.detections[0][0].language. It stores
     * its display name on the page at tmp_pos and then requests the translation. The progress
     * dialog is closed by getTranslate, by the error listener here, or here when the answer names
     * no language.
     */
    public void getDetectLanguage(final String contents)
    {
        Global.dialog = new CustomProgressDialog(this);
        Global.dialog.showProgressDialog("");
        // The contents are appended to the query unchanged, so they must arrive URL-encoded.
        StringRequest requests = new StringRequest(Request.Method.GET,Global.translate_url + "/detect?key="+Global.google_apikey+"&q=" + contents,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log",response);
                try {
                    String tmp = new JSONObject(response).getString("data");
                    tmp = new JSONObject(tmp).getString("detections");
                    org.json.JSONArray jarray = new  org.json.JSONArray(tmp);
                    if(jarray.length() > 0) {
                        jarray = jarray.getJSONArray(0);
                        if(jarray.length() > 0) {
                            JSONObject jobject = jarray.getJSONObject(0);
                            Global.source_lang = jobject.getString("language");
                            // Maps the detected code to a display name through the parallel arrays
                            // LanguageCode and Language; a code not listed leaves that page's
                            // source_lang as it was.
                            for(int i=0;i< Global.LanguageCode.length;i++){
                                if(Global.LanguageCode[i].equals(Global.source_lang)){
                                    Global.lookpageview_imageList.get(tmp_pos).source_lang = Global.Language[i];
                                    break;
                                }
                            }

                            // The translation call gets the raw code, not the display name, and
                            // closes the dialog itself.
                            getTranslate(Global.source_lang,Global.target_lang,contents);
                        }
                        else
                            Global.dialog.closeProgressDialog();
                    }
                    else
                        Global.dialog.closeProgressDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Global.dialog.closeProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Global.dialog.closeProgressDialog();
            }
        }) {

        };

        requests.setRetryPolicy(new DefaultRetryPolicy(
                12500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(requests);

    }
    /**
     * Requests the translation of the text from source_lang to target_lang, stores
     * data.translations[0].translatedText on the page at tmp_pos and rebuilds the pages to show
     * it. The progress dialog opened by getDetectLanguage is closed after every answer or error,
     * including an empty or malformed one.
     */
    public void getTranslate(final String source_lang, final String  target_lang, String contens)
    {
        // The text goes into the query unchanged, so it must arrive URL-encoded.
        StringRequest requests = new StringRequest(Request.Method.GET,Global.translate_url + "?key="+Global.google_apikey+"&source="+source_lang+"&target="+target_lang+"&q=" + contens,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log",response);
                try {
                    String tmp = new JSONObject(response).getString("data");
                    tmp = new JSONObject(tmp).getString("translations");
                    org.json.JSONArray jarray = new  org.json.JSONArray(tmp);
                    if(jarray.length() > 0) {
                        tmp = jarray.getJSONObject(0).getString("translatedText");
                        Global.lookpageview_imageList.get(tmp_pos).translation_description = tmp;
                        pager.getAdapter().notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Global.dialog.closeProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Global.dialog.closeProgressDialog();
            }
        }) {

        };

        requests.setRetryPolicy(new DefaultRetryPolicy(
                12500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(requests);

    }
}
