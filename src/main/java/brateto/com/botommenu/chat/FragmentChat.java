/*
 * Shows this device's chat conversations in a swipe list and sends per-row actions to the web API
 * through Volley. onCreateView puts the inflated view, the activity and the request queue into
 * static fields that every static method uses, so it has to run before newInstance or any request
 * method. CallGetMemberList posts to get_chat_list, getMemberList fills the shared
 * Global.chatMemberList using the everything/favourite setting, and the list view is bound again.
 * Swipe actions go through CAllChatSetting, whose success refetches the list. Tapping a row loads
 * its history and opens the chat screen.
 */
package brateto.com.botommenu.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brateto.com.R;
import brateto.com.botommenu.home.look.look_chat.ActivityChat;
import brateto.com.service.AppInfo;
import brateto.com.service.ChatHistory;
import brateto.com.service.ChatMember;
import brateto.com.service.Global;
import brateto.com.swipemenulistview.SwipeMenu;
import brateto.com.swipemenulistview.SwipeMenuCreator;
import brateto.com.swipemenulistview.SwipeMenuItem;
import brateto.com.swipemenulistview.SwipeMenuListView;

public class FragmentChat extends Fragment {

    /**
     * These views and the activity are static so the static request callbacks and listeners can
     * reach them. Each new onCreateView replaces them.
     */
    static Button edit_btn, want_to_chat_btn, setting_btn;
    static Activity act;
    static RequestQueue queue;
    SwipeMenuCreator MenuCreator;
    String push_token;
    /**
     * This is not read by any method in this class.
     */
    String current_menu = "right";
    static View view;
    /**
     * This is set in init from the list row layout's height. It is used as the width of every
     * swipe menu item, so each item is as wide as a row is tall.
     */
    static int swipMenu_height;

    /**
     * The method works as a command switch as well as a factory. "block" sends block_chat,
     * "message" reloads the saved status and refetches the list, and any other value only creates
     * an empty fragment. Both commands need act and queue from an earlier onCreateView.
     */
    public static FragmentChat newInstance(String content, String s) {
        FragmentChat fragment = new FragmentChat();

        if (s.equals("block")) {
            Map<String, String> params = new HashMap<String, String>();
            // device_id_other and post_id are the statics stored by swipe menu case 1 before the
            // block screen opened. The request sends whatever row was swiped last.
            params.put("device_id", Global.device_id);
            params.put("device_id_other", device_id_other);
            params.put("push_token", Global.register_ID);
            params.put("post_id", post_id);
            // The list is cleared before the request is sent, so rows stay empty until the refetch
            // that follows a successful block.
            Global.chatMemberList.clear();
            CAllChatSetting("block_chat", params, "block");
        }
        else if (s.equals("message")) {
            AppInfo info = new AppInfo(act);
            // The status has to be copied into Global before CallGetMemberList, because
            // getMemberList filters rows by it.
            Global.everyting_or_favor = info.GetChatMemberStatus();
            Global.chatMemberList.clear();
            CallGetMemberList();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chat, container, false);
        // act, queue and view must be assigned before init, which is static and reads all three.
        act = (Activity) view.getContext();
        queue = Volley.newRequestQueue(act);
        init();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppInfo info = new AppInfo(act);
        // Each resume re-reads the status so a change made in ActivityChatStatus applies when that
        // sheet closes.
        Global.everyting_or_favor = info.GetChatMemberStatus();
        // After a block the block request refetches the list itself, so this fetch is skipped to
        // avoid a second request. Resetting to "no" makes the next resume fetch again.
        if (!Global.is_block.equals("yes")) {
            CallGetMemberList();
        }
        Global.is_block = "no";

    }

