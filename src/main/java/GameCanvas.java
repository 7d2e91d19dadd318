import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas implements Runnable {
    // <editor-fold defaultstate="collapsed" desc=" 变量(Variables) ">

    // 游戏线程运行状态的标志 (A flag to indicate whether the game thread is running or not)
    public static boolean running = false;
    public static boolean running2 = false;

    public static Graphics screenGraphics;
    private Image bufferImage = null;
    public static Graphics bufferGraphics = null;

    /**
     * Face 0, style 0 and size 8 are FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL. This font's width is
     * used to wrap the help text to 172 pixels.
     */
    public static final Font font = Font.getFont(0, 0, 8);

    public static int keyCode; //Keycode

    private byte gamePhase;
    private Image backgrd;
    private Graphics backgroundGraphics;
    private boolean drawRectangle;
    public static int viewLeft;
    public static int viewTop;
    public static int viewRight;
    public static int viewBottom;
    public static int cellWidth;
    public static int cellHeight;
    public static int boardWidth;
    public static int boardHeight;
    public static int offsetX;
    public static int offsetY;
    public static byte col;
    public static byte curRow;
    public static byte loadStep;
    public static byte phaseOfBoard;
    public static byte diceResult;
    public static byte dialogType;
    public static byte actionType;
    public static byte subActionPhase;
    public static byte eventType;
    public String message = null;
    public static byte innerScreen;
    public static byte prevScreen;

    private static int tick;
    private byte frame = 0;
    private byte timer = 0;
    public boolean menuActive = false;
    public byte lastChoice = -1;
    private Image logoImage = null;
    private int score = 0;
    private AnimatedSprite diceExplode = null;
    private int[] scoreArray = null;
    public boolean alive = true;
    private Image card = null;
    private byte safetyDiceResult;
    public byte[] menuItems;
    public Image menuBackground;

    // 游戏菜单的下标 (The index of current game menu)
    public static byte menuIndex;

    private Image menuFrame = null;
    private byte menuState = 1;
    private boolean showingPage = false;
    private byte rankIndex = 0;
    private Vector helpLines = null;
    public Board2 board2;
    public Image[] tiles;
    private byte[][] boardStatus2;
    private byte[][] boardPrice2;
    private int[][] boardX;
    private int[][] boardY;
    public byte boardColumnSize;
    public byte boardRowSize;
    public byte boardType;
    public byte boardDirection;
    private byte midBoardCol;
    private byte rightBoardCol;
    private byte[] cardIds;
    private byte[] cardValues;
    private byte[] cardOwners;
    private byte currPlayer;
    private boolean certainlyFound;
    private byte digitCount;
    private byte animFrames;

    private Image diceBg;
    private Image staticDice;
    private Image dice;
    private Image diceNo;
    private byte flySpeed;
    private byte posYOfDiceRun;
    private byte posXOfDiceRun;
    private byte play2DirUP;
    private byte play2DirDOWN;

    private Image sunXiaomeiImage;
    private Image qianFurenImage;
    private Image atuboImage;
    private Image downFrame;
    private Image infoImage;
    private Image textImage;
    private Image iconImage;
    private Image bgImage;
    private Image cardFontImage;
    private Image fingerImage;

    private AnimatedSprite finger;
    private boolean releasedInstantly = false;

    private byte[] moveRows;
    private byte[] moveColumns;
    public byte cardCount;
    private byte cashAdjust;
    private byte assetAdjust;

    public AnimatedSprite[] playerSprites;
    public Player2[] players;
    public byte selectedPlayer;
    public byte currentPlayer;
    private byte[] rollResults = new byte[3];

    public int cash;
    public int money;
    public int totalMoney;
    public int deltaMoney;
    public byte[] digits = null;
    public byte digitStartIndex;
    private int currentMoney;
    private Image playImage;
    private Image bankAccount;
    private Image wallet;
    public static byte choiceIndex;
    public boolean[] choiceEnabled;
    public String[] choices = null;
    private Image selectFrame;
    private Image ok;
    private Image cancel;
    private int barHeight;

    public byte outerIndex;
    public byte innerIndex;
    public byte scratchIndex;
    public byte scratchValue;
    private byte borderColor;
    public int drawX;
    public int drawY;
    public int drawWidth;
    public int drawHeight;
    public byte stepCount;
    public byte playerIndex;
    public RecordStore recordStore = null;
    public Random random = new Random();
    public Player musicPlayer;
    public boolean musicOn;
    // 当前选择的地图 (1 - 3)
    public static byte mapNumber;
    public static byte gameMode;
    private Vector messageQueue = null;
    private int elapsed = 0;

    // 用于显示屏幕更新率 (Display the update rate of the screen)
    public int fpsCount = 0;
    public long lastSecond = 0L;

    public boolean suspended = true;
    public boolean paused = false;
    // </editor-fold>

    static {
        // The font returned here is not stored. keyCode starts at -1.
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        keyCode = -1;
    }

    public static String[] cardNames = {"\u67e5\u7a0e\u5361",
        "\u602a\u517d\u5361",
        "\u5747\u5bcc\u5361",
        "\u96f7\u5288\u5361",
        "\u505c\u7559\u5361",
        "\u9ab0\u5b50\u5361",
        "\u8f6c\u5411\u5361",
        "\u9677\u5bb3\u5361",
        "\u4e4c\u9f9f\u5361",
        "\u51ac\u7720\u5361",
        "\u5f81\u5730\u5361",
        "\u5080\u5121\u5361"
    };

    public static String[] nameOfOccupant = {
        "\u5b59\u5c0f\u7f8e", //sunxiaomei
        "\u94b1\u592b\u4eba", //qianfuren
        "\u963f\u571f\u4ed4" //atubo
    };

    // 选择"读取游戏"后置位 (Set when a saved game is to be loaded)
    public static boolean isLoaded = false;

    public GameCanvas() {
        initialize();
        ok = loadImage("/ok.png");
        cancel = loadImage("/cancel.png");

        menuBackground = loadImage("/imamenu.png");

        fingerImage = loadImage("/finger.png");
        finger = new AnimatedSprite(fingerImage, "finger.bin");
        finger.setAnimation(0);
        finger.reset();

        // Sprite indexes 0-2 follow the same order as nameOfOccupant. Each character starts on
        // animation 1.
        playerSprites = new AnimatedSprite[3];
        sunXiaomeiImage = loadImage("/shunxiaomei.png");
        playerSprites[0] = new AnimatedSprite(sunXiaomeiImage, "SXM.bin");
        playerSprites[0].setAnimation(1);

        qianFurenImage = loadImage("/qianfuren.png");
        playerSprites[1] = new AnimatedSprite(qianFurenImage, "QFR.bin");
        playerSprites[1].setAnimation(1);

        this.atuboImage = loadImage("/atubo.png");
        this.playerSprites[2] = new AnimatedSprite(this.atuboImage, "ATB.bin");
        this.playerSprites[2].setAnimation(1);
        // Tiles are loaded out of index order. Each image must stay at its own index, and all 14
        // entries are filled.
        this.tiles = new Image[14];
        this.tiles[0] = loadImage("/developement_G.png");
        this.tiles[1] = loadImage("/sunxiaomei_G.png");
        this.tiles[2] = loadImage("/qianfuren_G.png");
        this.tiles[3] = loadImage("/atubo_G.png");
        this.tiles[7] = loadImage("/water1_G.png");
        this.tiles[8] = loadImage("/water2_G.png");
        this.tiles[4] = loadImage("/slope1_G.png");
        this.tiles[5] = loadImage("/slope2_G.png");
        this.tiles[12] = loadImage("/chance_G.png");
        this.tiles[10] = loadImage("/park_G.png");
        this.tiles[11] = loadImage("/card_G.png");
        this.tiles[9] = loadImage("/glass_G.png");
        this.tiles[6] = loadImage("/ground_G.png");
        this.tiles[13] = loadImage("/tree_G.png");
        this.selectFrame = loadImage("/selectframe.png");
        this.downFrame = loadImage("/downFrame.png");
    }

    /** Starts the game thread. */
    public final void start() {
        // running2 is cleared only by the exit item. showNotify and hideNotify toggle only
        // running.
        running = true;
        running2 = true;
        new Thread(this).start();
    }

    // <editor-fold defaultstate="collapsed" desc="Event(Show/Hide/Key) Handlers">
    /** Called when the Canvas is made visible again (From MIDP 2.0) */
    public final void showNotify() {
        if (this.musicOn) {
            try {
                this.musicPlayer.start();
            } catch (MediaException e) {
            }
        }
        running = true;
    }

    public final void hideNotify() {
        if (this.musicOn) {
            try {
                this.musicPlayer.stop();
            } catch (Exception e) {
            }
        }
        running = false;
    }

    private static void clearKey() {
        keyCode = 0;
    }

    /**
     * Handles the key stored in keyCode according to menuState. menuState 1 and 2 are menu lists,
     * 3 is role selection and 4 is map selection. The codes are the Nokia FullCanvas values: -6
     * and -7 are the left and right soft keys, -5 is fire, -1 to -4 are up, down, left and right,
     * 53 is '5' and 42 is '*'.
     */
    private void handleKey() {
        switch (keyCode) {
            // The right soft key steps back one screen. From a help or ranking page it closes the
            // page and releases its data.
            case -7:
                switch (this.menuState) {
                    case 3: //select role
                        this.menuState = 2;
                        menuIndex = 0;
                        initMenu(this.menuState);
                        break;
                    case 4: //select map
                        this.menuState = 3;
                        this.selectedPlayer = this.currentPlayer;
                        choices = null;
                        this.choices = new String[]{"\u5b59\u5c0f\u7f8e", "\u94b1\u592b\u4eba", "\u963f\u571f\u4ed4"};
                        choiceIndex = 0;
                        choiceEnabled = null;
                        this.choiceEnabled = new boolean[]{true, true, true};
                        break;
                    default:
                        switch (this.menuItems[menuIndex]) {
                            case 1:
                                if (showingPage) {
                                    showingPage = false;
                                    helpLines = null;
                                    menuIndex = 0;
                                }
                                break;
                            case 5:
                                if (showingPage) {
                                    showingPage = false;
                                    menuIndex = 0;
                                    scoreArray = null;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                }
                break;
            // The left soft key, fire and '5' all confirm.
            case -6:
            case -5:
            case 53:
                switch (this.menuState) {
                    case 1:
                    case 2:
                        switch (this.menuItems[menuIndex]) {
                            case 0:
                                this.menuState = 2;
                                menuIndex = 0;
                                initMenu(this.menuState);
                                break;
                            case 1: //HELP
                                if (showingPage) {
                                    // Resets barHeight to 1 so that each new help page replays the
                                    // opening animation.
                                    barHeight = 1;
                                    nextHelpPage(); //New page
                                    this.helpLines = wrapText(getHelpText(), 172, font);
                                    break;
                                }
                                barHeight = 1;
                                showingPage = true;
                                this.helpLines = wrapText(getHelpText(), 172, font);
                                break;
                            case 2: //EXIT
                                running = false;
                                running2 = false;
                                break;
                            case 3: //NEW_GAME
                                this.currentPlayer = 0;
                                this.menuState = 3;
                                this.selectedPlayer = this.currentPlayer;
                                this.choices = null;
                                choiceIndex = 0;
                                this.choices = new String[]{"\u5b59\u5c0f\u7f8e",
                                    "\u94b1\u592b\u4eba",
                                    "\u963f\u571f\u4ed4"};
                                this.choiceEnabled = new boolean[]{true, true, true};
                                this.menuItems = null;
                                break;
                            case 4: //LOAD_GAME
                                {
                                    isLoaded = true;
                                    loadStep = 1;
                                    screenGraphics.setColor(0);
                                    screenGraphics.fillRect(0, 0, 176, 208);
                                    screenGraphics.setColor(16777215);
                                    players = new Player2[3];
                                    board2 = new Board2();
                                    for (byte i = 0; i < 3; i++) {
                                        players[i] = new Player2();
                                    }
                                    //draw loading info
                                    String loading = "\u52a0\u8f7d\u6570\u636e.....";
                                    // Only the free width is stored here. The halving happens in
                                    // the drawString call, which centres the text. 104 is half of
                                    // the 208-pixel screen height.
                                    drawX = 176 - font.stringWidth(loading);
                                    drawY = 104;
                                    screenGraphics.drawString(loading, drawX >> 1, drawY, 0);
                                    break;
                                }
                            case 5: //RANK
                                if (showingPage) {
                                    // While the ranking page is shown, confirming deletes the
                                    // highlighted entry.
                                    removeRankEntry();
                                    break;
                                }
                                showingPage = true;
                                scoreArray = loadScores();
                                barHeight = 1;
                                rankIndex = 0;
                                break;
                            case 6: //RETURN
                                this.menuState = 1;
                                menuIndex = 0;
                                initMenu(this.menuState);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3: //select role
                        this.menuState = 4;
                        this.selectedPlayer = this.currentPlayer;
                        choices = null;
                        this.choices = new String[]{"\u5730\u56fe\u4e00", "\u5730\u56fe\u4e8c", "\u5730\u56fe\u4e09"};
                        choiceEnabled = new boolean[]{true, true, true};
                        mapNumber = 1;
                        // mapNumber runs from 1 to 3 and choiceIndex from 0 to 2, so the two are
                        // kept one apart.
                        choiceIndex = (byte) (mapNumber - 1);
                        break;
                    case 4: //select map
                        {
                            // Drops references to the menu images before the board is loaded.
                            menuFrame = null;
                            menuBackground = null;
                            logoImage = null;
                            loadStep = 1;
                            screenGraphics.setColor(0);
                            screenGraphics.fillRect(0, 0, 176, 208);
                            screenGraphics.setColor(16777215);
                            players = new Player2[3];
                            board2 = new Board2();
                            for (byte i = 0; i < 3; i++) {
                                players[i] = new Player2();
                            }
                            //draw loading info
                            String loading = "\u52a0\u8f7d\u6570\u636e.....";
                            drawX = 176 - font.stringWidth(loading);
                            drawY = 104;
                            screenGraphics.drawString(loading, drawX >> 1, drawY, 0);
                            break;
                        }
                    default:
                        break;
                }
                break;
            case -4:
                switch (this.menuState) {
                    case 3: //select role
                        this.playerSprites[this.currentPlayer].reset();
                        // Role selection wraps within 0..2 in both directions. The sprite that was
                        // showing is reset before the index changes.
                        if (this.currentPlayer < 2) {
                            this.currentPlayer++;
                        } else {
                            this.currentPlayer = 0;
                        }
                        this.selectedPlayer = this.currentPlayer;
                        break;
                    case 4: //select map
                        // Map selection wraps within 1..3.
                        if (mapNumber < 3) {
                            mapNumber++;
                            break;
                        }
                        mapNumber = 1;
                        break;
                    default:
                        break;
                }
                break;
            case -3:
                switch (this.menuState) {
                    case 3: //select role
                        this.playerSprites[this.currentPlayer].reset();
                        if (this.currentPlayer > 0) {
                            this.currentPlayer--;
                        } else {
                            this.currentPlayer = 2;
                        }
                        this.selectedPlayer = this.currentPlayer;
                        break;
                    case 4: //select map
                        if (mapNumber > 1) {
                            mapNumber--;
                            break;
                        }
                        mapNumber = 3;
                        break;
                    default:
                        break;
                }
                break;
            case -2:
                switch (this.menuState) {
                    case 1:
                    case 2:
                        if (showingPage) {
                            // On a shown page, down cycles rankIndex within 0..3, one step per
                            // ranking entry.
                            if (rankIndex < 3) {
                                rankIndex++;
                                break;
                            }
                            rankIndex = 0;
                            break;
                        }
                        // Otherwise up and down wrap around the menu items.
                        if (menuIndex < this.menuItems.length - 1) {
                            menuIndex++;
                            break;
                        }
                        menuIndex = 0;
                        break;
                    default:
                        break;
                }
                break;
            case -1:
                switch (this.menuState) {
                    case 1:
                    case 2:
                        if (showingPage) {
                            switch (this.menuItems[menuIndex]) {
                                case 5: //scoreArray check
                                    if (rankIndex > 0) {
                                        rankIndex--;
                                        break;
                                    }
                                    rankIndex = 3;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        if (menuIndex > 0) {
                            menuIndex--;
                            break;
                        }
                        menuIndex = (byte) (this.menuItems.length - 1);
                        break;
                    default:
                        break;
                }
                break;
            // '*' toggles music. musicOn decides whether showNotify and hideNotify start and stop
            // the player.
            case 42:
                if (this.musicOn) {
                    stopMusic();
                    this.musicOn = false;
                    break;
                }
                playMusic(true, 0);
                this.musicOn = true;
                break;
            default:
                break;
        }

        // Clearing the code means each key press is handled only once, not again on every later
        // call.
        keyCode = 0; //之后键盘事件不再发生
    }

    // 删除排行榜中选中的记录 (Removes the selected ranking entry)
    private void removeRankEntry() {
        // Moves every entry after rankIndex up one slot in all three blocks. i + 9 reaches index
        // 11, the last wealth slot, when i is 2, so the loop bound of 3 must stay in step with the
        // twelve-entry layout.
        for (byte i = rankIndex; i < 3; i++) {
            scoreArray[i] = scoreArray[i + 1];
            scoreArray[i + 4] = scoreArray[i + 5];
            scoreArray[i + 8] = scoreArray[i + 9];
        }

        // Only the player id of the freed last slot is set to -1.
        scoreArray[3] = -1;
        saveScores(scoreArray);
    }

    /**
     * Opens the help page with an animation. Each call doubles barHeight (1, 2, 4, 8, 16, then
     * capped at 20). The text is drawn only once the bars reach full height, which is the fifth
     * call after barHeight is reset to 1.
     */
    private void drawHelpPage() {
        barHeight <<= 1;

        if (barHeight > 20) {
            barHeight = 20;
        }
        // Keeps each bar centred in its 20-pixel band while it grows. For example, at height 8 the
        // bar starts at 2 + 6 = 8.
        drawY = 2 + (20 - barHeight) / 2;
        drawX = 5;

        outerIndex = 0;
        // Draws tan and white bands alternately on a 21-pixel pitch: four of each, plus the final
        // tan band below. The text lines below use the same pitch, so each line falls on a band.
        while (outerIndex < 4) {
            screenGraphics.setColor(16768135);
            screenGraphics.fillRect(drawX, drawY, 166, barHeight);
            screenGraphics.setColor(16777215);
            screenGraphics.fillRect(drawX, drawY + 21, 166, barHeight);
            drawY += 42;
            outerIndex++;
        }

        screenGraphics.setColor(16768135);
        screenGraphics.fillRect(drawX, drawY, 166, barHeight);

        // 动画展开完成后绘制文字 (Text is drawn once the bars are fully open)
        if (barHeight == 20) {
            screenGraphics.setFont(font);

            // Shift binds more loosely than minus, so this is (20 - fontHeight) / 2 + 4. It
            // centres the first line vertically in its band.
            drawY = (20 - font.getHeight() >> 1) + 4;
            screenGraphics.setColor(136, 117, 72);

            screenGraphics.drawString("\u786e\u8ba4\uff1a\u7ffb\u4e0b\u4e00\u9875", 26, drawY + 168,
                    Graphics.TOP | Graphics.LEFT);

            outerIndex = 0;
            while (outerIndex < helpLines.size()) {
                String line = (String) helpLines.elementAt(outerIndex);
                // Means (176 - width) / 2, which centres the line on the 176-pixel-wide screen.
                // For example, a 100-pixel line starts at x = 38.
                drawX = 176 - font.stringWidth(line) >> 1;
                screenGraphics.drawString(line, drawX, drawY, 0);
                drawY += 21;
                outerIndex++;
            }

            //draw ok
            screenGraphics.drawImage(ok, 8, 172, Graphics.TOP | Graphics.LEFT);

            //draw Cancel
            screenGraphics.drawImage(cancel, 168, 172, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Inserts the finished game's score into the four-slot ranking and saves it. scoreArray holds
     * three parallel blocks: indices 0-3 are player ids, 4-7 are scores and 8-11 are total wealth,
     * so one ranking entry is spread across slots i, i+4 and i+8.
     */
    private void insertRankEntry() {
        scoreArray = loadScores();

        byte slot;
        byte moved;

        // Slots whose stored score is positive and lower than the new score are passed over, so
        // the new entry goes into the first slot holding an equal or higher score, or a zero or
        // negative one. For example, scores 10, 20, 0, 0 with a new score of 15 give 10, 15, 20,
        // 0. If every slot is passed over, nothing is inserted, but the array is still written
        // back.
        for (slot = 0; slot < 4; slot++) {
            if ((scoreArray[slot + 4] < score)
                    && (scoreArray[slot + 4] > 0)) {
                continue;
            }

            // Shifts the entries from the chosen slot downward by one in all three blocks, so the
            // entry in slot 3 is dropped.
            for (moved = 3; moved > slot; moved--) {
                scoreArray[moved] = scoreArray[moved - 1];
                scoreArray[moved + 4] = scoreArray[moved + 4 - 1];
                scoreArray[moved + 8] = scoreArray[moved + 8 - 1];
            }

            scoreArray[slot] = this.currentPlayer;
            scoreArray[slot + 4] = score;
            // The wealth recorded is the current player's cash plus deposit.
            scoreArray[slot + 8] = players[this.currentPlayer].cash
                    + players[this.currentPlayer].deposit;
            break;
        }

        saveScores(scoreArray);
    }

    /**
     * The field order written here is the save format. loadGame reads the same fields in the same
     * order and with the same widths, so any change must be made in both methods at once.
     */
    private void saveGame() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(out);

            // Save the board
            dos.writeByte(this.boardColumnSize);
            dos.writeByte(this.boardRowSize);
            dos.writeByte(this.boardType);
            dos.writeByte(this.boardDirection);
            dos.writeByte(mapNumber);
            // Cells are written row by row, with each cell's status byte followed by its price
            // byte.
            for (int i = 0; i < this.boardRowSize; i++) {
                for (int j = 0; j < this.boardColumnSize; j++) {
                    dos.writeByte(this.boardStatus2[i][j]);
                    dos.writeByte(this.boardPrice2[i][j]);
                }
            }
            dos.writeByte(col);
            dos.writeByte(curRow);
            dos.writeInt(offsetX);
            dos.writeInt(offsetY);

            this.board2.save(dos);

            // The length is stored as one byte and read back as a signed byte. A path longer than
            // 127 steps would come back with a negative length and make the load fail.
            dos.writeByte(this.moveRows.length);
            outerIndex = 0;
            while (outerIndex < this.moveRows.length) {
                dos.writeByte(this.moveRows[outerIndex]);
                dos.writeByte(this.moveColumns[outerIndex]);
                outerIndex++;
            }

            // Save playerList
            dos.writeByte(this.currentPlayer);
            dos.writeInt(score);
            outerIndex = 0;
            while (outerIndex < 3) {
                dos.writeByte(this.players[outerIndex].row);
                dos.writeByte(this.players[outerIndex].column);
                dos.writeByte(this.players[outerIndex].direction);
                dos.writeByte(this.players[outerIndex].status);
                dos.writeByte(this.players[outerIndex].stopTurns);
                dos.writeInt(this.players[outerIndex].points);
                dos.writeInt(this.players[outerIndex].assets);
                dos.writeInt(this.players[outerIndex].cash);
                dos.writeInt(this.players[outerIndex].deposit);
                dos.writeByte(this.players[outerIndex].jumpRow);
                dos.writeByte(this.players[outerIndex].jumpColumn);
                dos.writeByte(this.players[outerIndex].specialDice);
                dos.writeByte(this.players[outerIndex].specialDiceTurns);
                innerIndex = 0;
                while (innerIndex < 5) {
                    dos.writeByte(this.players[outerIndex].cards[innerIndex]);
                    innerIndex++;
                }
                outerIndex++;
            }

            // Write the save data
            writeSaveData(out);

        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Expects players (three Player2 objects) and board2 to exist already. The LOAD_GAME menu
     * branch creates them before loading starts.
     */
    private void loadGame() {
        try {
            DataInputStream dis = readSaveData();
            this.boardColumnSize = dis.readByte();
            this.boardRowSize = dis.readByte();
            this.boardType = dis.readByte();
            this.boardDirection = dis.readByte();
            mapNumber = dis.readByte();
            // The board arrays are reallocated from the saved sizes, so their sizes follow the
            // save data, not the current map.
            this.boardStatus2 = new byte[this.boardRowSize][this.boardColumnSize];
            this.boardPrice2 = new byte[this.boardRowSize][this.boardColumnSize];
            for (int i = 0; i < this.boardRowSize; i++) {
                for (int j = 0; j < this.boardColumnSize; j++) {
                    this.boardStatus2[i][j] = dis.readByte();
                    this.boardPrice2[i][j] = dis.readByte();
                }
            }
            col = dis.readByte();
            curRow = dis.readByte();
            offsetX = dis.readInt();
            offsetY = dis.readInt();
            this.board2.load(dis);
            outerIndex = dis.readByte();
            this.moveRows = new byte[outerIndex];
            this.moveColumns = new byte[outerIndex];
            innerIndex = 0;
            while (innerIndex < outerIndex) {
                this.moveRows[innerIndex] = dis.readByte();
                this.moveColumns[innerIndex] = dis.readByte();
                innerIndex++;
            }
            // Load playerList
            this.currentPlayer = dis.readByte();
            score = dis.readInt();
            outerIndex = 0;
            while (outerIndex < 3) {
                this.players[outerIndex].row = dis.readByte();
                this.players[outerIndex].column = dis.readByte();
                this.players[outerIndex].direction = dis.readByte();
                this.players[outerIndex].status = dis.readByte();
                this.players[outerIndex].stopTurns = dis.readByte();
                this.players[outerIndex].points = dis.readInt();
                this.players[outerIndex].assets = dis.readInt();
                this.players[outerIndex].cash = dis.readInt();
                this.players[outerIndex].deposit = dis.readInt();
                this.players[outerIndex].jumpRow = dis.readByte();
                this.players[outerIndex].jumpColumn = dis.readByte();
                this.players[outerIndex].specialDice = dis.readByte();
                this.players[outerIndex].specialDiceTurns = dis.readByte();
                innerIndex = 0;
                while (innerIndex < 5) {
                    this.players[outerIndex].cards[innerIndex] = dis.readByte();
                    innerIndex++;
                }
                outerIndex++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
