/*
 * Holds one board row as a y position plus its integer entries; entries starts null until
 * setEntries is called, and toString needs it set.
 */
package app.model;

import java.util.ArrayList;

public class BoardRow {
    float posY;
    ArrayList<Integer> entries;

    public ArrayList<Integer> getEntries() {
        return entries;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public void setEntries(ArrayList<Integer> entries) {
        this.entries = entries;
    }

    public float getPosY() {
        return posY;
    }

    @Override
    public String toString() {
        return "Y : " + posY + " ArrayList : " + entries.toString();
    }
}
