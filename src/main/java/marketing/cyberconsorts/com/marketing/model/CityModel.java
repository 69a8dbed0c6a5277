package marketing.cyberconsorts.com.marketing.model;

/**
 * A city choice: id and name.
 */
public class CityModel {

    public String id;
    public String name;

    public CityModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public CityModel(){

    }

}
