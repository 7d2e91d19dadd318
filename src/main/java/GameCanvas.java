import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Full-screen Nokia canvas. Its drawing goes to the shared static screenGraphics, and the
 * scoreboard clips to a 176 by 208 area.
 * A full-screen canvas that handles keys and draws according to gamePhase and phase. Most shared
 * state is kept in static fields.
 * Canvas class that draws the game scene.
 *  The Game Canvas.  提供地图渲染和动画
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    // <editor-fold defaultstate="collapsed" desc=" 变量(Variables) ">

    // 游戏线程运行状态的标志 (A flag to indicate whether the game thread is running or not)
    ////////////////////////////////////////////////////////////////////////////
    //                             字段定义
    ////////////////////////////////////////////////////////////////////////////

    public static boolean running = false;
    public static boolean threadAlive = false;
    /**
     * This is the target of the final blit in drawScrollingMap and must be set before drawScrollingMap runs,
     * whichever branch is taken.
     */
    public static Graphics screenGraphics;
    /**
     * This starts null, and drawScrollingMap dereferences it whenever useSecondBuffer is false, so it must
     * be assigned first.
     */
    public static Graphics bufferGraphics = null;
    /**
     * Face 0, style 0 and size 8 are FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL. This font's width is
     * used to wrap the help text to 172 pixels.
     */
    /** Rendering font */
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int keyCode; //Keycode
    /**
     * This scroll shift is added to every cell offset, so raising offsetX moves the window left in
     * cell space and draws each cell further right.
     */
    public static int offsetX;
    public static int offsetY;
    /** 列、行 */
    public static byte col;
    public static byte curRow;
    public static byte gamePhase;
    public static byte dialogType;
    // 动作类型
    public static byte actionType;
    public static byte eventType;
    /** 字符串：对话框文字 */
    // 消息
    public String message = null;
    private byte splashStep = 0;
    // 定时器
    private byte timer = 0;
    public boolean extraTurn = false;
    public byte puppeteer = -1;
    private Image titleImage = null;
    private int score = 0;
    private int[] scoreArray = null;
    public boolean soundPromptOpen = true;
    // 动作代码
    public byte[] actionCodes;
    public Image menuImage;
    // 游戏菜单的下标 (The index of current game menu)
    public static byte menuIndex;
    private Image logoImage = null;
    private byte screenState = 1;
    private boolean showingPage = false;
    private byte rankIndex = 0;
    private Vector helpLines = null;
    // 游戏地图
    public Board board;
    /**
     * This array is indexed by tileGrid values. Every tileGrid entry that drawScrollingMap reads must lie in
     * 0..length-1, or the lookup throws ArrayIndexOutOfBoundsException; a stored byte above 127
     * reads back negative and fails the same way.
     */
    public Image[] tileImages;
    /**
     * Tiles are indexed [row][col]. The path tracers treat only tile values 4, 5, 6, 10, 11 and 12
     * as walkable.
     */
    /**
     * This holds a tile index per cell, read only for cells that pass the window test and whose
     * heightGrid code is 1 to 5. It needs at least mapRows rows of mapCols entries.
     */
    // 棋盘网格
    private byte[][] tileGrid;
    /**
     * Indexed [row][col] like tileGrid. advanceStep copies the entry under the player's new cell
     * into the player's price.
     */
    /**
     * This holds a stack code per cell. Code 1 draws one tile at the cell's base, code 2 draws one
     * tile 6 px up, and a code n from 3 to 5 draws n-1 tiles stepping up 6 px each. Any other
     * value, including 0 and negatives, draws nothing and leaves tileGrid unread for that cell.
     */
    private byte[][] heightGrid;
    /**
     * These are the grid loop limits. As bytes they cap at 127, and a zero or negative value makes
     * every strip loop draw nothing.
     */
    public byte mapCols;
    public byte mapRows;
    public byte boardType;
    public byte boardDirection;
    private Image sunXiaomeiImage;
    private Image qianFurenImage;
    private Image atuboImage;
    private Image bottomBar;
    private Image diceIcon;
    private Image fingerImage;
    private AnimatedSprite cursorSprite;
    private byte[] roadCols;
    private byte[] roadRows;
    public AnimatedSprite[] playerSprites;
    // Player data
    public Player2[] players;
    // 玩家当前序号：0 1 2
    public byte currentPlayer;
    // 玩家序号：0 1 2
    public byte humanPlayer;
    // Finance data
    // 玩家现金
    public int cash;
    // 玩家选择的内容
    public static byte choice;
    // 仍在场的玩家
    // 菜单项是否可用
    public boolean[] itemEnabled;
    public String[] menuItems = null;
    private Image panelImage;
    private Image buttonLeft;
    private Image buttonRight;
    private int animHeight;
    public byte outerIndex;
    public byte innerIndex;
    /**
     * This holds the current cell's buffer position, overwritten per cell. With anchor 36
     * (Graphics.LEFT | Graphics.BOTTOM), drawX is the tile's left edge and drawY its bottom edge.
     */
    public int drawX;
    public int drawY;
    public RecordStore recordStore = null;
    // Random number generator
    public Random random = new Random();
    public Player midiPlayer;
    public boolean musicOn;
    // 当前选择的地图 (1 - 3)
    public static byte mapNumber;
    // 用于显示屏幕更新率 (Display the update rate of the screen)
    public int fpsCount = 0;
    public long lastSecond = 0L;
    public boolean paused = false;

    /**
     * When useSecondBuffer is set, this image is drawn into bufferGraphics2 at the backdrop position;
     * otherwise it is copied to the screen at (0, 12).
     */
    /** Background image */
    private Image background = null;
    /**
     * This picks which pair of edge strips drawScrollingMap repaints: 1 is top and right, 2 is left and
     * bottom, 3 is top and left, 4 is right and bottom. Any other value repaints no tiles at all.
     */
    private byte scrollDirection;
    /**
     * True paints through bufferGraphics2 and shows backgroundImage; false paints through
     * bufferGraphics and shows background.
     */
    private boolean useSecondBuffer;
    // 游戏阶段
    public static byte phase;
    public static byte turnCommand;
    private byte stepsLeft;
    private byte animStep;
    private byte[] deltaX;
    private byte[] deltaY;
    /**
     * Holds one direction code per step: 0 is row minus one, 1 is row plus one, 2 is column minus
     * one and 3 is column plus one. Both path tracers write it and advanceStep reads it.
     */
    private byte[] stepDirections;
    private byte currentDirection;
    private boolean decided;
    private byte pathCol;
    private byte pathRow;
    private byte diceFace;
    private byte rollFrame;
    private byte rollRound;
    private byte rollDelay;
    private byte rollTicks;
    private Image cardIcon;
    public int bankBalance;
    /**
     * Holds six decimal digits of an amount, least significant first, as filled by splitDigits.
     */
    public byte[] amountDigits = null;
    public byte digitIndex;
    /**
     * These loop counters are byte fields shared by several methods, so counts above 127 wrap
     * negative.
     */
    /**
     * These byte counters are fields shared by every strip loop, and each loop resets them before
     * use. They never wrap, because each loop stops once a counter equals its byte limit, which is
     * at most 127.
     */
    /**
     * This counter is shared by the search, toll and drawing loops, so a method that uses it must
     * not run inside another's loop over it.
     */
    public byte loopIndex;
    public byte swapTemp;
    public byte prevCol;
    /**
     * This is used only when useSecondBuffer is true, and it must be non-null then.
     */
	private Graphics bufferGraphics2;
    // 动作状态
    public static byte actionState;
    // 动作索引
    private byte actionIndex;
    // 玩家所在的地点
    public byte cellIndex;
    private byte ownerIndex;
    private static final byte MAX_PLAYERS = 3;
    private static final byte STATE_TURNS = 3;
    // Current step of the building upgrade dialog
    public static byte dialogStep;
    // Progress through a typed digit sequence
    private static int cheatProgress;
    /**
     * These are cell positions before the scroll shift. The window test compares these raw values,
     * and offsetX is added only when drawing; the array needs at least mapRows rows of mapCols
     * entries.
     */
    private int[][] cellOffsetX;  // 格子坐标 X
    /**
     * These are the vertical counterparts of cellOffsetX, shifted by offsetY only when drawing.
     */
    private int[][] cellOffsetY;  // 格子坐标 Y
    /**
     * This mirrors background. It is shown on screen in the useSecondBuffer branch and painted into
     * bufferGraphics otherwise, so the two branches swap which image is shown and which is
     * painted.
     */
    private Image backgroundImage;
    // 控制确认等待
    private boolean confirmPending = false;
    public int amount;
    // 土地基础价格
    private int baseCost;
    private Image systemIcon;
    private byte waitFrames;
    // 单元格列坐标
    public byte cellCol;
    // 单元格行坐标
    public byte cellRow;
    /**
     * This is the top-left position of the image laid over the buffer after the tiles; anchor 0
     * places that image by its top-left corner.
     */
    public  static int scrollDeltaX;
    public  static int scrollDeltaY;
    public  static int clipLeft;
    /**
     * These window bounds are in cell-offset space and are rewritten on every drawScrollingMap call. The
     * test is strict, so a cell lying exactly on a bound is skipped.
     */
    public static int clipRight;
    public  static int savedOffsetX;
    public  static int savedOffsetY;
    /** 菜单状态 */
    public static byte menuState;
    public static byte  musicTrack;
    public boolean keyPending = true;
   private Image thousandImage;
   private AnimatedSprite effectSprite = null;
   private Image cardImage = null;
   private Image diceEngineImage;
    // 骰子图
   private Image diceImage;
   private Image leverUpImage;
   private Image leverDownImage;
   private Image topBar;
   private Image musicIcon;
    /**
     * drawOrder holds 3 player indices. The drawing loops assume exactly 3 players, so players and
     * buildings need at least 3 entries.
     */
  /**
   * Draw order of the three players. It must always hold 0, 1 and 2 once each.
   */
   private byte[] drawOrder = new byte[MAX_PLAYERS];
   private Image moneyIcons;
   private Image digitSheet;
   public int drawOffsetX;
   public int drawOffsetY;
   public static int clipBottom;
   public static int clipTop;
    private byte cellType;
  // 玩家余额
  public int surplus;
    private static final String SAVE_RECORD_NAME = "RichManIII";
    private Vector helpTexts = null;
    private int helpPage = 0;

    // </editor-fold>

    static {
        // The font returned here is not stored. keyCode starts at -1.
        Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        keyCode = -1;
    }
    public static String[] actionNames = {"\u67e5\u7a0e\u5361",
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
    public static String[] playerNames = {
        "\u5b59\u5c0f\u7f8e", //sunxiaomei
        "\u94b1\u592b\u4eba", //qianfuren
        "\u963f\u571f\u4ed4" //atubo
    };
    // 选择"读取游戏"后置位 (Set when a saved game is to be loaded)
    public static boolean isLoaded = false;

    public GameCanvas() {
        initialize();
        buttonLeft = loadImage("/ok.png");
        buttonRight = loadImage("/cancel.png");

        menuImage = loadImage("/imamenu.png");

        fingerImage = loadImage("/finger.png");
        cursorSprite = new AnimatedSprite(fingerImage, "finger.bin");
        cursorSprite.setAnimation(0);
        cursorSprite.reset();

        // Sprite indexes 0-2 follow the same order as playerNames. Each character starts on
        // animation 1.
        playerSprites = new AnimatedSprite[MAX_PLAYERS];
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
        this.tileImages = new Image[14];
        this.tileImages[0] = loadImage("/developement_G.png");
        this.tileImages[1] = loadImage("/sunxiaomei_G.png");
        this.tileImages[2] = loadImage("/qianfuren_G.png");
        this.tileImages[3] = loadImage("/atubo_G.png");
        this.tileImages[7] = loadImage("/water1_G.png");
        this.tileImages[8] = loadImage("/water2_G.png");
        this.tileImages[4] = loadImage("/slope1_G.png");
        this.tileImages[5] = loadImage("/slope2_G.png");
        this.tileImages[12] = loadImage("/chance_G.png");
        this.tileImages[10] = loadImage("/park_G.png");
        this.tileImages[11] = loadImage("/card_G.png");
        this.tileImages[9] = loadImage("/glass_G.png");
        this.tileImages[6] = loadImage("/ground_G.png");
        this.tileImages[13] = loadImage("/tree_G.png");
        this.panelImage = loadImage("/selectframe.png");
        this.bottomBar = loadImage("/downFrame.png");
    }

    /**
     * Runs first in the constructor: makes sure the ranking store exists, so that the ranking page
     * and a win can read and write its record.
     */
    private void initialize() {
        initRanking();
    }

    /** Starts the game thread. */
    public final void start() {
        // threadAlive is cleared only by the exit item. showNotify and hideNotify toggle only
        // running.
        running = true;
        threadAlive = true;
        new Thread(this).start();
    }

    // <editor-fold defaultstate="collapsed" desc="Event(Show/Hide/Key) Handlers">
    /** Called when the Canvas is made visible again (From MIDP 2.0) */
    public final void showNotify() {
        if (this.musicOn) {
            try {
                this.midiPlayer.start();
            } catch (Exception e) {
            }
        }
        running = true;
    }

    public final void hideNotify() {
        if (this.musicOn) {
            try {
                this.midiPlayer.stop();
            } catch (Exception e) {
            }
        }
        running = false;
    }

    private static void clearKey() {
        keyCode = 0;
    }

    /**
     * Handles the key stored in keyCode according to screenState. screenState 1 and 2 are menu lists,
     * 3 is role selection and 4 is map selection. The codes are the Nokia FullCanvas values: -6
     * and -7 are the left and right soft keys, -5 is fire, -1 to -4 are up, down, left and right,
     * 53 is '5' and 42 is '*'.
     */
    private void handleTitleKey() {
        switch (keyCode) {
            // The right soft key steps back one screen. From a help or ranking page it closes the
            // page and releases its data.
            case -7:
                switch (this.screenState) {
                    case 3: //select role
                        this.screenState = 2;
                        menuIndex = 0;
                        buildTitleMenu(this.screenState);
                        break;
                    case 4: //select map
                        this.screenState = 3;
                        this.currentPlayer = this.humanPlayer;
                        menuItems = null;
                        this.menuItems = new String[]{"\u5b59\u5c0f\u7f8e", "\u94b1\u592b\u4eba", "\u963f\u571f\u4ed4"};
                        choice = 0;
                        itemEnabled = null;
                        this.itemEnabled = new boolean[]{true, true, true};
                        break;
                    default:
                        switch (this.actionCodes[menuIndex]) {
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
                switch (this.screenState) {
                    case 1:
                    case 2:
                        switch (this.actionCodes[menuIndex]) {
                            case 0:
                                this.screenState = 2;
                                menuIndex = 0;
                                buildTitleMenu(this.screenState);
                                break;
                            case 1: //HELP
                                if (showingPage) {
                                    // Resets animHeight to 1 so that each new help page replays the
                                    // opening animation.
                                    animHeight = 1;
                                    advanceHelpIndex(); //New page
                                    this.helpLines = wrapText(getHelpText(), 172, font);
                                    break;
                                }
                                animHeight = 1;
                                showingPage = true;
                                this.helpLines = wrapText(getHelpText(), 172, font);
                                break;
                            case 2: //EXIT
                                running = false;
                                threadAlive = false;
                                break;
                            case 3: //NEW_GAME
                                this.humanPlayer = 0;
                                this.screenState = 3;
                                this.currentPlayer = this.humanPlayer;
                                this.menuItems = null;
                                choice = 0;
                                this.menuItems = new String[]{"\u5b59\u5c0f\u7f8e",
                                    "\u94b1\u592b\u4eba",
                                    "\u963f\u571f\u4ed4"};
                                this.itemEnabled = new boolean[]{true, true, true};
                                this.actionCodes = null;
                                break;
                            case 4: //LOAD_GAME
                                {
                                    isLoaded = true;
                                    gamePhase = 1;
                                    screenGraphics.setColor(0);
                                    screenGraphics.fillRect(0, 0, 176, 208);
                                    screenGraphics.setColor(16777215);
                                    players = new Player2[MAX_PLAYERS];
                                    board = new Board();
                                    for (byte i = 0; i < MAX_PLAYERS; i++) {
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
                                animHeight = 1;
                                rankIndex = 0;
                                break;
                            case 6: //RETURN
                                this.screenState = 1;
                                menuIndex = 0;
                                buildTitleMenu(this.screenState);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3: //select role
                        this.screenState = 4;
                        this.currentPlayer = this.humanPlayer;
                        menuItems = null;
                        this.menuItems = new String[]{"\u5730\u56fe\u4e00", "\u5730\u56fe\u4e8c", "\u5730\u56fe\u4e09"};
                        itemEnabled = new boolean[]{true, true, true};
                        mapNumber = 1;
                        // mapNumber runs from 1 to 3 and choice from 0 to 2, so the two are
                        // kept one apart.
                        choice = (byte) (mapNumber - 1);
                        break;
                    case 4: //select map
                        {
                            // Drops references to the menu images before the board is loaded.
                            logoImage = null;
                            menuImage = null;
                            titleImage = null;
                            isLoaded = false;
                            gamePhase = 1;
                            screenGraphics.setColor(0);
                            screenGraphics.fillRect(0, 0, 176, 208);
                            screenGraphics.setColor(16777215);
                            players = new Player2[MAX_PLAYERS];
                            board = new Board();
                            for (byte i = 0; i < MAX_PLAYERS; i++) {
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
                switch (this.screenState) {
                    case 3: //select role
                        this.playerSprites[this.humanPlayer].reset();
                        // Role selection wraps within 0..2 in both directions. The sprite that was
                        // showing is reset before the index changes.
                        if (this.humanPlayer < 2) {
                            this.humanPlayer++;
                        } else {
                            this.humanPlayer = 0;
                        }
                        this.currentPlayer = this.humanPlayer;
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
                switch (this.screenState) {
                    case 3: //select role
                        this.playerSprites[this.humanPlayer].reset();
                        if (this.humanPlayer > 0) {
                            this.humanPlayer--;
                        } else {
                            this.humanPlayer = 2;
                        }
                        this.currentPlayer = this.humanPlayer;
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
                switch (this.screenState) {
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
                        if (menuIndex < this.actionCodes.length - 1) {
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
                switch (this.screenState) {
                    case 1:
                    case 2:
                        if (showingPage) {
                            switch (this.actionCodes[menuIndex]) {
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
                        menuIndex = (byte) (this.actionCodes.length - 1);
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

        // The freed last slot is emptied as initRanking makes it: id -1, score 0, wealth 0.
        scoreArray[3] = -1;
        scoreArray[7] = 0;
        scoreArray[11] = 0;
        saveScores(scoreArray);
    }

    /**
     * Opens the help page with an animation. Each call doubles animHeight (1, 2, 4, 8, 16, then
     * capped at 20). The text is drawn only once the bars reach full height, which is the fifth
     * call after animHeight is reset to 1.
     */
    private void drawHelpPage() {
        animHeight <<= 1;

        if (animHeight > 20) {
            animHeight = 20;
        }
        // Keeps each bar centred in its 20-pixel band while it grows. For example, at height 8 the
        // bar starts at 2 + 6 = 8.
        drawY = 2 + (20 - animHeight) / 2;
        drawX = 5;

        outerIndex = 0;
        // Draws tan and white bands alternately on a 21-pixel pitch: four of each, plus the final
        // tan band below. The text lines below use the same pitch, so each line falls on a band.
        while (outerIndex < 4) {
            screenGraphics.setColor(16768135);
            screenGraphics.fillRect(drawX, drawY, 166, animHeight);
            screenGraphics.setColor(16777215);
            screenGraphics.fillRect(drawX, drawY + 21, 166, animHeight);
            drawY += 42;
            outerIndex++;
        }

        screenGraphics.setColor(16768135);
        screenGraphics.fillRect(drawX, drawY, 166, animHeight);

        // 动画展开完成后绘制文字 (Text is drawn once the bars are fully open)
        if (animHeight == 20) {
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

            //draw buttonLeft
            screenGraphics.drawImage(buttonLeft, 8, 172, Graphics.TOP | Graphics.LEFT);

            //draw Cancel
            screenGraphics.drawImage(buttonRight, 168, 172, Graphics.TOP | Graphics.RIGHT);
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

            scoreArray[slot] = this.humanPlayer;
            scoreArray[slot + 4] = score;
            // The wealth recorded is the current player's cash plus deposit.
            scoreArray[slot + 8] = players[this.humanPlayer].cash
                    + players[this.humanPlayer].bankBalance;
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
            dos.writeByte(this.mapCols);
            dos.writeByte(this.mapRows);
            dos.writeByte(this.boardType);
            dos.writeByte(this.boardDirection);
            dos.writeByte(mapNumber);
            // Cells are written row by row, with each cell's status byte followed by its height
            // byte.
            for (int i = 0; i < this.mapRows; i++) {
                for (int j = 0; j < this.mapCols; j++) {
                    dos.writeByte(this.tileGrid[i][j]);
                    dos.writeByte(this.heightGrid[i][j]);
                }
            }
            dos.writeByte(col);
            dos.writeByte(curRow);
            dos.writeInt(offsetX);
            dos.writeInt(offsetY);

            this.board.save(dos);

            // The length is stored as one byte and read back as a signed byte. A path longer than
            // 127 steps would come back with a negative length and make the load fail.
            dos.writeByte(this.roadCols.length);
            outerIndex = 0;
            while (outerIndex < this.roadCols.length) {
                dos.writeByte(this.roadCols[outerIndex]);
                dos.writeByte(this.roadRows[outerIndex]);
                outerIndex++;
            }

            // Save playerList
            dos.writeByte(this.humanPlayer);
            dos.writeInt(score);
            outerIndex = 0;
            while (outerIndex < MAX_PLAYERS) {
                dos.writeByte(this.players[outerIndex].row);
                dos.writeByte(this.players[outerIndex].col);
                dos.writeByte(this.players[outerIndex].direction);
                dos.writeByte(this.players[outerIndex].state);
                dos.writeByte(this.players[outerIndex].turnsLeft);
                dos.writeInt(this.players[outerIndex].screenX);
                dos.writeInt(this.players[outerIndex].screenY);
                dos.writeInt(this.players[outerIndex].cash);
                dos.writeInt(this.players[outerIndex].bankBalance);
                dos.writeByte(this.players[outerIndex].height);
                dos.writeByte(this.players[outerIndex].turnsPlayed);
                dos.writeByte(this.players[outerIndex].techBuildingCount);
                dos.writeByte(this.players[outerIndex].cardTimer);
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
     * Expects players (three Player2 objects) and board to exist already. The LOAD_GAME menu
     * branch creates them before loading starts.
     */
    private void loadGame() {
        try {
            DataInputStream dis = readSaveData();
            this.mapCols = dis.readByte();
            this.mapRows = dis.readByte();
            this.boardType = dis.readByte();
            this.boardDirection = dis.readByte();
            mapNumber = dis.readByte();
            // The board arrays are reallocated from the saved sizes, so their sizes follow the
            // save data, not the current map.
            this.tileGrid = new byte[this.mapRows][this.mapCols];
            this.heightGrid = new byte[this.mapRows][this.mapCols];
            for (int i = 0; i < this.mapRows; i++) {
                for (int j = 0; j < this.mapCols; j++) {
                    this.tileGrid[i][j] = dis.readByte();
                    this.heightGrid[i][j] = dis.readByte();
                }
            }
            col = dis.readByte();
            curRow = dis.readByte();
            offsetX = dis.readInt();
            offsetY = dis.readInt();
            this.board.load(dis);
            outerIndex = dis.readByte();
            this.roadCols = new byte[outerIndex];
            this.roadRows = new byte[outerIndex];
            innerIndex = 0;
            while (innerIndex < outerIndex) {
                this.roadCols[innerIndex] = dis.readByte();
                this.roadRows[innerIndex] = dis.readByte();
                innerIndex++;
            }
            // Load playerList
            this.humanPlayer = dis.readByte();
            score = dis.readInt();
            outerIndex = 0;
            while (outerIndex < MAX_PLAYERS) {
                this.players[outerIndex].row = dis.readByte();
                this.players[outerIndex].col = dis.readByte();
                this.players[outerIndex].direction = dis.readByte();
                this.players[outerIndex].state = dis.readByte();
                this.players[outerIndex].turnsLeft = dis.readByte();
                this.players[outerIndex].screenX = dis.readInt();
                this.players[outerIndex].screenY = dis.readInt();
                this.players[outerIndex].cash = dis.readInt();
                this.players[outerIndex].bankBalance = dis.readInt();
                this.players[outerIndex].height = dis.readByte();
                this.players[outerIndex].turnsPlayed = dis.readByte();
                this.players[outerIndex].techBuildingCount = dis.readByte();
                this.players[outerIndex].cardTimer = dis.readByte();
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
                // scoreArray holds three groups of four values. [i] picks the entry kind: 0 to 2
                // select sprite playerSprites[0..2], and anything else draws placeholders. [i + 4]
                // feeds the first line and [i + 8] the second. So scoreArray needs at least 12
                // entries and playerSprites at least 3.
                switch (scoreArray[loopIndex]) {
                    case 0:
                        s = new StringBuffer().append(String.valueOf(loopIndex + 1)).append(" \u5b59\u5c0f\u7f8e ").append(String.valueOf(scoreArray[loopIndex + 4])).append("\u56de\u5408").toString();
                        screenGraphics.drawString(s, this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
                        s = new StringBuffer().append("\u603b\u5206: ").append(String.valueOf(scoreArray[loopIndex + 8])).toString();
                        screenGraphics.drawString(s, this.drawX, this.drawY + 19 + 2, Graphics.TOP | Graphics.LEFT);
                        playerSprites[0].draw(screenGraphics, this.drawX - 4, this.drawY, Graphics.TOP | Graphics.RIGHT);
                        // Advancing the frame on each repaint animates the sprite while the
                        // scoreboard stays up.
                        playerSprites[0].advance();
                        break;
                    case 1:
                        s = new StringBuffer().append(String.valueOf(loopIndex + 1)).append(" \u94b1\u592b\u4eba ").append(String.valueOf(scoreArray[loopIndex + 4])).append("\u56de\u5408").toString();
                        screenGraphics.drawString(s, this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
                        s = new StringBuffer().append("\u603b\u5206: ").append(String.valueOf(scoreArray[loopIndex + 8])).toString();
                        screenGraphics.drawString(s, this.drawX, this.drawY + 19 + 2, Graphics.TOP | Graphics.LEFT);
                        playerSprites[1].draw(screenGraphics, this.drawX - 4, this.drawY, Graphics.TOP | Graphics.RIGHT);
                        playerSprites[1].advance();
                        break;
                    case 2:
                        s = new StringBuffer().append(String.valueOf(loopIndex + 1)).append(" \u963f\u571f\u4ed4 ").append(String.valueOf(scoreArray[loopIndex + 4])).append("\u56de\u5408").toString();
                        screenGraphics.drawString(s, this.drawX, this.drawY, Graphics.TOP | Graphics.LEFT);
                        s = new StringBuffer().append("\u603b\u5206: ").append(String.valueOf(scoreArray[loopIndex + 8])).toString();
                        screenGraphics.drawString(s, this.drawX, this.drawY + 19 + 2, Graphics.TOP | Graphics.LEFT);
                        playerSprites[2].draw(screenGraphics, this.drawX - 4, this.drawY, Graphics.TOP | Graphics.RIGHT);
                        playerSprites[2].advance();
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
            // rankIndex selects the highlighted entry, 0 to 3. The cursor moves 42 pixels per entry,
            // matching the row pitch.
            cursorSprite.draw(screenGraphics, 176, topY + 4 + 42 * this.rankIndex, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Fills actionCodes with the entries for a category. Category 2 leaves out code 4 when
     * hasSavedGame is false. Any category other than 1 or 2 leaves actionCodes as it was.
     */
    private void buildTitleMenu(byte category) {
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
        this.stepDirections = null;
        this.stepDirections = new byte[this.stepsLeft];
        this.currentDirection = this.players[this.currentPlayer].direction;
        this.pathCol = this.players[this.currentPlayer].col;
        this.pathRow = this.players[this.currentPlayer].row;
        loopIndex = 0;
        // stepsLeft is the step count. Zero yields an empty plan, and a negative value makes the
        // array allocation above throw NegativeArraySizeException.
        while (loopIndex < this.stepsLeft) {
            this.decided = true;
            // The walker never reverses. A vertical heading tries straight, then column minus one,
            // then column plus one. A horizontal heading tries straight, then row minus one, then
            // row plus one. The first match clears decided, so the later candidates are skipped
            // and the position moves only once per step.
            switch (this.currentDirection) {
                case 0: {
                    this.swapTemp = (byte)(this.pathRow - 1);
                    this.prevCol = pathCol;
                    // Each candidate is checked against 0 and mapRows or mapCols before tileGrid is
                    // read, so edges of the map are never indexed outside the grid.
                    if (this.swapTemp >= 0) {
                        switch (this.tileGrid[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                this.decided = false;
                                this.stepDirections[loopIndex] = 0;
                                this.pathRow = this.swapTemp;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = this.pathRow;
                    this.prevCol = (byte)(pathCol - 1);
                    if (this.decided && this.prevCol >= 0) {
                        switch (this.tileGrid[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                this.decided = false;
                                this.stepDirections[loopIndex] = 2;
                                pathCol = this.prevCol;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = this.pathRow;
                    this.prevCol = (byte)(pathCol + 1);
                    if (!this.decided || this.prevCol >= this.mapCols) break;
                    switch (this.tileGrid[this.swapTemp][this.prevCol]) {
                        case 4:
                        case 5:
                        case 6:
                        case 10:
                        case 11:
                        case 12: {
                            this.decided = false;
                            this.stepDirections[loopIndex] = 3;
                            pathCol = this.prevCol;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 1: {
                    this.swapTemp = (byte)(this.pathRow + 1);
                    this.prevCol = pathCol;
                    if (this.swapTemp < this.mapRows) {
                        switch (this.tileGrid[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                this.decided = false;
                                this.stepDirections[loopIndex] = 1;
                                this.pathRow = this.swapTemp;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = this.pathRow;
                    this.prevCol = (byte)(pathCol - 1);
                    if (this.decided && this.prevCol >= 0) {
                        switch (this.tileGrid[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                this.decided = false;
                                this.stepDirections[loopIndex] = 2;
                                pathCol = this.prevCol;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = this.pathRow;
                    this.prevCol = (byte)(pathCol + 1);
                    if (!this.decided || this.prevCol >= this.mapCols) break;
                    switch (this.tileGrid[this.swapTemp][this.prevCol]) {
                        case 4:
                        case 5:
                        case 6:
                        case 10:
                        case 11:
                        case 12: {
                            this.decided = false;
                            this.stepDirections[loopIndex] = 3;
                            pathCol = this.prevCol;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 2: {
                    this.swapTemp = this.pathRow;
                    this.prevCol = (byte)(pathCol - 1);
                    if (this.prevCol >= 0) {
                        switch (this.tileGrid[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                this.decided = false;
                                this.stepDirections[loopIndex] = 2;
                                pathCol = this.prevCol;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = (byte)(this.pathRow - 1);
                    this.prevCol = pathCol;
                    if (this.decided && this.swapTemp >= 0) {
                        switch (this.tileGrid[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                this.decided = false;
                                this.stepDirections[loopIndex] = 0;
                                this.pathRow = this.swapTemp;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = (byte)(this.pathRow + 1);
                    this.prevCol = pathCol;
                    if (!this.decided || this.swapTemp >= this.mapRows) break;
                    switch (this.tileGrid[this.swapTemp][this.prevCol]) {
                        case 4:
                        case 5:
                        case 6:
                        case 10:
                        case 11:
                        case 12: {
                            this.decided = false;
                            this.stepDirections[loopIndex] = 1;
                            this.pathRow = this.swapTemp;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 3: {
                    this.swapTemp = this.pathRow;
                    this.prevCol = (byte)(pathCol + 1);
                    if (this.prevCol < this.mapCols) {
                        switch (this.tileGrid[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                this.decided = false;
                                this.stepDirections[loopIndex] = 3;
                                pathCol = this.prevCol;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = (byte)(this.pathRow - 1);
                    this.prevCol = pathCol;
                    if (this.decided && this.swapTemp >= 0) {
                        switch (this.tileGrid[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                this.decided = false;
                                this.stepDirections[loopIndex] = 0;
                                this.pathRow = this.swapTemp;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = (byte)(this.pathRow + 1);
                    this.prevCol = pathCol;
                    if (!this.decided || this.swapTemp >= this.mapRows) break;
                    switch (this.tileGrid[this.swapTemp][this.prevCol]) {
                        case 4:
                        case 5:
                        case 6:
                        case 10:
                        case 11:
                        case 12: {
                            this.decided = false;
                            this.stepDirections[loopIndex] = 1;
                            this.pathRow = this.swapTemp;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
            }
            // The chosen step becomes the heading from which the next step is tried.
            this.currentDirection = this.stepDirections[loopIndex];
            loopIndex = (byte)(loopIndex + 1);
        }
        // Hands off to the stepping phase, with diceFace starting at the number of planned
        // steps.
        phase = 2;
        turnCommand = 0;
        this.diceFace = this.stepsLeft;
        this.rollFrame = 0;
        this.rollDelay = 1;
        this.rollTicks = 0;
        this.rollRound = 0;
    }

    /**
     * Starts one step of the plan. stepsLeft counts the remaining steps, so the step taken is
     * stepDirections[length - stepsLeft]. With 6 steps planned, 6 remaining reads index 0 and 1
     * remaining reads index 5. stepsLeft must lie between 1 and stepDirections.length.
     */
    private void advanceStep() {
        this.currentDirection = this.stepDirections[this.stepDirections.length - this.stepsLeft];
        // A code outside 0 to 3 changes nothing, leaving phase, scrollDirection and the player as they
        // were.
        switch (this.currentDirection) {
            case 0: {
                // The player's cell, direction and height are updated at the start of the step,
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
                this.playerSprites[this.currentPlayer].setAnimation(this.players[this.currentPlayer].direction);
                this.playerSprites[this.currentPlayer].reset();
                this.players[this.currentPlayer].col = GameCanvas.col;
                this.players[this.currentPlayer].row = GameCanvas.curRow;
                this.players[this.currentPlayer].height = this.heightGrid[this.players[this.currentPlayer].row][this.players[this.currentPlayer].col];
                // scrollDirection is always the direction code plus one, from 1 to 4.
                this.scrollDirection = 1;
                break;
            }
            case 1: {
                GameCanvas.curRow = (byte)(GameCanvas.curRow + 1);
                this.animStep = 4;
                this.deltaX = new byte[]{5, 5, 5, 5};
                this.deltaY = new byte[]{-2, -3, -2, -3};
                GameCanvas.phase = 1;
                this.players[this.currentPlayer].direction = 1;
                this.playerSprites[this.currentPlayer].setAnimation(this.players[this.currentPlayer].direction);
                this.players[this.currentPlayer].col = GameCanvas.col;
                this.players[this.currentPlayer].row = GameCanvas.curRow;
                this.players[this.currentPlayer].height = this.heightGrid[this.players[this.currentPlayer].row][this.players[this.currentPlayer].col];
                this.playerSprites[this.currentPlayer].reset();
                this.scrollDirection = 2;
                break;
            }
            case 2: {
                GameCanvas.col = (byte)(GameCanvas.col - 1);
                this.deltaX = new byte[]{5, 5, 5, 5};
                this.deltaY = new byte[]{2, 3, 2, 3};
                this.animStep = 4;
                this.players[this.currentPlayer].direction = 2;
                GameCanvas.phase = 1;
                this.playerSprites[this.currentPlayer].setAnimation(this.players[this.currentPlayer].direction);
                this.playerSprites[this.currentPlayer].reset();
                this.players[this.currentPlayer].col = GameCanvas.col;
                this.players[this.currentPlayer].row = GameCanvas.curRow;
                this.players[this.currentPlayer].height = this.heightGrid[this.players[this.currentPlayer].row][this.players[this.currentPlayer].col];
                this.scrollDirection = 3;
                break;
            }
            case 3: {
                GameCanvas.col = (byte)(GameCanvas.col + 1);
                this.deltaX = new byte[]{-5, -5, -5, -5};
                this.deltaY = new byte[]{-2, -3, -2, -3};
                this.animStep = 4;
                GameCanvas.phase = 1;
                this.players[this.currentPlayer].direction = 3;
                this.playerSprites[this.currentPlayer].setAnimation(this.players[this.currentPlayer].direction);
                this.playerSprites[this.currentPlayer].reset();
                this.players[this.currentPlayer].col = GameCanvas.col;
                this.players[this.currentPlayer].row = GameCanvas.curRow;
                this.players[this.currentPlayer].height = this.heightGrid[this.players[this.currentPlayer].row][this.players[this.currentPlayer].col];
                this.scrollDirection = 4;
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
        // stepDirections, pathCol, pathRow and currentDirection, so calling it replaces any path
        // planned for advanceStep. It leaves phase and the dice counters untouched.
        this.stepDirections = null;
        this.stepDirections = new byte[6];
        this.currentDirection = direction;
        this.pathCol = startX;
        this.pathRow = startY;
        loopIndex = 0;
        while (loopIndex < this.stepDirections.length) {
            // Uses a local flag instead of decided. The last candidate in each heading does not
            // clear it, since no check follows.
            boolean searching = true;
            switch (this.currentDirection) {
                case 0: {
                    this.swapTemp = (byte)(this.pathRow - 1);
                    this.prevCol = pathCol;
                    if (this.swapTemp >= 0) {
                        switch (this.tileGrid[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                searching = false;
                                this.stepDirections[loopIndex] = 0;
                                this.pathRow = this.swapTemp;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = this.pathRow;
                    this.prevCol = (byte)(pathCol - 1);
                    if (searching && this.prevCol >= 0) {
                        switch (this.tileGrid[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                searching = false;
                                this.stepDirections[loopIndex] = 2;
                                pathCol = this.prevCol;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = this.pathRow;
                    this.prevCol = (byte)(pathCol + 1);
                    if (!searching || this.prevCol >= this.mapCols) break;
                    switch (this.tileGrid[this.swapTemp][this.prevCol]) {
                        case 4:
                        case 5:
                        case 6:
                        case 10:
                        case 11:
                        case 12: {
                            this.stepDirections[loopIndex] = 3;
                            pathCol = this.prevCol;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 1: {
                    this.swapTemp = (byte)(this.pathRow + 1);
                    this.prevCol = pathCol;
                    if (this.swapTemp < this.mapRows) {
                        switch (this.tileGrid[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                searching = false;
                                this.stepDirections[loopIndex] = 1;
                                this.pathRow = this.swapTemp;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = this.pathRow;
                    this.prevCol = (byte)(pathCol - 1);
                    if (searching && this.prevCol >= 0) {
                        switch (this.tileGrid[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                searching = false;
                                this.stepDirections[loopIndex] = 2;
                                pathCol = this.prevCol;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = this.pathRow;
                    this.prevCol = (byte)(pathCol + 1);
                    if (!searching || this.prevCol >= this.mapCols) break;
                    switch (this.tileGrid[this.swapTemp][this.prevCol]) {
                        case 4:
                        case 5:
                        case 6:
                        case 10:
                        case 11:
                        case 12: {
                            this.stepDirections[loopIndex] = 3;
                            pathCol = this.prevCol;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 2: {
                    this.swapTemp = this.pathRow;
                    this.prevCol = (byte)(pathCol - 1);
                    if (this.prevCol >= 0) {
                        switch (this.tileGrid[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                searching = false;
                                this.stepDirections[loopIndex] = 2;
                                pathCol = this.prevCol;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = (byte)(this.pathRow - 1);
                    this.prevCol = pathCol;
                    if (searching && this.swapTemp >= 0) {
                        switch (this.tileGrid[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                searching = false;
                                this.stepDirections[loopIndex] = 0;
                                this.pathRow = this.swapTemp;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = (byte)(this.pathRow + 1);
                    this.prevCol = pathCol;
                    if (!searching || this.swapTemp >= this.mapRows) break;
                    switch (this.tileGrid[this.swapTemp][this.prevCol]) {
                        case 4:
                        case 5:
                        case 6:
                        case 10:
                        case 11:
                        case 12: {
                            this.stepDirections[loopIndex] = 1;
                            this.pathRow = this.swapTemp;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 3: {
                    this.swapTemp = this.pathRow;
                    this.prevCol = (byte)(pathCol + 1);
                    if (this.prevCol < this.mapCols) {
                        switch (this.tileGrid[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                searching = false;
                                this.stepDirections[loopIndex] = 3;
                                pathCol = this.prevCol;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = (byte)(this.pathRow - 1);
                    this.prevCol = pathCol;
                    if (searching && this.swapTemp >= 0) {
                        switch (this.tileGrid[this.swapTemp][this.prevCol]) {
                            case 4:
                            case 5:
                            case 6:
                            case 10:
                            case 11:
                            case 12: {
                                searching = false;
                                this.stepDirections[loopIndex] = 0;
                                this.pathRow = this.swapTemp;
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    this.swapTemp = (byte)(this.pathRow + 1);
                    this.prevCol = pathCol;
                    if (!searching || this.swapTemp >= this.mapRows) break;
                    switch (this.tileGrid[this.swapTemp][this.prevCol]) {
                        case 4:
                        case 5:
                        case 6:
                        case 10:
                        case 11:
                        case 12: {
                            this.stepDirections[loopIndex] = 1;
                            this.pathRow = this.swapTemp;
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
            this.currentDirection = this.stepDirections[loopIndex];
            loopIndex = (byte)(loopIndex + 1);
        }
    }

    // Lets the current player pick which of its cards to play, if any, and on whom.
    private void chooseComputerCard() {
        // Without cards, phase 3 and turnCommand 1 skip card play entirely.
        if (countCards() <= 0) {
            phase = 3;
            turnCommand = 1;
            return;
        }
        byte[] priority;
        if (currentPlayer == 0) {
            // priority[code - 1] is this player's rank for card code, and lower ranks are tried
            // first. For player 0, card 10 has rank 1, card 3 rank 2 and card 1 rank 4, so a hand
            // {1, 10, 3} sorts to {10, 3, 1}. Card codes must be 1..12 to index the 12-entry
            // tables.
            priority = new byte[]{4, 3, 2, 6, 11, 10, 7, 9, 8, 1, 5, 12};
        } else if (currentPlayer == 1) {
            priority = new byte[]{5, 1, 3, 4, 12, 11, 8, 7, 9, 2, 6, 10};
        } else {
            priority = new byte[]{6, 2, 1, 5, 10, 12, 9, 8, 7, 3, 4, 11};
        }
        // sort the held cards by this player's priority
        loopIndex = 0;
        // The outer loop stops before the last slot because that slot has nothing left to compare
        // against.
        while (loopIndex < actionCodes.length - 1) {
            // Empty slots (0) are never chosen as a position to fill, so held cards are ordered
            // among themselves and the zeros stay where they are.
            if (actionCodes[loopIndex] > 0) {
                for (innerIndex = loopIndex; innerIndex < actionCodes.length; innerIndex++) {
                    // Swaps whenever a later held card ranks lower, so after each pass the
                    // lowest-ranked remaining card sits at loopIndex.
                    if (actionCodes[innerIndex] > 0 && priority[actionCodes[loopIndex] - 1] > priority[actionCodes[innerIndex] - 1]) {
                        byte swap = actionCodes[loopIndex];
                        actionCodes[loopIndex] = actionCodes[innerIndex];
                        actionCodes[innerIndex] = swap;
                    }
                }
            }
            loopIndex++;
        }
        byte[] stepsToOwnCell = new byte[MAX_PLAYERS];
        decided = false;
        byte step = 0;
        // Tries the sorted cards in order and stops at the first one with a valid use. itemEnabled
        // is rebuilt for each card, so after the loop it describes only the chosen card, or the
        // last one tried.
        while (decided == false) {

            // All targets start enabled, and each card case disables the ones it cannot use.
            itemEnabled = new boolean[]{true, true, true};
            cardSwitch:
            switch (actionCodes[step]) {
                case 1:
                    itemEnabled[currentPlayer] = false;
                    for (innerIndex = 0; innerIndex < MAX_PLAYERS; innerIndex++) {
                        // Players in states 1 to 4 can never be targeted by this card.
                        if (players[innerIndex].state == 4 || players[innerIndex].state == 1 || players[innerIndex].state == 2 || players[innerIndex].state == 3) {
                            itemEnabled[innerIndex] = false;
                        }
                    }
                    break;

                case 2:
                    itemEnabled = new boolean[]{false, false, false};
                    ownerIndex = -2;
                    // With cellIndex -1 the owner stays -2, and the card is never used.
                    if (cellIndex != -1) {
                        ownerIndex = board.owners[cellIndex];
                    }
                    if (ownerIndex != -2) {
                        // Used only when the current cell belongs to another player. Free cells
                        // and the player's own cells do not qualify.
                        if (ownerIndex != -1 && ownerIndex != currentPlayer) {
                            decided = true;
                        }
                    }
                    break;

                case 3: {
                    int lowest = -1;
                    itemEnabled[currentPlayer] = true;
                    for (innerIndex = 0; innerIndex < MAX_PLAYERS; innerIndex++) {
                        if (innerIndex != currentPlayer) {
                            if (!(players[innerIndex].state == 4 || players[innerIndex].state == 1 || players[innerIndex].state == 2 || players[innerIndex].state == 3)) {
                                // -1 marks "no eligible opponent seen yet".
                                if (lowest > players[innerIndex].cash || lowest == -1) {
                                    lowest = players[innerIndex].cash;
                                }
                            } else {
                                itemEnabled[innerIndex] = false;
                            }
                        }
                    }
                    // Used only when the current player is poorer than every eligible opponent.
                    // With no eligible opponent, lowest stays -1 and the card is used only for a
                    // balance below that.
                    if (lowest > players[currentPlayer].cash) {
                        decided = true;
                    }
                    break;
                }

                case 4:
                    itemEnabled[currentPlayer] = false;
                    for (innerIndex = 0; innerIndex < MAX_PLAYERS; innerIndex++) {
                        if (players[innerIndex].state == 4 || players[innerIndex].state == 1 || players[innerIndex].state == 2 || players[innerIndex].state == 3)
                            itemEnabled[innerIndex] = false;
                    }
                    break;

                case 5:
                    ownerIndex = -2;
                    if (cellIndex != -1) {

                        ownerIndex = board.owners[cellIndex];
                    }
                    for (innerIndex = 0; innerIndex < MAX_PLAYERS; innerIndex++) {
                        if (currentPlayer != innerIndex) {
                            if (!(players[innerIndex].state == 4 || players[innerIndex].state == 1 || players[innerIndex].state == 2 || players[innerIndex].state == 3)) {
                                // The owner of the current cell is not offered as a target.
                                if (ownerIndex == innerIndex) {
                                    itemEnabled[innerIndex] = false;
                                }
                            } else {
                                itemEnabled[innerIndex] = false;
                            }
                        }
                    }
                    // The player may target itself only when the current cell is free, its own, or
                    // off the board.
                    if (ownerIndex != -2) {
                        if (ownerIndex != -1 && ownerIndex != currentPlayer) {
                            itemEnabled[currentPlayer] = false;
                        }
                    }
                    break;

                case 6:
                    // Steps along the traced path one move at a time. Direction 0 is y-1, 1 is
                    // y+1, 2 is x-1 and 3 is x+1. Off-board cells (owner -2) are skipped like
                    // foreign cells.
                    traceReachable(players[currentPlayer].direction, players[currentPlayer].col, players[currentPlayer].row);
                    pathCol = players[currentPlayer].col;
                    pathRow = players[currentPlayer].row;
                    for (byte pathStep = 0; pathStep < stepDirections.length; pathStep++) {
                        currentDirection = stepDirections[pathStep];
                        switch (currentDirection) {
                            case 0:
                                pathRow--;
                                break;
                            case 1:
                                pathRow++;
                                break;
                            case 2:
                                pathCol--;
                                break;
                            case 3:
                                pathCol++;
                                break;
                        }
                        // The walk uses its own local, so it leaves the cellIndex field
                        // that cards 2, 5 and 11 read untouched.
                        byte cell = indexOfCell(pathCol, pathRow);

                        ownerIndex = -2;
                        if (cell != -1)
                            ownerIndex = board.owners[cell];
                        // stop at the first free or own cell on the path
                        if (ownerIndex != -1 && ownerIndex != currentPlayer)
                            continue;
                        // Number of steps to the first free or own cell. If it is reached on the
                        // third step, stepsLeft is 3.
                        stepsLeft = (byte) (pathStep + 1);
                        decided = true;
                        break cardSwitch;
                    }
                    break;

                case 7:
                    // findTurnCardTargets reuses the innerIndex field. That is harmless only because
                    // this case runs no innerIndex loop around the call.
                    findTurnCardTargets();
                    break;

                case 8:
                    itemEnabled[currentPlayer] = false;
                    for (innerIndex = 0; innerIndex < MAX_PLAYERS; innerIndex++) {
                        if (players[innerIndex].state == 4 || players[innerIndex].state == 1 || players[innerIndex].state == 2 || players[innerIndex].state == 3)
                            itemEnabled[innerIndex] = false;
                    }
                    break;

                case 9:
                    traceReachable(players[currentPlayer].direction, players[currentPlayer].col, players[currentPlayer].row);
                    pathCol = players[currentPlayer].col;
                    pathRow = players[currentPlayer].row;
                    // Only the first three steps are read, so stepDirections must hold at least three
                    // entries.
                    for (byte pathStep = 0; pathStep < 3; pathStep++) {
                        currentDirection = stepDirections[pathStep];
                        switch (currentDirection) {
                            case 0:
                                pathRow--;
                                break;
                            case 1:
                                pathRow++;
                                break;
                            case 2:
                                pathCol--;
                                break;
                            case 3:
                                pathCol++;
                                break;
                        }
                        byte cell = indexOfCell(pathCol, pathRow);
                        ownerIndex = -2;
                        if (cell != -1)
                            ownerIndex = board.owners[cell];
                        // In effect this disables the player as its own target as soon as one of
                        // its next three cells is unowned.
                        if (ownerIndex != -2 && ownerIndex == -1 && ownerIndex != currentPlayer) {
                            itemEnabled[currentPlayer] = false;
                            break;
                        }
                    }
                    for (byte other = 0; other < MAX_PLAYERS; other++)
                        if (other != currentPlayer) {
                            traceReachable(players[other].direction, players[other].col, players[other].row);
                            pathCol = players[other].col;
                            pathRow = players[other].row;
                            for (byte pathStep = 0; pathStep < 3; pathStep++) {
                                currentDirection = stepDirections[pathStep];
                                switch (currentDirection) {
                                    case 0:
                                        pathRow--;
                                        break;
                                    case 1:
                                        pathRow++;
                                        break;
                                    case 2:
                                        pathCol--;
                                        break;
                                    case 3:
                                        pathCol++;
                                        break;
                                }
                                byte cell = indexOfCell(pathCol, pathRow);

                                ownerIndex = -2;
                                if (cell != -1) {
                                    ownerIndex = board.owners[cell];
                                }
                                // An opponent is ruled out when one of its next three cells is
                                // free or already its own.
                                if (ownerIndex == -1 || ownerIndex == other) {
                                    itemEnabled[other] = false;
                                    break;
                                }
                            }
                        }

                    break;

                case 10:
                    itemEnabled[currentPlayer] = false;
                    for (innerIndex = 0; innerIndex < MAX_PLAYERS; innerIndex++) {
                        if (players[innerIndex].state == 4 || players[innerIndex].state == 1 || players[innerIndex].state == 2 || players[innerIndex].state == 3)
                            itemEnabled[innerIndex] = false;
                    }
                    break;

                case 11:
                    itemEnabled = new boolean[]{false, false, false};
                    ownerIndex = -2;
                    if (cellIndex != -1) {

                        ownerIndex = board.owners[cellIndex];
                    }
                    if (ownerIndex != -2) {
                        if (ownerIndex != -1 && ownerIndex != currentPlayer) {
                            decided = true;
                        }
                    }
                    break;

                case 12:
                    // Every slot starts disabled. An opponent in state 0, 5 or 6 is enabled only
                    // if its path reaches a cell it owns.
                    for (byte other = 0; other < MAX_PLAYERS; other++) {
                        itemEnabled[other] = false;
                        if (other != currentPlayer) {
                            if (players[other].state == 0 ||
                                    players[other].state == 6 || players[other].state == 5) {
                                byte cell;
                                traceReachable(players[other].direction, players[other].col, players[other].row);
                                pathCol = players[other].col;
                                pathRow = players[other].row;
                                for (byte pathStep = 0; pathStep < stepDirections.length; pathStep += 1) {

                                    currentDirection = stepDirections[pathStep];
                                    switch (currentDirection) {
                                        case 0:
                                            pathRow--;
                                            break;
                                        case 1:
                                            pathRow++;
                                            break;
                                        case 2:
                                            pathCol--;
                                            break;
                                        case 3:
                                            pathCol++;
                                            break;
                                    }
                                    cell = indexOfCell(pathCol, pathRow);


                                    ownerIndex = -2;
                                    if (cell != -1) {
                                        ownerIndex = board.owners[cell];
                                    }
                                    if (ownerIndex != -2) {
                                        if (ownerIndex == other) {
                                            itemEnabled[other] = true;
                                            // Steps for the opponent to reach its own cell. It is
                                            // read back into stepsLeft once the target is picked.
                                            stepsToOwnCell[other] = (byte) (pathStep + 1);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    break;
            }
            // These cards only mark targets, so they count as usable when any target remains.
            // Cards 2, 3, 6 and 11 set decided inside their own case.
            switch (actionCodes[step]) {
                case 1:
                case 4:
                case 5:
                case 7:
                case 8:
                case 9:
                case 10:
                case 12:
                    for (loopIndex = 0; loopIndex < MAX_PLAYERS; loopIndex++)
                        if (itemEnabled[loopIndex]) decided = true;
            }


            if (decided) {
                actionIndex = step;
                break;
            }
            step++;
            // Running past the last slot with nothing decided ends the turn's card play.
            if (step >= actionCodes.length) break;

        }
        // enabledCount is the number of enabled targets for the chosen card. The random picks below use it.
        int enabledCount = 0;
        for (loopIndex = 0; loopIndex < itemEnabled.length; loopIndex++) {
            if (itemEnabled[loopIndex]) enabledCount++;
        }
        if (decided) {
            phase = 9;
            switch (actionCodes[actionIndex]) {
                case 1: {
                    int highest = -1;
                    for (loopIndex = 0; loopIndex < MAX_PLAYERS; loopIndex++) {
                        // Picks the richest enabled target. The strict < means the lowest index
                        // wins ties.
                        if (itemEnabled[loopIndex] && highest < players[loopIndex].cash) {
                            highest = players[loopIndex].cash;
                            choice = loopIndex;
                        }
                    }

                    actionState = 10;
                    message = (new StringBuffer()).append(playerNames[currentPlayer]).append("对").append(playerNames[choice]).append("使用查税卡").toString();
                    break;
                }

                case 5: {
                    // The player itself is only a fallback for this card. It is removed from enabledCount,
                    // and any enabled opponent picked at random replaces it.
                    if (itemEnabled[currentPlayer]) {
                        choice = currentPlayer;
                        enabledCount--;
                    }

                    if (enabledCount > 0) {
                        int pick = randomInt(enabledCount);
                        int seen = 0;
                        for (loopIndex = 0; loopIndex < itemEnabled.length; loopIndex++) {
                            if (loopIndex != currentPlayer && itemEnabled[loopIndex]) {
                                // Selects the pick-th enabled opponent in index order.
                                if (seen == pick)
                                    choice = loopIndex;
                                seen++;
                            }
                        }

                    }
                    actionState = 10;
                    if (choice == currentPlayer) {
                        message = (new StringBuffer()).append(playerNames[currentPlayer]).append("对自己使用停留卡").toString();
                        break;
                    }
                    message = (new StringBuffer()).append(playerNames[currentPlayer]).append("对").append(playerNames[choice]).append("使用停留卡").toString();
                    break;
                }

                case 2:
                    actionState = 10;
                    message = (new StringBuffer()).append(playerNames[currentPlayer]).append("使用怪兽卡").toString();
                    break;

                case 3:
                    actionState = 10;
                    message = (new StringBuffer()).append(playerNames[currentPlayer]).append("使用均富卡").toString();
                    break;

                case 4: {
                    int highest = -1;
                    for (loopIndex = 0; loopIndex < itemEnabled.length; loopIndex++) {
                        if (itemEnabled[loopIndex] && highest < players[loopIndex].cash) {
                            highest = players[loopIndex].cash;
                            choice = loopIndex;
                        }
                    }

                    actionState = 10;
                    if (choice == currentPlayer) {
                        message = (new StringBuffer()).append(playerNames[currentPlayer]).append("对自己使用雷劈卡").toString();
                        break;
                    }
                    message = (new StringBuffer()).append(playerNames[currentPlayer]).append("对").append(playerNames[choice]).append("使用雷劈卡").toString();
                    break;
                }

                case 6:
                    actionState = 10;
                    message = (new StringBuffer()).append(playerNames[currentPlayer]).append("使用骰子卡").toString();

                    break;

                case 7: {
                    if (itemEnabled[currentPlayer]) {
                        choice = currentPlayer;
                    } else {
                        // No self target here, so one of the enabledCount enabled players is picked. Since
                        // the card was decided, enabledCount is at least 1.
                        int pick = randomInt(enabledCount);
                        int seen = 0;
                        for (loopIndex = 0; loopIndex < itemEnabled.length; loopIndex++) {
                            if (itemEnabled[loopIndex]) {
                                if (seen == pick)
                                    choice = loopIndex;
                                seen++;
                            }
                        }

                    }
                    actionState = 10;
                    if (currentPlayer == choice) {
                        message = (new StringBuffer()).append(playerNames[currentPlayer]).append("对自己使用转向卡").toString();
                        break;
                    }
                    message = (new StringBuffer()).append(playerNames[currentPlayer]).append("对").append(playerNames[choice]).append("使用转向卡").toString();
                    break;
                }

                case 8: {
                    int highest = -1;
                    for (loopIndex = 0; loopIndex < itemEnabled.length; loopIndex++) {
                        if (itemEnabled[loopIndex] && highest < players[loopIndex].cash) {
                            highest = players[loopIndex].cash;
                            choice = loopIndex;
                        }
                    }
                    actionState = 10;
                    if (currentPlayer == choice) {
                        message = (new StringBuffer()).append(playerNames[currentPlayer]).append("对自己使用陷害卡").toString();
                        break;
                    }
                    message = (new StringBuffer()).append(playerNames[currentPlayer]).append("对").append(playerNames[choice]).append("使用陷害卡").toString();
                    break;
                }

                case 9: {
                    if (itemEnabled[currentPlayer]) {
                        choice = currentPlayer;
                    } else {
                        int pick = randomInt(enabledCount);
                        int seen = 0;
                        for (loopIndex = 0; loopIndex < itemEnabled.length; loopIndex++) {
                            if (itemEnabled[loopIndex]) {
                                if (seen == pick)
                                    choice = loopIndex;
                                seen++;
                            }
                        }

                    }
                    actionState = 10;
                    if (currentPlayer == choice) {
                        message = (new StringBuffer()).append(playerNames[currentPlayer]).append("对自己使用乌龟卡").toString();
                        break;
                    }
                    message = (new StringBuffer()).append(playerNames[currentPlayer]).append("对").append(playerNames[choice]).append("使用乌龟卡").toString();
                    break;
                }

                case 10:
                    actionState = 10;
                    message = (new StringBuffer()).append(playerNames[currentPlayer]).append("对大家使用冬眠卡").toString();
                    break;

                case 11:
                    actionState = 10;
                    message = (new StringBuffer()).append(playerNames[currentPlayer]).append("使用征地卡").toString();
                    break;

                case 12:{
                    int lowest = -1;
                    for (loopIndex = 0; loopIndex < itemEnabled.length; loopIndex++) {
                        // Picks the poorest enabled opponent. Because of >=, a tie goes to the
                        // higher index.
                        if (itemEnabled[loopIndex] && (lowest >= players[loopIndex].cash || lowest == -1)) {
                            lowest = players[loopIndex].cash;
                            choice = loopIndex;
                        }
                    }
                    // Steps to the chosen opponent's own cell, as recorded in stepsToOwnCell.
                    stepsLeft = stepsToOwnCell[choice];
                    actionState = 10;
                    message = (new StringBuffer()).append(playerNames[currentPlayer]).append("对").append(playerNames[choice]).append("使用傀儡卡").toString();
                    break;
                }
            }
            // Card play succeeded: phase 9 shows the message for 25 ticks of timer.
            timer = 25;
            turnCommand = 0;
            return;
        }
        // No held card had a valid use, so play moves on as if no card were held.
        phase = 3;
        turnCommand = 1;



    }

    // Compares the foreign cells next to each player's path before and after turning around.
    private void findTurnCardTargets() {
        byte forwardCount = 0;
        byte backwardCount = 0;
        traceReachable(players[currentPlayer].direction, players[currentPlayer].col, players[currentPlayer].row);

        for (innerIndex = 0; innerIndex < stepDirections.length; innerIndex += 1) {
            // The cursor restarts from the player's own cell on every entry, so each direction in
            // stepDirections is applied to the start cell alone rather than chained along a path as
            // cards 6, 9 and 12 do.
            pathCol = players[currentPlayer].col;
            pathRow = players[currentPlayer].row;
            currentDirection = stepDirections[innerIndex];
            switch (currentDirection) {
                case 0:
                    pathRow--;
                    break;
                case 1:
                    pathRow++;
                    break;
                case 2:
                    pathCol--;

                    break;
                case 3:
                    pathCol++;

                    break;
            }
            byte cell = indexOfCell(pathCol, pathRow);
            ownerIndex = -2;
            if (cell != -1) {
                ownerIndex = board.owners[cell];
            }
            if (ownerIndex != -1 && ownerIndex != -2 && ownerIndex != currentPlayer) {
                forwardCount = (byte) (forwardCount + 1);
            }
        }
        // Traces the reversed heading: 0 and 1 swap, 2 and 3 swap. A heading outside 0..3 matches
        // no case, so stepDirections keeps the forward trace. Both counts then come out equal and the
        // player is disabled.
        switch (players[currentPlayer].direction) {
            case 0:
                traceReachable((byte)1, players[currentPlayer].col, players[currentPlayer].row);
                break;
            case 1:
                traceReachable((byte)0, players[currentPlayer].col, players[currentPlayer].row);

                break;
            case 2:
                traceReachable((byte)3, players[currentPlayer].col, players[currentPlayer].row);

                break;
            case 3:
                traceReachable((byte)2, players[currentPlayer].col, players[currentPlayer].row);

                break;
        }
        for (byte pathStep = 0; pathStep < stepDirections.length; pathStep++) {
            pathCol = players[currentPlayer].col;
            pathRow = players[currentPlayer].row;
            currentDirection = stepDirections[pathStep];
            switch (currentDirection) {
                case 0:
                    pathRow--;
                    break;
                case 1:
                    pathRow++;
                    break;
                case 2:
                    pathCol--;
                    break;
                case 3:
                    pathCol++;
                    break;
            }
            byte cell = indexOfCell(pathCol, pathRow);
            ownerIndex = -2;
            if (cell != -1) {
                ownerIndex = board.owners[cell];
            }
            if (ownerIndex != -1 && ownerIndex != -2 && ownerIndex != currentPlayer) {
                backwardCount = (byte) (backwardCount + 1);
            }
        }
        // The player stays its own target only when facing back meets strictly fewer foreign
        // cells. A tie counts as no gain.
        if (backwardCount >= forwardCount) itemEnabled[currentPlayer] = false;

        for (byte other = 0; other < MAX_PLAYERS; other++) {
            forwardCount = 0;
            backwardCount = 0;
            if (other != currentPlayer) {

                // Only opponents in state 0, 5 or 6 are weighed. Any other state rules them out.
                if (players[other].state == 0 || players[other].state == 6 || players[other].state == 5) {


                    traceReachable(players[other].direction, players[other].col, players[other].row);
                    for (innerIndex = 0;
                         innerIndex < stepDirections.length; innerIndex += 1) {
                        pathCol = players[other].col;
                        pathRow = players[other].row;
                        currentDirection = stepDirections[innerIndex];

                        switch (currentDirection) {
                            case 0:
                                pathRow--;
                                break;
                            case 1:
                                pathRow++;
                                break;
                            case 2:
                                pathCol--;

                                break;
                            case 3:
                                pathCol++;

                                break;
                        }
                        byte cell = indexOfCell(pathCol, pathRow);
                        ownerIndex = -2;
                        if (cell != -1) {
                            ownerIndex = board.owners[cell];
                        }
                        // Ownership is measured against the acting player, not the traced player, so cells that it
                        // itself owns count here as well.
                        if (ownerIndex != -1 && ownerIndex != -2 && ownerIndex != currentPlayer) {
                            forwardCount = (byte) (forwardCount + 1);
                        }
                    }
                    switch (players[other].direction) {
                        case 0:
                            traceReachable((byte)1, players[other].col, players[other].row);
                            break;
                        case 1:
                            traceReachable((byte)0, players[other].col, players[other].row);

                            break;
                        case 2:
                            traceReachable((byte)3, players[other].col, players[other].row);

                            break;
                        case 3:
                            traceReachable((byte)2, players[other].col, players[other].row);

                            break;
                    }
                    for (byte pathStep = 0; pathStep < stepDirections.length; pathStep++) {
                        pathCol = players[other].col;
                        pathRow = players[other].row;
                        currentDirection = stepDirections[pathStep];
                        switch (currentDirection) {
                            case 0:
                                pathRow--;
                                break;
                            case 1:
                                pathRow++;
                                break;
                            case 2:
                                pathCol--;
                                break;
                            case 3:
                                pathCol++;
                                break;
                        }
                        byte cell = indexOfCell(pathCol, pathRow);
                        ownerIndex = -2;
                        if (cell != -1) {
                            ownerIndex = board.owners[cell];
                        }
                        if (ownerIndex != -1 && ownerIndex != -2 && ownerIndex != currentPlayer) {
                            backwardCount = (byte) (backwardCount + 1);
                        }
                    }

                    // The opponent stays a target only when its reversed direction meets strictly
                    // fewer cells not owned by the acting player.
                    if (backwardCount >= forwardCount) itemEnabled[other] = false;
                } else {itemEnabled[other] = false;}


            }
        }
    }

    // Key codes: -6/-5/53 confirm, -7 back, -1/-2 up/down, -3/-4 left/right
    private void handleLandingDialogKey() {
        // dialogType selects the popup family: 1 is a two-choice menu, 2 is the bank, 3 is rent
        // payment, 4 is a plain notice. Back (-7) in most states sets phase 7 to leave the popup
        // without acting.
        switch (dialogType) {
            case 1:
                switch (actionType) {
                    case 1:
                        switch (keyCode) {
                            case -7:
                                phase = 7;
                                break;
                            case -6:
                            case -5:
                            case 53:
                                confirmPending = true;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (keyCode) {
                            case -7:
                                phase = 7;
                                break;
                            case -6:
                            case -5:
                            case 53:
                                confirmPending = true;
                                break;
                            case -2:
                                switch (choice) {
                                    case 0:
                                        // Moving down to the second entry is allowed only when
                                        // itemEnabled[1] is set, so a disabled entry can never be
                                        // selected.
                                        if (itemEnabled[1]) {
                                            choice = 1;
                                        }
                                        break;
                                    case 1:
                                        choice = 1;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case -1:
                                switch (choice) {
                                    case 0:
                                        choice = 0;
                                        break;
                                    case 1:
                                        choice = 0;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;

            case 2:
                switch (dialogStep) {
                    case 1:
                        switch (keyCode) {
                            case -7:
                                phase = 7;
                                break;
                            case -6:
                            case -5:
                            case 53:
                                confirmPending = true;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (keyCode) {
                            case -7:
                                phase = 7;
                                break;
                            case -6:
                            case -5:
                            case 53:
                                confirmPending = true;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        switch (keyCode) {
                            case -7:
                                phase = 7;
                                break;
                            case -6:
                            case -5:
                            case 53:
                                confirmPending = true;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        switch (keyCode) {
                            case -7:
                                phase = 7;
                                break;
                            case -6:
                            case -5:
                            case 53:
                                confirmPending = true;
                                break;
                            case -2:
                                // Down skips disabled entries and stops at the next enabled one.
                                // If none is enabled below, choice stays where it is.
                                for (byte idx = (byte) (choice + 1); idx < itemEnabled.length; idx++) {
                                    if (itemEnabled[idx]) {
                                        choice = idx;
                                        break;
                                    }
                                }
                                break;
                            case -1:
                                // Up searches toward index 0 the same way, so choice only ever
                                // lands on an enabled entry.
                                for (byte idx = (byte) (choice - 1); idx >= 0; idx--) {
                                    if (itemEnabled[idx]) {
                                        choice = idx;
                                        break;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        switch (keyCode) {
                            case -7:
                                phase = 7;
                                waitFrames = 5;
                                break;
                            case -6:
                            case -5:
                            case 53:
                                // Confirming the bank menu moves to the amount-entry state. The
                                // cursor starts on digit 0 and splitDigits runs before any digit
                                // is edited.
                                dialogStep = 6;
                                digitIndex = 0;
                                splitDigits();
                                break;
                            case -2:
                                choice = 2;
                                break;
                            case -1:
                                choice = 1;
                                break;
                            default:
                                break;
                        }
                        break;
                    // bank deposit/withdraw amount entry
                    case 6:
                        switch (keyCode) {
                            case -7:
                                // Back from amount entry returns to the bank menu and resets
                                // choice to 1 (deposit).
                                dialogStep = 5;
                                choice = 1;
                                break;
                            case -6:
                            case -5:
                            case 53: {
                                dialogStep = 8;
                                message = playerNames[currentPlayer];
                                // In this state choice 1 means deposit and any other value means
                                // withdraw.
                                if (choice == 1) {
                                    message += "存入了现金";
                                } else {
                                    message += "取出了现金";
                                }
                                int value = joinDigits(amountDigits[digitIndex]);
                                message += String.valueOf(value);
                                menuItems = null;
                                if (choice == 1) { // deposit
                                    // Deposit and withdraw move the same value between cash and
                                    // bankBalance, so their sum is unchanged. For example,
                                    // depositing 300 with cash 1000 and bank 200 gives cash 700
                                    // and bank 500, still 1200 in total.
                                    bankBalance += value;
                                    cash -= value;
                                } else { // withdraw
                                    bankBalance -= value;
                                    cash += value;
                                }
                                // The local copies are written back to the player on every
                                // transfer. Without this, the player record would keep the old
                                // figures.
                                players[currentPlayer].bankBalance = bankBalance;
                                players[currentPlayer].cash = cash;
                                break;
                            }
                            case -4:
                                // The digit cursor is clamped to 0..5, which allows six digit
                                // positions. Left and right stop at the ends instead of wrapping.
                                if (digitIndex > 0) {
                                    digitIndex--;
                                }
                                break;
                            case -3:
                                if (digitIndex < 5) {
                                    digitIndex++;
                                }
                                break;
                            case -2: {
                                byte next = (byte) (amountDigits[digitIndex] - 1);
                                // Digits wrap, so 0 minus one becomes 9. The new digit is kept
                                // only if the amount joinDigits builds with it stays within cash
                                // for a deposit, or within bankBalance for a withdrawal. Otherwise
                                // the key press is ignored.
                                if (next < 0) next = 9;
                                int value = joinDigits(next);
                                if (choice == 1) {
                                    if (value <= cash) amountDigits[digitIndex] = next;
                                } else {
                                    if (value <= bankBalance) amountDigits[digitIndex] = next;
                                }
                                break;
                            }
                            case -1: {
                                byte next = (byte) (amountDigits[digitIndex] + 1);
                                // The same limit applies going up, and 9 plus one wraps to 0.
                                if (next >= 10) next = 0;
                                int value = joinDigits(next);
                                if (choice == 1) {
                                    if (value <= cash) amountDigits[digitIndex] = next;
                                } else {
                                    if (value <= bankBalance) amountDigits[digitIndex] = next;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    case 8:
                        switch (keyCode) {
                            case -6:
                            case -5:
                            case 53:
                                phase = 7;
                                // waitFrames 5 is set together with phase 7 whenever a bank or
                                // rent popup finishes.
                                waitFrames = 5;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;

            // rent payment popups
            case 3:
                if (keyCode == -5 || keyCode == -6 || keyCode == 53) {
                    switch (eventType) {
                        case 1: {
                            int amt = amount;
                            phase = 7;
                            // If cash covers the rent, it is paid directly. Otherwise cash drops
                            // to 0 and twice the shortfall comes off the deposit, with no lower
                            // limit, so the deposit can go negative. The owner receives the rent
                            // plus the shortfall. For example, rent 500 with cash 200 gives a
                            // shortfall of 300: the deposit loses 600 and the owner gets 800.
                            if (cash >= amount) {
                                cash -= amount;
                            } else { // shortfall is taken twice from the bank deposit
                                bankBalance -= (amount - cash) * 2;
                                amt += (amount - cash);
                                cash = 0;
                                players[currentPlayer].bankBalance = bankBalance;
                            }
                            players[currentPlayer].cash = cash;
                            players[ownerIndex].cash += amt;
                            break;
                        }
                        case 2:
                            // The payer's cash falls by 1.5 times the amount and their deposit
                            // rises by the amount. The owner's deposit rises by half. For amount
                            // 101, cash loses 151 (integer division), the deposit gains 101 and
                            // the owner gains 50.
                            cash -= amount * 3 / 2;
                            bankBalance += amount;
                            players[currentPlayer].cash = cash;
                            players[currentPlayer].bankBalance = bankBalance;
                            players[ownerIndex].bankBalance += (amount >> 1);
                            phase = 7;
                            waitFrames = 5;
                            break;
                        case 3:
                            // This case pays nothing yet. It switches to eventType 4 and sets the
                            // message, so the payment happens on the next confirm.
                            eventType = 4;
                            message = "支付" + playerNames[ownerIndex] + "现金" + String.valueOf(amount);
                            break;
                        case 4: {
                            // The payer is first put into status 2 for STATE_TURNS turns.
                            players[currentPlayer].state = 2;
                            players[currentPlayer].turnsLeft = STATE_TURNS;
                            int amt = amount;
                            if (cash >= amount) {
                                cash -= amount;
                            } else {
                                // The shortfall rule differs from eventType 1 in what the owner
                                // receives. For rent 500 with cash 200, the deposit still loses
                                // 600, but the owner gets 500 + (500 - 400) = 600.
                                bankBalance -= (amount - cash) * 2;
                                amt += (amount - cash * 2);
                                cash = 0;
                                players[currentPlayer].bankBalance = bankBalance;
                            }
                            players[currentPlayer].cash = cash;
                            players[ownerIndex].cash += amt;
                            phase = 7;
                            waitFrames = 5;
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;

            case 4:
                if (keyCode == -5 || keyCode == -6 || keyCode == 53) {
                    phase = 7;
                    waitFrames = 5;
                    // Closing the notice also sets timer to 25.
                    timer = 25;
                }
                break;
            default:
                break;
        }
    }

    private void dispatchAction() {
        // actionState picks the handler for the current item step. States 1 and 2 are menu and
        // target selection, 5 and 8 wait for a confirm key, 6 confirms a board target, 9 is the
        // teleport step, and 10 applies the chosen effect.
        switch (actionState) {
            case 1:
                handleCardListKey();
                return;
            case 2:
                handleTargetSelect();
                return;
            case 4:
                removeUsedCard();
                // Before this state-4 status change is applied to the chosen player,
                // removeUsedCard runs.
                players[choice].state = 6;
                players[choice].turnsLeft = STATE_TURNS;
                phase = 3;
                turnCommand = 1;
                return;
            case 5:
                if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
                    finishCardUse();
                }
                break;
            case 6:
                confirmAction();
                return;
            case 7:
                if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
                    menuItems = null;
                    message = null;
                    actionCodes = null;
                    phase = 3;
                    turnCommand = 1;
                }
                break;
            case 8:
                if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
                    confirmCardUse();
                }
                break;
            case 9:
                handleStepCountKey();
                break;
            case 10:
                if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
                    applyComputerCard();
                }
                break;
            default:
                break;
        }
    }

    private void applyComputerCard() {
        // actionCodes[actionIndex] is the item being used, and choice is its target player. Each
        // branch hands back to phase 3 with turnCommand 1, except codes 5 (self), 6, 8 (self) and 12,
        // which continue the turn differently.
        switch (actionCodes[actionIndex]) {
            case 1: // 征收目标20%现金
                // 20% of the target's cash goes to the current player, and the target keeps 80%,
                // each rounded down separately. With 999 cash, 199 moves over and the target keeps
                // 799, so one unit disappears.
                players[currentPlayer].cash += players[choice].cash * 20 / 100;
                // The current player's cash changed, so the local cash copy has to be refreshed
                // too.
                cash = players[currentPlayer].cash;
                players[choice].cash = players[choice].cash * 80 / 100;
                phase = 3;
                turnCommand = 1;
                removeUsedCard();
                break;
            case 2: // 拆除地块
                cellCol = board.cellCols[cellIndex];
                cellRow = board.cellRows[cellIndex];
                // A demolished tile returns to its unowned state: grid value 0, owner -1, level 0.
                tileGrid[cellRow][cellCol] = 0;
                board.owners[cellIndex] = -1;
                board.buildingTypes[cellIndex] = 0;
                phase = 3;
                turnCommand = 1;
                drawMapBackground();
                removeUsedCard();
                break;
            case 3: // 平分现金
                int sum = 0;
                byte activeCount = 0;
                // Only players still in the game take part in the equal split. The sum is divided
                // by their count with integer division, so any remainder is lost. For example,
                // 100, 50 and 0 shared by three gives 50 each.
                for (loopIndex = 0; loopIndex < MAX_PLAYERS; loopIndex++) {
                    if (itemEnabled[loopIndex]) {
                        sum += players[loopIndex].cash;
                        activeCount++;
                    }
                }
                for (loopIndex = 0; loopIndex < MAX_PLAYERS; loopIndex++) {
                    if (itemEnabled[loopIndex]) {
                        players[loopIndex].cash = sum / activeCount;
                    }
                    cash = players[currentPlayer].cash;
                }
                phase = 3;
                turnCommand = 1;
                removeUsedCard();
                break;
            case 4:
                players[choice].state = 1;
                players[choice].turnsLeft = STATE_TURNS;
                phase = 3;
                turnCommand = 1;
                removeUsedCard();
                break;
            case 5:
                // Used on oneself, this code runs the tile event straight away. On another player
                // it sets status 5 instead.
                if (choice == currentPlayer) {
                    processTileEvent();
                } else {
                    players[choice].state = 5;
                    phase = 3;
                    turnCommand = 1;
                }
                removeUsedCard();
                break;
            case 6:
                removeUsedCard();
                // Both this code and code 12 rebuild the path and set rollRound 2 before
                // updateDiceRoll. This lets the turn continue as movement rather than returning to
                // the card phase.
                buildPath();
                waitFrames = 0;
                rollRound = 2;
                updateDiceRoll();
                menuItems = null;
                message = null;
                break;
            case 7: // 变换外观
                removeUsedCard();
                // Appearances come in pairs, 0↔1 and 2↔3. Any other value is left unchanged. The
                // sprite is updated afterwards so it matches the player record.
                switch (players[choice].direction) {
                    case 0:
                        players[choice].direction = 1;
                        break;
                    case 1:
                        players[choice].direction = 0;
                        break;
                    case 2:
                        players[choice].direction = 3;
                        break;
                    case 3:
                        players[choice].direction = 2;
                        break;
                }
                playerSprites[choice].setAnimation(players[choice].direction);
                phase = 3;
                turnCommand = 1;
                break;
            case 8:
                removeUsedCard();
                players[choice].state = 3;
                players[choice].turnsLeft = STATE_TURNS;
                // Used on oneself, one turn of the status is spent immediately, and the turn moves
                // to phase 7 with turnCommand 0 instead of phase 3.
                if (choice == currentPlayer) {
                    players[choice].turnsLeft--;
                    phase = 7;
                    turnCommand = 0;
                } else {
                    phase = 3;
                    turnCommand = 1;
                }
                break;
            case 9:
                removeUsedCard();
                players[choice].state = 6;
                players[choice].turnsLeft = STATE_TURNS;
                phase = 3;
                turnCommand = 1;
                break;
            case 10: // 作用于所有在场玩家
                removeUsedCard();
                for (loopIndex = 0; loopIndex < MAX_PLAYERS; loopIndex++) {
                    if (itemEnabled[loopIndex]) {
                        players[loopIndex].state = 7;
                        players[loopIndex].turnsLeft = STATE_TURNS;
                    }
                }
                phase = 3;
                turnCommand = 1;
                break;
            case 11: // 占领地块
                removeUsedCard();
                cellCol = board.cellCols[cellIndex];
                cellRow = board.cellRows[cellIndex];
                // The grid stores owner + 1, so 1..3 stand for players 0..2 and 0 means unowned. A
                // currentPlayer outside 0..2 leaves the grid cell unchanged, but board.owners is
                // still set.
                if (currentPlayer == 0) {
                    tileGrid[cellRow][cellCol] = 1;
                } else if (currentPlayer == 1) {
                    tileGrid[cellRow][cellCol] = 2;
                } else if (currentPlayer == 2) {
                    tileGrid[cellRow][cellCol] = 3;
                }
                drawMapBackground();
                board.owners[cellIndex] = currentPlayer;
                phase = 3;
                turnCommand = 1;
                break;
            case 12: // 瞬移到目标玩家所在格
                removeUsedCard();
                col = players[choice].col;
                curRow = players[choice].row;
                // The camera is centred so the target's cell is drawn at screen point (68, 100).
                // Every sprite is then placed 10 pixels right of and 4 pixels below its own cell.
                offsetX = 68 - cellOffsetX[players[choice].row][players[choice].col];
                offsetY = 100 - cellOffsetY[players[choice].row][players[choice].col];
                drawMapBackground();
                for (loopIndex = 0; loopIndex < MAX_PLAYERS; loopIndex++) {
                    players[loopIndex].screenX = offsetX + cellOffsetX[players[loopIndex].row][players[loopIndex].col] + 10;
                    players[loopIndex].screenY = offsetY
                            + cellOffsetY[players[loopIndex].row][players[loopIndex].col] + 4;
                }
                // The previous player is kept in puppeteer before control passes to the chosen
                // player.
                puppeteer = currentPlayer;
                currentPlayer = choice;
                buildPath();
                waitFrames = 0;
                rollRound = 2;
                updateDiceRoll();
                break;
            default:
                break;
        }
    }

    private void confirmAction() {
        if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
            // A negative cellIndex means no tile is selected, so the board arrays are not read
            // here.
            if (cellIndex >= 0) {
                cellCol = board.cellCols[cellIndex];
                cellRow = board.cellRows[cellIndex];
            }
            // These effects mirror codes 11, 2, 10 and 3 in applyComputerCard. Unlike there, the local
            // cash is refreshed from the current player after the split.
            if (actionCodes[actionIndex] == 11) {
                cellCol = board.cellCols[cellIndex];
                cellRow = board.cellRows[cellIndex];
                if (currentPlayer == 0) {
                    tileGrid[cellRow][cellCol] = 1;
                } else if (currentPlayer == 1) {
                    tileGrid[cellRow][cellCol] = 2;
                } else if (currentPlayer == 2) {
                    tileGrid[cellRow][cellCol] = 3;
                }
                board.owners[cellIndex] = currentPlayer;
                drawMapBackground();
            } else if (actionCodes[actionIndex] == 2) {
                tileGrid[cellRow][cellCol] = 0;
                board.owners[cellIndex] = -1;
                board.buildingTypes[cellIndex] = 0;
                drawMapBackground();
            } else if (actionCodes[actionIndex] == 10) {
                for (loopIndex = 0; loopIndex < MAX_PLAYERS; loopIndex++) {
                    if (itemEnabled[loopIndex]) {
                        players[loopIndex].state = 7;
                        players[loopIndex].turnsLeft = STATE_TURNS;
                    }
                }
            } else if (actionCodes[actionIndex] == 3) {
                int sum = 0;
                byte activeCount = 0;
                for (loopIndex = 0; loopIndex < MAX_PLAYERS; loopIndex++) {
                    if (itemEnabled[loopIndex]) {
                        sum += players[loopIndex].cash;
                        activeCount++;
                    }
                }
                for (loopIndex = 0; loopIndex < MAX_PLAYERS; loopIndex++) {
                    if (itemEnabled[loopIndex]) {
                        players[loopIndex].cash = sum / activeCount;
                    }
                }
                cash = players[currentPlayer].cash;
            }
            removeUsedCard();
            phase = 3;
            turnCommand = 1;
        } else if (keyCode == -7) {
            // Cancelling discards the item's message, menu and code list and returns to the card
            // phase without applying anything.
            menuItems = null;
            message = null;
            actionCodes = null;
            phase = 3;
            turnCommand = 1;
        }
    }

    private void confirmCardUse() {
        // For these codes only the event text is prepared here. The effect itself is applied
        // later, when applyComputerCard runs from state 10.
        if (actionCodes[actionIndex] == 6
                || actionCodes[actionIndex] == 12
                || actionCodes[actionIndex] == 5
                || actionCodes[actionIndex] == 9
                || actionCodes[actionIndex] == 1) {
            actionState = 5;
            showEventText();
        } else if (actionCodes[actionIndex] == 7) { // 变换外观
            // Codes 7, 8 and 4 take effect here, before their event text is shown. They follow the
            // same rules as in applyComputerCard.
            switch (players[choice].direction) {
                case 0:
                    players[choice].direction = 1;
                    break;
                case 1:
                    players[choice].direction = 0;
                    break;
                case 2:
                    players[choice].direction = 3;
                    break;
                case 3:
                    players[choice].direction = 2;
                    break;
            }
            playerSprites[choice].setAnimation(players[choice].direction);
            actionState = 5;
            showEventText();
        } else if (actionCodes[actionIndex] == 8) {
            players[choice].state = 3;
            players[choice].turnsLeft = STATE_TURNS;
            actionState = 5;
            showEventText();
        } else if (actionCodes[actionIndex] == 4) {
            players[choice].state = 1;
            players[choice].turnsLeft = STATE_TURNS;
            actionState = 5;
            showEventText();
        }
    }

    private void handleTargetSelect() {
        if (keyCode == -2) {
            // Target selection moves through players 0..MAX_PLAYERS-1 and skips those whose
            // itemEnabled entry is false.
            for (byte idx = (byte) (choice + 1); idx < MAX_PLAYERS; idx++) {
                if (itemEnabled[idx]) {
                    choice = idx;
                    break;
                }
            }
        } else if (keyCode == -1) {
            for (byte idx = (byte) (choice - 1); idx >= 0; idx--) {
                if (itemEnabled[idx]) {
                    choice = idx;
                    break;
                }
            }
        } else if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
            // 镜头移到选中的玩家
            col = players[choice].col;
            curRow = players[choice].row;
            offsetX = 68 - cellOffsetX[players[choice].row][players[choice].col];
            offsetY = 100 - cellOffsetY[players[choice].row][players[choice].col];
            drawMapBackground();
            for (loopIndex = 0; loopIndex < MAX_PLAYERS; loopIndex++) {
                players[loopIndex].screenX = offsetX + cellOffsetX[players[loopIndex].row][players[loopIndex].col] + 10;
                players[loopIndex].screenY = offsetY
                        + cellOffsetY[players[loopIndex].row][players[loopIndex].col] + 4;
            }
            // Teleport goes to state 9 with diceFace 1. The other targeted codes wait in state
            // 8 for a confirm key.
            if (actionCodes[actionIndex] == 12) {
                // 瞬移
                actionState = 9;
                diceFace = 1;
            } else if (actionCodes[actionIndex] == 5) {
                actionState = 8;
                // actionNames is indexed by code - 1, because item codes start at 1.
                message = "对" + playerNames[choice] + "用" + actionNames[actionCodes[actionIndex] - 1];
            } else if (actionCodes[actionIndex] == 7) {
                actionState = 8;
                message = "对" + playerNames[choice] + "用" + actionNames[actionCodes[actionIndex] - 1];
            } else if (actionCodes[actionIndex] == 9) {
                actionState = 8;
                message = "对" + playerNames[choice] + "用" + actionNames[actionCodes[actionIndex] - 1];
            } else if (actionCodes[actionIndex] == 8) {
                actionState = 8;
                message = "对" + playerNames[choice] + "用" + actionNames[actionCodes[actionIndex] - 1];
            } else if (actionCodes[actionIndex] == 1) {
                actionState = 8;
                message = "对" + playerNames[choice] + "用" + actionNames[actionCodes[actionIndex] - 1];
            } else if (actionCodes[actionIndex] == 4) {
                actionState = 8;
                message = "对" + playerNames[choice] + "用" + actionNames[actionCodes[actionIndex] - 1];
            }
        } else if (keyCode == -7) {
            menuItems = null;
            // Back returns to the item menu with the cursor reset to the first item.
            actionState = 1;
            actionIndex = 0;
        }
    }

    /**
     * Input while a quantity is being chosen. Up and down cycle diceFace through 1..6 with
     * wraparound (1 goes to 6, 6 goes to 1), and confirm builds the confirmation message.
     */
    private void handleStepCountKey() {
        if (keyCode == -2) {
            //上道具 轮询
            rollRound = 12;
            if (diceFace > 1) {
                diceFace--;

            } else {
                diceFace = 6;
            }
        } else if (keyCode == -1) {
            //下道具 轮询
            rollRound = 12;
            if (diceFace < 6) {
                diceFace++;

            } else {
                diceFace = 1;
            }
        } else if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
            //确定
            message = playerNames[currentPlayer];
            if (actionCodes[actionIndex] == 6) {
                message = message + "使用骰子卡";
            } else if (actionCodes[actionIndex] == 12) {
                message = message + "对" + playerNames[choice] + "使用傀儡卡";
            }
            //询问是否确定
            actionState = 8;
        } else if (keyCode == -7) {
            //退出
            if (actionCodes[actionIndex] == 12) {
                actionState = 2;
                col = players[currentPlayer].col;
                curRow = players[currentPlayer].row;
                offsetX = 68 - cellOffsetX[players[currentPlayer].row][players[currentPlayer].col];
                offsetY = 100 - cellOffsetY[players[currentPlayer].row][players[currentPlayer].col];
                drawMapBackground();
                loopIndex = 0;
                while (loopIndex < MAX_PLAYERS) {
                    players[loopIndex].screenX = offsetX + cellOffsetX[players[loopIndex].row][players[loopIndex].col] + 10;
                    players[loopIndex].screenY = offsetY + cellOffsetY[players[loopIndex].row][players[loopIndex].col] + 4;
                    loopIndex++;
                }
                return;
            }
            if (actionCodes[actionIndex] == 6) {
                actionState = 1;
                actionIndex = 0;
            }
        }
    }

    /**
     * Applies the confirmed card. Every branch removes the card from the hand, and most reset the
     * view and return to phase 3.
     */
    private void finishCardUse() {
        if (actionCodes[actionIndex] == 6) {
            removeUsedCard();
            // The value picked with up/down (1..6) becomes the number of steps for buildPath.
            stepsLeft = diceFace;
            buildPath();
            waitFrames = 0;
            rollRound = 2;
            updateDiceRoll();
            menuItems = null;
            message = null;
            actionCodes = null;
            return;
        }
        if (actionCodes[actionIndex] == 12) {
            // Runs before currentPlayer is switched, so the puppet card is taken from the user's
            // hand, not the target's.
            removeUsedCard();
            // Remembers the player who used the card before control passes to the chosen target;
            // cash and bankBalance are then reloaded so they follow the new current player.
            puppeteer = currentPlayer;
            currentPlayer = choice;
            stepsLeft = diceFace;
            buildPath();
            waitFrames = 0;
            rollRound = 2;
            cash = players[currentPlayer].cash;
            bankBalance = players[currentPlayer].bankBalance;
            updateDiceRoll();
            menuItems = null;
            message = null;
            actionCodes = null;
            return;
        }

        if (actionCodes[actionIndex] == 5) {

            // A card aimed at another player puts that player in state 5. Aimed at oneself, it
            // triggers the event of the current tile instead.
            if (choice != currentPlayer) {
                players[choice].state = 5;
                phase = 3;
                turnCommand = 1;

                col = players[currentPlayer].col;
                curRow = players[currentPlayer].row;
                // Centres the view on the current player's cell at screen point (68,100). With
                // cellOffsetX 120, offsetX is -52, and that player's sprite lands at x = -52 + 120
                // + 10 = 78.
                offsetX = 68 - cellOffsetX[players[currentPlayer].row][players[currentPlayer].col];
                offsetY = 100 - cellOffsetY[players[currentPlayer].row][players[currentPlayer].col];

                drawMapBackground();
                loopIndex = 0;
                // Assumes exactly three players, indexed 0..2, matching playerNames and the
                // three-name target menu.
                while (loopIndex < MAX_PLAYERS) {
                    players[loopIndex].screenX = offsetX + cellOffsetX[players[loopIndex].row][players[loopIndex].col] + 10;
                    players[loopIndex].screenY = offsetY + cellOffsetY[players[loopIndex].row][players[loopIndex].col] + 4;
                    loopIndex++;
                }
            } else {
                processTileEvent();
            }
            removeUsedCard();
            return;
        }
        if (actionCodes[actionIndex] == 7) {
            phase = 3;
            turnCommand = 1;

            col = players[currentPlayer].col;
            curRow = players[currentPlayer].row;
            offsetX = 68 - cellOffsetX[players[currentPlayer].row][players[currentPlayer].col];
            offsetY = 100 - cellOffsetY[players[currentPlayer].row][players[currentPlayer].col];

            drawMapBackground();
            loopIndex = 0;
            while (loopIndex < MAX_PLAYERS) {
                players[loopIndex].screenX = offsetX + cellOffsetX[players[loopIndex].row][players[loopIndex].col] + 10;
                players[loopIndex].screenY = offsetY + cellOffsetY[players[loopIndex].row][players[loopIndex].col] + 4;
                loopIndex++;
            }
            removeUsedCard();
            menuItems = null;
            message = null;
            actionCodes = null;
            return;
        }

        if (actionCodes[actionIndex] == 9) {
            removeUsedCard();
            //目标进入状态6，持续3
            players[choice].state = 6;
            players[choice].turnsLeft = STATE_TURNS;

            col = players[currentPlayer].col;
            curRow = players[currentPlayer].row;
            offsetX = 68 - cellOffsetX[players[currentPlayer].row][players[currentPlayer].col];
            offsetY = 100 - cellOffsetY[players[currentPlayer].row][players[currentPlayer].col];

            drawMapBackground();
            loopIndex = 0;
            while (loopIndex < MAX_PLAYERS) {
                players[loopIndex].screenX = offsetX + cellOffsetX[players[loopIndex].row][players[loopIndex].col] + 10;
                players[loopIndex].screenY = offsetY + cellOffsetY[players[loopIndex].row][players[loopIndex].col] + 4;
                loopIndex++;
            }
            phase = 3;
            turnCommand = 1;
            return;
        }

        if (actionCodes[actionIndex] == 8 || actionCodes[actionIndex] == 4) {
            removeUsedCard();
            col = players[currentPlayer].col;
            curRow = players[currentPlayer].row;
            offsetX = 68 - cellOffsetX[players[currentPlayer].row][players[currentPlayer].col];
            offsetY = 100 - cellOffsetY[players[currentPlayer].row][players[currentPlayer].col];

            drawMapBackground();
            loopIndex = 0;
            while (loopIndex < MAX_PLAYERS) {
                players[loopIndex].screenX = offsetX + cellOffsetX[players[loopIndex].row][players[loopIndex].col] + 10;
                players[loopIndex].screenY = offsetY + cellOffsetY[players[loopIndex].row][players[loopIndex].col] + 4;
                loopIndex++;
            }
            // Players in state 1 or 3 go to phase 7 instead of ending the card turn.
            if (players[currentPlayer].state == 1 || players[currentPlayer].state == 3) {
                phase = 7;
            } else {
                phase = 3;
                turnCommand = 1;
            }
            menuItems = null;
            message = null;
            actionCodes = null;
            return;
        }

        if (actionCodes[actionIndex] == 1) {
            //拿走目标现金的20%
            players[currentPlayer].cash += players[choice].cash * 20 / 100;
            cash = players[currentPlayer].cash;
            //目标只剩80%
            players[choice].cash = players[choice].cash * 80 / 100;

            removeUsedCard();
            col = players[currentPlayer].col;
            curRow = players[currentPlayer].row;
            offsetX = 68 - cellOffsetX[players[currentPlayer].row][players[currentPlayer].col];
            offsetY = 100 - cellOffsetY[players[currentPlayer].row][players[currentPlayer].col];

            drawMapBackground();
            loopIndex = 0;
            while (loopIndex < MAX_PLAYERS) {
                players[loopIndex].screenX = offsetX + cellOffsetX[players[loopIndex].row][players[loopIndex].col] + 10;
                players[loopIndex].screenY = offsetY + cellOffsetY[players[loopIndex].row][players[loopIndex].col] + 4;
                loopIndex++;
            }
            phase = 3;
            turnCommand = 1;
            menuItems = null;
            message = null;
            actionCodes = null;
            return;

        }
    }

    /**
     * Card list input. Left and right move actionIndex within 0..length-1 without wrapping. Exit
     * drops the card menu, and confirm prepares the target list for the selected card.
     */
    private void handleCardListKey() {
        if (keyCode == -3) {// 左键
            if (actionIndex > 0) {
                actionIndex--;
            }
            return;
        }
        if (keyCode == -4) {// 右键
            if (actionIndex < actionCodes.length - 1) {
                actionIndex++;
            }
            return;
        }

        if (keyCode != -6 && keyCode != -5 && keyCode != 53) {
            if (keyCode == -7) {
                menuItems = null;
                message = null;
                actionCodes = null;
                phase = 3;
                turnCommand = 1;
            }
            return;
        }

        // Every card starts with itself as the default target and all three players selectable.
        // Players in states 1-4 are then disabled.
        choice = currentPlayer;
        menuItems = new String[]{"孙小美", "钱夫人", "阿土仔"};
        itemEnabled = new boolean[]{true, true, true};
        // A code not listed here leaves actionState unchanged while menuItems and itemEnabled
        // stay allocated.
        switch (actionCodes[actionIndex]) {
            case 1: {
                loopIndex = 0;
                while (loopIndex < MAX_PLAYERS) {
                    if (loopIndex == currentPlayer || players[loopIndex].state == 4 || players[loopIndex].state == 1 || players[loopIndex].state == 2
                            || players[loopIndex].state == 3) {
                        itemEnabled[loopIndex] = false;
                    }
                    loopIndex++;
                }
                //看是否还有可用的目标
                message = "没有使用的对象";
                actionState = 7;
                loopIndex = 0;
                while (loopIndex < MAX_PLAYERS) {
                    if (itemEnabled[loopIndex]) {
                        actionState = 2;
                        choice = loopIndex;
                        break;
                    }
                    loopIndex++;
                }
                return;
            }
            case 2:
                // -2 marks "no cell" (cellIndex -1). An owner of -1 means an unowned cell, which
                // releaseOwnedLots also writes.
                ownerIndex = -2;
                if (cellIndex != -1) {
                    ownerIndex = board.owners[cellIndex];
                }

                if (ownerIndex == -2 || ownerIndex == -1) {
                    //不能使用
                    message = "不能使用怪兽卡";
                    actionState = 7;
                    return;
                }

                message = "是否使用怪兽卡";
                actionState = 6;
                return;
            case 3: {

                // Disabled first so that self does not count as a valid target. It is re-enabled
                // only when some other player qualifies, so the card is usable only when at least
                // one other player is a target.
                itemEnabled[currentPlayer] = false;

                loopIndex = 0;
                while (loopIndex < MAX_PLAYERS) {
                    if (loopIndex == currentPlayer || (players[loopIndex].state == 4) ||
                            players[loopIndex].state == 1 || players[loopIndex].state == 2
                            || players[loopIndex].state == 3) {
                        itemEnabled[loopIndex] = false;
                    }
                    loopIndex++;
                }
                //看是否还有可用的目标
                message = "没有使用的对象";
                actionState = 7;
                loopIndex = 0;
                while (loopIndex < MAX_PLAYERS) {
                    if (itemEnabled[loopIndex]) {
                        message = "是否使用均富卡";
                        itemEnabled[currentPlayer] = true;
                        actionState = 6;
                        break;
                    }
                    loopIndex++;
                }
                return;
            }
            case 4:
            case 5: {
                actionState = 2;
                loopIndex = 0;
                // Here the current player is not excluded, so these cards may target oneself.
                while (loopIndex < MAX_PLAYERS) {
                    if ((players[loopIndex].state == 4) ||
                            players[loopIndex].state == 1 || players[loopIndex].state == 3
                            || players[loopIndex].state == 2) {
                        itemEnabled[loopIndex] = false;
                    }
                    loopIndex++;
                }

                //自己
                choice = currentPlayer;
                return;
            }
            case 6:
                actionState = 9;
                // The quantity choice always starts at 1.
                diceFace = 1;
                menuItems = null;
                itemEnabled = null;
                return;
            case 7:
                actionState = 2;
                loopIndex = 0;
                while (loopIndex < MAX_PLAYERS) {
                    if ((players[loopIndex].state == 4) ||
                            players[loopIndex].state == 1 || players[loopIndex].state == 3
                            || players[loopIndex].state == 2) {
                        itemEnabled[loopIndex] = false;
                    }
                    loopIndex++;
                }

                //自己
                choice = currentPlayer;
                return;
            case 8: {
                actionState = 2;
                loopIndex = 0;
                while (loopIndex < MAX_PLAYERS) {
                    if ((players[loopIndex].state == 4) ||
                            players[loopIndex].state == 1 || players[loopIndex].state == 3
                            || players[loopIndex].state == 2) {
                        itemEnabled[loopIndex] = false;
                    }
                    loopIndex++;
                }

                //自己
                choice = currentPlayer;
                return;
            }
            case 9: {
                actionState = 2;
                loopIndex = 0;
                while (loopIndex < MAX_PLAYERS) {
                    if ((players[loopIndex].state == 4) ||
                            players[loopIndex].state == 1 || players[loopIndex].state == 3
                            || players[loopIndex].state == 2) {
                        itemEnabled[loopIndex] = false;
                    }
                    loopIndex++;
                }

                //自己
                choice = currentPlayer;
                return;
            }
            case 10://冬眠卡
            {
                loopIndex = 0;
                while (loopIndex < MAX_PLAYERS) {
                    if (loopIndex == currentPlayer || (players[loopIndex].state == 4) ||
                            players[loopIndex].state == 1 || players[loopIndex].state == 2
                            || players[loopIndex].state == 3) {
                        itemEnabled[loopIndex] = false;
                    }
                    loopIndex++;
                }
                //看是否还有可用的目标
                message = "没有使用的对象";
                actionState = 7;
                loopIndex = 0;
                while (loopIndex < MAX_PLAYERS) {
                    if (itemEnabled[loopIndex]) {
                        message = "是否使用冬眠卡";
                        actionState = 6;
                        break;
                    }
                    loopIndex++;
                }
                return;
            }
            case 12: {
                loopIndex = 0;
                while (loopIndex < MAX_PLAYERS) {
                    if (loopIndex == currentPlayer || (players[loopIndex].state == 4) ||
                            players[loopIndex].state == 1 || players[loopIndex].state == 2
                            || players[loopIndex].state == 3) {
                        itemEnabled[loopIndex] = false;
                    }
                    loopIndex++;
                }
                //看是否还有可用的目标
                message = "没有使用的对象";
                actionState = 7;
                loopIndex = 0;
                while (loopIndex < MAX_PLAYERS) {
                    if (itemEnabled[loopIndex]) {
                        actionState = 2;
                        choice = loopIndex;
                        break;
                    }
                    loopIndex++;
                }
                return;
            }
            case 11:
                ownerIndex = -2;
                if (cellIndex != -1) {
                    ownerIndex = board.owners[cellIndex];
                }

                // Unlike the monster card, this one also refuses a cell the current player already
                // owns.
                if (ownerIndex == -2 || ownerIndex == currentPlayer || ownerIndex == -1) {
                    //不能使用
                    message = "不能使用征地卡";
                    actionState = 7;
                    return;
                }

                message = "是否使用征地卡";
                actionState = 6;
                return;
        }
    }

    /**
     * Zeroes only the first of the 5 hand slots holding the used card code, so a duplicate card
     * stays in the hand; 0 marks an empty slot. It reads actionCodes[actionIndex], so callers run
     * it before actionCodes is set to null.
     */
    private void removeUsedCard() {
        // Reuses the shared loopIndex field, so this must never be called from inside another loop
        // over loopIndex.
        loopIndex = 0;
        while (loopIndex < 5) {
            if (players[currentPlayer].cards[loopIndex] == actionCodes[actionIndex]) {
                players[currentPlayer].cards[loopIndex] = 0;
                break;
            }
            loopIndex++;
        }
    }

    /**
     * Releases every cell owned by the current player: type 0, owner -1 and the grid cell cleared.
     * The map is redrawn once, after all cells have been cleared.
     */
    private void releaseOwnedLots() {
        loopIndex = 0;
        while (loopIndex < board.count) {
            if (board.owners[loopIndex] == currentPlayer) {
                board.buildingTypes[loopIndex] = 0;
                board.owners[loopIndex] = -1;
                tileGrid[board.cellRows[loopIndex]][board.cellCols[loopIndex]] = 0;
            }
            loopIndex++;
        }
        drawMapBackground();
    }

    private void handleGameKey() {
        switch (phase) {
            case 3: {
                // During another player's turn the human's keys are ignored here.
                if (currentPlayer != humanPlayer) break;

                switch (keyCode) {
                    // -6, -5 and '5' (53) all act as confirm throughout.
                    case -6:
                    case -5:
                    case 53: {
                        switch (turnCommand) {
                            case 1:
                                confirmPending = true;
                                break;
                            case 2:
                                confirmPending = true;
                                break;
                            case 3:
                                confirmPending = true;
                                break;
                            case 4:
                                confirmPending = true;
                                break;
                        }
                        break;
                    }
                    case -4: {
                        switch (turnCommand) {
                            // Right steps the four options 1→2→4→3→1, and left (below) runs the
                            // same ring backwards.
                            case 1: turnCommand = 2; break;
                            case 2: turnCommand = 4; break;
                            case 3: turnCommand = 1; break;
                            case 4: turnCommand = 3; break;
                        }
                        break;
                    }
                    case -3: {
                        switch (turnCommand) {
                            case 1: turnCommand = 3; break;
                            case 2: turnCommand = 1; break;
                            case 3: turnCommand = 4; break;
                            case 4: turnCommand = 2; break;
                        }
                        break;
                    }
                    // '#' opens the map view (gamePhase 5). The current scroll offset is kept in
                    // savedOffsetX and savedOffsetY so leaving the map can restore it.
                    case 35: {
                        gamePhase  = 5;
                        turnCommand     = 0;
                        useSecondBuffer = true;
                        savedOffsetX = offsetX;
                        savedOffsetY        = offsetY;
                        break;
                    }
                    case 42: {
                        // Toggle background music
                        if (musicOn) {
                            stopMusic();
                            musicOn = false;
                        } else {
                            playMusic(true, musicTrack);
                            musicOn = true;
                        }
                        break;
                    }
                }
                break;
            }
            case 8: {
                handleLandingDialogKey();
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
                        if (!showingPage && choice < 2) choice++;
                        break;
                    }
                    case -1: {
                        if (!showingPage && choice > 0) choice--;
                        break;
                    }
                    case -6:
                    case -5:
                    case 53: {
                        if      (choice == 0) { phase = 3; turnCommand = 1; }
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
                            logoImage   = loadImage("/3.png");
                            menuImage     = loadImage("/imamenu.png");
                            showingPage   = false;
                            menuIndex        = 0;
                            screenState    = 1;
                            buildTitleMenu(screenState);
                            titleImage = loadImage("/title.png");
                            if (musicOn) {
                                stopMusic();
                                playMusic(true, 0);
                            }
                        }
                        else if (choice == 1) {
                            // The first confirm opens help at the current page, and each later
                            // confirm advances one page. Text is wrapped to 172 pixels.
                            if (showingPage) {
                                animHeight  = 1;
                                advanceHelpIndex();
                                helpLines = wrapText(getHelpText(), 172, font);
                            } else {
                                animHeight  = 1;
                                showingPage = true;
                                helpLines = wrapText(getHelpText(), 172, font);
                            }
                        }
                        break;
                    }
                    case -7: {
                        // Back closes open help, otherwise it returns to the main action list.
                        if (choice == 1 && showingPage) {
                            showingPage = false;
                        } else {
                            phase     = 3;
                            turnCommand = 1;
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
                        musicTrack = (byte)(choice + 1);
                        if (musicOn) {
                            stopMusic();
                            playMusic(true, musicTrack);
                        }
                        phase     = 3;
                        turnCommand = 1;
                        break;
                    }
                    case -7: {
                        phase     = 3;
                        turnCommand = 1;
                        break;
                    }
                }
                break;
            }
            case 12: {
                if (keyCode != -6 && keyCode != -5 && keyCode != 53) break;
                waitFrames = 10;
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
                    menuItems = new String[]{"游戏失败", "富翁排行", "返回界面"};
                } else {
                    releaseOwnedLots();
                    phase = 15;
                    itemEnabled       = new boolean[]{false, true, true};
                    menuItems = new String[]{"游戏胜利", "富翁排行", "返回界面"};
                    choice   = 1;
                    // The game continues through phase 7 while any non-human player among the
                    // first three has a status other than 4. Otherwise phase stays 15 and the
                    // human wins. players must hold at least three entries.
                    for (loopIndex = 0; loopIndex < MAX_PLAYERS; loopIndex++) {
                        if (players[loopIndex].state != 4 && loopIndex != humanPlayer) {
                            waitFrames = -1;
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
                    logoImage   = loadImage("/3.png");
                    menuImage     = loadImage("/imamenu.png");
                    showingPage   = false;
                    menuIndex        = 0;
                    screenState    = 2;
                    buildTitleMenu(screenState);
                    titleImage = loadImage("/title.png");
                    if (musicOn) {
                        stopMusic();
                        playMusic(true, 0);
                    }
                    // choice 1 opens the ranking screen on the title menu. Its menuIndex is 2 when
                    // ranking data exists, otherwise 1.
                    if (choice == 1) {
                        if (hasSavedGame()) {
                            menuIndex = 2;
                        } else {
                            menuIndex = 1;
                        }
                        showingPage = true;
                        scoreArray = loadScores();
                        animHeight = 1;
                        rankIndex = 0;
                    }
                } else if (keyCode == -7) {
                    gamePhase = 2;
                    menuIndex     = 1;
                    clearReferences();
                    logoImage   = loadImage("/3.png");
                    menuImage     = loadImage("/imamenu.png");
                    showingPage   = false;
                    menuIndex        = 0;
                    screenState    = 2;
                    buildTitleMenu(screenState);
                    titleImage = loadImage("/title.png");
                    if (musicOn) {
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
                        waitFrames = 5;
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
                        menuItems = null;
                        // A deposit moves money from cash to the bank, and a
                        // withdrawal moves it back. The sum of the two is unchanged, and both are
                        // then copied into the current player.
                        if (choice == 1) {
                            bankBalance += amount;
                            cash -= amount;
                        } else {
                            bankBalance -= amount;
                            cash += amount;
                        }
                        players[currentPlayer].bankBalance = bankBalance;
                        players[currentPlayer].cash   = cash;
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
                        byte next = (byte)(amountDigits[digitIndex] - 1);
                        if (next < 0) next = 9;
                        int amount = joinDigits(next);
                        if (choice == 1) {
                            if (amount <= cash) amountDigits[digitIndex] = next;
                        } else {
                            if (amount <= bankBalance) amountDigits[digitIndex] = next;
                        }
                    } else if (keyCode == -1) {
                        // An up press wraps from 9 to 0, with the same cap as a down press.
                        byte next = (byte)(amountDigits[digitIndex] + 1);
                        if (next >= 10) next = 0;
                        int amount = joinDigits(next);
                        if (choice == 1) {
                            if (amount <= cash) amountDigits[digitIndex] = next;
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
                        waitFrames = 5;
                    }
                }
                break;
            }
            case 17: {
                if (keyCode != -6 && keyCode != -5 && keyCode != 53) break;
                phase = 3;
                turnCommand = 1;
                break;
            }
        }
        // The key is consumed so each press is handled once.
        keyCode = 0;
    }

    private void handleMapViewKey() {
        switch (keyCode) {
            case -2:
                // Steps are 20 across and 10 down, a 2:1 diagonal, and scrollDirection records which of the
                // four directions was taken.
                scrollDeltaX = 20;  scrollDeltaY = -10; scrollDirection = 2;
                break;
            case -3:
                scrollDeltaX = 20;  scrollDeltaY = 10;  scrollDirection = 3;
                break;
            case -1:
                scrollDeltaX = -20; scrollDeltaY = 10;  scrollDirection = 1;
                break;
            case -4:
                scrollDeltaX = -20; scrollDeltaY = -10; scrollDirection = 4;
                break;
            case -7:  // leave map view
                offsetX = savedOffsetX;
                offsetY = savedOffsetY;
                drawMapBackground();
                turnCommand    = 1;
                gamePhase = 3;
                break;
        }
        // scrollDeltaX and scrollDeltaY are not cleared here: drawViewMap, which runs just before this in
        // every map-view frame, sets them to 0, so a step is added only while its key is down.
        offsetX += scrollDeltaX;
        offsetY += scrollDeltaY;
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

        // keyCode is static, so this writes the shared field that handleGameKey reads and clears.
        this.keyCode = keyCode;
        keyPending=true;

        switch (gamePhase) {
            case 0: {
                return;
            }
            case 3: {
                // Digit sequences are tracked only while phase is 3, and any other phase drops
                // partial progress. Keys that are not listed leave cheatProgress unchanged, but
                // applyCheatCode still runs.
                if (phase != 3) { cheatProgress = 0; break; }
                switch (keyCode) {
                    case 49: // '1'
                    {
                        // A '1' restarts the sequence from any state below 4. Typing 1, 9, 8, 3
                        // reaches state 4. From 4, '0' leads to 5, '1' to 18 and '2' to 19.
                        if (cheatProgress < 4) cheatProgress = 1;
                        else if (cheatProgress == 4)  cheatProgress = 18;
                        else if (cheatProgress == 5)  cheatProgress = 6;
                        else if (cheatProgress == 18) cheatProgress = 16;
                        else if (cheatProgress == 20) cheatProgress = 21;
                        break;
                    }
                    case 50: // '2'
                    {
                        if      (cheatProgress == 5)  cheatProgress = 7;
                        else if (cheatProgress == 18) cheatProgress = 17;
                        else if (cheatProgress == 4)  cheatProgress = 19;
                        else if (cheatProgress == 20) cheatProgress = 22;
                        else cheatProgress = 0;
                        break;
                    }
                    case 51: // '3'
                    {
                        if      (cheatProgress == 3)  cheatProgress = 4;
                        else if (cheatProgress == 5)  cheatProgress = 8;
                        else if (cheatProgress == 18) cheatProgress = 18;
                        else if (cheatProgress == 20) cheatProgress = 23;
                        else cheatProgress = 0;
                        break;
                    }
                    case 52: // '4'
                    {
                        // In state 5, digits 4, 6, 7, 8 and 9 add themselves, giving 9, 11, 12, 13
                        // and 14.
                        if      (cheatProgress == 5)  cheatProgress += 4;
                        else if (cheatProgress == 18) cheatProgress = 19;
                        else cheatProgress = 0;
                        break;
                    }
                    case 54: // '6'
                    {
                        if (cheatProgress == 5) cheatProgress += 6;
                        else cheatProgress = 0;
                        break;
                    }
                    case 55: // '7'
                    {
                        if (cheatProgress == 5) cheatProgress += 7;
                        else cheatProgress = 0;
                        break;
                    }
                    case 56: // '8'
                    {
                        if      (cheatProgress == 2) cheatProgress = 3;
                        else if (cheatProgress == 5) cheatProgress += 8;
                        else cheatProgress = 0;
                        break;
                    }
                    case 57: // '9'
                    {
                        if      (cheatProgress == 1) cheatProgress = 2;
                        else if (cheatProgress == 5) cheatProgress += 9;
                        else cheatProgress = 0;
                        break;
                    }
                    case 48: // '0'
                    {
                        if      (cheatProgress == 4)  cheatProgress = 5;
                        else if (cheatProgress == 19) cheatProgress = 20;
                        else if (cheatProgress == 18) cheatProgress = 15;
                        else cheatProgress = 0;
                        break;
                    }
                }
                applyCheatCode();
                break;
            }
        }
    }

    // Applies the effect of a completed digit sequence
    private void applyCheatCode() {
        boolean gift = false;
        int  cardCode = 0;
        // Completed sequences map to effects. cheatProgress 6–9 give cards 1–4, 11–17 give cards 6–12,
        // and 18 gives card 5. Values 21–23 clear the bank balance and cash of players 0, 1 and 2.
        // The values 10, 19 and 20 have no effect.
        switch (cheatProgress- 5) {
            case 1:  gift = true; cardCode =1;  break;
            case 2:  gift = true; cardCode =2;  break;
            case 3:  gift = true; cardCode =3;  break;
            case 4:  gift = true; cardCode =4;  break;
            case 6:  gift = true; cardCode =6;  break;
            case 7:  gift = true; cardCode =7;  break;
            case 8:  gift = true; cardCode =8;  break;
            case 9:  gift = true; cardCode =9;  break;
            case 10: gift = true; cardCode =10; break;
            case 11: gift = true; cardCode =11; break;
            case 12: gift = true; cardCode =12; break;
            case 13: gift = true; cardCode =5;  break;
            case 16: players[0].bankBalance=0;players[0].cash=0;if(currentPlayer==0){ cash=0;bankBalance=0;} break;
            case 17: players[1].bankBalance=0;players[1].cash=0;if(currentPlayer==1){ cash=0;bankBalance=0;} break;
            case 18: players[2].bankBalance=0;players[2].cash=0;if(currentPlayer==2){ cash=0;bankBalance=0;} break;
        }

        if (gift) {
            // Put the card into the first empty slot
            for (loopIndex = 0; loopIndex < 5; loopIndex++) {
                if (players[currentPlayer].cards[loopIndex] == 0) {
                    players[currentPlayer].cards[loopIndex] = (byte) cardCode;
                    break;
                }
            }
        }
        // Progress resets only after a completed sequence. The prefix states 5, 18, 19 and 20 are
        // kept so the next digit can extend them.
        if(cheatProgress>5&&cheatProgress!=5&&cheatProgress!=18&&cheatProgress!=19&&cheatProgress!=20) cheatProgress=0;
    }

    private void showSplash() {

        // One splash step runs per call and then returns. Screen size is fixed at 176x208.
        if (splashStep == 0) {
            titleImage = null;
            titleImage  = loadImage("/MoInternet.png");
            screenGraphics.drawImage(titleImage, 176/2, 208/2, Graphics.VCENTER | Graphics.HCENTER);
            splashStep = 1;
            return;
        }
        if (splashStep == 1) {
            try {
                // The blocking sleep keeps the previous logo on screen for 1.2 seconds.
                Thread.sleep(1200L);
            } catch (InterruptedException e) {

            }
            titleImage = null;
            titleImage  = loadImage("/MoSoftStar.png");
            screenGraphics.drawImage(titleImage, 176/2, 208/2, Graphics.VCENTER | Graphics.HCENTER);
            splashStep = 2;
            return;
        }
        if (splashStep == 2) {
            try {
                Thread.sleep(1200L);
            } catch (InterruptedException e) {

            }

            titleImage = null;
            titleImage  = loadImage("/title.png");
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
            splashStep = 3;
            soundPromptOpen = true;
            loopIndex = 0;
            return;
        }
        if (splashStep == 3) {
            // loopIndex counts calls while the sound prompt waits. After 60 unanswered calls sound
            // is turned on.
            loopIndex++;
            if (loopIndex > 60) {
                soundPromptOpen = false;
                musicOn = true;
            }
            switch (keyCode) {
                // -7 declines sound and -6 accepts it, and either ends the prompt.
                case -7: musicOn = false; soundPromptOpen = false; break;
                case -6: musicOn = true;  soundPromptOpen = false; break;
            }
            keyCode = 0;
            if (!soundPromptOpen) {
                if (musicOn) playMusic(true, 0);
                screenGraphics.drawImage(titleImage, 176/2, 208/2, Graphics.VCENTER | Graphics.HCENTER);
                splashStep     = 4;
                loopIndex = 0;
            }
            return;
        }
        if (splashStep == 4) {
            logoImage = loadImage("/3.png");
            AnimatedSprite sprite = new AnimatedSprite(sunXiaomeiImage, "SXM.bin");
            sprite.setAnimation(0);
            sprite.advance();
            drawX = 3;
            drawY = 156;
            // The logo slides 19 pixels right and up per step. At step 5, drawX is 3+95=98 and
            // drawY is 156−95=61.
            drawX += 19 * loopIndex;
            drawY -= 19 * loopIndex;
            screenGraphics.drawImage(titleImage, 176/2, 208/2, Graphics.VCENTER | Graphics.HCENTER);
            // From step 6 on, the logo rests at (100, 40).
            if (loopIndex >= 6)
                screenGraphics.drawImage(logoImage, 100, 40, Graphics.TOP | Graphics.LEFT);
            else
                screenGraphics.drawImage(logoImage, drawX, drawY, Graphics.VCENTER | Graphics.HCENTER);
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
            if (loopIndex >= 10) splashStep = 5;
            return;
        }
        if (splashStep == 5) {
            // The action order starts as 0, 1, 2 before the title menu (gamePhase 2) takes over.
            actionCodes = new byte[3];
            actionCodes[0] = 0;
            actionCodes[1] = 1;
            actionCodes[2] = 2;
            gamePhase   = 2;
            showingPage     = false;
            menuIndex          = 0;
        }
    }

   private void drawTitleScreen() {
      // Anchor 3 centres the image on (88, 104), the middle of the 176x208 screen.
      screenGraphics.drawImage(this.titleImage, 88, 104, 3);
      screenGraphics.drawImage(this.logoImage, 100, 40, 20);
      switch (this.screenState) {
         case 1:
         case 2:
            // While a confirmation is pending, the menu rows are not drawn. Action 1 shows the
            // confirm page, action 5 the scoreboard, and any other action shows only the
            // background.
            if (this.showingPage) {
               switch (this.actionCodes[menuIndex]) {
                  case 1:
                     this.drawHelpPage();
                     break;
                  case 2:
                  case 3:
                  case 4:
                  default:
                     return;
                  case 5:
                     this.drawScoreboard();
               }

               return;
            }

            // Menu rows are 20px apart. Four actions start at y 112, so the last row sits at 172.
            // Any other count starts at 120.
            int menuY = this.actionCodes.length == 4 ? 112 : 120;
            this.drawY = menuY;
            this.loopIndex = 0;

            while(this.loopIndex < this.actionCodes.length) {
               // Clipping to one 53x17 row lets only a single row of the menu sheet show.
               screenGraphics.setClip(63, this.drawY, 53, 17);
               // the menu sheet holds one 17px row per action; highlighted rows sit 7 rows further down
               if (menuIndex == this.loopIndex) {
                  // The highlighted row is drawn 7 sheet rows further up, so each action code
                  // needs a plain row and a highlighted row in the menu sheet.
                  screenGraphics.drawImage(this.menuImage, 63, this.drawY - 17 * (this.actionCodes[this.loopIndex] + 7), 20);
               } else {
                  screenGraphics.drawImage(this.menuImage, 63, this.drawY - 17 * this.actionCodes[this.loopIndex], 20);
               }

               this.drawY += 20;
               ++this.loopIndex;
            }

            // The clip is reset to the full screen, so the cursor is not cut to the last menu row.
            screenGraphics.setClip(0, 0, 176, 208);
            // The cursor sits 10px into the selected row. For example, with four actions and
            // menuIndex 2 it is at y 112 + 40 + 10 = 162.
            this.cursorSprite.draw(screenGraphics, 88, menuY + menuIndex * 20 + 10, 20);
            break;
         case 3:
         case 4:
            screenGraphics.setColor(255, 220, 135);
            screenGraphics.fillRect(0, 170, 176, 20);
            screenGraphics.drawImage(this.buttonLeft, 6, 173, 20);
            screenGraphics.drawImage(this.buttonRight, 170, 173, 24);
            // The human player's building animation advances once per paint, so its speed follows
            // the paint rate.
            this.playerSprites[this.humanPlayer].advance();
            String hintText = "";
            if (this.screenState == 4) {
               // Anchor 40 is bottom-right, so the x values 64, 116 and 168 are the right edges of
               // the three columns.
               screenGraphics.drawImage(this.tileImages[6], 64, 152, 40);
               screenGraphics.drawImage(this.tileImages[9], 64, 146, 40);
               screenGraphics.drawImage(this.tileImages[6], 44, 161, 40);
               screenGraphics.drawImage(this.tileImages[6], 116, 152, 40);
               screenGraphics.drawImage(this.tileImages[13], 116, 146, 40);
               screenGraphics.drawImage(this.tileImages[6], 96, 161, 40);
               screenGraphics.drawImage(this.tileImages[6], 168, 152, 40);
               screenGraphics.drawImage(this.tileImages[7], 168, 146, 40);
               screenGraphics.drawImage(this.tileImages[6], 148, 161, 40);
               switch (mapNumber) {
                  case 1:
                     hintText = "地图一";
                     break;
                  case 2:
                     hintText = "地图二";
                     break;
                  case 3:
                     hintText = "地图三";
               }

               // The x position follows the slot: slot 1 gives 24, slot 2 gives 76 and slot 3
               // gives 128. These line up with the three tile columns above.
               this.playerSprites[this.humanPlayer].draw(screenGraphics, -28 + mapNumber * 52, 145, 33);
               this.cursorSprite.draw(screenGraphics, -28 + mapNumber * 52, 140, 20);
            } else if (this.screenState == 3) {
               screenGraphics.drawImage(this.tileImages[1], 64, 152, 40);
               screenGraphics.drawImage(this.tileImages[6], 44, 161, 40);
               screenGraphics.drawImage(this.tileImages[2], 116, 152, 40);
               screenGraphics.drawImage(this.tileImages[6], 96, 161, 40);
               screenGraphics.drawImage(this.tileImages[3], 168, 152, 40);
               screenGraphics.drawImage(this.tileImages[6], 148, 161, 40);
               this.playerSprites[0].draw(screenGraphics, 24, 145, 33);
               this.playerSprites[1].draw(screenGraphics, 78, 145, 33);
               this.playerSprites[2].draw(screenGraphics, 128, 145, 33);
               // The hint names the player chosen by humanPlayer.
               hintText = "人物 :" + playerNames[this.humanPlayer];
               // The cursor x follows the same 52px spacing: player 0 gives 24, player 1 gives 76
               // and player 2 gives 128.
               this.cursorSprite.draw(screenGraphics, 24 + this.humanPlayer * 52, 140, 20);
            }

            // The subtraction happens before the shift, which centres the text. A width of 60
            // gives x 58.
            this.drawX = 176 - font.stringWidth(hintText) >> 1;
            screenGraphics.setFont(font);
            screenGraphics.setColor(85, 73, 45);
            screenGraphics.drawString(hintText, this.drawX, 172, 20);
      }

   }

   /**
    * This drops references so that level data and images can be collected. digitSheet, tileImages,
    * menuImage and the sprites stay referenced. bufferGraphics is null afterwards until loadLevel
    * recreates it.
    */
   private void clearReferences() {
      this.menuItems = null;
      this.board = null;
      this.tileGrid = null;
      this.heightGrid = null;
      this.cellOffsetX = null;
      this.cellOffsetY = null;
      this.stepDirections = null;
      this.topBar = null;
      this.systemIcon = null;
      this.musicIcon = null;
      this.diceIcon = null;
      this.cardIcon = null;
      this.diceEngineImage = null;
      this.diceImage = null;
      this.leverUpImage = null;
      this.leverDownImage = null;
      this.backgroundImage = null;
      this.bufferGraphics2 = null;
      this.background = null;
      bufferGraphics = null;
      this.players = null;
      this.moneyIcons = null;
      this.thousandImage = null;
      this.cardImage = null;
   }

   private void loadLevel() {
      // A loaded game restores its state through loadGame. Only a new game reads the map file and
      // sets start values.
      if (isLoaded) {
         this.loadGame();
         this.findSelectedCell(); // the block beside the human, as the turn start finds it
         this.initTilePositions();
         this.diceFace = 1;
         phase = 3;
         turnCommand = 1;
         this.currentPlayer = this.humanPlayer;
         this.cash = this.players[this.humanPlayer].cash;
         this.bankBalance = this.players[this.humanPlayer].bankBalance;
         this.board.update();
      } else {
         this.score = 0;
         // The resource name is built from the slot, so slot 2 opens "/map2.map".
         InputStream mapStream = this.getClass().getResourceAsStream("/map".concat(String.valueOf(mapNumber)).concat(".map"));

         try {
            // The header is read in a fixed order: columns, rows, boardType, boardDirection, then one byte
            // that is skipped. The cell data must follow it directly.
            this.mapCols = readByte(mapStream);
            this.mapRows = readByte(mapStream);
            this.boardType = readByte(mapStream);
            this.boardDirection = readByte(mapStream);
            readByte(mapStream);
            this.tileGrid = new byte[this.mapRows][this.mapCols];
            this.heightGrid = new byte[this.mapRows][this.mapCols];

            // Cells are stored row by row as two bytes each: a tile image index, then a height
            // used as the stack count.
            for(byte row = 0; row < this.mapRows; ++row) {
               for(byte column = 0; column < this.mapCols; ++column) {
                  this.tileGrid[row][column] = readByte(mapStream);
                  this.heightGrid[row][column] = readByte(mapStream);
               }
            }

            // Tile positions must exist before the block loop, because each block's offsets are
            // read from cellOffsetX and cellOffsetY.
            this.initTilePositions();
            // The block count is a single byte, and all seven per-block arrays are sized from it.
            byte blockCount = readByte(mapStream);
            this.roadCols = new byte[blockCount];
            this.roadRows = new byte[blockCount];
            this.board.cellCols = new byte[blockCount];
            this.board.cellRows = new byte[blockCount];
            this.board.offsetXs = new int[blockCount];
            this.board.offsetYs = new int[blockCount];
            this.board.levels = new byte[blockCount];

            for(byte i = 0; i < blockCount; ++i) {
               this.board.cellCols[i] = readByte(mapStream);
               this.board.cellRows[i] = readByte(mapStream);
               this.roadCols[i] = readByte(mapStream);
               this.roadRows[i] = readByte(mapStream);
               // Block positions are shifted 20px right of the cell's offset. The y position is
               // not shifted.
               this.board.offsetXs[i] = this.cellOffsetX[this.board.cellRows[i]][this.board.cellCols[i]] + 20;
               this.board.offsetYs[i] = this.cellOffsetY[this.board.cellRows[i]][this.board.cellCols[i]];
               // The level is the cell height minus one, so a height of 3 gives level 2.
               this.board.levels[i] = (byte)(this.heightGrid[this.board.cellRows[i]][this.board.cellCols[i]] - 1);
            }

            this.board.update();
            this.board.hospitalHeight = this.heightGrid[this.board.hospitalRow][this.board.hospitalCol];
            this.board.jailHeight = this.heightGrid[this.board.jailRow][this.board.jailCol];
         } catch (Exception e) {
         } finally {
            try {
               // If the resource was not found, this throws on the null stream, and the catch
               // below absorbs it.
               mapStream.close();
            } catch (Exception closeError) {
            }

         }

         // Each map has fixed start cells. Any other slot value leaves the players' previous cells
         // in place.
         switch (mapNumber) {
            case 1:
               this.players[0].col = 11;
               this.players[0].row = 15;
               this.players[1].col = 8;
               this.players[1].row = 12;
               this.players[2].col = 9;
               this.players[2].row = 4;
               break;
            case 2:
               this.players[0].col = 10;
               this.players[0].row = 10;
               this.players[1].col = 1;
               this.players[1].row = 13;
               this.players[2].col = 13;
               this.players[2].row = 1;
               break;
            case 3:
               this.players[0].col = 7;
               this.players[0].row = 7;
               this.players[1].col = 13;
               this.players[1].row = 14;
               this.players[2].col = 2;
               this.players[2].row = 16;
         }

         col = this.players[0].col;
         curRow = this.players[0].row;
         // scroll so that the first player's cell sits near the screen centre
         offsetX = 68 - this.cellOffsetX[curRow][col];
         offsetY = 100 - this.cellOffsetY[curRow][col];
         this.players[0].direction = 1;
         this.players[0].height = this.heightGrid[this.players[0].row][this.players[0].col];
         // A player's sprite point is the scrolled cell origin plus 10px right and 4px down.
         this.players[0].screenX = offsetX + this.cellOffsetX[this.players[0].row][this.players[0].col] + 10;
         this.players[0].screenY = offsetY + this.cellOffsetY[this.players[0].row][this.players[0].col] + 4;
         this.players[0].cash = 6000;
         this.players[0].bankBalance = 6000;
         this.players[1].direction = 1;
         this.players[1].height = this.heightGrid[this.players[1].row][this.players[1].col];
         this.players[1].screenX = offsetX + this.cellOffsetX[this.players[1].row][this.players[1].col] + 10;
         this.players[1].screenY = offsetY + this.cellOffsetY[this.players[1].row][this.players[1].col] + 4;
         this.players[1].cash = 6000;
         this.players[1].bankBalance = 6000;
         this.players[2].direction = 1;
         this.players[2].height = this.heightGrid[this.players[2].row][this.players[2].col];
         this.players[2].screenX = offsetX + this.cellOffsetX[this.players[2].row][this.players[2].col] + 10;
         this.players[2].screenY = offsetY + this.cellOffsetY[this.players[2].row][this.players[2].col] + 4;
         this.players[2].cash = 6000;
         this.players[2].bankBalance = 6000;
         // This reads currentPlayer before it is reset to 0 below. It still gives 6000, because
         // all three players were just given the same money and assets.
         this.cash = this.players[this.currentPlayer].cash;
         this.bankBalance = this.players[this.currentPlayer].bankBalance;
         phase = 3;
         this.diceFace = 1;
         turnCommand = 1;
         this.currentPlayer = 0;
         this.players[0].state = 0;
         this.players[1].state = 0;
         this.players[2].state = 0;
         // Each of the five skills per player is set to randomInt(12) plus one.
         this.players[0].cards[0] = (byte)(this.randomInt(12) + 1);
         this.players[1].cards[0] = (byte)(this.randomInt(12) + 1);
         this.players[2].cards[0] = (byte)(this.randomInt(12) + 1);
         this.players[0].cards[1] = (byte)(this.randomInt(12) + 1);
         this.players[1].cards[1] = (byte)(this.randomInt(12) + 1);
         this.players[2].cards[1] = (byte)(this.randomInt(12) + 1);
         this.players[0].cards[2] = (byte)(this.randomInt(12) + 1);
         this.players[1].cards[2] = (byte)(this.randomInt(12) + 1);
         this.players[2].cards[2] = (byte)(this.randomInt(12) + 1);
         this.players[0].cards[3] = (byte)(this.randomInt(12) + 1);
         this.players[1].cards[3] = (byte)(this.randomInt(12) + 1);
         this.players[2].cards[3] = (byte)(this.randomInt(12) + 1);
         this.players[0].cards[4] = (byte)(this.randomInt(12) + 1);
         this.players[1].cards[4] = (byte)(this.randomInt(12) + 1);
         this.players[2].cards[4] = (byte)(this.randomInt(12) + 1);
      }

      // Each player sprite's animation is chosen by its player's direction.
      this.playerSprites[0].setAnimation(this.players[0].direction);
      this.playerSprites[1].setAnimation(this.players[1].direction);
      this.playerSprites[2].setAnimation(this.players[2].direction);

      // Reset to identity before sorting, so that no order from an earlier level carries over.
      for(this.loopIndex = 0; this.loopIndex < MAX_PLAYERS; ++this.loopIndex) {
         this.drawOrder[this.loopIndex] = this.loopIndex;
      }

      // order players by screen y so nearer ones are drawn last
      for(this.loopIndex = 0; this.loopIndex < 2; ++this.loopIndex) {
         for(this.innerIndex = (byte)(this.loopIndex + 1); this.innerIndex < MAX_PLAYERS; ++this.innerIndex) {
            if (this.players[this.drawOrder[this.loopIndex]].screenY > this.players[this.drawOrder[this.innerIndex]].screenY) {
               this.swapTemp = this.drawOrder[this.loopIndex];
               this.drawOrder[this.loopIndex] = this.drawOrder[this.innerIndex];
               this.drawOrder[this.innerIndex] = this.swapTemp;
            }
         }
      }

      this.topBar = this.loadImage("/upFrame.png");
      this.systemIcon = this.loadImage("/systemIcon.png");
      this.musicIcon = this.loadImage("/musicIcon.png");
      this.diceIcon = this.loadImage("/diceIcon.png");
      this.cardIcon = this.loadImage("/cardIcon.png");
      this.diceEngineImage = this.loadImage("/diceEngine.png");
      this.diceImage = this.loadImage("/Dice.png");
      this.leverUpImage = this.loadImage("/handle1.png");
      this.leverDownImage = this.loadImage("/handle2.png");
      // Both off-screen buffers are 176x160. bufferGraphics must be set before drawMapBackground,
      // which draws into it.
      this.backgroundImage = Image.createImage(176, 160);
      this.background = Image.createImage(176, 160);
      this.bufferGraphics2 = this.backgroundImage.getGraphics();
      bufferGraphics = this.background.getGraphics();
      this.cardImage = this.loadImage("/card.png");
      this.drawMapBackground();
      this.moneyIcons = this.loadImage("/losemoney.png");
      this.thousandImage = this.loadImage("/thousand.png");
      this.digitSheet = this.loadImage("/figure.png");
      this.effectSprite = new AnimatedSprite(this.loadImage("/dongmian.png"), "dongmian.bin");
      this.effectSprite.setAnimation(0);
      // musicTrack keeps the map slot, and it is used as the music track when music is on.
      musicTrack = mapNumber;
      if (this.musicOn) {
         this.stopMusic();
         this.playMusic(true, musicTrack);
      }

      gamePhase = 3;
      // timer starts at 25 and gamePhase at 3 once loading is done.
      this.timer = 25;
   }

   // isometric layout: each row shifts 20px left and 10px down, each column 20px right and 10px down
   private void initTilePositions() {
      this.cellOffsetX = new int[this.mapRows][this.mapCols];
      this.cellOffsetY = new int[this.mapRows][this.mapCols];

      for(this.loopIndex = 0; this.loopIndex < this.mapRows; ++this.loopIndex) {
         this.drawY = 10 * this.loopIndex;
         this.drawX = -20 * this.loopIndex;
         // Start one step back, so that the first column increment lands column 0 on the row's
         // origin.
         this.drawY -= 10;
         this.drawX -= 20;

         for(this.innerIndex = 0; this.innerIndex < this.mapCols; ++this.innerIndex) {
            // For example, row 2, column 3 ends at x = 20 * (3 - 2) = 20 and y = 10 * (2 + 3) =
            // 50.
            this.drawX += 20;
            this.drawY += 10;
            this.cellOffsetX[this.loopIndex][this.innerIndex] = this.drawX;
            this.cellOffsetY[this.loopIndex][this.innerIndex] = this.drawY;
         }
      }

   }

   private void drawMapBackground() {
      bufferGraphics.setColor(0);
      bufferGraphics.fillRect(0, 0, 176, 160);
      this.drawOffsetX = offsetX;
      this.drawOffsetY = offsetY;
      // Cells are culled relative to the current scroll. The margin past the left and top edges
      // lets tiles that overhang the screen still be drawn. With offsetX 68, cells with x between
      // -108 and 108 pass.
      clipLeft = -40 - this.drawOffsetX;
      clipRight = 176 - this.drawOffsetX;
      clipTop = -20 - this.drawOffsetY;
      clipBottom = 228 - this.drawOffsetY;
      // The clip must cover the whole buffer, because an earlier draw may have left a smaller
      // clip.
      bufferGraphics.setClip(0, 0, 176, 160);

      for(this.loopIndex = 0; this.loopIndex < this.mapRows; ++this.loopIndex) {
         for(this.innerIndex = 0; this.innerIndex < this.mapCols; ++this.innerIndex) {
            if (this.cellOffsetX[this.loopIndex][this.innerIndex] > clipLeft && this.cellOffsetX[this.loopIndex][this.innerIndex] < clipRight && this.cellOffsetY[this.loopIndex][this.innerIndex] > clipTop && this.cellOffsetY[this.loopIndex][this.innerIndex] < clipBottom) {
               this.drawX = this.cellOffsetX[this.loopIndex][this.innerIndex] + this.drawOffsetX;
               this.drawY = this.cellOffsetY[this.loopIndex][this.innerIndex] + this.drawOffsetY;
               // the cell's height value decides how many tiles are stacked, 6px apart
               switch (this.heightGrid[this.loopIndex][this.innerIndex]) {
                  case 1:
                     // 36 (BOTTOM | LEFT) anchors at the tile's bottom-left corner, as drawScrollingMap does.
                     bufferGraphics.drawImage(this.tileImages[this.tileGrid[this.loopIndex][this.innerIndex]], this.drawX, this.drawY, 36);
                     break;
                  case 2:
                     // A height h from 2 to 5 draws h - 1 tiles, starting 6px up. Height 0 or
                     // above 5 draws nothing.
                     bufferGraphics.drawImage(this.tileImages[this.tileGrid[this.loopIndex][this.innerIndex]], this.drawX, this.drawY - 6, 36);
                     break;
                  case 3:
                     bufferGraphics.drawImage(this.tileImages[this.tileGrid[this.loopIndex][this.innerIndex]], this.drawX, this.drawY - 6, 36);
                     bufferGraphics.drawImage(this.tileImages[this.tileGrid[this.loopIndex][this.innerIndex]], this.drawX, this.drawY - 12, 36);
                     break;
                  case 4:
                     bufferGraphics.drawImage(this.tileImages[this.tileGrid[this.loopIndex][this.innerIndex]], this.drawX, this.drawY - 6, 36);
                     bufferGraphics.drawImage(this.tileImages[this.tileGrid[this.loopIndex][this.innerIndex]], this.drawX, this.drawY - 12, 36);
                     bufferGraphics.drawImage(this.tileImages[this.tileGrid[this.loopIndex][this.innerIndex]], this.drawX, this.drawY - 18, 36);
                     break;
                  case 5:
                     bufferGraphics.drawImage(this.tileImages[this.tileGrid[this.loopIndex][this.innerIndex]], this.drawX, this.drawY - 6, 36);
                     bufferGraphics.drawImage(this.tileImages[this.tileGrid[this.loopIndex][this.innerIndex]], this.drawX, this.drawY - 12, 36);
                     bufferGraphics.drawImage(this.tileImages[this.tileGrid[this.loopIndex][this.innerIndex]], this.drawX, this.drawY - 18, 36);
                     bufferGraphics.drawImage(this.tileImages[this.tileGrid[this.loopIndex][this.innerIndex]], this.drawX, this.drawY - 24, 36);
               }
            }
         }
      }

   }

    // Computes the visible camera window, paints the tile stacks into one of the two buffers,
    // clipped to the edge strips picked by scrollDirection, then draws the other buffer onto the screen.
    private void drawScrollingMap() {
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
        if (useSecondBuffer) {
            // The clear runs before any setClip, so it covers whatever clip this Graphics holds on
            // entry. The full-buffer clip restored at the end of each call makes that the whole
            // 176 x 160 area.
            bufferGraphics2.setColor(0);
            bufferGraphics2.fillRect(0, 0, 176, 160);
            // Each scrollDirection repaints two of the four edge strips: the 10 px top and bottom strips
            // span the full width, and the 20 px left and right strips span the full height. The
            // corner where the two strips meet is painted twice with the same tiles. A scrollDirection
            // outside 1..4 leaves only the clear and the overlay in the buffer.
            switch (scrollDirection) {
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
                                switch (heightGrid[loopIndex][innerIndex]) {
                                    case 1:
                                        // Anchor 36 is Graphics.LEFT | Graphics.BOTTOM, the same
                                        // in every tile call here.
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY, 36);
                                        break;
                                    case 2:
                                        // Code 2 draws the same single tile as code 1, only raised
                                        // 6 px.
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        break;
                                    case 3:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        break;
                                    case 4:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        break;
                                    case 5:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 24, 36);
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
                                switch (heightGrid[loopIndex][innerIndex]) {
                                    case 1:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY, 36);
                                        break;
                                    case 2:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        break;
                                    case 3:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        break;
                                    case 4:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        break;
                                    case 5:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 24, 36);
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
                                switch (heightGrid[loopIndex][innerIndex]) {
                                    case 1:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY, 36);
                                        break;
                                    case 2:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        break;
                                    case 3:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        break;
                                    case 4:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        break;
                                    case 5:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 24, 36);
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
                                switch (heightGrid[loopIndex][innerIndex]) {
                                    case 1:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY, 36);
                                        break;
                                    case 2:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        break;
                                    case 3:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        break;
                                    case 4:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        break;
                                    case 5:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 24, 36);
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
                                switch (heightGrid[loopIndex][innerIndex]) {
                                    case 1:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY, 36);
                                        break;
                                    case 2:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        break;
                                    case 3:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        break;
                                    case 4:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        break;
                                    case 5:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 24, 36);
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
                                switch (heightGrid[loopIndex][innerIndex]) {
                                    case 1:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY, 36);
                                        break;
                                    case 2:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        break;
                                    case 3:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        break;
                                    case 4:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        break;
                                    case 5:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 24, 36);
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
                                switch (heightGrid[loopIndex][innerIndex]) {
                                    case 1:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY, 36);
                                        break;
                                    case 2:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        break;
                                    case 3:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        break;
                                    case 4:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        break;
                                    case 5:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 24, 36);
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
                                switch (heightGrid[loopIndex][innerIndex]) {
                                    case 1:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY, 36);
                                        break;
                                    case 2:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        break;
                                    case 3:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        break;
                                    case 4:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        break;
                                    case 5:
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                        bufferGraphics2.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 24, 36);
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
            bufferGraphics2.drawImage(background, scrollDeltaX, scrollDeltaY, 0);
            // The image is shown at (0, 12) with anchor 0, which places it by its top-left corner.
            screenGraphics.drawImage(backgroundImage, 0, 12, 0);
            // Returning here keeps the path below from also running, since that path would paint
            // and show the opposite images.
            return;
        }
        // These are the same steps as the useSecondBuffer branch above, painting through the static
        // bufferGraphics instead.
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, 176, 160);
        // This uses the same scrollDirection-to-strip mapping as the useSecondBuffer branch: 1 is top and
        // right, 2 is left and bottom, 3 is top and left, 4 is right and bottom.
        switch (scrollDirection) {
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
                            switch (heightGrid[loopIndex][innerIndex]) {
                                case 1:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY, 36);
                                    break;
                                case 2:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    break;
                                case 3:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    break;
                                case 4:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    break;
                                case 5:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 24, 36);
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
                            switch (heightGrid[loopIndex][innerIndex]) {
                                case 1:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY, 36);
                                    break;
                                case 2:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    break;
                                case 3:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    break;
                                case 4:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    break;
                                case 5:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 24, 36);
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
                            switch (heightGrid[loopIndex][innerIndex]) {
                                case 1:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY, 36);
                                    break;
                                case 2:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    break;
                                case 3:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    break;
                                case 4:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    break;
                                case 5:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 24, 36);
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
                            switch (heightGrid[loopIndex][innerIndex]) {
                                case 1:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY, 36);
                                    break;
                                case 2:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    break;
                                case 3:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    break;
                                case 4:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    break;
                                case 5:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 24, 36);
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
                            switch (heightGrid[loopIndex][innerIndex]) {
                                case 1:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY, 36);
                                    break;
                                case 2:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    break;
                                case 3:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    break;
                                case 4:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    break;
                                case 5:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 24, 36);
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
                            switch (heightGrid[loopIndex][innerIndex]) {
                                case 1:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY, 36);
                                    break;
                                case 2:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    break;
                                case 3:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    break;
                                case 4:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    break;
                                case 5:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 24, 36);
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
                            switch (heightGrid[loopIndex][innerIndex]) {
                                case 1:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY, 36);
                                    break;
                                case 2:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    break;
                                case 3:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    break;
                                case 4:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    break;
                                case 5:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 24, 36);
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
                            switch (heightGrid[loopIndex][innerIndex]) {
                                case 1:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY, 36);
                                    break;
                                case 2:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    break;
                                case 3:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    break;
                                case 4:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    break;
                                case 5:
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 6, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 12, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 18, 36);
                                    bufferGraphics.drawImage(tileImages[tileGrid[loopIndex][innerIndex]], drawX, drawY - 24, 36);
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
        bufferGraphics.drawImage(backgroundImage, scrollDeltaX, scrollDeltaY, 0);
        // Here background is shown at (0, 12), while the snapshot branch paints over it instead.
        screenGraphics.drawImage(background, 0, 12, 0);
    }

    /**
     * Draws the board screen, then the bottom dialog chosen by phase and its sub-state. Figures
     * are drawn in drawOrder, so later entries overlap earlier ones.
     */
    private void drawGameScreen() {
        switch (phase) {
            case 1:
                drawScrollingMap();
                // useSecondBuffer flips on every phase 1 frame.
                useSecondBuffer = !useSecondBuffer;
                break;
            default:
                screenGraphics.drawImage(background, 0, 12, 0);
                break;
        }

        board.draw(screenGraphics);

        loopIndex = 0;
        while (loopIndex < MAX_PLAYERS) {
            innerIndex = drawOrder[loopIndex];

            // Only kinds 0, 5, 6 and 7 are drawn, lifted by height*6 pixels. Kind 7 also draws
            // effectSprite 32 pixels higher and advances its animation once per frame.
            switch (players[innerIndex].state) {
                case 0:
                case 5:
                case 6:
                    playerSprites[innerIndex].draw(screenGraphics,
                                               players[innerIndex].screenX,
                                               players[innerIndex].screenY -
                                               players[innerIndex].height * 6, 36);
                    break;
                case 7:
                    playerSprites[innerIndex].draw(screenGraphics,
                                               players[innerIndex].screenX,
                                               players[innerIndex].screenY -
                                               players[innerIndex].height * 6, 36);
                    effectSprite.draw(screenGraphics,
                                      players[innerIndex].screenX,
                                      players[innerIndex].screenY -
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
                        switch (dialogStep) {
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
                                drawAmountPanel();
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
				if (choice == 1 && showingPage) {
					drawHelpPage();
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
                        drawAmountPanel();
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

        scrollDeltaX = 0;
        scrollDeltaY = 0;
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
    private void drawAmountPanel() {
        // panel background
        screenGraphics.setColor(16777215);
        // The white set above is used only by the fillRect below, since drawImage ignores the
        // colour.
        screenGraphics.drawImage(panelImage, 44, 72, 20);

        screenGraphics.fillRect(46, 84, 83, 16);

        if (choice == 1) {
            // Choice 1 shows the rightmost 18 pixels of moneyIcons, right-anchored at the clip
            // edge. Any other choice shows its left 10x11 corner.
            screenGraphics.setClip(47, 85, 18, 13);
            screenGraphics.drawImage(moneyIcons, 47 + 18, 85, Graphics.TOP|Graphics.RIGHT);
        } else {
            screenGraphics.setClip(47 + 8, 86, 10, 11);
            screenGraphics.drawImage(moneyIcons, 47 + 8, 86, Graphics.TOP|Graphics.LEFT);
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

            screenGraphics.drawImage(digitSheet, drawX - amountDigits[loopIndex] * 8, drawY, 20);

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
            int rowY = 110 - ((menuItems.length << 4) >> 1);
            screenGraphics.drawImage(panelImage, 44, 96, 20);
            screenGraphics.drawImage(buttonLeft, 46, 150, 20);
            screenGraphics.drawImage(buttonRight, 128, 150, 24);
            int textY, textX;

            screenGraphics.setFont(font);
            for (int idx = 0; idx < menuItems.length; idx++) {
                textX = (176 - font.stringWidth(menuItems[idx]))>>1;
                textY = (rowY += 16);  // increment position each loop

                if (idx == choice) {
                    screenGraphics.setColor(16777215);
                    screenGraphics.fillRect(46, textY - 2, 83, 16);
                    screenGraphics.setColor(7144065);
                    // drawY is set only on the chosen row. If choice is outside the list, the
                    // cursor uses whatever drawY held before.
                    drawY = textY + 10;
                }

                // itemEnabled must be at least as long as menuItems. Disabled entries are drawn
                // grey.
                if (itemEnabled[idx]) {
                    screenGraphics.setColor(7144065);
                } else {
                    screenGraphics.setColor(100, 100, 100);
                }
                screenGraphics.drawString(menuItems[idx], textX, textY, 0);
            }
            cursorSprite.draw(screenGraphics, 88, drawY, 20);
        }
    }

    /**
     *  Draw the top status/action bar (highlighting action icons).
     */
    private void drawTopBar() {
        screenGraphics.drawImage(topBar, 0, 0, 0);
        screenGraphics.drawImage(bottomBar, 0, 208, 36);

        // turnCommand 1 to 4 marks one of the four icons by offsetting it 5 pixels, puts the cursor
        // over it and writes its label. Any other value draws the icons plain, with no cursor or
        // label.
        switch (turnCommand) {
            case 1:
                screenGraphics.drawImage(diceIcon, 72, 30, 36);
                screenGraphics.drawImage(cardIcon, 95, 25, 36);
                screenGraphics.drawImage(musicIcon, 121, 25, 36);
                screenGraphics.drawImage(systemIcon, 145, 25, 36);
                cursorSprite.draw(screenGraphics, 78, 26, 20);
                screenGraphics.setColor(7144065);

                screenGraphics.drawString("投骰", 20, 184, 0);
                screenGraphics.drawImage(buttonLeft, 3, 183, 20);
                break;
            case 2:
                screenGraphics.drawImage(diceIcon, 73, 25, 36);
                screenGraphics.drawImage(cardIcon, 94, 30, 36);
                screenGraphics.drawImage(musicIcon, 121, 25, 36);
                screenGraphics.drawImage(systemIcon, 145, 25, 36);
                cursorSprite.draw(screenGraphics, 100, 26, 20);
                screenGraphics.setColor(7144065);

                screenGraphics.drawString("卡片", 20, 184, 0);
                screenGraphics.drawImage(buttonLeft, 3, 183, 20);
                break;
            case 3:
                screenGraphics.drawImage(diceIcon, 73, 25, 36);
                screenGraphics.drawImage(cardIcon, 95, 25, 36);
                screenGraphics.drawImage(musicIcon, 121, 25, 36);
                screenGraphics.drawImage(systemIcon, 144, 30, 36);
                cursorSprite.draw(screenGraphics, 150, 26, 20);
                screenGraphics.setColor(7144065);

                screenGraphics.drawString("系统", 20, 184, 0);
                screenGraphics.drawImage(buttonLeft, 3, 183, 20);
                break;
            case 4:
                screenGraphics.drawImage(diceIcon, 73, 25, 36);
                screenGraphics.drawImage(cardIcon, 95, 25, 36);
                screenGraphics.drawImage(musicIcon, 121, 30, 36);
                screenGraphics.drawImage(systemIcon, 145, 25, 36);
                cursorSprite.draw(screenGraphics, 127, 26, 20);
                screenGraphics.setColor(7144065);

                screenGraphics.drawString("音乐", 20, 184, 0);
                screenGraphics.drawImage(buttonLeft, 3, 183, 20);
                break;
            default:
                screenGraphics.drawImage(diceIcon, 73, 25, 36);
                screenGraphics.drawImage(cardIcon, 95, 25, 36);
                screenGraphics.drawImage(musicIcon, 121, 25, 36);
                screenGraphics.drawImage(systemIcon, 145, 25, 36);
                break;
        }
        // Two clipped views of moneyIcons: its left 10x11 corner at (5,4), and its right 18
        // pixels ending at x 20.
        screenGraphics.setClip(5, 4, 10, 11);
        screenGraphics.drawImage(moneyIcons, 5, 4, 20);

        screenGraphics.setClip(2, 20, 18, 13);
        screenGraphics.drawImage(moneyIcons, 2 + 18, 20, 24);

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
        // Values of 100000 and up are shown in thousands, with thousandImage in the rightmost slot
        // and the digits starting one slot further left: 1234567 prints 1234.
        if (num >= 100000) {
            num /= 1000;
            screenGraphics.drawImage(thousandImage, startX, startY - 2, 20);

            loopIndex = 1;

            // draw number in thousands
            while (num >= 10) {
                int digit = num % 10;
                num /= 10;

                drawX = startX - (8 * loopIndex);
                screenGraphics.setClip(drawX, startY, 8, 7);

                drawX -= (digit) * (8);

                screenGraphics.drawImage(digitSheet, drawX, startY, 20);
                loopIndex++;
            }

            drawX = startX - (8 * loopIndex);
            screenGraphics.setClip(drawX, startY, 8, 7);

            drawX -= (num) * (8);

            screenGraphics.drawImage(digitSheet, drawX, startY, 20);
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

                screenGraphics.drawImage(digitSheet, drawX, startY, 20);
                loopIndex++;
            }
            drawX = startX - (8 * loopIndex);
            screenGraphics.setClip(drawX, startY, 8, 7);

            drawX -= (num) * (8);

            screenGraphics.drawImage(digitSheet, drawX, startY, 20);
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
                    // diceFace 1 shows the top frame, and each higher count shows the next one
                    // down.
                    screenGraphics.setClip(124, 148, 18, 14);
                    screenGraphics.drawImage(diceImage, 124, 148 + 14 - diceFace * 14, 20);

                    screenGraphics.setClip(0, 0, 176, 208);
                    screenGraphics.drawImage(diceEngineImage, 85, 182, 36);
                    screenGraphics.drawImage(leverUpImage, 149, 157, 36);
                    break;
                }
            case 2:
                screenGraphics.setClip(124, 148, 18, 14);
                if (diceFace != 1) {
                    // Odd rollFrame values shift the strip by 7 pixels, half a frame.
                    screenGraphics.drawImage(diceImage, 124, 148 + 14 - diceFace * 14 + (rollFrame % 2) * 7, 20);
                } else {
                    screenGraphics.drawImage(diceImage, 124, 64 + (rollFrame % 2) * 7, 20);
                    screenGraphics.drawImage(diceImage, 124, 148 + 14 - diceFace * 14 + (rollFrame % 2) * 7, 20);
                }
                screenGraphics.setClip(0, 0, 176, 208);
                screenGraphics.drawImage(diceEngineImage, 85, 182, 36);
                if (rollRound > 0) {
                    screenGraphics.drawImage(leverUpImage, 149, 157, 36);
                } else {
                    screenGraphics.drawImage(leverDownImage, 149, 157, 20);
                }
                break;
            case 9:
                if (actionState == 9) {
                    screenGraphics.setClip(124, 148, 18, 14);
                    screenGraphics.drawImage(diceImage, 124, 148 + 14 - diceFace * 14, 20);

                    screenGraphics.setClip(0, 0, 176, 208);
                    // rollRound counts down once per repaint in this state, and the raised lever
                    // appears once it drops below 6.
                    --rollRound;
                    screenGraphics.drawImage(diceEngineImage, 85, 182, 36);

                    if (rollRound < 6) {
                        screenGraphics.drawImage(leverUpImage, 149, 157, 36);
                    } else {
                        screenGraphics.drawImage(leverDownImage, 149, 157, 20);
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
        // offset, in player index order rather than drawOrder.
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, 176, 208);
        drawScrollingMap();
        useSecondBuffer = !useSecondBuffer;
        board.draw(screenGraphics);

        screenGraphics.setClip(0, 12, 176, 160);
        loopIndex = 0;
        while (loopIndex < MAX_PLAYERS) {
            playerSprites[loopIndex].draw(screenGraphics,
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
        scrollDeltaX = 0;
        scrollDeltaY = 0;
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
                clearKey();
                break;

            case 1:
                loadLevel();
                break;

            case 2:
                drawTitleScreen();
                handleTitleKey();
                return;

            case 3:
                // updatePhase runs before drawing and handleGameKey after it, so each frame shows
                // the state as updatePhase left it.
                updatePhase();
                drawGameScreen();
                handleGameKey();
                return;

            case 5:
                drawViewMap();
                handleMapViewKey();
                return;
        }
    }

    /**
     * Linear search of the parallel arrays roadCols and roadRows for (col, curRow). The first
     * match wins, and loopIndex is overwritten.
     */
    private void findSelectedCell() {
        cellIndex = -1; // -1 when no cell matches
        loopIndex = 0;

        // search for the cell at the current position
        while (loopIndex < roadCols.length) {
            if (roadCols[loopIndex] == col && roadRows[loopIndex] == curRow) {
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

        while (loopIndex < roadCols.length) {
            if (roadCols[loopIndex] == col && roadRows[loopIndex] == row) {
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
     * add to amount. Needs cellIndex, ownerIndex and baseCost set first, and board.cellCols, rows,
     * owners and buildingTypes at least as long as roadCols.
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
            swapTemp = board.cellCols[startIndex];
            prevCol = board.cellRows[startIndex];

            cellCol = board.cellCols[loopIndex];
            cellRow = board.cellRows[loopIndex];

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
        while (contiguous && endIndex < roadCols.length - 1) {
            loopIndex = (byte) (endIndex + 1);

            swapTemp = board.cellCols[endIndex];
            prevCol = board.cellRows[endIndex];

            cellCol = board.cellCols[loopIndex];
            cellRow = board.cellRows[loopIndex];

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
                switch (board.buildingTypes[loopIndex]) {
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
     * and 6 all go straight to phase 7 with waitFrames 10.
     */
    private void handleLanding() {
        if (cellIndex == -1) {
            waitFrames = 10;
            phase = 7;
            return;
        }

        // Example: level 2 gives a base cost of 200.
        baseCost = 100 + 50 * board.levels[cellIndex]; // base cost

        ownerIndex = board.owners[cellIndex];
        cellType = board.buildingTypes[cellIndex];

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
                    players[ownerIndex].bankBalance += amount;

                    if (cash >= amount) {
                        cash -= amount;
                    } else {
                        // If cash cannot cover the toll, the shortfall comes out of the bank at
                        // double rate: cash 30 against a toll of 80 takes 100 from the bank and
                        // leaves cash at 0. Only this branch writes the bank back to the player.
                        bankBalance -= (amount - cash) * 2;
                        cash = 0;
                        players[currentPlayer].bankBalance = bankBalance;
                    }
                    players[currentPlayer].cash = cash;
                    // dialogType ends at 4, so drawGameScreen shows the toll text through the plain
                    // message branch, not the eventType switch.
                    dialogType = 4;
                    break;
                case 4:
                case 6:
                    waitFrames = 10;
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
                    amount = (cash * 20) / 100;
                    message = playerNames[currentPlayer] + "存入现金" +
                            String.valueOf(amount);
                    break;
            }
        } else {
            waitFrames = 10;
            phase = 7;
        }
    }

  private void updateCellEvent()
  {
    // waitFrames = 10 with phase 7 is the exit used whenever the landing opens no dialog.
    if (this.cellIndex == -1)
    {
      this.waitFrames = 10;
      phase = 7;
      return;
    }
    // Example: level 2 gives a cost of 200. Buying then needs more than 300 in cash.
    this.baseCost = (100 + 50 * this.board.levels[this.cellIndex]);
    this.ownerIndex = this.board.owners[this.cellIndex];
    this.cellType = this.board.buildingTypes[this.cellIndex];
    if (this.ownerIndex == -1)
    {
      if (this.cash > 100 + this.baseCost)
      {
        phase = 8;
        dialogType = 1;
        actionType = 1;
        this.menuItems = new String[1];
        this.itemEnabled = new boolean[1];
        choice = 0;
        this.menuItems[0] = "是否购买?";
        this.itemEnabled[0] = true;
        return;
      }
      this.waitFrames = 10;
      phase = 7;
      return;
    }
    if (this.ownerIndex == this.currentPlayer)
    {
      // The upgrade thresholds apply to cash left after the cost: 300 for type 1, 500 for type 2
      // and 350 for type 6.
      this.surplus = this.cash - this.baseCost;
      switch (this.cellType)
      {
      case 1: 
        if (this.surplus > 300)
        {
          phase = 8;
          dialogType = 2;
          dialogStep = 1;
          this.menuItems = new String[1];
          this.itemEnabled = new boolean[1];
          choice = 0;
          this.menuItems[0] = "升级住宅";
          this.itemEnabled[0] = true;
        }
        else
        {
          this.waitFrames = 10;
          phase = 7;
        }
        break;
      case 2: 
        if (this.surplus > 500)
        {
          phase = 8;
          dialogType = 2;
          dialogStep = 1;
          this.menuItems = new String[1];
          this.itemEnabled = new boolean[1];
          choice = 0;
          this.menuItems[0] = "升级住宅";
          this.itemEnabled[0] = true;
        }
        else
        {
          this.waitFrames = 10;
          phase = 7;
        }
        break;
      case 3: 
      case 4: 
      case 5: 
        this.waitFrames = 10;
        phase = 7;
        break;
      case 6: 
        if (this.surplus > 350)
        {
          phase = 8;
          dialogType = 2;
          this.menuItems = new String[1];
          this.itemEnabled = new boolean[1];
          choice = 0;
          this.menuItems[0] = "升级开发区";
          this.itemEnabled[0] = true;
          dialogStep = 3;
        }
        else
        {
          this.waitFrames = 10;
          phase = 7;
        }
        break;
      case 7: 
        phase = 8;
        dialogType = 2;
        dialogStep = 5;
        this.menuItems = new String[3];
        this.itemEnabled = new boolean[3];
        choice = 0;
        this.menuItems[1] = "存钱";
        this.menuItems[2] = "取钱";
        this.menuItems[0] = "银行服务";
        // Item 0 is a title and is never enabled. choice lands on the first usable item, deposit
        // before withdraw.
        choice = -1;
        if (this.cash > 0)
        {
          this.itemEnabled[1] = true;
          choice = 1;
        }
        if (this.bankBalance > 0)
        {
          this.itemEnabled[2] = true;
          if (choice == -1) {
            choice = 2;
          }
        }
        // Nothing to deposit or withdraw
        if (choice == -1)
        {
          this.waitFrames = 10;
          phase = 7;
        }
        break;
      default: 
        break;
      }
      return;
    }
    dialogType = 3;
    switch (this.cellType)
    {
    case 1: 
    case 2: 
    case 3: 
      phase = 8;
      dialogType = 3;
      eventType = 1;
      calculateToll();
      this.message = (playerNames[this.currentPlayer] + "付过路费" + String.valueOf(this.amount));
      // The owner is credited the whole toll before the payer's cash is checked, so the owner's
      // gain never depends on what the payer can afford.
      this.players[this.ownerIndex].bankBalance += this.amount;
      if (this.cash >= this.amount)
      {
        this.cash -= this.amount;
      }
      else
      {
        // Missing cash is taken twice over from the savings
        this.bankBalance -= (this.amount - this.cash) * 2;
        this.cash = 0;
        this.players[this.currentPlayer].bankBalance = this.bankBalance;
      }
      this.players[this.currentPlayer].cash = this.cash;
      dialogType = 4;
      return;
    case 4: 
    case 6: 
      this.waitFrames = 10;
      phase = 7;
      return;
    case 5: 
      // Example: at level 0 the cost is 100, so the stay costs (100 + 450) / 5 = 110.
      this.amount = ((this.baseCost + 450) / 5);
      phase = 8;
      dialogType = 3;
      eventType = 3;
      this.message = (playerNames[this.currentPlayer] + "入住休息3天");
      break;
    case 7: 
      phase = 8;
      dialogType = 3;
      eventType = 2;
      // Integer percentage: cash of 1234 gives 246. Only the message is built here, and no money
      // is moved.
      this.amount = (this.cash * 20 / 100);
      this.message = (playerNames[this.currentPlayer] + "存入现金" + String.valueOf(this.amount));
      return;
    default: 
      break;
    }
  }

  private void processTileEvent()
  {
    boolean checkCell = true;
    // checkCell stays true for tile 11 when the hand is full, so the cell is still handled
    // normally.
    switch (this.tileGrid[curRow][col])
    {
    case 10: 
      checkCell = false;
      this.message = (playerNames[this.currentPlayer] + "绿地充电，继续行走！");
      this.extraTurn = true;
      phase = 12;
      break;
    case 11: 
      if (addCard())
      {
        this.message = (playerNames[this.currentPlayer] + "得到一张卡片！");
        phase = 12;
        checkCell = false;
      }
      break;
    case 12: 
      applyEventResult();
      checkCell = false;
      break;
    default: 
      break;
    }
    if (checkCell)
    {
      findSelectedCell();
      // puppeteer == -1 routes to the buy, upgrade and toll logic. Any other value goes to
      // handleLanding.
      if (this.puppeteer == -1)
      {
        updateCellEvent();
        return;
      }
      handleLanding();
    }
  }

  private void animateMove()
  {
    if (this.stepsLeft > 0)
    {
      // animStep counts the 4 sub-steps of one cell. When it hits 0, one cell is done, and the
      // next cell starts or the landing tile is handled.
      if (this.animStep <= 0)
      {
        this.stepsLeft--;
        if (this.stepsLeft > 0)
        {
          advanceStep();
        }
        else
        {
          processTileEvent();
          if (!this.useSecondBuffer) {
            bufferGraphics.drawImage(this.backgroundImage, 0, 0, 0);
          }
        }
        // Sort the draw order by vertical position
        for (this.outerIndex = 0; this.outerIndex < 2; this.outerIndex++) {
          for (this.innerIndex = ((byte)(this.outerIndex + 1)); this.innerIndex < MAX_PLAYERS; this.innerIndex++) {
            if (this.players[this.drawOrder[this.outerIndex]].screenY > this.players[this.drawOrder[this.innerIndex]].screenY)
            {
              this.swapTemp = this.drawOrder[this.outerIndex];
              this.drawOrder[this.outerIndex] = this.drawOrder[this.innerIndex];
              this.drawOrder[this.innerIndex] = this.swapTemp;
            }
          }
        }
        return;
      }
      // scrollDeltaX/Y hold only this sub-step's delta, while offsetX/Y add up the total scroll.
      scrollDeltaX = this.deltaX[(this.deltaX.length - this.animStep)];
      scrollDeltaY = this.deltaY[(this.deltaY.length - this.animStep)];
      offsetX += this.deltaX[(this.deltaX.length - this.animStep)];
      offsetY += this.deltaY[(this.deltaY.length - this.animStep)];
      // The current player stays fixed on screen. Every other token shifts with the backdrop so
      // the view follows the mover.
      for (this.outerIndex = 0; this.outerIndex < MAX_PLAYERS; this.outerIndex++) {
        if (this.outerIndex != this.currentPlayer)
        {
          this.players[this.outerIndex].screenX += this.deltaX[(this.deltaX.length - this.animStep)];
          this.players[this.outerIndex].screenY += this.deltaY[(this.deltaY.length - this.animStep)];
        }
      }
      this.playerSprites[this.currentPlayer].advance();
      this.animStep--;
    }
  }

  private void updateDiceRoll()
  {
    // Two rounds of the rolling animation come first. diceFace cycles 6 down to 1, changing
    // every second rollFrame. Each round is 12 rollFrames, and rollDelay grows by one per round, so
    // the second round runs slower.
    if (this.rollRound < 2)
    {
      if (this.rollTicks >= this.rollDelay)
      {
        this.rollFrame = ((byte)(this.rollFrame + 1));
        if (this.rollFrame % 2 == 0)
        {
          this.diceFace = ((byte)(this.diceFace - 1));
          if (this.diceFace < 1) {
            this.diceFace = 6;
          }
        }
        if (this.rollFrame >= 12)
        {
          this.rollFrame = 0;
          this.rollRound = ((byte)(this.rollRound + 1));
          this.rollDelay = ((byte)(this.rollDelay + 1));
          this.waitFrames = 5;
        }
        this.rollTicks = 0;
      }
      this.rollTicks = ((byte)(this.rollTicks + 1));
      return;
    }
    // After the roll animation, the face shows the real step count, and the step starts once
    // waitFrames drops below zero.
    this.diceFace = this.stepsLeft;
    this.waitFrames = ((byte)(this.waitFrames - 1));
    if (this.waitFrames < 0)
    {
      phase = 1;
      // The path is read from the end, so the entry used moves forward one place each time
      // stepsLeft counts down by one.
      switch (this.stepDirections[(this.stepDirections.length - this.stepsLeft)])
      {
      // Each direction moves the grid index one way and scrolls the world the opposite way on
      // screen. The four deltas add up to 20 px across and 10 px down, which is one cell.
      case 0: 
        curRow = ((byte)(curRow - 1));
        this.animStep = 4;
        this.deltaX = new byte[] { -5, -5, -5, -5 };
        this.deltaY = new byte[] { 2, 3, 2, 3 };
        phase = 1;
        this.players[this.currentPlayer].direction = 0;
        this.playerSprites[this.currentPlayer].setAnimation(this.players[this.currentPlayer].direction);
        this.playerSprites[this.currentPlayer].reset();
        this.players[this.currentPlayer].col = col;
        this.players[this.currentPlayer].row = curRow;
        this.players[this.currentPlayer].height = this.heightGrid[this.players[this.currentPlayer].row][this.players[this.currentPlayer].col];
        this.useSecondBuffer = true;
        this.scrollDirection = 1;
        return;
      case 1: 
        curRow = ((byte)(curRow + 1));
        this.animStep = 4;
        this.deltaX = new byte[] { 5, 5, 5, 5 };
        this.deltaY = new byte[] { -2, -3, -2, -3 };
        phase = 1;
        this.useSecondBuffer = true;
        this.players[this.currentPlayer].direction = 1;
        this.playerSprites[this.currentPlayer].setAnimation(this.players[this.currentPlayer].direction);
        this.players[this.currentPlayer].col = col;
        this.players[this.currentPlayer].row = curRow;
        this.players[this.currentPlayer].height = this.heightGrid[this.players[this.currentPlayer].row][this.players[this.currentPlayer].col];
        this.playerSprites[this.currentPlayer].reset();
        this.scrollDirection = 2;
        return;
      case 2: 
        col = ((byte)(col - 1));
        this.deltaX = new byte[] { 5, 5, 5, 5 };
        this.deltaY = new byte[] { 2, 3, 2, 3 };
        this.animStep = 4;
        this.players[this.currentPlayer].direction = 2;
        phase = 1;
        this.playerSprites[this.currentPlayer].setAnimation(this.players[this.currentPlayer].direction);
        this.playerSprites[this.currentPlayer].reset();
        this.useSecondBuffer = true;
        this.players[this.currentPlayer].col = col;
        this.players[this.currentPlayer].row = curRow;
        this.players[this.currentPlayer].height = this.heightGrid[this.players[this.currentPlayer].row][this.players[this.currentPlayer].col];
        this.scrollDirection = 3;
        break;
      case 3: 
        col = ((byte)(col + 1));
        this.deltaX = new byte[] { -5, -5, -5, -5 };
        this.deltaY = new byte[] { -2, -3, -2, -3 };
        this.animStep = 4;
        phase = 1;
        this.useSecondBuffer = true;
        this.players[this.currentPlayer].direction = 3;
        this.playerSprites[this.currentPlayer].setAnimation(this.players[this.currentPlayer].direction);
        this.playerSprites[this.currentPlayer].reset();
        this.players[this.currentPlayer].col = col;
        this.players[this.currentPlayer].row = curRow;
        this.players[this.currentPlayer].height = this.heightGrid[this.players[this.currentPlayer].row][this.players[this.currentPlayer].col];
        this.scrollDirection = 4;
        return;
      default: 
        break;
      }
    }
  }

  private void handleMenuInput()
  {
    // A computer player waits waitFrames frames before rolling, or plays a card.
    if (this.currentPlayer != this.humanPlayer)
    {
      switch (turnCommand)
      {
      case 1: 
        this.waitFrames = ((byte)(this.waitFrames - 1));
        if (this.waitFrames < 0) {
          handlePlayerState();
        }
        break;
      case 2: 
        chooseComputerCard();
        break;
      default: 
        break;
      }
      return;
    }
    // A human's selection only takes effect once the cursor animation finishes. After that the
    // sprite is reset and the flag cleared, whatever was chosen.
    if (this.confirmPending)
    {
      if (this.cursorSprite.isFinished())
      {
        switch (turnCommand)
        {
        case 1: 
          turnCommand = 0;
          handlePlayerState();
          break;
        case 2: 
          if (countCards() > 0)
          {
            phase = 9;
            actionState = 1;
            choice = 0;
            turnCommand = 0;
            this.actionIndex = 0;
          }
          else
          {
            phase = 17;
            this.message = "没有卡片";
            turnCommand = 0;
          }
          break;
        case 3: 
          phase = 10;
          choice = 0;
          turnCommand = 0;
          this.menuItems = null;
          this.menuItems = new String[] { "继续游戏", "帮助说明", "退出游戏" };
          this.itemEnabled = new boolean[] { true, true, true };
          break;
        case 4: 
          phase = 11;
          choice = 0;
          turnCommand = 0;
          this.menuItems = null;
          this.itemEnabled = new boolean[] { true, true, true };
          this.menuItems = new String[] { "背景音乐一", "背景音乐二", "背景音乐三" };
          break;
        default: 
          break;
        }
        this.cursorSprite.reset();
        this.confirmPending = false;
        return;
      }
      this.cursorSprite.advance();
    }
  }

  private void handlePlayerState()
  {
    if (this.players[this.currentPlayer].state == 6)
    {
      // A forced single step. rollRound = 2 and waitFrames = 0 skip the rolling animation, so
      // updateDiceRoll moves the token at once.
      this.stepsLeft = 1;
      buildPath();
      this.waitFrames = 0;
      this.rollRound = 2;
      updateDiceRoll();
      this.players[this.currentPlayer].turnsLeft--;
      if (this.players[this.currentPlayer].turnsLeft <= 0) {
        this.players[this.currentPlayer].state = 0;
      }
    }
    else if (this.players[this.currentPlayer].state == 5)
    {
      this.players[this.currentPlayer].state = 0;
      processTileEvent();
      turnCommand = 0;
    }
    else
    {
      this.stepsLeft = ((byte)(randomInt(6) + 1));
      buildPath();
    }
  }

  /**
   * Two passes size actionCodes exactly to the non-empty slots. It holds card values, not slot
   * indices.
   */
  private byte countCards()
  {
    int count = 0;
    for (this.outerIndex = 0; this.outerIndex < 5; this.outerIndex++) {
      if (this.players[this.currentPlayer].cards[this.outerIndex] > 0) {
        count++;
      }
    }
    this.actionCodes = new byte[count];
    int filled = 0;
    for (this.outerIndex = 0; this.outerIndex < 5; this.outerIndex++) {
      if (this.players[this.currentPlayer].cards[this.outerIndex] > 0)
      {
        this.actionCodes[filled] = this.players[this.currentPlayer].cards[this.outerIndex];
        filled++;
      }
    }
    return (byte)filled;
  }

  /**
   * A value of 0 marks an empty slot, hence the +1 on new cards. When all 5 slots are full, it
   * returns false and no card is given.
   */
  private boolean addCard()
  {
    for (this.outerIndex = 0; this.outerIndex < 5; this.outerIndex++) {
      if (this.players[this.currentPlayer].cards[this.outerIndex] == 0)
      {
        this.players[this.currentPlayer].cards[this.outerIndex] = ((byte)(randomInt(12) + 1));
        return true;
      }
    }
    return false;
  }

  private void advanceTurn()
  {
    boolean playerFound = false;
    while (!playerFound)
    {
      // extraTurn (set by the green tile) keeps the same player for one extra turn instead of
      // advancing.
      if (!this.extraTurn)
      {
        this.currentPlayer = ((byte)(this.currentPlayer + 1));
        if (this.currentPlayer >= MAX_PLAYERS) {
          this.currentPlayer = 0;
        }
      }
      else
      {
        this.extraTurn = false;
      }
      if (this.currentPlayer == this.humanPlayer) {
        // Counts the human player's turns.
        this.score += 1;
      }
      // Players in a waiting state count down their remaining turns
      if ((this.players[this.currentPlayer].state != 0) && (this.players[this.currentPlayer].state != 5) && (this.players[this.currentPlayer].state != 6))
      {
        switch (this.players[this.currentPlayer].state)
        {
        case 1: 
          this.players[this.currentPlayer].turnsLeft--;
          // The wait for state 1 ends with the token placed back on the hospital cell. State 3 does
          // the same on the jail cell. The +10 and +4 offsets position the token inside the cell.
          if (this.players[this.currentPlayer].turnsLeft <= 0)
          {
            this.players[this.currentPlayer].state = 0;
            this.players[this.currentPlayer].col = this.board.hospitalCol;
            this.players[this.currentPlayer].row = this.board.hospitalRow;
            this.players[this.currentPlayer].height = this.board.hospitalHeight;
            this.players[this.currentPlayer].screenX = offsetX + this.cellOffsetX[this.players[this.currentPlayer].row][this.players[this.currentPlayer].col] + 10;
            this.players[this.currentPlayer].screenY = offsetY + this.cellOffsetY[this.players[this.currentPlayer].row][this.players[this.currentPlayer].col] + 4;
            playerFound = true;
          }
          // continue skips to the next player unless the wait has just ended. In that case
          // playerFound stops the loop and this player moves now. Waiting players also skip the card
          // bonus below.
          continue;
        case 2: 
          this.players[this.currentPlayer].turnsLeft--;
          if (this.players[this.currentPlayer].turnsLeft <= 0)
          {
            this.players[this.currentPlayer].state = 0;
            playerFound = true;
          }
          continue;
        case 3: 
          this.players[this.currentPlayer].turnsLeft--;
          if (this.players[this.currentPlayer].turnsLeft <= 0)
          {
            this.players[this.currentPlayer].state = 0;
            this.players[this.currentPlayer].col = this.board.jailCol;
            this.players[this.currentPlayer].row = this.board.jailRow;
            this.players[this.currentPlayer].height = this.board.jailHeight;
            this.players[this.currentPlayer].screenX = offsetX + this.cellOffsetX[this.players[this.currentPlayer].row][this.players[this.currentPlayer].col] + 10;
            this.players[this.currentPlayer].screenY = offsetY + this.cellOffsetY[this.players[this.currentPlayer].row][this.players[this.currentPlayer].col] + 4;
            playerFound = true;
          }
          continue;
        case 7: 
          this.players[this.currentPlayer].turnsLeft--;
          if (this.players[this.currentPlayer].turnsLeft <= 0)
          {
            this.players[this.currentPlayer].state = 0;
            playerFound = true;
          }
          continue;
        default: 
          continue;
        }
      }
      // Players with a card bonus periodically receive a new card
      if (this.players[this.currentPlayer].techBuildingCount > 0)
      {
        this.players[this.currentPlayer].cardTimer--;
        if (this.players[this.currentPlayer].cardTimer <= 0)
        {
          // Example: techBuildingCount 3 gives a new card every 14 turns.
          this.players[this.currentPlayer].cardTimer = ((byte)(20 - 2 * this.players[this.currentPlayer].techBuildingCount));
          addCard();
        }
      }
      playerFound = true;
    }
  }

    /**
     * Each case 0–15 applies one random outcome and sets message; every path ends in phase 12.
     */
    private void applyEventResult() {
        switch (randomInt(16)) {
        case 0:
            // loopIndex is a field reused as the loop counter; the loop always covers exactly
            // three players.
            for (loopIndex = 0; loopIndex < MAX_PLAYERS; loopIndex++) {
                // Frees everyone in state 3, the state that cases 1 and 2 set with a countdown,
                // and moves them to the board's jail cell.
                if (players[loopIndex].state == 3) {
                    players[loopIndex].state = 0;
                    players[loopIndex].col = board.jailCol;
                    players[loopIndex].row = board.jailRow;
                    players[loopIndex].height = board.jailHeight;
                    players[loopIndex].screenX = offsetX
                            + cellOffsetX[players[loopIndex].row][players[loopIndex].col]
                            + 10;
                    players[loopIndex].screenY = offsetY
                            + cellOffsetY[players[loopIndex].row][players[loopIndex].col]
                            + 4;
                }
            }
            message = "监狱罢工，释放所有囚犯";
            break;
        case 1:
            players[currentPlayer].state = 3;
            players[currentPlayer].turnsLeft = 3;
            message = "随地吐痰，拘留三天";
            break;
        case 2:
            players[currentPlayer].state = 3;
            players[currentPlayer].turnsLeft = 5;
            message = "在公共场所吸烟，拘留五天";
            break;
        case 3:
            for (loopIndex = 0; loopIndex < MAX_PLAYERS; loopIndex++) {
                // Same release for state 1 (set by cases 4 and 5), but players go to the board's
                // hospital cell instead.
                if (players[loopIndex].state == 1) {
                    players[loopIndex].state = 0;
                    players[loopIndex].col = board.hospitalCol;
                    players[loopIndex].row = board.hospitalRow;
                    players[loopIndex].height = board.hospitalHeight;
                    players[loopIndex].screenX = offsetX
                            + cellOffsetX[players[loopIndex].row][players[loopIndex].col]
                            + 10;
                    players[loopIndex].screenY = offsetY
                            + cellOffsetY[players[loopIndex].row][players[loopIndex].col]
                            + 4;
                }
            }
            message = "接消费投诉，健康病人全体出院";
            break;
        case 4:
            players[currentPlayer].state = 1;
            players[currentPlayer].turnsLeft = 2;
            message = "感冒发烧，住院二天";
            break;
        case 5:
            players[currentPlayer].state = 1;
            players[currentPlayer].turnsLeft = 4;
            message = "吸二手烟，住院四天";
            break;
        case 6:
            // Losses clamp at zero: cash 200 minus 300 leaves 0, not -100. cash is the working
            // copy, so it is written back to the player.
            cash -= 300;
            if (cash < 0)
                cash = 0;
            players[currentPlayer].cash = cash;
            message = "遗失钱包，损失300";
            break;
        case 7:
            cash -= 800;
            if (cash < 0)
                cash = 0;
            players[currentPlayer].cash = cash;
            message = "投资失败，损失800";
            break;
        case 8:
            // Gains are not clamped or capped.
            cash += 500;
            players[currentPlayer].cash = cash;
            message = "意外之财，获得500";
            break;
        case 9:
            cash += 1000;
            players[currentPlayer].cash = cash;
            message = "投资成功，获得1000";
            break;
        case 10:
            // bankBalance follows the same rule as cash: clamp losses at zero, then copy back to
            // the player.
            bankBalance -= 1000;
            if (bankBalance < 0)
                bankBalance = 0;
            players[currentPlayer].bankBalance = bankBalance;
            message = "转帐失误，损失1000";
            break;
        case 11:
            bankBalance -= 2000;
            if (bankBalance < 0)
                bankBalance = 0;
            players[currentPlayer].bankBalance = bankBalance;
            message = "密码泄露，损失2000";
            break;
        case 12:
            bankBalance += 1000;
            players[currentPlayer].bankBalance = bankBalance;
            message = "发票中奖，获得1000";
            break;
        case 13:
            bankBalance += 3000;
            players[currentPlayer].bankBalance = bankBalance;
            message = "彩票中奖，获得3000";
            break;
        case 14:
            // Removes only the first non-empty card slot of five. With no cards, nothing changes
            // but the message still shows.
            for (loopIndex = 0; loopIndex < 5; loopIndex++) {
                if (players[currentPlayer].cards[loopIndex] != 0) {
                    players[currentPlayer].cards[loopIndex] = 0;
                    break;
                }
            }
            message = "被人掉包，丢失一张卡片";
            break;
        case 15:
            // Clears all five slots.
            for (loopIndex = 0; loopIndex < 5; loopIndex++) {
                if (players[currentPlayer].cards[loopIndex] != 0) {
                    players[currentPlayer].cards[loopIndex] = 0;
                }
            }
            message = "误中美人计，丢失所有卡片";
            break;
        }
        phase = 12;
    }

    // 根据当前动作和选择显示角色台词
    private void showEventText() {
        // Sets message from the action code and choice. Codes 3 and 10, or a choice outside 0–2,
        // leave the previous message in place.
        switch (actionCodes[actionIndex]) {
        case 1:
            if (choice == 0)
                message = "我是好公民！";
            else if (choice == 1)
                message = "我可没逃税！";
            else if (choice == 2)
                message = "又要交税了！";
            break;
        case 2:
            if (choice == 0)
                message = "超人在哪里？";
            else if (choice == 1)
                message = "你当是拍电影啊？";
            else if (choice == 2)
                message = "不是眼花了吧？";
            break;
        case 3:
            return;
        case 4:
            if (choice == 0)
                message = "打雷啦！";
            else if (choice == 1)
                message = "不要劈脸啊！";
            else if (choice == 2)
                message = "回家烧香去！";
            break;
        case 5:
            if (choice == 0)
                message = "这下可以休息了！";
            else if (choice == 1)
                message = "太操劳可不好！";
            else if (choice == 2)
                message = "怎么动不了了！";
            break;
        case 6:
            // This line depends on who is acting, not on what was chosen.
            if (currentPlayer == 0)
                message = "前进！前进！";
            else if (currentPlayer == 1)
                message = "这回我说了算！";
            else if (currentPlayer == 2)
                message = "小心翼翼！";
            break;
        case 7:
            if (choice == 0)
                message = "向后~转！";
            else if (choice == 1)
                message = "回头率蛮高的嘛！";
            else if (choice == 2)
                message = "城里路好转！";
            break;
        case 8:
            if (choice == 0)
                message = "不要欺负我！";
            else if (choice == 1)
                message = "敢对我下手？";
            else if (choice == 2)
                message = "老爷我冤枉哇！";
            break;
        case 9:
            if (choice == 0)
                message = "像一只乌龟耶！";
            else if (choice == 1)
                message = "裙子太窄了！";
            else if (choice == 2)
                message = "怎么全是一？";
            break;
        case 10:
            return;
        case 11:
            if (choice == 0)
                message = "给你就给你嘛！";
            else if (choice == 1)
                message = "我会要回来的！";
            else if (choice == 2)
                message = "我的地呀";
            break;
        case 12:
            if (choice == 0)
                message = "我不要做傀儡！";
            else if (choice == 1)
                message = "别动歪脑筋哦！";
            else if (choice == 2)
                message = "你想干什么？";
            break;
        }
    }

    /**
     * Cases 5, 7 and 8 share one countdown. After timer is reset to 25 it drops to -1 over 26
     * calls, so the action fires on the 27th call. Case 4 just waits.
     */
    private void updateCardPlay() {
        switch (actionState) {
        case 4:
            break;
        case 5:
            if (timer < 0) {
                timer = 25;
                finishCardUse();
            } else {
                timer--;
            }
            break;
        case 7:
            if (timer < 0) {
                timer = 25;
                // Drops the menu, message and action list before going back to phase 3 with
                // turnCommand 1.
                menuItems = null;
                message = null;
                actionCodes = null;
                phase = 3;
                turnCommand = 1;
            } else {
                timer--;
            }
            break;
        case 8:
            if (timer < 0) {
                timer = 25;
                confirmCardUse();
            } else {
                timer--;
            }
            break;
        }
    }

    private void updateLandingDialog() {
        switch (dialogType) {
        case 1:
            updateBuyLand();
            break;
        case 2:
            updateOwnLotDialog();
            break;
        case 3:
            updateEvent();
            break;
        case 4:
            // Keeps the purchase result on screen for one countdown, then moves to phase 7 with
            // waitFrames 5.
            if (timer < 0) {
                phase = 7;
                waitFrames = 5;
                timer = 25;
            } else {
                timer--;
            }
            break;
        }
    }

    /**
     * actionType 1 handles the computer's decision, or opens the menu for the human. actionType 2
     * applies the human's menu choice.
     */
    private void updateBuyLand() {
        switch (actionType) {
        case 1:
            if (currentPlayer != humanPlayer) {
                // surplus is the cash left after buying a development zone (baseCost + 300).
                surplus = cash - (baseCost + 300);
                int threshold = 0;
                // threshold is a reserve each computer player wants to keep, taken from cash plus bank:
                // 15%, 10% or 20% by player. Example: cash 2000, bank 1000 gives player 0
                // (3000*15)/100 = 450. With baseCost 500 the surplus is 1200, so it buys.
                switch (currentPlayer) {
                case 0:
                    threshold = ((cash + bankBalance) * 15) / 100;
                    message = "孙小美购买土地作为";
                    break;
                case 1:
                    threshold = ((cash + bankBalance) * 10) / 100;
                    message = "钱夫人购买土地作为";
                    break;
                case 2:
                    threshold = ((cash + bankBalance) * 20) / 100;
                    message = "阿土仔购买土地作为";
                    break;
                }
                boolean bought = false;
                if (surplus > threshold) {
                    int roll = randomInt(4);
                    bought = true;
                    // When a zone is affordable, roll 0 builds a zone and any other roll builds
                    // housing at baseCost + 100.
                    switch (roll) {
                    case 0:
                        cash -= baseCost + 300;
                        board.buildingTypes[cellIndex] = 6;
                        message = message + "开发区";
                        break;
                    default:
                        cash -= baseCost + 100;
                        board.buildingTypes[cellIndex] = 1;
                        message = message + "住宅";
                        break;
                    }
                } else {
                    // Next it checks the reserve against the cheaper housing price. If that still
                    // fails, roll 0 of 2 buys housing anyway.
                    surplus = cash - (baseCost + 100);
                    if (surplus > threshold) {
                        bought = true;
                    } else {
                        if (randomInt(2) == 0)
                            bought = true;
                    }
                    if (bought) {
                        cash -= baseCost + 100;
                        board.buildingTypes[cellIndex] = 1;
                        message = message + "住宅";
                    }
                }
                if (bought) {
                    cellCol = board.cellCols[cellIndex];
                    cellRow = board.cellRows[cellIndex];
                    board.owners[cellIndex] = currentPlayer;
                    switch (currentPlayer) {
                    case 0:
                        // tileGrid stores the owner as currentPlayer + 1.
                        tileGrid[cellRow][cellCol] = 1;
                        break;
                    case 1:
                        tileGrid[cellRow][cellCol] = 2;
                        break;
                    case 2:
                        tileGrid[cellRow][cellCol] = 3;
                        break;
                    }
                    players[currentPlayer].cash = cash;
                    dialogType = 4;
                } else {
                    // A declined purchase skips dialogType 4 and goes straight to phase 7 with
                    // waitFrames 10.
                    waitFrames = 10;
                    phase = 7;
                }
                // Redrawn whether or not the land was bought.
                drawMapBackground();
            } else if (confirmPending) {
                // The human menu opens only after the cursor sprite reports confirmation. Until
                // then the sprite is updated each call.
                if (cursorSprite.isFinished()) {
                    actionType = 2;
                    menuItems = new String[2];
                    itemEnabled = new boolean[2];
                    choice = 0;
                    menuItems[0] = "住房";
                    menuItems[1] = "开发区";
                    // Housing is always offered. A zone needs cash strictly greater than baseCost
                    // + 300.
                    itemEnabled[0] = true;
                    if (cash > baseCost + 300)
                        itemEnabled[1] = true;
                    // Resetting the sprite and clearing confirmPending keeps the confirmation
                    // from being handled twice.
                    cursorSprite.reset();
                    confirmPending = false;
                } else {
                    cursorSprite.advance();
                }
            }
            break;
        case 2:
            if (currentPlayer == humanPlayer && confirmPending) {
                if (cursorSprite.isFinished()) {
                    cellCol = board.cellCols[cellIndex];
                    cellRow = board.cellRows[cellIndex];
                    // This switch sets message and must run before the choice switch, which
                    // appends the building type to it.
                    switch (currentPlayer) {
                    case 0:
                        tileGrid[cellRow][cellCol] = 1;
                        message = "孙小美购买土地作为";
                        break;
                    case 1:
                        tileGrid[cellRow][cellCol] = 2;
                        message = "钱夫人购买土地作为";
                        break;
                    case 2:
                        tileGrid[cellRow][cellCol] = 3;
                        message = "阿土仔购买土地作为";
                        break;
                    }
                    dialogType = 4;
                    board.owners[cellIndex] = currentPlayer;
                    switch (choice) {
                    case 0:
                        board.buildingTypes[cellIndex] = 1;
                        cash -= baseCost + 100;
                        message = message + "住宅";
                        break;
                    case 1:
                        board.buildingTypes[cellIndex] = 6;
                        cash -= baseCost + 300;
                        message = message + "开发区";
                        break;
                    }
                    drawMapBackground();
                    // Copies the deducted cash back to the player record.
                    players[currentPlayer].cash = cash;
                    cursorSprite.reset();
                    confirmPending = false;
                } else {
                    cursorSprite.advance();
                }
            }
            break;
        }
    }

    private void updateOwnLotDialog() {
        switch (dialogStep) {
            case 1:
                if (currentPlayer != humanPlayer) {
                    switch (board.buildingTypes[cellIndex]) {
                        case 1:
                            // What remains after paying for the next house level: baseCost + 300
                            // to go from level 1 to 2, and baseCost + 500 to go from 2 to 3.
                            surplus = cash - (baseCost + 300);
                            break;
                        case 2:
                            surplus = cash - (baseCost + 500);
                            break;
                    }
                    int threshold = 0;
                    switch (currentPlayer) {
                        case 0:
                            // AI spending margin as a share of total wealth: 15% for player 0, 10%
                            // for player 1 and 20% for player 2. Example: cash 2000 and bank 1000
                            // give 450 for player 0.
                            threshold = (cash + bankBalance) * 15 / 100;
                            break;
                        case 1:
                            threshold = (cash + bankBalance) * 10 / 100;
                            break;
                        case 2:
                            threshold = (cash + bankBalance) * 20 / 100;
                            break;
                    }
                    message = new StringBuffer().append(playerNames[currentPlayer]).append(":住宅升级").toString();
                    int upgrade = 0;
                    // The AI upgrades whenever its surplus beats its margin. Otherwise it upgrades
                    // on a coin flip.
                    if (surplus > threshold) {
                        upgrade = 1;
                    } else {
                        if (randomInt(2) == 0) {
                            upgrade = 1;
                        }
                    }
                    if (upgrade == 1) {
                        switch (board.buildingTypes[cellIndex]) {
                            case 1:
                                cash -= baseCost + 300;
                                board.buildingTypes[cellIndex] = 2;
                                break;
                            case 2:
                                cash -= baseCost + 500;
                                board.buildingTypes[cellIndex] = 3;
                                break;
                        }
                        drawMapBackground();
                    }
                    // Local cash is a working copy. It has to be written back to the player
                    // record, or the spend is lost when the next player is loaded.
                    players[currentPlayer].cash = cash;
                    this.dialogType = 4;
                } else if (confirmPending) {
                    // The menu opens only after the confirm animation has played out. Until then
                    // the sprite is advanced one frame per tick.
                    if (cursorSprite.isFinished()) {
                        dialogStep = 2;
                        menuItems = new String[1];
                        itemEnabled = new boolean[1];
                        choice = 0;
                        if (board.buildingTypes[this.cellIndex] == 1) {
                            // The label shows the price of the next level, and the matching amount
                            // is charged in case 2.
                            this.menuItems[0] = new StringBuffer().append("升级住宅：").append(String.valueOf(baseCost + 300)).toString();
                        } else {
                            this.menuItems[0] = new StringBuffer().append("升级住宅：").append(String.valueOf(baseCost + 500)).toString();
                        }
                        this.itemEnabled[0] = true;
                        this.cursorSprite.reset();
                        confirmPending = false;
                        return;
                    } else {
                        this.cursorSprite.advance();
                    }
                }
                break;

            case 2:
                if (currentPlayer == humanPlayer && confirmPending) {
                    if (this.cursorSprite.isFinished()) {
                        this.message = this.playerNames[this.currentPlayer] + ":住宅升级";
                        this.dialogType = 4;
                        if (this.board.buildingTypes[this.cellIndex] == 1) {
                            this.board.buildingTypes[this.cellIndex] = 2;
                            this.cash -= baseCost + 300;
                        } else {
                            this.board.buildingTypes[this.cellIndex] = 3;
                            this.cash -= baseCost + 500;
                        }
                        this.players[this.currentPlayer].cash = this.cash;
                        this.cursorSprite.reset();
                        confirmPending = false;
                        return;
                    } else {
                        this.cursorSprite.advance();
                    }
                }
                break;
            case 3:
                if (currentPlayer != humanPlayer) {
                    int threshold = 0;
                    switch (currentPlayer) {
                        case 0:
                            threshold = (this.cash + this.bankBalance) * 15 / 100;
                            break;
                        case 1:
                            threshold = (this.cash + this.bankBalance) * 10 / 100;
                            break;
                        case 2:
                            threshold = (this.cash + this.bankBalance) * 20 / 100;
                            break;
                    }
                    this.message = "开发区升为";
                    this.surplus = this.cash - (baseCost + 550);
                    if (this.surplus > threshold) {
                        // A roll over 4 values, where the final else branch takes two of them.
                        // Each AI favours a different building: player 0 builds the hotel half the
                        // time, player 1 the bank and player 2 the tech building.
                        int roll = randomInt(4);
                        switch (this.currentPlayer) {
                            case 0:
                                if (roll == 0) {
                                    this.cash -= baseCost + 550;
                                    this.board.buildingTypes[this.cellIndex] = 4;
                                    // Only the tech building (cell code 4) adds to
                                    // techBuildingCount. The bank (7) and the hotel (5) do not.
                                    this.players[this.currentPlayer].techBuildingCount++;
                                    this.message = this.message + "科技大楼";
                                } else if (roll == 1) {
                                    this.cash -= baseCost + 350;
                                    this.board.buildingTypes[this.cellIndex] = 7;
                                    this.message = this.message + "银行";
                                } else {
                                    this.cash -= baseCost + 450;
                                    this.board.buildingTypes[this.cellIndex] = 5;
                                    this.message = this.message + "旅馆";
                                }
                                break;
                            case 1:
                                if (roll == 0) {
                                    this.cash -= baseCost + 450;
                                    this.board.buildingTypes[this.cellIndex] = 5;
                                    this.message = this.message + "旅馆";
                                } else if (roll == 1) {
                                    this.cash -= baseCost + 550;
                                    this.board.buildingTypes[this.cellIndex] = 4;
                                    this.players[this.currentPlayer].techBuildingCount++;
                                    this.message = this.message + "科技大楼";
                                } else {
                                    this.cash -= baseCost + 350;
                                    this.board.buildingTypes[this.cellIndex] = 7;
                                    this.message = this.message + "银行";
                                }
                                break;
                            case 2:
                                if (roll == 0) {
                                    this.cash -= baseCost + 450;
                                    this.board.buildingTypes[this.cellIndex] = 5;
                                    this.message = this.message + "旅馆";
                                } else if (roll == 1) {
                                    this.cash -= baseCost + 350;
                                    this.board.buildingTypes[this.cellIndex] = 7;
                                    this.message = this.message + "银行";
                                } else {
                                    this.cash -= baseCost + 550;
                                    this.board.buildingTypes[this.cellIndex] = 4;
                                    this.players[this.currentPlayer].techBuildingCount++;
                                    this.message = this.message + "科技大楼";
                                }
                                break;
                        }
                    } else {
                        // When the tech building is out of reach, the AI chooses only between the
                        // bank and the hotel, judged against the hotel price.
                        this.surplus = this.cash - (baseCost + 450);
                        if (this.surplus > threshold) {
                            switch (this.currentPlayer) {
                                case 0:
                                    if (randomInt(3) == 0) {
                                        this.cash -= baseCost + 350;
                                        this.board.buildingTypes[this.cellIndex] = 7;
                                        this.message = this.message + "银行";
                                    }
                                    else {
                                        this.cash -= baseCost + 450;
                                        this.board.buildingTypes[this.cellIndex] = 5;
                                        this.message = this.message + "旅馆";
                                    }
                                    break;
                                case 1:
                                    if (randomInt(3) == 0) {
                                        this.cash -= baseCost + 450;
                                        this.board.buildingTypes[this.cellIndex] = 5;
                                        this.message = this.message + "旅馆";
                                    }
                                    else {
                                        this.cash -= baseCost + 350;
                                        this.board.buildingTypes[this.cellIndex] = 7;
                                        this.message = this.message + "银行";
                                    }
                                    break;
                                case 2:
                                    if (randomInt(2) == 0) {
                                        this.cash -= baseCost + 350;
                                        this.board.buildingTypes[this.cellIndex] = 7;
                                        this.message = this.message + "银行";
                                    }
                                    else {
                                        this.cash -= baseCost + 450;
                                        this.board.buildingTypes[this.cellIndex] = 5;
                                        this.message = this.message + "旅馆";
                                    }
                                    break;
                            }
                        } else {
                            this.surplus = this.cash - (baseCost + 350);
                            if (this.surplus > threshold) {
                                this.cash -= baseCost + 350;
                                this.board.buildingTypes[this.cellIndex] = 7;
                                this.message = this.message + "银行";
                            } else {
                                // A coin flip decides whether a cash-short AI still builds the
                                // cheapest option, the bank. On 1 the cell is left unchanged.
                                if (randomInt(2) == 0) {
                                    this.cash -= baseCost + 350;
                                    this.board.buildingTypes[this.cellIndex] = 7;
                                    this.message = this.message + "银行";
                                }
                            }
                        }
                    }
                    this.players[this.currentPlayer].cash = this.cash;
                    this.dialogType = 4;
                    this.drawMapBackground();
                } else if (this.confirmPending) {
                    if (this.cursorSprite.isFinished()) {
                        this.dialogStep = 4;
                        this.menuItems = new String[3];
                        this.itemEnabled = new boolean[3];
                        choice = 0;
                        this.menuItems[0] = "科技";
                        this.menuItems[1] = "银行";
                        this.menuItems[2] = "旅馆";
                        // Tech and hotel are offered only when cash strictly exceeds their price.
                        // The bank is always offered.
                        if (this.cash > baseCost + 550) {
                            this.itemEnabled[0] = true;
                        }
                        this.itemEnabled[1] = true;
                        if (this.cash > baseCost + 450) {
                            this.itemEnabled[2] = true;
                        }
                        this.confirmPending = false;
                        this.cursorSprite.reset();
                        return;
                    } else {
                        this.cursorSprite.advance();
                    }
                }
                break;
            case 4:
                if (this.currentPlayer == humanPlayer && this.confirmPending) {
                    if (this.cursorSprite.isFinished()) {
                        this.message = this.playerNames[this.currentPlayer] + "将开发区升为";
                        switch (choice) {
                            case 0:
                                this.board.buildingTypes[this.cellIndex] = 4;
                                this.cash -= baseCost + 550;
                                this.players[this.currentPlayer].techBuildingCount++;
                                this.message = this.message + "科技大楼";
                                break;
                            case 1:
                                this.board.buildingTypes[this.cellIndex] = 7;
                                this.cash -= baseCost + 350;
                                this.message = this.message + "银行";
                                break;
                            case 2:
                                this.board.buildingTypes[this.cellIndex] = 5;
                                this.cash -= baseCost + 450;
                                this.message = this.message + "旅馆";
                                break;
                        }
                        this.players[this.currentPlayer].cash = this.cash;
                        this.dialogType = 4;
                        this.cursorSprite.reset();
                        confirmPending = false;
                        return;
                    } else {
                        this.cursorSprite.advance();
                    }
                }
                break;
            case 5:
                if (this.currentPlayer != humanPlayer) {
                    // AI players pause for a countdown on waitFrames before the turn moves on. The
                    // countdown is reloaded with 10 for the next use.
                    this.waitFrames--;
                    if (this.waitFrames < 0) {
                        this.waitFrames = 10;
                        phase = 7;
                        return;
                    }
                }
                break;
            case 6:
                return;
            case 8:
                if (this.timer < 0) {
                    this.timer = 25;
                    this.waitFrames = 5;
                    phase = 7;
                    return;
                } else {
                    this.timer--;
                }
        }
    }

    private void updateEvent() {
        // Each event step waits for the timer to count down from 25 to below zero, so 26 ticks
        // pass before it runs.
        if (this.timer < 0) {
            this.timer = 25;
            switch (this.eventType) {
                case 1:
                    int ownerShare = this.amount;
                    phase = 7;
                    if (this.cash >= this.amount) {
                        this.cash -= this.amount;
                    } else {
                        // When cash cannot cover the rent, the shortfall is taken from the bank
                        // deposit at double. The owner receives the rent plus the shortfall.
                        // Example: amount 500 and cash 200 give a bank deduction of 600, and the
                        // owner gets 800 cash.
                        this.bankBalance -= (this.amount - this.cash) * 2;
                        ownerShare += this.amount - this.cash;
                        this.cash = 0;
                        this.players[this.currentPlayer].bankBalance = this.bankBalance;
                    }
                    this.players[this.currentPlayer].cash = this.cash;
                    this.players[this.ownerIndex].cash += ownerShare;
                    break;
                case 2:
                    // Example: an amount of 1000 takes 1500 from cash, adds 1000 to the payer's
                    // deposit and adds 500 to the owner's deposit.
                    this.cash -= this.amount * 3 / 2;
                    this.bankBalance += this.amount;
                    this.players[this.currentPlayer].cash = this.cash;
                    this.players[this.currentPlayer].bankBalance = this.bankBalance;
                    this.players[this.ownerIndex].bankBalance += this.amount >> 1;
                    phase = 7;
                    this.waitFrames = 5;
                    break;
                case 3:
                    // This sets up a second step. The payment message is shown now, and the charge
                    // is applied as case 4 when the timer next runs out.
                    this.eventType = 4;
                    this.message = new StringBuffer().append("支付").append(this.playerNames[this.ownerIndex]).append("现金").append(String.valueOf(this.amount)).toString();
                    break;
                case 4:
                    // Marks the payer's state and status before charging. The shortfall here is
                    // split by a different formula from case 1.
                    this.players[this.currentPlayer].state = 2;
                    this.players[this.currentPlayer].turnsLeft = STATE_TURNS;
                    ownerShare = this.amount;
                    if (this.cash >= this.amount) {
                        this.cash -= this.amount;
                    } else {
                        this.bankBalance -= (this.amount - this.cash) * 2;
                        ownerShare += this.amount - this.cash * 2;
                        this.cash = 0;
                        this.players[this.currentPlayer].bankBalance = this.bankBalance;
                    }
                    this.players[this.currentPlayer].cash = this.cash;
                    this.players[this.ownerIndex].cash += ownerShare;
                    phase = 7;
                    this.waitFrames = 5;
                    break;
            }
        } else {
            this.timer--;
        }
    }

    private void withdrawFromBank() {
        // Resets the turn count that triggers this forced withdrawal after 20 turns.
        this.players[this.currentPlayer].turnsPlayed = 0;
        if (this.currentPlayer == this.humanPlayer) {
            phase = 14;
            menuState = 1;
            this.menuItems = new String[3];
            this.itemEnabled = new boolean[3];
            choice = 0;
            this.menuItems[0] = "定期服务";
            this.menuItems[1] = "存钱";
            this.menuItems[2] = "取钱";
            // choice ends on the last enabled item, or -1 when the player has neither cash nor
            // deposit. Item 0 is always disabled.
            choice = -1;
            this.itemEnabled[0] = false;
            if (this.cash > 0) {
                this.itemEnabled[1] = true;
                choice = 1;
            }
            if (this.bankBalance > 0) {
                this.itemEnabled[2] = true;
                choice = 2;
                return;
            }
        } else {
            // Computer players take out half of a large deposit, or all of a small one
            if (this.players[this.currentPlayer].bankBalance > 2000) {
                // The shift halves and rounds down. Example: a balance of 2001 adds 1000 to cash
                // and leaves 1000 in the bank, so the message shows the kept half.
                this.players[this.currentPlayer].cash += this.players[this.currentPlayer].bankBalance >> 1;
                this.players[this.currentPlayer].bankBalance = this.players[this.currentPlayer].bankBalance >> 1;
                this.message = new StringBuffer().append(this.playerNames[this.currentPlayer]).append("从银行取出")
                        .append(String.valueOf(this.players[this.currentPlayer].bankBalance)).toString();
            } else {
                // The message is built before the balance is zeroed so that it shows the amount
                // taken out.
                this.message = new StringBuffer().append(this.playerNames[this.currentPlayer]).append("从银行取出")
                        .append(String.valueOf(this.players[this.currentPlayer].bankBalance)).toString();
                this.players[this.currentPlayer].cash += this.players[this.currentPlayer].bankBalance;
                this.players[this.currentPlayer].bankBalance = 0;
            }
            phase = 14;
            menuState = 3;
        }
    }

    private void updateTurnEnd() {
        // A countdown on waitFrames delays the hand-over. The switch to the next player happens
        // only once it drops below zero.
        this.waitFrames--;
        if (this.waitFrames < 0) {
            this.players[this.currentPlayer].turnsPlayed++;
            // A pending puppeteer overrides the current player before advanceTurn, and it is
            // cleared so it applies only once.
            if (this.puppeteer != -1) {
                this.currentPlayer = this.puppeteer;
                this.puppeteer = -1;
            }
            this.advanceTurn();
            this.cash = this.players[this.currentPlayer].cash;
            this.bankBalance = this.players[this.currentPlayer].bankBalance;
            // Negative balances are clamped to zero in both the working copy and the player
            // record.
            if (this.bankBalance <= 0) {
                this.bankBalance = 0;
                this.players[this.currentPlayer].bankBalance = 0;
            }
            if (this.cash <= 0) {
                this.cash = 0;
                this.players[this.currentPlayer].cash = 0;
            }
            this.waitFrames = 10;
            col = this.players[this.currentPlayer].col;
            curRow = this.players[this.currentPlayer].row;
            // Scrolls the map so the new current player's cell is at screen position (68, 100).
            offsetX = 68 - this.cellOffsetX[this.players[this.currentPlayer].row][this.players[this.currentPlayer].col];
            offsetY = 100 - this.cellOffsetY[this.players[this.currentPlayer].row][this.players[this.currentPlayer].col];
            this.drawMapBackground();
            for (this.loopIndex = 0; this.loopIndex < MAX_PLAYERS; ++this.loopIndex) {
                // Tokens are drawn 10 px right of and 4 px below their cell origin. The loop
                // assumes exactly three players.
                this.players[this.loopIndex].screenX = offsetX + this.cellOffsetX[this.players[this.loopIndex].row][this.players[this.loopIndex].col] + 10;
                this.players[this.loopIndex].screenY = offsetY + this.cellOffsetY[this.players[this.loopIndex].row][this.players[this.loopIndex].col] + 4;
            }
            this.findSelectedCell();
            // Only players in state 0, 5 or 6 get a turn menu. The human sees card type 1 and AI
            // players see type 2.
            if (this.players[this.currentPlayer].state  == 0 || this.players[this.currentPlayer].state  == 6 || this.players[this.currentPlayer].state == 5) {
                phase = 3;
                if (this.currentPlayer == this.humanPlayer) {
                    turnCommand = 1;
                } else {
                    turnCommand = 2;
                }
            }
        } else if (this.players[this.currentPlayer].cash <= 0 && this.players[this.currentPlayer].bankBalance <= 0) {
            phase = 13;
            this.players[this.currentPlayer].state = 4;
            this.message = new StringBuffer().append(this.playerNames[this.currentPlayer]).append("破产").toString();
        } else if (this.players[this.currentPlayer].turnsPlayed >= 20 && players[this.currentPlayer].state == 0) {
            withdrawFromBank();
        }
    }

    private void updatePhase() {
        switch (phase) {
            case 1:
                animateMove();
                break;
            case 2:
                updateDiceRoll();
                break;
            case 3:
                handleMenuInput();
                break;
            case 7:
                updateTurnEnd();
                break;
            case 8:
                updateLandingDialog();
                break;
            case 9:
                updateCardPlay();
                break;
            case 12:
                if (this.timer < 0) {
                    this.waitFrames = 10;
                    this.timer = 25;
                    phase = 7;
                    return;
                } else {
                    this.timer--;
                }
                break;
            case 14:
                // Menu state 3 is the AI withdrawal message. It stays up for a full timer cycle
                // and then hands over with a short countdown of 5.
                if (menuState == 3) {
                    if (this.timer < 0) {
                        this.waitFrames = 5;
                        this.timer = 25;
                        phase = 7;
                        return;
                    } else {
                        this.timer--;
                        return;
                    }
                }
                break;
            case 17:
                // Waits a timer cycle and then reopens the turn menu with the human card type.
                if (this.timer < 0) {
                    phase = 3;
                    turnCommand = 1;
                    this.timer = 25;
                    return;
                } else {
                    this.timer--;
                    return;
                }
        }
    }

      /**
       * Game loop thread. It waits one second after the first paint, then repaints at most every
       * 50 ms while both running flags are set. Clearing threadAlive stops the music and quits.
       */
      public final void run() {
        repaint();
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException ex) {
        }

        long lastFrameTime = System.currentTimeMillis();

        while (GameCanvas.threadAlive) {
            // Busy-waits without sleeping while running is true. When running is false, the outer
            // loop spins until threadAlive is cleared.
            while (GameCanvas.running) {
                
                long now;
                // Redraw at most every 50 ms
                if ((now = System.currentTimeMillis()) - lastFrameTime >= 50L && keyPending) {

                    // While paused, keyPending is cleared, so one more frame is drawn and then
                    // repainting stops until keyPending is set again.
                    if (this.paused)
                    {
                        keyPending = false;
                    }

                    lastFrameTime = now;
                    
                    // fpsCount restarts at 1 on each new wall-clock second, so it holds the frames
                    // drawn so far in the current second.
                    if (lastSecond != System.currentTimeMillis() / 1000L) {
                        lastSecond = System.currentTimeMillis() / 1000L;
                        fpsCount = 1;
                    } else {
                        ++fpsCount;
                    }

                    repaint();

                    // Forces the paint to finish before the next timing check.
                    serviceRepaints();
                }
            }
        }

         stopMusic();
         Main.quitApp();
    }

    // Plays the given MIDI track, looping forever when loop is true.
    private void playMusic(boolean loop, int track) {
        // Track indexes 0 to 3 map to these resources. Any other index leaves the path null, and
        // the failure is absorbed by the catch below.
        final String[] resourcePaths = {"/title.mid", "/tollgate1.mid", "/tollgate2.mid","/tollgate3.mid" };

        InputStream resourceStream = null;

        String resourcePath = null;
        
        switch (track) {
            case 0:
                resourcePath = resourcePaths[0];
                break;
            case 1:
                resourcePath = resourcePaths[1];
                break;
            case 2:
                resourcePath = resourcePaths[2];
                break;
            case 3:
                resourcePath = resourcePaths[3];
                break;
        }

        // The previous player is released before a new one is created. Each step is wrapped
        // separately so one failure does not skip the rest.
        if (midiPlayer != null) {

            try {
                midiPlayer.stop();
            } catch (Exception e) {
            }

            try {
                midiPlayer.deallocate();

            } catch (Exception ex) {
            }

            try {
                midiPlayer.close();

            } catch (Exception e) {
            }

            try {
                midiPlayer = null;
            } catch (Exception e) {
            }
        }

        try {

            resourceStream = this.getClass().getResourceAsStream(resourcePath);
            this.midiPlayer = Manager.createPlayer(resourceStream, "audio/midi");

            if (loop) {
                // A loop count of -1 repeats indefinitely, and 1 plays once.
                this.midiPlayer.setLoopCount(-1);
            } else {
                this.midiPlayer.setLoopCount(1);
            }

            // The player must be realized before its VolumeControl can be fetched. The level is on
            // the 0 to 100 scale.
            this.midiPlayer.realize();

            ((VolumeControl) this.midiPlayer
                    .getControl("VolumeControl"))
                    .setLevel(50);

            this.midiPlayer.prefetch();

            this.midiPlayer.start();


        } catch (Exception ex) {
        }

        // The resource stream is closed even when player setup failed. A null stream is absorbed
        // by the catch.
        try {
            resourceStream.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Every release step is tried on its own, so this is also harmless when midiPlayer is already
     * null.
     */
    private void stopMusic() {
        try {
            midiPlayer.stop();
        } catch (Exception e) {
        }
        try {
            midiPlayer.deallocate();
        } catch (Exception e) {
        }
        try {
            midiPlayer.close();
        } catch (Exception ex) {}
        
        try {
            midiPlayer = null;
        } catch (Exception e) {
        }
    }

    /**
     * Returns null on any load failure, so callers must handle a missing image.
     */
    public static Image loadImage(final String name) {
        try {
            return Image.createImage(name);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Opening with create set to true makes an empty store if none exists. Only a store with at
     * least one record counts as a saved game. The store is closed on every path.
     */
    private boolean hasSavedGame() {
        try {
            recordStore = RecordStore.openRecordStore(SAVE_RECORD_NAME, true);
            if (recordStore.getNumRecords() == 0) {
                recordStore.closeRecordStore();
                recordStore = null;
                return false;
            }
        } catch (Exception e) {
            // The open may have failed before recordStore was set. Any error from closing is
            // absorbed here, and false is returned.
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
            return false;
        }
        try {
            recordStore.closeRecordStore();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Overwrites record 1 of the save store. If opening the store or setting record 1 throws, the
     * store is created if needed and the data is added as a new record. In a freshly created store
     * that first record gets ID 1, which is the ID loadGame reads.
     */
    private void writeSaveData(ByteArrayOutputStream stream) {
        try {
            try {
                this.recordStore = RecordStore.openRecordStore(SAVE_RECORD_NAME, false);
                byte[] data = stream.toByteArray();
                this.recordStore.setRecord(1, data, 0, data.length);
            } catch (RecordStoreException e) {
                try {
                    // An empty store is still open from above: only a missing one is made here.
                    if (e instanceof RecordStoreNotFoundException) {
                        this.recordStore = RecordStore.openRecordStore(SAVE_RECORD_NAME, true);
                    }
                    byte[] data = stream.toByteArray();
                    this.recordStore.addRecord(data, 0, data.length);
                } catch (RecordStoreException e2) {
                    e2.printStackTrace();
                }
            }
        } finally {
            try {
                this.recordStore.closeRecordStore();
                this.recordStore = null;
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Returns null when the store or record 1 cannot be read, so callers must check for null.
     * Passing true creates an empty store on first use.
     */
    private DataInputStream readSaveData() {
        DataInputStream stream = null;

        try {
            this.recordStore = RecordStore.openRecordStore(SAVE_RECORD_NAME, true);
            byte[] record = this.recordStore.getRecord(1);
            stream = new DataInputStream(new ByteArrayInputStream(record));
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            try {
                this.recordStore.closeRecordStore();
                this.recordStore = null;
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }

        }

        return stream;
    }

    private void saveScores(int[] ranking) {
        try {
            try {
                this.recordStore = RecordStore.openRecordStore("rank", true);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

                for (int i = 0; i < ranking.length; ++i) {
                    dataOutputStream.writeInt(ranking[i]);
                }

                byte[] dataRecord = byteArrayOutputStream.toByteArray();
                this.recordStore.setRecord(1, dataRecord, 0, dataRecord.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                this.recordStore.closeRecordStore();
                this.recordStore = null;
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Expects exactly 12 ints (48 bytes) in record 1. Any failure, including a shorter record
     * ending the read early, yields null instead of a partial array.
     */
    private int[] loadScores() {
        try {
            this.recordStore = RecordStore.openRecordStore("rank", true);
            byte[] record = this.recordStore.getRecord(1);
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
            int[] data = new int[12];

            for (byte dataIndex = 0; dataIndex < 12; ++dataIndex) {
                data[dataIndex] = dataInputStream.readInt();
            }

            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                this.recordStore.closeRecordStore();
                this.recordStore = null;
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Writes default rankings only when the "rank" store does not exist yet. An existing store is
     * opened and left unchanged.
     */
    private void initRanking() {
        try {
            try {
                this.recordStore = RecordStore.openRecordStore("rank", false);
            } catch (RecordStoreException e) {
                try {
                    this.recordStore = RecordStore.openRecordStore("rank", true);
                    // Layout is three blocks of four ints: indices 0-3 start at -1, and indices
                    // 4-7 and 8-11 start at 0. saveScores and loadScores keep this order.
                    int[] data = new int[12];

                    for (byte dataIndex = 0; dataIndex < 4; ++dataIndex) {
                        data[dataIndex] = -1;
                        data[dataIndex + 4] = 0;
                        data[dataIndex + 8] = 0;
                    }

                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

                    for (byte dataIndex = 0; dataIndex < 12; ++dataIndex) {
                        dataOutputStream.writeInt(data[dataIndex]);
                    }

                    byte[] dataRecord = byteArrayOutputStream.toByteArray();
                    this.recordStore.addRecord(dataRecord, 0, dataRecord.length);
                    dataOutputStream.close();
                    byteArrayOutputStream.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } finally {
            try {
                this.recordStore.closeRecordStore();
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }

        }

    }

    // Splits text into lines no wider than maxWidth, also breaking at '\n'.
    private static Vector wrapText(String text, int maxWidth, Font font) {
        Vector lines = new Vector();
        // Null is treated as empty text, which returns an empty Vector.
        if (text == null) {
            text = "";
        }

        char[] chars = new char[text.length()];
        int start = 0;
        int width = 0;
        int count = 0;

        int i;
        for (i = 0; i < text.length(); ++i) {
            chars[i] = text.charAt(i);
        }

        // Greedy wrap by pixel width. With 4-pixel chars and maxWidth 10, the third char makes the
        // width 12, so the first two chars become a line and the third char starts the next line
        // at width 4.
        for (i = 0; i < chars.length; ++i) {
            if (chars[i] != '\n') {
                width += font.charWidth(chars[i]);
                if (width > maxWidth) {
                    lines.addElement(String.valueOf(chars, start, count));
                    start += count;
                    count = 1;
                    width = font.charWidth(chars[i]);
                    if (i >= chars.length - 1) {
                        lines.addElement(String.valueOf(chars, start, count));
                    }
                } else {
                    if (i >= chars.length - 1) {
                        lines.addElement(String.valueOf(chars, start, count + 1));
                        break;
                    }

                    ++count;
                }
            } else {
                // A newline ends the current line even if it is short. Adding count + 1 skips the
                // newline itself, and back-to-back newlines give empty lines.
                lines.addElement(String.valueOf(chars, start, count));
                start += count + 1;
                count = 0;
                width = 0;
            }
        }

        return lines;
    }

    /**
     * The remainder lies in (-n, n), and abs maps it into 0..n-1. For example, -7 % 5 is -2, which
     * becomes 2. n must not be 0, or the modulo throws ArithmeticException.
     */
    private int randomInt(int n) {
        return Math.abs(this.random.nextInt() % n);
    }

    /**
     * Returns -1 only when read throws. If nothing is read at end of stream, bytes[0] keeps its
     * initial 0.
     */
    private static byte readByte(InputStream inputStream) {
        byte[] bytes = new byte[1];

        try {
            inputStream.read(bytes, 0, 1);
            return bytes[0];
        } catch (Exception e) {
            return -1;
        }
    }

    private String getHelpText() {
        if (this.helpTexts == null) {
            this.initHelpTexts();
        }

        // helpPage is the help page index. It wraps in both directions, so stepping past the
        // last page goes back to the first, and going below 0 goes to the last.
        if (this.helpPage >= this.helpTexts.size()) {
            this.helpPage = 0;
        } else if (this.helpPage < 0) {
            this.helpPage = this.helpTexts.size() - 1;
        }

        return (String) this.helpTexts.elementAt(this.helpPage);
    }

    private void initHelpTexts() {
        // The order of addElement calls sets each page's index.
        this.helpTexts = new Vector();
        this.helpTexts.removeAllElements();
        this.helpTexts.addElement("游戏简介\n经典益智游戏大富翁系\n列在手机上的第三作。\n玩家选择孙小美、钱夫\n人或阿土仔在天空之城\n展开新一轮的角逐。游\n戏目标只有一个：赚取\n最多的金钱！\n");
        this.helpTexts.addElement("操作说明\n方向键：切换菜单\n中心键：确认\n左软键：确认\n右软键：返回/取消\n星号键：音乐开关\n井号键：查看地图\n");
        this.helpTexts.addElement("规则说明之一\n游戏中，角色拥有现金\n和储蓄两项属性。当两\n项之和小于零时，该角\n色破产。三位角色中若\n有两位破产，则剩余的\n角色获得游戏胜利。排\n行榜记录胜利时分数。\n");
        this.helpTexts.addElement("规则说明之二\n游戏中，三位角色轮流\n掷骰子决定行走步数。\n支付现金可购置房产。\n房产分住宅和特殊建筑\n两种。住宅可升级，特\n殊建筑银行、科技以及\n旅馆则无法升级。\n");
        this.helpTexts.addElement("规则说明之三\n游戏中每回合开始时，\n玩家可以使用道具卡。\n道具卡拥有各种奇特的\n功能。除了在卡片点可\n获得道具卡，建造科技\n建筑也可以在一定回合\n内随机获得道具卡。\n");
        this.helpTexts.addElement("关于我们\n策划：KITE\n程序：BRAM\n美术：青山\n音乐：示例音乐工作室提供\n测试：阿明,小林\n");
        this.helpTexts.addElement("客服信息\n发行商：示例发行公司\n开发商：示例开发公司\n客服电话：\n086-010-00000000\n客服电子邮件：\nservice@publisher.example\n");
    }

    /**
     * Requires helpTexts to be built already, which getHelpText does on its first call.
     */
    private void advanceHelpIndex() {
        ++this.helpPage;
        if (this.helpPage >= this.helpTexts.size()) {
            this.helpPage = 0;
        }

    }
}
