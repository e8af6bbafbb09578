/*
 * Holds one notification's sender, post, message, type, time, image and status as strings.
 */
package brateto.com.service;

public class PushMessageFrom {
    public String sender_id;
    public String post_id;
    public String push_message;
    public String notif_type;
    public String datetime;
    public String image_url;
    public String notif_status;
}
