package app.model;

/**
 * Holds an avatar's image path and id; the id can be set but is never read back here.
 */
public class ContactLabel {
    String id, image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setId(String id) {
        this.id = id;
    }
}
