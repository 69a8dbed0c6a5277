package marketing.cyberconsorts.com.marketing.model;

/**
 * A specialization choice: id and name.
 */
public class SpecializationModel {

    public String id;
    public String name;

    public SpecializationModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public SpecializationModel(){

    }

}
