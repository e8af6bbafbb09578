/*
 * Shows a settings screen with notification toggles, language, sharing, social links, support mail
 * and legal pages, and keeps the reply and heart push toggles in step with a server. onCreate
 * builds the shared AppInfo and Volley queue, wires the views in init, and then asks the server
 * for the saved preferences; the reply sets the reply and heart toggles through getSettingStatus.
 * The toggle listeners store a local status in AppInfo, and for replies and hearts they also post
 * the new choice through CallSettingApi. The other rows start other activities, external apps or
 * Facebook dialogs. Facebook dialog results reach the SDK only because onActivityResult forwards
 * them to callbackManager.
 */
package brateto.com.botommenu.me;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brateto.com.OnSwipeTouchListener;
import brateto.com.R;
import brateto.com.apprater.AppRater;
import brateto.com.service.AppInfo;
import brateto.com.service.Global;
import brateto.com.service.LanguageTranslate;

/**
 * Back navigation from the back label and from a right swipe both finish the activity with the
 * same reverse transition.
 */
public class ActivityMeSetting extends Activity {

    TextView back_txt;
    /**
     * Locally, "1" means on and "2" means off, while the server uses the inverse for replies and
     * hearts. Only the reply and heart toggles are set from the server reply.
     */
    ToggleButton chat_toggle_btn, replies_toggle_btn, heart_toggle_btn;
    TextView invite_txt, invite_mail_txt;
    TextView like_us_facebook_txt;
    TextView follow_us_on_instagram_txt;
    TextView follow_us_on_twitter_txt;
    TextView rate_our_app_txt;
    TextView category_text, language_text;
    RelativeLayout language_rel, category_rel;
    TextView email_support_txt;
    TextView faq_txt;
    TextView terms_of_use_txt;
    TextView privacy_policy_txt;
    /**
     * Shared AppInfo created in onCreate before init. init and the toggle listeners read and write
     * push statuses through it.
     */
    AppInfo info;

    /**
     * Collects Facebook dialog results, but it receives them only through the forwarding in
     * onActivityResult below.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    AccessToken access_token;
    /**
     * One Volley queue for the activity, reused by every CallSettingApi call.
     */
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Initializes the SDK before the callback manager and any dialog are created.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        queue = Volley.newRequestQueue(this);

        // Must exist before init, which reads the chat status from it at once.
        info = new AppInfo(this);

        init();

        // Sent after init because the reply sets toggles that init looks up. The same device_id
        // and push_token pair goes with every settings call in this class.
        Map<String, String> params = new HashMap<>();
        params.put("device_id", Global.device_id);
        params.put("push_token", Global.register_ID);

