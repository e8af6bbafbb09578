/*
 * Has the same post fields as ImageFromServer but leaves out sex and both translation fields. Its
 * strings stay null until they are assigned, is_have_we_me starts false and position defaults to
 * zero.
 */
package brateto.com.service;

public class ImageFromServerForLookView {
    public String image_url;
    public String description_text;
    public String get_heart_number;
    public String get_reply_number;
    public String num_of_met;
    public String category;
    public String post_loc_lat;
    public String post_loc_long;
    public String post_datetime;
    public String post_id;
    public String device_id;
    public String is_heart;
    public String user_name;
    public String is_deleted;
    public String push_token;
    public String totalnum;
    public String date;
    public String city;
    public String country;
    public boolean is_have_we_me = false;
    public int position;
}
