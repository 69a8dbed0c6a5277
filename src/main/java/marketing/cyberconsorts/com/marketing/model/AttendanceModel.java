package marketing.cyberconsorts.com.marketing.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a marked attendance. type is the type name shown, type_id its id. latitude and
 * longitude are where it was marked, kept as strings.
 */
public class AttendanceModel {

    @SerializedName("id")
    public String id;
    @SerializedName("date")
    public String date;
    @SerializedName("user_id")
    public String user_id;
    @SerializedName("remarks")
    public String remarks;
    @SerializedName("username")
    public String username;
    @SerializedName("type_id")
    public String type_id;
    @SerializedName("type")
    public String type;
    @SerializedName("marked_on")
    public String marked_on;
    @SerializedName("latitude")
    public String latitude;
    @SerializedName("longitude")
    public String longitude;

    /**
     * The order is id, date, user_id, remarks, username, type_id, type, marked_on, latitude and
     * longitude.
     */
    public AttendanceModel(String id, String date, String user_id, String remarks, String username, String type_id, String type, String marked_on, String latitude, String longitude) {
        this.id = id;
        this.date = date;
        this.user_id = user_id;
        this.remarks = remarks;
        this.username = username;
        this.type_id = type_id;
        this.type = type;
        this.marked_on = marked_on;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public AttendanceModel(){

    }


    public String getId() {
        return id;
    }
    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public String getUserId() {
        return user_id;
    }
    public void setUserId(String user_id) {
        this.user_id = user_id;
    }
    public String getRemarks() {
        return remarks;
    }
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public String getTypeId() {
        return type_id;
    }
    public void setTypeId(String type_id) {
        this.type_id = type_id;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getMarkedOn() {
        return marked_on;
    }
    public String getLatitude() {
        return latitude;
    }
    public String getLongitude() {
        return longitude;
    }

}
