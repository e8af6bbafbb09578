/*
 * Lets the user pick a name and an optional sex, then registers the device with the backend's
 * signup endpoint through Volley. onCreate creates the shared GPS tracker and progress dialog in
 * Global and caches the current coordinates in Global.lat/lnt, which getParams sends later. Each
 * of the three buttons calls SingUp with a different sex code. A response with flag "1" saves the
 * name and opens ActivityMain. Any other flag, a parse failure or a network error only closes the
 * progress dialog.
 */
package brateto.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import brateto.com.GpsTracker.GPSTracker;
import brateto.com.activitymain.ActivityMain;
import brateto.com.progressDialog.CustomProgressDialog;
import brateto.com.service.AppInfo;
import brateto.com.service.Global;

public class ActivitySign extends Activity {

	Button female_btn, male_btn, skip_btn;
	EditText user_name_edittxt;

	RequestQueue queue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);
		init();

		// The tracker must exist before Global.lat and Global.lnt are read a few lines below.
		Global.tracker = new GPSTracker(this);

		queue = Volley.newRequestQueue(this);

		// SingUp and its callbacks reach the dialog only through Global, so it has to be created
		// before any button can be pressed.
		Global.dialog = new CustomProgressDialog(this);

		Global.lat = Global.tracker.getLatitude();
		Global.lnt = Global.tracker.getLongitude();
		Log.d("lat", Double.toString(Global.lat));

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	LocationManager locationManager;
	private String provider;

	private void init() {

		user_name_edittxt = (EditText) findViewById(R.id.user_name_edittxt);
		female_btn = (Button) findViewById(R.id.female_btn);
		male_btn = (Button) findViewById(R.id.male_btn);
		skip_btn = (Button) findViewById(R.id.skip_btn);

		female_btn.setOnClickListener(onClickListener);
		male_btn.setOnClickListener(onClickListener);
		skip_btn.setOnClickListener(onClickListener);

		// default user name built from the last five digits of the current time
		long time= System.currentTimeMillis();
		String temp = Long.toString(time);
		// The last five characters of the millisecond count are kept as text, so leading zeros
		// survive; a count ending in "04321" gives the default name "Wezie04321".
		String s_tiem = temp.substring(temp.length()-5);
		user_name_edittxt.setText("Wezie" + s_tiem);

		user_name_edittxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}

			@Override
			public void afterTextChanged(Editable s) {

				// An empty field is shown in italic, and the normal typeface returns as soon as
				// any text is typed.
				if (user_name_edittxt.getText().length() > 0) 
					user_name_edittxt.setTypeface(null, Typeface.NORMAL);
				else
					user_name_edittxt.setTypeface(null, Typeface.ITALIC);
			}
		});

		user_name_edittxt
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// A hardware Enter arrives with a KeyEvent, while IME actions may pass a
						// null event, so event is null-checked before its key code is read.
						if (   (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
								|| (actionId == EditorInfo.IME_ACTION_DONE)) {
							// The match ignores case, so any name containing "brateto" is rejected.
							// The user sees the alert and gets a fresh default name.
							if (user_name_edittxt.getText().toString()
									.toUpperCase().contains("BRATETO")) {
								showUserNameAlert();

								long time= System.currentTimeMillis();
								String temp = Long.toString(time);
								String s_tiem = temp.substring(temp.length()-5);
								user_name_edittxt
								.setText("Wezie" + s_tiem);
							}
						}
						// Returning false leaves the action unconsumed, so the default editor
						// handling still runs.
						return false;
					}

				});

	}

	/**
	 * Message text comes from Global.namAlert, and the single button only dismisses the dialog.
	 */
	public void showUserNameAlert() {

		AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(
				ActivitySign.this);

		alertDialog2.setMessage(Global.namAlert);

		alertDialog2.setPositiveButton("I got it",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alertDialog2.show();
	}

	public View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Sex codes are "1" for female, "2" for male and an empty string for skip. The brateto
			// check runs only from the editor action, so a button press sends whatever text is in
			// the field.
			if (v.getId() == R.id.female_btn) {
				SingUp("1",user_name_edittxt.getText().toString());
			} else if (v.getId() == R.id.male_btn) {
				SingUp("2",user_name_edittxt.getText().toString());
			} else if (v.getId() == R.id.skip_btn) {
				SingUp("",user_name_edittxt.getText().toString());
			}
		}
	};

	private void SingUp(final String sex,final String username) {

		// The dialog is shown before the request is queued, and every branch of both callbacks
		// closes it again.
		Global.dialog.showProgressDialog("");

		String url = Global.main_url + "api.php/signup";

		StringRequest mStringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						Log.d("log", response);
						try {

							JSONObject jobj = new JSONObject(response);
							// getString throws JSONException when "flag" is absent, and the catch
							// below then closes the dialog.
							if (jobj.getString("flag").equals("1")) {
								AppInfo appinfo = new AppInfo(ActivitySign.this);
								// The name is stored only after the server accepts the signup.
								appinfo.SetUserName(username);

								Global.dialog.closeProgressDialog();

								Intent intent = new Intent(ActivitySign.this,
										ActivityMain.class);
								startActivity(intent);

								// finish() takes the sign-up screen off the back stack, so Back
								// from ActivityMain does not return here.
								finish();
							} else {
								Global.dialog.closeProgressDialog();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Global.dialog.closeProgressDialog();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						Global.dialog.closeProgressDialog();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {

				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("device_id", Global.device_id);
				paramMap.put("push_token", Global.register_ID);
				// Sent as the constant "1" with every signup from this client.
				paramMap.put("device_type", "1");
				paramMap.put("sex", sex);
				paramMap.put("user_name", username);
				paramMap.put("post_loc_lat", Double.toString(Global.lat));
				paramMap.put("post_loc_long", Double.toString(Global.lnt));

				return paramMap;
			}
		};

		// Allows a 12.5 s timeout and one retry; with a backoff multiplier of 1 the timeout
		// doubles, so the retry waits up to 25 s.
		mStringRequest
				.setRetryPolicy(new DefaultRetryPolicy(12500, 1, 1f));

		queue.add(mStringRequest);

	}

}
