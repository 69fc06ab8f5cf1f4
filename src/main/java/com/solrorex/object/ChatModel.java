/*
 * Holds one chat message: an int id and own-message flag, an int message type, and sender, text
 * and date Strings.
 */
package com.solrorex.object;

public class ChatModel {

    public int id, isOwnMessage;
    public int message_typ;
    public String sender_name, sender_id, sender_type, support_ticket_id, user_id, text, message, isActive, isDelete, datetime, created_date, notification_type;
}
