/*
 * Holds string constants for push registration and status broadcasts: a server registration URL, a
 * sender id, a log tag, broadcast action names and intent extra keys, all implicitly public,
 * static and final.
 */
package brateto.com.gcms;

public interface Config {

    static final String YOUR_SERVER_URL = "YOUR_SERVER_URL/gcm_server_files/register.php";


    // Google Project Number
    static final String GOOGLE_SENDER_ID = "YOUR_GCM_SENDER_ID";

    static final String TAG = "GCM Android Example";

    static final String DisplayRegisterId = "com.androidexample.gcm.REGSITERID";
    static final String DisplayStatus = "com.androidexmaple.gcm.STATUS";
    static final String EXTRA_MESSAGE = "status";
    static final String EXTRA_MESSAGEINFO = "Info";
    static final String EXTRA_MEINFO = "MeInfo";
    static final String Display_Count_Action="com.androidexample.gcm.pushmessage_count";




}
