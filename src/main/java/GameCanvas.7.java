import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {
   private Image cardSlotImage;
   public Image[] tileImages;
   private byte[][] board2;
   private byte[][] priceGrid;
   private int[][] cellOffsetX;
   private int[][] cellOffsetY;
   public static byte col;
   public static byte curRow;
   private byte frame = 0;
   private byte timer = 0;
   private int frameCounter = 0;
   private Image backgroundImage2 = null;
   private AnimatedSprite effectSprite = null;
   private Image cardImage = null;
   public byte[] actionCodes;
   public Image menuImage;
   public static byte menuIndex;
   private byte actionIndex;
   private Image boardImage = null;
   private byte screenState = 1;
   private boolean confirmPending = false;
   private Image diceEngineImage;
   private Image diceImage;
   private Image avatarImage;
   private Image avatarDimImage;
   private byte blinkCounter;
   private Image mapBackground;
   private Image cursorImage;
   private Image iconThree;
   private Image bgImage;
   private Image bottomImage;
   private AnimatedSprite cursorSprite;
   private byte[] cardIds;
   private byte[] cardValues;
   public AnimatedSprite[] buildings;
   public Player2[] players;
   public byte currentPlayer;
   public byte humanPlayer;
   private byte[] turnOrder = new byte[3];
   public int cash;
   public int bankBalance;
   private Image cardFrameImage;
   private Image digitSheet;
   public String[] menuItems2 = null;
   private Image buttonLeft;
   private Image buttonRight;
   public byte loopIndex;
   public byte innerIndex;
   public byte swapTemp;
   public static String[] playerNames;
   public int drawX;
   public int drawY;
   public int boxX;
   public int rowHeight;
   public boolean autoStart;
   public static Graphics screenGraphics;
   private Image background = null;
   public static Graphics bufferGraphics = null;
   public static final Font font = Font.getFont(0, 0, 8);
   private byte stage;
   private Image backgroundImage;
   private Graphics bufferGraphics2;
   private boolean needsRedraw;
   public static int clipRight;
   public static int clipBottom;
   public static int clipLeft;
   public static int clipTop;
   public Board board;
   public static boolean isLoaded;
   public static byte lastSlot;
   public byte mapRows;
   public byte mapCols;
   public byte cursorY;
   public byte mapDepth;
   private byte[] blockTypes;
   public static byte gamePhase;
   public static int frameCounter2;
   public static int offsetX;
   public static int offsetY;
   public static byte phase;
   public static byte cardType;
   public static boolean running = false;
   public static boolean running2 = false;
   public static byte lastPhase;

   private void paintScene() {
      // Anchor 3 centres the image on (88, 104), the middle of the 176x208 screen.
      screenGraphics.drawImage(this.backgroundImage2, 88, 104, 3);
      screenGraphics.drawImage(this.boardImage, 100, 40, 20);
      switch (this.screenState) {
         case 1:
         case 2:
            // While a confirmation is pending, the menu rows are not drawn. Action 1 shows the
            // confirm page, action 5 the scoreboard, and any other action shows only the
            // background.
            if (this.confirmPending) {
               switch (this.actionCodes[menuIndex]) {
                  case 1:
                     this.drawConfirmPage();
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
            this.buildings[this.humanPlayer].nextFrame();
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
               switch (lastSlot) {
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
               this.buildings[this.humanPlayer].draw(screenGraphics, -28 + lastSlot * 52, 145, 33);
               this.cursorSprite.draw(screenGraphics, -28 + lastSlot * 52, 140, 20);
            } else if (this.screenState == 3) {
               screenGraphics.drawImage(this.tileImages[1], 64, 152, 40);
               screenGraphics.drawImage(this.tileImages[6], 44, 161, 40);
               screenGraphics.drawImage(this.tileImages[2], 116, 152, 40);
               screenGraphics.drawImage(this.tileImages[6], 96, 161, 40);
               screenGraphics.drawImage(this.tileImages[3], 168, 152, 40);
               screenGraphics.drawImage(this.tileImages[6], 148, 161, 40);
               this.buildings[0].draw(screenGraphics, 24, 145, 33);
               this.buildings[1].draw(screenGraphics, 78, 145, 33);
               this.buildings[2].draw(screenGraphics, 128, 145, 33);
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
      this.menuItems2 = null;
      this.board = null;
      this.board2 = null;
      this.priceGrid = null;
      this.cellOffsetX = null;
      this.cellOffsetY = null;
      this.blockTypes = null;
      this.mapBackground = null;
      this.cursorImage = null;
      this.iconThree = null;
      this.bgImage = null;
      this.bottomImage = null;
      this.diceEngineImage = null;
      this.diceImage = null;
      this.avatarImage = null;
      this.avatarDimImage = null;
      this.backgroundImage = null;
      this.bufferGraphics2 = null;
      this.background = null;
      bufferGraphics = null;
      this.players = null;
      this.cardFrameImage = null;
      this.cardSlotImage = null;
      this.cardImage = null;
   }

   private void loadLevel() {
      // A loaded game restores its state through loadGame2. Only a new game reads the map file and
      // sets start values.
      if (isLoaded) {
         this.loadGame2();
         this.initTilePositions();
         this.blinkCounter = 1;
         phase = 3;
         cardType = 1;
         this.currentPlayer = this.humanPlayer;
         this.cash = this.players[this.humanPlayer].money;
         this.bankBalance = this.players[this.humanPlayer].assets;
         this.board.update();
      } else {
         this.frameCounter = 0;
         // The resource name is built from the slot, so slot 2 opens "/map2.map".
         InputStream mapStream = this.getClass().getResourceAsStream(String.valueOf("/map").concat(String.valueOf(String.valueOf(lastSlot))).concat(".map"));

         try {
            // The header is read in a fixed order: columns, rows, cursorY, mapDepth, then one byte
            // that is skipped. The cell data must follow it directly.
            this.mapCols = readByte(mapStream);
            this.mapRows = readByte(mapStream);
            this.cursorY = readByte(mapStream);
            this.mapDepth = readByte(mapStream);
            readByte(mapStream);
            this.board2 = new byte[this.mapRows][this.mapCols];
            this.priceGrid = new byte[this.mapRows][this.mapCols];

            // Cells are stored row by row as two bytes each: a tile image index, then a height
            // used as the stack count.
            for(byte row = 0; row < this.mapRows; ++row) {
               for(byte column = 0; column < this.mapCols; ++column) {
                  this.board2[row][column] = readByte(mapStream);
                  this.priceGrid[row][column] = readByte(mapStream);
               }
            }

            // Tile positions must exist before the block loop, because each block's offsets are
            // read from cellOffsetX and cellOffsetY.
            this.initTilePositions();
            // The block count is a single byte, and all seven per-block arrays are sized from it.
            byte blockCount = readByte(mapStream);
            this.cardIds = new byte[blockCount];
            this.cardValues = new byte[blockCount];
            this.board.cellCols = new byte[blockCount];
            this.board.cellRows = new byte[blockCount];
            this.board.offsetXs = new int[blockCount];
            this.board.offsetYs = new int[blockCount];
            this.board.levels = new byte[blockCount];

            for(byte i = 0; i < blockCount; ++i) {
               this.board.cellCols[i] = readByte(mapStream);
               this.board.cellRows[i] = readByte(mapStream);
               this.cardIds[i] = readByte(mapStream);
               this.cardValues[i] = readByte(mapStream);
               // Block positions are shifted 20px right of the cell's offset. The y position is
               // not shifted.
               this.board.offsetXs[i] = this.cellOffsetX[this.board.cellRows[i]][this.board.cellCols[i]] + 20;
               this.board.offsetYs[i] = this.cellOffsetY[this.board.cellRows[i]][this.board.cellCols[i]];
               // The level is the cell height minus one, so a height of 3 gives level 2.
               this.board.levels[i] = (byte)(this.priceGrid[this.board.cellRows[i]][this.board.cellCols[i]] - 1);
            }

            this.board.update();
            this.board.headPrice = this.priceGrid[this.board.headRow][this.board.headCol];
            this.board.tailPrice = this.priceGrid[this.board.tailRow][this.board.tailCol];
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
         switch (lastSlot) {
            case 1:
               this.players[0].cellCol = 11;
               this.players[0].cellRow = 15;
               this.players[1].cellCol = 8;
               this.players[1].cellRow = 12;
               this.players[2].cellCol = 9;
               this.players[2].cellRow = 4;
               break;
            case 2:
               this.players[0].cellCol = 10;
               this.players[0].cellRow = 10;
               this.players[1].cellCol = 1;
               this.players[1].cellRow = 13;
               this.players[2].cellCol = 13;
               this.players[2].cellRow = 1;
               break;
            case 3:
               this.players[0].cellCol = 7;
               this.players[0].cellRow = 7;
               this.players[1].cellCol = 13;
               this.players[1].cellRow = 14;
               this.players[2].cellCol = 2;
               this.players[2].cellRow = 16;
         }

         col = this.players[0].cellCol;
         curRow = this.players[0].cellRow;
         // scroll so that the first player's cell sits near the screen centre
         offsetX = 68 - this.cellOffsetX[curRow][col];
         offsetY = 100 - this.cellOffsetY[curRow][col];
         this.players[0].active = 1;
         this.players[0].cellPrice = this.priceGrid[this.players[0].cellRow][this.players[0].cellCol];
         // A player's sprite point is the scrolled cell origin plus 10px right and 4px down.
         this.players[0].pixelX = offsetX + this.cellOffsetX[this.players[0].cellRow][this.players[0].cellCol] + 10;
         this.players[0].pixelY = offsetY + this.cellOffsetY[this.players[0].cellRow][this.players[0].cellCol] + 4;
         this.players[0].money = 6000;
         this.players[0].assets = 6000;
         this.players[1].active = 1;
         this.players[1].cellPrice = this.priceGrid[this.players[1].cellRow][this.players[1].cellCol];
         this.players[1].pixelX = offsetX + this.cellOffsetX[this.players[1].cellRow][this.players[1].cellCol] + 10;
         this.players[1].pixelY = offsetY + this.cellOffsetY[this.players[1].cellRow][this.players[1].cellCol] + 4;
         this.players[1].money = 6000;
         this.players[1].assets = 6000;
         this.players[2].active = 1;
         this.players[2].cellPrice = this.priceGrid[this.players[2].cellRow][this.players[2].cellCol];
         this.players[2].pixelX = offsetX + this.cellOffsetX[this.players[2].cellRow][this.players[2].cellCol] + 10;
         this.players[2].pixelY = offsetY + this.cellOffsetY[this.players[2].cellRow][this.players[2].cellCol] + 4;
         this.players[2].money = 6000;
         this.players[2].assets = 6000;
         // This reads currentPlayer before it is reset to 0 below. It still gives 6000, because
         // all three players were just given the same money and assets.
         this.cash = this.players[this.currentPlayer].money;
         this.bankBalance = this.players[this.currentPlayer].assets;
         phase = 3;
         this.blinkCounter = 1;
         cardType = 1;
         this.currentPlayer = 0;
         this.players[0].status = 0;
         this.players[1].status = 0;
         this.players[2].status = 0;
         // Each of the five skills per player is set to randomInt(12) plus one.
         this.players[0].skills[0] = (byte)(this.randomInt(12) + 1);
         this.players[1].skills[0] = (byte)(this.randomInt(12) + 1);
         this.players[2].skills[0] = (byte)(this.randomInt(12) + 1);
         this.players[0].skills[1] = (byte)(this.randomInt(12) + 1);
         this.players[1].skills[1] = (byte)(this.randomInt(12) + 1);
         this.players[2].skills[1] = (byte)(this.randomInt(12) + 1);
         this.players[0].skills[2] = (byte)(this.randomInt(12) + 1);
         this.players[1].skills[2] = (byte)(this.randomInt(12) + 1);
         this.players[2].skills[2] = (byte)(this.randomInt(12) + 1);
         this.players[0].skills[3] = (byte)(this.randomInt(12) + 1);
         this.players[1].skills[3] = (byte)(this.randomInt(12) + 1);
         this.players[2].skills[3] = (byte)(this.randomInt(12) + 1);
         this.players[0].skills[4] = (byte)(this.randomInt(12) + 1);
         this.players[1].skills[4] = (byte)(this.randomInt(12) + 1);
         this.players[2].skills[4] = (byte)(this.randomInt(12) + 1);
      }

      // Each building's animation is chosen by its player's active flag.
      this.buildings[0].setAnimation(this.players[0].active);
      this.buildings[1].setAnimation(this.players[1].active);
      this.buildings[2].setAnimation(this.players[2].active);

      // Reset to identity before sorting, so that no order from an earlier level carries over.
      for(this.loopIndex = 0; this.loopIndex < 3; ++this.loopIndex) {
         this.turnOrder[this.loopIndex] = this.loopIndex;
      }

      // order players by screen y so nearer ones are drawn last
      for(this.loopIndex = 0; this.loopIndex < 2; ++this.loopIndex) {
         for(this.innerIndex = (byte)(this.loopIndex + 1); this.innerIndex < 3; ++this.innerIndex) {
            if (this.players[this.turnOrder[this.loopIndex]].pixelY > this.players[this.turnOrder[this.innerIndex]].pixelY) {
               this.swapTemp = this.turnOrder[this.loopIndex];
               this.turnOrder[this.loopIndex] = this.turnOrder[this.innerIndex];
               this.turnOrder[this.innerIndex] = this.swapTemp;
            }
         }
      }

      this.mapBackground = this.loadImage("/upFrame.png");
      this.cursorImage = this.loadImage("/systemIcon.png");
      this.iconThree = this.loadImage("/musicIcon.png");
      this.bgImage = this.loadImage("/diceIcon.png");
      this.bottomImage = this.loadImage("/cardIcon.png");
      this.diceEngineImage = this.loadImage("/diceEngine.png");
      this.diceImage = this.loadImage("/Dice.png");
      this.avatarImage = this.loadImage("/handle1.png");
      this.avatarDimImage = this.loadImage("/handle2.png");
      // Both off-screen buffers are 176x160. bufferGraphics must be set before drawMapBackground,
      // which draws into it.
      this.backgroundImage = Image.createImage(176, 160);
      this.background = Image.createImage(176, 160);
      this.bufferGraphics2 = this.backgroundImage.getGraphics();
      bufferGraphics = this.background.getGraphics();
      this.cardImage = this.loadImage("/card.png");
      this.drawMapBackground();
      this.cardFrameImage = this.loadImage("/losemoney.png");
      this.cardSlotImage = this.loadImage("/thousand.png");
      this.digitSheet = this.loadImage("/figure.png");
      this.effectSprite = new AnimatedSprite(this.loadImage("/dongmian.png"), "dongmian.bin");
      this.effectSprite.setAnimation(0);
      // lastPhase keeps the map slot, and it is used as the music track when music is on.
      lastPhase = lastSlot;
      if (this.autoStart) {
         this.stopMusic();
         this.playMusic(true, lastPhase);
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
      this.boxX = offsetX;
      this.rowHeight = offsetY;
      // Cells are culled relative to the current scroll. The margin past the left and top edges
      // lets tiles that overhang the screen still be drawn. With offsetX 68, cells with x between
      // -108 and 108 pass.
      clipLeft = -40 - this.boxX;
      clipRight = 176 - this.boxX;
      clipTop = -20 - this.rowHeight;
      clipBottom = 228 - this.rowHeight;
      // The clip must cover the whole buffer, because an earlier draw may have left a smaller
      // clip.
      bufferGraphics.setClip(0, 0, 176, 160);

      for(this.loopIndex = 0; this.loopIndex < this.mapRows; ++this.loopIndex) {
         for(this.innerIndex = 0; this.innerIndex < this.mapCols; ++this.innerIndex) {
            if (this.cellOffsetX[this.loopIndex][this.innerIndex] > clipLeft && this.cellOffsetX[this.loopIndex][this.innerIndex] < clipRight && this.cellOffsetY[this.loopIndex][this.innerIndex] > clipTop && this.cellOffsetY[this.loopIndex][this.innerIndex] < clipBottom) {
               this.drawX = this.cellOffsetX[this.loopIndex][this.innerIndex] + this.boxX;
               this.drawY = this.cellOffsetY[this.loopIndex][this.innerIndex] + this.rowHeight;
               // the cell's height value decides how many tiles are stacked, 6px apart
               switch (this.priceGrid[this.loopIndex][this.innerIndex]) {
                  case 1:
                     // 16 | 4 anchors at the tile's top-left corner.
                     bufferGraphics.drawImage(this.tileImages[this.board2[this.loopIndex][this.innerIndex]], this.drawX, this.drawY, 16 | 4);
                     break;
                  case 2:
                     // A height h from 2 to 5 draws h - 1 tiles, starting 6px up. Height 0 or
                     // above 5 draws nothing.
                     bufferGraphics.drawImage(this.tileImages[this.board2[this.loopIndex][this.innerIndex]], this.drawX, this.drawY - 6, 16 | 4);
                     break;
                  case 3:
                     bufferGraphics.drawImage(this.tileImages[this.board2[this.loopIndex][this.innerIndex]], this.drawX, this.drawY - 6, 16 | 4);
                     bufferGraphics.drawImage(this.tileImages[this.board2[this.loopIndex][this.innerIndex]], this.drawX, this.drawY - 12, 16 | 4);
                     break;
                  case 4:
                     bufferGraphics.drawImage(this.tileImages[this.board2[this.loopIndex][this.innerIndex]], this.drawX, this.drawY - 6, 16 | 4);
                     bufferGraphics.drawImage(this.tileImages[this.board2[this.loopIndex][this.innerIndex]], this.drawX, this.drawY - 12, 16 | 4);
                     bufferGraphics.drawImage(this.tileImages[this.board2[this.loopIndex][this.innerIndex]], this.drawX, this.drawY - 18, 16 | 4);
                     break;
                  case 5:
                     bufferGraphics.drawImage(this.tileImages[this.board2[this.loopIndex][this.innerIndex]], this.drawX, this.drawY - 6, 16 | 4);
                     bufferGraphics.drawImage(this.tileImages[this.board2[this.loopIndex][this.innerIndex]], this.drawX, this.drawY - 12, 16 | 4);
                     bufferGraphics.drawImage(this.tileImages[this.board2[this.loopIndex][this.innerIndex]], this.drawX, this.drawY - 18, 16 | 4);
                     bufferGraphics.drawImage(this.tileImages[this.board2[this.loopIndex][this.innerIndex]], this.drawX, this.drawY - 24, 16 | 4);
               }
            }
         }
      }

   }
}
