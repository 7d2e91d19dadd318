import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas
  extends FullCanvas
  implements Runnable
{
  public static boolean running = false;
  public static boolean paused = false;
  public static Graphics bufferGraphics = null;
  public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static int keyCode;
  private byte stage;
  private Image backgroundImage;
  private boolean needsRedraw;
  public static int backdropX;
  public static int backdropY;
  public static int offsetX;
  public static int offsetY;
  public static byte col;
  public static byte curRow;
  public static byte phase;
  public static byte dialogType;
  public static byte actionType;
  public static byte dialogFlagB;
  public static byte eventType;
  public String message = null;
  public static byte actionState;
  public static byte cardMenuState;
  public static String[] playerNames;
  public boolean menuActive = false;
  public byte lastChoice = -1;
  private int frameCounter2 = 0;
  private byte actionIndex;
  public byte[] actionCodes;
  public static byte musicIndex;
  public board board;
  private byte[][] tileMap;
  private byte[][] priceGrid;
  private int[][] cellOffsetX;
  private int[][] cellOffsetY;
  private byte animFrames;
  private byte animStep;
  private byte[] deltaX;
  private byte[] deltaY;
  private byte[] blockTypes;
  private byte blinkCounter;
  private byte blinkFrame;
  private byte yearCount;
  private byte frame2;
  private byte cardCount;
  private AnimSprite cursorSprite;
  private boolean confirmPending = false;
  public byte selectedCell;
  private byte cellOwner;
  private byte cellType;
  public AnimSprite[] buildings;
  public Player2[] players;
  public byte currentPlayer;
  public byte humanPlayer;
  /**
   * Draw order of the three players. It must always hold 0, 1 and 2 once each.
   */
  private byte[] turnOrder = new byte[3];
  public int playerAssets;
  public int maxAssets;
  public int amount;
  public int spareCash;
  private int purchaseCost;
  public static byte choice;
  public boolean[] itemEnabled;
  public String[] menuItems2 = null;
  public byte outerIndex;
  public byte innerIndex;
  public byte swapTemp;
  private byte actionDone;
  
  private void updateCellEvent()
  {
    // actionDone = 10 with phase 7 is the exit used whenever the landing opens no dialog.
    if (this.selectedCell == -1)
    {
      this.actionDone = 10;
      phase = 7;
      return;
    }
    // Example: level 2 gives a cost of 200. Buying then needs more than 300 in cash.
    this.purchaseCost = (100 + 50 * this.board.level[this.selectedCell]);
    this.cellOwner = this.board.owner[this.selectedCell];
    this.cellType = this.board.buildingType[this.selectedCell];
    if (this.cellOwner == -1)
    {
      if (this.playerAssets > 100 + this.purchaseCost)
      {
        phase = 8;
        dialogType = 1;
        actionType = 1;
        this.menuItems2 = new String[1];
        this.itemEnabled = new boolean[1];
        choice = 0;
        this.menuItems2[0] = "是否购买?";
        this.itemEnabled[0] = true;
        return;
      }
      this.actionDone = 10;
      phase = 7;
      return;
    }
    if (this.cellOwner == this.currentPlayer)
    {
      // The upgrade thresholds apply to cash left after the cost: 300 for type 1, 500 for type 2
      // and 350 for type 6.
      this.spareCash = this.playerAssets - this.purchaseCost;
      switch (this.cellType)
      {
      case 1: 
        if (this.spareCash > 300)
        {
          phase = 8;
          dialogType = 2;
          dialogFlagB = 1;
          this.menuItems2 = new String[1];
          this.itemEnabled = new boolean[1];
          choice = 0;
          this.menuItems2[0] = "升级住宅";
          this.itemEnabled[0] = true;
        }
        else
        {
          this.actionDone = 10;
          phase = 7;
        }
        break;
      case 2: 
        if (this.spareCash > 500)
        {
          phase = 8;
          dialogType = 2;
          dialogFlagB = 1;
          this.menuItems2 = new String[1];
          this.itemEnabled = new boolean[1];
          choice = 0;
          this.menuItems2[0] = "升级住宅";
          this.itemEnabled[0] = true;
        }
        else
        {
          this.actionDone = 10;
          phase = 7;
        }
        break;
      case 3: 
      case 4: 
      case 5: 
        this.actionDone = 10;
        phase = 7;
        break;
      case 6: 
        if (this.spareCash > 350)
        {
          phase = 8;
          dialogType = 2;
          this.menuItems2 = new String[1];
          this.itemEnabled = new boolean[1];
          choice = 0;
          this.menuItems2[0] = "升级开发区";
          this.itemEnabled[0] = true;
          dialogFlagB = 3;
        }
        else
        {
          this.actionDone = 10;
          phase = 7;
        }
        break;
      case 7: 
        phase = 8;
        dialogType = 2;
        dialogFlagB = 5;
        this.menuItems2 = new String[3];
        this.itemEnabled = new boolean[3];
        choice = 0;
        this.menuItems2[1] = "存钱";
        this.menuItems2[2] = "取钱";
        this.menuItems2[0] = "银行服务";
        // Item 0 is a title and is never enabled. choice lands on the first usable item, deposit
        // before withdraw.
        choice = -1;
        if (this.playerAssets > 0)
        {
          this.itemEnabled[1] = true;
          choice = 1;
        }
        if (this.maxAssets > 0)
        {
          this.itemEnabled[2] = true;
          if (choice == -1) {
            choice = 2;
          }
        }
        // Nothing to deposit or withdraw
        if (choice == -1)
        {
          this.actionDone = 10;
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
      this.players[this.cellOwner].maxAssets += this.amount;
      if (this.playerAssets >= this.amount)
      {
        this.playerAssets -= this.amount;
      }
      else
      {
        // Missing cash is taken twice over from the savings
        this.maxAssets -= (this.amount - this.playerAssets) * 2;
        this.playerAssets = 0;
        this.players[this.currentPlayer].maxAssets = this.maxAssets;
      }
      this.players[this.currentPlayer].cash = this.playerAssets;
      dialogType = 4;
      return;
    case 4: 
    case 6: 
      this.actionDone = 10;
      phase = 7;
      return;
    case 5: 
      // Example: at level 0 the cost is 100, so the stay costs (100 + 450) / 5 = 110.
      this.amount = ((this.purchaseCost + 450) / 5);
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
      this.amount = (this.playerAssets * 20 / 100);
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
    switch (this.tileMap[curRow][col])
    {
    case 10: 
      checkCell = false;
      this.message = (playerNames[this.currentPlayer] + "绿地充电，继续行走！");
      this.menuActive = true;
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
      // lastChoice == -1 routes to the buy, upgrade and toll logic. Any other value goes to
      // handleLanding.
      if (this.lastChoice == -1)
      {
        updateCellEvent();
        return;
      }
      handleLanding();
    }
  }
  
  private void animateMove()
  {
    if (this.animFrames > 0)
    {
      // animStep counts the 4 sub-steps of one cell. When it hits 0, one cell is done, and the
      // next cell starts or the landing tile is handled.
      if (this.animStep <= 0)
      {
        this.animFrames--;
        if (this.animFrames > 0)
        {
          moveStep();
        }
        else
        {
          processTileEvent();
          if (!this.needsRedraw) {
            bufferGraphics.drawImage(this.backgroundImage, 0, 0, 0);
          }
        }
        // Sort the draw order by vertical position
        for (this.outerIndex = 0; this.outerIndex < 2; this.outerIndex++) {
          for (this.innerIndex = ((byte)(this.outerIndex + 1)); this.innerIndex < 3; this.innerIndex++) {
            if (this.players[this.turnOrder[this.outerIndex]].posY > this.players[this.turnOrder[this.innerIndex]].posY)
            {
              this.swapTemp = this.turnOrder[this.outerIndex];
              this.turnOrder[this.outerIndex] = this.turnOrder[this.innerIndex];
              this.turnOrder[this.innerIndex] = this.swapTemp;
            }
          }
        }
        return;
      }
      // backdropX/Y hold only this sub-step's delta, while offsetX/Y add up the total scroll.
      backdropX = this.deltaX[(this.deltaX.length - this.animStep)];
      backdropY = this.deltaY[(this.deltaY.length - this.animStep)];
      offsetX += this.deltaX[(this.deltaX.length - this.animStep)];
      offsetY += this.deltaY[(this.deltaY.length - this.animStep)];
      // The current player stays fixed on screen. Every other token shifts with the backdrop so
      // the view follows the mover.
      for (this.outerIndex = 0; this.outerIndex < 3; this.outerIndex++) {
        if (this.outerIndex != this.currentPlayer)
        {
          this.players[this.outerIndex].posX += this.deltaX[(this.deltaX.length - this.animStep)];
          this.players[this.outerIndex].posY += this.deltaY[(this.deltaY.length - this.animStep)];
        }
      }
      this.buildings[this.currentPlayer].update();
      this.animStep--;
    }
  }
  
  private void updateDayCycle()
  {
    // Two rounds of the rolling animation come first. blinkCounter cycles 6 down to 1, changing
    // every second blinkFrame. Each round is 12 blinkFrames, and frame2 grows by one per round, so
    // the second round runs slower.
    if (this.yearCount < 2)
    {
      if (this.cardCount >= this.frame2)
      {
        this.blinkFrame = ((byte)(this.blinkFrame + 1));
        if (this.blinkFrame % 2 == 0)
        {
          this.blinkCounter = ((byte)(this.blinkCounter - 1));
          if (this.blinkCounter < 1) {
            this.blinkCounter = 6;
          }
        }
        if (this.blinkFrame >= 12)
        {
          this.blinkFrame = 0;
          this.yearCount = ((byte)(this.yearCount + 1));
          this.frame2 = ((byte)(this.frame2 + 1));
          this.actionDone = 5;
        }
        this.cardCount = 0;
      }
      this.cardCount = ((byte)(this.cardCount + 1));
      return;
    }
    // After the roll animation, the face shows the real step count, and the step starts once
    // actionDone drops below zero.
    this.blinkCounter = this.animFrames;
    this.actionDone = ((byte)(this.actionDone - 1));
    if (this.actionDone < 0)
    {
      phase = 1;
      // The path is read from the end, so the entry used moves forward one place each time
      // animFrames counts down by one.
      switch (this.blockTypes[(this.blockTypes.length - this.animFrames)])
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
        this.buildings[this.currentPlayer].setDirection(this.players[this.currentPlayer].direction);
        this.buildings[this.currentPlayer].reset();
        this.players[this.currentPlayer].col = col;
        this.players[this.currentPlayer].row = curRow;
        this.players[this.currentPlayer].price = this.priceGrid[this.players[this.currentPlayer].row][this.players[this.currentPlayer].col];
        this.needsRedraw = true;
        this.stage = 1;
        return;
      case 1: 
        curRow = ((byte)(curRow + 1));
        this.animStep = 4;
        this.deltaX = new byte[] { 5, 5, 5, 5 };
        this.deltaY = new byte[] { -2, -3, -2, -3 };
        phase = 1;
        this.needsRedraw = true;
        this.players[this.currentPlayer].direction = 1;
        this.buildings[this.currentPlayer].setDirection(this.players[this.currentPlayer].direction);
        this.players[this.currentPlayer].col = col;
        this.players[this.currentPlayer].row = curRow;
        this.players[this.currentPlayer].price = this.priceGrid[this.players[this.currentPlayer].row][this.players[this.currentPlayer].col];
        this.buildings[this.currentPlayer].reset();
        this.stage = 2;
        return;
      case 2: 
        col = ((byte)(col - 1));
        this.deltaX = new byte[] { 5, 5, 5, 5 };
        this.deltaY = new byte[] { 2, 3, 2, 3 };
        this.animStep = 4;
        this.players[this.currentPlayer].direction = 2;
        phase = 1;
        this.buildings[this.currentPlayer].setDirection(this.players[this.currentPlayer].direction);
        this.buildings[this.currentPlayer].reset();
        this.needsRedraw = true;
        this.players[this.currentPlayer].col = col;
        this.players[this.currentPlayer].row = curRow;
        this.players[this.currentPlayer].price = this.priceGrid[this.players[this.currentPlayer].row][this.players[this.currentPlayer].col];
        this.stage = 3;
        break;
      case 3: 
        col = ((byte)(col + 1));
        this.deltaX = new byte[] { -5, -5, -5, -5 };
        this.deltaY = new byte[] { -2, -3, -2, -3 };
        this.animStep = 4;
        phase = 1;
        this.needsRedraw = true;
        this.players[this.currentPlayer].direction = 3;
        this.buildings[this.currentPlayer].setDirection(this.players[this.currentPlayer].direction);
        this.buildings[this.currentPlayer].reset();
        this.players[this.currentPlayer].col = col;
        this.players[this.currentPlayer].row = curRow;
        this.players[this.currentPlayer].price = this.priceGrid[this.players[this.currentPlayer].row][this.players[this.currentPlayer].col];
        this.stage = 4;
        return;
      default: 
        break;
      }
    }
  }
  
  private void handleMenuInput()
  {
    // A computer player waits actionDone frames before rolling, or plays a card.
    if (this.currentPlayer != this.humanPlayer)
    {
      switch (actionState)
      {
      case 1: 
        this.actionDone = ((byte)(this.actionDone - 1));
        if (this.actionDone < 0) {
          handlePlayerState();
        }
        break;
      case 2: 
        resolveCard();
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
        switch (actionState)
        {
        case 1: 
          actionState = 0;
          handlePlayerState();
          break;
        case 2: 
          if (countCards() > 0)
          {
            phase = 9;
            cardMenuState = 1;
            choice = 0;
            actionState = 0;
            this.actionIndex = 0;
          }
          else
          {
            phase = 17;
            this.message = "没有卡片";
            actionState = 0;
          }
          break;
        case 3: 
          phase = 10;
          choice = 0;
          actionState = 0;
          this.menuItems2 = null;
          this.menuItems2 = new String[] { "继续游戏", "帮助说明", "退出游戏" };
          this.itemEnabled = new boolean[] { true, true, true };
          break;
        case 4: 
          phase = 11;
          choice = 0;
          actionState = 0;
          this.menuItems2 = null;
          this.itemEnabled = new boolean[] { true, true, true };
          this.menuItems2 = new String[] { "背景音乐一", "背景音乐二", "背景音乐三" };
          break;
        default: 
          break;
        }
        this.cursorSprite.reset();
        this.confirmPending = false;
        return;
      }
      this.cursorSprite.update();
    }
  }
  
  private void handlePlayerState()
  {
    if (this.players[this.currentPlayer].state == 6)
    {
      // A forced single step. yearCount = 2 and actionDone = 0 skip the rolling animation, so
      // updateDayCycle moves the token at once.
      this.animFrames = 1;
      buildPath();
      this.actionDone = 0;
      this.yearCount = 2;
      updateDayCycle();
      this.players[this.currentPlayer].turnsLeft--;
      if (this.players[this.currentPlayer].turnsLeft <= 0) {
        this.players[this.currentPlayer].state = 0;
      }
    }
    else if (this.players[this.currentPlayer].state == 5)
    {
      this.players[this.currentPlayer].state = 0;
      processTileEvent();
      actionState = 0;
    }
    else
    {
      this.animFrames = ((byte)(randomInt(6) + 1));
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
    boolean turnOver = false;
    while (!turnOver)
    {
      // menuActive (set by the green tile) keeps the same player for one extra turn instead of
      // advancing.
      if (!this.menuActive)
      {
        this.currentPlayer = ((byte)(this.currentPlayer + 1));
        if (this.currentPlayer >= 3) {
          this.currentPlayer = 0;
        }
      }
      else
      {
        this.menuActive = false;
      }
      if (this.currentPlayer == this.humanPlayer) {
        // Counts the human player's turns.
        this.frameCounter2 += 1;
      }
      // Players in a waiting state count down their remaining turns
      if ((this.players[this.currentPlayer].state != 0) && (this.players[this.currentPlayer].state != 5) && (this.players[this.currentPlayer].state != 6))
      {
        switch (this.players[this.currentPlayer].state)
        {
        case 1: 
          this.players[this.currentPlayer].turnsLeft--;
          // The wait for state 1 ends with the token placed back on the start cell. State 3 does
          // the same on the jail cell. The +10 and +4 offsets position the token inside the cell.
          if (this.players[this.currentPlayer].turnsLeft <= 0)
          {
            this.players[this.currentPlayer].state = 0;
            this.players[this.currentPlayer].col = this.board.startCol;
            this.players[this.currentPlayer].row = this.board.startRow;
            this.players[this.currentPlayer].price = this.board.startPrice;
            this.players[this.currentPlayer].posX = offsetX + this.cellOffsetX[this.players[this.currentPlayer].row][this.players[this.currentPlayer].col] + 10;
            this.players[this.currentPlayer].posY = offsetY + this.cellOffsetY[this.players[this.currentPlayer].row][this.players[this.currentPlayer].col] + 4;
            turnOver = true;
          }
          // continue skips to the next player unless the wait has just ended. In that case
          // turnOver stops the loop and this player moves now. Waiting players also skip the card
          // bonus below.
          continue;
        case 2: 
          this.players[this.currentPlayer].turnsLeft--;
          if (this.players[this.currentPlayer].turnsLeft <= 0)
          {
            this.players[this.currentPlayer].state = 0;
            turnOver = true;
          }
          continue;
        case 3: 
          this.players[this.currentPlayer].turnsLeft--;
          if (this.players[this.currentPlayer].turnsLeft <= 0)
          {
            this.players[this.currentPlayer].state = 0;
            this.players[this.currentPlayer].col = this.board.jailCol;
            this.players[this.currentPlayer].row = this.board.jailRow;
            this.players[this.currentPlayer].price = this.board.jailPrice;
            this.players[this.currentPlayer].posX = offsetX + this.cellOffsetX[this.players[this.currentPlayer].row][this.players[this.currentPlayer].col] + 10;
            this.players[this.currentPlayer].posY = offsetY + this.cellOffsetY[this.players[this.currentPlayer].row][this.players[this.currentPlayer].col] + 4;
            turnOver = true;
          }
          continue;
        case 7: 
          this.players[this.currentPlayer].turnsLeft--;
          if (this.players[this.currentPlayer].turnsLeft <= 0)
          {
            this.players[this.currentPlayer].state = 0;
            turnOver = true;
          }
          continue;
        default: 
          continue;
        }
      }
      // Players with a card bonus periodically receive a new card
      if (this.players[this.currentPlayer].cardBonus > 0)
      {
        this.players[this.currentPlayer].cardTimer--;
        if (this.players[this.currentPlayer].cardTimer <= 0)
        {
          // Example: cardBonus 3 gives a new card every 14 turns.
          this.players[this.currentPlayer].cardTimer = ((byte)(20 - 2 * this.players[this.currentPlayer].cardBonus));
          addCard();
        }
      }
      turnOver = true;
    }
  }
}
