/*
 * Holds a selectable option's label, value and sort key with a selected flag; ordering puts
 * selected items first and equality goes by sort key.
 */
package app.model;

public class SelectableItem implements Comparable {
    String label, value, sortKey;
    boolean selected;

    public void setValue(String value) {
        this.value = value;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getValue() {
        return value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    // Sort selected first
    @Override
    public int compareTo(Object o) {
        // Comparing the other item's flag with this one gives -1 when only this item is selected,
        // so it sorts ahead; two items with the same flag compare as 0.
        boolean a = ((SelectableItem) o).isSelected();
        boolean b = selected;
        return Boolean.compare(a, b);
    }

    public String getSortKey() {
        return sortKey;
    }

    @Override
    public boolean equals(Object obj) {
        String sk = ((SelectableItem) obj).getSortKey();

        return sortKey.contentEquals(sk);
    }

    @Override
    public String toString() {
        return label;
    }
}
