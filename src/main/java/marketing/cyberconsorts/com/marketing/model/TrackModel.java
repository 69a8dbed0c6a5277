/*
 * Holds one tracking entry for a user: id, username, server time, status, location time, elapsed
 * time, an info text and an out-of-range flag, all as strings. Gson fills the public fields from
 * the annotated JSON keys, and some keys differ from the field names.
 */
package marketing.cyberconsorts.com.marketing.model;

import com.google.gson.annotations.SerializedName;

public class TrackModel {

    @SerializedName("id")
    public String id;
    @SerializedName("username")
    public String username;
    @SerializedName("server_time")
    public String server_time;
    @SerializedName("status")
    public String status;
    @SerializedName("location_time")
    public String location_time;
    /**
     * The JSON key "time" fills elapsed_time, which is read through getElapsedTime and not through
     * a method named after time.
     */
    @SerializedName("time")
    public String elapsed_time;
    @SerializedName("info_text")
    public String info_text;
    /**
     * The out-of-range value stays as the raw string from the JSON, so callers compare it as text.
     */
    @SerializedName("user_out_of_range")
    public String user_out_of_range;




    /**
     * The eight arguments come in the order id, username, server time, status, location time,
     * elapsed time, info text and out-of-range, which is the field order.
     */
    public TrackModel(String id, String username, String server_time, String status,String location_time,String elapsed_time,String info_text,String user_out_of_range) {
        this.username = username;
        this.server_time = server_time;
        this.id = id;
        this.status = status;
        this.location_time = location_time;
        this.elapsed_time = elapsed_time;
        this.info_text=info_text;
        this.user_out_of_range = user_out_of_range;
    }

    public TrackModel(){

    }


    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    /**
     * getName and setName read and write the username field.
     */
    public String getName () {
        return username;
    }
    public void setName (String username) {
        this.username = username;
    }
    public String getServerTime () {
        return server_time;
    }
    public void setServerTime (String server_time) {
        this.server_time = server_time;
    }

    public String getStatus () {
        return status;
    }
    public void setStatus (String status) {
        this.status = status;
    }

    public String getLocationTime () {
        return location_time;
    }
    public void setLocationTime (String location_time) {
        this.location_time = location_time;
    }
    public String getElapsedTime () {
        return elapsed_time;
    }
    public void setElapsedTime (String elapsed_time) {
        this.elapsed_time = elapsed_time;
    }
    public String getInfo () {
        return info_text;
    }
    public void setInfo (String info_text) {
        this.info_text = info_text;
    }
    public String getUserOutOfRange () {
        return user_out_of_range;
    }
    public void setUserOutOfRange (String user_out_of_range) {
        this.user_out_of_range = user_out_of_range;
    }


}
