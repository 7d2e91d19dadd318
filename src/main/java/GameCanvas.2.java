import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen Nokia canvas. Its drawing goes to the shared static screenGraphics, and the
 * scoreboard clips to a 176 by 208 area.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    public static boolean running = false;
    public static boolean running2 = false;
    public static Graphics screenGraphics;
    private Image background = null;
    public static final Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
    private byte moveState;
    private boolean needsRedraw;
    public static int offsetX;
    public static int offsetY;
    public static byte col;
    public static byte curRow;
    public static byte phase;
    public static byte cardType;
    public byte lastChoice = -1;
    private int[] itemIds = null;
    public byte[] actionCodes;
    private byte counter = 0;
    /**
     * Tiles are indexed [row][col]. The path tracers treat only tile values 4, 5, 6, 10, 11 and 12
     * as walkable.
     */
    private byte[][] board2;
    /**
     * Indexed [row][col] like board2. advanceStep copies the entry under the player's new cell
     * into the player's price.
     */
    private byte[][] priceGrid;
    public byte mapCols;
    public byte mapRows;
    private byte animFrames;
    private byte animStep;
    private byte[] deltaX;
    private byte[] deltaY;
    /**
     * Holds one direction code per step: 0 is row minus one, 1 is row plus one, 2 is column minus
     * one and 3 is column plus one. Both path tracers write it and advanceStep reads it.
     */
    private byte[] blockTypes;
    private byte currentDirection;
    private boolean decided;
    private byte cursorX;
    private byte animStep2;
    private byte blinkCounter;
    private byte blinkFrame;
    private byte frame1;
    private byte frame2;
    private byte cardCount;
    private Image bottomImage;
    private AnimatedSprite cursorSprite;
    public AnimatedSprite[] buildings;
    public Player2[] players;
    public byte currentPlayer;
    public int cash;
    public int bankBalance;
    /**
     * Holds six decimal digits of an amount, least significant first, as filled by splitDigits.
     */
    public byte[] amountDigits = null;
    public byte digitIndex;
    public static byte choice;
    private Image buttonLeft;
    private Image buttonRight;
    private int animHeight;
    /**
     * These loop counters are byte fields shared by several methods, so counts above 127 wrap
     * negative.
     */
    public byte loopIndex;
    public byte swapTemp;
    public byte prevCol;
    public int drawX;
    public int drawY;

    /**
     * Each call doubles animHeight until it reaches 20, and the text is drawn only once the panels
     * are fully grown. For example 5 becomes 10 and then 20. A height of 0 stays 0 under doubling,
     * so animHeight must start positive.
     */
    private void drawScoreboard() {
        // The clip is set to the whole screen so any clip left from earlier drawing cannot cut off
        // the panels.
        screenGraphics.setClip(0, 0, 176, 208);
        this.animHeight <<= 1;
        if (this.animHeight > 20) {
            this.animHeight = 20;
        }
        // Centres each bar of the current height inside a 20-pixel slot. At height 10 the bars
        // start at y = 2 + 5 = 7.
        this.drawY = 2 + (20 - this.animHeight) / 2;
        this.drawX = 5;
        loopIndex = 0;
        // Draws four entries spaced 42 pixels apart. Each has a tinted bar at drawY and a white
        // bar 21 pixels lower. One more tinted bar follows below the loop, at start + 168.
        while (loopIndex < 4) {
            screenGraphics.setColor(0xFFDC87);
            screenGraphics.fillRect(this.drawX, this.drawY, 32 + 134, this.animHeight);
            screenGraphics.setColor(0xFFFFFF);
            screenGraphics.fillRect(this.drawX, this.drawY + 20 + 1, 32 + 134, this.animHeight);
            this.drawY += 42;
            ++loopIndex;
        }
        screenGraphics.setColor(0xFFDC87);
        screenGraphics.fillRect(this.drawX, this.drawY, 32 + 134, this.animHeight);
        if (this.animHeight == 20) {
            // Subtraction binds tighter than the shift, so this is (20 - fontHeight) / 2 + 4. A
            // 14-pixel font gives 3 + 4 = 7.
            int topY = (20 - font.getHeight() >> 1) + 4;
            this.drawY = topY;
            this.drawX = 32 + 4;
            screenGraphics.setFont(font);
            screenGraphics.setColor(136, 117, 72);
            screenGraphics.drawString("\u786e\u8ba4\uff1a\u5220\u9664\u8bb0\u5f55", 24 + 2, topY + 150 + 18, Graphics.TOP | Graphics.LEFT);
            loopIndex = 0;
            while (loopIndex < 4) {
                String s;
                // itemIds holds three groups of four values. [i] picks the entry kind: 0 to 2
                // select sprite buildings[0..2], and anything else draws placeholders. [i + 4]
                // feeds the first line and [i + 8] the second. So itemIds needs at least 12
                // entries and buildings at least 3.
                switch (itemIds[loopIndex]) {
                    case 0:
                        s = new StringBuffer().append(String.valueOf(loopIndex + 1)).append(" \u5b59\u5c0f\u7f8e ").append(String.valueOf(itemIds[loopIndex + 4])).append("\u56de\u5408").toString();
                        screenGraphics.drawString(s, this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
                        s = new StringBuffer().append("\u603b\u5206: ").append(String.valueOf(itemIds[loopIndex + 8])).toString();
                        screenGraphics.drawString(s, this.drawX, this.drawY + 19 + 2, Graphics.TOP | Graphics.LEFT);
                        buildings[0].paint(screenGraphics, this.drawX - 4, this.drawY, Graphics.TOP | Graphics.RIGHT);
                        // Advancing the frame on each repaint animates the sprite while the
                        // scoreboard stays up.
                        buildings[0].nextFrame();
                        break;
                    case 1:
                        s = new StringBuffer().append(String.valueOf(loopIndex + 1)).append(" \u94b1\u592b\u4eba ").append(String.valueOf(itemIds[loopIndex + 4])).append("\u56de\u5408").toString();
                        screenGraphics.drawString(s, this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
                        s = new StringBuffer().append("\u603b\u5206: ").append(String.valueOf(itemIds[loopIndex + 8])).toString();
                        screenGraphics.drawString(s, this.drawX, this.drawY + 19 + 2, Graphics.TOP | Graphics.LEFT);
                        buildings[1].paint(screenGraphics, this.drawX - 4, this.drawY, Graphics.TOP | Graphics.RIGHT);
                        buildings[1].nextFrame();
                        break;
                    case 2:
                        s = new StringBuffer().append(String.valueOf(loopIndex + 1)).append(" \u963f\u571f\u4ed4 ").append(String.valueOf(itemIds[loopIndex + 4])).append("\u56de\u5408").toString();
                        screenGraphics.drawString(s, this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
                        s = new StringBuffer().append("\u603b\u5206: ").append(String.valueOf(itemIds[loopIndex + 8])).toString();
                        screenGraphics.drawString(s, this.drawX, this.drawY + 19 + 2, Graphics.TOP | Graphics.LEFT);
                        buildings[2].paint(screenGraphics, this.drawX - 4, this.drawY, Graphics.TOP | Graphics.RIGHT);
                        buildings[2].nextFrame();
                        break;
                    default:
                        s = new StringBuffer().append(String.valueOf(loopIndex + 1)).append(" *** **").append("\u56de\u5408").toString();
                        screenGraphics.drawString(s, this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
                        screenGraphics.drawString("\u603b\u5206:  **", this.drawX, this.drawY + 19 + 2, Graphics.TOP | Graphics.LEFT);
                }
                this.drawY += 42;
                screenGraphics.drawImage(buttonLeft, 8, 12 + 160, Graphics.TOP | Graphics.LEFT);
                screenGraphics.drawImage(buttonRight, 176 - 8, 12 + 160, Graphics.TOP | Graphics.RIGHT);
                ++loopIndex;
            }
            // counter selects the highlighted entry, 0 to 3. The cursor moves 42 pixels per entry,
            // matching the row pitch.
            cursorSprite.paint(screenGraphics, 176, topY + 4 + 42 * this.counter, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Fills actionCodes with the entries for a category. Category 2 leaves out code 4 when
     * hasSavedGame is false. Any category other than 1 or 2 leaves actionCodes as it was.
     */
    private void chooseMoves(byte category) {
        switch (category) {
            case 1:
                this.actionCodes = new byte[3];
                this.actionCodes[0] = 0;
                this.actionCodes[1] = 1;
                this.actionCodes[2] = 2;
                break;
            case 2:
                if (this.hasSavedGame()) {
                    this.actionCodes = new byte[4];
                    this.actionCodes[0] = 3;
                    this.actionCodes[1] = 4;
                    this.actionCodes[2] = 5;
                    this.actionCodes[3] = 6;
                    return;
                }
                this.actionCodes = new byte[3];
                this.actionCodes[0] = 3;
                this.actionCodes[1] = 5;
                this.actionCodes[2] = 6;
                return;
            default:
                break;
        }
    }

    /*
     * Plans the current player's steps along road tiles (4, 5, 6, 10, 11, 12),
     * trying straight ahead first and then the two sides.
     */
    private void buildPath() {
        // A fresh array is made per plan and its entries start at 0. A step with no walkable
        // neighbour therefore records 0 and keeps the position, which turns the next step toward
        // row minus one.
        this.blockTypes = null;
        this.blockTypes = new byte[this.animFrames];
        this.currentDirection = this.players[this.currentPlayer].direction;
        this.cursorX = this.players[this.currentPlayer].col;
        this.animStep2 = this.players[this.currentPlayer].row;
        loopIndex = 0;
        // animFrames is the step count. Zero yields an empty plan, and a negative value makes the
        // array allocation above throw NegativeArraySizeException.
        while (loopIndex < this.animFrames) {
            this.decided = true;
            // The walker never reverses. A vertical heading tries straight, then column minus one,
            // then column plus one. A horizontal heading tries straight, then row minus one, then
            // row plus one. The first match clears decided, so the later candidates are skipped
            // and the position moves only once per step.
            switch (this.currentDirection) {
                case 0: {
                    this.swapTemp = (byte)(this.animStep2 - 1);
                    this.prevCol = cursorX;
                    // Each candidate is checked against 0 and mapRows or mapCols before board2 is
                    // read, so edges of the map are never indexed outside the grid.
                    if (this.swapTemp >= 0) {
                        switch (this.board2[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                this.decided = false;
                                this.blockTypes[loopIndex] = 0;
                                this.animStep2 = this.swapTemp;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = this.animStep2;
                    this.prevCol = (byte)(cursorX - 1);
                    if (this.decided && this.prevCol >= 0) {
                        switch (this.board2[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                this.decided = false;
                                this.blockTypes[loopIndex] = 2;
                                cursorX = this.prevCol;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = this.animStep2;
                    this.prevCol = (byte)(cursorX + 1);
                    if (!this.decided || this.prevCol >= this.mapCols) break;
                    switch (this.board2[this.swapTemp][this.prevCol]) {
                        case 4:
                        case 5:
                        case 6:
                        case 10:
                        case 11:
                        case 12: {
                            this.decided = false;
                            this.blockTypes[loopIndex] = 3;
                            cursorX = this.prevCol;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 1: {
                    this.swapTemp = (byte)(this.animStep2 + 1);
                    this.prevCol = cursorX;
                    if (this.swapTemp < this.mapRows) {
                        switch (this.board2[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                this.decided = false;
                                this.blockTypes[loopIndex] = 1;
                                this.animStep2 = this.swapTemp;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = this.animStep2;
                    this.prevCol = (byte)(cursorX - 1);
                    if (this.decided && this.prevCol >= 0) {
                        switch (this.board2[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                this.decided = false;
                                this.blockTypes[loopIndex] = 2;
                                cursorX = this.prevCol;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = this.animStep2;
                    this.prevCol = (byte)(cursorX + 1);
                    if (!this.decided || this.prevCol >= this.mapCols) break;
                    switch (this.board2[this.swapTemp][this.prevCol]) {
                        case 4:
                        case 5:
                        case 6:
                        case 10:
                        case 11:
                        case 12: {
                            this.decided = false;
                            this.blockTypes[loopIndex] = 3;
                            cursorX = this.prevCol;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 2: {
                    this.swapTemp = this.animStep2;
                    this.prevCol = (byte)(cursorX - 1);
                    if (this.prevCol >= 0) {
                        switch (this.board2[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                this.decided = false;
                                this.blockTypes[loopIndex] = 2;
                                cursorX = this.prevCol;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = (byte)(this.animStep2 - 1);
                    this.prevCol = cursorX;
                    if (this.decided && this.swapTemp >= 0) {
                        switch (this.board2[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                this.decided = false;
                                this.blockTypes[loopIndex] = 0;
                                this.animStep2 = this.swapTemp;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = (byte)(this.animStep2 + 1);
                    this.prevCol = cursorX;
                    if (!this.decided || this.swapTemp >= this.mapRows) break;
                    switch (this.board2[this.swapTemp][this.prevCol]) {
                        case 4:
                        case 5:
                        case 6:
                        case 10:
                        case 11:
                        case 12: {
                            this.decided = false;
                            this.blockTypes[loopIndex] = 1;
                            this.animStep2 = this.swapTemp;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 3: {
                    this.swapTemp = this.animStep2;
                    this.prevCol = (byte)(cursorX + 1);
                    if (this.prevCol < this.mapCols) {
                        switch (this.board2[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                this.decided = false;
                                this.blockTypes[loopIndex] = 3;
                                cursorX = this.prevCol;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = (byte)(this.animStep2 - 1);
                    this.prevCol = cursorX;
                    if (this.decided && this.swapTemp >= 0) {
                        switch (this.board2[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                this.decided = false;
                                this.blockTypes[loopIndex] = 0;
                                this.animStep2 = this.swapTemp;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = (byte)(this.animStep2 + 1);
                    this.prevCol = cursorX;
                    if (!this.decided || this.swapTemp >= this.mapRows) break;
                    switch (this.board2[this.swapTemp][this.prevCol]) {
                        case 4:
                        case 5:
                        case 6:
                        case 10:
                        case 11:
                        case 12: {
                            this.decided = false;
                            this.blockTypes[loopIndex] = 1;
                            this.animStep2 = this.swapTemp;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
            }
            // The chosen step becomes the heading from which the next step is tried.
            this.currentDirection = this.blockTypes[loopIndex];
            loopIndex = (byte)(loopIndex + 1);
        }
        // Hands off to the stepping phase, with blinkCounter starting at the number of planned
        // steps.
        phase = 2;
        cardType = 0;
        this.blinkCounter = this.animFrames;
        this.blinkFrame = 0;
        this.frame2 = 1;
        this.cardCount = 0;
        this.frame1 = 0;
    }

    /**
     * Starts one step of the plan. animFrames counts the remaining steps, so the step taken is
     * blockTypes[length - animFrames]. With 6 steps planned, 6 remaining reads index 0 and 1
     * remaining reads index 5. animFrames must lie between 1 and blockTypes.length.
     */
    private void advanceStep() {
        this.currentDirection = this.blockTypes[this.blockTypes.length - this.animFrames];
        // A code outside 0 to 3 changes nothing, leaving phase, moveState and the player as they
        // were.
        switch (this.currentDirection) {
            case 0: {
                // The player's cell, direction and price are updated at the start of the step,
                // before the four animation frames run.
                GameCanvas.curRow = (byte)(GameCanvas.curRow - 1);
                this.animStep = 4;
                // These are four frames of offsets that add up to -20 horizontally and +10
                // vertically over one step. The other directions mirror this: (+20, -10) for 1,
                // (+20, +10) for 2 and (-20, -10) for 3.
                this.deltaX = new byte[]{-5, -5, -5, -5};
                this.deltaY = new byte[]{2, 3, 2, 3};
                GameCanvas.phase = 1;
                this.players[this.currentPlayer].direction = 0;
                this.buildings[this.currentPlayer].setDirection(this.players[this.currentPlayer].direction);
                this.buildings[this.currentPlayer].resetAnimation();
                this.players[this.currentPlayer].col = GameCanvas.col;
                this.players[this.currentPlayer].row = GameCanvas.curRow;
                this.players[this.currentPlayer].price = this.priceGrid[this.players[this.currentPlayer].row][this.players[this.currentPlayer].col];
                // moveState is always the direction code plus one, from 1 to 4.
                this.moveState = 1;
                break;
            }
            case 1: {
                GameCanvas.curRow = (byte)(GameCanvas.curRow + 1);
                this.animStep = 4;
                this.deltaX = new byte[]{5, 5, 5, 5};
                this.deltaY = new byte[]{-2, -3, -2, -3};
                GameCanvas.phase = 1;
                this.players[this.currentPlayer].direction = 1;
                this.buildings[this.currentPlayer].setDirection(this.players[this.currentPlayer].direction);
                this.players[this.currentPlayer].col = GameCanvas.col;
                this.players[this.currentPlayer].row = GameCanvas.curRow;
                this.players[this.currentPlayer].price = this.priceGrid[this.players[this.currentPlayer].row][this.players[this.currentPlayer].col];
                this.buildings[this.currentPlayer].resetAnimation();
                this.moveState = 2;
                break;
            }
            case 2: {
                GameCanvas.col = (byte)(GameCanvas.col - 1);
                this.deltaX = new byte[]{5, 5, 5, 5};
                this.deltaY = new byte[]{2, 3, 2, 3};
                this.animStep = 4;
                this.players[this.currentPlayer].direction = 2;
                GameCanvas.phase = 1;
                this.buildings[this.currentPlayer].setDirection(this.players[this.currentPlayer].direction);
                this.buildings[this.currentPlayer].resetAnimation();
                this.players[this.currentPlayer].col = GameCanvas.col;
                this.players[this.currentPlayer].row = GameCanvas.curRow;
                this.players[this.currentPlayer].price = this.priceGrid[this.players[this.currentPlayer].row][this.players[this.currentPlayer].col];
                this.moveState = 3;
                break;
            }
            case 3: {
                GameCanvas.col = (byte)(GameCanvas.col + 1);
                this.deltaX = new byte[]{-5, -5, -5, -5};
                this.deltaY = new byte[]{-2, -3, -2, -3};
                this.animStep = 4;
                GameCanvas.phase = 1;
                this.players[this.currentPlayer].direction = 3;
                this.buildings[this.currentPlayer].setDirection(this.players[this.currentPlayer].direction);
                this.buildings[this.currentPlayer].resetAnimation();
                this.players[this.currentPlayer].col = GameCanvas.col;
                this.players[this.currentPlayer].row = GameCanvas.curRow;
                this.players[this.currentPlayer].price = this.priceGrid[this.players[this.currentPlayer].row][this.players[this.currentPlayer].col];
                this.moveState = 4;
            }
        }
    }

    /**
     * Splits cash (when choice is 1) or bankBalance into six digits, least significant first. For
     * example 1234 gives {4, 3, 2, 1, 0, 0]. Only the lowest six digits of larger amounts are
     * kept, and zero or negative amounts give all zeros.
     */
    private void splitDigits() {
        int fullAmount = choice == 1 ? this.cash : this.bankBalance;
        this.amountDigits = new byte[6];
        for (byte index = 0; index < 6; index++) {
            // Once fullAmount reaches 0, the remaining slots keep the zero of the new array.
            if (fullAmount > 0) {
                this.amountDigits[index] = (byte)(fullAmount % 10);
                fullAmount /= 10;
            }
        }
    }

    /**
     * Rebuilds the amount from amountDigits, most significant digit first, with the digit at
     * digitIndex replaced by newDigit. amountDigits itself is not changed. With {4, 3, 2, 1, 0,
     * 0}, digitIndex 1 and newDigit 9 it returns 1294. A digitIndex outside 0 to 5 replaces
     * nothing. splitDigits must have run first, or amountDigits is null.
     */
    private int joinDigits(byte newDigit) {
        int result = 0;
        for (byte index = 5; index >= 0; index--) {
            result *= 10;
            if (index == this.digitIndex) {
                result += newDigit;
            } else {
                result += this.amountDigits[index];
            }
        }
        return result;
    }

    /*
     * Traces six steps along road tiles from the given direction and position.
     */
    private void traceReachable(byte direction, byte startX, byte startY) {
        // Follows the same turning order as buildPath but always traces six steps. It overwrites
        // blockTypes, cursorX, animStep2 and currentDirection, so calling it replaces any path
        // planned for advanceStep. It leaves phase and the blink counters untouched.
        this.blockTypes = null;
        this.blockTypes = new byte[6];
        this.currentDirection = direction;
        this.cursorX = startX;
        this.animStep2 = startY;
        loopIndex = 0;
        while (loopIndex < this.blockTypes.length) {
            // Uses a local flag instead of decided. The last candidate in each heading does not
            // clear it, since no check follows.
            boolean searching = true;
            switch (this.currentDirection) {
                case 0: {
                    this.swapTemp = (byte)(this.animStep2 - 1);
                    this.prevCol = cursorX;
                    if (this.swapTemp >= 0) {
                        switch (this.board2[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                searching = false;
                                this.blockTypes[loopIndex] = 0;
                                this.animStep2 = this.swapTemp;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = this.animStep2;
                    this.prevCol = (byte)(cursorX - 1);
                    if (searching && this.prevCol >= 0) {
                        switch (this.board2[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                searching = false;
                                this.blockTypes[loopIndex] = 2;
                                cursorX = this.prevCol;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = this.animStep2;
                    this.prevCol = (byte)(cursorX + 1);
                    if (!searching || this.prevCol >= this.mapCols) break;
                    switch (this.board2[this.swapTemp][this.prevCol]) {
                        case 4:
                        case 5:
                        case 6:
                        case 10:
                        case 11:
                        case 12: {
                            this.blockTypes[loopIndex] = 3;
                            cursorX = this.prevCol;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 1: {
                    this.swapTemp = (byte)(this.animStep2 + 1);
                    this.prevCol = cursorX;
                    if (this.swapTemp < this.mapRows) {
                        switch (this.board2[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                searching = false;
                                this.blockTypes[loopIndex] = 1;
                                this.animStep2 = this.swapTemp;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = this.animStep2;
                    this.prevCol = (byte)(cursorX - 1);
                    if (searching && this.prevCol >= 0) {
                        switch (this.board2[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                searching = false;
                                this.blockTypes[loopIndex] = 2;
                                cursorX = this.prevCol;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = this.animStep2;
                    this.prevCol = (byte)(cursorX + 1);
                    if (!searching || this.prevCol >= this.mapCols) break;
                    switch (this.board2[this.swapTemp][this.prevCol]) {
                        case 4:
                        case 5:
                        case 6:
                        case 10:
                        case 11:
                        case 12: {
                            this.blockTypes[loopIndex] = 3;
                            cursorX = this.prevCol;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 2: {
                    this.swapTemp = this.animStep2;
                    this.prevCol = (byte)(cursorX - 1);
                    if (this.prevCol >= 0) {
                        switch (this.board2[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                searching = false;
                                this.blockTypes[loopIndex] = 2;
                                cursorX = this.prevCol;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = (byte)(this.animStep2 - 1);
                    this.prevCol = cursorX;
                    if (searching && this.swapTemp >= 0) {
                        switch (this.board2[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                searching = false;
                                this.blockTypes[loopIndex] = 0;
                                this.animStep2 = this.swapTemp;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = (byte)(this.animStep2 + 1);
                    this.prevCol = cursorX;
                    if (!searching || this.swapTemp >= this.mapRows) break;
                    switch (this.board2[this.swapTemp][this.prevCol]) {
                        case 4:
                        case 5:
                        case 6:
                        case 10:
                        case 11:
                        case 12: {
                            this.blockTypes[loopIndex] = 1;
                            this.animStep2 = this.swapTemp;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 3: {
                    this.swapTemp = this.animStep2;
                    this.prevCol = (byte)(cursorX + 1);
                    if (this.prevCol < this.mapCols) {
                        switch (this.board2[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                searching = false;
                                this.blockTypes[loopIndex] = 3;
                                cursorX = this.prevCol;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = (byte)(this.animStep2 - 1);
                    this.prevCol = cursorX;
                    if (searching && this.swapTemp >= 0) {
                        switch (this.board2[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                searching = false;
                                this.blockTypes[loopIndex] = 0;
                                this.animStep2 = this.swapTemp;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = (byte)(this.animStep2 + 1);
                    this.prevCol = cursorX;
                    if (!searching || this.swapTemp >= this.mapRows) break;
                    switch (this.board2[this.swapTemp][this.prevCol]) {
                        case 4:
                        case 5:
                        case 6:
                        case 10:
                        case 11:
                        case 12: {
                            this.blockTypes[loopIndex] = 1;
                            this.animStep2 = this.swapTemp;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
            }
            // As in buildPath, a step with no walkable neighbour leaves 0 here, so the next step
            // heads toward row minus one.
            this.currentDirection = this.blockTypes[loopIndex];
            loopIndex = (byte)(loopIndex + 1);
        }
    }
}
