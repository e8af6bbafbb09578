/*
 * Holds one reply to a post; every field except sender_device_id and user_name starts as an empty
 * string.
 */
package brateto.com.service;

public class ReplyInfo {
    public String sender_device_id;
    public String image_url = "";
    public String messsage = "";
    public String name = "";
    public String date = "";
    public String user_name;
    public String translate = "";
    public String source_lang = "";
}
