// Stand-in for JPush (not served): a notification message and its extras.
package cn.jpush.android.api;

import java.io.Serializable;

public class NotificationMessage implements Serializable {
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{notificationExtras=" + notificationExtras + "}";
    }
}
