package marketing.cyberconsorts.com.marketing.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a notification. date is dd-MM-yyyy. type "1" points at a user and type "2" at a
 * visit, whose id is type_id.
 */
public class NotificationModel {

    @SerializedName("id")
    public String id;
    @SerializedName("message")
    public String message;
    @SerializedName("type")
    public String type;
    @SerializedName("date")
    public String date;
    @SerializedName("time")
    public String time;
    @SerializedName("type_id")
    public String type_id;

    /**
     * The order is id, message, type, date, time and type_id.
     */
    public NotificationModel(String id, String message, String type, String date, String time, String type_id) {
        this.id = id;
        this.message = message;
        this.type = type;
        this.date = date;
        this.time = time;
        this.type_id = type_id;
    }

    public NotificationModel(){

    }


    public String getId() {
        return id;
    }
    public String getMessage() {
        return message;
    }
    public String getType() {
        return type;
    }
    public String getDate() {
        return date;
    }
    public String getTime() {
        return time;
    }
    public String getTypeId() {
        return type_id;
    }

}
