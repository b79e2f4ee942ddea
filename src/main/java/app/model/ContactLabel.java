package app.model;

/**
 * Holds a label and free-text notes; notes can be set but are never read back here.
 */
public class ContactLabel {
    String notes, label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
