import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {

    public static boolean running = false;
    public static boolean running2 = false;
    private boolean needsRedraw;
    public static int offsetX;
    public static int offsetY;

    public static byte phase; // 游戏阶段
    public static byte dialogType;
    public static byte actionType; // 动作类型
    public String message = null; // 消息
    public static byte cardType;
    public static byte actionState; // 动作状态
    private byte timer = 0; // 定时器
    private int frameCounter2 = 0;
    private byte actionIndex; // 动作索引
    public byte[] actionCodes; // 动作代码

    public Board board;// 游戏地图
    private byte[][] board2;
    private int[][] cellOffsetX;
    private int[][] cellOffsetY;// 各单元格偏移量
    private Image bottomImage;
    private AnimatedSprite cursorSprite;

    // 控制确认等待
    private boolean confirmPending2 = false;
    public byte cellIndex;// 玩家所在的地点
    public Player2[] players;

    public byte currentPlayer;// 玩家当前序号：0 1 2
    public byte humanPlayer;// 玩家序号：0 1 2
    public int cash;// 玩家现金
    public int bankBalance;
    public int surplus;// 玩家余额
    private int baseCost;// 土地基础价格
    public static byte choice;// 玩家选择的内容

    public boolean[] itemEnabled; // 菜单项是否可用
    public String[] menuItems2 = null;
    public byte loopIndex;
    private byte actionDone;
    public byte cellCol;// 单元格列坐标
    public byte cellRow;// 单元格行坐标

    /**
     * Each case 0–15 applies one random outcome and sets message; every path ends in phase 12.
     */
    private void applyEventResult() {
        switch (randomInt(16)) {
        case 0:
            // loopIndex is a field reused as the loop counter; the loop always covers exactly
            // three players.
            for (loopIndex = 0; loopIndex < 3; loopIndex++) {
                // Frees everyone in state 3, the state that cases 1 and 2 set with a countdown,
                // and moves them to the board's start cell.
                if (players[loopIndex].state == 3) {
                    players[loopIndex].state = 0;
                    players[loopIndex].cellCol = board.startCol;
                    players[loopIndex].cellRow = board.startRow;
                    players[loopIndex].cellIdx = board.startCell;
                    players[loopIndex].posX = offsetX
                            + cellOffsetX[players[loopIndex].cellRow][players[loopIndex].cellCol]
                            + 10;
                    players[loopIndex].posX = offsetY
                            + cellOffsetY[players[loopIndex].cellRow][players[loopIndex].cellCol]
                            + 10;
                }
            }
            message = "监狱罢工，释放所有囚犯";
            break;
        case 1:
            players[currentPlayer].state = 3;
            players[currentPlayer].stateTimer = 3;
            message = "随地吐痰，拘留三天";
            break;
        case 2:
            players[currentPlayer].state = 3;
            players[currentPlayer].stateTimer = 5;
            message = "在公共场所吸烟，拘留五天";
            break;
        case 3:
            for (loopIndex = 0; loopIndex < 3; loopIndex++) {
                // Same release for state 1 (set by cases 4 and 5), but players go to the board's
                // fall cell instead.
                if (players[loopIndex].state == 1) {
                    players[loopIndex].state = 0;
                    players[loopIndex].cellCol = board.fallCol;
                    players[loopIndex].cellRow = board.fallRow;
                    players[loopIndex].cellIdx = board.fallCell;
                    players[loopIndex].posX = offsetX
                            + cellOffsetX[players[loopIndex].cellRow][players[loopIndex].cellCol]
                            + 10;
                    players[loopIndex].posX = offsetY
                            + cellOffsetY[players[loopIndex].cellRow][players[loopIndex].cellCol]
                            + 10;
                }
            }
            message = "接消费投诉，健康病人全体出院";
            break;
        case 4:
            players[currentPlayer].state = 1;
            players[currentPlayer].stateTimer = 2;
            message = "感冒发烧，住院二天";
            break;
        case 5:
            players[currentPlayer].state = 1;
            players[currentPlayer].stateTimer = 4;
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
    private void updateScene() {
        switch (actionState) {
        case 4:
            break;
        case 5:
            if (timer < 0) {
                timer = 25;
                confirmAction2();
            } else {
                timer--;
            }
            break;
        case 7:
            if (timer < 0) {
                timer = 25;
                // Drops the menu, message and action list before going back to phase 3 with
                // cardType 1.
                menuItems2 = null;
                message = null;
                actionCodes = null;
                phase = 3;
                cardType = 1;
            } else {
                timer--;
            }
            break;
        case 8:
            if (timer < 0) {
                timer = 25;
                selectAction();
            } else {
                timer--;
            }
            break;
        }
    }

    private void updateTurnPhase() {
        switch (dialogType) {
        case 1:
            updateBuyLand();
            break;
        case 2:
            updateTurnState();
            break;
        case 3:
            updateEvent();
            break;
        case 4:
            // Keeps the purchase result on screen for one countdown, then moves to phase 7 with
            // actionDone 5.
            if (timer < 0) {
                phase = 7;
                actionDone = 5;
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
                int tax = 0;
                // tax is a reserve each computer player wants to keep, taken from cash plus bank:
                // 15%, 10% or 20% by player. Example: cash 2000, bank 1000 gives player 0
                // (3000*15)/100 = 450. With baseCost 500 the surplus is 1200, so it buys.
                switch (currentPlayer) {
                case 0:
                    tax = ((cash + bankBalance) * 15) / 100;
                    message = "孙小美购买土地作为";
                    break;
                case 1:
                    tax = ((cash + bankBalance) * 10) / 100;
                    message = "钱夫人购买土地作为";
                    break;
                case 2:
                    tax = ((cash + bankBalance) * 20) / 100;
                    message = "阿土仔购买土地作为";
                    break;
                }
                boolean bought = false;
                if (surplus > tax) {
                    int roll = randomInt(4);
                    bought = true;
                    // When a zone is affordable, roll 0 builds a zone and any other roll builds
                    // housing at baseCost + 100.
                    switch (roll) {
                    case 0:
                        cash -= baseCost + 300;
                        board.cellKind[cellIndex] = 6;
                        message = message + "开发区";
                        break;
                    default:
                        cash -= baseCost + 100;
                        board.cellKind[cellIndex] = 1;
                        message = message + "住宅";
                        break;
                    }
                } else {
                    // Next it checks the reserve against the cheaper housing price. If that still
                    // fails, roll 0 of 2 buys housing anyway.
                    surplus = cash - (baseCost + 100);
                    if (surplus > tax) {
                        bought = true;
                    } else {
                        int roll = randomInt(2);
                        if (roll == 0)
                            bought = true;
                    }
                    if (bought) {
                        cash -= baseCost + 100;
                        board.cellKind[cellIndex] = 1;
                        message = message + "住宅";
                    }
                }
                if (bought) {
                    cellCol = board.cellCol[cellIndex];
                    cellRow = board.cellRow[cellIndex];
                    board.cellOwner[cellIndex] = currentPlayer;
                    switch (currentPlayer) {
                    case 0:
                        // board2 stores the owner as currentPlayer + 1.
                        board2[cellRow][cellCol] = 1;
                        break;
                    case 1:
                        board2[cellRow][cellCol] = 2;
                        break;
                    case 2:
                        board2[cellRow][cellCol] = 3;
                        break;
                    }
                    players[currentPlayer].cash = cash;
                    dialogType = 4;
                } else {
                    // A declined purchase skips dialogType 4 and goes straight to phase 7 with
                    // actionDone 10.
                    actionDone = 10;
                    phase = 7;
                }
                // Redrawn whether or not the land was bought.
                drawMapBackground();
            } else if (confirmPending2) {
                // The human menu opens only after the cursor sprite reports confirmation. Until
                // then the sprite is updated each call.
                if (cursorSprite.isConfirmed()) {
                    actionType = 2;
                    menuItems2 = new String[2];
                    itemEnabled = new boolean[2];
                    choice = 0;
                    menuItems2[0] = "住房";
                    menuItems2[1] = "开发区";
                    // Housing is always offered. A zone needs cash strictly greater than baseCost
                    // + 300.
                    itemEnabled[0] = true;
                    if (cash > baseCost + 300)
                        itemEnabled[1] = true;
                    // Resetting the sprite and clearing confirmPending2 keeps the confirmation
                    // from being handled twice.
                    cursorSprite.reset();
                    confirmPending2 = false;
                } else {
                    cursorSprite.update();
                }
            }
            break;
        case 2:
            if (currentPlayer == humanPlayer && confirmPending2) {
                if (cursorSprite.isConfirmed()) {
                    cellCol = board.cellCol[cellIndex];
                    cellRow = board.cellRow[cellIndex];
                    // This switch sets message and must run before the choice switch, which
                    // appends the building type to it.
                    switch (currentPlayer) {
                    case 0:
                        board2[cellRow][cellCol] = 1;
                        message = "孙小美购买土地作为";
                        break;
                    case 1:
                        board2[cellRow][cellCol] = 2;
                        message = "钱夫人购买土地作为";
                        break;
                    case 2:
                        board2[cellRow][cellCol] = 3;
                        message = "阿土仔购买土地作为";
                        break;
                    }
                    dialogType = 4;
                    board.cellOwner[cellIndex] = currentPlayer;
                    switch (choice) {
                    case 0:
                        board.cellKind[cellIndex] = 1;
                        cash -= baseCost + 100;
                        message = message + "住宅";
                        break;
                    case 1:
                        board.cellKind[cellIndex] = 6;
                        cash -= baseCost + 300;
                        message = message + "开发区";
                        break;
                    }
                    drawMapBackground();
                    // Copies the deducted cash back to the player record.
                    players[currentPlayer].cash = cash;
                    cursorSprite.reset();
                    confirmPending2 = false;
                } else {
                    cursorSprite.update();
                }
            }
            break;
        }
    }
}
