/*
 * Models one board point by its x and y coordinates, an active flag that starts true, and the ids
 * of the pieces standing on it.
 */
package app.model;

import java.util.ArrayList;

public class BoardPoint {
    float posX;
    float posY;

    boolean active = true;

    ArrayList<Integer> players = new ArrayList<Integer>();

    public void setPosY(float posY) {
        this.posY = posY;
    }

    /**
     * Appends without checking, so the same id can be listed twice.
     */
    public void addPlayer(Integer pieceId) {

        players.add(pieceId);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public ArrayList<Integer> getPlayers() {
        return players;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    /**
     * The Integer argument selects ArrayList.remove(Object), so this drops the first matching id
     * rather than an entry at a position.
     */
    public void removePlayer(Integer pieceId) {
        if (players.contains(pieceId))
            players.remove(pieceId);
    }

    public float getPosY() {
        return posY;
    }

    public float getPosX() {
        return posX;
    }

    /**
     * Two points are equal when both coordinates match exactly, whatever their pieces or active
     * flag.
     */
    @Override
    public boolean equals(Object obj) {
        BoardPoint n = (BoardPoint) obj;
        return posX == n.posX && posY == n.posY;
    }

    @Override
    public String toString() {
        return "x : " + posX + " y : " + posY + " players : " + players.toString();
    }
}