    private static void init() {
        // The adapter below is built on this shared list, so the screen starts empty until
        // CallGetMemberList responds.
        Global.chatMemberList.clear();
        // Inflate a list item in a throwaway dialog to read its height for the swipe menu items
        ProgressDialog progressDialog = ProgressDialog.show(act, null, null);
        progressDialog.setContentView(R.layout.member_listitem);
        RelativeLayout member_rel = (RelativeLayout) progressDialog.findViewById(R.id.member_rel);
        ViewGroup.LayoutParams lp = member_rel.getLayoutParams();
        // The value is the layout height from the XML params, so it reflects the layout as written
        // rather than a measured size.
        swipMenu_height = lp.height;
        progressDialog.dismiss();

        top_searh_rel = (RelativeLayout) view.findViewById(R.id.top_searh_rel);
        listview_rel = (RelativeLayout) view.findViewById(R.id.listview_rel);
        top_searh_rel.setVisibility(View.GONE);

        edit_btn = (Button) view.findViewById(R.id.edit_btn);
        want_to_chat_btn = (Button) view.findViewById(R.id.want_to_chat_btn);
        setting_btn = (Button) view.findViewById(R.id.setting_btn);
        edit_btn.setOnClickListener(onClickListener);
        setting_btn.setOnClickListener(onClickListener);

        // edit_btn is hidden even though its click listener is set. onClickListener has no branch
        // for it.
        edit_btn.setVisibility(View.GONE);

        chat_member_listview = (SwipeMenuListView) view.findViewById(R.id.chat_member_listview);
        memberListViewAdapter = new MemberListViewAdapter(act, act, Global.chatMemberList);
        // lookingAdatper detaches itself on each tap. Assigning it here and in CallGetMemberList
        // is what makes rows tappable again.
        chat_member_listview.setOnItemClickListener(lookingAdatper);
        chat_member_listview.setAdapter(memberListViewAdapter);
        createMenu();

    }

    /**
     * The method scales dp by the display density. For example, at density 2.0, 10 dp gives 20 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Builds the swipe items for each row and maps their taps to API calls. It reads the static
     * list view and adapter, so it runs after they are assigned, both in init and again after
     * every list rebuild.
     */
    private static void createMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // The first item depends on the row's view type. Type 1 gets "Unfavourite", type 2
                // gets "Favourite", and other types get no favourite item.
                if (menu.getViewType() == 1){
                    SwipeMenuItem favoitem = new SwipeMenuItem(
                            act);
                    favoitem.setBackground(new ColorDrawable(Color.rgb(0, 0x88,0)));
                    favoitem.setWidth(swipMenu_height);
                    favoitem.setTitle("Unfavourite");
                    favoitem.setTitleSize(12);
                    favoitem.setTitleColor(Color.WHITE);
                    menu.addMenuItem(favoitem);
                }else if (menu.getViewType() == 2){
                    SwipeMenuItem favoitem = new SwipeMenuItem(
                            act);
                    favoitem.setBackground(new ColorDrawable(Color.rgb(0, 0x88,0)));
                    favoitem.setWidth(swipMenu_height);
                    favoitem.setTitle("Favourite");
                    favoitem.setTitleSize(12);
                    favoitem.setTitleColor(Color.WHITE);
                    menu.addMenuItem(favoitem);
                }


