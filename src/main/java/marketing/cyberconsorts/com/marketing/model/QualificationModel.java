package marketing.cyberconsorts.com.marketing.model;

/**
 * A qualification choice: id and name.
 */
public class QualificationModel {

    public String id;
    public String name;

    public QualificationModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public QualificationModel(){

    }

}
