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
     * Arguments are stored by position, not by parameter name. In order they fill latitude,
     * longitude, address, user_id, internet_access, current_time and phone_detail.
     */
    public LocationBackModel(String id, String name, String movie_type,String image_url,String main_page_url,String second_page_url,String is_visited ) {
        this.latitude = id;
        this.longitude = name;
        this.address = movie_type;
        this.user_id = image_url;
        this.internet_access = main_page_url;
        this.current_time = second_page_url;
        this.phone_detail = is_visited;
    }

    public LocationBackModel(){

    }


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
    /**
     * getTime and setTime read and write current_time.
     */
    public String getTime () {
        return current_time;
    }
    public void setTime (String current_time) {
        this.current_time = current_time;
    }

    public String getPhoneDetail () {
        return phone_detail;
    }
    public void setPhoneDetail (String phone_detail) {
        this.phone_detail = phone_detail;
    }


}
