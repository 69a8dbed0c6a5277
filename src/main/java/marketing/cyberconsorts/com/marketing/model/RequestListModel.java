package marketing.cyberconsorts.com.marketing.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a sample request row. status is shown as it is.
 */
public class RequestListModel {

    @SerializedName("id")
    public String id;
    @SerializedName("request_code")
    public String request_code;
    @SerializedName("date")
    public String date;
    @SerializedName("status")
    public String status;

    public RequestListModel(){

    }


    public String getId() {
        return id;
    }
    public String getRequestCode() {
        return request_code;
    }
    public String getDate() {
        return date;
    }
    public String getStatus() {
        return status;
    }

}
