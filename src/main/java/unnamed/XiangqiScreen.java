/*
 * Runs the player's side of a xiangqi match on a 9x10 grid. It turns cursor keys and FIRE into
 * three-letter move strings for the XiangqiGame in match, and paints the board, pieces, cursor,
 * last-move box and portraits from that game's state. onMenuAction or nextStage must run before
 * play, because they create match, load the style's images, build the sprite sheets and schedule
 * the repeating commands 10 and 13 that handleCommand consumes. Each paint copies match.board into
 * board in reverse order, and key handling reads that copy, so a FIRE pick sees the position from
 * the last paint. When match.message becomes one of the three end texts, showOutcome shows the
 * stage's chat label, and updateExitDialog then chooses a replay, the next of three stages, or the
 * title menu.
 */
package unnamed;

import game.DXMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Xiangqi play screen. boardState is 10 while the intro portrait is shown, 1 during play and 2
 * while the options overlay has the keys. phase is 1 when a piece is picked, 2 when its target is
 * being chosen, 3 after an accepted move, and 5 at game start or under the overlay.
 */
public final class XiangqiScreen extends MainCanvas {
   public int boardState = 10;
   /**
    * Stays -1 until onMenuAction stores the chosen style. Style 0 uses columnX/rowY and the first
    * image set, and style 1 uses the alt tables, the second image set and altPieceSheet. For any
    * other value pieceX and pieceY fall back to the style-0 tables, and neither the cursor nor the
    * last-move box is drawn.
    */
   public int boardStyle = -1;
   /**
    * boardImage, pieceImage and pointImage are replaced on each onMenuAction call, according to
    * boardStyle.
    */
   public Image boardImage;
   public Image pieceImage;
   public TiledSprite pieceSheet;
   public Image altPieceImage;
   public TiledSprite altPieceSheet;
   public Image frameImage;
   public Image pointImage;
   public TiledSprite cursorSprite;
   public Image mountainImage;
   public Image qitongPortrait;
   public Image shaonianPortrait;
   public Image zhangzhePortrait;
   /**
    * These per-stage images are drawn by renderExitDialog at (88, 33) for a win, a loss or a draw
    * alike.
    */
   public Image qitongWinImage;
   public Image shaonianWinImage;
   public Image zhangzheWinImage;
   /**
    * Created by onMenuAction and nextStage. The screen reads its board, lastMove and message, and
    * passes moves to sendCommand.
    */
   public XiangqiGame match;
   /**
    * The cursor column runs 0..8 and the row 0..9. Every start or restart puts the cursor at
    * column 4, row 8.
    */
   public int cursorCol;
   public int cursorRow;
   public int phase = 0;
   /**
    * Holds the single upper-case letter of the piece last picked with FIRE, as returned by
    * cellLabel. It stays set after a move and is the first letter of every move string.
    */
   public String selectedPiece = null;
   /**
    * A local copy of match.board in screen order, refilled on each paint, with index = 9 * row +
    * col. Cells hold character codes: 'A'..'P' (65..80) are the pieces cellLabel can return and
    * 'a'..'p' (97..112) the ones it cannot. Any other value draws nothing.
    */
   public int[] board = new int[90];
   /**
    * The opponent stage, 1..3. It picks the portrait and the chat labels, and decides whether a
    * win advances.
    */
   public int stage = 1;
   /**
    * The label of the previous FIRE pick. The sentinels "abc", "aba" and "sab" are longer than one
    * letter, so none can equal a cellLabel result, and the next pick always counts as a new piece.
    */
   public String lastPicked = "abc";
   /**
    * Counts FIREs on the same piece in a row. An odd count turns the hint blink off.
    */
   public int repeatCount = 0;
   /**
    * Set to 4 while the restart portrait is up and to 2 when a key dismisses it. It is saved and
    * restored around the overlay.
    */
   public int mode = 0;
   /**
    * Set by an overlay restart. While it is set the portrait stays drawn and only the dismissing
    * keys are acted on.
    */
   private boolean restartPortrait = false;
   /**
    * These are the lower-case column labels used in lastMove, listed from screen column 0, so "i"
    * is column 0 and "a" is column 8. rowLabels runs the other way, with "a" as row 0.
    */
   private String[] columnLabels = new String[]{"i", "h", "g", "f", "e", "d", "c", "b", "a"};
   private String[] rowLabels = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j"};
   /**
    * The left offset and grid pitch of the style-0 columns. The constructor reads both once to
    * build columnX, so changing them later moves nothing.
    */
   public int boardX = 19;
   public int cellWidth = 25;
   private int[] columnX;
   public int altBoardX;
   private int[] altColumnX;
   /**
    * columnLetters and rowLetters are the upper-case letters sent in move strings. Column "A" is
    * screen column 0, while row "A" is screen row 9 because rowLetters runs J..A.
    */
   private String[] columnLetters;
   public int boardY;
   private int[] rowY;
   private int[] altRowY;
   private String[] rowLetters;
   /**
    * The blink state of the selected piece, flipped by command 10 while a piece is selected.
    */
   private boolean showHint;
   private boolean flagged;
   /**
    * Copies of the play state taken when the overlay opens. closeOverlay restores them for any
    * choice other than 1.
    */
   private boolean savedFlagged;
   private int savedPhase;
   private String savedLastPicked;
   private int savedRepeatCount;
   private int savedMode;
   /**
    * Dialogue for stages 1, 2 and 3, in that order. The constructor builds labels from entries
    * 1..3: entry 1 is shown on a loss, 2 on a draw and 3 on a win (see showOutcome).
    */
   public static final String[] introLines = new String[]{"欢迎来到经典中国象棋挑战室，你可要让着我呀！", "嘻嘻，连我都赢不了．继续加油哦！", "看来您还有点实力嘛，这局和了，继续加油啊！", "我只是一个小孩子，下面还有更厉害的呢！"};
   public static final String[] challengeLines = new String[]{"听说你玩的不错，咱两来练练吧？", "玩的不怎么样啊，哈哈，再来吗？", "这次先放你一马，下次可没这么便宜!", "确实厉害，我认输，下一关可是我的师傅出山了！"};
   public static final String[] reactionLines = new String[]{"每一盘博弈都是智慧的体现。开始吧！", "你只能在这里中止了，没办法。", "能和我打平的人已经很厉害了。", "没想到你居然能赢过我，太不可思议了！"};
   public int buttonWidth;
   public int buttonHeight;
   /**
    * Three chat labels per stage: A for a loss, B for a draw, C for a win. All nine sit at (45,
    * 96) with size 136x70.
    */
   public SelectableLabel stageOneChatA;
   public SelectableLabel stageOneChatB;
   public SelectableLabel stageOneChatC;
   public SelectableLabel stageTwoChatA;
   public SelectableLabel stageTwoChatB;
   public SelectableLabel stageTwoChatC;
   public SelectableLabel stageThreeChatA;
   public SelectableLabel stageThreeChatB;
   public SelectableLabel stageThreeChatC;
   public OptionsMenu overlay;
   /**
    * Set to 1 when a move is sent and cleared when the next command 13 calls match.updateStatus.
    * While it is 1, the cursor, the hint and the piece info are not painted.
    */
   public int moveSent;

