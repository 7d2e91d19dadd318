/**
 * One player of the board game: where the piece stands, its state and its money. A plain data
 * holder; GameCanvas reads and writes the fields directly.
 */
public class Player2 {
    /** Cell row and column of the piece. */
    public byte row, col;
    /** Heading and animation index: 0 row-1, 1 row+1, 2 col-1, 3 col+1. */
    public byte direction;
    /**
     * 0 normal, 1 hospital, 2 hotel rest, 3 jail, 4 bankrupt, 5 stay, 6 turtle, 7 hibernating.
     */
    public byte state;
    /** Turns left in the current state. */
    public byte turnsLeft;
    /** Height code of the cell under the piece; the piece is drawn lifted height*6 pixels. */
    public byte height;
    /** Own turns since the last periodic bank service. */
    public byte turnsPlayed;
    /** Number of tech buildings owned; shortens the bonus-card interval. */
    public byte techBuildingCount;
    /** Countdown to the next bonus card. */
    public byte cardTimer;
    /** Cash in hand (starts 6000). */
    public int cash;
    /** Savings in the bank (starts 6000). */
    public int bankBalance;
    /** Screen point of the piece (its bottom-left, before the height lift). */
    public int screenX, screenY;
    /** Card hand: 0 empty, 1..12 card code. */
    public byte[] cards = new byte[5];

    public Player2() {
    }
}
