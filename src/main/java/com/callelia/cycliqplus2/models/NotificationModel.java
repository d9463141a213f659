/*
 * Holds one notification as a read-only record: the constructor turns an integer new-flag into a
 * boolean, and getters expose each value.
 */
package com.callelia.cycliqplus2.models;

public class NotificationModel {
    /**
     * These public string keys are for callers; nothing in this class reads them.
     */
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String TYPE = "type";
    public static final String LINK = "link";
    public static final String IS_NEW = "is_new";
    public static final String ID = "id";

    private int notification_id;
    private int type;
    private String title;
    private String description;
    private String link;
    /**
     * No setter exists, so this keeps the value read at construction for the life of the object.
     */
    private boolean isNew;

    public NotificationModel(int notification_id, int type, String title, String description, String link, int is_new) {
        this.notification_id = notification_id;
        this.type = type;
        this.title = title;
        this.description = description;
        this.link = link;
        // Only exactly 1 counts as new. For example, 1 gives true, while 0, 2 or -1 all give
        // false.
        this.isNew = is_new == 1;
    }

    public int getNotificationId() {
        return notification_id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public boolean isNew() {
        return isNew;
    }
}