        // The "get" tag is the only one whose reply changes the screen.
        CallSettingApi("get_my_preference", params, "get");

    }

    /**
     * Opens the app invite dialog only when an access token is held; with a null token it does
     * nothing.
     */
    private void initFacebook() {
        if (access_token != null) {
            getFriendList();
        }
    }

    /**
     * Registers a new callback on each tap, then shows the link share dialog only if the SDK
     * reports it can. Otherwise the tap has no visible effect.
     */
    private void getShareFriendList() {
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.i("tag", "MainACtivity, InviteCallback - SUCCESS!" + result.toString());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
            }
        });
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle("Brateto")
                    .setContentDescription(
                            "AVAILABLE ON THE GOOGLESTORE.")

                    .setImageUrl(Uri.parse("http://203.0.113.10/management/company_logo.png"))
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=brateto.com"))
                    .build();

            shareDialog.show(content);
        }

    }

    /**
     * Builds an app invite that points at a fixed app link and shows it only if the SDK allows.
     * The callback logs success, cancel or error.
     */
    private void getFriendList() {

        String appLinkUrl;

        appLinkUrl = "https://fb.me/APP_LINK_ID";

        FacebookCallback<AppInviteDialog.Result> facebookCallback = new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                Log.i("fbv4", "MainACtivity, InviteCallback - SUCCESS!" + result.getData());
            }

            @Override
            public void onCancel() {
                Log.i("fbv4", "MainACtivity, InviteCallback - CANCEL!");
            }

            @Override
            public void onError(FacebookException e) {
                Log.e("fbv4", "MainACtivity, InviteCallback - ERROR! " + e.getMessage());
            }
        };


        AppInviteDialog appInviteDialog = new AppInviteDialog(this);
        if (AppInviteDialog.canShow()) {
            AppInviteContent.Builder content = new AppInviteContent.Builder();
            content.setApplinkUrl(appLinkUrl);
            AppInviteContent appInviteContent = content.build();
            appInviteDialog.registerCallback(callbackManager, facebookCallback);
            AppInviteDialog.show(this, appInviteContent);
        }


    }

    private void init() {
        // Every clickable row shares the onClickListener field declared below. Field initializers
        // run when the activity is constructed, before onCreate, so that field is already set
        // here.
        back_txt = (TextView) findViewById(R.id.back_txt);
        back_txt.setOnClickListener(onClickListener);

        chat_toggle_btn = (ToggleButton) findViewById(R.id.chat_toggle_btn);
        replies_toggle_btn = (ToggleButton) findViewById(R.id.replies_toggle_btn);
        heart_toggle_btn = (ToggleButton) findViewById(R.id.heart_toggle_btn);

        // Any stored value other than "1" shows chat as off.
        if (info.GetChatPushStatus().equals("1")) {
            chat_toggle_btn.setChecked(true);
        } else {
            chat_toggle_btn.setChecked(false);
        }

        // Chat writes only the local status; unlike the other two toggles, it posts nothing to the
        // server.
        chat_toggle_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    info.SetChatPushStatus("1");
                } else {
                    info.SetChatPushStatus("2");
                }
            }
        });


        // Also fires when getSettingStatus changes the checked state. A server value that differs
        // from the current state is then written locally and posted back.
        replies_toggle_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    info.SetReplyPushStatus("1");
                } else {
                    info.SetReplyPushStatus("2");
                }

                // Example: turning replies on stores "1" locally and posts set_push_or_not "2" to
                // set_reply_push.
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_id", Global.device_id);
                params.put("push_token", Global.register_ID);
                // the server uses "2" for push on and "1" for push off
                if (isChecked) {
                    params.put("set_push_or_not", "2");
                } else {
                    params.put("set_push_or_not", "1");
                }
                CallSettingApi("set_reply_push", params, "reply");
            }
        });
        // Follows the reply pattern but posts to set_heart_push with the "heart" tag.
        heart_toggle_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    info.SetHeartPushStatus("1");
                } else {
                    info.SetHeartPushStatus("2");
                }

                Map<String, String> params = new HashMap<String, String>();
                params.put("device_id", Global.device_id);
                params.put("push_token", Global.register_ID);
                if (isChecked) {
                    params.put("set_push_or_not", "2");
                } else {
                    params.put("set_push_or_not", "1");
                }
                CallSettingApi("set_heart_push", params, "heart");
            }
        });


        invite_txt = (TextView) findViewById(R.id.invite_txt);
        invite_mail_txt = (TextView) findViewById(R.id.invite_mail_txt);
        like_us_facebook_txt = (TextView) findViewById(R.id.like_us_facebook_txt);
        follow_us_on_instagram_txt = (TextView) findViewById(R.id.follow_us_on_instagram_txt);
        follow_us_on_twitter_txt = (TextView) findViewById(R.id.follow_us_on_twitter_txt);
        rate_our_app_txt = (TextView) findViewById(R.id.rate_our_app_txt);
        email_support_txt = (TextView) findViewById(R.id.email_support_txt);
        faq_txt = (TextView) findViewById(R.id.faq_txt);
        terms_of_use_txt = (TextView) findViewById(R.id.terms_of_use_txt);
        privacy_policy_txt = (TextView) findViewById(R.id.privacy_policy_txt);

        invite_txt.setOnClickListener(onClickListener);
        invite_mail_txt.setOnClickListener(onClickListener);
        like_us_facebook_txt.setOnClickListener(onClickListener);
        follow_us_on_instagram_txt.setOnClickListener(onClickListener);
        follow_us_on_twitter_txt.setOnClickListener(onClickListener);
        rate_our_app_txt.setOnClickListener(onClickListener);
        email_support_txt.setOnClickListener(onClickListener);
        faq_txt.setOnClickListener(onClickListener);
        terms_of_use_txt.setOnClickListener(onClickListener);
        privacy_policy_txt.setOnClickListener(onClickListener);

        // This local AppInfo is used only for the language label.
        AppInfo info = new AppInfo(this);
        language_rel = (RelativeLayout) findViewById(R.id.language_rel);
        language_rel.setOnClickListener(onClickListener);
        language_text = (TextView) findViewById(R.id.language_text);
        category_rel = (RelativeLayout) findViewById(R.id.category_rel);
        category_rel.setOnClickListener(onClickListener);
        category_text = (TextView) findViewById(R.id.category_text);
        // The category row stays hidden, though onResume still fills its label.
        category_rel.setVisibility(View.GONE);
        language_text.setText(info.GetLanguage());

        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // A right swipe leaves the screen like the back label does, with the same reverse
        // transition. The other directions do nothing but return true.
        scrollView.setOnTouchListener(new OnSwipeTouchListener() {

            @Override
            public boolean onSwipeTop() {
                return true;
            }

            @Override
            public boolean onSwipeRight() {
                finish();
                overridePendingTransition(R.anim.back_left_out, R.anim.back_right_in);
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

    }

    /**
     * Dispatches on the clicked view's id; an id with no branch does nothing.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back_txt) {
                finish();
                overridePendingTransition(R.anim.back_left_out, R.anim.back_right_in);
            } else if (v.getId() == R.id.invite_txt) {
                getShareFriendList();
            } else if (v.getId() == R.id.category_rel) {
                Intent i = new Intent();
                i.setClass(ActivityMeSetting.this, ActivityCategory.class);
                startActivity(i);
                overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
            } else if (v.getId() == R.id.language_rel) {
                // Cleared first so that repeated taps rebuild the shared list instead of appending
                // to it.
                Global.languageTranslatesList.clear();
                AppInfo info = new AppInfo(ActivityMeSetting.this);
                String code = info.GetLanguageCode();
                Log.d("code", code);
                Log.d("code", code);
                Log.d("code", code);
                // Walks the parallel Language and LanguageCode arrays by the length of Language,
                // so LanguageCode needs at least as many entries. An entry is marked selected when
                // its code equals the stored one. For example, a stored code matching
                // LanguageCode[2] marks only item 2, while a code that appears twice would mark
                // both copies.
                for (int i = 0; i < Global.Language.length; i++) {
                    LanguageTranslate l = new LanguageTranslate();
                    l.language_code = Global.LanguageCode[i];
                    l.language_name = Global.Language[i];
                    if (code.equals(Global.LanguageCode[i]))
                        l.is_sel = true;
                    else
                        l.is_sel = false;
                    Global.languageTranslatesList.add(l);
                }

                Intent i = new Intent();
                i.setClass(ActivityMeSetting.this, ActivityMeLanguageSetting.class);
                startActivity(i);
                overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
            } else if (v.getId() == R.id.invite_mail_txt) {

                // The body is HTML that Html.fromHtml turns into styled text for the mail app.
                StringBuilder text = new StringBuilder();
                text.append("<p>Hello there!</p><br></br><p>Join me on BrateTo where we can have fun, and share our thoughts and opinions anonymously.</p><br></br>");
                text.append("Download the app:<br/>");
                text.append("For Apple users <a href=\"https://itunes.apple.com/us/app/example-app/id0000000000?ls=1&mt=8\" target=\"_blank\"<h5 style=\"color:red\">here</h5></a><br></br>");
                text.append("For Android users <a href=\"https://play.google.com/store/apps/details?id=brateto.com\" target=\"_blank\"<h5 style=\"color:red\">here</h5></a><br></br>");
                text.append("<p>See you there!</p><br></br>Sent via <a href=\"www.app-site.example\" target=\"_blank\"<h5 style=\"color:red\">www.app-mail.example</h5></a><br></br>");

                String mail_id = "";

                // ACTION_SENDTO with a mailto URI lets only mail apps answer. The empty address
                // leaves the recipient for the user to fill in.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", mail_id, null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Invitation to BrateTo");
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text.toString()));

                // The chooser lets the user pick a mail app on each tap.
                startActivity(Intent.createChooser(intent, "Send email..."));

            } else if (v.getId() == R.id.like_us_facebook_txt) {

                String fbUrl = "https://www.facebook.com/pages/Example-Page/000000000000000?ref=hl";

                try {
                    PackageManager packageManager = getPackageManager();
                    // Throws NameNotFoundException when the Facebook app is not installed, and the
                    // catch then opens the web page instead.
                    int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
                    // The installed version code decides which deep link form the app receives.
                    if (versionCode >= 3002850) { //newer versions of fb app
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + fbUrl)));
                    } else { //older versions of fb app
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000")));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fbUrl))); //normal web url
                }

            } else if (v.getId() == R.id.follow_us_on_instagram_txt) {
                Intent likeIng = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/exampleapp/"));

                // Pinning the package sends the link to the Instagram app. If that app is missing,
                // startActivity throws ActivityNotFoundException and the catch opens the same URL
                // with no package set.
                likeIng.setPackage("com.instagram.android");

                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://instagram.com/exampleapp/")));
                }
            } else if (v.getId() == R.id.follow_us_on_twitter_txt) {
                // Has no fallback: the system picks any app that can view the URL.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampleapp")));
            } else if (v.getId() == R.id.rate_our_app_txt) {
                AppRater.showRateDialog(ActivityMeSetting.this);
            } else if (v.getId() == R.id.email_support_txt) {
                // The message/rfc822 type narrows the query below to apps that send mail.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@app-mail.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, "");
                email.putExtra(Intent.EXTRA_TEXT, "");


                PackageManager pm = v.getContext().getPackageManager();
                // Lists every activity that can handle this send, in the order the package manager
                // returns them.
                List<ResolveInfo> resInfo = pm.queryIntentActivities(email, 0);

                // opens the first Gmail activity found; does nothing without Gmail
                for (ResolveInfo app : resInfo) {

                    // Matches on a substring of the activity class name.
                    if (app.activityInfo.name.contains("android.gm")) {

                        ActivityInfo activity = app.activityInfo;
                        ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);

                        // The component is set explicitly, so the intent goes only to the matched
                        // activity.
                        email.addCategory(Intent.CATEGORY_LAUNCHER);
                        email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        email.setComponent(name);

                        v.getContext().startActivity(email);
                        // Returning after the first match means at most one mail screen opens.
                        return;
                    }


                }

            } else if (v.getId() == R.id.faq_txt) {
                Intent i = new Intent();
                i.setClass(ActivityMeSetting.this, ActivityWebView.class);
                // Each document page is loaded from Global.main_url plus a fixed path, and the
                // page title is passed as the name extra.
                i.putExtra("url", Global.main_url + "doc/comunity_guidelines.php");
                i.putExtra("name", "Community Guidlines");
                startActivity(i);
                overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
            } else if (v.getId() == R.id.terms_of_use_txt) {
                Intent i = new Intent();
                i.setClass(ActivityMeSetting.this, ActivityWebView.class);
                i.putExtra("url", Global.main_url + "doc/terms_of_use.php");
                i.putExtra("name", "Terms of Use");
                startActivity(i);
                overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
            } else if (v.getId() == R.id.privacy_policy_txt) {
                Intent i = new Intent();
                i.setClass(ActivityMeSetting.this, ActivityWebView.class);
                i.putExtra("url", Global.main_url + "doc/privacy_policy.php");
                i.putExtra("name", "Privacy Policy");
                startActivity(i);
                overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
            }
        }
    };


    /**
     * Refreshes the labels on every return, so a language or category chosen on another screen
     * shows without rebuilding the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppInfo info = new AppInfo(this);
        language_text.setText(info.GetLanguage());

        category_text.setText(info.GetGroupName());

    }

    /**
     * Posts params as a form body to main_url + "api.php/" + action. The what tag picks the
     * handler: only "get" acts, and only when the reply's flag is "1". Network and server errors
     * show the network message; they and unparsable replies leave the toggles as they are.
     */
    public void CallSettingApi(String action, final Map<String, String> params, final String what) {

        // Volley delivers onResponse and onErrorResponse on the main thread, so these handlers can
        // touch views directly.
        StringRequest sr = new StringRequest(Request.Method.POST, Global.main_url + "api.php/" + action, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log", response);
                JSONObject jobj = null;
                String flag = "";
                try {
                    jobj = new JSONObject(response);
                    // A reply without a flag, or a body that is not JSON, throws JSONException,
                    // which is caught and only printed.
                    flag = jobj.getString("flag");
                    if (flag.equals("1")) {

                        // The "reply" and "heart" tags reach empty branches, so a successful set
                        // call changes nothing on screen.
                        if (what.equals("get"))
                            getSettingStatus(response);
                        else if (what.equals("reply")) {

                        } else if (what.equals("heart")) {

                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows the shared Global.msg text rather than any detail from the error.
                Toast.makeText(ActivityMeSetting.this, Global.msg, Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Volley form-encodes this map as the POST body.
                return params;
            }
        };

        // The first attempt times out after 12500 ms, and one retry is allowed. With a multiplier
        // of 1, Volley grows the timeout to 12500 + 12500 × 1 = 25000 ms for the retry.
        sr.setRetryPolicy(new DefaultRetryPolicy(12500, 1, 1f));
        queue.add(sr);

    }

    /**
     * Reads only the first entry of the my_preference array. An empty array or a missing key
     * throws JSONException, which leaves both toggles unchanged.
     */
    private void getSettingStatus(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            // The value is read as text and parsed again, so it works whether the server sends a
            // nested array or the array encoded as a string.
            String tmp = obj.getString("my_preference");
            JSONArray json = new JSONArray(tmp);

            JSONObject jobj = json.getJSONObject(0);

            String s_reply = jobj.getString("push_reply");
            String s_heart = jobj.getString("push_heart");

            // Server "1" means off and "2" means on; any other value leaves the toggle as it was.
            if (s_reply.equals("1")) {
                replies_toggle_btn.setChecked(false);
            } else if (s_reply.equals("2")) {
                replies_toggle_btn.setChecked(true);
            }

            if (s_heart.equals("1")) {
                heart_toggle_btn.setChecked(false);
            } else if (s_heart.equals("2")) {
                heart_toggle_btn.setChecked(true);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding is what lets the share and invite callbacks run after the dialogs
        // return.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
