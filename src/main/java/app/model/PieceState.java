/*
 * Tracks one piece's progress as a step count from 0 (not started) to 57 (finished), plus its id,
 * which is -1 until set.
 */
package app.model;

public class PieceState {
    int steps, lastRoll, pieceId = -1;
    boolean extraTurn = false;

    public int getPieceId() {
        return pieceId;
    }

    public void setLastRoll(int lastRoll) {
        this.lastRoll = lastRoll;
    }

    public int getSteps() {
        return steps;
    }

    public void setPieceId(int pieceId) {
        this.pieceId = pieceId;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public boolean isStarted() {
        return steps > 0;
    }

    public int getRemainingSteps() {
        return 57 - steps;
    }

    /**
     * && binds tighter than ||: a piece at 0 moves only on a 6, and any other piece moves if it
     * does not pass 57; at 54 a roll of 3 is allowed and a roll of 4 is not.
     */
    public boolean canMove(int diceRoll) {
        return getSteps() == 0 && diceRoll == 6 || getSteps() != 0 && getRemainingSteps() - diceRoll >= 0;
    }

    public boolean isNearHome() {
        return steps > 51;
    }

    public boolean isFinished() {
        return steps == 57;
    }

    @Override
    public String toString() {
        return steps + " " + pieceId;
    }
}
