/*
 * Holds one chat conversation entry: device ids, post, usernames, last message, and the read,
 * favourite, blocked and deleted flags.
 */
package brateto.com.service;

public class ChatMember {
    public String datetime;
    public String id;
    public String sender_device_id;
    public String receiver_device_id;
    public String post_id;
    public String sender_username;
    public String read_or_unread;
    public String favourite_or_not;
    public String blocked;
    public String deleted;
    public String rec_username;
    public String last_message;
    public String image_url;
}
