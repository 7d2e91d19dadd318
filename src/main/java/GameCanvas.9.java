import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *  The Game Canvas.  提供地图渲染和动画
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    ////////////////////////////////////////////////////////////////////////////
    //                             字段定义
    ////////////////////////////////////////////////////////////////////////////

    public static boolean running = false;
    public static boolean running2 = false;
    public static Graphics screenGraphics;

    /** Background image */
    private Image background = null;
    /** Rendering font */
    public static final Font font = Font.getFont(0, 0, 8);
    private Image backgroundImage;
    private boolean needsRedraw;
    public static int backdropX;
    public static int backdropY;
    public static int clipBottom;
    public static int offsetX;
    public static int offsetY;
    /** 列、行 */
    public static byte col;
    public static byte curRow;
    public static byte gamePhase;
    public static byte phase;
    /** 菜单状态 */
    public static byte menuState;
    public static byte dialogType;
    public static byte actionType;
    public static byte dialogFlagB;
    public static byte eventType;
    /** 字符串：对话框文字 */
    public String message = null;
    public static byte cardType;
    public static byte actionState;

	public static String[] actionNames;
	public static String[] playerNames;

    private byte frame  = 0;

    private Sprite effectSprite = null;

    private Image cardImage = null;
    
    private byte actionIndex;

    public byte[] actionCodes;

    private byte screenState  = 1;
	private boolean confirmPending = false;
    private byte counter = 0;

    public Board board;

    private int[][] cellOffsetX, cellOffsetY;

    private byte animFrames, animStep, currentDirection, cursorX, animStep2;
    private Image diceEngineImage;
    // 骰子图
    private Image diceImage;
    private Image avatarImage;
    private Image avatarDimImage;
    private byte blinkCounter;
    private byte blinkFrame;
    private byte holdTimer;
    private byte frame2;

    private byte cardCount;
    private Image bottomBar;
    private Image mapBackground;
    private Image cursorImage;
    private Image iconThree;
    private Image bgImage;
    private Image bottomImage;
    private Sprite cursorSprite;
    private byte[] cardIds;
    private byte[] cardValues;
    public byte cellIndex;
    private byte ownerIndex;
    private byte cellType;
    public Sprite[] buildings;
    public Player[] players;
    public byte currentPlayer;
    public byte humanPlayer;
    /**
     * turnOrder holds 3 player indices. The drawing loops assume exactly 3 players, so players and
     * buildings need at least 3 entries.
     */
    private byte[] turnOrder = new byte[3];
    public int cash;
    public int bankBalance;
    public int amount;
    public byte[] amountDigits = null;
    public byte digitIndex;
    private int baseCost;
    private Image cardFrameImage;
    private Image cardSlotImage;
    private Image digitSheet;
	public static byte choice;
	public boolean[] itemEnabled;
	public String[] menuItems2 = null;
    private Image cursorImage3;
    private Image buttonLeft;
    private Image buttonRight;
    /**
     * This counter is shared by the search, toll and drawing loops, so a method that uses it must
     * not run inside another's loop over it.
     */
    public byte loopIndex;
    public byte innerIndex;
    public byte swapTemp;
    public byte prevCol;
    private byte actionDone;
    public int drawX;
    public int drawY;
    public byte cellCol;
    public byte cellRow;
    public static byte lastSlot;
    public static byte lastPhase;

    /**
     * Draws the board screen, then the bottom dialog chosen by phase and its sub-state. Figures
     * are drawn in turnOrder, so later entries overlap earlier ones.
     */
    private void drawScene2() {
        switch (phase) {
            case 1:
                drawScene();
                // needsRedraw flips on every phase 1 frame.
                needsRedraw = !needsRedraw;
                break;
            default:
                screenGraphics.drawImage(background, 0, 12, 0);
                break;
        }

        board.draw(screenGraphics);

        loopIndex = 0;
        while (loopIndex < 3) {
            innerIndex = turnOrder[loopIndex];

            // Only kinds 0, 5, 6 and 7 are drawn, lifted by height*6 pixels. Kind 7 also draws
            // effectSprite 32 pixels higher and advances its animation once per frame.
            switch (players[innerIndex].kind) {
                case 0:
                case 5:
                case 6:
                    buildings[innerIndex].draw(screenGraphics,
                                               players[innerIndex].pixelX,
                                               players[innerIndex].pixelY -
                                               players[innerIndex].height * 6, 36);
                    break;
                case 7:
                    buildings[innerIndex].draw(screenGraphics,
                                               players[innerIndex].pixelX,
                                               players[innerIndex].pixelY -
                                               players[innerIndex].height * 6, 36);
                    effectSprite.draw(screenGraphics,
                                      players[innerIndex].pixelX,
                                      players[innerIndex].pixelY -
                                      players[innerIndex].height * 6 - 32, 36);
                    effectSprite.advance();
                    break;
            }

            ++loopIndex;
        }
        drawTopBar();
        drawDice();

        switch (phase) {
            case 8:
                switch (dialogType) {
                    case 1:
                        switch (actionType) {
                            case 1:
                                drawMenuList();
                                break;
                            case 2:
                                drawMenuList();
                                break;
                        }
                        break;
                    case 2:
                        switch (dialogFlagB) {
                            case 1:
                                drawMenuList();
                                break;
                            case 2:
                                drawMenuList();
                                break;
                            case 3:
                                drawMenuList();
                                break;
                            case 4:
                                drawMenuList();
                                break;
                            case 5:
                                drawMenuList();
                                break;
                            case 6:
                                drawPaymentPanel();
                                break;
                            case 8:
                                drawMessage();
                                break;
                        }
                        break;
                    case 3:
                        switch (eventType) {
                            case 1:
                                drawMessage();
                                break;
                            case 2:
                                drawMessage();
                                break;
                            case 3:
                                drawMessage();
                                break;
                            case 4:
                                drawMessage();
                                break;
                        }
                        break;
                    case 4:
                        drawMessage();
                        break;
                }
                break;
            case 9:
                switch (actionState) {
                    case 1:
                        drawHand();
                        screenGraphics.drawImage(buttonLeft, 2, 183, 20);
                        screenGraphics.drawImage(buttonRight, 174, 183, 24);

                        // Places the cursor 5 pixels right of the selected card's left edge. Card
                        // i sits at 141 - (length-1-i)*18, and the cursor at 164 - (length-i)*18.
                        cursorSprite.draw(screenGraphics,
                                          164 - (actionCodes.length - actionIndex) *
                                          18, 177, 20);

                        screenGraphics.setFont(font);
                        screenGraphics.setColor(7144065);

                        // actionCodes are 1-based, hence the -1 when indexing actionNames.
                        screenGraphics.drawString(actionNames[actionCodes[actionIndex] - 1], 20, 180, 0);
                        break;
                    case 2:
                        drawHand();
                        drawMenuList();
                        break;
                    case 5:
                        drawMessage();
                        break;
                    case 6:
                        drawCaption();
                        break;
                    case 7:
                        drawMessage();
                        break;
                    case 8:
                        drawMessage();
                        break;
                    case 9:
                        screenGraphics.drawImage(buttonLeft, 2, 183, 20);
                        screenGraphics.drawImage(buttonRight, 174, 183, 24);
                        break;
                    case 10:
                        drawMessage();
                        break;
                }
                break;
            case 10:
				// The confirm page replaces the list only while choice is 1 and a confirmation is
				// pending.
				if (choice == 1 && confirmPending) {
					drawConfirmPage();
				} else {
					drawMenuList();
				}
                break;
            case 11:
                drawMenuList();
                break;
            case 12:
                drawMessage();
                break;
            case 13:
                drawMessage();
                break;
            case 14:
                switch (menuState) {
                    case 1:
                        drawMenuList();
                        break;
                    case 2:
                        drawPaymentPanel();
                        break;
                    case 3:
                        drawMessage();
                        break;
                }
                break;
            case 15:
                drawMenuList();
                break;
            case 16:
                drawMenuList();
                break;
            case 17:
                drawMessage();
                break;
        }

        backdropX = 0;
        backdropY = 0;
    }

    /**
     *  Draw the dialog message in the bottom bar.
     */
    private void drawMessage() {
        // Anchors are Graphics constants: 20 is TOP|LEFT, 24 TOP|RIGHT, 36 BOTTOM|LEFT and 40
        // BOTTOM|RIGHT. 0 is taken as TOP|LEFT.
        screenGraphics.drawImage(buttonLeft, 1, 208, 36);
        screenGraphics.setFont(font);
        screenGraphics.setColor(7144065);
        screenGraphics.drawString(message, 16, 206, 36);
    }

      /**
       *  Draw the dialog message in the bottom bar.
       */
      private void drawCaption() {
          // Same as drawMessage, plus the right button at the right end of the bar.
          screenGraphics.setFont(font);
          screenGraphics.setColor(7144065);
          screenGraphics.drawImage(buttonLeft, 2, 208, 36);
                      screenGraphics.drawImage(buttonRight, 174, 208, 40);
          screenGraphics.drawString(message, 16, 206, 36);
      }

    /**
     *  Draw the amount entry panel.
     */
    private void drawPaymentPanel() {
        // panel background
        screenGraphics.setColor(16777215);
        // The white set above is used only by the fillRect below, since drawImage ignores the
        // colour.
        screenGraphics.drawImage(cursorImage3, 44, 72, 20);

        screenGraphics.fillRect(46, 84, 83, 16);

        if (choice == 1) {
            // Choice 1 shows the rightmost 18 pixels of cardFrameImage, right-anchored at the clip
            // edge. Any other choice shows its left 10x11 corner.
            screenGraphics.setClip(47, 85, 18, 13);
            screenGraphics.drawImage(cardFrameImage, 47 + 18, 85, Graphics.TOP|Graphics.RIGHT);
        } else {
            screenGraphics.setClip(47 + 8, 86, 10, 11);
            screenGraphics.drawImage(cardFrameImage, 47 + 8, 86, Graphics.TOP|Graphics.LEFT);
        }
        screenGraphics.setClip(0, 0, 176, 208);

        // digits (6 digits)
        drawX = 113;
        drawY = 88;
        loopIndex = 0;

        // amountDigits needs at least 6 entries. Index 0 is the ones digit, drawn at x 113, and
        // each next index sits 8 pixels further left.
        while (loopIndex < 6) {
            screenGraphics.setClip(drawX, drawY, 8, 7);
            byte d = amountDigits[loopIndex];

            screenGraphics.drawImage(digitSheet, drawX - d * 8, drawY, 20);

            drawX -= 8;
            loopIndex++;
        }
        screenGraphics.setClip(0, 0, 176, 208);

        // bottom bar & buttons
        screenGraphics.drawImage(buttonLeft, 46, 125, 20);
        screenGraphics.drawImage(buttonRight, 128, 125, 24);
        cursorSprite.draw(screenGraphics, 88, 100 + 2, 20);

        // arrows for digit selection
        int arrowColor = 16728128;
        // Centres the arrows over the selected digit cell: digitIndex 0 gives 117, the middle of
        // the 8-pixel cell at 113.
        int arrowX = 117 - (digitIndex * 8);
        int y1 = 83, y2 = 100;

        drawArrow(1, arrowX, y1, arrowColor, 3);
        drawArrow(2, arrowX, y2, arrowColor, 3);
    }

    
    /**
     * Draws length lines, widening by one pixel on each side per step: length 3 gives widths 1, 3
     * and 5. Direction 1 grows downward from the tip at (cx, cy) and direction 2 upward.
     * Directions 3 and 4 draw vertical lines stepping sideways.
     */
    private static void drawArrow(int dir, int cx, int cy, int color, int length) {
        screenGraphics.setColor(color);

        int sx = cx, sy = cy;  // start
        int ex = cx, ey = cy;  // end

       for (int i = 0; i < length; i++) {
        screenGraphics.drawLine(sx, sy, ex, ey);

        switch (dir) {
            case 1: sy++; ey++; sx--; ex++; break; // ▲
            case 2: sy--; ey--; sx--; ex++; break; // ▼
            case 3: sx++; ex++; sy--; ey++; break; // ◀
            case 4: sx--; ex--; sy--; ey++; break; // ▶
        }
        }
    }


    /** 
     *  Draw the menu list for the human player.
     */
    private void drawMenuList() {
        // The menu is drawn only on the human player's turn.
        if (currentPlayer == humanPlayer) {
            // Draw menu items
            int offsetY = 110 - ((menuItems2.length << 4) >> 1);
            screenGraphics.drawImage(cursorImage3, 44, 96, 20);
            screenGraphics.drawImage(buttonLeft, 46, 150, 20);
            screenGraphics.drawImage(buttonRight, 128, 150, 24);
            int textY, textX;

            screenGraphics.setFont(font);
            for (int idx = 0; idx < menuItems2.length; idx++) {
                textX = (176 - font.stringWidth(menuItems2[idx]))>>1;
                textY = (offsetY += 16);  // increment position each loop

                if (idx == choice) {
                    screenGraphics.setColor(16777215);
                    screenGraphics.fillRect(46, textY - 2, 83, 16);
                    screenGraphics.setColor(7144065);
                    // drawY is set only on the chosen row. If choice is outside the list, the
                    // cursor uses whatever drawY held before.
                    drawY = textY + 10;
                }

                // itemEnabled must be at least as long as menuItems2. Disabled entries are drawn
                // grey.
                if (itemEnabled[idx]) {
                    screenGraphics.setColor(7144065);
                } else {
                    screenGraphics.setColor(100, 100, 100);
                }
                screenGraphics.drawString(menuItems2[idx], textX, textY, 0);
            }
            cursorSprite.draw(screenGraphics, 88, drawY, 20);
        }
    }

    /**
     *  Draw the top status/action bar (highlighting action icons).
     */
    private void drawTopBar() {
        screenGraphics.drawImage(mapBackground, 0, 0, 0);
        screenGraphics.drawImage(bottomBar, 0, 208, 36);

        // cardType 1 to 4 marks one of the four icons by offsetting it 5 pixels, puts the cursor
        // over it and writes its label. Any other value draws the icons plain, with no cursor or
        // label.
        switch (cardType) {
            case 1:
                screenGraphics.drawImage(bgImage, 72, 30, 36);
                screenGraphics.drawImage(bottomImage, 95, 25, 36);
                screenGraphics.drawImage(iconThree, 121, 25, 36);
                screenGraphics.drawImage(cursorImage, 145, 25, 36);
                cursorSprite.draw(screenGraphics, 78, 26, 20);
                screenGraphics.setColor(7144065);

                screenGraphics.drawString("投骰", 20, 184, 0);
                screenGraphics.drawImage(buttonLeft, 3, 183, 20);
                break;
            case 2:
                screenGraphics.drawImage(bgImage, 73, 25, 36);
                screenGraphics.drawImage(bottomImage, 94, 30, 36);
                screenGraphics.drawImage(iconThree, 121, 25, 36);
                screenGraphics.drawImage(cursorImage, 145, 25, 36);
                cursorSprite.draw(screenGraphics, 100, 26, 20);
                screenGraphics.setColor(7144065);

                screenGraphics.drawString("卡片", 20, 184, 0);
                screenGraphics.drawImage(buttonLeft, 3, 183, 20);
                break;
            case 3:
                screenGraphics.drawImage(bgImage, 73, 25, 36);
                screenGraphics.drawImage(bottomImage, 95, 25, 36);
                screenGraphics.drawImage(iconThree, 121, 25, 36);
                screenGraphics.drawImage(cursorImage, 144, 30, 36);
                cursorSprite.draw(screenGraphics, 150, 26, 20);
                screenGraphics.setColor(7144065);

                screenGraphics.drawString("系统", 20, 184, 0);
                screenGraphics.drawImage(buttonLeft, 3, 183, 20);
                break;
            case 4:
                screenGraphics.drawImage(bgImage, 73, 25, 36);
                screenGraphics.drawImage(bottomImage, 95, 25, 36);
                screenGraphics.drawImage(iconThree, 121, 30, 36);
                screenGraphics.drawImage(cursorImage, 145, 25, 36);
                cursorSprite.draw(screenGraphics, 127, 26, 20);
                screenGraphics.setColor(7144065);

                screenGraphics.drawString("音乐", 20, 184, 0);
                screenGraphics.drawImage(buttonLeft, 3, 183, 20);
                break;
            default:
                screenGraphics.drawImage(bgImage, 73, 25, 36);
                screenGraphics.drawImage(bottomImage, 95, 25, 36);
                screenGraphics.drawImage(iconThree, 121, 25, 36);
                screenGraphics.drawImage(cursorImage, 145, 25, 36);
                break;
        }
        // Two clipped views of cardFrameImage: its left 10x11 corner at (5,4), and its right 18
        // pixels ending at x 20.
        screenGraphics.setClip(5, 4, 10, 11);
        screenGraphics.drawImage(cardFrameImage, 5, 4, 20);

        screenGraphics.setClip(2, 20, 18, 13);
        screenGraphics.drawImage(cardFrameImage, 2 + 18, 20, 24);

        // cash (¥)
        drawNumber(53, 5, cash);

        // bank balance
        drawNumber(53, 21, bankBalance);
    }
    
    /**
      将指定的数字以图形格式绘制到屏幕上，通过裁剪显示不同的数字部分来实现数字的渲染。
    */
    private void drawNumber(int startX, int startY, int num) {
        // Digits are drawn right to left from startX. Each one goes through an 8x7 clip over
        // digitSheet, shifted left by digit times 8, so digit d sits at x offset 8*d in the sheet.
        // Values of 100000 and up are shown in thousands, with cardSlotImage in the rightmost slot
        // and the digits starting one slot further left: 1234567 prints 1234.
        if (num >= 100000) {
            num /= 1000;
            screenGraphics.drawImage(cardSlotImage, startX, startY - 2, 20);

            loopIndex = 1;

            // draw number in thousands
            while (num >= 10) {
                int digit = num % 10;
                num /= 10;

                drawX = startX - (8 * loopIndex);
                screenGraphics.setClip(drawX, startY, 8, 7);

                drawX -= (digit) * (8);

                screenGraphics.drawImage(digitSheet, drawX, startY, 0x14);
                loopIndex++;
            }

            drawX = startX - (8 * loopIndex);
            screenGraphics.setClip(drawX, startY, 8, 7);

            drawX -= (num) * (8);

            screenGraphics.drawImage(digitSheet, drawX, startY, 0x14);
        } else {
            // Below 100000 the ones digit takes the slot at startX itself, and 0 still prints one
            // glyph.
            loopIndex = 0;

            while (num >= 10) {
                int digit = num % 10;
                num /= 10;

                drawX = startX - (8 * loopIndex);
                screenGraphics.setClip(drawX, startY, 8, 7);

                drawX -= (digit) * (8);

                screenGraphics.drawImage(digitSheet, drawX, startY, 0x14);
                loopIndex++;
            }
            drawX = startX - (8 * loopIndex);
            screenGraphics.setClip(drawX, startY, 8, 7);

            drawX -= (num) * (8);

            screenGraphics.drawImage(digitSheet, drawX, startY, 0x14);
        }

        // Restores the full 176x208 clip, which also clears any clip the caller left set.
        screenGraphics.setClip(0, 0, 176, 208);
    }

    /**
     *  Draw dice animation and selection effect (as needed).
     */
    private void drawDice() {
        // Draw dice in various phases
        switch (phase) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 10:
            case 11: {
                    // diceImage is a vertical strip of 14-pixel frames seen through an 18x14 clip.
                    // blinkCounter 1 shows the top frame, and each higher count shows the next one
                    // down.
                    screenGraphics.setClip(124, 148, 18, 14);
                    screenGraphics.drawImage(diceImage, 124, 148 + 14 - blinkCounter * 14, 20);

                    screenGraphics.setClip(0, 0, 176, 208);
                    screenGraphics.drawImage(diceEngineImage, 85, 182, 36);
                    screenGraphics.drawImage(avatarImage, 149, 157, 36);
                    break;
                }
            case 2:
                screenGraphics.setClip(124, 148, 18, 14);
                if (blinkCounter != 1) {
                    // Odd blinkFrame values shift the strip by 7 pixels, half a frame.
                    screenGraphics.drawImage(diceImage, 124, 148 + 14 - blinkCounter * 14 + (blinkFrame % 2) * 7, 20);
                } else {
                    screenGraphics.drawImage(diceImage, 124, 64 + (blinkFrame % 2) * 7, 20);
                    screenGraphics.drawImage(diceImage, 124, 148 + 14 - blinkCounter * 14 + (blinkFrame % 2) * 7, 20);
                }
                screenGraphics.setClip(0, 0, 176, 208);
                screenGraphics.drawImage(diceEngineImage, 85, 182, 36);
                if (holdTimer > 0) {
                    screenGraphics.drawImage(avatarImage, 149, 157, 36);
                } else {
                    screenGraphics.drawImage(avatarDimImage, 149, 157, 20);
                }
                break;
            case 9:
                if (actionState == 9) {
                    screenGraphics.setClip(124, 148, 18, 14);
                    screenGraphics.drawImage(diceImage, 124, 148 + 14 - blinkCounter * 14, 20);

                    screenGraphics.setClip(0, 0, 176, 208);
                    // holdTimer counts down once per repaint in this state, and the bright avatar
                    // appears once it drops below 6.
                    --holdTimer;
                    screenGraphics.drawImage(diceEngineImage, 85, 182, 36);

                    if (holdTimer < 6) {
                        screenGraphics.drawImage(avatarImage, 149, 157, 36);
                    } else {
                        screenGraphics.drawImage(avatarDimImage, 149, 157, 20);
                    }
                }
                break;
        }
    }

    /**
     *  Draw the hand/inventory cards for player.
     */
    private void drawHand() {
        // Cards are drawn right to left from x 141, last code first, 18 pixels apart. cardImage is
        // a strip of 16-pixel frames, and codes are 1-based: code 1 shows the frame at offset 0
        // and code 2 the one at 16. The selected card is raised 8 pixels.
        innerIndex = (byte) (actionCodes.length - 1);

        drawY = 168;
        drawX = 141;
        loopIndex = 0;

        while (loopIndex < actionCodes.length) {
            if ((innerIndex - loopIndex) == actionIndex) {
                screenGraphics.setClip(drawX, drawY - 8, 16, 24);

                screenGraphics.drawImage(cardImage,
                                         drawX + (16 -
                                                  (16 * actionCodes[innerIndex - loopIndex])),
                                         drawY - 8, 20);
            } else {
                screenGraphics.setClip(drawX, drawY, 16, 24);
                screenGraphics.drawImage(cardImage,
                                         drawX + (16 -
                                                  (16 * actionCodes[innerIndex - loopIndex])),
                                         drawY, 20);
            }
            drawX -= 18; // step left
            loopIndex++;
        }
        screenGraphics.setClip(0, 0, 176, 208);
    }

    /**
     *  Draw the overview map.
     */
    private void drawViewMap() {
        // Figures are placed from cellOffsetX/Y by each player's row and column plus the scroll
        // offset, in player index order rather than turnOrder.
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, 176, 208);
        drawScene();
        needsRedraw = !needsRedraw;
        board.draw(screenGraphics);

        screenGraphics.setClip(0, 12, 176, 160);
        loopIndex = 0;
        while (loopIndex < 3) {
            buildings[loopIndex].draw(screenGraphics,
                                      offsetX +
                                      cellOffsetX[players[loopIndex].row][
                                      players[loopIndex].col] + 10,
                                      offsetY +
                                      cellOffsetY[players[loopIndex].row][
                                      players[loopIndex].col] - players[loopIndex].height * 6 + 4, 36);
            ++loopIndex;
        }
        drawTopBar();

        screenGraphics.drawImage(buttonRight, 173, 183, 24);
        screenGraphics.setFont(font);
        screenGraphics.setColor(7144065);

        message = "查看地图";
        screenGraphics.drawString(message, 5, 184, 0);

        // message is left null, which drops any dialog text set before.
        message = null;
        backdropX = 0;
        backdropY = 0;
    }


    /**
     * Game logic runs inside paint. In phases 2, 3 and 5, input or state handling follows the
     * drawing, so the game advances once per repaint. screenGraphics is set first because every
     * draw helper uses the static field.
     */
    public final void paint(Graphics g) {
        screenGraphics = g;
        switch (gamePhase) {
            case 0:
                showSplash();
                clearPendingKey();
                break;

            case 1:
                loadLevel();
                break;

            case 2:
                paintScene();
                handleKey();
                return;

            case 3:
                // updatePhase runs before drawing and processState after it, so each frame shows
                // the state as updatePhase left it.
                updatePhase();
                drawScene2();
                processState();
                return;

            case 5:
                drawViewMap();
                moveCursor();
                return;
        }
    }

    /**
     * Linear search of the parallel arrays cardIds and cardValues for (col, curRow). The first
     * match wins, and loopIndex is overwritten.
     */
    private void findSelectedCell() {
        cellIndex = -1; // -1 when no cell matches
        loopIndex = 0;

        // search for the cell at the current position
        while (loopIndex < cardIds.length) {
            if (cardIds[loopIndex] == col && cardValues[loopIndex] == curRow) {
                cellIndex = loopIndex;
                break;
            }
            ++loopIndex;
        }
    }

    /**
     * Same search as findSelectedCell for any position, returning -1 when nothing matches.
     */
    private byte indexOfCell(byte col, byte row) {
        byte idx = -1;
        loopIndex = 0;

        while (loopIndex < cardIds.length) {
            if (cardIds[loopIndex] == col && cardValues[loopIndex] == row) {
                idx = loopIndex;
                break;
            }
            ++loopIndex;
        }
        return idx;
    }

    /**
     * Sums the toll over a run of cells around cellIndex. The run grows while each neighbour in
     * the list is one column or one row further along on the board. Only cells owned by ownerIndex
     * add to amount. Needs cellIndex, ownerIndex and baseCost set first, and board.cols, rows,
     * owners and cellTypes at least as long as cardIds.
     */
    private void calculateToll() {
        boolean contiguous = true;

        byte startIndex = cellIndex;
        byte endIndex = cellIndex;

        // look backwards for adjacent cells
        while (contiguous && startIndex > 0) {
            loopIndex = (byte) (startIndex - 1);

            // swapTemp and prevCol are shared fields, used here as scratch for the column and row
            // of the current run end.
            swapTemp = board.cols[startIndex];
            prevCol = board.rows[startIndex];

            cellCol = board.cols[loopIndex];
            cellRow = board.rows[loopIndex];

            // if same row and adjacent column
            if ((cellCol + 1) == swapTemp && cellRow == prevCol) {
                startIndex = loopIndex;
            }
            // if same column and next row
            else if (cellCol == swapTemp && (cellRow + 1) == prevCol) {
                startIndex = loopIndex;
            } else {
                contiguous = false;
            }
        }

        contiguous = true;

        // look forwards for adjacent cells
        while (contiguous && endIndex < cardIds.length - 1) {
            loopIndex = (byte) (endIndex + 1);

            swapTemp = board.cols[endIndex];
            prevCol = board.rows[endIndex];

            cellCol = board.cols[loopIndex];
            cellRow = board.rows[loopIndex];

            if ((cellCol - 1) == swapTemp && cellRow == prevCol) {
                endIndex = loopIndex;
            } else if (cellCol == swapTemp && (cellRow - 1) == prevCol) {
                endIndex = loopIndex;
            } else {
                contiguous = false;
            }
        }
        // sum the toll over the owner's cells in the run
        amount = 0;

        loopIndex = startIndex;
        while (loopIndex <= endIndex) {
            if (board.owners[loopIndex] == ownerIndex) {
                switch (board.cellTypes[loopIndex]) {
                    case 1:
                        // Every cell in the run is priced with the base cost of the landed cell,
                        // not its own level. With base cost 100, types 1, 2 and 3 add 40, 80 and
                        // 120.
                        amount += (baseCost + 100) / 5;
                        break;
                    case 2:
                        amount += (baseCost + 300) / 5;
                        break;
                    case 3:
                        amount += (baseCost + 500) / 5;
                        break;
                }
            }
            ++loopIndex;
        }
    }

    /**
     * Resolves a landing on cellIndex. No matching cell, an own cell, an unowned cell, or types 4
     * and 6 all go straight to phase 7 with actionDone 10.
     */
    private void handleLanding() {
        if (cellIndex == -1) {
            actionDone = 0x0a;
            phase = 7;
            return;
        }

        // Example: level 2 gives a base cost of 200.
        baseCost = 100 + 50 * board.levels[cellIndex]; // base cost

        ownerIndex = board.owners[cellIndex];
        cellType = board.cellTypes[cellIndex];

        if (ownerIndex != -1 && ownerIndex != currentPlayer) {
            dialogType = 3;
            switch (cellType) {
                case 1:
                case 2:
                case 3:
                    // adjacent toll
                    phase = 8;
                    dialogType = 3;
                    eventType = 1;
                    calculateToll();
                    message = playerNames[currentPlayer] + "付过路费" +
                            String.valueOf(amount);

                    // The owner is credited the full toll whether or not the payer can cover it
                    // from cash.
                    players[ownerIndex].bank += amount;

                    if (cash >= amount) {
                        cash -= amount;
                    } else {
                        // If cash cannot cover the toll, the shortfall comes out of the bank at
                        // double rate: cash 30 against a toll of 80 takes 100 from the bank and
                        // leaves cash at 0. Only this branch writes the bank back to the player.
                        bankBalance -= (amount - cash) * 2;
                        cash = 0;
                        players[currentPlayer].bank = bankBalance;
                    }
                    players[currentPlayer].cash = cash;
                    // dialogType ends at 4, so drawScene2 shows the toll text through the plain
                    // message branch, not the eventType switch.
                    dialogType = 4;
                    break;
                case 4:
                case 6:
                    actionDone = 0x0a;
                    phase = 7;
                    break;
                case 5:
                    // Only the fee is computed here, and nothing is taken from cash in this
                    // branch. Base cost 100 gives 110.
                    amount = (baseCost + 450) / 5;
                    phase = 8;
                    dialogType = 3;
                    eventType = 3;
                    message = playerNames[currentPlayer] + "入住休息3天";
                    break;
                case 7:
                    phase = 8;
                    dialogType = 3;
                    eventType = 2;
                    // Whole percent of cash, rounded down: cash 1234 gives 246. Nothing is moved
                    // between cash and bank here.
                    amount = (cash * 20) / 0x64;
                    message = playerNames[currentPlayer] + "存入现金" +
                            String.valueOf(amount);
                    break;
            }
        } else {
            actionDone = 0x0a;
            phase = 7;
        }
    }
}
