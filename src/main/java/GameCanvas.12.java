import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends FullCanvas implements Runnable {

    public static boolean running = false;
    public static boolean running2 = false;
    private Image background = null;
    public static int offsetX;
    public static int offsetY;
    public static byte col;
    public static byte curRow;
    public static byte phase2;
    public static byte menuState;
    public static byte dialogType;
    public String message = null;
    public static byte eventType;
    public static byte cardType;
    public static String[] playerNames;
    private static final String SAVE_RECORD_NAME = "RichManIII";

    private byte timer = 0;
    public  byte lastChoice = -1;
    // Current step of the building upgrade dialog
    public static byte dialogFlagB;
    private byte actionIndex;
    public Board board;
    private int[][] cellOffsetX; 
    private int[][] cellOffsetY; 
    private byte frame2;
    private AnimatedSprite cursorSprite;
    private boolean confirmPending2 = false;
    public byte cellIndex;
    private byte ownerIndex;
    public Player2[] players;
    public byte currentPlayer;
    public byte humanPlayer;
    public int cash;
    public int bankBalance;
    public int amount;
    public int surplus;
    private int baseCost;
    public static byte choice;
    public boolean[] itemEnabled;
    public String[] menuItems2 = null;
    public byte loopIndex;
    private byte actionDone;
    public RecordStore recordStore = null;
    public Player midiPlayer;

    private boolean needsRedraw;
    public int fpsCount = 0;
    public long lastSecond = 0;
    public boolean keyPending = true;
    public boolean paused = false;
    
    
    private void updateTurnState() {
        switch (dialogFlagB) {
            case 1:
                if (currentPlayer != humanPlayer) {
                    switch (board.cells[cellIndex]) {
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
                        int roll;
                        if ((roll = randomInt(2)) == 0) {
                            upgrade = 1;
                        }
                    }
                    if (upgrade == 1) {
                        switch (board.cells[cellIndex]) {
                            case 1:
                                cash -= baseCost + 300;
                                board.cells[cellIndex] = 2;
                                break;
                            case 2:
                                cash -= baseCost + 500;
                                board.cells[cellIndex] = 3;
                                break;
                        }
                        drawMapBackground();
                    }
                    // Local cash is a working copy. It has to be written back to the player
                    // record, or the spend is lost when the next player is loaded.
                    players[currentPlayer].cash = cash;
                    this.dialogType = 4;
                } else if (confirmPending2) {
                    // The menu opens only after the confirm animation has played out. Until then
                    // the sprite is advanced one frame per tick.
                    if (cursorSprite.isFinished()) {
                        dialogFlagB = 2;
                        menuItems2 = new String[1];
                        itemEnabled = new boolean[1];
                        choice = 0;
                        if (board.cells[this.cellIndex] == 1) {
                            // The label shows the price of the next level, and the matching amount
                            // is charged in case 2.
                            this.menuItems2[0] = new StringBuffer().append("升级住宅：").append(String.valueOf(baseCost + 300)).toString();
                        } else {
                            this.menuItems2[0] = new StringBuffer().append("升级住宅：").append(String.valueOf(baseCost + 500)).toString();
                        }
                        this.itemEnabled[0] = true;
                        this.cursorSprite.reset();
                        confirmPending2 = false;
                        return;
                    } else {
                        this.cursorSprite.advance();
                    }
                }
                break;

            case 2:
                if (currentPlayer == humanPlayer && confirmPending2) {
                    if (this.cursorSprite.isFinished()) {
                        this.message = this.playerNames[this.currentPlayer] + ":住宅升级";
                        this.dialogType = 4;
                        if (this.board.cells[this.cellIndex] == 1) {
                            this.board.cells[this.cellIndex] = 2;
                            this.cash -= baseCost + 300;
                        } else {
                            this.board.cells[this.cellIndex] = 3;
                            this.cash -= baseCost + 500;
                        }
                        this.players[this.currentPlayer].cash = this.cash;
                        this.cursorSprite.reset();
                        confirmPending2 = false;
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
                                    this.board.cells[this.cellIndex] = 4;
                                    // Only the tech building (cell code 4) adds to
                                    // developmentCount. The bank (7) and the hotel (5) do not.
                                    this.players[this.currentPlayer].developmentCount++;
                                    this.message = this.message + "科技大楼";
                                } else if (roll == 1) {
                                    this.cash -= baseCost + 350;
                                    this.board.cells[this.cellIndex] = 7;
                                    this.message = this.message + "银行";
                                } else {
                                    this.cash -= baseCost + 450;
                                    this.board.cells[this.cellIndex] = 5;
                                    this.message = this.message + "旅馆";
                                }
                                break;
                            case 1:
                                if (roll == 0) {
                                    this.cash -= baseCost + 450;
                                    this.board.cells[this.cellIndex] = 5;
                                    this.message = this.message + "旅馆";
                                } else if (roll == 1) {
                                    this.cash -= baseCost + 550;
                                    this.board.cells[this.cellIndex] = 4;
                                    this.players[this.currentPlayer].developmentCount++;
                                    this.message = this.message + "科技大楼";
                                } else {
                                    this.cash -= baseCost + 350;
                                    this.board.cells[this.cellIndex] = 7;
                                    this.message = this.message + "银行";
                                }
                                break;
                            case 2:
                                if (roll == 0) {
                                    this.cash -= baseCost + 450;
                                    this.board.cells[this.cellIndex] = 5;
                                    this.message = this.message + "旅馆";
                                } else if (roll == 1) {
                                    this.cash -= baseCost + 350;
                                    this.board.cells[this.cellIndex] = 7;
                                    this.message = this.message + "银行";
                                } else {
                                    this.cash -= baseCost + 550;
                                    this.board.cells[this.cellIndex] = 4;
                                    this.players[this.currentPlayer].developmentCount++;
                                    this.message = this.message + "科技大楼";
                                }
                                break;
                        }
                    } else {
                        int roll;
                        // When the tech building is out of reach, the AI chooses only between the
                        // bank and the hotel, judged against the hotel price.
                        this.surplus = this.cash - (baseCost + 450);
                        if (this.surplus > threshold) {
                            switch (this.currentPlayer) {
                                case 0:
                                    if ((roll = randomInt(3)) == 0) {
                                        this.cash -= baseCost + 350;
                                        this.board.cells[this.cellIndex] = 7;
                                        this.message = this.message + "银行";
                                    }
                                    else {
                                        this.cash -= baseCost + 450;
                                        this.board.cells[this.cellIndex] = 5;
                                        this.message = this.message + "旅馆";
                                    }
                                    break;
                                case 1:
                                    if ((roll = randomInt(3)) == 0) {
                                        this.cash -= baseCost + 450;
                                        this.board.cells[this.cellIndex] = 5;
                                        this.message = this.message + "旅馆";
                                    }
                                    else {
                                        this.cash -= baseCost + 350;
                                        this.board.cells[this.cellIndex] = 7;
                                        this.message = this.message + "银行";
                                    }
                                    break;
                                case 2:
                                    if ((roll = randomInt(2)) == 0) {
                                        this.cash -= baseCost + 350;
                                        this.board.cells[this.cellIndex] = 7;
                                        this.message = this.message + "银行";
                                    }
                                    else {
                                        this.cash -= baseCost + 450;
                                        this.board.cells[this.cellIndex] = 5;
                                        this.message = this.message + "旅馆";
                                    }
                                    break;
                            }
                        } else {
                            this.surplus = this.cash - (baseCost + 450);
                            if (this.surplus > threshold) {
                                this.cash -= baseCost + 350;
                                this.board.cells[this.cellIndex] = 7;
                                this.message = this.message + "银行";
                            } else {
                                // A coin flip decides whether a cash-short AI still builds the
                                // cheapest option, the bank. On 1 the cell is left unchanged.
                                if ((roll = randomInt(2)) == 0) {
                                    this.cash -= baseCost + 350;
                                    this.board.cells[this.cellIndex] = 7;
                                    this.message = this.message + "银行";
                                }
                            }
                        }
                    }
                    this.players[this.currentPlayer].cash = this.cash;
                    this.dialogType = 4;
                    this.drawMapBackground();
                } else if (this.confirmPending2) {
                    if (this.cursorSprite.isFinished()) {
                        this.dialogFlagB = 4;
                        this.menuItems2 = new String[3];
                        this.itemEnabled = new boolean[3];
                        choice = 0;
                        this.menuItems2[0] = "科技";
                        this.menuItems2[1] = "银行";
                        this.menuItems2[2] = "旅馆";
                        // Tech and hotel are offered only when cash strictly exceeds their price.
                        // The bank is always offered.
                        if (this.cash > baseCost + 550) {
                            this.itemEnabled[0] = true;
                        }
                        this.itemEnabled[1] = true;
                        if (this.cash > baseCost + 450) {
                            this.itemEnabled[2] = true;
                        }
                        this.confirmPending2 = false;
                        this.cursorSprite.reset();
                        return;
                    } else {
                        this.cursorSprite.advance();
                    }
                }
                break;
            case 4:
                if (this.currentPlayer == humanPlayer && this.confirmPending2) {
                    if (this.cursorSprite.isFinished()) {
                        this.message = this.playerNames[this.currentPlayer] + "将开发区升为";
                        switch (choice) {
                            case 0:
                                this.board.cells[this.cellIndex] = 4;
                                this.cash -= baseCost + 550;
                                this.players[this.currentPlayer].developmentCount++;
                                this.message = this.message + "科技大楼";
                                break;
                            case 1:
                                this.board.cells[this.cellIndex] = 7;
                                this.cash -= baseCost + 350;
                                this.message = this.message + "银行";
                                break;
                            case 2:
                                this.board.cells[this.cellIndex] = 5;
                                this.cash -= baseCost + 450;
                                this.message = this.message + "旅馆";
                                break;
                        }
                        this.players[this.currentPlayer].cash = this.cash;
                        this.dialogType = 4;
                        this.cursorSprite.reset();
                        confirmPending2 = false;
                        return;
                    } else {
                        this.cursorSprite.advance();
                    }
                }
                break;
            case 5:
                if (this.currentPlayer != humanPlayer) {
                    // AI players pause for a countdown on actionDone before the turn moves on. The
                    // countdown is reloaded with 10 for the next use.
                    this.actionDone--;
                    if (this.actionDone < 0) {
                        this.actionDone = 10;
                        phase2 = 7;
                        return;
                    }
                }
                break;
            case 6:
                return;
            case 8:
                if (this.timer < 0) {
                    this.timer = 25;
                    this.actionDone = 5;
                    phase2 = 7;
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
                    phase2 = 7;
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
                    phase2 = 7;
                    this.actionDone = 5;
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
                    this.players[this.currentPlayer].status = 3;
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
                    phase2 = 7;
                    this.actionDone = 5;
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
            phase2 = 14;
            menuState = 1;
            this.menuItems2 = new String[3];
            this.itemEnabled = new boolean[3];
            choice = 0;
            this.menuItems2[0] = "定期服务";
            this.menuItems2[1] = "存钱";
            this.menuItems2[2] = "取钱";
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
            phase2 = 14;
            menuState = 3;
        }
    }

    private void updateMove() {
        // A countdown on actionDone delays the hand-over. The switch to the next player happens
        // only once it drops below zero.
        this.actionDone--;
        if (this.actionDone < 0) {
            this.players[this.currentPlayer].turnsPlayed++;
            // A pending lastChoice overrides the current player before advanceTurn, and it is
            // cleared so it applies only once.
            if (this.lastChoice != -1) {
                this.currentPlayer = this.lastChoice;
                this.lastChoice = -1;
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
            this.actionDone = 10;
            col = this.players[this.currentPlayer].col;
            curRow = this.players[this.currentPlayer].row;
            // Scrolls the map so the new current player's cell is at screen position (68, 100).
            offsetX = 68 - this.cellOffsetX[this.players[this.currentPlayer].row][this.players[this.currentPlayer].col];
            offsetY = 100 - this.cellOffsetY[this.players[this.currentPlayer].row][this.players[this.currentPlayer].col];
            this.drawMapBackground();
            for (this.loopIndex = 0; this.loopIndex < 3; ++this.loopIndex) {
                // Tokens are drawn 10 px right of and 4 px below their cell origin. The loop
                // assumes exactly three players.
                this.players[this.loopIndex].screenX = offsetX + this.cellOffsetX[this.players[this.loopIndex].row][this.players[this.loopIndex].col] + 10;
                this.players[this.loopIndex].screenY = offsetY + this.cellOffsetY[this.players[this.loopIndex].row][this.players[this.loopIndex].col] + 4;
            }
            this.findSelectedCell();
            // Only players in state 0, 5 or 6 get a turn menu. The human sees card type 1 and AI
            // players see type 2.
            if (this.players[this.currentPlayer].state  == 0 || this.players[this.currentPlayer].state  == 6 || this.players[this.currentPlayer].state == 5) {
                phase2 = 3;
                if (this.currentPlayer == this.humanPlayer) {
                    cardType = 1;
                } else {
                    cardType = 2;
                }
            }
        } else if (this.players[this.currentPlayer].cash <= 0 && this.players[this.currentPlayer].bankBalance <= 0) {
            phase2 = 13;
            this.players[this.currentPlayer].state = 4;
            this.message = new StringBuffer().append(this.playerNames[this.currentPlayer]).append("破产").toString();
        } else if (this.players[this.currentPlayer].turnsPlayed >= 20 && players[this.currentPlayer].state == 0) {
            withdrawFromBank();
        }
    }

    private void updatePhase() {
        switch (phase2) {
            case 1:
                animateMove();
                break;
            case 2:
                updateDayCycle();
                break;
            case 3:
                handleMenuInput();
                break;
            case 7:
                updateMove();
                break;
            case 8:
                updateTurnPhase();
                break;
            case 9:
                updateScene();
                break;
            case 12:
                if (this.timer < 0) {
                    this.actionDone = 10;
                    this.timer = 25;
                    phase2 = 7;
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
                        this.actionDone = 5;
                        this.timer = 25;
                        phase2 = 7;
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
                    phase2 = 3;
                    cardType = 1;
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
       * 50 ms while both running flags are set. Clearing running2 stops the music and quits.
       */
      public final void run() {
        repaint();
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException ex) {
        }

        long currentTimeMillis4 = System.currentTimeMillis();

        while (GameCanvas.running2) {
            // Busy-waits without sleeping while running is true. When running is false, the outer
            // loop spins until running2 is cleared.
            while (GameCanvas.running) {
                
                long currentTimeMillis3;
                // Redraw at most every 50 ms
                if ((currentTimeMillis3 = System.currentTimeMillis()) - currentTimeMillis4 >= 50L && keyPending) {

                    // While paused, keyPending is cleared, so one more frame is drawn and then
                    // repainting stops until keyPending is set again.
                    if (this.paused)
                    {
                        keyPending = false;
                    }

                    currentTimeMillis4 = currentTimeMillis3;
                    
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

        InputStream resourceAdapter = null;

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

            resourceAdapter = this.getClass().getResourceAsStream(resourcePath);
            this.midiPlayer = Manager.createPlayer(resourceAdapter, "audio/midi");

            if (loop) {
                // A loop count of -1 repeats indefinitely, and 1 plays once.
                this.midiPlayer.setLoopCount(-1);
            } else {
                this.midiPlayer.setLoopCount(1);
            }

            // The player must be realized before its VolumeControl can be fetched. The level is on
            // the 0 to 100 scale.
            this.midiPlayer.realize();

            VolumeControl volumeControl;
            (volumeControl = (VolumeControl) this.midiPlayer
                    .getControl("VolumeControl"))
                    .setLevel(50);

            this.midiPlayer.prefetch();

            this.midiPlayer.start();


        } catch (Exception ex3) {
        }

        // The resource stream is closed even when player setup failed. A null stream is absorbed
        // by the catch.
        try {
            resourceAdapter.close();
        } catch (Exception ex4) {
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
        } catch (Exception e2) {
        }
        try {
            midiPlayer.close();
        } catch (Exception ex) {}
        
        try {
            midiPlayer = null;
        } catch (Exception e3) {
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
        } catch (RecordStoreException ex2) {
            ex2.printStackTrace();
        }
        return true;
    }

}
