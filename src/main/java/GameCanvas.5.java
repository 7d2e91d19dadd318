import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {

    public static boolean running2 = false;

    public static int keyCode;

    public static int offsetX;

    public static int offsetY;

    public static byte col;

    public static byte curRow;

    public static byte phase;

    public String message = null;

    public static byte cardType;

    public static byte actionState;

    public static String[] playerNames;

    private static int counter2;

    public byte lastChoice = -1;

    private int frameCounter2 = 0;

    private byte actionIndex;

    public byte[] actionCodes;

    public Board board;

    private byte[][] board2;

    private int[][] cellOffsetX;

    private int[][] cellOffsetY;

    private byte animFrames;

    private byte blinkCounter;

    private byte selectState;

    public byte cellIndex;

    private byte ownerIndex;

    public Player2[] players;

    public byte currentPlayer;

    public int cash;

    public int bankBalance;

    private int baseCost;

    public static byte choice;

    public boolean[] itemEnabled;

    public String[] menuItems2 = null;

    private Image cursorImage3;

    private Image buttonLeft;

    public byte loopIndex;

    private byte actionDone;

    /**
     * Input while a quantity is being chosen. Up and down cycle blinkCounter through 1..6 with
     * wraparound (1 goes to 6, 6 goes to 1), and confirm builds the confirmation message.
     */
    private void handleKeyAction() {
        if (keyCode == -2) {
            //上道具 轮询
            selectState = 12;
            if (blinkCounter > 1) {
                blinkCounter--;

            } else {
                blinkCounter = 6;
            }
        } else if (keyCode == -1) {
            //下道具 轮询
            selectState = 12;
            if (blinkCounter < 6) {
                blinkCounter++;

            } else {
                blinkCounter = 1;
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
                while (loopIndex < 3) {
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
    private void confirmAction2() {
        if (actionCodes[actionIndex] == 6) {
            clearUnitAction();
            // The value picked with up/down (1..6) becomes the number of steps for buildPath.
            animFrames = blinkCounter;
            buildPath();
            actionDone = 0;
            selectState = 2;
            updateDayCycle();
            menuItems2 = null;
            message = null;
            actionCodes = null;
            return;
        }
        if (actionCodes[actionIndex] == 12) {
            // Runs before currentPlayer is switched, so the puppet card is taken from the user's
            // hand, not the target's.
            clearUnitAction();
            // Remembers the player who used the card before control passes to the chosen target;
            // cash and bankBalance are then reloaded so they follow the new current player.
            lastChoice = currentPlayer;
            currentPlayer = choice;
            animFrames = blinkCounter;
            buildPath();
            actionDone = 0;
            selectState = 2;
            cash = players[currentPlayer].cash;
            bankBalance = players[currentPlayer].bankBalance;
            updateDayCycle();
            menuItems2 = null;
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
                cardType = 1;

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
                while (loopIndex < 3) {
                    players[loopIndex].screenX = offsetX + cellOffsetX[players[loopIndex].row][players[loopIndex].col] + 10;
                    players[loopIndex].screenY = offsetY + cellOffsetY[players[loopIndex].row][players[loopIndex].col] + 4;
                    loopIndex++;
                }
            } else {
                processTileEvent();
            }
            clearUnitAction();
            return;
        }
        if (actionCodes[actionIndex] == 7) {
            phase = 3;
            cardType = 1;

            col = players[currentPlayer].col;
            curRow = players[currentPlayer].row;
            offsetX = 68 - cellOffsetX[players[currentPlayer].row][players[currentPlayer].col];
            offsetY = 100 - cellOffsetY[players[currentPlayer].row][players[currentPlayer].col];

            drawMapBackground();
            loopIndex = 0;
            while (loopIndex < 3) {
                players[loopIndex].screenX = offsetX + cellOffsetX[players[loopIndex].row][players[loopIndex].col] + 10;
                players[loopIndex].screenY = offsetY + cellOffsetY[players[loopIndex].row][players[loopIndex].col] + 4;
                loopIndex++;
            }
            clearUnitAction();
            menuItems2 = null;
            message = null;
            actionCodes = null;
            return;
        }

        if (actionCodes[actionIndex] == 9) {
            clearUnitAction();
            //目标进入状态6，持续3
            players[choice].state = 6;
            players[choice].moveLeft = 3;

            col = players[currentPlayer].col;
            curRow = players[currentPlayer].row;
            offsetX = 68 - cellOffsetX[players[currentPlayer].row][players[currentPlayer].col];
            offsetY = 100 - cellOffsetY[players[currentPlayer].row][players[currentPlayer].col];

            drawMapBackground();
            loopIndex = 0;
            while (loopIndex < 3) {
                players[loopIndex].screenX = offsetX + cellOffsetX[players[loopIndex].row][players[loopIndex].col] + 10;
                players[loopIndex].screenY = offsetY + cellOffsetY[players[loopIndex].row][players[loopIndex].col] + 4;
                loopIndex++;
            }
            phase = 3;
            cardType = 1;
            return;
        }

        if (actionCodes[actionIndex] == 8 || actionCodes[actionIndex] == 4) {
            clearUnitAction();
            col = players[currentPlayer].col;
            curRow = players[currentPlayer].row;
            offsetX = 68 - cellOffsetX[players[currentPlayer].row][players[currentPlayer].col];
            offsetY = 100 - cellOffsetY[players[currentPlayer].row][players[currentPlayer].col];

            drawMapBackground();
            loopIndex = 0;
            while (loopIndex < 3) {
                players[loopIndex].screenX = offsetX + cellOffsetX[players[loopIndex].row][players[loopIndex].col] + 10;
                players[loopIndex].screenY = offsetY + cellOffsetY[players[loopIndex].row][players[loopIndex].col] + 4;
                loopIndex++;
            }
            // Players in state 1 or 3 go to phase 7 instead of ending the card turn.
            if (players[currentPlayer].state == 1 || players[currentPlayer].state == 3) {
                phase = 7;
            } else {
                phase = 3;
                cardType = 1;
            }
            menuItems2 = null;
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

            clearUnitAction();
            col = players[currentPlayer].col;
            curRow = players[currentPlayer].row;
            offsetX = 68 - cellOffsetX[players[currentPlayer].row][players[currentPlayer].col];
            offsetY = 100 - cellOffsetY[players[currentPlayer].row][players[currentPlayer].col];

            drawMapBackground();
            loopIndex = 0;
            while (loopIndex < 3) {
                players[loopIndex].screenX = offsetX + cellOffsetX[players[loopIndex].row][players[loopIndex].col] + 10;
                players[loopIndex].screenY = offsetY + cellOffsetY[players[loopIndex].row][players[loopIndex].col] + 4;
                loopIndex++;
            }
            phase = 3;
            cardType = 1;
            menuItems2 = null;
            message = null;
            actionCodes = null;
            return;

        }
    }

    /**
     * Card list input. Left and right move actionIndex within 0..length-1 without wrapping. Exit
     * drops the card menu, and confirm prepares the target list for the selected card.
     */
    private void handleMenuInput2() {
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
                menuItems2 = null;
                message = null;
                actionCodes = null;
                phase = 3;
                cardType = 1;
            }
            return;
        }

        // Every card starts with itself as the default target and all three players selectable.
        // Players in states 1-4 are then disabled.
        choice = currentPlayer;
        menuItems2 = new String[]{"孙小美", "钱夫人", "阿土仔"};
        itemEnabled = new boolean[]{true, true, true};
        // A code not listed here leaves actionState unchanged while menuItems2 and itemEnabled
        // stay allocated.
        switch (actionCodes[actionIndex]) {
            case 1: {
                loopIndex = 0;
                while (loopIndex < 3) {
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
                while (loopIndex < 3) {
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
                // removeUnitFromBoard also writes.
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
                while (loopIndex < 3) {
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
                while (loopIndex < 3) {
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
                while (loopIndex < 3) {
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
                blinkCounter = 1;
                menuItems2 = null;
                itemEnabled = null;
                return;
            case 7:
                actionState = 2;
                loopIndex = 0;
                while (loopIndex < 3) {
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
                while (loopIndex < 3) {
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
                while (loopIndex < 3) {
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
                while (loopIndex < 3) {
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
                while (loopIndex < 3) {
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
                while (loopIndex < 3) {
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
                while (loopIndex < 3) {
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
    private void clearUnitAction() {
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
    private void removeUnitFromBoard() {
        loopIndex = 0;
        while (loopIndex < board.count) {
            if (board.owners[loopIndex] == currentPlayer) {
                board.types[loopIndex] = 0;
                board.owners[loopIndex] = -1;
                board2[board.rows[loopIndex]][board.cols[loopIndex]] = 0;
            }
            loopIndex++;
        }
        drawMapBackground();
    }

}
