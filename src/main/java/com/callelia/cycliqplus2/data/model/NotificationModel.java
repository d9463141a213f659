/*
 * Row model for the notification table: the constants are its column names and the fields hold one
 * notification. The table's own id column has no field here; notification_id is kept separately.
 * The constructor takes is_new as the stored int and turns it into a boolean, while the text
 * fields, including the image string returned by getNotifImage, stay as given.
 */
package com.callelia.cycliqplus2.data.model;

public class NotificationModel {

    public static final String ID    = "id";
    public static final String NOTIFICATION_ID  = "notification_id";
    public static final String TYPE = "type";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String LINK  = "link";
    public static final String IS_NEW = "is_new";
    public static final String IMAGE = "image";

    private int notification_id;
    private int type;
    private String title;
    private String description;
    private String link;
    private boolean isNew;
    private String image;

    public NotificationModel(int notification_id, int type, String title, String description, String link, int isNew, String image){
        this.notification_id = notification_id;
        this.type = type;
        this.title = title;
        this.description = description;
        this.link = link;
        // Only exactly 1 means new. For example, 1 gives true, while 0, 2 or -1 give false.
        this.isNew = (isNew == 1);
        this.image = image;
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

    public String getNotifImage() {
        return image;
    }
}
