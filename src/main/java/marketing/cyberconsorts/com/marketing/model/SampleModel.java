package marketing.cyberconsorts.com.marketing.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a sample request row of the admin list: the RequestListModel values plus the
 * name of the MR who made the request (key "name").
 */
public class SampleModel {

    @SerializedName("id")
    public String id;
    @SerializedName("request_code")
    public String request_code;
    @SerializedName(value = "date", alternate = {"request_date"})
    public String date;
    @SerializedName("status")
    public String status;
    @SerializedName("name")
    public String mr_name;

    public SampleModel(){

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
    public String getMRName() {
        return mr_name;
    }

}
