import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas implements Runnable{

	public static boolean running = false;
	public static boolean running2 = false;
	public static final Font font =Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private Graphics bufferGraphics2;
	private boolean needsRedraw;
	
    public static byte phase;
    public String message = null;
    public static byte cardType;
    public static byte actionState;
    public static String[] playerNames;
    private byte timer = 0;
    private byte actionIndex;
    public byte[] actionCodes;
    public static byte menuIndex;
    public Board board;
    public byte mapCols;
    private byte animFrames;
    private byte[] blockTypes;
    private byte currentDirection;
    private boolean decided;
    private byte cursorX;
    private byte animStep2;
    public byte cellIndex;
    private byte ownerIndex;
    public Player2[] players;
    public byte currentPlayer;
    public static byte choice;
    public boolean[] itemEnabled;
    public byte loopIndex;
    public byte innerIndex;

    // Lets the current player pick which of its cards to play, if any, and on whom.
    private void resolveCard() {
        // Without cards, phase 3 and cardType 1 skip card play entirely.
        byte cards = countCards();
        if (cards <= 0) {
            phase = (byte) (3);
            cardType = (byte) 1;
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
        byte[] targets = new byte[3];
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
                    for (innerIndex = 0; innerIndex < 3; innerIndex++) {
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
                    for (innerIndex = 0; innerIndex < 3; innerIndex++) {
                        if (innerIndex != currentPlayer) {
                            if (!(players[innerIndex].state == 4 || players[innerIndex].state == 1 || players[innerIndex].state == 2 || players[innerIndex].state == 3)) {
                                // -1 marks "no eligible opponent seen yet".
                                if (lowest > players[innerIndex].money || lowest == -1) {
                                    lowest = players[innerIndex].money;
                                }
                            } else {
                                itemEnabled[innerIndex] = false;
                            }
                        }
                    }
                    // Used only when the current player is poorer than every eligible opponent.
                    // With no eligible opponent, lowest stays -1 and the card is used only for a
                    // balance below that.
                    if (lowest > players[currentPlayer].money) {
                        decided = true;
                    }
                    break;
                }

                case 4:
                    itemEnabled[currentPlayer] = false;
                    for (innerIndex = 0; innerIndex < 3; innerIndex++) {
                        if (players[innerIndex].state == 4 || players[innerIndex].state == 1 || players[innerIndex].state == 2 || players[innerIndex].state == 3)
                            itemEnabled[innerIndex] = false;
                    }
                    break;

                case 5:
                    ownerIndex = -2;
                    if (cellIndex != -1) {

                        ownerIndex = board.owners[cellIndex];
                    }
                    for (innerIndex = 0; innerIndex < 3; innerIndex++) {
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
                    traceReachable(players[currentPlayer].direction, players[currentPlayer].x, players[currentPlayer].y);
                    cursorX = players[currentPlayer].x;
                    animStep2 = players[currentPlayer].y;
                    for (byte element1 = 0; element1 < blockTypes.length; element1++) {
                        currentDirection = (byte) blockTypes[element1];
                        switch (currentDirection) {
                            case 0:
                                animStep2--;
                                break;
                            case 1:
                                animStep2++;
                                break;
                            case 2:
                                cursorX--;
                                break;
                            case 3:
                                cursorX++;
                                break;
                        }
                        // This local shadows the cellIndex field, so the walk leaves the field
                        // that cards 2, 5 and 11 read untouched.
                        byte cellIndex = indexOfCell(cursorX, animStep2);

                        ownerIndex = -2;
                        if (cellIndex != -1)
                            ownerIndex = board.owners[cellIndex];
                        // stop at the first free or own cell on the path
                        if (ownerIndex != -1 && ownerIndex != currentPlayer)
                            continue;
                        // Number of steps to the first free or own cell. If it is reached on the
                        // third step, animFrames is 3.
                        animFrames = (byte) (element1 + 1);
                        decided = true;
                        break cardSwitch;
                    }
                    break;

                case 7:
                    // evaluateMoves reuses the innerIndex field. That is harmless only because
                    // this case runs no innerIndex loop around the call.
                    evaluateMoves();
                    break;

                case 8:
                    itemEnabled[currentPlayer] = false;
                    for (innerIndex = 0; innerIndex < 3; innerIndex++) {
                        if (players[innerIndex].state == 4 || players[innerIndex].state == 1 || players[innerIndex].state == 2 || players[innerIndex].state == 3)
                            itemEnabled[innerIndex] = false;
                    }
                    break;

                case 9:
                    traceReachable(players[currentPlayer].direction, players[currentPlayer].x, players[currentPlayer].y);
                    cursorX = players[currentPlayer].x;
                    animStep2 = players[currentPlayer].y;
                    // Only the first three steps are read, so blockTypes must hold at least three
                    // entries.
                    for (byte q = 0; q < 3; q++) {
                        currentDirection = (byte) blockTypes[q];
                        switch (currentDirection) {
                            case 0:
                                animStep2--;
                                break;
                            case 1:
                                animStep2++;
                                break;
                            case 2:
                                cursorX--;
                                break;
                            case 3:
                                cursorX++;
                                break;
                        }
                        byte cell = indexOfCell(cursorX, animStep2);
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
                    for (byte other = 0; other < 3; other++)
                        if (other != currentPlayer) {
                            traceReachable(players[other].direction, players[other].x, players[other].y);
                            cursorX = players[other].x;
                            animStep2 = players[other].y;
                            for (byte u = 0; u < 3; u++) {
                                currentDirection = (byte) blockTypes[u];
                                switch (currentDirection) {
                                    case 0:
                                        animStep2--;
                                        break;
                                    case 1:
                                        animStep2++;
                                        break;
                                    case 2:
                                        cursorX--;
                                        break;
                                    case 3:
                                        cursorX++;
                                        break;
                                }
                                byte cell = indexOfCell(cursorX, animStep2);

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
                    for (innerIndex = 0; innerIndex < 3; innerIndex++) {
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
                    for (byte e = 0; e < 3; e++) {
                        itemEnabled[e] = false;
                        if (e != currentPlayer) {
                            if (players[e].state == 0 ||
                                    players[e].state == 6 || players[e].state == 5) {
                                byte cell;
                                traceReachable(players[e].direction, players[e].x, players[e].y);
                                cursorX = players[e].x;
                                animStep2 = players[e].y;
                                for (byte pass = 0; pass < blockTypes.length; pass += 1) {

                                    currentDirection = (byte) blockTypes[pass];
                                    switch (currentDirection) {
                                        case 0:
                                            animStep2--;
                                            break;
                                        case 1:
                                            animStep2++;
                                            break;
                                        case 2:
                                            cursorX--;
                                            break;
                                        case 3:
                                            cursorX++;
                                            break;
                                    }
                                    cell = indexOfCell(cursorX, animStep2);


                                    ownerIndex = -2;
                                    if (cell != -1) {
                                        ownerIndex = board.owners[cell];
                                    }
                                    if (ownerIndex != -2) {
                                        if (ownerIndex == e) {
                                            itemEnabled[e] = true;
                                            // Steps for opponent e to reach its own cell. It is
                                            // read back into animFrames once the target is picked.
                                            targets[e] = (byte) (pass + 1);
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
                    for (loopIndex = 0; loopIndex < 3; loopIndex++)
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
        // j is the number of enabled targets for the chosen card. The random picks below use it.
        int j = 0;
        for (loopIndex = 0; loopIndex < itemEnabled.length; loopIndex++) {
            if (itemEnabled[loopIndex]) j++;
        }
        if (decided) {
            phase = (byte) (9);
            switch (actionCodes[actionIndex]) {
                case 1: {
                    int i1 = -1;
                    for (loopIndex = 0; loopIndex < 3; loopIndex++) {
                        // Picks the richest enabled target. The strict < means the lowest index
                        // wins ties.
                        if (itemEnabled[loopIndex] && i1 < players[loopIndex].money) {
                            i1 = players[loopIndex].money;
                            choice = (byte) loopIndex;
                        }
                    }

                    actionState = (byte) 10;
                    message = (new StringBuffer()).append(playerNames[currentPlayer]).append("对").append(playerNames[choice]).append("使用查税卡").toString();
                    break;
                }

                case 5: {
                    // The player itself is only a fallback for this card. It is removed from j,
                    // and any enabled opponent picked at random replaces it.
                    if (itemEnabled[currentPlayer]) {
                        choice = currentPlayer;
                        j--;
                    }

                    if (j > 0) {
                        int j2 = randomInt(j);
                        int k = 0;
                        for (loopIndex = 0; loopIndex < itemEnabled.length; loopIndex++) {
                            if (loopIndex != currentPlayer && itemEnabled[loopIndex]) {
                                // Selects the j2-th enabled opponent in index order.
                                if (k == j2)
                                    choice = loopIndex;
                                k++;
                            }
                        }

                    }
                    actionState = (byte) 10;
                    if (choice == currentPlayer) {
                        message = (new StringBuffer()).append(playerNames[currentPlayer]).append("对自己使用停留卡").toString();
                        break;
                    }
                    message = (new StringBuffer()).append(playerNames[currentPlayer]).append("对").append(playerNames[choice]).append("使用停留卡").toString();
                    break;
                }

                case 2:
                    actionState = (byte) 10;
                    message = (new StringBuffer()).append(playerNames[currentPlayer]).append("使用怪兽卡").toString();
                    break;

                case 3:
                    actionState = (byte) 10;
                    message = (new StringBuffer()).append(playerNames[currentPlayer]).append("使用均富卡").toString();
                    break;

                case 4: {
                    int l1 = -1;
                    for (loopIndex = 0; loopIndex < itemEnabled.length; loopIndex++) {
                        if (itemEnabled[loopIndex] && l1 < players[loopIndex].money) {
                            l1 = players[loopIndex].money;
                            choice = (byte) loopIndex;
                        }
                    }

                    actionState = (byte) 10;
                    if (choice == currentPlayer) {
                        message = (new StringBuffer()).append(playerNames[currentPlayer]).append("对自己使用雷劈卡").toString();
                        break;
                    }
                    message = (new StringBuffer()).append(playerNames[currentPlayer]).append("对").append(playerNames[choice]).append("使用雷劈卡").toString();
                    break;
                }

                case 6:
                    actionState = (byte) 10;
                    message = (new StringBuffer()).append(playerNames[currentPlayer]).append("使用骰子卡").toString();

                    break;

                case 7: {
                    if (itemEnabled[currentPlayer]) {
                        choice = currentPlayer;
                    } else {
                        // No self target here, so one of the j enabled players is picked. Since
                        // the card was decided, j is at least 1.
                        int k2 = randomInt(j);
                        int i1 = 0;
                        for (loopIndex = 0; loopIndex < itemEnabled.length; loopIndex++) {
                            if (itemEnabled[loopIndex]) {
                                if (i1 == k2)
                                    choice = loopIndex;
                                i1++;
                            }
                        }

                    }
                    actionState = (byte) 10;
                    if (currentPlayer == choice) {
                        message = (new StringBuffer()).append(playerNames[currentPlayer]).append("对自己使用转向卡").toString();
                        break;
                    }
                    message = (new StringBuffer()).append(playerNames[currentPlayer]).append("对").append(playerNames[choice]).append("使用转向卡").toString();
                    break;
                }

                case 8: {
                    int l2 = -1;
                    for (loopIndex = 0; loopIndex < itemEnabled.length; loopIndex++) {
                        if (itemEnabled[loopIndex] && l2 < players[loopIndex].money) {
                            l2 = players[loopIndex].money;
                            choice = (byte) loopIndex;
                        }
                    }
                    actionState = (byte) 10;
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
                        int l3 = randomInt(j);
                        int j1 = 0;
                        for (loopIndex = 0; loopIndex < itemEnabled.length; loopIndex++) {
                            if (itemEnabled[loopIndex]) {
                                if (j1 == l3)
                                    choice = loopIndex;
                                j1++;
                            }
                        }

                    }
                    actionState = (byte) 10;
                    if (currentPlayer == choice) {
                        message = (new StringBuffer()).append(playerNames[currentPlayer]).append("对自己使用乌龟卡").toString();
                        break;
                    }
                    message = (new StringBuffer()).append(playerNames[currentPlayer]).append("对").append(playerNames[choice]).append("使用乌龟卡").toString();
                    break;
                }

                case 10:
                    actionState = (byte) 10;
                    message = (new StringBuffer()).append(playerNames[currentPlayer]).append("对大家使用冬眠卡").toString();
                    break;

                case 11:
                    actionState = (byte) 10;
                    message = (new StringBuffer()).append(playerNames[currentPlayer]).append("使用征地卡").toString();
                    break;

                case 12:{
                    int i2 = -1;
                    for (loopIndex = 0; loopIndex < itemEnabled.length; loopIndex++) {
                        // Picks the poorest enabled opponent. Because of >=, a tie goes to the
                        // higher index.
                        if (itemEnabled[loopIndex] && (i2 >= players[loopIndex].money || i2 == -1)) {
                            i2 = players[loopIndex].money;
                            choice = (byte) loopIndex;
                        }
                    }
                    // Steps to the chosen opponent's own cell, as recorded in targets.
                    animFrames = (byte) targets[choice];
                    actionState = (byte) 10;
                    message = (new StringBuffer()).append(playerNames[currentPlayer]).append("对").append(playerNames[choice]).append("使用傀儡卡").toString();
                    break;
                }
            }
            // Card play succeeded: phase 9 shows the message for 25 ticks of timer.
            timer = 25;
            cardType = 0;
            return;
        }
        // No held card had a valid use, so play moves on as if no card were held.
        phase = (byte) 3;
        cardType = 1;



    }

    // Compares the foreign cells next to each player's path before and after turning around.
    private void evaluateMoves() {
        byte forwardCount = 0;
        byte backwardCount = 0;
        traceReachable(players[currentPlayer].direction, players[currentPlayer].x, players[currentPlayer].y);

        for (innerIndex = 0; innerIndex < blockTypes.length; innerIndex += 1) {
            // The cursor restarts from the player's own cell on every entry, so each direction in
            // blockTypes is applied to the start cell alone rather than chained along a path as
            // cards 6, 9 and 12 do.
            cursorX = players[currentPlayer].x;
            animStep2 = players[currentPlayer].y;
            currentDirection = (byte) blockTypes[innerIndex];
            switch (currentDirection) {
                case 0:
                    animStep2--;
                    break;
                case 1:
                    animStep2++;
                    break;
                case 2:
                    cursorX--;

                    break;
                case 3:
                    cursorX++;

                    break;
            }
            byte cell = indexOfCell(cursorX, animStep2);
            ownerIndex = -2;
            if (cell != -1) {
                ownerIndex = board.owners[cell];
            }
            if (ownerIndex != -1 && ownerIndex != -2 && ownerIndex != currentPlayer) {
                forwardCount = (byte) (forwardCount + 1);
            }
        }
        // Traces the reversed heading: 0 and 1 swap, 2 and 3 swap. A heading outside 0..3 matches
        // no case, so blockTypes keeps the forward trace. Both counts then come out equal and the
        // player is disabled.
        switch (players[currentPlayer].direction) {
            case 0:
                traceReachable((byte)1, players[currentPlayer].x, players[currentPlayer].y);
                break;
            case 1:
                traceReachable((byte)0, players[currentPlayer].x, players[currentPlayer].y);

                break;
            case 2:
                traceReachable((byte)3, players[currentPlayer].x, players[currentPlayer].y);

                break;
            case 3:
                traceReachable((byte)2, players[currentPlayer].x, players[currentPlayer].y);

                break;
        }
        for (byte r = 0; r < blockTypes.length; r++) {
            cursorX = players[currentPlayer].x;
            animStep2 = players[currentPlayer].y;
            currentDirection = (byte) blockTypes[r];
            switch (currentDirection) {
                case 0:
                    animStep2--;
                    break;
                case 1:
                    animStep2++;
                    break;
                case 2:
                    cursorX--;
                    break;
                case 3:
                    cursorX++;
                    break;
            }
            byte cell = indexOfCell(cursorX, animStep2);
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

        for (byte r = 0; r < 3; r++) {
            forwardCount = 0;
            backwardCount = 0;
            if (r != currentPlayer) {

                // Only opponents in state 0, 5 or 6 are weighed. Any other state rules them out.
                if (players[r].state == 0 || players[r].state == 6 || players[r].state == 5) {


                    traceReachable(players[r].direction, players[r].x, players[r].y);
                    for (innerIndex = 0;
                         innerIndex < blockTypes.length; innerIndex += 1) {
                        cursorX = players[r].x;
                        animStep2 = players[r].y;
                        currentDirection = (byte) blockTypes[innerIndex];

                        switch (currentDirection) {
                            case 0:
                                animStep2--;
                                break;
                            case 1:
                                animStep2++;
                                break;
                            case 2:
                                cursorX--;

                                break;
                            case 3:
                                cursorX++;

                                break;
                        }
                        byte cell = indexOfCell(cursorX, animStep2);
                        ownerIndex = -2;
                        if (cell != -1) {
                            ownerIndex = board.owners[cell];
                        }
                        // Ownership is measured against the acting player, not r, so cells that r
                        // itself owns count here as well.
                        if (ownerIndex != -1 && ownerIndex != -2 && ownerIndex != currentPlayer) {
                            forwardCount = (byte) (forwardCount + 1);
                        }
                    }
                    switch (players[r].direction) {
                        case 0:
                            traceReachable((byte)1, players[r].x, players[r].y);
                            break;
                        case 1:
                            traceReachable((byte)0, players[r].x, players[r].y);

                            break;
                        case 2:
                            traceReachable((byte)3, players[r].x, players[r].y);

                            break;
                        case 3:
                            traceReachable((byte)2, players[r].x, players[r].y);

                            break;
                    }
                    for (byte m = 0; m < blockTypes.length; m++) {
                        cursorX = players[r].x;
                        animStep2 = players[r].y;
                        currentDirection = (byte) blockTypes[m];
                        switch (currentDirection) {
                            case 0:
                                animStep2--;
                                break;
                            case 1:
                                animStep2++;
                                break;
                            case 2:
                                cursorX--;
                                break;
                            case 3:
                                cursorX++;
                                break;
                        }
                        byte cell = indexOfCell(cursorX, animStep2);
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
                    if (backwardCount >= forwardCount) itemEnabled[r] = false;
                } else {itemEnabled[r] = false;}


            }
        }
    }

}
