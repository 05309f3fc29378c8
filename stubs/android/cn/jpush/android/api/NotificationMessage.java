// Stand-in for the JPush SDK's NotificationMessage: a notification as handed to JPushMessageReceiver.
package cn.jpush.android.api;

public class NotificationMessage {

    /** The notification's extras as a JSON object string. */
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{notificationExtras='" + notificationExtras + "'}";
    }
}
