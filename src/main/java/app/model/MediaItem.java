/*
 * Holds a media entry's title, description, short label, image address and thumbnail address, with
 * no checks on any value.
 */
package app.model;

public class MediaItem {
    String label, title, description;
    String imageUrl, thumbnailUrl;

    public String getDescription() {
        return description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * The short name is kept in the label field; the image and thumbnail addresses have setters
     * only.
     */
    public String getShortName() {
        return label;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShortName(String shortName) {
        this.label = shortName;
    }
}
