/*
 * Holds the app's shared state as public static fields: server and API settings, user-facing
 * message texts, language and tab tables, device identity and location, and one image list plus
 * page index per feed. Screens and request helpers read and write these fields directly, so each
 * value is whatever the last writer left there.
 */
package brateto.com.service;

import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import brateto.com.GpsTracker.GPSTracker;
import brateto.com.botommenu.home.ViewPagerAdapter;
import brateto.com.progressDialog.CustomProgressDialog;
import brateto.com.slidetapbar.SlidingTabLayout;

/**
 * App-wide state shared between screens.
 */
public class Global {
	/**
	 * Request code appends paths such as "api.php/get_reply" directly, so this base must end with
	 * a slash.
	 */
	public static String main_url = "http://203.0.113.10/";
	public static String translate_url = "https://www.googleapis.com/language/translate/v2";
	public static String image_search_url = "https://pixabay.com/api/";
	public static String google_apikey = "YOUR_GOOGLE_API_KEY";
	public static String userName = "YOUR_PIXABAY_USERNAME";
	public static String appKey = "YOUR_PIXABAY_KEY";
	public static int item_count = 20;

	public static String msg = "Network error. Please check your connection and try again.";
	public static String namAlert = "A user name may not contain BRATETO. Please choose another name.";
	public static String sameUserNameMsg = "This user name is already taken. Please choose another name.";
	public static String policyMsg = "Your search contains words not allowed by our policy. Please try other words.";

	/**
	 * Language and LanguageCode are parallel arrays: index 2 pairs French with fr. Both must keep
	 * the same length and order.
	 */
	public static String[] Language = {"English", "Spanish", "French", "German", "Chinese", "Japanese", "Korean", "Russian", "Arabic"};
	public static String[] LanguageCode = {"en", "es", "fr", "de", "zh", "ja", "ko", "ru", "ar"};
	public static String[] Titles = {"Group", "Popular", "Nearby", "Latest", "Have we met"};

	/**
	 * Null until assigned; it is sent as the device_id parameter in every shown request.
	 */
	public static String device_id;
	/**
	 * Sent as push_token in requests; it starts empty rather than null.
	 */
	public static String register_ID = "";
	public static String is_block = "no";
	public static boolean click = true;
	public static boolean is_reply_screen = false;
	/**
	 * SendPost sends lat and lnt as the post's coordinates; both stay 0 until set.
	 */
	public static double lat = 0;
	public static double lnt = 0;
	public static int display_width;
	public static int display_height;
	public static GPSTracker tracker;
	public static CustomProgressDialog dialog;
	public static String source_lang;
	public static String target_lang;
	public static String everyting_or_favor;

	public static ViewPagerAdapter Adapter;
	public static ViewPager mPager;
	public static SlidingTabLayout slid_tabs;

	public static String camera_fileName;
	public static String camera_filepath;
	public static String camera_fileUrl;
	/**
	 * SendPost reads description and category from this object when uploading.
	 */
	public static ImageForPost postInfo = new ImageForPost();
	public static ArrayList<String> imagelistForPost = new ArrayList<>();

	public static String discover_category_id;
	public static String discover_search_edit;
	public static String me_heart_brateto_query;

	public static int popularIndex = 0;
	public static int nearbyIndex = 0;
	public static int lastestIndex = 0;
	public static int have_metIndex = 0;
	public static int groupIndex = 0;
	public static int discover_search_index = 0;
	public static int me_heart_brateto_index = 0;
	public static int replyinfo_Index = 0;

	/**
	 * GetReplyOnLookInfo compares reply answers against selectedImage.post_id to drop replies for
	 * a post that is no longer selected. It starts as an empty object, not null.
	 */
	public static ImageFromServer selectedImage = new ImageFromServer();
	public static ArrayList<ImageFromServer> popular_imageList = new ArrayList<>();
	public static ArrayList<ImageFromServer> nearby_imageList = new ArrayList<>();
	public static ArrayList<ImageFromServer> lastest_imageList = new ArrayList<>();
	public static ArrayList<ImageFromServer> have_met_imageList = new ArrayList<>();
	public static ArrayList<ImageFromServer> group_imageList = new ArrayList<>();
	public static ArrayList<ImageFromServer> discover_search_imageList = new ArrayList<>();
	public static ArrayList<ImageFromServer> me_heart_brateto_imageList = new ArrayList<>();
	public static ArrayList<ImageFromServer> lookpageview_imageList = new ArrayList<>();

	public static ArrayList<CategoryInfo> categoryList = new ArrayList<>();
	/**
	 * Cleared by page 0 and prepended to by later pages in GetReplyOnLookInfo.
	 */
	public static ArrayList<ReplyInfo> replyInfoList = new ArrayList<>();
	public static ArrayList<ChatMember> chatMemberList = new ArrayList<>();
	public static ArrayList<ChatHistory> chatHistoryList = new ArrayList<>();
	public static ArrayList<PushMessageFrom> pushMessageFromsList = new ArrayList<>();
	public static ArrayList<LanguageTranslate> languageTranslatesList = new ArrayList<>();
}