   /**
    * Builds the coordinate tables once. Columns are 25 px apart starting at x 19, so column 8 is
    * 19 + 25 * 8 = 219, and both column tables match because altBoardX equals boardX. Rows are
    * mostly 25 px apart, with a wider step between rows 4 and 5: 148 to 175 in rowY and 119 to 162
    * in altRowY.
    */
   public XiangqiScreen(DXMIDlet midlet) {
      super(midlet);
      this.columnX = new int[]{this.boardX + this.cellWidth * 0, this.boardX + this.cellWidth * 1, this.boardX + this.cellWidth * 2, this.boardX + this.cellWidth * 3, this.boardX + this.cellWidth * 4, this.boardX + this.cellWidth * 5, this.boardX + this.cellWidth * 6, this.boardX + this.cellWidth * 7, this.boardX + this.cellWidth * 8};
      this.altBoardX = 19;
      this.altColumnX = new int[]{this.altBoardX + this.cellWidth * 0, this.altBoardX + this.cellWidth * 1, this.altBoardX + this.cellWidth * 2, this.altBoardX + this.cellWidth * 3, this.altBoardX + this.cellWidth * 4, this.altBoardX + this.cellWidth * 5, this.altBoardX + this.cellWidth * 6, this.altBoardX + this.cellWidth * 7, this.altBoardX + this.cellWidth * 8};
      this.columnLetters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I"};
      this.boardY = 0;
      this.rowY = new int[]{48 + this.boardY, 73 + this.boardY, 98 + this.boardY, 123 + this.boardY, 148 + this.boardY, 175 + this.boardY, 200 + this.boardY, 225 + this.boardY, 250 + this.boardY, 275 + this.boardY};
      this.altRowY = new int[]{19 + this.boardY, 44 + this.boardY, 69 + this.boardY, 95 + this.boardY, 119 + this.boardY, 162 + this.boardY, 187 + this.boardY, 212 + this.boardY, 237 + this.boardY, 262 + this.boardY};
      this.rowLetters = new String[]{"J", "I", "H", "G", "F", "E", "D", "C", "B", "A"};
      this.showHint = false;
      this.flagged = false;
      this.savedFlagged = false;
      this.savedPhase = 5;
      this.savedLastPicked = "abc";
      this.savedRepeatCount = 0;
      this.savedMode = 0;
      this.buttonWidth = 136;
      this.buttonHeight = 70;
      this.stageOneChatA = new SelectableLabel(this, introLines[1], null, 45, 96, this.buttonWidth, this.buttonHeight);
      this.stageOneChatB = new SelectableLabel(this, introLines[2], null, 45, 96, this.buttonWidth, this.buttonHeight);
      this.stageOneChatC = new SelectableLabel(this, introLines[3], null, 45, 96, this.buttonWidth, this.buttonHeight);
      this.stageTwoChatA = new SelectableLabel(this, challengeLines[1], null, 45, 96, this.buttonWidth, this.buttonHeight);
      this.stageTwoChatB = new SelectableLabel(this, challengeLines[2], null, 45, 96, this.buttonWidth, this.buttonHeight);
      this.stageTwoChatC = new SelectableLabel(this, challengeLines[3], null, 45, 96, this.buttonWidth, this.buttonHeight);
      this.stageThreeChatA = new SelectableLabel(this, reactionLines[1], null, 45, 96, this.buttonWidth, this.buttonHeight);
      this.stageThreeChatB = new SelectableLabel(this, reactionLines[2], null, 45, 96, this.buttonWidth, this.buttonHeight);
      this.stageThreeChatC = new SelectableLabel(this, reactionLines[3], null, 45, 96, this.buttonWidth, this.buttonHeight);
      // overlay stays null until initGame runs, so the overlay key in handleSubKey must not arrive
      // before initGame.
      this.overlay = null;
      this.moveSent = 0;
   }

