/*
 * Runs a one-to-one chat about a post: the shared Global.chatHistoryList is shown through
 * ChatListViewAdapter, typed messages are added to that list locally and posted to
 * send_chat_message, and incoming messages arrive as "Info" broadcasts while the screen is
 * resumed. A settings panel, toggled by the settings text, offers opening the post, toggling
 * favourite, blocking through ActivityBlockCategory and deleting the conversation; all of these
 * except blocking go through CAllChatSetting. Leaving by the back text or a right swipe resets the
 * stored chat number, notifies the server through back_from_chatroom and finishes. Global.is_block
 * is cleared on create and checked on resume, so a block confirmed in the sheet closes this chat
 * when it comes back to the front.
 */
package brateto.com.botommenu.home.look.look_chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brateto.com.OnSwipeTouchListener;
import brateto.com.R;
import brateto.com.botommenu.home.look.ActivityLook;
import brateto.com.service.AppInfo;
import brateto.com.service.ChatHistory;
import brateto.com.service.Global;
import brateto.com.service.ImageFromServer;

public class ActivityChat extends Activity {

    TextView back_txt, setting_txt, block_txt, del_txt, favor_txt, center_txt;
    ListView chat_listview;
    EditText msg_edit;
    Button send_btn;
    RequestQueue queue;
    /**
     * receiver_id is the other party and sender_id this device, as read crosswise in onCreate;
     * device_id_other is assigned only from receiver_id, so the two always match.
     */
    String receiver_id, sender_id, post_id, device_id_other, username;
    ImageView favor_img;

    RelativeLayout brateto_rel, favor_rel, block_rel, del_rel;
    LinearLayout chat_setting_linear;

    /**
     * Mirrors whether chat_setting_linear is visible; it is changed together with that visibility
     * in the settings toggle and after each parsed settings response.
     */
    boolean is_show_setting = false;
    ChatListViewAdapter charthListViewAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        queue = Volley.newRequestQueue(ActivityChat.this);
        // Cleared here so that a block flag left over from an earlier chat does not make onResume
        // close this new chat at once.
        Global.is_block = "no";
        Intent intent = getIntent();


        post_id = intent.getStringExtra("post_id");
        // The extras are read crosswise: the Intent's sender_id becomes this screen's receiver,
        // and its receiver_id becomes the local sender.
        receiver_id = intent.getStringExtra("sender_id");
        sender_id = intent.getStringExtra("receiver_id");
        username = intent.getStringExtra("user_name");
        device_id_other = receiver_id;

        Log.d("postid", post_id);

