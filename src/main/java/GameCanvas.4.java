import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {

    private static final byte MAX_PLAYERS = 3;
    private static final byte FIRST_TICKS = 3;

    public static boolean running = false;
    public static Graphics screenGraphics;
    public static int keyCode;
    private boolean needsRedraw;

    public static int drawOffsetX;
    public static int drawOffsetY;

    public static byte col;
    public static byte curRow;

    public static byte phase;

    public static byte dialogType;
    public static byte actionType;

    public static byte dialogFlagB;

    public static byte eventType;

    public String message = null;
    public static byte cardType;

    public static byte actionState;

    public static String[] actionNames;

    public static String[] playerNames;

    private static int tickCount;
    private byte timer = 0;
    public byte lastChoice = -1;
    private int frameCounter = 0;

    private byte actionIndex;
    public byte[] actionCodes;

    public Board board;
    private byte[][] board2;      // 棋盘网格
    private int[][] cellOffsetX;  // 格子坐标 X
    private int[][] cellOffsetY;  // 格子坐标 Y

    public byte mapRows;
    public byte cursorY;
    public byte mapDepth;

    private byte blinkCounter;
    private byte pendingState;

    private Image backgroundImage;
    private Image panelImage;
    private Image iconImage;

    private boolean confirmPending2 = false;

    public byte cellIndex;
    private byte ownerIndex;

    public PieceSprite[] buildings;
    public Player2[] players;
    public byte currentPlayer;

    public int cash;
    public int bankBalance;
    public int amount;
    public byte[] amountDigits = null;
    public byte digitIndex;
    private int baseCost;
    public static byte choice;
    public boolean[] itemEnabled;      // 仍在场的玩家
    public String[] menuItems2 = null;

    private Image cursorImage;

    public byte loopIndex;

    private byte actionDone;
    public byte cellCol;
    public byte cellRow;

    public Random random = new Random();

    // Key codes: -6/-5/53 confirm, -7 back, -1/-2 up/down, -3/-4 left/right
    private void handleModeKey() {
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
                                confirmPending2 = true;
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
                                confirmPending2 = true;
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
                switch (dialogFlagB) {
                    case 1:
                        switch (keyCode) {
                            case -7:
                                phase = 7;
                                break;
                            case -6:
                            case -5:
                            case 53:
                                confirmPending2 = true;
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
                                confirmPending2 = true;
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
                                confirmPending2 = true;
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
                                confirmPending2 = true;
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
                                actionDone = 5;
                                break;
                            case -6:
                            case -5:
                            case 53:
                                // Confirming the bank menu moves to the amount-entry state. The
                                // cursor starts on digit 0 and splitDigits runs before any digit
                                // is edited.
                                dialogFlagB = 6;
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
                                // choice to 0.
                                dialogFlagB = 5;
                                choice = 0;
                                break;
                            case -6:
                            case -5:
                            case 53: {
                                dialogFlagB = 8;
                                message = playerNames[currentPlayer];
                                // In this state choice 0 means deposit and any other value means
                                // withdraw.
                                if (choice == 0) {
                                    message += "存入了现金";
                                } else {
                                    message += "取出了现金";
                                }
                                int value = joinDigits(amountDigits[digitIndex]);
                                message += String.valueOf(value);
                                menuItems2 = null;
                                if (choice == 0) { // deposit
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
                                players[currentPlayer].deposit = bankBalance;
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
                                byte cur = amountDigits[digitIndex];
                                byte next = (byte) (cur - 1);
                                // Digits wrap, so 0 minus one becomes 9. The new digit is kept
                                // only if the amount joinDigits builds with it stays within cash
                                // for a deposit, or within bankBalance for a withdrawal. Otherwise
                                // the key press is ignored.
                                if (next < 0) next = 9;
                                int value = joinDigits(next);
                                if (choice == 0) {
                                    if (value <= cash) amountDigits[digitIndex] = next;
                                } else {
                                    if (value <= bankBalance) amountDigits[digitIndex] = next;
                                }
                                break;
                            }
                            case -1: {
                                byte cur = amountDigits[digitIndex];
                                byte next = (byte) (cur + 1);
                                // The same limit applies going up, and 9 plus one wraps to 0.
                                if (next >= 10) next = 0;
                                int value = joinDigits(next);
                                if (choice == 0) {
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
                                // actionDone 5 is set together with phase 7 whenever a bank or
                                // rent popup finishes.
                                actionDone = 5;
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
                                players[currentPlayer].deposit = bankBalance;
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
                            players[currentPlayer].deposit = bankBalance;
                            players[ownerIndex].deposit += (amount >> 1);
                            phase = 7;
                            actionDone = 5;
                            break;
                        case 3:
                            // This case pays nothing yet. It switches to eventType 4 and sets the
                            // message, so the payment happens on the next confirm.
                            eventType = 4;
                            message = "支付" + playerNames[ownerIndex] + "现金" + String.valueOf(amount);
                            break;
                        case 4: {
                            // The payer is first put into status 2 for FIRST_TICKS turns.
                            players[currentPlayer].status = 2;
                            players[currentPlayer].statusTurns = FIRST_TICKS;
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
                                players[currentPlayer].deposit = bankBalance;
                            }
                            players[currentPlayer].cash = cash;
                            players[ownerIndex].cash += amt;
                            phase = 7;
                            actionDone = 5;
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
                    actionDone = 5;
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
                handleMessageKey();
                return;
            case 2:
                handleUnitSelect();
                return;
            case 4:
                clearUnitAction();
                // Before this state-4 status change is applied to the chosen player,
                // clearUnitAction runs.
                players[choice].status = 6;
                players[choice].statusTurns = FIRST_TICKS;
                phase = 3;
                cardType = 1;
                return;
            case 5:
                if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
                    showEventText();
                }
                break;
            case 6:
                confirmAction();
                return;
            case 7:
                if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
                    menuItems2 = null;
                    message = null;
                    actionCodes = null;
                    phase = 3;
                    cardType = 1;
                }
                break;
            case 8:
                if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
                    selectAction();
                }
                break;
            case 9:
                handleKeyAction();
                break;
            case 10:
                if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
                    applySkill();
                }
                break;
            default:
                break;
        }
    }

    private void applySkill() {
        // actionCodes[actionIndex] is the item being used, and choice is its target player. Each
        // branch hands back to phase 3 with cardType 1, except codes 5 (self), 6, 8 (self) and 12,
        // which continue the turn differently.
        switch (actionCodes[actionIndex]) {
            case 1: // 征收目标20%现金
                // 20% of the target's cash goes to the current player, and the target keeps 80%,
                // each rounded down separately. With 999 cash, 199 moves over and the target keeps
                // 799, so one unit disappears.
                int temp = players[choice].cash * 20 / 100;
                players[currentPlayer].cash += temp;
                // The current player's cash changed, so the local cash copy has to be refreshed
                // too.
                cash = players[currentPlayer].cash;
                players[choice].cash = players[choice].cash * 80 / 100;
                phase = 3;
                cardType = 1;
                clearUnitAction();
                break;
            case 2: // 拆除地块
                cellCol = board.cellCols[cellIndex];
                cellRow = board.cellRows[cellIndex];
                // A demolished tile returns to its unowned state: grid value 0, owner -1, level 0.
                board2[cellRow][cellCol] = 0;
                board.owners[cellIndex] = -1;
                board.levels[cellIndex] = 0;
                phase = 3;
                cardType = 1;
                drawMapBackground();
                clearUnitAction();
                break;
            case 3: // 平分现金
                temp = 0;
                byte alive = 0;
                // Only players still in the game take part in the equal split. The sum is divided
                // by their count with integer division, so any remainder is lost. For example,
                // 100, 50 and 0 shared by three gives 50 each.
                for (loopIndex = 0; loopIndex < MAX_PLAYERS; loopIndex++) {
                    if (itemEnabled[loopIndex]) {
                        temp += players[loopIndex].cash;
                        alive++;
                    }
                }
                for (loopIndex = 0; loopIndex < MAX_PLAYERS; loopIndex++) {
                    if (itemEnabled[loopIndex]) {
                        players[loopIndex].cash = temp / alive;
                    }
                    cash = players[loopIndex].cash;
                }
                phase = 3;
                cardType = 1;
                clearUnitAction();
                break;
            case 4:
                players[choice].status = 1;
                players[choice].statusTurns = FIRST_TICKS;
                phase = 3;
                cardType = 1;
                clearUnitAction();
                break;
            case 5:
                // Used on oneself, this code runs the tile event straight away. On another player
                // it sets status 5 instead.
                if (choice == currentPlayer) {
                    processTileEvent();
                } else {
                    players[choice].status = 5;
                    phase = 3;
                    cardType = 1;
                }
                clearUnitAction();
                break;
            case 6:
                clearUnitAction();
                // Both this code and code 12 rebuild the path and set pendingState 2 before
                // updateDayCycle. This lets the turn continue as movement rather than returning to
                // the card phase.
                buildPath();
                actionDone = 0;
                pendingState = 2;
                updateDayCycle();
                menuItems2 = null;
                message = null;
                break;
            case 7: // 变换外观
                clearUnitAction();
                // Appearances come in pairs, 0↔1 and 2↔3. Any other value is left unchanged. The
                // sprite is updated afterwards so it matches the player record.
                switch (players[choice].appearance) {
                    case 0:
                        players[choice].appearance = 1;
                        break;
                    case 1:
                        players[choice].appearance = 0;
                        break;
                    case 2:
                        players[choice].appearance = 3;
                        break;
                    case 3:
                        players[choice].appearance = 2;
                        break;
                }
                buildings[choice].setAppearance(players[choice].appearance);
                phase = 3;
                cardType = 1;
                break;
            case 8:
                clearUnitAction();
                players[choice].status = 3;
                players[choice].statusTurns = FIRST_TICKS;
                // Used on oneself, one turn of the status is spent immediately, and the turn moves
                // to phase 7 with cardType 0 instead of phase 3.
                if (choice == currentPlayer) {
                    players[choice].statusTurns--;
                    phase = 7;
                    cardType = 0;
                } else {
                    phase = 3;
                    cardType = 1;
                }
                break;
            case 9:
                clearUnitAction();
                players[choice].status = 6;
                players[choice].statusTurns = FIRST_TICKS;
                phase = 3;
                cardType = 1;
                break;
            case 10: // 作用于所有在场玩家
                clearUnitAction();
                for (loopIndex = 0; loopIndex < MAX_PLAYERS; loopIndex++) {
                    if (itemEnabled[loopIndex]) {
                        players[loopIndex].status = 7;
                        players[loopIndex].statusTurns = FIRST_TICKS;
                    }
                }
                phase = 3;
                cardType = 1;
                break;
            case 11: // 占领地块
                clearUnitAction();
                cellCol = board.cellCols[cellIndex];
                cellRow = board.cellRows[cellIndex];
                // The grid stores owner + 1, so 1..3 stand for players 0..2 and 0 means unowned. A
                // currentPlayer outside 0..2 leaves the grid cell unchanged, but board.owners is
                // still set.
                if (currentPlayer == 0) {
                    board2[cellRow][cellCol] = 1;
                } else if (currentPlayer == 1) {
                    board2[cellRow][cellCol] = 2;
                } else if (currentPlayer == 2) {
                    board2[cellRow][cellCol] = 3;
                }
                drawMapBackground();
                board.owners[cellIndex] = currentPlayer;
                phase = 3;
                cardType = 1;
                break;
            case 12: // 瞬移到目标玩家所在格
                clearUnitAction();
                col = players[choice].col;
                curRow = players[choice].row;
                // The camera is centred so the target's cell is drawn at screen point (68, 100).
                // Every sprite is then placed 10 pixels right of and 4 pixels below its own cell.
                drawOffsetX = 68 - cellOffsetX[players[choice].row][players[choice].col];
                drawOffsetY = 100 - cellOffsetY[players[choice].row][players[choice].col];
                drawMapBackground();
                for (loopIndex = 0; loopIndex < MAX_PLAYERS; loopIndex++) {
                    players[loopIndex].screenX = drawOffsetX + cellOffsetX[players[loopIndex].row][players[loopIndex].col] + 10;
                    players[loopIndex].screenY = drawOffsetY
                            + cellOffsetY[players[loopIndex].row][players[loopIndex].col] + 4;
                }
                // The previous player is kept in lastChoice before control passes to the chosen
                // player.
                lastChoice = currentPlayer;
                currentPlayer = choice;
                buildPath();
                actionDone = 0;
                pendingState = 2;
                updateDayCycle();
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
            // These effects mirror codes 11, 2, 10 and 3 in applySkill. Unlike there, the local
            // cash is refreshed from the current player after the split.
            if (actionCodes[actionIndex] == 11) {
                cellCol = board.cellCols[cellIndex];
                cellRow = board.cellRows[cellIndex];
                if (currentPlayer == 0) {
                    board2[cellRow][cellCol] = 1;
                } else if (currentPlayer == 1) {
                    board2[cellRow][cellCol] = 2;
                } else if (currentPlayer == 2) {
                    board2[cellRow][cellCol] = 3;
                }
                board.owners[cellIndex] = currentPlayer;
                drawMapBackground();
            } else if (actionCodes[actionIndex] == 2) {
                board2[cellRow][cellCol] = 0;
                board.owners[cellIndex] = -1;
                board.levels[cellIndex] = 0;
            } else if (actionCodes[actionIndex] == 10) {
                for (loopIndex = 0; loopIndex < MAX_PLAYERS; loopIndex++) {
                    if (itemEnabled[loopIndex]) {
                        players[loopIndex].status = 7;
                        players[loopIndex].statusTurns = FIRST_TICKS;
                    }
                }
            } else if (actionCodes[actionIndex] == 3) {
                int sum = 0;
                byte alive = 0;
                for (loopIndex = 0; loopIndex < MAX_PLAYERS; loopIndex++) {
                    if (itemEnabled[loopIndex]) {
                        sum += players[loopIndex].cash;
                        alive++;
                    }
                }
                for (loopIndex = 0; loopIndex < MAX_PLAYERS; loopIndex++) {
                    if (itemEnabled[loopIndex]) {
                        players[loopIndex].cash = sum / alive;
                    }
                }
                cash = players[currentPlayer].cash;
            }
            clearUnitAction();
            phase = 3;
            cardType = 1;
        } else if (keyCode == -7) {
            // Cancelling discards the item's message, menu and code list and returns to the card
            // phase without applying anything.
            menuItems2 = null;
            message = null;
            actionCodes = null;
            phase = 3;
            cardType = 1;
        }
    }

    private void selectAction() {
        // For these codes only the event text is prepared here. The effect itself is applied
        // later, when applySkill runs from state 10.
        if (actionCodes[actionIndex] == 6
                || actionCodes[actionIndex] == 12
                || actionCodes[actionIndex] == 5
                || actionCodes[actionIndex] == 9
                || actionCodes[actionIndex] == 1) {
            actionState = 5;
            buildEventText();
        } else if (actionCodes[actionIndex] == 7) { // 变换外观
            // Codes 7, 8 and 4 take effect here, before their event text is shown. They follow the
            // same rules as in applySkill.
            switch (players[choice].appearance) {
                case 0:
                    players[choice].appearance = 1;
                    break;
                case 1:
                    players[choice].appearance = 0;
                    break;
                case 2:
                    players[choice].appearance = 3;
                    break;
                case 3:
                    players[choice].appearance = 2;
                    break;
            }
            buildings[choice].setAppearance(players[choice].appearance);
            actionState = 5;
            buildEventText();
        } else if (actionCodes[actionIndex] == 8) {
            players[choice].status = 3;
            players[choice].statusTurns = FIRST_TICKS;
            actionState = 5;
            buildEventText();
        } else if (actionCodes[actionIndex] == 4) {
            players[choice].status = 1;
            players[choice].statusTurns = FIRST_TICKS;
            actionState = 5;
            buildEventText();
        }
    }

    private void handleUnitSelect() {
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
            drawOffsetX = 68 - cellOffsetX[players[choice].row][players[choice].col];
            drawOffsetY = 100 - cellOffsetY[players[choice].row][players[choice].col];
            drawMapBackground();
            for (loopIndex = 0; loopIndex < MAX_PLAYERS; loopIndex++) {
                players[loopIndex].screenX = drawOffsetX + cellOffsetX[players[loopIndex].row][players[loopIndex].col] + 10;
                players[loopIndex].screenY = drawOffsetY
                        + cellOffsetY[players[loopIndex].row][players[loopIndex].col] + 4;
            }
            // Teleport goes to state 9 with blinkCounter 1. The other targeted codes wait in state
            // 8 for a confirm key.
            if (actionCodes[actionIndex] == 12) {
                // 瞬移
                actionState = 9;
                blinkCounter = 1;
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
            menuItems2 = null;
            // Back returns to the item menu with the cursor reset to the first item.
            actionState = 1;
            actionIndex = 0;
        }
    }

}
