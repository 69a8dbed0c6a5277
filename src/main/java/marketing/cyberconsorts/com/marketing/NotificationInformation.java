/*
 * Gson model for the notification reply. The JSON "result" array fills notification_list, which
 * starts as an empty list, so a reply without that field gives an empty list.
 */
package marketing.cyberconsorts.com.marketing;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import marketing.cyberconsorts.com.marketing.model.NotificationModel;

class NotificationInformation {
    @SerializedName(value = "result")
    public List<NotificationModel> notification_list = new ArrayList<>();

    public List<NotificationModel> getNotificationList() {
        return notification_list;
    }

    public void setNotificationList(List<NotificationModel> notification_list) {
        this.notification_list = notification_list;
    }
}
