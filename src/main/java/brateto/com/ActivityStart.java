/*
 * Launch screen that identifies the device, obtains a GCM registration id and asks the backend
 * whether this device already has an account. check_loginStatus runs directly from onCreate when
 * an id is already known, or from the broadcast receiver once registration delivers one. Flag "1"
 * loads the categories and the stored user name, then opens ActivityMain. Flag "2" loads the
 * categories and opens ActivityInstruction. A network error shows Global.msg and finishes the
 * activity. onCreate also logs a Base64 SHA digest of each signing certificate.
 */
package brateto.com;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gcm.GCMRegistrar;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brateto.com.activitymain.ActivityMain;
import brateto.com.service.AppInfo;
import brateto.com.service.CategoryInfo;
import brateto.com.service.Global;

public class ActivityStart extends Activity {

	RequestQueue queue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The device id has to be in Global before check_loginStatus runs, because its getParams
		// sends it.
		Global.device_id = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		
		setContentView(R.layout.activity_start);

		queue = Volley.newRequestQueue(this);

		// Fills Global.register_ID, which the check a few lines below depends on, so it must run
		// first.
		RegisterWithGCM();

		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"brateto.com", PackageManager.GET_SIGNATURES);
			// One digest is logged per signature. Both lookup exceptions are ignored, so startup
			// continues either way.
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

		// Coordinates are cleared here; ActivitySign later overwrites them from the GPS tracker.
		Global.lat = 0;
		Global.lnt = 0;
		// With no id yet, no request is sent now; the receiver registered in RegisterWithGCM
		// starts the check once the registration broadcast arrives.
		if (!Global.register_ID.equals("")) {
			AppInfo appinfo = new AppInfo(ActivityStart.this);
			appinfo.SetRegisterId(Global.register_ID);
			check_loginStatus();
		}

	}

	private void check_loginStatus() {

		String url = Global.main_url + "api.php/check_login_or_signup";

		StringRequest mStringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						Log.d("log", response);
						try {
							JSONObject jobj = new JSONObject(response);
							String flag = jobj.getString("flag");
							// Flag "0" or any value other than "1" and "2" does nothing, and the
							// start screen stays open.
							if(!flag.equals("0")){
								if (flag.equals("1")) {
									
									// The categories value is read back as text and re-parsed as a
									// JSONArray below.
									response = jobj.getString("categories");
									
									String username = jobj.getString("user_name");
									AppInfo appinfo = new AppInfo(ActivityStart.this);
									appinfo.SetUserName(username);
									
									
									
									JSONArray jarry = new JSONArray(response);
									// Clearing first keeps a repeated check from duplicating
									// categories in the shared list.
									Global.categoryList.clear();
									for(int i=0;i<jarry.length();i++){
										CategoryInfo info = new CategoryInfo();
										// jobj is reused for each category element because the
										// outer object is no longer needed.
										jobj = jarry.getJSONObject(i);
										info.name = jobj.getString("category");
										info.id = jobj.getString("category_id");
										
										Global.categoryList.add(info);
									}
									
									Intent intent = new Intent(ActivityStart.this,ActivityMain.class);
									startActivity(intent);

									finish();
								} else if (flag.equals("2")) {
									
									response = jobj.getString("categories");
									JSONArray jarry = new JSONArray(response);
									Global.categoryList.clear();
									for(int i=0;i<jarry.length();i++){
										CategoryInfo info = new CategoryInfo();
										jobj = jarry.getJSONObject(i);
										info.name = jobj.getString("category");
										info.id = jobj.getString("category_id");
										
										Global.categoryList.add(info);
									}
									
									Intent intent = new Intent(ActivityStart.this,
											ActivityInstruction.class);
									startActivity(intent);

									overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
									finish();
								}								
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						
						// Called once Volley gives up, after the single retry allowed by the retry
						// policy.
						Toast.makeText(ActivityStart.this,Global.msg,Toast.LENGTH_LONG).show();
						finish();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {

				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("device_id", Global.device_id);
				// Read at send time, so it carries whatever id Global holds when the request goes
				// out.
				paramMap.put("push_token", Global.register_ID);

				return paramMap;
			}
		};

		mStringRequest
				.setRetryPolicy(new DefaultRetryPolicy(12500, 1, 1f));

		queue.add(mStringRequest);
		
	}

	/***
	 * GCM Register
	 */

	public void RegisterWithGCM() {

		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);

		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(this);

		Global.register_ID = GCMRegistrar.getRegistrationId(this);

		// The receiver is needed only when no id is stored yet; with an existing id, onCreate runs
		// the check itself.
		if (Global.register_ID.equals(""))
			registerReceiver(mHandleMessageReceiver, new IntentFilter(
					"com.androidexample.gcm.REGSITERID"));

		// When the id is empty, registration is started here, and GCMIntentService.onRegistered
		// later writes the new id into Global.
		final String regId = GCMRegistrar.getRegistrationId(this);

		if (regId.equals("")) {
			// Automatically registers application on startup.

			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");

		} else {
			// Device is already registered on GCM, check server.
			if (GCMRegistrar.isRegisteredOnServer(this)) {

				Toast.makeText(getApplicationContext(),
						"Already registered with GCM Server",
						Toast.LENGTH_LONG).show();
			}
		}
		Log.d("Register", regId);

	}

	/*
	 * Broadcast receiver that stores the new registration id and checks the login status
	 */

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Reads Global.register_ID rather than anything in the intent, so the id must already
			// be in Global when the broadcast arrives.
			AppInfo appinfo = new AppInfo(ActivityStart.this);
			appinfo.SetRegisterId(Global.register_ID);

			check_loginStatus();
			// The receiver unregisters itself after the first broadcast, so the login check runs
			// only once.
			unregisterReceiver(mHandleMessageReceiver);

		}
	};

	@Override
	protected void onDestroy() {
		try {
			// Exceptions are swallowed so super.onDestroy() always runs, also when the receiver has
			// already unregistered itself.
			GCMRegistrar.onDestroy(this);
			unregisterReceiver(mHandleMessageReceiver);
		} catch (Exception e) {
		}

		super.onDestroy();
	}

}
