import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Canvas class that draws the game scene.
public final class GameCanvas extends FullCanvas implements Runnable {

    public static boolean running2 = false;
    /**
     * This is the target of the final blit in drawScene and must be set before drawScene runs,
     * whichever branch is taken.
     */
    public static Graphics screenGraphics;
    /**
     * When takeSnapshot is set, this image is drawn into bufferGraphics2 at the backdrop position;
     * otherwise it is copied to the screen at (0, 12).
     */
    private Image background = null;
    /**
     * This picks which pair of edge strips drawScene repaints: 1 is top and right, 2 is left and
     * bottom, 3 is top and left, 4 is right and bottom. Any other value repaints no tiles at all.
     */
    private byte stage;
    /**
     * This is used only when takeSnapshot is true, and it must be non-null then.
     */
    private Graphics bufferGraphics2;
    /**
     * True paints through bufferGraphics2 and shows backgroundImage; false paints through
     * bufferGraphics and shows background.
     */
    private boolean takeSnapshot;
    /**
     * This starts null, and drawScene dereferences it whenever takeSnapshot is false, so it must
     * be assigned first.
     */
    public static Graphics bufferGraphics = null;
    /**
     * This is the top-left position of the image laid over the buffer after the tiles; anchor 0
     * places that image by its top-left corner.
     */
    public static int backdropX;
    public static int backdropY;
    /**
     * This mirrors background. It is shown on screen in the takeSnapshot branch and painted into
     * bufferGraphics otherwise, so the two branches swap which image is shown and which is
     * painted.
     */
    private Image backgroundImage;
    private byte screenState = 1;
    /**
     * This array is indexed by board2 values. Every board2 entry that drawScene reads must lie in
     * 0..length-1, or the lookup throws ArrayIndexOutOfBoundsException; a stored byte above 127
     * reads back negative and fails the same way.
     */
    public Image[] tileImages;
    /**
     * This holds a tile index per cell, read only for cells that pass the window test and whose
     * priceGrid code is 1 to 5. It needs at least mapRows rows of mapCols entries.
     */
    private byte[][] board2;
    /**
     * This holds a stack code per cell. Code 1 draws one tile at the cell's base, code 2 draws one
     * tile 6 px up, and a code n from 3 to 5 draws n-1 tiles stepping up 6 px each. Any other
     * value, including 0 and negatives, draws nothing and leaves board2 unread for that cell.
     */
    private byte[][] priceGrid;
    /**
     * These are cell positions before the scroll shift. The window test compares these raw values,
     * and offsetX is added only when drawing; the array needs at least mapRows rows of mapCols
     * entries.
     */
    private int[][] cellOffsetX;
    /**
     * These are the vertical counterparts of cellOffsetX, shifted by offsetY only when drawing.
     */
    private int[][] cellOffsetY;
    /**
     * These window bounds are in cell-offset space and are rewritten on every drawScene call. The
     * test is strict, so a cell lying exactly on a bound is skipped.
     */
    public static int clipRight;
    public static int clipBottom;
    public static int clipLeft;
    public static int clipTop;
    /**
     * This scroll shift is added to every cell offset, so raising offsetX moves the window left in
     * cell space and draws each cell further right.
     */
    public static int offsetX;
    public static int offsetY;
    /**
     * These are the grid loop limits. As bytes they cap at 127, and a zero or negative value makes
     * every strip loop draw nothing.
     */
    public byte mapCols;
    public byte mapRows;
    /**
     * These byte counters are fields shared by every strip loop, and each loop resets them before
     * use. They never wrap, because each loop stops once a counter equals its byte limit, which is
     * at most 127.
     */
    public byte loopIndex;
    public byte innerIndex;
    /**
     * This holds the current cell's buffer position, overwritten per cell. With anchor 36
     * (Graphics.LEFT | Graphics.BOTTOM), drawX is the tile's left edge and drawY its bottom edge.
     */
    public int drawX;
    public int drawY;

