package marketing.cyberconsorts.com.marketing.model;

/**
 * An expense attachment: its file name and the url it is loaded from.
 */
public class FileModel {

    public String name;
    public String url;

    public FileModel(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public FileModel(){

    }


    public String getName() {
        return name;
    }
    public String getUrl() {
        return url;
    }

}
