package marketing.cyberconsorts.com.marketing.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a doctor (customer) row. The JSON key "doctor_name" fills name.
 */
public class DocterModel {

    @SerializedName("id")
    public String id;
    @SerializedName("doctor_name")
    public String name;
    @SerializedName("clinic_name")
    public String clinic_name;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("email")
    public String email;

    /**
     * The order is id, name, clinic name, mobile and email.
     */
    public DocterModel(String id, String name, String clinic_name, String mobile, String email) {
        this.id = id;
        this.name = name;
        this.clinic_name = clinic_name;
        this.mobile = mobile;
        this.email = email;
    }

    public DocterModel(){

    }


    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getClinicName() {
        return clinic_name;
    }
    public String getMobile() {
        return mobile;
    }
    public String getEmail() {
        return email;
    }

}