    // Computes the visible camera window, paints the tile stacks into one of the two buffers,
    // clipped to the edge strips picked by stage, then draws the other buffer onto the screen.
    private void drawScene() {
        // The window is the buffer span -40..176 across and 6..212 down, moved into cell-offset
        // space by subtracting the scroll offsets. For example, offsetX 30 and offsetY -10 give
        // clipLeft -70, clipRight 146, clipTop 16 and clipBottom 222. A cell at (100, 50) then
        // passes and draws at (130, 40). Because anchor 36 extends a tile rightward from drawX,
        // the 40 px of room on the left lets a tile whose left edge sits left of the buffer still
        // be drawn.
        clipLeft   = -40  - offsetX;
        // The lower bound 212 lies 52 px past the 160 px buffer height. With a bottom anchor, a
        // tile whose base is below the buffer can still reach into it through its own height or
        // its raised copies.
        clipTop    = 6    - offsetY;
        clipRight  = 176  - offsetX;
        clipBottom = 212  - offsetY;
        // Both branches run the same steps and differ only in which Graphics is painted and which
        // image is shown, so a change to one branch must be repeated in the other.
        if (takeSnapshot) {
            // The clear runs before any setClip, so it covers whatever clip this Graphics holds on
            // entry. The full-buffer clip restored at the end of each call makes that the whole
            // 176 x 160 area.
            bufferGraphics2.setColor(0);
            bufferGraphics2.fillRect(0, 0, 176, 160);
            // Each stage repaints two of the four edge strips: the 10 px top and bottom strips
            // span the full width, and the 20 px left and right strips span the full height. The
            // corner where the two strips meet is painted twice with the same tiles. A stage
            // outside 1..4 leaves only the clear and the overlay in the buffer.
            switch (stage) {
                case 1:
                    // This is the top strip, rows 0..9.
                    bufferGraphics2.setClip(0, 0, 176, 10);
                    loopIndex = 0;
                    // Rows run outer and columns inner, so a later row or column is drawn over an
                    // earlier one where tiles overlap. Changing the loop order changes which tile
                    // shows on top.
                    while (loopIndex < mapRows) {
                        innerIndex = 0;
                        while (innerIndex < mapCols) {
                            // This test is coarser than the strip clip, so a cell that passes may
                            // still leave no pixels inside the strip.
                            if (cellOffsetX[loopIndex][innerIndex] > clipLeft && cellOffsetX[loopIndex][innerIndex] < clipRight && cellOffsetY[loopIndex][innerIndex] > clipTop && cellOffsetY[loopIndex][innerIndex] < clipBottom) {
                                // Adding the scroll offset back turns the cell offset into a
                                // buffer position.
                                drawX = cellOffsetX[loopIndex][innerIndex] + offsetX;
                                drawY = cellOffsetY[loopIndex][innerIndex] + offsetY;
                                // Copies are drawn lowest first, so each higher copy overlaps the
                                // one beneath it. With drawY 100, code 1 puts a bottom edge at 100
                                // and code 2 at 94; code 4 gives 94, 88 and 82, and code 5 gives
                                // 94, 88, 82 and 76.
                                switch (priceGrid[loopIndex][innerIndex]) {
                                    case 1:
                                        // Anchor 36 is Graphics.LEFT | Graphics.BOTTOM, the same
                                        // in every tile call here.
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, 36);
                                        break;
                                    case 2:
                                        // Code 2 draws the same single tile as code 1, only raised
                                        // 6 px.
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        break;
                                    case 3:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        break;
                                    case 4:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        break;
                                    case 5:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, 36);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            innerIndex++;
                        }
                        loopIndex++;
                    }
                    // This is the right strip, columns 156..175, and the whole grid is scanned
                    // again for it.
                    bufferGraphics2.setClip(156, 0, 20, 160);
                    loopIndex = 0;
                    while (loopIndex < mapRows) {
                        innerIndex = 0;
                        while (innerIndex < mapCols) {
                            if (cellOffsetX[loopIndex][innerIndex] > clipLeft && cellOffsetX[loopIndex][innerIndex] < clipRight && cellOffsetY[loopIndex][innerIndex] > clipTop && cellOffsetY[loopIndex][innerIndex] < clipBottom) {
                                drawX = cellOffsetX[loopIndex][innerIndex] + offsetX;
                                drawY = cellOffsetY[loopIndex][innerIndex] + offsetY;
                                switch (priceGrid[loopIndex][innerIndex]) {
                                    case 1:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, 36);
                                        break;
                                    case 2:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        break;
                                    case 3:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        break;
                                    case 4:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        break;
                                    case 5:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, 36);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            innerIndex++;
                        }
                        loopIndex++;
                    }
                    break;
                case 2:
                    // This is the left strip, columns 0..19.
                    bufferGraphics2.setClip(0, 0, 20, 160);
                    loopIndex = 0;
                    while (loopIndex < mapRows) {
                        innerIndex = 0;
                        while (innerIndex < mapCols) {
                            if (cellOffsetX[loopIndex][innerIndex] > clipLeft && cellOffsetX[loopIndex][innerIndex] < clipRight && cellOffsetY[loopIndex][innerIndex] > clipTop && cellOffsetY[loopIndex][innerIndex] < clipBottom) {
                                drawX = cellOffsetX[loopIndex][innerIndex] + offsetX;
                                drawY = cellOffsetY[loopIndex][innerIndex] + offsetY;
                                switch (priceGrid[loopIndex][innerIndex]) {
                                    case 1:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, 36);
                                        break;
                                    case 2:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        break;
                                    case 3:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        break;
                                    case 4:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        break;
                                    case 5:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, 36);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            innerIndex++;
                        }
                        loopIndex++;
                    }
                    // This is the bottom strip, rows 150..159.
                    bufferGraphics2.setClip(0, 150, 176, 10);
                    loopIndex = 0;
                    while (loopIndex < mapRows) {
                        innerIndex = 0;
                        while (innerIndex < mapCols) {
                            if (cellOffsetX[loopIndex][innerIndex] > clipLeft && cellOffsetX[loopIndex][innerIndex] < clipRight && cellOffsetY[loopIndex][innerIndex] > clipTop && cellOffsetY[loopIndex][innerIndex] < clipBottom) {
                                drawX = cellOffsetX[loopIndex][innerIndex] + offsetX;
                                drawY = cellOffsetY[loopIndex][innerIndex] + offsetY;
                                switch (priceGrid[loopIndex][innerIndex]) {
                                    case 1:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, 36);
                                        break;
                                    case 2:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        break;
                                    case 3:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        break;
                                    case 4:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        break;
                                    case 5:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, 36);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            innerIndex++;
                        }
                        loopIndex++;
                    }
                    break;
                case 3:
                    bufferGraphics2.setClip(0, 0, 176, 10);
                    loopIndex = 0;
                    while (loopIndex < mapRows) {
                        innerIndex = 0;
                        while (innerIndex < mapCols) {
                            if (cellOffsetX[loopIndex][innerIndex] > clipLeft && cellOffsetX[loopIndex][innerIndex] < clipRight && cellOffsetY[loopIndex][innerIndex] > clipTop && cellOffsetY[loopIndex][innerIndex] < clipBottom) {
                                drawX = cellOffsetX[loopIndex][innerIndex] + offsetX;
                                drawY = cellOffsetY[loopIndex][innerIndex] + offsetY;
                                switch (priceGrid[loopIndex][innerIndex]) {
                                    case 1:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, 36);
                                        break;
                                    case 2:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        break;
                                    case 3:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        break;
                                    case 4:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        break;
                                    case 5:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, 36);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            innerIndex++;
                        }
                        loopIndex++;
                    }
                    bufferGraphics2.setClip(0, 0, 20, 160);
                    loopIndex = 0;
                    while (loopIndex < mapRows) {
                        innerIndex = 0;
                        while (innerIndex < mapCols) {
                            if (cellOffsetX[loopIndex][innerIndex] > clipLeft && cellOffsetX[loopIndex][innerIndex] < clipRight && cellOffsetY[loopIndex][innerIndex] > clipTop && cellOffsetY[loopIndex][innerIndex] < clipBottom) {
                                drawX = cellOffsetX[loopIndex][innerIndex] + offsetX;
                                drawY = cellOffsetY[loopIndex][innerIndex] + offsetY;
                                switch (priceGrid[loopIndex][innerIndex]) {
                                    case 1:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, 36);
                                        break;
                                    case 2:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        break;
                                    case 3:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        break;
                                    case 4:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        break;
                                    case 5:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, 36);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            innerIndex++;
                        }
                        loopIndex++;
                    }
                    break;
                case 4:
                    bufferGraphics2.setClip(156, 0, 20, 160);
                    loopIndex = 0;
                    while (loopIndex < mapRows) {
                        innerIndex = 0;
                        while (innerIndex < mapCols) {
                            if (cellOffsetX[loopIndex][innerIndex] > clipLeft && cellOffsetX[loopIndex][innerIndex] < clipRight && cellOffsetY[loopIndex][innerIndex] > clipTop && cellOffsetY[loopIndex][innerIndex] < clipBottom) {
                                drawX = cellOffsetX[loopIndex][innerIndex] + offsetX;
                                drawY = cellOffsetY[loopIndex][innerIndex] + offsetY;
                                switch (priceGrid[loopIndex][innerIndex]) {
                                    case 1:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, 36);
                                        break;
                                    case 2:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        break;
                                    case 3:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        break;
                                    case 4:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        break;
                                    case 5:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, 36);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            innerIndex++;
                        }
                        loopIndex++;
                    }
                    bufferGraphics2.setClip(0, 150, 176, 10);
                    loopIndex = 0;
                    while (loopIndex < mapRows) {
                        innerIndex = 0;
                        while (innerIndex < mapCols) {
                            if (cellOffsetX[loopIndex][innerIndex] > clipLeft && cellOffsetX[loopIndex][innerIndex] < clipRight && cellOffsetY[loopIndex][innerIndex] > clipTop && cellOffsetY[loopIndex][innerIndex] < clipBottom) {
                                drawX = cellOffsetX[loopIndex][innerIndex] + offsetX;
                                drawY = cellOffsetY[loopIndex][innerIndex] + offsetY;
                                switch (priceGrid[loopIndex][innerIndex]) {
                                    case 1:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, 36);
                                        break;
                                    case 2:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        break;
                                    case 3:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        break;
                                    case 4:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        break;
                                    case 5:
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        bufferGraphics2.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, 36);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            innerIndex++;
                        }
                        loopIndex++;
                    }
                    break;
                default:
                    break;
            }
            // The clip must return to the full buffer before the overlay is drawn and before the
            // next call's clear; otherwise both would be cut to the last strip.
            bufferGraphics2.setClip(0, 0, 176, 160);
            // This is laid over the tiles after they are painted, so opaque parts of this image
            // hide the strips beneath.
            bufferGraphics2.drawImage(background, backdropX, backdropY, 0);
            // The image is shown at (0, 12) with anchor 0, which places it by its top-left corner.
            screenGraphics.drawImage(backgroundImage, 0, 12, 0);
            // Returning here keeps the path below from also running, since that path would paint
            // and show the opposite images.
            return;
        }
        // These are the same steps as the takeSnapshot branch above, painting through the static
        // bufferGraphics instead.
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, 176, 160);
        // This uses the same stage-to-strip mapping as the takeSnapshot branch: 1 is top and
        // right, 2 is left and bottom, 3 is top and left, 4 is right and bottom.
        switch (stage) {
            case 1:
                bufferGraphics.setClip(0, 0, 176, 10);
                loopIndex = 0;
                while (loopIndex < mapRows) {
                    innerIndex = 0;
                    while (innerIndex < mapCols) {
                        if (cellOffsetX[loopIndex][innerIndex] > clipLeft && cellOffsetX[loopIndex][innerIndex] < clipRight && cellOffsetY[loopIndex][innerIndex] > clipTop && cellOffsetY[loopIndex][innerIndex] < clipBottom) {
                            drawX = cellOffsetX[loopIndex][innerIndex] + offsetX;
                            drawY = cellOffsetY[loopIndex][innerIndex] + offsetY;
                            // The stack codes behave as above: 1 draws at the base, 2 draws one
                            // tile 6 px up, and 3 to 5 draw 2 to 4 copies stepping up 6 px.
                            switch (priceGrid[loopIndex][innerIndex]) {
                                case 1:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, 36);
                                    break;
                                case 2:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    break;
                                case 3:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    break;
                                case 4:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    break;
                                case 5:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, 36);
                                    break;
                                default:
                                    break;
                            }
                        }
                        innerIndex++;
                    }
                    loopIndex++;
                }
                bufferGraphics.setClip(156, 0, 20, 160);
                loopIndex = 0;
                while (loopIndex < mapRows) {
                    innerIndex = 0;
                    while (innerIndex < mapCols) {
                        if (cellOffsetX[loopIndex][innerIndex] > clipLeft && cellOffsetX[loopIndex][innerIndex] < clipRight && cellOffsetY[loopIndex][innerIndex] > clipTop && cellOffsetY[loopIndex][innerIndex] < clipBottom) {
                            drawX = cellOffsetX[loopIndex][innerIndex] + offsetX;
                            drawY = cellOffsetY[loopIndex][innerIndex] + offsetY;
                            switch (priceGrid[loopIndex][innerIndex]) {
                                case 1:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, 36);
                                    break;
                                case 2:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    break;
                                case 3:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    break;
                                case 4:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    break;
                                case 5:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, 36);
                                    break;
                                default:
                                    break;
                            }
                        }
                        innerIndex++;
                    }
                    loopIndex++;
                }
                break;
            case 2:
                bufferGraphics.setClip(0, 0, 20, 160);
                loopIndex = 0;
                while (loopIndex < mapRows) {
                    innerIndex = 0;
                    while (innerIndex < mapCols) {
                        if (cellOffsetX[loopIndex][innerIndex] > clipLeft && cellOffsetX[loopIndex][innerIndex] < clipRight && cellOffsetY[loopIndex][innerIndex] > clipTop && cellOffsetY[loopIndex][innerIndex] < clipBottom) {
                            drawX = cellOffsetX[loopIndex][innerIndex] + offsetX;
                            drawY = cellOffsetY[loopIndex][innerIndex] + offsetY;
                            switch (priceGrid[loopIndex][innerIndex]) {
                                case 1:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, 36);
                                    break;
                                case 2:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    break;
                                case 3:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    break;
                                case 4:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    break;
                                case 5:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, 36);
                                    break;
                                default:
                                    break;
                            }
                        }
                        innerIndex++;
                    }
                    loopIndex++;
                }
                bufferGraphics.setClip(0, 150, 176, 10);
                loopIndex = 0;
                while (loopIndex < mapRows) {
                    innerIndex = 0;
                    while (innerIndex < mapCols) {
                        if (cellOffsetX[loopIndex][innerIndex] > clipLeft && cellOffsetX[loopIndex][innerIndex] < clipRight && cellOffsetY[loopIndex][innerIndex] > clipTop && cellOffsetY[loopIndex][innerIndex] < clipBottom) {
                            drawX = cellOffsetX[loopIndex][innerIndex] + offsetX;
                            drawY = cellOffsetY[loopIndex][innerIndex] + offsetY;
                            switch (priceGrid[loopIndex][innerIndex]) {
                                case 1:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, 36);
                                    break;
                                case 2:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    break;
                                case 3:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    break;
                                case 4:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    break;
                                case 5:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, 36);
                                    break;
                                default:
                                    break;
                            }
                        }
                        innerIndex++;
                    }
                    loopIndex++;
                }
                break;
            case 3:
                bufferGraphics.setClip(0, 0, 176, 10);
                loopIndex = 0;
                while (loopIndex < mapRows) {
                    innerIndex = 0;
                    while (innerIndex < mapCols) {
                        if (cellOffsetX[loopIndex][innerIndex] > clipLeft && cellOffsetX[loopIndex][innerIndex] < clipRight && cellOffsetY[loopIndex][innerIndex] > clipTop && cellOffsetY[loopIndex][innerIndex] < clipBottom) {
                            drawX = cellOffsetX[loopIndex][innerIndex] + offsetX;
                            drawY = cellOffsetY[loopIndex][innerIndex] + offsetY;
                            switch (priceGrid[loopIndex][innerIndex]) {
                                case 1:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, 36);
                                    break;
                                case 2:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    break;
                                case 3:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    break;
                                case 4:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    break;
                                case 5:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, 36);
                                    break;
                                default:
                                    break;
                            }
                        }
                        innerIndex++;
                    }
                    loopIndex++;
                }
                bufferGraphics.setClip(0, 0, 20, 160);
                loopIndex = 0;
                while (loopIndex < mapRows) {
                    innerIndex = 0;
                    while (innerIndex < mapCols) {
                        if (cellOffsetX[loopIndex][innerIndex] > clipLeft && cellOffsetX[loopIndex][innerIndex] < clipRight && cellOffsetY[loopIndex][innerIndex] > clipTop && cellOffsetY[loopIndex][innerIndex] < clipBottom) {
                            drawX = cellOffsetX[loopIndex][innerIndex] + offsetX;
                            drawY = cellOffsetY[loopIndex][innerIndex] + offsetY;
                            switch (priceGrid[loopIndex][innerIndex]) {
                                case 1:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, 36);
                                    break;
                                case 2:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    break;
                                case 3:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    break;
                                case 4:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    break;
                                case 5:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, 36);
                                    break;
                                default:
                                    break;
                            }
                        }
                        innerIndex++;
                    }
                    loopIndex++;
                }
                break;
            case 4:
                bufferGraphics.setClip(156, 0, 20, 160);
                loopIndex = 0;
                while (loopIndex < mapRows) {
                    innerIndex = 0;
                    while (innerIndex < mapCols) {
                        if (cellOffsetX[loopIndex][innerIndex] > clipLeft && cellOffsetX[loopIndex][innerIndex] < clipRight && cellOffsetY[loopIndex][innerIndex] > clipTop && cellOffsetY[loopIndex][innerIndex] < clipBottom) {
                            drawX = cellOffsetX[loopIndex][innerIndex] + offsetX;
                            drawY = cellOffsetY[loopIndex][innerIndex] + offsetY;
                            switch (priceGrid[loopIndex][innerIndex]) {
                                case 1:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, 36);
                                    break;
                                case 2:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    break;
                                case 3:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    break;
                                case 4:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    break;
                                case 5:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, 36);
                                    break;
                                default:
                                    break;
                            }
                        }
                        innerIndex++;
                    }
                    loopIndex++;
                }
                bufferGraphics.setClip(0, 150, 176, 10);
                loopIndex = 0;
                while (loopIndex < mapRows) {
                    innerIndex = 0;
                    while (innerIndex < mapCols) {
                        if (cellOffsetX[loopIndex][innerIndex] > clipLeft && cellOffsetX[loopIndex][innerIndex] < clipRight && cellOffsetY[loopIndex][innerIndex] > clipTop && cellOffsetY[loopIndex][innerIndex] < clipBottom) {
                            drawX = cellOffsetX[loopIndex][innerIndex] + offsetX;
                            drawY = cellOffsetY[loopIndex][innerIndex] + offsetY;
                            switch (priceGrid[loopIndex][innerIndex]) {
                                case 1:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY, 36);
                                    break;
                                case 2:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    break;
                                case 3:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    break;
                                case 4:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    break;
                                case 5:
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    bufferGraphics.drawImage(tileImages[board2[loopIndex][innerIndex]], drawX, drawY - 24, 36);
                                    break;
                                default:
                                    break;
                            }
                        }
                        innerIndex++;
                    }
                    loopIndex++;
                }
                break;
            default:
                break;
        }
        // The restored full clip also governs the clear at the start of the next call.
        bufferGraphics.setClip(0, 0, 176, 160);
        // Here backgroundImage goes into the buffer, while the snapshot branch shows it on screen.
        bufferGraphics.drawImage(backgroundImage, backdropX, backdropY, 0);
        // Here background is shown at (0, 12), while the snapshot branch paints over it instead.
        screenGraphics.drawImage(background, 0, 12, 0);
    }
}
