package marketing.cyberconsorts.com.marketing.model;

/**
 * A clinic suggestion. Same shape as DocterModel: id, doctor name, clinic name, mobile, email.
 */
public class ClinicModel {

    public String id;
    public String doctor_name;
    public String clinic_name;
    public String mobile;
    public String email;

    public ClinicModel(String id, String doctor_name, String clinic_name, String mobile, String email) {
        this.id = id;
        this.doctor_name = doctor_name;
        this.clinic_name = clinic_name;
        this.mobile = mobile;
        this.email = email;
    }

    public ClinicModel(){

    }


    public String getId() {
        return id;
    }
    public String getClinicName() {
        return clinic_name;
    }

}