   /**
    * Loads the portrait and result images and creates the overlay. It does not create match, so
    * onMenuAction is still needed before painting.
    */
   public final void initGame() {
      this.cursorCol = 4;
      this.cursorRow = 8;

      // The loads share one try block. If one image fails, the later ones are skipped and their
      // fields stay null, but the overlay below is still created.
      try {
         this.mountainImage = Image.createImage("/res/shan.png");
         this.qitongPortrait = Image.createImage("/res/qitong.png");
         Image.createImage("/res/qitong1.png");
         this.shaonianPortrait = Image.createImage("/res/shaonian.png");
         Image.createImage("/res/shaonian1.png");
         this.zhangzhePortrait = Image.createImage("/res/zhangzhe.png");
         Image.createImage("/res/zhangzhe1.png");
         this.qitongWinImage = Image.createImage("/res/qitong3.png");
         this.shaonianWinImage = Image.createImage("/res/shaonian3.png");
         this.zhangzheWinImage = Image.createImage("/res/zhangzhe3.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.overlay = new OptionsMenu(this);
   }

   /**
    * Receives the repeating commands scheduled in onMenuAction and nextStage: 10 with period 300
    * and 13 with period 30. Once the game message is an end text, both are cancelled and
    * showOutcome runs instead.
    */
   public final void handleCommand(int command) {
      if (!match.message.equals("厉害，你赢了！") && !match.message.equals("哎，你输了！") && !match.message.equals("本局打和")) {
         if (command == 10) {
            if (this.phase == 3) {
               this.flagged = !this.flagged;
            }

            // The hint blinks only in phases 1 and 2 with an even repeatCount. Any other case
            // forces it off, so after a move or a repeated pick the next tick clears it.
            if (this.phase != 1 && this.phase != 2 || this.repeatCount % 2 != 0) {
               this.showHint = false;
            } else {
               this.showHint = !this.showHint;
            }
         }

         // updateStatus runs once per sent move, on the first command 13 after the send.
         if (command == 13 && this.moveSent == 1) {
            this.match.updateStatus();
            this.moveSent = 0;
         }
      } else {
         // Cancelling both repeating commands stops the polling once the game has ended.
         super.cancelTimer(null, 10);
         super.cancelTimer(null, 13);
         this.showOutcome();
      }

   }

   /**
    * Keys are handled in layers. The listed key bits first dismiss a portrait; in play, the game
    * action moves the cursor or handles FIRE; in boardState 2, keys pass to the overlay instead.
    */
   public final void handleSubKey(int keyCode) {
      // Any of these key bits dismisses the intro portrait (boardState 10 -> 1) or the post-restart
      // portrait (mode 4 -> 2), and the key is consumed there. While restartPortrait is set, every
      // other key is ignored.
      if (((this.keyState & 8388608) != 0 || (this.keyState & 256) != 0 || (this.keyState & 8192) != 0) && this.boardState != 2) {
         if (this.boardState == 10) {
            this.boardState = 1;
            if (this.restartPortrait) {
               this.restartPortrait = false;
            }
            return;
         }

         if (this.mode == 4) {
            this.boardState = 1;
            if (this.restartPortrait) {
               this.restartPortrait = false;
            }

            this.mode = 2;
            return;
         }
      }

      if (!this.restartPortrait) {
         if (this.boardState == 1) {
            // Opening the overlay stashes the play state and puts in neutral values. Phase 5 stops
            // the hint blink, "aba" cannot match a label, and 32 is even. closeOverlay puts the
            // saved values back on cancel. The same key still goes through the game-action switch
            // below in this call.
            if ((this.keyState & 8192) != 0) {
               this.boardState = 2;
               this.savedFlagged = this.flagged;
               this.flagged = false;
               this.savedPhase = this.phase;
               this.phase = 5;
               this.savedLastPicked = this.lastPicked;
               this.lastPicked = "aba";
               this.savedRepeatCount = this.repeatCount;
               this.repeatCount = 32;
               this.savedMode = this.mode;
               this.overlay.load();
            }

            // The cursor wraps at the edges: row stays in 0..9 and col in 0..8.
            switch(this.getGameAction(keyCode)) {
            case Canvas.UP:
               --this.cursorRow;
               if (this.cursorRow < 0) {
                  this.cursorRow = 9;
               }
               break;
            case Canvas.LEFT:
               --this.cursorCol;
               if (this.cursorCol < 0) {
                  this.cursorCol = 8;
               }
               break;
            case Canvas.RIGHT:
               ++this.cursorCol;
               if (this.cursorCol > 8) {
                  this.cursorCol = 0;
               }
               break;
            case Canvas.DOWN:
               ++this.cursorRow;
               if (this.cursorRow > 9) {
                  this.cursorRow = 0;
               }
               break;
            // FIRE picks and places in two steps. From phase 5 or 3, FIRE on upper-case piece X
            // gives phase 1 and lastPicked X without sending, and FIRE on any other cell does
            // nothing. The next FIRE raises the phase to 2. On a different upper-case piece it
            // returns to phase 1 with that piece, and on any other cell, lower-case pieces
            // included, it sends the move. FIRE on X again makes repeatCount 1 and sends X with
            // its own square.
            case Canvas.FIRE:
               if (this.phase == 1) {
                  this.phase = 2;
               }

               // cellLabel reads board as it was filled on the last paint.
               if (this.cellLabel(this.cursorRow, this.cursorCol) != null) {
                  this.selectedPiece = this.cellLabel(this.cursorRow, this.cursorCol);
                  if (this.selectedPiece.equals(this.lastPicked)) {
                     ++this.repeatCount;
                  } else {
                     this.repeatCount = 0;
                     this.phase = 1;
                  }

                  this.lastPicked = this.selectedPiece;
               }

               // The move string is the selected piece letter followed by the cursor's column and
               // row letters. For example, piece "H" with the cursor at col 0, row 9 sends "HAA",
               // because rowLetters runs J..A. lastPicked is then set to "abc", which no
               // single-letter label can equal, so the next selection starts a new repeat count.
               if (this.phase == 2) {
                  String move = this.selectedPiece + this.columnLetters[this.cursorCol] + this.rowLetters[this.cursorRow];
                  this.match.sendCommand(move);
                  this.moveSent = 1;
                  this.lastPicked = "abc";
                  // A rejected move leaves phase 2, so the next FIRE on a non-selectable cell
                  // sends again with the same selectedPiece.
                  if (!this.match.message.equals("不能这么走！")) {
                     this.phase = 3;
                  }
               }
               break;
            default:
               break;
            }

            // Every key handled in play hides the current stage's chat labels.
            if (this.stage == 1) {
               this.stageOneChatC.hide();
               this.stageOneChatA.hide();
               this.stageOneChatB.hide();
            } else if (this.stage == 2) {
               this.stageTwoChatC.hide();
               this.stageTwoChatA.hide();
               this.stageTwoChatB.hide();
            } else if (this.stage == 3) {
               this.stageThreeChatC.hide();
               this.stageThreeChatA.hide();
               this.stageThreeChatB.hide();
            }
         } else if (this.boardState == 2) {
            this.overlay.handleKey(keyCode);
         }

      }
   }

   /**
    * Leaves the result screen. It hides the stage's labels, then restarts or advances according to
    * match.message.
    */
   public final void updateExitDialog() {
      if (this.stage == 1) {
         this.stageOneChatC.hide();
         this.stageOneChatA.hide();
         this.stageOneChatB.hide();
      } else if (this.stage == 2) {
         this.stageTwoChatC.hide();
         this.stageTwoChatA.hide();
         this.stageTwoChatB.hide();
      } else if (this.stage == 3) {
         this.stageThreeChatC.hide();
         this.stageThreeChatA.hide();
         this.stageThreeChatB.hide();
      }

      if (!this.match.message.equals("哎，你输了！") && !this.match.message.equals("本局打和")) {
         // A win advances through nextStage, but only from stages 1 and 2. A win at stage 3
         // falls through to the title menu, as does any message that is not one of the three end
         // texts.
         if (this.match.message.equals("厉害，你赢了！") && this.stage != 3) {
            super.titleMenu.deactivate();
            this.nextStage();
            this.changeState(4);
            return;
         }

         this.changeState(3);
         super.titleMenu.loadImages();
      } else if (this.stage == 1) {
         super.titleMenu.deactivate();
         this.onMenuAction(this.boardStyle);
         this.changeState(4);
      } else if (this.stage == 2) {
         // Replaying the current stage after a loss or draw: the stage is lowered here and
         // nextStage raises it again, so stage 2 stays 2 with a fresh match. Skipping the
         // decrement would advance a losing player, and at stage 3 nextStage would not create a
         // new XiangqiGame at all.
         --this.stage;
         super.titleMenu.deactivate();
         this.nextStage();
         this.changeState(4);
      } else if (this.stage == 3) {
         --this.stage;
         super.titleMenu.deactivate();
         this.nextStage();
         this.changeState(4);
      }

   }

   /**
    * Drawing order sets the layering. The board image and pieces come first, then the cursor, hint
    * and info box unless a move is pending, then the last-move box, the overlay, and finally the
    * portrait over everything.
    */
   public final void renderSubState(Graphics graphics, int layer) {
      graphics.drawImage(this.boardImage, 0, 0, 0);

      // the game keeps the board in reverse order
      for(int i = 0; i < this.match.board.length; ++i) {
         this.board[i] = this.match.board[this.match.board.length - 1 - i];
      }

      this.drawPieces(graphics);
      if (this.moveSent == 0) {
         // Uses cursor frame 0 while no piece is selected and frame 1 in phases 1 and 2, placed 6
         // px up and left of the grid point.
         if (this.phase != 1 && this.phase != 2) {
            if (this.boardStyle == 0) {
               this.cursorSprite.draw(graphics, 0, this.columnX[this.cursorCol] - 6, this.rowY[this.cursorRow] - 6);
            } else if (this.boardStyle == 1) {
               this.cursorSprite.draw(graphics, 0, this.altColumnX[this.cursorCol] - 6, this.altRowY[this.cursorRow] - 6);
            }
         } else if (this.boardStyle == 0) {
            this.cursorSprite.draw(graphics, 1, this.columnX[this.cursorCol] - 6, this.rowY[this.cursorRow] - 6);
         } else if (this.boardStyle == 1) {
            this.cursorSprite.draw(graphics, 1, this.altColumnX[this.cursorCol] - 6, this.altRowY[this.cursorRow] - 6);
         }

         // During the hint blink, the first board cell holding the selected letter is covered:
         // with the mountain image in style 0 or the alternate piece art in style 1. If no cell
         // matches, index stays 0 and cell 0 is covered.
         if (this.showHint) {
            int index = 0;

            for(int i = 0; i < this.board.length; ++i) {
               if (this.board[i] == this.selectedPiece.charAt(0)) {
                  index = i;
                  break;
               }
            }

            if (this.boardStyle == 0) {
               graphics.drawImage(this.mountainImage, this.pieceX(index), this.pieceY(index), 0);
            } else if (this.boardStyle == 1) {
               this.drawAltPiece(graphics, index);
            }
         }

         // Style 1 also shows the info box for the selected piece. Unlike the hint, a piece that
         // is not found draws nothing.
         if (this.boardStyle == 1 && this.selectedPiece != null) {
            int index = -1;

            for(int i = 0; i < this.board.length; ++i) {
               if (this.board[i] == this.selectedPiece.charAt(0)) {
                  index = i;
                  break;
               }
            }

            if (index != -1) {
               this.drawPieceInfo(graphics, index);
            }
         }
      }

      // Characters 1 and 2 of lastMove are a column label and a row label, so lastMove needs at
      // least three characters. For lastMove "xcb", column "c" is index 6, giving x = 19 + 150 - 9
      // = 160, and row "b" is index 1, giving y = 73 - 9 = 64: a 17x17 box at (160, 64).
      if (this.boardStyle == 0) {
         String column = this.match.lastMove.substring(1, 2);
         String row = this.match.lastMove.substring(2, 3);
         int x = -1;
         int y = -1;

         for(int i = 0; i < this.columnLabels.length; ++i) {
            if (this.columnLabels[i].equals(column)) {
               x = this.columnX[i] - 9;
               break;
            }
         }

         for(int i = 0; i < this.rowLabels.length; ++i) {
            if (this.rowLabels[i].equals(row)) {
               y = this.rowY[i] - 9;
               break;
            }
         }

         graphics.setColor(5, 110, 252);
         // The box is skipped only when neither label matched.
         if (x != -1 || y != -1) {
            graphics.drawRect(x, y, 17, 17);
         }
      } else if (this.boardStyle == 1) {
         String column = this.match.lastMove.substring(1, 2);
         String row = this.match.lastMove.substring(2, 3);
         int x = -1;
         int y = -1;

         for(int i = 0; i < this.columnLabels.length; ++i) {
            if (this.columnLabels[i].equals(column)) {
               x = this.altColumnX[i] - 9;
               break;
            }
         }

         for(int i = 0; i < this.rowLabels.length; ++i) {
            if (this.rowLabels[i].equals(row)) {
               y = this.altRowY[i] - 9;
               break;
            }
         }

         // Style 1 draws an 18x18 box in another colour, placed from the alt tables.
         graphics.setColor(15722037);
         if (x != -1 || y != -1) {
            graphics.drawRect(x, y, 18, 18);
         }
      }

      // The end check runs on every paint, so showOutcome can be reached from here as well as from
      // handleCommand.
      if (this.match.message.equals("厉害，你赢了！") || this.match.message.equals("哎，你输了！") || this.match.message.equals("本局打和")) {
         this.showOutcome();
      }

      if (this.boardState == 2) {
         this.overlay.paint(graphics, layer);
      }

      // Drawn last so that the portrait covers the board.
      if (this.boardState == 10 || this.restartPortrait) {
         if (this.stage == 1) {
            graphics.drawImage(this.qitongPortrait, 9, 33, 0);
         } else if (this.stage == 2) {
            graphics.drawImage(this.shaonianPortrait, 9, 33, 0);
         } else if (this.stage == 3) {
            graphics.drawImage(this.zhangzhePortrait, 9, 33, 0);
         }
      }

   }

   /**
    * Each of the three end texts draws the same stage image at (88, 33). Any other message draws
    * nothing.
    */
   public final void renderExitDialog(Graphics graphics) {
      if (this.match.message.equals("厉害，你赢了！")) {
         if (this.stage == 1) {
            graphics.drawImage(this.qitongWinImage, 88, 33, 0);
         } else if (this.stage == 2) {
            graphics.drawImage(this.shaonianWinImage, 88, 33, 0);
         } else if (this.stage == 3) {
            graphics.drawImage(this.zhangzheWinImage, 88, 33, 0);
         }
      } else if (this.match.message.equals("哎，你输了！")) {
         if (this.stage == 1) {
            graphics.drawImage(this.qitongWinImage, 88, 33, 0);
         } else if (this.stage == 2) {
            graphics.drawImage(this.shaonianWinImage, 88, 33, 0);
         } else if (this.stage == 3) {
            graphics.drawImage(this.zhangzheWinImage, 88, 33, 0);
         }
      } else if (this.match.message.equals("本局打和")) {
         if (this.stage == 1) {
            graphics.drawImage(this.qitongWinImage, 88, 33, 0);
         } else if (this.stage == 2) {
            graphics.drawImage(this.shaonianWinImage, 88, 33, 0);
         } else if (this.stage == 3) {
            graphics.drawImage(this.zhangzheWinImage, 88, 33, 0);
         }
      }

   }

   /**
    * Starts a match. settingsMenu.savedLevel 0 gives stage 1, 1 gives stage 2 and any other value
    * stage 3, each with a new XiangqiGame(1). The style picks the image set. The tail re-arms
    * commands 13 and 10 and resets the screen to the intro portrait, as nextStage does.
    */
   public final void onMenuAction(int style) {
      this.boardStyle = style;
      int level = super.settingsMenu.savedLevel;
      if (level == 0) {
         this.stage = 1;
         this.match = new XiangqiGame(1);
      } else if (level == 1) {
         this.stage = 2;
         this.match = new XiangqiGame(1);
      } else {
         this.stage = 3;
         this.match = new XiangqiGame(1);
      }

      // Style 1 also loads the alternate piece art used by the hint blink. A failed load leaves
      // the later fields of that block null.
      if (this.boardStyle == 0) {
         try {
            this.pointImage = Image.createImage("/res/point.png");
            this.boardImage = Image.createImage("/res/qipan.png");
            this.pieceImage = Image.createImage("/res/qizi.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      } else if (this.boardStyle == 1) {
         try {
            this.pointImage = Image.createImage("/res/point2.png");
            this.boardImage = Image.createImage("/res/qipan2.png");
            this.pieceImage = Image.createImage("/res/qizi2.png");
            this.altPieceImage = Image.createImage("/res/qizi22.png");
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.altPieceSheet = new TiledSprite(this.altPieceImage, 7, 2);
      }

      // pieceSheet is built for every style from whatever pieceImage holds, and cursorSprite from
      // pointImage.
      this.pieceSheet = new TiledSprite(this.pieceImage, 7, 2);
      this.cursorSprite = new TiledSprite(this.pointImage, 2, 1);
      super.scheduleRepeating(null, 13, 30);
      super.scheduleRepeating(null, 10, 300);
      this.boardState = 10;
      this.flagged = false;
      this.cursorCol = 4;
      this.cursorRow = 8;
      this.phase = 5;
   }

   /**
    * Switches to state 5 and shows one chat label for the stage: C on a win, A on a loss, B on a
    * draw.
    */
   private void showOutcome() {
      this.changeState(5);
      if (this.match.message.equals("厉害，你赢了！")) {
         if (this.stage == 1) {
            this.stageOneChatC.show();
         } else if (this.stage == 2) {
            this.stageTwoChatC.show();
         } else if (this.stage == 3) {
            this.stageThreeChatC.show();
         }
      } else if (this.match.message.equals("哎，你输了！")) {
         if (this.stage == 1) {
            this.stageOneChatA.show();
         } else if (this.stage == 2) {
            this.stageTwoChatA.show();
         } else if (this.stage == 3) {
            this.stageThreeChatA.show();
         }
      } else if (this.match.message.equals("本局打和")) {
         if (this.stage == 1) {
            this.stageOneChatB.show();
         } else if (this.stage == 2) {
            this.stageTwoChatB.show();
         } else if (this.stage == 3) {
            this.stageThreeChatB.show();
         }
      }

   }

   public final void closeOverlay(int choice) {
      // Choice 1 restarts the current stage with the portrait shown again (restartPortrait, mode
      // 4), using the same decrement-then-nextStage replay as updateExitDialog. Any other choice
      // is a cancel and restores the values stashed when the overlay opened.
      if (choice == 1) {
         // Stage 1 restarts through onMenuAction, which re-reads the saved level, whereas stages 2
         // and 3 use the decrement before nextStage.
         if (this.stage == 1) {
            this.restartPortrait = true;
            this.mode = 4;
            this.lastPicked = "sab";
            this.repeatCount = 0;
            this.onMenuAction(this.boardStyle);
            this.changeState(4);
         } else if (this.stage == 2) {
            --this.stage;
            this.restartPortrait = true;
            this.lastPicked = "sab";
            this.repeatCount = 0;
            this.mode = 4;
            this.nextStage();
            this.changeState(4);
         } else if (this.stage == 3) {
            --this.stage;
            this.restartPortrait = true;
            this.lastPicked = "sab";
            this.repeatCount = 0;
            this.mode = 4;
            this.nextStage();
            this.changeState(4);
         }
      } else {
         this.phase = this.savedPhase;
         this.flagged = this.savedFlagged;
         this.lastPicked = this.savedLastPicked;
         this.repeatCount = this.savedRepeatCount;
         this.mode = this.savedMode;
      }

   }

   /**
    * Moves stage 1 to 2, or 2 to 3, with a new XiangqiGame(1). At stage 3 the stage and the match
    * stay as they are. Either way it re-arms commands 13 and 10 and resets to the intro portrait,
    * cursor (4, 8) and phase 5.
    */
   private void nextStage() {
      if (this.stage == 1) {
         ++this.stage;
         this.match = new XiangqiGame(1);
      } else if (this.stage == 2) {
         ++this.stage;
         this.match = new XiangqiGame(1);
      }

      super.scheduleRepeating(null, 13, 30);
      super.scheduleRepeating(null, 10, 300);
      this.boardState = 10;
      this.flagged = false;
      this.cursorCol = 4;
      this.cursorRow = 8;
      this.phase = 5;
   }

   /**
    * Gives the top-left x of the piece at a board index: the column is index % 9, and x is 9 px
    * left of that grid line. Index 40 gives column 4 and x = 19 + 100 - 9 = 110.
    */
   private int pieceX(int index) {
      int col = index % 9;
      if (this.boardStyle == 0) {
         return this.columnX[col] - 9;
      } else if (this.boardStyle == 1) {
         return this.altColumnX[col] - 9;
      } else {
         return this.columnX[col] - 9;
      }
   }

   /**
    * The row is index / 9. Index 40 gives row 4, so y = 148 - 9 = 139 in style 0 or 119 - 9 = 110
    * in style 1.
    */
   private int pieceY(int index) {
      int row = index / 9;
      if (this.boardStyle == 0) {
         return this.rowY[row] - 9;
      } else if (this.boardStyle == 1) {
         return this.altRowY[row] - 9;
      } else {
         return this.rowY[row] - 9;
      }
   }

   /**
    * Returns the one-letter label of an upper-case piece, mapping codes 65..80 to "A".."P". Any
    * other cell, lower-case pieces included, gives null, which makes FIRE there a move target. The
    * cell index is 9 * row + col, so the start cursor at row 8, col 4 reads cell 76.
    */
   private String cellLabel(int row, int col) {
      int index = 9 * row + col;
      if (this.board[index] == 65) {
         return "A";
      } else if (this.board[index] == 66) {
         return "B";
      } else if (this.board[index] == 67) {
         return "C";
      } else if (this.board[index] == 68) {
         return "D";
      } else if (this.board[index] == 69) {
         return "E";
      } else if (this.board[index] == 70) {
         return "F";
      } else if (this.board[index] == 71) {
         return "G";
      } else if (this.board[index] == 72) {
         return "H";
      } else if (this.board[index] == 73) {
         return "I";
      } else if (this.board[index] == 74) {
         return "J";
      } else if (this.board[index] == 75) {
         return "K";
      } else if (this.board[index] == 76) {
         return "L";
      } else if (this.board[index] == 77) {
         return "M";
      } else if (this.board[index] == 78) {
         return "N";
      } else if (this.board[index] == 79) {
         return "O";
      } else {
         return this.board[index] == 80 ? "P" : null;
      }
   }

   /**
    * Draws every cell's piece at pieceX/pieceY. Upper-case codes use frames 7..13 and lower-case
    * codes frames 0..6, and mirrored codes share a frame: 'H' and 'P' both use 7, 'h' and 'p' both
    * use 0, and 'A'..'E' all use 11.
    */
   private void drawPieces(Graphics graphics) {
      for(int i = 0; i < this.board.length; ++i) {
         if (this.board[i] == 80) {
            this.pieceSheet.draw(graphics, 7, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 79) {
            this.pieceSheet.draw(graphics, 8, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 78) {
            this.pieceSheet.draw(graphics, 9, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 77) {
            this.pieceSheet.draw(graphics, 10, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 76) {
            this.pieceSheet.draw(graphics, 13, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 75) {
            this.pieceSheet.draw(graphics, 10, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 74) {
            this.pieceSheet.draw(graphics, 9, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 73) {
            this.pieceSheet.draw(graphics, 8, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 72) {
            this.pieceSheet.draw(graphics, 7, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 71) {
            this.pieceSheet.draw(graphics, 12, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 70) {
            this.pieceSheet.draw(graphics, 12, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 69) {
            this.pieceSheet.draw(graphics, 11, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 68) {
            this.pieceSheet.draw(graphics, 11, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 67) {
            this.pieceSheet.draw(graphics, 11, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 66) {
            this.pieceSheet.draw(graphics, 11, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 65) {
            this.pieceSheet.draw(graphics, 11, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 97) {
            this.pieceSheet.draw(graphics, 4, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 98) {
            this.pieceSheet.draw(graphics, 4, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 99) {
            this.pieceSheet.draw(graphics, 4, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 100) {
            this.pieceSheet.draw(graphics, 4, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 101) {
            this.pieceSheet.draw(graphics, 4, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 102) {
            this.pieceSheet.draw(graphics, 5, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 103) {
            this.pieceSheet.draw(graphics, 5, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 104) {
            this.pieceSheet.draw(graphics, 0, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 105) {
            this.pieceSheet.draw(graphics, 1, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 106) {
            this.pieceSheet.draw(graphics, 2, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 107) {
            this.pieceSheet.draw(graphics, 3, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 108) {
            this.pieceSheet.draw(graphics, 6, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 109) {
            this.pieceSheet.draw(graphics, 3, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 110) {
            this.pieceSheet.draw(graphics, 2, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 111) {
            this.pieceSheet.draw(graphics, 1, this.pieceX(i), this.pieceY(i));
         }

         if (this.board[i] == 112) {
            this.pieceSheet.draw(graphics, 0, this.pieceX(i), this.pieceY(i));
         }
      }

   }

   /**
    * Uses the same code-to-frame mapping as drawPieces, but for one cell and from altPieceSheet,
    * which exists only after onMenuAction has run with style 1.
    */
   private void drawAltPiece(Graphics graphics, int index) {
      if (this.board[index] == 80) {
         this.altPieceSheet.draw(graphics, 7, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 79) {
         this.altPieceSheet.draw(graphics, 8, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 78) {
         this.altPieceSheet.draw(graphics, 9, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 77) {
         this.altPieceSheet.draw(graphics, 10, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 76) {
         this.altPieceSheet.draw(graphics, 13, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 75) {
         this.altPieceSheet.draw(graphics, 10, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 74) {
         this.altPieceSheet.draw(graphics, 9, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 73) {
         this.altPieceSheet.draw(graphics, 8, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 72) {
         this.altPieceSheet.draw(graphics, 7, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 71) {
         this.altPieceSheet.draw(graphics, 12, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 70) {
         this.altPieceSheet.draw(graphics, 12, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 69) {
         this.altPieceSheet.draw(graphics, 11, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 68) {
         this.altPieceSheet.draw(graphics, 11, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 67) {
         this.altPieceSheet.draw(graphics, 11, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 66) {
         this.altPieceSheet.draw(graphics, 11, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 65) {
         this.altPieceSheet.draw(graphics, 11, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 97) {
         this.altPieceSheet.draw(graphics, 4, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 98) {
         this.altPieceSheet.draw(graphics, 4, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 99) {
         this.altPieceSheet.draw(graphics, 4, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 100) {
         this.altPieceSheet.draw(graphics, 4, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 101) {
         this.altPieceSheet.draw(graphics, 4, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 102) {
         this.altPieceSheet.draw(graphics, 5, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 103) {
         this.altPieceSheet.draw(graphics, 5, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 104) {
         this.altPieceSheet.draw(graphics, 0, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 105) {
         this.altPieceSheet.draw(graphics, 1, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 106) {
         this.altPieceSheet.draw(graphics, 2, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 107) {
         this.altPieceSheet.draw(graphics, 3, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 108) {
         this.altPieceSheet.draw(graphics, 6, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 109) {
         this.altPieceSheet.draw(graphics, 3, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 110) {
         this.altPieceSheet.draw(graphics, 2, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 111) {
         this.altPieceSheet.draw(graphics, 1, this.pieceX(index), this.pieceY(index));
      }

      if (this.board[index] == 112) {
         this.altPieceSheet.draw(graphics, 0, this.pieceX(index), this.pieceY(index));
      }

   }

   /**
    * Draws the info box for the selected piece. The frame goes at (19, 291), the icon from
    * pieceSheet at (20, 292), and a six-character caption centred across the screen at y 289.
    */
   private void drawPieceInfo(Graphics graphics, int index) {
      // The frame image loads on first use and is then kept. If the load fails, the field stays
      // null and the load is tried again on the next paint.
      if (this.frameImage == null) {
         try {
            this.frameImage = Image.createImage("/res/kuang.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      graphics.drawImage(this.frameImage, 19, 291, 0);
      if (this.board[index] == 80) {
         this.pieceSheet.draw(graphics, 7, 20, 292);
      }

      if (this.board[index] == 79) {
         this.pieceSheet.draw(graphics, 8, 20, 292);
      }

      if (this.board[index] == 78) {
         this.pieceSheet.draw(graphics, 9, 20, 292);
      }

      if (this.board[index] == 77) {
         this.pieceSheet.draw(graphics, 10, 20, 292);
      }

      if (this.board[index] == 76) {
         this.pieceSheet.draw(graphics, 13, 20, 292);
      }

      if (this.board[index] == 75) {
         this.pieceSheet.draw(graphics, 10, 20, 292);
      }

      if (this.board[index] == 74) {
         this.pieceSheet.draw(graphics, 9, 20, 292);
      }

      if (this.board[index] == 73) {
         this.pieceSheet.draw(graphics, 8, 20, 292);
      }

      if (this.board[index] == 72) {
         this.pieceSheet.draw(graphics, 7, 20, 292);
      }

      if (this.board[index] == 71) {
         this.pieceSheet.draw(graphics, 12, 20, 292);
      }

      if (this.board[index] == 70) {
         this.pieceSheet.draw(graphics, 12, 20, 292);
      }

      if (this.board[index] == 69) {
         this.pieceSheet.draw(graphics, 11, 20, 292);
      }

      if (this.board[index] == 68) {
         this.pieceSheet.draw(graphics, 11, 20, 292);
      }

      if (this.board[index] == 67) {
         this.pieceSheet.draw(graphics, 11, 20, 292);
      }

      if (this.board[index] == 66) {
         this.pieceSheet.draw(graphics, 11, 20, 292);
      }

      if (this.board[index] == 65) {
         this.pieceSheet.draw(graphics, 11, 20, 292);
      }

      if (this.board[index] == 97) {
         this.pieceSheet.draw(graphics, 4, 20, 292);
      }

      if (this.board[index] == 98) {
         this.pieceSheet.draw(graphics, 4, 20, 292);
      }

      if (this.board[index] == 99) {
         this.pieceSheet.draw(graphics, 4, 20, 292);
      }

      if (this.board[index] == 100) {
         this.pieceSheet.draw(graphics, 4, 20, 292);
      }

      if (this.board[index] == 101) {
         this.pieceSheet.draw(graphics, 4, 20, 292);
      }

      if (this.board[index] == 102) {
         this.pieceSheet.draw(graphics, 5, 20, 292);
      }

      if (this.board[index] == 103) {
         this.pieceSheet.draw(graphics, 5, 20, 292);
      }

      if (this.board[index] == 104) {
         this.pieceSheet.draw(graphics, 0, 20, 292);
      }

      if (this.board[index] == 105) {
         this.pieceSheet.draw(graphics, 1, 20, 292);
      }

      if (this.board[index] == 106) {
         this.pieceSheet.draw(graphics, 2, 20, 292);
      }

      if (this.board[index] == 107) {
         this.pieceSheet.draw(graphics, 3, 20, 292);
      }

      if (this.board[index] == 108) {
         this.pieceSheet.draw(graphics, 6, 20, 292);
      }

      if (this.board[index] == 109) {
         this.pieceSheet.draw(graphics, 3, 20, 292);
      }

      if (this.board[index] == 110) {
         this.pieceSheet.draw(graphics, 2, 20, 292);
      }

      if (this.board[index] == 111) {
         this.pieceSheet.draw(graphics, 1, 20, 292);
      }

      if (this.board[index] == 112) {
         this.pieceSheet.draw(graphics, 0, 20, 292);
      }

      graphics.setColor(15722037);
      // The caption is centred on the width of six CJK characters: with a 240 px screen and 12 px
      // characters, x = (240 - 72) / 2 = 84. cjkCharWidth is a shared static that is refreshed on
      // each call.
      MainCanvas.cjkCharWidth = MainCanvas.font.charWidth('我');
      // Codes share captions by kind: 65..69 share one caption, the pairs 70/71, 72/80, 73/79,
      // 74/78 and 75/77 each share one, and 76 has its own. Lower-case codes get the icon but no
      // caption.
      if (this.board[index] != 65 && this.board[index] != 66 && this.board[index] != 67 && this.board[index] != 68 && this.board[index] != 69) {
         if (this.board[index] != 70 && this.board[index] != 71) {
            if (this.board[index] != 72 && this.board[index] != 80) {
               if (this.board[index] != 73 && this.board[index] != 79) {
                  if (this.board[index] != 74 && this.board[index] != 78) {
                     if (this.board[index] != 75 && this.board[index] != 77) {
                        if (this.board[index] == 76) {
                           graphics.drawString("帅，一军之主", (MainCanvas.screenWidth - MainCanvas.cjkCharWidth * 6) / 2, 289, 0);
                        }

                     } else {
                        graphics.drawString("士，辅佐大帅", (MainCanvas.screenWidth - MainCanvas.cjkCharWidth * 6) / 2, 289, 0);
                     }
                  } else {
                     graphics.drawString("相，田字行走", (MainCanvas.screenWidth - MainCanvas.cjkCharWidth * 6) / 2, 289, 0);
                  }
               } else {
                  graphics.drawString("马，日字行走", (MainCanvas.screenWidth - MainCanvas.cjkCharWidth * 6) / 2, 289, 0);
               }
            } else {
               graphics.drawString("车，横冲直闯", (MainCanvas.screenWidth - MainCanvas.cjkCharWidth * 6) / 2, 289, 0);
            }
         } else {
            graphics.drawString("炮，隔山打牛", (MainCanvas.screenWidth - MainCanvas.cjkCharWidth * 6) / 2, 289, 0);
         }
      } else {
         graphics.drawString("卒，勇往直前", (MainCanvas.screenWidth - MainCanvas.cjkCharWidth * 6) / 2, 289, 0);
      }

   }
}