                // Block, Delete and Mark as Read are added to every row, after the optional
                // favourite item.
                SwipeMenuItem blocktem = new SwipeMenuItem(
                        act);
                blocktem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
                        0xCE)));
                blocktem.setWidth(swipMenu_height);
                blocktem.setTitle("Block");
                blocktem.setTitleSize(12);
                blocktem.setTitleColor(Color.WHITE);
                menu.addMenuItem(blocktem);


                SwipeMenuItem delitem = new SwipeMenuItem(
                        act);
                delitem.setBackground(new ColorDrawable(Color.rgb(255, 0,
                        0)));
                delitem.setWidth(swipMenu_height);
                delitem.setTitle("Delete");
                delitem.setTitleSize(12);
                delitem.setTitleColor(Color.WHITE);
                menu.addMenuItem(delitem);

                SwipeMenuItem markreaditem = new SwipeMenuItem(
                        act);
                markreaditem.setBackground(new ColorDrawable(Color.rgb(0, 0,
                        0x88)));
                markreaditem.setWidth(swipMenu_height);
                markreaditem.setTitle("Mark\nas Read");
                markreaditem.setTitleSize(12);
                markreaditem.setTitleColor(Color.WHITE);
                menu.addMenuItem(markreaditem);
            }


        };

        chat_member_listview.setMenuCreator(creator);
        chat_member_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                Map<String, String> params;
                // The new ChatMember is overwritten at once by the adapter's item for the swiped
                // row.
                ChatMember m = new ChatMember();
                m = memberListViewAdapter.getItem(position);
                switch (index) {
                    case 0:
                        params = new HashMap<String, String>();
                        params.put("device_id", Global.device_id);
                        params.put("device_id_other", m.sender_device_id);
                        params.put("push_token", Global.register_ID);
                        params.put("post_id", m.post_id);
                        CAllChatSetting("set_favor_or_not", params, "favo");
                        break;
                    case 1:
                        // Block is split across two screens. The ids are kept in statics here, the
                        // user picks a reason in ActivityMainBlockCategory, and
                        // newInstance("block") reads them back.
                        device_id_other = m.sender_device_id;
                        post_id = m.post_id;
                        Intent intent = new Intent();
                        intent.setClass(act, ActivityMainBlockCategory.class);
                        act.startActivity(intent);
                        break;
                    case 2:
                        params = new HashMap<String, String>();
                        params.put("device_id", Global.device_id);
                        params.put("device_id_other", m.sender_device_id);
                        params.put("push_token", Global.register_ID);
                        params.put("post_id", m.post_id);
                        // Delete sends nothing until the user confirms in the dialog.
                        DelDialog(params);
                        break;
                    case 3:
                        params = new HashMap<String, String>();
                        params.put("device_id", Global.device_id);
                        params.put("device_id_other", m.sender_device_id);
                        params.put("push_token", Global.register_ID);
                        params.put("post_id", m.post_id);
                        CAllChatSetting("mark_as_read", params, "mark_as_read");
                        break;

                }
                return false;
            }
        });
    }


    /**
     * The params map is captured final so the YES handler can send exactly the row chosen at swipe
     * time. NO only closes the dialog.
     */
    private static void DelDialog(final Map<String, String> params) {
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(act);

        alertDialog2.setMessage("Are you sure you want to delete this conversation?");

        alertDialog2.setPositiveButton("YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CAllChatSetting("delete_chat", params, "del");
                    }
                });

        alertDialog2.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        alertDialog2.show();
    }

    private void sendChatScreen() {

    }

    public static View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Only the settings button is handled; it opens the status sheet, whose result is
            // picked up in onResume.
            if (v.getId() == R.id.setting_btn) {
                Intent intent = new Intent();
                intent.setClass(act, ActivityChatStatus.class);
                act.startActivity(intent);
            }
        }
    };

    static SwipeMenuListView chat_member_listview;
    static RelativeLayout top_searh_rel, listview_rel;
    static String device_id_other, post_id;
    static MemberListViewAdapter memberListViewAdapter;



    public static void CallGetMemberList() {
        // On flag "1" the response rows replace the list. On flag "3" the list is shown empty. Any
        // other flag, parse error or network error leaves the current list as it was.
        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url + "api.php/get_chat_list", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("log",response);

                try {
                    String tmp = new JSONObject(response).getString("flag");
                    if (tmp.equals("1")) {
                        // The list is cleared again right before parsing so each response replaces
                        // the rows instead of appending to them.
                        Global.chatMemberList.clear();
                        getMemberList(response);
                        // The list view and adapter are rebuilt and the item listener is attached
                        // again. This restores taps that lookingAdatper turned off.
                        chat_member_listview = (SwipeMenuListView) view.findViewById(R.id.chat_member_listview);
                        memberListViewAdapter = new MemberListViewAdapter(act, act, Global.chatMemberList);
                        chat_member_listview.setOnItemClickListener(lookingAdatper);
                        chat_member_listview.setAdapter(memberListViewAdapter);
                        createMenu();
                    } else if (tmp.equals("3")) {
                        // Flag "3" rebuilds the list with no rows, which empties the list on
                        // screen.
                        Global.chatMemberList.clear();
                        chat_member_listview = (SwipeMenuListView) view.findViewById(R.id.chat_member_listview);
                        memberListViewAdapter = new MemberListViewAdapter(act, act, Global.chatMemberList);
                        chat_member_listview.setOnItemClickListener(lookingAdatper);
                        chat_member_listview.setAdapter(memberListViewAdapter);
                        createMenu();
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
            // Volley sends these values as the form body of the POST.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_id", Global.device_id);
                params.put("push_token", Global.register_ID);
                return params;
            }
        };
        // The request gets 12.5 s. Volley's default retry count here is 0, so there is no second
        // try.
        requests.setRetryPolicy(new DefaultRetryPolicy(
                12500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requests);
    }


    /**
     * Each row needs all thirteen keys, since getString throws on a missing key. The exception
     * stops the loop, and rows parsed before it stay in the list. Reading chat_list as a string
     * and parsing it again accepts either a nested array or an array encoded as text.
     */
    private static void getMemberList(String response) {
        try {
            String tmp = new JSONObject(response).getString("chat_list");
            JSONArray jarray = new JSONArray(tmp);
            for (int i = 0; i < jarray.length(); i++) {
                ChatMember item = new ChatMember();
                JSONObject jobj = jarray.getJSONObject(i);
                item.id = jobj.getString("id");
                item.sender_device_id = jobj.getString("sender_device_id");
                item.sender_username = jobj.getString("sender_username");
                item.receiver_device_id = jobj.getString("receiver_device_id");
                item.rec_username = jobj.getString("rec_username");
                item.post_id = jobj.getString("post_id");
                item.image_url = jobj.getString("image_url");
                item.last_message = jobj.getString("last_message");
                item.datetime = jobj.getString("datetime");
                item.read_or_unread = jobj.getString("read_or_unread");
                item.favourite_or_not = jobj.getString("favourite_or_not");
                item.blocked = jobj.getString("blocked");
                item.deleted = jobj.getString("deleted");

                // Under "everything" every row is kept. Otherwise only rows whose favourite_or_not
                // is "1" are kept. For example, three rows flagged 1, 0 and 1 give two rows under
                // "favor".
                if (Global.everyting_or_favor.equals("everything")) {
                    Global.chatMemberList.add(item);
                } else {
                    if (item.favourite_or_not.equals("1")) {
                        Global.chatMemberList.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static AdapterView.OnItemClickListener lookingAdatper = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The listener is detached so repeated taps cannot start several history requests. It
            // is set again when CallGetMemberList rebuilds the list, or when the history request
            // fails.
            chat_member_listview.setOnItemClickListener(null);
            // The history list is shared with ActivityChat, so it is cleared here before the new
            // conversation's messages are added.
            Global.chatHistoryList.clear();

            ChatMember info = new ChatMember();
            info = memberListViewAdapter.getItem(position);
            // The favourite flag and username come from the list row, because the history response
            // does not carry them.
            CallGetChatHistory(info.post_id, info.sender_device_id, info.favourite_or_not, info.sender_username);
        }
    };

    /**
     * On flag "1", the chat history is parsed and the chat screen is opened. Other flags and
     * errors leave the user on the list and attach the row tap listener again.
     */
    public static void CallGetChatHistory(final String post_id, final String device_id_other, final String favor_or_not, final String user_name) {
        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url + "api.php/get_chat_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log",response);
                try {
                    String tmp = new JSONObject(response).getString("flag");
                    if (tmp.equals("1")) {
                        // The chat screen opens only from here, after the whole history has been
                        // parsed.
                        getChatHistoryList(response, post_id, favor_or_not, device_id_other, user_name);
                    } else {
                        chat_member_listview.setOnItemClickListener(lookingAdatper);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                chat_member_listview.setOnItemClickListener(lookingAdatper);
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_id", Global.device_id);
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
     * Every history entry gets the row's favourite flag. ActivityChat is started only if all
     * entries parse; a JSONException skips the screen change.
     */
    private static void getChatHistoryList(String response, String post_id, String favor_or_not, String device_id_other, String username) {

        try {
            String tmp = new JSONObject(response).getString("chat_list");
            JSONArray jarray = new JSONArray(tmp);
            for (int i = 0; i < jarray.length(); i++) {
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
                chatHistory.favor_or_not = favor_or_not;
                Global.chatHistoryList.add(chatHistory);
            }
            Intent intent = new Intent();
            intent.setClass(act, ActivityChat.class);
            // The post id is the tapped row's, as the history may be empty. sender_id and
            // device_id_other both carry the other party, and receiver_id is this device.
            intent.putExtra("post_id", post_id);
            intent.putExtra("sender_id", device_id_other);
            intent.putExtra("receiver_id", Global.device_id);
            intent.putExtra("device_id_other", device_id_other);
            intent.putExtra("user_name", username);
            act.startActivity(intent);
            // This call follows startActivity so the custom slide animation replaces the default
            // transition for that launch.
            act.overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * query is appended as the API path. For example, "delete_chat" posts to main_url +
     * "api.php/delete_chat" with the caller's params as the body. setting_menu_name only selects
     * an empty branch.
     */
    public static void CAllChatSetting(String query,
                                       final Map<String, String> params, final String setting_menu_name) {
        StringRequest requests = new StringRequest(Request.Method.POST, Global.main_url + "api.php/" + query, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log",response);
                try {
                    String tmp = new JSONObject(response).getString("flag");
                    if (tmp.equals("1")) {
                        if (setting_menu_name.equals("favo")) {

                        } else if (setting_menu_name.equals("del")) {

                        } else if (setting_menu_name.equals("block")) {

                        } else if (setting_menu_name.equals("mark_as_read")) {

                        }
                        // Every action refreshes the whole list after a flag "1" reply. Other
                        // flags and network errors leave the list unrefreshed.
                        CallGetMemberList();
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
            protected Map<String, String> getParams() {
                // The caller's map is sent as given, so callers must fill every field the endpoint
                // expects.
                return params;
            }
        };
        requests.setRetryPolicy(new DefaultRetryPolicy(
                12500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requests);
    }


}
