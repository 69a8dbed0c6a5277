package marketing.cyberconsorts.com.marketing.model;

/**
 * An allotment status choice: id and name.
 */
public class StatusListModel {

    public String id;
    public String name;

    public StatusListModel(){

    }


    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }

}
