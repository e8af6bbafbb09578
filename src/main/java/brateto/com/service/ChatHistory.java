/*
 * Holds one chat message with its post, device ids and flags. The translate and source_lan fields
 * start empty rather than null.
 */
package brateto.com.service;

public class ChatHistory {
    public String list_id;
    public String message;
    public String datetime;
    public String image_url;
    public String post_id;
    public String receiver_device_id;
    public String sender_device_id;
    public String read_or_unread;
    public String favor_or_not;
    public String push_token;
    public String notif_type;
    public String translate = "";
    public String source_lan = "";
}
