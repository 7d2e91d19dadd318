import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A full-screen canvas that handles keys and draws according to gamePhase and phase. Most shared
 * state is kept in static fields.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    public static boolean running  = false;
    public static boolean running2 = false;

    public static Graphics   screenGraphics;
    private        Image       background = null;
    public  static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static int  keyCode;
    private       byte stage;
    private       boolean needsRedraw;

    public  static int backdropX;
    public  static int backdropY;
    public  static int clipLeft;
    public static int clipRight;
    public  static int frameCounter;
    public  static int level;
    public  static int offsetX;
    public  static int offsetY;

    public static byte gamePhase;
    public static byte phase;
    public static byte menuState;

    public  String message = null;
    public static byte cardType;

    public static String[] actionNames;
    public static String[] playerNames;

    // Progress through a typed digit sequence
    private static int counter2;
    private byte frame = 0;
    public byte selectedItem = -1;
    private Image backgroundImage2 = null;
    private int[] itemIds = null;

    public boolean alive = true;
    private byte displayMode;
    public byte[] actionCodes;
    public Image menuImage;
    public static byte menuIndex;

    private Image boardImage = null;
    private byte screenState = 1;

    private boolean  confirmPending    = false;
    private byte     listOffset = 0;
    private Vector   menuItems = null;

    public byte mapRows;
    public byte cursorY;
    private Image bottomImage;
    private boolean confirmPending2 = false;

    // Player data
    public Player2[] players;
    public byte       currentPlayer;
    public byte      humanPlayer;

    // Finance data
    public int mapColumns;
    public int bankBalance;
    public byte[] amountDigits = null;
    public byte   digitIndex;
    public static byte choice;
    public boolean[] itemEnabled;
    public String[] menuItems2 = null;

    private Image buttonLeft;
    private Image buttonRight;
    private int   animHeight;
    public byte   loopIndex;
    private byte  actionDone;
    public int    drawX;
    public int    drawY;
    public byte   cellRow;
    public byte   cellColumn;

    // Random number generator
    public Random random = new Random();

    public boolean autoStart;

    public static byte lastSlot;
    public static byte  lastPhase;
    public boolean keyPending = true;

    private void processState() {
        switch (phase) {
            case 3: {
                // During another player's turn the human's keys are ignored here.
                if (currentPlayer != humanPlayer) break;

                switch (keyCode) {
                    // -6, -5 and '5' (53) all act as confirm throughout.
                    case -6:
                    case -5:
                    case 53: {
                        switch (cardType) {
                            case 1:
                                confirmPending2 = true;
                                break;
                            case 2:
                                confirmPending2 = true;
                                break;
                            case 3:
                                confirmPending2 = true;
                                break;
                            case 4:
                                confirmPending2 = true;
                                break;
                        }
                        break;
                    }
                    case -4: {
                        switch (cardType) {
                            // Right steps the four options 1→2→4→3→1, and left (below) runs the
                            // same ring backwards.
                            case 1: cardType = 2; break;
                            case 2: cardType = 4; break;
                            case 3: cardType = 1; break;
                            case 4: cardType = 3; break;
                        }
                        break;
                    }
                    case -3: {
                        switch (cardType) {
                            case 1: cardType = 3; break;
                            case 2: cardType = 1; break;
                            case 3: cardType = 4; break;
                            case 4: cardType = 2; break;
                        }
                        break;
                    }
                    // '#' opens the map view (gamePhase 5). The current scroll offset is kept in
                    // frameCounter and level so leaving the map can restore it.
                    case 35: {
                        gamePhase  = 5;
                        cardType     = 0;
                        needsRedraw = true;
                        frameCounter = offsetX;
                        level        = offsetY;
                        break;
                    }
                    case 42: {
                        // Toggle background music
                        if (autoStart) {
                            stopMusic();
                            autoStart = false;
                        } else {
                            playMusic(true, lastPhase);
                            autoStart = true;
                        }
                        break;
                    }
                }
                break;
            }
            case 8: {
                handleModeKey();
                break;
            }
            case 9: {
                dispatchAction();
                break;
            }
            case 10: {
                switch (keyCode) {
                    case -2: {
                        // The cursor cannot move while the help text is open.
                        if (!confirmPending && choice < 2) choice++;
                        break;
                    }
                    case -1: {
                        if (!confirmPending && choice > 0) choice--;
                        break;
                    }
                    case -6:
                    case -5:
                    case 53: {
                        if      (choice == 0) { phase = 3; cardType = 1; }
                        else if (choice == 2) {
                            // The saving notice is drawn straight into screenGraphics before
                            // saveGame is called.
                            screenGraphics.setColor(0x000000);
                            screenGraphics.fillRect(20, 60, 130, 40);
                            screenGraphics.setColor(0xFFFFFF);
                            screenGraphics.drawString("正在保存游戏", 40, 75, 0);
                            saveGame();
                            gamePhase = 2;
                            menuIndex     = 1;
                            clearReferences();
                            boardImage   = loadImage("/3.png");
                            menuImage     = loadImage("/imamenu.png");
                            confirmPending   = false;
                            menuIndex        = 0;
                            screenState    = 1;
                            chooseMoves(screenState);
                            backgroundImage2 = loadImage("/title.png");
                            if (autoStart) {
                                stopMusic();
                                playMusic(true, 0);
                            }
                        }
                        else if (choice == 1) {
                            // The first confirm opens help at the current page, and each later
                            // confirm advances one page. Text is wrapped to 172 pixels.
                            if (confirmPending) {
                                animHeight  = 1;
                                advanceHelpIndex();
                                menuItems = wrapText(getHelpText(), 172, font);
                            } else {
                                animHeight  = 1;
                                confirmPending = true;
                                menuItems = wrapText(getHelpText(), 172, font);
                            }
                        }
                        break;
                    }
                    case -7: {
                        // Back closes open help, otherwise it returns to the main action list.
                        if (choice == 1 && confirmPending) {
                            confirmPending = false;
                        } else {
                            phase     = 3;
                            cardType = 1;
                        }
                        break;
                    }
                }
                break;
            }
            case 11: {
                switch (keyCode) {
                    case -2: {
                        if (choice < 2) choice++;
                        break;
                    }
                    case -1: {
                        if (choice > 0) choice--;
                        break;
                    }
                    case -6:
                    case -5:
                    case 53: {
                        // Tracks 1..3 map to choices 0..2, and track 0 is used for the title
                        // screen. The new track starts only when sound is on.
                        lastPhase = (byte)(choice + 1);
                        if (autoStart) {
                            stopMusic();
                            playMusic(true, lastPhase);
                        }
                        phase     = 3;
                        cardType = 1;
                        break;
                    }
                    case -7: {
                        phase     = 3;
                        cardType = 1;
                        break;
                    }
                }
                break;
            }
            case 12: {
                if (keyCode != -6 && keyCode != -5 && keyCode != 53) break;
                actionDone = 10;
                phase = 7;
                break;
            }
            case 13: {
                if (keyCode != -6 && keyCode != -5 && keyCode != 53) break;
                if (currentPlayer == humanPlayer) {
                    phase = 16;
                    choice   = 1;
                    // Human lost, so the defeat menu is shown with item 0 as a disabled heading.
                    itemEnabled       = new boolean[]{false, true, true};
                    menuItems2 = new String[]{"游戏失败", "富翁排行", "返回界面"};
                } else {
                    removeUnitFromBoard();
                    phase = 15;
                    itemEnabled       = new boolean[]{false, true, true};
                    menuItems2 = new String[]{"游戏胜利", "富翁排行", "返回界面"};
                    choice   = 1;
                    // The game continues through phase 7 while any non-human player among the
                    // first three has a status other than 4. Otherwise phase stays 15 and the
                    // human wins. players must hold at least three entries.
                    for (loopIndex = 0; loopIndex < 3; loopIndex++) {
                        if (players[loopIndex].status != 4 && loopIndex != humanPlayer) {
                            actionDone = -1;
                            phase = 7;
                        }
                    }
                    if (phase == 15) {
                        // currentPlayer is switched to the human before the ranking entry is
                        // inserted.
                        currentPlayer = humanPlayer;
                        insertRankEntry();
                    }
                }
                break;
            }
            case 15:
            case 16: {
                // Item 0 is a disabled title line, so the cursor moves only between enabled
                // entries and stays put when none remains in that direction.
                if      (keyCode == -2) { for (byte i = (byte)(choice + 1); i < 3; i++) { if (itemEnabled[i]) { choice = i; break; } } }
                else if (keyCode == -1) { for (byte i = (byte)(choice - 1); i >= 0; i--) { if (itemEnabled[i]) { choice = i; break; } } }
                else if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
                    gamePhase = 2;
                    menuIndex     = 1;
                    clearReferences();
                    boardImage   = loadImage("/3.png");
                    menuImage     = loadImage("/imamenu.png");
                    confirmPending   = false;
                    menuIndex        = 0;
                    screenState    = 2;
                    chooseMoves(screenState);
                    backgroundImage2 = loadImage("/title.png");
                    if (autoStart) {
                        stopMusic();
                        playMusic(true, 0);
                    }
                    // choice 1 opens the ranking screen on the title menu. Its menuIndex is 2 when
                    // ranking data exists, otherwise 1.
                    if (choice == 1) {
                        if (hasRanking()) {
                            menuIndex = 2;
                        } else {
                            menuIndex = 1;
                        }
                        confirmPending = true;
                        itemIds = readItemIds();
                        animHeight = 1;
                        listOffset = 0;
                    }
                } else if (keyCode == -7) {
                    gamePhase = 2;
                    menuIndex     = 1;
                    clearReferences();
                    boardImage   = loadImage("/3.png");
                    menuImage     = loadImage("/imamenu.png");
                    confirmPending   = false;
                    menuIndex        = 0;
                    screenState    = 2;
                    chooseMoves(screenState);
                    backgroundImage2 = loadImage("/title.png");
                    if (autoStart) {
                        stopMusic();
                        playMusic(true, 0);
                    }
                }
                break;
            }
            case 14: {
                if (menuState == 1) {
                    if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
                        menuState = 2;
                        digitIndex = 0;
                        // Entering the amount screen starts at the first digit position.
                        splitDigits();
                    } else if (keyCode == -7) {
                        phase = 7;
                        actionDone = 5;
                    } else if (keyCode == -2) {
                        choice = 2;
                    } else if (keyCode == -1) {
                        choice = 1;
                    }
                } else if (menuState == 2) {
                    if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
                        menuState = 3;
                        message = playerNames[currentPlayer];
                        if (choice == 1) {
                            message = message + "存入了现金";
                        } else {
                            message = message + "取出了现金";
                        }
                        int amount = joinDigits(amountDigits[digitIndex]);
                        message = message + String.valueOf(amount);
                        menuItems2 = null;
                        // A deposit moves money from cash (mapColumns) to the bank, and a
                        // withdrawal moves it back. The sum of the two is unchanged, and both are
                        // then copied into the current player.
                        if (choice == 1) {
                            bankBalance += amount;
                            mapColumns -= amount;
                        } else {
                            bankBalance -= amount;
                            mapColumns += amount;
                        }
                        players[currentPlayer].balance = bankBalance;
                        players[currentPlayer].cash   = mapColumns;
                    } else if (keyCode == -7) {
                        menuState = 1;
                        if (itemEnabled[0]) {
                            choice = 0;
                        } else {
                            choice = 1;
                        }
                    } else if (keyCode == -2) {
                        // A down press lowers the digit at digitIndex, wrapping from 0 to 9. The
                        // new digit is kept only if joinDigits with it gives no more than cash for
                        // a deposit (choice 1) or the bank balance for a withdrawal.
                        byte prev = amountDigits[digitIndex];
                        byte next = (byte)(prev - 1);
                        if (next < 0) next = 9;
                        int amount = joinDigits(next);
                        if (choice == 1) {
                            if (amount <= mapColumns) amountDigits[digitIndex] = next;
                        } else {
                            if (amount <= bankBalance) amountDigits[digitIndex] = next;
                        }
                    } else if (keyCode == -1) {
                        byte prev = amountDigits[digitIndex];
                        // An up press wraps from 9 to 0, with the same cap as a down press.
                        byte next = (byte)(prev + 1);
                        if (next >= 10) next = 0;
                        int amount = joinDigits(next);
                        if (choice == 1) {
                            if (amount <= mapColumns) amountDigits[digitIndex] = next;
                        } else {
                            if (amount <= bankBalance) amountDigits[digitIndex] = next;
                        }
                    } else if (keyCode == -3) {
                        // digitIndex ranges over 0..5, six digit positions.
                        if (digitIndex < 5) digitIndex++;
                    } else if (keyCode == -4) {
                        if (digitIndex > 0) digitIndex--;
                    }
                } else if (menuState == 3) {
                    if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
                        phase = 7;
                        actionDone = 5;
                    }
                }
                break;
            }
            case 17: {
                if (keyCode != -6 && keyCode != -5 && keyCode != 53) break;
                phase = 3;
                cardType = 1;
                break;
            }
        }
        // The key is consumed so each press is handled once.
        keyCode = 0;
    }

    private void moveCursor() {
        switch (keyCode) {
            case -2:
                // Steps are 20 across and 10 down, a 2:1 diagonal, and stage records which of the
                // four directions was taken.
                backdropX = 20;  backdropY = -10; stage = 2;
                break;
            case -3:
                backdropX = 20;  backdropY = 10;  stage = 3;
                break;
            case -1:
                backdropX = -20; backdropY = 10;  stage = 1;
                break;
            case -4:
                backdropX = -20; backdropY = -10; stage = 4;
                break;
            case -7:  // leave map view
                offsetX = frameCounter;
                offsetY = level;
                drawMapBackground();
                cardType    = 1;
                gamePhase = 3;
                break;
        }
        // backdropX and backdropY are not cleared here, so the last step is added again on every
        // call, including after leaving the map.
        offsetX += backdropX;
        offsetY += backdropY;
    }

    /**
     * Releasing any key clears the shared key code.
     */
    public final void keyReleased(int keyCode) {
        GameCanvas.keyCode = 0;
    }

    public final void keyPressed(int keyCode) {
        // Keys are ignored until the game loop has set running.
        if (!running) return;

        // keyCode is static, so this writes the shared field that processState reads and clears.
        this.keyCode = keyCode;
        keyPending=true;

        switch (gamePhase) {
            case 0: {
                return;
            }
            case 3: {
                // Digit sequences are tracked only while phase is 3, and any other phase drops
                // partial progress. Keys that are not listed leave counter2 unchanged, but
                // commitInput still runs.
                if (phase != 3) { counter2 = 0; break; }
                switch (keyCode) {
                    case 49: // '1'
                    {
                        // A '1' restarts the sequence from any state below 4. Typing 1, 9, 8, 3
                        // reaches state 4. From 4, '0' leads to 5, '1' to 18 and '2' to 19.
                        if (counter2 < 4) counter2 = 1;
                        else if (counter2 == 4)  counter2 = 18;
                        else if (counter2 == 5)  counter2 = 6;
                        else if (counter2 == 18) counter2 = 16;
                        else if (counter2 == 20) counter2 = 21;
                        break;
                    }
                    case 50: // '2'
                    {
                        if      (counter2 == 5)  counter2 = 7;
                        else if (counter2 == 18) counter2 = 17;
                        else if (counter2 == 4)  counter2 = 19;
                        else if (counter2 == 20) counter2 = 22;
                        else counter2 = 0;
                        break;
                    }
                    case 51: // '3'
                    {
                        if      (counter2 == 3)  counter2 = 4;
                        else if (counter2 == 5)  counter2 = 8;
                        else if (counter2 == 18) counter2 = 18;
                        else if (counter2 == 20) counter2 = 23;
                        else counter2 = 0;
                        break;
                    }
                    case 52: // '4'
                    {
                        // In state 5, digits 4, 6, 7, 8 and 9 add themselves, giving 9, 11, 12, 13
                        // and 14.
                        if      (counter2 == 5)  counter2 += 4;
                        else if (counter2 == 18) counter2 = 19;
                        else counter2 = 0;
                        break;
                    }
                    case 54: // '6'
                    {
                        if (counter2 == 5) counter2 += 6;
                        else counter2 = 0;
                        break;
                    }
                    case 55: // '7'
                    {
                        if (counter2 == 5) counter2 += 7;
                        else counter2 = 0;
                        break;
                    }
                    case 56: // '8'
                    {
                        if      (counter2 == 2) counter2 = 3;
                        else if (counter2 == 5) counter2 += 8;
                        else counter2 = 0;
                        break;
                    }
                    case 57: // '9'
                    {
                        if      (counter2 == 1) counter2 = 2;
                        else if (counter2 == 5) counter2 += 9;
                        else counter2 = 0;
                        break;
                    }
                    case 48: // '0'
                    {
                        if      (counter2 == 4)  counter2 = 5;
                        else if (counter2 == 19) counter2 = 20;
                        else if (counter2 == 18) counter2 = 15;
                        else counter2 = 0;
                        break;
                    }
                }
                commitInput();
                break;
            }
        }
    }

    // Applies the effect of a completed digit sequence
    private void commitInput() {
        boolean gift = false;
        int  index = 0;
        // Completed sequences map to effects. counter2 6–9 give cards 1–4, 11–17 give cards 6–12,
        // and 18 gives card 5. Values 21–23 clear the bank balance and cash of players 0, 1 and 2.
        // The values 10, 19 and 20 have no effect.
        switch (counter2- 5) {
            case 1:  gift = true; index =1;  break;
            case 2:  gift = true; index =2;  break;
            case 3:  gift = true; index =3;  break;
            case 4:  gift = true; index =4;  break;
            case 6:  gift = true; index =6;  break;
            case 7:  gift = true; index =7;  break;
            case 8:  gift = true; index =8;  break;
            case 9:  gift = true; index =9;  break;
            case 10: gift = true; index =10; break;
            case 11: gift = true; index =11; break;
            case 12: gift = true; index =12; break;
            case 13: gift = true; index =5;  break;
            case 16: players[0].balance=0;players[0].cash=0;if(currentPlayer==0){ mapColumns=0;bankBalance=0;} break;
            case 17: players[1].balance=0;players[1].cash=0;if(currentPlayer==1){ mapColumns=0;bankBalance=0;} break;
            case 18: players[2].balance=0;players[2].cash=0;if(currentPlayer==2){ mapColumns=0;bankBalance=0;} break;
        }

        if (gift) {
            // Put the card into the first empty slot
            for (loopIndex = 0; loopIndex < 5; loopIndex++) {
                if (players[currentPlayer].cardSlots[loopIndex] == 0) {
                    players[currentPlayer].cardSlots[loopIndex] = (byte) index;
                    break;
                }
            }
        }
        // Progress resets only after a completed sequence. The prefix states 5, 18, 19 and 20 are
        // kept so the next digit can extend them.
        if(counter2>5&&counter2!=5&&counter2!=18&&counter2!=19&&counter2!=20) counter2=0;
    }

    private void showSplash() {

        // One splash step runs per call and then returns. Screen size is fixed at 176x208.
        if (frame == 0) {
            backgroundImage2 = null;
            backgroundImage2  = loadImage("/MoInternet.png");
            screenGraphics.drawImage(backgroundImage2, 176/2, 208/2, Graphics.VCENTER | Graphics.HCENTER);
            frame = 1;
            return;
        }
        if (frame == 1) {
            try {
                // The blocking sleep keeps the previous logo on screen for 1.2 seconds.
                Thread.sleep(1200L);
            } catch (InterruptedException e) {

            }
            backgroundImage2 = null;
            backgroundImage2  = loadImage("/MoSoftStar.png");
            screenGraphics.drawImage(backgroundImage2, 176/2, 208/2, Graphics.VCENTER | Graphics.HCENTER);
            frame = 2;
            return;
        }
        if (frame == 2) {
            try {
                Thread.sleep(1200L);
            } catch (InterruptedException e) {

            }

            backgroundImage2 = null;
            backgroundImage2  = loadImage("/title.png");
            try {
                Thread.sleep(1200L);
            } catch (InterruptedException e) {

            }
            screenGraphics.setColor(0x000000);
            screenGraphics.fillRect(0, 0, 176, 208);
            screenGraphics.setColor(0xFFFFFF);
            screenGraphics.setFont(font);
            String prompt = "是否打开声音";
            // Centred: (176 − text width) / 2.
            drawX = (176 - font.stringWidth(prompt)) >> 1;
            screenGraphics.drawString(prompt, drawX, 104, 0);
            screenGraphics.drawImage(buttonLeft,  0, 208, Graphics.BOTTOM | Graphics.LEFT);
            screenGraphics.drawImage(buttonRight, 176, 208, Graphics.BOTTOM | Graphics.RIGHT);
            frame = 3;
            alive = true;
            loopIndex = 0;
            return;
        }
        if (frame == 3) {
            // loopIndex counts calls while the sound prompt waits. After 60 unanswered calls sound
            // is turned on.
            loopIndex++;
            if (loopIndex > 60) {
                alive = false;
                autoStart = true;
            }
            switch (keyCode) {
                // -7 declines sound and -6 accepts it, and either ends the prompt.
                case -7: autoStart = false; alive = false; break;
                case -6: autoStart = true;  alive = false; break;
            }
            keyCode = 0;
            if (!alive) {
                if (autoStart) playMusic(true, 0);
                screenGraphics.drawImage(backgroundImage2, 176/2, 208/2, Graphics.VCENTER | Graphics.HCENTER);
                frame     = 4;
                loopIndex = 0;
            }
            return;
        }
        if (frame == 4) {
            boardImage = loadImage("/3.png");
            AnimatedSprite sprite = new AnimatedSprite("_sunxiaomei");
            sprite.setAnimation(0);
            sprite.update();
            drawX = 3;
            drawY = 156;
            // The board slides 19 pixels right and up per step. At step 5, drawX is 3+95=98 and
            // drawY is 156−95=61.
            drawX += 19 * loopIndex;
            drawY -= 19 * loopIndex;
            screenGraphics.drawImage(backgroundImage2, 176/2, 208/2, Graphics.VCENTER | Graphics.HCENTER);
            // From step 6 on, the board rests at (100, 40).
            if (loopIndex >= 6)
                screenGraphics.drawImage(boardImage, 100, 40, Graphics.TOP | Graphics.LEFT);
            else
                screenGraphics.drawImage(boardImage, drawX, drawY, Graphics.VCENTER | Graphics.HCENTER);
            sprite.draw(screenGraphics, drawX, drawY, 24);
            switch (loopIndex) {
                case  5:
                    // menuImage is a vertical strip of 17-pixel-high buttons, and each 53x17 clip
                    // shows one of them. Drawing at y=123 with the clip at y=140 shows strip rows
                    // 17–33, and drawing at y=126 with the clip at y=160 shows rows 34–50.
                    screenGraphics.setClip(20, 120, 53, 17); screenGraphics.drawImage(menuImage, 20,  120, Graphics.TOP|Graphics.LEFT);
                    screenGraphics.setClip(120, 140, 53, 17); screenGraphics.drawImage(menuImage, 120, 123, Graphics.TOP|Graphics.LEFT);
                    screenGraphics.setClip(8, 160, 53, 17); screenGraphics.drawImage(menuImage, 8,   126, Graphics.TOP|Graphics.LEFT);
                    break;
                case  6:
                    screenGraphics.setClip(56, 120, 53, 17); screenGraphics.drawImage(menuImage, 56,  120, Graphics.TOP|Graphics.LEFT);
                    screenGraphics.setClip(71, 140, 53, 17); screenGraphics.drawImage(menuImage, 71,  123, Graphics.TOP|Graphics.LEFT);
                    screenGraphics.setClip(50, 160, 53, 17); screenGraphics.drawImage(menuImage, 50,  126, Graphics.TOP|Graphics.LEFT);
                    break;
                case  7:
                    screenGraphics.setClip(64, 120, 53, 17); screenGraphics.drawImage(menuImage, 64,  120, Graphics.TOP|Graphics.LEFT);
                    screenGraphics.setClip(58, 140, 53, 17); screenGraphics.drawImage(menuImage, 58,  123, Graphics.TOP|Graphics.LEFT);
                    screenGraphics.setClip(63, 160, 53, 17); screenGraphics.drawImage(menuImage, 63,  126, Graphics.TOP|Graphics.LEFT);
                    break;
                case  8: case  9:
                    // By steps 8 and 9 all three buttons have converged on x=63.
                    screenGraphics.setClip(63, 120, 53, 17); screenGraphics.drawImage(menuImage, 63,  120, Graphics.TOP|Graphics.LEFT);
                    screenGraphics.setClip(63, 140, 53, 17); screenGraphics.drawImage(menuImage, 63,  123, Graphics.TOP|Graphics.LEFT);
                    screenGraphics.setClip(63, 160, 53, 17); screenGraphics.drawImage(menuImage, 63,  126, Graphics.TOP|Graphics.LEFT);
                    break;
            }
            loopIndex++;
            // The intro animation runs ten steps, loopIndex 0 to 9.
            if (loopIndex >= 10) frame = 5;
            return;
        }
        if (frame == 5) {
            // The action order starts as 0, 1, 2 before the title menu (gamePhase 2) takes over.
            actionCodes = new byte[3];
            actionCodes[0] = 0;
            actionCodes[1] = 1;
            actionCodes[2] = 2;
            gamePhase   = 2;
            confirmPending     = false;
            menuIndex          = 0;
        }
    }
}
