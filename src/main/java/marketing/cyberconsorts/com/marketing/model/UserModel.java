package marketing.cyberconsorts.com.marketing.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for an MR user. status "0" means not approved.
 */
public class UserModel {

    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("email")
    public String email;
    @SerializedName("status")
    public String status;

    /**
     * The order is id, name, mobile, email and status.
     */
    public UserModel(String id, String name, String mobile, String email, String status) {
        this.id = id;
        this.name = name;
        this.mobile = mobile;
        this.email = email;
        this.status = status;
    }

    public UserModel(){

    }


    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getMobile() {
        return mobile;
    }
    public String getEmail() {
        return email;
    }
    public String getStatus() {
        return status;
    }

}
