/*
 * Holds one notification: title, description, icon, reference and user links, audit dates and type
 * fields, all as Strings.
 */
package com.solrorex.object;

public class NotificationModel {
    public String id, notification_title, notification_description, notification_icon, reference_id, user_type, user_id;
    public String reference_type, date, created_by, created_by_type, created_date, modified_by, modified_by_type, modified_date;
    public String isActive, isDelete, notification_extra, notification_type, respective_date, action_perameter, type_slug;
}
