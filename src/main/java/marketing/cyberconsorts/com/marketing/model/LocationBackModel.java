/*
 * Holds one location record as plain strings: latitude, longitude, address, user id, internet
 * access, current time and phone detail. Unlike the other models, no field has @SerializedName, so
 * any mapping by field name uses the names as written, such as "user_id".
 */
package marketing.cyberconsorts.com.marketing.model;

public class LocationBackModel {

     public String latitude;
     public String longitude ;
     public String address ;
     public String user_id ;
     public String internet_access ;
     public String current_time ;
     public String phone_detail ;


    /**
     * Takes all seven values in field order. Coordinates are kept as text, so nothing here checks
     * that they are numbers or within range.
     */
    public LocationBackModel(String latitude, String longitude, String address,String user_id,String internet_access,String current_time,String phone_detail ) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.user_id = user_id;
        this.internet_access = internet_access;
        this.current_time = current_time;
        this.phone_detail = phone_detail;
    }

    public LocationBackModel(){

    }


    /**
     * Each getter and setter reads or writes one public field directly, so callers can also bypass
     * them.
     */
    public String getLatitude() {
        return latitude;
    }
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    public String getLongitude () {
        return longitude;
    }
    public void setLongitude (String longitude) {
        this.longitude = longitude;
    }
    public String getAddress () {
        return address;
    }
    public void setAddress (String address) {
        this.address = address;
    }
    public String getUserId () {
        return user_id;
    }
    public void setUserId (String user_id) {
        this.user_id = user_id;
    }
    public String getInternetAccess () {
        return internet_access;
    }
    public void setInternetAccess (String internet_access) {
        this.internet_access = internet_access;
    }
    public String getCurrentTime () {
        return current_time;
    }
    public void setCurrentTime (String current_time) {
        this.current_time = current_time;
    }

    public String getPhoneDetail () {
        return phone_detail;
    }
    public void setPhoneDetail (String phone_detail) {
        this.phone_detail = phone_detail;
    }


}
