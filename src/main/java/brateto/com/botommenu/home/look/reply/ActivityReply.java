/*
 * Shows the replies to the post in Global.selectedImage and lets the user send new ones. onCreate
 * resets the shared Global.replyInfoList and page index, asks GetReplyInfo for page 0, then wires
 * the views. GetReplyInfo fills that shared list and calls ShowMessageReply, which refreshes the
 * adapter reading the same list. Sending passes the text field's contents to SendReply. When
 * device_id is set, leaving by the back text or a right swipe first copies the current reply count
 * into the selected image and its entry in Global.lookpageview_imageList.
 */
package brateto.com.botommenu.home.look.reply;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import brateto.com.OnSwipeTouchListener;
import brateto.com.R;
import brateto.com.service.Global;

public class ActivityReply extends Activity {

    /**
     * Volley queue shared with GetReplyInfo, which adds its requests here through this field; it
     * is stopped in onDestroy.
     */
    public RequestQueue queue;

    TextView back_txt;

    // for_replay
    GetReplyInfo info;

    SendReply sendinfo;

    ReplyListViewAdapter replyListViewAdapter;
    EditText msg_edit;

    Button send_btn;

    RelativeLayout top_menu_rel;

    SwipeRefreshLayout pullToRefresh;
    ListView reply_listview;

    float downXValue = 0.0F;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        queue = Volley.newRequestQueue(this);
        // The list and page index are static and outlive earlier visits, and pages are inserted at
        // the top, so rows from a previously opened post would otherwise stay below the new ones.
        Global.replyInfoList.clear();
        Global.replyinfo_Index = 0;
        info = new GetReplyInfo(this);
        sendinfo = new SendReply(this);
        // The response is delivered later on the main thread, after init() below has created
        // replyListViewAdapter, so ShowMessageReply can use it.
        info.GetReplyInfo(Global.selectedImage.post_id, "0");
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        queue.stop();
    }


    /**
     * Called by GetReplyInfo once it has inserted a page into Global.replyInfoList, the same list
     * object this adapter displays.
     */
    public void ShowMessageReply() {
        replyListViewAdapter.notifyDataSetChanged();
    }

    private void init() {
        back_txt = (TextView) findViewById(R.id.back_txt);
        msg_edit = (EditText) findViewById(R.id.msg_edit);
        send_btn = (Button) findViewById(R.id.send_btn);

        back_txt.setOnClickListener(onClickListener);
        send_btn.setOnClickListener(onClickListener);

        msg_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // The send text is black when there is text and grey (178,178,178) when the field
                // is empty, hinting whether sending will do anything.
                if (msg_edit.getText().length() > 0) {
                    send_btn.setTextColor(Color.BLACK);
                } else {
                    send_btn.setTextColor(Color.rgb(178, 178, 178));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });
        reply_listview = (ListView) findViewById(R.id.reply_listview);
        reply_listview.setOnTouchListener(new OnSwipeTouchListener() {

            // Returning true marks the gesture as handled; of the four directions only a right
            // swipe acts.
            @Override
            public boolean onSwipeTop() {
                return true;
            }

            @Override
            public boolean onSwipeRight() {
                // Same exit path as the back text: the adapter's row count is copied as a string
                // to the selected image and to its row at selectedImage.position, so the previous
                // list can show it; skipped when device_id is null.
                if (Global.selectedImage.device_id != null) {
                    Global.selectedImage.get_reply_number = Integer
                            .toString(replyListViewAdapter.getCount());
                    Global.lookpageview_imageList.get(Global.selectedImage.position).get_reply_number = Integer
                            .toString(replyListViewAdapter.getCount());
                }
                finish();
                overridePendingTransition(R.anim.back_left_out,
                        R.anim.back_right_in);
                return true;
            }

            @Override
            public boolean onSwipeLeft() {
                return true;
            }

            @Override
            public boolean onSwipeBottom() {
                return true;
            }
        });


        replyListViewAdapter = new ReplyListViewAdapter(this, this, Global.replyInfoList);
        reply_listview.setAdapter(replyListViewAdapter);
        reply_listview.setDividerHeight(1);

        pullToRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The spinner is stopped at once; new rows appear when the page response reaches
                // ShowMessageReply.
                pullToRefresh.setRefreshing(false);

                // 20 replies per page
                int pageIndex = replyListViewAdapter.getCount() / 20;
                // After page 0 returns 20 rows, pageIndex is 20 / 20 = 1 > 0, so page 1 is
                // requested and the index set to 1; if page 0 returned 15 rows, pageIndex is 0 and
                // nothing is sent. Raising the index before the answer arrives keeps repeated
                // pulls from asking for the same page twice.
                if (pageIndex > Global.replyinfo_Index) {
                    Global.replyinfo_Index = pageIndex;
                    info.GetReplyInfo(Global.selectedImage.post_id, Integer.toString(pageIndex));
                }
            }
        });

        msg_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                // Either a hardware Enter key or the keyboard's Done action sends; empty text is
                // ignored without the toast the button shows.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (!msg_edit.getText().toString().equals("")) {

                        sendinfo.SendReplyMessage(Global.selectedImage.post_id, msg_edit.getText().toString());

                        msg_edit.setText("");
                    }

                }
                // Returning false lets the system apply its default handling of the action as
                // well.
                return false;
            }
        });
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back_txt) {
                // Translations are stored in the shared reply list, and the adapter treats an
                // empty translate as untranslated, so all of them are reset before leaving.
                for (int i = 0; i < Global.replyInfoList.size(); i++) {
                    Global.replyInfoList.get(i).translate = "";
                }
                if (Global.selectedImage.device_id != null) {
                    Global.selectedImage.get_reply_number = Integer
                            .toString(replyListViewAdapter.getCount());
                    Global.lookpageview_imageList.get(Global.selectedImage.position).get_reply_number = Integer
                            .toString(replyListViewAdapter.getCount());
                }
                finish();
                overridePendingTransition(R.anim.back_left_out,
                        R.anim.back_right_in);
            } else if (v.getId() == R.id.send_btn) {
                if (!msg_edit.getText().toString().equals("")) {

                    sendinfo.SendReplyMessage(Global.selectedImage.post_id, msg_edit.getText().toString());

                    msg_edit.setText("");
                    // After a send the soft keyboard is hidden from the window of the focused
                    // view.
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    Toast.makeText(ActivityReply.this, "Please input message",
                            Toast.LENGTH_LONG).show();
                }
            }

        }
    };
}