        init();
    }

    private void init() {
        brateto_rel = (RelativeLayout) findViewById(R.id.brateto_rel);
        favor_rel = (RelativeLayout) findViewById(R.id.favor_rel);
        block_rel = (RelativeLayout) findViewById(R.id.block_rel);
        del_rel = (RelativeLayout) findViewById(R.id.del_rel);

        brateto_rel.setOnClickListener(onClicklistener);
        favor_rel.setOnClickListener(onClicklistener);
        block_rel.setOnClickListener(onClicklistener);
        del_rel.setOnClickListener(onClicklistener);

        favor_txt = (TextView) findViewById(R.id.favor_txt);
        block_txt = (TextView) findViewById(R.id.block_txt);
        del_txt = (TextView) findViewById(R.id.del_txt);

        center_txt = (TextView) findViewById(R.id.center_txt);
        center_txt.setText(username);

        favor_img = (ImageView) findViewById(R.id.favor_img);


        chat_setting_linear = (LinearLayout) findViewById(R.id.chat_setting_linear);

        back_txt = (TextView) findViewById(R.id.back_txt);
        setting_txt = (TextView) findViewById(R.id.setting_txt);

        // The team account gets no settings entry, so favourite, block and delete cannot be
        // reached for that chat.
        if (username.equals("BrateTo Team")) {
            setting_txt.setVisibility(View.GONE);
        } else {
            setting_txt.setVisibility(View.VISIBLE);
        }

        chat_listview = (ListView) findViewById(R.id.chat_listview);
        // The adapter is built on the shared Global.chatHistoryList, which the favourite check
        // below also reads.
        charthListViewAdapter = new ChatListViewAdapter(this, ActivityChat.this, Global.chatHistoryList);
        chat_listview.setAdapter(charthListViewAdapter);

        msg_edit = (EditText) findViewById(R.id.msg_edit);
        send_btn = (Button) findViewById(R.id.send_btn);

        back_txt.setOnClickListener(onClicklistener);
        setting_txt.setOnClickListener(onClicklistener);
        send_btn.setOnClickListener(onClicklistener);

        msg_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The send text is black only while the box holds text, and grey (178,178,178)
                // when it is empty.
                if (msg_edit.getText().length() > 0) {
                    send_btn.setTextColor(Color.BLACK);

                } else {
                    send_btn.setTextColor(Color.rgb(178,178,178));
                }
            }
        });

        chat_setting_linear.setVisibility(View.GONE);

        // The favourite state comes from the first history entry. "1" means the chat is already a
        // favourite, so the action offered is Unfavourite. With an empty history the labels keep
        // their layout defaults.
        if(Global.chatHistoryList.size() > 0){

            if(Global.chatHistoryList.get(0).favor_or_not.equals("1")){

                favor_txt.setText("Unfavourite");
                favor_img.setBackgroundResource(R.drawable.chat_favorite_m);
            }else{
                favor_txt.setText("Favourite");
                favor_img.setBackgroundResource(R.drawable.chat_favorite_p);
            }
        }
        msg_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    if(!msg_edit.getText().toString().equals("")){
                    }
                }
                // Returning false leaves the key event to the editor's default handling.
                return false;
            }
        });

        // Selecting the position equal to the item count scrolls the list to its last message.
        chat_listview.setSelection(charthListViewAdapter.getCount());
        chat_listview.setOnTouchListener(new OnSwipeTouchListener(){

            public boolean onSwipeTop() {
                return true;
            }

            // A right swipe leaves the chat exactly as the back text does; the other three swipes
            // are consumed and do nothing.
            public boolean onSwipeRight() {
                new AppInfo(ActivityChat.this).SetChatNumber("0");
                back_from_chatroom(post_id);
                hidenKeyboard();
                finish();
                overridePendingTransition(R.anim.back_left_out, R.anim.back_right_in);
                return true;
            }

            public boolean onSwipeLeft() {
                return true;
            }
            public boolean onSwipeBottom() {
                return true;
            }
        });

    }

    /**
     * Closes the soft keyboard attached to the message box's window, before the screen is
     * finished.
     */
    private void hidenKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(msg_edit.getWindowToken(), 0);
    }
    /**
     * A plain notice whose OK button only dismisses it.
     */
    private void showMesssage(final String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityChat.this);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        alertDialog.show();
    }
    /**
     * Only YES posts delete_chat with the prepared params. A flag "1" reply then finishes this
     * screen inside CAllChatSetting; NO just cancels the dialog.
     */
    private void DelDialog(final Map<String, String> params) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityChat.this);
        alertDialog.setMessage("Are you sure you want to delete this conversation?");

        alertDialog.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CAllChatSetting("delete_chat", params, "del");
                    }
                });
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });

        alertDialog.show();
    }
    public View.OnClickListener onClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.brateto_rel){

                // Opening the post sends no push_token, unlike the favourite and delete requests.
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_id", Global.device_id);
                params.put("device_id_other", device_id_other);
                params.put("post_id", post_id);
                CAllChatSetting("go_to_this_brateto", params, "brateto");

            }else if(v.getId() == R.id.favor_rel){
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_id", Global.device_id);
                params.put("device_id_other", device_id_other);
                params.put("push_token", Global.register_ID);
                params.put("post_id", post_id);
                CAllChatSetting("set_favor_or_not", params, "favo");

            }else if(v.getId() == R.id.block_rel){
                // No result comes back from the sheet; a successful block is seen in onResume
                // through Global.is_block.
                Intent intent = new Intent(ActivityChat.this, ActivityBlockCategory.class);
                intent.putExtra("device_id_other", device_id_other);
                intent.putExtra("post_id", post_id);
                startActivity(intent);

            }
            else if(v.getId() == R.id.del_rel){
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_id", Global.device_id);
                // receiver_id holds the same value as device_id_other.
                params.put("device_id_other", receiver_id);
                params.put("push_token", Global.register_ID);
                params.put("post_id", post_id);
                DelDialog(params);

            }
            else if(v.getId() == R.id.back_txt){
                // Resets the stored chat number, tells the server the room was left and hides the
                // keyboard before finishing with the back transition.
                new AppInfo(ActivityChat.this).SetChatNumber("0");
                back_from_chatroom(post_id);
                hidenKeyboard();
                finish();
                overridePendingTransition(R.anim.back_left_out, R.anim.back_right_in);


            }
            // A separate if rather than else-if, so the same view is tested again; only
            // setting_txt and send_btn match in this second chain.
            if(v.getId() == R.id.setting_txt){

                if(is_show_setting){
                    chat_setting_linear.setVisibility(View.GONE);
                    is_show_setting = false;
                }else{
                    chat_setting_linear.setVisibility(View.VISIBLE);
                    is_show_setting = true;
                }
            }else if(v.getId() == R.id.send_btn){
                String chat = msg_edit.getText().toString();
                // Empty text sends nothing. The message is added to the list through
                // SenMessageToOther before the network call, so it shows even if sending later
                // fails.
                if(!chat.equals("")){
                    ChatHistory chatHistory = new ChatHistory();
                    chatHistory.post_id = post_id;
                    chatHistory.sender_device_id = sender_id;
                    chatHistory.receiver_device_id = receiver_id;
                    chatHistory.message = msg_edit.getText().toString();

                    charthListViewAdapter.SenMessageToOther(chatHistory);
                    // Clearing the box also fires afterTextChanged, which greys the send text
                    // again.
                    msg_edit.setText("");


                    SendMessage(sender_id, receiver_id, post_id, chat);
                }
            }
        }
    };
    /**
     * Holds the escaped text of the most recent SendMessage call.
     */
    public String msg = "";

    public void SendMessage(final String sender_device_id, final String receiver_device_id, final String postid, String message) {
        msg = "";
        // Dots, semicolons, commas and single quotes each get a backslash in front; for example
        // "Hi, there." becomes "Hi\, there\." after the dot and comma passes.
        msg = message.replace(".","\\.");
        msg = msg.replace(";","\\;");
        msg = msg.replace(",","\\,");
        msg = msg.replace("'","\\'");
        // Each request keeps its own text, since the field is overwritten by the next message.
        final String message_content = msg;

        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url + "api.php/send_chat_message",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);
                        try {
                            JSONObject jobj = new JSONObject(response);
                            String flag_value = jobj.getString("flag");
                            // Flag "1" needs no action, since the message is already in the list;
                            // flag "6" means the post is gone, and any other flag is ignored.
                            if (flag_value.equals("1")) {

                            } else if(flag_value.equals("6")){
                                showMesssage("This post has been already deleted by this user or admin. Please refresh page.");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The message stays in the local list; only a toast with Global.msg reports the
                // failure.
                Toast.makeText(ActivityChat.this, Global.msg, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("sender_device_id", sender_device_id);
                params.put("receiver_device_id", receiver_device_id);
                params.put("post_id", postid);
                params.put("message_content", message_content);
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
     * Callers finish the activity right after queuing this request, so its callbacks touch no
     * views; the flag is parsed and logged but neither branch acts on it.
     */
    public void back_from_chatroom(final String postid){

        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url + "api.php/back_from_chatroom",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);
                        try {
                            JSONObject jobj = new JSONObject(response);
                            String flag_value = jobj.getString("flag");
                            if (flag_value.equals("1")) {

                            } else if(flag_value.equals("6")){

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
                params.put("device_id", Global.device_id);
                params.put("device_id_other", receiver_id);
                params.put("post_id", postid);
                params.put("push_token", Global.register_ID);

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
     * Posts params to api.php/<query>. On flag "1" it dispatches on setting_menu_name: "brateto"
     * opens the post, "favo" updates the favourite label and icon, and "del" or "block" finish the
     * screen. Network errors are silent.
     */
    public void CAllChatSetting(String query, final Map<String, String> params, final String setting_menu_name) {
        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url + "api.php/" + query,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);

                        try {
                            JSONObject jobj = new JSONObject(response);
                            String flag_value = jobj.getString("flag");
                            if(flag_value.equals("1")){

                                if(setting_menu_name.equals("brateto")){
                                    ImageFromServer brateto_info = new ImageFromServer();
                                    // chat_list is read with getString and parsed again, which
                                    // org.json allows whether the server sends it as a string or
                                    // as an array.
                                    String chatlistStr = jobj.getString("chat_list");
                                    JSONArray returnDataAry = new JSONArray(chatlistStr);
                                    // An empty array opens nothing, though the panel is still
                                    // hidden below.
                                    if (returnDataAry.length() > 0) {
                                        JSONObject returnData = returnDataAry.getJSONObject(0);
                                        brateto_info.post_id = returnData.getString("post_id");
                                        brateto_info.description_text = returnData.getString("description_text");
                                        brateto_info.image_url = returnData.getString("image_url");
                                        brateto_info.post_datetime = returnData.getString("post_datetime");
                                        brateto_info.post_loc_lat = returnData.getString("post_loc_lat");
                                        brateto_info.post_loc_long = returnData.getString("post_loc_long");
                                        brateto_info.city = returnData.getString("city");

                                        brateto_info.country = returnData.getString("country");
                                        brateto_info.get_reply_number = returnData.getString("get_reply_number");
                                        brateto_info.get_heart_number = returnData.getString("get_heart_number");
                                        brateto_info.totalnum = returnData.getString("totalnum");
                                        brateto_info.category = returnData.getString("category");
                                        brateto_info.device_id = returnData.getString("device_id");
                                        brateto_info.push_token = returnData.getString("push_token");
                                        brateto_info.user_name = returnData.getString("user_name");
                                        brateto_info.is_heart = returnData.getString("heart_or_not");
                                        Global.selectedImage = brateto_info;
                                        // The look list is replaced by this single post, which is
                                        // why ActivityLook is started at item 0.
                                        Global.lookpageview_imageList.clear();
                                        Global.lookpageview_imageList.add(brateto_info);



                                        Intent intent = new Intent();
                                        intent.setClass(ActivityChat.this, ActivityLook.class);
                                        intent.putExtra("current_item_number",Integer.toString(0));
                                        startActivity(intent);

                                        overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);

                                    }
                                }else if(setting_menu_name.equals("favo")){
                                    // favourite_or_not is the state after the toggle; "1" shows
                                    // Unfavourite with the chat_favorite_m icon, anything else
                                    // shows Favourite with chat_favorite_p.
                                    if(jobj.getString("favourite_or_not").equals("1")){
                                        favor_txt.setText("Unfavourite");
                                        favor_img.setBackgroundResource(R.drawable.chat_favorite_m);
                                    }else{
                                        favor_txt.setText("Favourite");

                                        favor_img.setBackgroundResource(R.drawable.chat_favorite_p);
                                    }

                                }else if(setting_menu_name.equals("del")){

                                    finish();
                                    overridePendingTransition(R.anim.back_left_out, R.anim.back_right_in);
                                }else if(setting_menu_name.equals("block")){
                                    finish();
                                    overridePendingTransition(R.anim.back_left_out, R.anim.back_right_in);
                                }
                            }

                            // Runs after any parsed reply, whatever its flag; a JSONException
                            // skips it and leaves the panel open.
                            chat_setting_linear.setVisibility(View.GONE);
                            is_show_setting = false;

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
                return params;
            }

        };
        // No retry policy is set here, so Volley's default applies instead of the 12500 ms timeout
        // used by the other requests.
        queue.add(requests);

    }
    /**
     * URL-encodes the text as UTF-8 and sends a GET to Global.translate_url with the key, source,
     * target and q query parameters; the reply is only logged. UTF-8 is always supported, so the
     * catch is not reached in practice.
     */
    public void getTranslate(String source_lang, String target_lang, String contens) {

        try {
            contens = URLEncoder.encode(contens, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringRequest requests = new StringRequest(Request.Method.GET, Global.translate_url + "?key="+ Global.google_apikey +"&source="+ source_lang +"&target="+ target_lang +"&q="+ contens,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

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
     * Same encoding as getTranslate, but it calls the /detect path with only the key and the text,
     * logs the reply and keeps Volley's default retry policy.
     */
    public void getDetectLanguage(String contens) {

        try {
            contens = URLEncoder.encode(contens, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringRequest requests = new StringRequest(Request.Method.GET, Global.translate_url + "/detect?key="+ Global.google_apikey +"&q=" + contens,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
        };
        queue.add(requests);

    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Registered only between onResume and onPause, so messages that arrive while the screen is
     * paused are not added here.
     */
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    Log.d("chatbroadcast", intent.getExtras().toString());

                    ChatHistory chatHistory = new ChatHistory();
                    Bundle extras = new Bundle();
                    extras = intent.getExtras(); // <- OBTIENE LOS VALORES DEL INTENT
                    // The payload sits in a nested "bundle"; each missing key falls back to a
                    // placeholder string, for example a missing post_time yields "time".
                    Bundle b_data = extras.getBundle("bundle");



                    chatHistory.datetime = b_data.getString("post_time", "time");

                    chatHistory.post_id = b_data.getString("post_id", "post_id");
                    chatHistory.image_url = b_data.getString("image_url", "image_url");
                    chatHistory.sender_device_id = b_data.getString("sender_device_id", "sender_device_id");
                    chatHistory.message = b_data.getString("message_content", "message_content");
                    String nickname = b_data.getString("sender_username", "nickname");

                    // A message from another chat renames neither this chat nor the post's author.
                    if(chatHistory.sender_device_id.equals(device_id_other))
                        center_txt.setText(nickname);
                    // Global.selectedImage is dereferenced here, so it must be set before any
                    // message arrives.
                    if(chatHistory.sender_device_id.equals(Global.selectedImage.device_id))
                        Global.selectedImage.user_name = nickname;


                    // Every broadcast message is handed to the adapter, whichever chat it belongs
                    // to.
                    charthListViewAdapter.receiveMessageFromOther(chatHistory);
                }
            };


    @Override
    protected void onResume() {
        super.onResume();
        // The flagged overload exists from API 33; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mHandleMessageReceiver, new IntentFilter("Info"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mHandleMessageReceiver, new IntentFilter("Info"));
        }


        // A block confirmed in ActivityBlockCategory sets this flag while the sheet covers the
        // chat, so the chat closes as soon as it returns to the front; resetting it first keeps it
        // from closing the next chat.
        if(Global.is_block.equals("yes")){
            // the block came from this chat's own sheet, so FragmentChat.onResume is to reload
            Global.is_block = "no";
            finish();
            overridePendingTransition(R.anim.back_left_out, R.anim.back_right_in);

        }

    }
    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so the receiver is registered once per resume
        // and never left registered after a pause.
        unregisterReceiver(mHandleMessageReceiver);
    }
}
