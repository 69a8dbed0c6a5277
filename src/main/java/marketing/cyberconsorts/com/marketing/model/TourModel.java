/*
 * Holds one tour entry: id, name, start and end dates, remarks, username and city, all kept as
 * strings. Gson fills the public fields from the annotated JSON keys, and the no-argument
 * constructor leaves every field null until a setter or Gson fills it.
 */
package marketing.cyberconsorts.com.marketing.model;

import com.google.gson.annotations.SerializedName;

public class TourModel {


    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    /**
     * Dates stay as the text the JSON holds and are not parsed, so from_date and to_date are not
     * checked for format or order.
     */
    @SerializedName("from_date")
    public String from_date;
    @SerializedName("remarks")
    public String remarks;
    @SerializedName("username")
    public String username;

    @SerializedName("to_date")
    public String to_date;

    @SerializedName("city")
    public String city;



    /**
     * The seven arguments follow the field order except that to_date comes after username rather
     * than after from_date, and a swap between string arguments is not caught.
     */
    public TourModel(String id, String name, String from_date, String remarks,String username,String to_date,String city) {
        this.id = id;
        this.name = name;
        this.from_date = from_date;
        this.remarks = remarks;
        this.username = username;
        this.to_date = to_date;
        this.city = city;
    }

    public TourModel(){

    }


    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getName () {
        return name;
    }
    public void setName (String name) {
        this.name = name;
    }
    public String getFromdate () {
        return from_date;
    }
    public void setFromdate (String from_date) {
        this.from_date = from_date;
    }
    public String getRemarks () {
        return remarks;
    }
    public void setRemarks (String remarks) {
        this.remarks = remarks;
    }
    public String getUsername () {
        return username;
    }
    public void setUsername (String username) {
        this.username = username;
    }
    public String getToDate () {
        return to_date;
    }
    public void setToDate (String to_date) {
        this.to_date = to_date;
    }


    public String getCity () {
        return city;
    }
    public void setCity (String city) {
        this.city = city;
    }

}
