/*
 * Picks a move for one side of a Xiangqi position with a fixed-depth negamax search over a board
 * held in board, pieceX and pieceY. chooseMove loads the 32 piece coordinates and has
 * generateMoves fill the ply-0 move row. It then calls search on each move. search plays the move
 * in place and recurses through generateMoves until ply reaches searchDepth. There it scores the
 * position from generateAttacks plus a material, mobility and threat count, then undoes the move
 * before returning. All methods share these instance fields, so ply, sideToMove and the board must
 * stay consistent between calls, and chooseMove is synchronized.
 */
package unnamed;

import java.util.Random;

/**
 * Coordinates run x 1..9 across and y 1..10. Side 0 holds the high-y rows, where its king is kept
 * to y 8..10, and side 1 holds the low-y rows (y 1..3). A pieceX of 0 marks a piece that is off
 * the board.
 */
public final class XiangqiEngine {
  /**
   * Shared by every instance; chooseMove draws from it only to pick among near-equal top moves.
   */
  public static final Random random = new Random();
  /**
   * Base value of each piece type, indexed by pieceType. Type 0, the kings, is worth 0 here
   * because losing a king is scored instead by fixed results in search.
   */
  public static final int[] pieceValues = {0, 250, 250, 300, 400, 300, 100};
  /**
   * Points added per square a piece of that type reaches in generateAttacks. The leaf evaluation
   * adds weight times that count to the base value, so a pawn gains 15 per square and types 1 and
   * 2 gain 1.
   */
  public static final int[] pieceWeights = {0, 1, 1, 12, 6, 6, 15};
  /**
   * Extra value for a pawn, indexed by the entry positionTables holds for its side and square;
   * entry 0 adds nothing.
   */
  public static final int[] zoneBonus = {0, 70, 90, 110, 120};
  /**
   * Filled in the static block with rows for y 0..11 and columns for x 0..10. Every on-board
   * square can index it, and so can a captured pawn at x 0, which reads 0.
   */
  public static final int[][][] positionTables;
  /**
   * First index of each side's range: 0..15 for side 0 and 16..31 for side 1. Loops over one side
   * run from here to sideLastIndex, and this first index is that side's king, which addMove and
   * search compare against.
   */
  public static final int[] sideFirstIndex;
  public static final int[] sideLastIndex;
  /**
   * isNotSide0PieceAt and isNotSide1PieceAt depend on the -1 entry for index 32, so an empty
   * square counts as a legal target for both sides.
   */
  public static final int[] pieceSide;
  /**
   * Type 0..6 per piece index, the same for both sides, and -1 for the empty marker 32. It indexes
   * pieceValues and pieceWeights, and type 6 also gets the zone bonus.
   */
  public static final int[] pieceType;
  /**
   * Kept in 1..4 by the constructor. search evaluates the position statically once ply equals this
   * value, and generates replies only below it.
   */
  public int searchDepth;
  // board[x][y] holds a piece index 0..31, or 32 for an empty square
  public int[][] board = new int[11][12];
  /**
   * pieceX and pieceY hold each piece's coordinates. When search captures a piece it sets only
   * pieceX to 0, and every piece loop tests that to skip it. pieceY keeps its old value so the
   * undo can put the piece back.
   */
  public int[] pieceX = new int[32];
  public int[] pieceY = new int[32];
  /**
   * Side whose moves generateMoves lists. search flips it when it makes a move and flips it back
   * when it undoes the move.
   */
  public int sideToMove;
  /**
   * Search depth of the current call: 0 at the root, raised by search on entry and lowered on
   * every return. It selects the row of the move arrays.
   */
  public int ply;
  /**
   * Row ply of movePieces, moveXs and moveYs holds the piece, target x and target y of each move
   * found at that ply, with room for 125 per row. Each ply writes only its own row, so a child's
   * generateMoves never overwrites the list its parent is still walking.
   */
  public int[][] movePieces = new int[6][125];
  public int[][] moveXs = new int[6][125];
  public int[][] moveYs = new int[6][125];
  /**
   * Move count per ply row. Callers set it to 0 before generateMoves, because generateMoves resets
   * only moveTotal, and addMove raises it.
   */
  public int[] moveCounts = new int[6];
  /**
   * Write position inside the current row. generateMoves resets it, and it advances in step with
   * moveCounts[ply].
   */
  public int moveTotal;
  /**
   * Set by addMove when a generated move lands on the opposing king, which means the side to move
   * could capture it. generateMoves then returns false.
   */
  public boolean kingExposed;
  /**
   * Scratch value: markAttack stores the target square's occupant here, and the leaf evaluation
   * stores each piece's type.
   */
  public int tempValue;
  /**
   * Starts each leaf as the count of squares a piece reaches in generateAttacks. search then
   * overwrites it with base value plus weighted count, plus the zone bonus for pawns.
   */
  public int[] pieceScores = new int[32];
  /**
   * attackMatrix[a][t] is 1 when piece a reaches the square holding piece t, whichever side t
   * belongs to. search clears it before every leaf evaluation.
   */
  public int[][] attackMatrix = new int[32][32];
  /**
   * Per piece, the sum of shifted scores of the pieces it defends or attacks. It is added to the
   * piece's own score in the leaf total.
   */
  public int[] supportScores = new int[32];
  public int[] defenceBalance = new int[32];

  /**
   * Clamps the depth to 1..4: 0 or less gives 1, and 5 or more gives 4. generateMoves runs only at
   * plies below searchDepth, so at most rows 0..3 of the six move rows are filled.
   */
  public XiangqiEngine(int depth) {
    if (depth < 1) {
      this.searchDepth = 1;
    } else if (depth < 5) {
      this.searchDepth = depth;
    } else {
      this.searchDepth = 4;
    }
  }

  /**
   * Returns {piece, x, y} for side. Each positions[i] is {x, y} for piece i, and a piece with x 0
   * is treated as captured. The board is rebuilt from these every call. Each root move is scored
   * by search from side's view, higher being better, and the three best are kept.
   */
  public final synchronized int[] chooseMove(int side, int[][] positions) {
    int[][] topMoves = new int[3][3];
    int[] topScores = new int[3];
    this.sideToMove = side;
    // Scores of -1000 or less never enter the top three. That includes the fixed -9700 and -9800
    // results, so a move that leaves the king capturable is not chosen over these seeds. Any slot
    // that stays unfilled keeps the seeded first move.
    topScores[0] = -1000;
    topScores[1] = -1001;
    topScores[2] = -1002;
    // The root is ply 0, so generateMoves fills row 0 and each search call starts at ply 1.
    this.ply = 0;

    int i;
    // All 11 by 12 cells are reset to 32, padding included. Horse-leg and elephant-eye checks one
    // step past the board edge then read empty cells rather than stale pieces from an earlier
    // call.
    for(i = 0; i < 11; ++i) {
      for(int j = 0; j < 12; ++j) {
        this.board[i][j] = 32;
      }
    }

    int score;
    for(i = 0; i < 32; ++i) {
      this.board[positions[i][0]][positions[i][1]] = i;
      this.pieceX[i] = positions[i][0];
      this.pieceY[i] = positions[i][1];
    }

    // The return value is ignored here, so root moves that take the enemy king stay in the list.
    // search scores them 9999.
    this.moveCounts[0] = 0;
    this.generateMoves();
    // All three slots start as the first generated move, so each holds a real move even if fewer
    // than three scores beat the sentinels.
    topMoves[0][0] = this.movePieces[0][0];
    topMoves[0][1] = this.moveXs[0][0];
    topMoves[0][2] = this.moveYs[0][0];
    System.arraycopy(topMoves[0], 0, topMoves[1], 0, 3);
    System.arraycopy(topMoves[0], 0, topMoves[2], 0, 3);
    i = this.moveCounts[0];

    for(int j = 0; j < i; ++j) {
      // search restores the board before it returns, so the test below still sees the original
      // occupant of the target square.
      score = this.search(this.movePieces[0][j], this.moveXs[0][j], this.moveYs[0][j]);
      // Every capture loses 400 / 18 = 22 points under integer division. A capture must therefore
      // score at least 23 more than a quiet move to rank above it.
      if (this.board[this.moveXs[0][j]][this.moveYs[0][j]] != 32) {
        score -= pieceValues[4] / 18;
      }

      // Insertion into a sorted top three: a new best moves slots 0 and 1 down to 1 and 2. Because
      // every test is strict, a later move with an equal score never displaces an earlier one.
      if (score > topScores[0]) {
        System.arraycopy(topMoves[1], 0, topMoves[2], 0, 3);
        topScores[2] = topScores[1];
        System.arraycopy(topMoves[0], 0, topMoves[1], 0, 3);
        topScores[1] = topScores[0];
        topMoves[0][0] = this.movePieces[0][j];
        topMoves[0][1] = this.moveXs[0][j];
        topMoves[0][2] = this.moveYs[0][j];
        topScores[0] = score;
      } else if (score > topScores[1]) {
        System.arraycopy(topMoves[1], 0, topMoves[2], 0, 3);
        topScores[2] = topScores[1];
        topMoves[1][0] = this.movePieces[0][j];
        topMoves[1][1] = this.moveXs[0][j];
        topMoves[1][2] = this.moveYs[0][j];
        topScores[1] = score;
      } else if (score > topScores[2]) {
        topMoves[2][0] = this.movePieces[0][j];
        topMoves[2][1] = this.moveXs[0][j];
        topMoves[2][2] = this.moveYs[0][j];
        topScores[2] = score;
      }
    }

    int[] moveResult = new int[3];
    // i is the spread of the top three as a share of their sum, scaled by 30 and truncated toward
    // zero. A sum of 0 uses 10, which rules out the random pick. Example: 300, 295 and 290 give 30
    // * 10 / 885 = 0, a near tie. 300, 280 and 250 give 1500 / 830 = 1, which moves on to the
    // two-way test.
    if (topScores[0] + topScores[1] + topScores[2] == 0) {
      i = 10;
    } else {
      i = 30 * (topScores[0] - topScores[2]) / (topScores[0] + topScores[1] + topScores[2]);
    }

    // When the best scores are close, pick among them at random
    if (i < 1 && i > -1) {
      // Only i == 0 reaches here. nextInt() % 3 lies in -2..2, so its absolute value picks slot 0,
      // 1 or 2, each with roughly equal chance.
      score = Math.abs(random.nextInt() % 3);
      System.arraycopy(topMoves[score], 0, moveResult, 0, 3);
    } else {
      // Otherwise only the top two are compared, with scale 20. 300 and 280 give 20 * 20 / 580 =
      // 0, so one of the two is picked at random. 300 and 200 give 2000 / 500 = 4, so the best
      // move is taken outright.
      if (topScores[0] + topScores[1] == 0) {
        score = 10;
      } else {
        score = 20 * (topScores[0] - topScores[1]) / (topScores[0] + topScores[1]);
      }

      if (score < 1 && score > -1) {
        // Math.abs(nextInt() % 2) is 0 or 1, choosing between the two best moves.
        score = Math.abs(random.nextInt() % 2);
        System.arraycopy(topMoves[score], 0, moveResult, 0, 3);
      } else {
        System.arraycopy(topMoves[0], 0, moveResult, 0, 3);
      }
    }

    return moveResult;
  }

  /**
   * True when the square is empty (pieceSide -1) or holds a side-1 piece, so side-0 pieces may
   * move there.
   */
  private boolean isNotSide0PieceAt(int x, int y) {
    return pieceSide[this.board[x][y]] != 0;
  }

  /**
   * Mirror test for side-1 pieces: true for an empty square or a side-0 piece.
   */
  private boolean isNotSide1PieceAt(int x, int y) {
    return pieceSide[this.board[x][y]] != 1;
  }

  /**
   * 32 is the empty marker written by chooseMove and by search when it vacates or restores a
   * square.
   */
  private boolean isSquareEmpty(int x, int y) {
    return this.board[x][y] == 32;
  }

  private static int opponentOf(int side) {
    return side == 0 ? 1 : 0;
  }

  /**
   * Appends a move to the current ply's row. generateMoves emits only empty or enemy-held targets,
   * so a target holding the opposing king's index means the side to move can take it.
   */
  private void addMove(int piece, int toX, int toY) {
    this.movePieces[this.ply][this.moveTotal] = piece;
    this.moveXs[this.ply][this.moveTotal] = toX;
    this.moveYs[this.ply][this.moveTotal] = toY;
    ++this.moveTotal;
    ++this.moveCounts[this.ply];
    if (this.board[toX][toY] == sideFirstIndex[opponentOf(this.sideToMove)]) {
      this.kingExposed = true;
    }
  }

  /**
   * Lists moves for sideToMove into row ply by walking that side's 16 pieces and switching on
   * piece index, since each index has a fixed type. Moves that leave the mover's own king attacked
   * are kept here; search catches them once the reply position is examined. Returns false when
   * some move takes the opposing king, and search then scores 9800 without recursing. The caller
   * must zero moveCounts[ply] first.
   */
  private boolean generateMoves() {
    this.kingExposed = false;
    this.moveTotal = 0;

    int px;
    // Side 0 owns 0..15 and side 1 owns 16..31. A piece with x 0 has been captured and gets no
    // moves.
    for(int piece = sideFirstIndex[this.sideToMove]; piece <= sideLastIndex[this.sideToMove]; ++piece) {
      if ((px = this.pieceX[piece]) != 0) {
        int py = this.pieceY[piece];
        int tx;
        int ty;
        int blocked;
        pieceMoves:
        switch(piece) {
        case 0:
          // Open-file rule. When both kings share a file and every square strictly between them is
          // empty, king 0 may move onto king 16's square, and addMove flags that as a king
          // capture. King 16's palace lies at lower y, so the scan runs upward from pieceY[16] +
          // 1.
          if (this.pieceX[0] == this.pieceX[16]) {
            blocked = 0;

            for(ty = this.pieceY[16] + 1; ty < this.pieceY[0]; ++ty) {
              if (this.board[px][ty] != 32) {
                blocked = 1;
                break;
              }
            }

            if (blocked == 0) {
              this.addMove(0, px, this.pieceY[16]);
            }
          }

          // One orthogonal step, kept inside x 4..6 and y 8..10.
          if ((ty = py + 1) <= 10 && this.isNotSide0PieceAt(px, ty)) {
            this.addMove(0, px, ty);
          }

          if ((ty = py - 1) >= 8 && this.isNotSide0PieceAt(px, ty)) {
            this.addMove(0, px, ty);
          }

          if ((tx = px + 1) <= 6 && this.isNotSide0PieceAt(tx, py)) {
            this.addMove(0, tx, py);
          }

          if ((tx = px - 1) >= 4 && this.isNotSide0PieceAt(tx, py)) {
            this.addMove(0, tx, py);
          }
          break;
        case 1:
        case 2:
          // One diagonal step inside the same palace.
          tx = px + 1;
          ty = py + 1;
          if (tx <= 6 && ty <= 10 && this.isNotSide0PieceAt(tx, ty)) {
            this.addMove(piece, tx, ty);
          }

          tx = px + 1;
          ty = py - 1;
          if (tx <= 6 && ty >= 8 && this.isNotSide0PieceAt(tx, ty)) {
            this.addMove(piece, tx, ty);
          }

          tx = px - 1;
          ty = py + 1;
          if (tx >= 4 && ty <= 10 && this.isNotSide0PieceAt(tx, ty)) {
            this.addMove(piece, tx, ty);
          }

          tx = px - 1;
          ty = py - 1;
          if (tx >= 4 && ty >= 8 && this.isNotSide0PieceAt(tx, ty)) {
            this.addMove(piece, tx, ty);
          }
          break;
        case 3:
        case 4:
          // Two diagonal steps, allowed only when the midpoint square is empty. The y bound of 6
          // keeps these pieces on their own half.
          tx = px + 2;
          ty = py + 2;
          if (tx <= 9 && ty <= 10 && this.isNotSide0PieceAt(tx, ty) && this.isSquareEmpty(px + 1, py + 1)) {
            this.addMove(piece, tx, ty);
          }

          tx = px + 2;
          ty = py - 2;
          if (tx <= 9 && ty >= 6 && this.isNotSide0PieceAt(tx, ty) && this.isSquareEmpty(px + 1, py - 1)) {
            this.addMove(piece, tx, ty);
          }

          tx = px - 2;
          ty = py + 2;
          if (tx >= 1 && ty <= 10 && this.isNotSide0PieceAt(tx, ty) && this.isSquareEmpty(px - 1, py + 1)) {
            this.addMove(piece, tx, ty);
          }

          tx = px - 2;
          ty = py - 2;
          if (tx >= 1 && ty >= 6 && this.isNotSide0PieceAt(tx, ty) && this.isSquareEmpty(px - 1, py - 1)) {
            this.addMove(piece, tx, ty);
          }
          break;
        case 5:
        case 6:
          // Each pair of L-shaped moves needs the adjacent orthogonal square in that direction
          // empty. Two steps in x need (px ± 1, py) empty, and two steps in y need (px, py ± 1)
          // empty. Because the board is 11 by 12, px ± 1 and py ± 1 stay inside the array even at
          // the edge.
          if (this.isSquareEmpty(px + 1, py)) {
            tx = px + 2;
            ty = py + 1;
            if (tx <= 9 && ty <= 10 && this.isNotSide0PieceAt(tx, ty)) {
              this.addMove(piece, tx, ty);
            }

            tx = px + 2;
            ty = py - 1;
            if (tx <= 9 && ty >= 1 && this.isNotSide0PieceAt(tx, ty)) {
              this.addMove(piece, tx, ty);
            }
          }

          if (this.isSquareEmpty(px - 1, py)) {
            tx = px - 2;
            ty = py + 1;
            if (tx >= 1 && ty <= 10 && this.isNotSide0PieceAt(tx, ty)) {
              this.addMove(piece, tx, ty);
            }

            tx = px - 2;
            ty = py - 1;
            if (tx >= 1 && ty >= 1 && this.isNotSide0PieceAt(tx, ty)) {
              this.addMove(piece, tx, ty);
            }
          }

          if (this.isSquareEmpty(px, py + 1)) {
            tx = px + 1;
            ty = py + 2;
            if (tx <= 9 && ty <= 10 && this.isNotSide0PieceAt(tx, ty)) {
              this.addMove(piece, tx, ty);
            }

            tx = px - 1;
            ty = py + 2;
            if (tx >= 1 && ty <= 10 && this.isNotSide0PieceAt(tx, ty)) {
              this.addMove(piece, tx, ty);
            }
          }

          if (this.isSquareEmpty(px, py - 1)) {
            tx = px + 1;
            ty = py - 2;
            if (tx <= 9 && ty >= 1 && this.isNotSide0PieceAt(tx, ty)) {
              this.addMove(piece, tx, ty);
            }

            tx = px - 1;
            ty = py - 2;
            if (tx >= 1 && ty >= 1 && this.isNotSide0PieceAt(tx, ty)) {
              this.addMove(piece, tx, ty);
            }
          }
          break;
        case 7:
        case 8:
          // Slides in each direction through empty squares, adding each one. It stops at the first
          // occupied square and adds that square only if an enemy holds it.
          tx = px + 1;

          while(true) {
            if (tx <= 9) {
              if (this.isSquareEmpty(tx, py)) {
                this.addMove(piece, tx, py);
                ++tx;
                continue;
              }

              if (!this.isNotSide0PieceAt(tx, py)) {
                break;
              }

              this.addMove(piece, tx, py);
              break;
            }
            break;
          }

          tx = px - 1;

          while(true) {
            if (tx >= 1) {
              if (this.isSquareEmpty(tx, py)) {
                this.addMove(piece, tx, py);
                --tx;
                continue;
              }

              if (!this.isNotSide0PieceAt(tx, py)) {
                break;
              }

              this.addMove(piece, tx, py);
              break;
            }
            break;
          }

          ty = py + 1;

          while(true) {
            if (ty <= 10) {
              if (this.isSquareEmpty(px, ty)) {
                this.addMove(piece, px, ty);
                ++ty;
                continue;
              }

              if (!this.isNotSide0PieceAt(px, ty)) {
                break;
              }

              this.addMove(piece, px, ty);
              break;
            }
            break;
          }

          ty = py - 1;

          while(true) {
            if (ty >= 1) {
              if (this.isSquareEmpty(px, ty)) {
                this.addMove(piece, px, ty);
                --ty;
                continue;
              }

              if (this.isNotSide0PieceAt(px, ty)) {
                this.addMove(piece, px, ty);
              }
            }
            // The labelled break leaves the switch; without it control would fall into the cannon
            // case below.
            break pieceMoves;
          }
        case 9:
        case 10:
          // blocked turns 1 once a screen piece has been passed
          blocked = 0;

          // An empty square is a move only before the screen. The first piece met becomes the
          // screen and is never a target itself. The next piece after it is a capture if it is an
          // enemy, and the scan ends there either way. Example: a screen at px + 2 and an enemy at
          // px + 4 give a move to px + 1 and a capture at px + 4.
          for(tx = px + 1; tx <= 9; ++tx) {
            if (this.isSquareEmpty(tx, py)) {
              if (blocked == 0) {
                this.addMove(piece, tx, py);
              }
            } else {
              if (blocked != 0) {
                if (this.isNotSide0PieceAt(tx, py)) {
                  this.addMove(piece, tx, py);
                }
                break;
              }

              blocked = 1;
            }
          }

          blocked = 0;

          for(tx = px - 1; tx >= 1; --tx) {
            if (this.isSquareEmpty(tx, py)) {
              if (blocked == 0) {
                this.addMove(piece, tx, py);
              }
            } else {
              if (blocked != 0) {
                if (this.isNotSide0PieceAt(tx, py)) {
                  this.addMove(piece, tx, py);
                }
                break;
              }

              blocked = 1;
            }
          }

          blocked = 0;

          for(ty = py + 1; ty <= 10; ++ty) {
            if (this.isSquareEmpty(px, ty)) {
              if (blocked == 0) {
                this.addMove(piece, px, ty);
              }
            } else {
              if (blocked != 0) {
                if (this.isNotSide0PieceAt(px, ty)) {
                  this.addMove(piece, px, ty);
                }
                break;
              }

              blocked = 1;
            }
          }

          blocked = 0;

          for(ty = py - 1; ty >= 1; --ty) {
            if (this.isSquareEmpty(px, ty)) {
              if (blocked == 0) {
                this.addMove(piece, px, ty);
              }
            } else {
              if (blocked != 0) {
                if (this.isNotSide0PieceAt(px, ty)) {
                  this.addMove(piece, px, ty);
                }
                break;
              }

              blocked = 1;
            }
          }
          break;
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
          // Side-0 pawns step toward y 1 and, once at y 5 or less, may also step sideways; no
          // backward step is generated.
          if ((ty = py - 1) >= 1 && this.isNotSide0PieceAt(px, ty)) {
            this.addMove(piece, px, ty);
          }

          if (py <= 5) {
            if ((tx = px + 1) <= 9 && this.isNotSide0PieceAt(tx, py)) {
              this.addMove(piece, tx, py);
            }

            if ((tx = px - 1) >= 1 && this.isNotSide0PieceAt(tx, py)) {
              this.addMove(piece, tx, py);
            }
          }
          break;
        case 16:
          // Mirror of the open-file rule: king 16 may move up onto king 0's square.
          if (this.pieceX[0] == this.pieceX[16]) {
            blocked = 0;

            for(ty = this.pieceY[16] + 1; ty < this.pieceY[0]; ++ty) {
              if (this.board[px][ty] != 32) {
                blocked = 1;
                break;
              }
            }

            if (blocked == 0) {
              this.addMove(16, px, this.pieceY[0]);
            }
          }

          // The side-1 palace is x 4..6 by y 1..3.
          if ((ty = py + 1) <= 3 && this.isNotSide1PieceAt(px, ty)) {
            this.addMove(16, px, ty);
          }

          if ((ty = py - 1) >= 1 && this.isNotSide1PieceAt(px, ty)) {
            this.addMove(16, px, ty);
          }

          if ((tx = px + 1) <= 6 && this.isNotSide1PieceAt(tx, py)) {
            this.addMove(16, tx, py);
          }

          if ((tx = px - 1) >= 4 && this.isNotSide1PieceAt(tx, py)) {
            this.addMove(16, tx, py);
          }
          break;
        case 17:
        case 18:
          tx = px + 1;
          ty = py + 1;
          if (tx <= 6 && ty <= 3 && this.isNotSide1PieceAt(tx, ty)) {
            this.addMove(piece, tx, ty);
          }

          tx = px + 1;
          ty = py - 1;
          if (tx <= 6 && ty >= 1 && this.isNotSide1PieceAt(tx, ty)) {
            this.addMove(piece, tx, ty);
          }

          tx = px - 1;
          ty = py + 1;
          if (tx >= 4 && ty <= 3 && this.isNotSide1PieceAt(tx, ty)) {
            this.addMove(piece, tx, ty);
          }

          tx = px - 1;
          ty = py - 1;
          if (tx >= 4 && ty >= 1 && this.isNotSide1PieceAt(tx, ty)) {
            this.addMove(piece, tx, ty);
          }
          break;
        case 19:
        case 20:
          tx = px + 2;
          ty = py + 2;
          // Side-1 elephant-type moves stay at y 5 or less, with the same empty-midpoint rule.
          if (tx <= 9 && ty <= 5 && this.isNotSide1PieceAt(tx, ty) && this.isSquareEmpty(px + 1, py + 1)) {
            this.addMove(piece, tx, ty);
          }

          tx = px + 2;
          ty = py - 2;
          if (tx <= 9 && ty >= 1 && this.isNotSide1PieceAt(tx, ty) && this.isSquareEmpty(px + 1, py - 1)) {
            this.addMove(piece, tx, ty);
          }

          tx = px - 2;
          ty = py + 2;
          if (tx >= 1 && ty <= 5 && this.isNotSide1PieceAt(tx, ty) && this.isSquareEmpty(px - 1, py + 1)) {
            this.addMove(piece, tx, ty);
          }

          tx = px - 2;
          ty = py - 2;
          if (tx >= 1 && ty >= 1 && this.isNotSide1PieceAt(tx, ty) && this.isSquareEmpty(px - 1, py - 1)) {
            this.addMove(piece, tx, ty);
          }
          break;
        case 21:
        case 22:
          // Same leg rule as pieces 5 and 6, with side-1 targets.
          if (this.isSquareEmpty(px + 1, py)) {
            tx = px + 2;
            ty = py + 1;
            if (tx <= 9 && ty <= 10 && this.isNotSide1PieceAt(tx, ty)) {
              this.addMove(piece, tx, ty);
            }

            tx = px + 2;
            ty = py - 1;
            if (tx <= 9 && ty >= 1 && this.isNotSide1PieceAt(tx, ty)) {
              this.addMove(piece, tx, ty);
            }
          }

          if (this.isSquareEmpty(px - 1, py)) {
            tx = px - 2;
            ty = py + 1;
            if (tx >= 1 && ty <= 10 && this.isNotSide1PieceAt(tx, ty)) {
              this.addMove(piece, tx, ty);
            }

            tx = px - 2;
            ty = py - 1;
            if (tx >= 1 && ty >= 1 && this.isNotSide1PieceAt(tx, ty)) {
              this.addMove(piece, tx, ty);
            }
          }

          if (this.isSquareEmpty(px, py + 1)) {
            tx = px + 1;
            ty = py + 2;
            if (tx <= 9 && ty <= 10 && this.isNotSide1PieceAt(tx, ty)) {
              this.addMove(piece, tx, ty);
            }

            tx = px - 1;
            ty = py + 2;
            if (tx >= 1 && ty <= 10 && this.isNotSide1PieceAt(tx, ty)) {
              this.addMove(piece, tx, ty);
            }
          }

          if (this.isSquareEmpty(px, py - 1)) {
            tx = px + 1;
            ty = py - 2;
            if (tx <= 9 && ty >= 1 && this.isNotSide1PieceAt(tx, ty)) {
              this.addMove(piece, tx, ty);
            }

            tx = px - 1;
            ty = py - 2;
            if (tx >= 1 && ty >= 1 && this.isNotSide1PieceAt(tx, ty)) {
              this.addMove(piece, tx, ty);
            }
          }
          break;
        case 23:
        case 24:
          tx = px + 1;

          while(true) {
            if (tx <= 9) {
              if (this.isSquareEmpty(tx, py)) {
                this.addMove(piece, tx, py);
                ++tx;
                continue;
              }

              if (!this.isNotSide1PieceAt(tx, py)) {
                break;
              }

              this.addMove(piece, tx, py);
              break;
            }
            break;
          }

          tx = px - 1;

          while(true) {
            if (tx >= 1) {
              if (this.isSquareEmpty(tx, py)) {
                this.addMove(piece, tx, py);
                --tx;
                continue;
              }

              if (!this.isNotSide1PieceAt(tx, py)) {
                break;
              }

              this.addMove(piece, tx, py);
              break;
            }
            break;
          }

          ty = py + 1;

          while(true) {
            if (ty <= 10) {
              if (this.isSquareEmpty(px, ty)) {
                this.addMove(piece, px, ty);
                ++ty;
                continue;
              }

              if (!this.isNotSide1PieceAt(px, ty)) {
                break;
              }

              this.addMove(piece, px, ty);
              break;
            }
            break;
          }

          ty = py - 1;

          while(true) {
            if (ty >= 1) {
              if (this.isSquareEmpty(px, ty)) {
                this.addMove(piece, px, ty);
                --ty;
                continue;
              }

              if (this.isNotSide1PieceAt(px, ty)) {
                this.addMove(piece, px, ty);
              }
            }
            // Same labelled break as for pieces 7 and 8, keeping control out of the cannon case.
            break pieceMoves;
          }
        case 25:
        case 26:
          blocked = 0;

          for(tx = px + 1; tx <= 9; ++tx) {
            if (this.isSquareEmpty(tx, py)) {
              if (blocked == 0) {
                this.addMove(piece, tx, py);
              }
            } else {
              if (blocked != 0) {
                if (this.isNotSide1PieceAt(tx, py)) {
                  this.addMove(piece, tx, py);
                }
                break;
              }

              blocked = 1;
            }
          }

          blocked = 0;

          for(tx = px - 1; tx >= 1; --tx) {
            if (this.isSquareEmpty(tx, py)) {
              if (blocked == 0) {
                this.addMove(piece, tx, py);
              }
            } else {
              if (blocked != 0) {
                if (this.isNotSide1PieceAt(tx, py)) {
                  this.addMove(piece, tx, py);
                }
                break;
              }

              blocked = 1;
            }
          }

          blocked = 0;

          for(ty = py + 1; ty <= 10; ++ty) {
            if (this.isSquareEmpty(px, ty)) {
              if (blocked == 0) {
                this.addMove(piece, px, ty);
              }
            } else {
              if (blocked != 0) {
                if (this.isNotSide1PieceAt(px, ty)) {
                  this.addMove(piece, px, ty);
                }
                break;
              }

              blocked = 1;
            }
          }

          blocked = 0;

          for(ty = py - 1; ty >= 1; --ty) {
            if (this.isSquareEmpty(px, ty)) {
              if (blocked == 0) {
                this.addMove(piece, px, ty);
              }
            } else {
              if (blocked != 0) {
                if (this.isNotSide1PieceAt(px, ty)) {
                  this.addMove(piece, px, ty);
                }
                break;
              }

              blocked = 1;
            }
          }
          break;
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
          // Side-1 pawns step toward y 10 and may also step sideways once at y 6 or more.
          if ((ty = py + 1) <= 10 && this.isNotSide1PieceAt(px, ty)) {
            this.addMove(piece, px, ty);
          }

          if (py >= 6) {
            if ((tx = px + 1) <= 9 && this.isNotSide1PieceAt(tx, py)) {
              this.addMove(piece, tx, py);
            }

            if ((tx = px - 1) >= 1 && this.isNotSide1PieceAt(tx, py)) {
              this.addMove(piece, tx, py);
            }
          }
        }
      }
    }

    // false means the side to move can capture the opposing king.
    if (this.kingExposed) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Counts one more reached square for the piece and records whichever piece occupies that square.
   * Unlike addMove it ignores who owns the target, so squares held by friendly pieces count as
   * defended.
   */
  private void markAttack(int piece, int x, int y) {
    this.tempValue = this.board[x][y];
    ++this.pieceScores[piece];
    if (this.tempValue != 32) {
      this.attackMatrix[piece][this.tempValue] = 1;
    }

  }

  /**
   * Fills pieceScores with each on-board piece's count of reached squares, and attackMatrix with
   * the pieces it reaches, for both sides in one pass. It uses the same geometry as generateMoves
   * but without the own-piece filter. The caller must clear both arrays first, which search does
   * before each call.
   */
  private void generateAttacks() {
    for(int piece = 0; piece <= 31; ++piece) {
      int px;
      if ((px = this.pieceX[piece]) != 0) {
        int py = this.pieceY[piece];
        int tx;
        int ty;
        int blocked;
        attacks:
        switch(piece) {
        // Marking the other king along an open file makes facing kings show up in attackMatrix, so
        // search's leaf check treats them as an attack on a king.
        case 0:
          if (this.pieceX[0] == this.pieceX[16]) {
            blocked = 0;

            for(ty = this.pieceY[16] + 1; ty < this.pieceY[0]; ++ty) {
              if (this.board[px][ty] != 32) {
                blocked = 1;
                break;
              }
            }

            if (blocked == 0) {
              this.markAttack(0, px, this.pieceY[16]);
            }
          }

          if ((ty = py + 1) <= 10) {
            this.markAttack(0, px, ty);
          }

          if ((ty = py - 1) >= 8) {
            this.markAttack(0, px, ty);
          }

          if ((tx = px + 1) <= 6) {
            this.markAttack(0, tx, py);
          }

          if ((tx = px - 1) >= 4) {
            this.markAttack(0, tx, py);
          }
          break;
        case 1:
        case 2:
          tx = px + 1;
          ty = py + 1;
          if (tx <= 6 && ty <= 10) {
            this.markAttack(piece, tx, ty);
          }

          tx = px + 1;
          ty = py - 1;
          if (tx <= 6 && ty >= 8) {
            this.markAttack(piece, tx, ty);
          }

          tx = px - 1;
          ty = py + 1;
          if (tx >= 4 && ty <= 10) {
            this.markAttack(piece, tx, ty);
          }

          tx = px - 1;
          ty = py - 1;
          if (tx >= 4 && ty >= 8) {
            this.markAttack(piece, tx, ty);
          }
          break;
        case 3:
        case 4:
          tx = px + 2;
          ty = py + 2;
          if (tx <= 9 && ty <= 10 && this.isSquareEmpty(px + 1, py + 1)) {
            this.markAttack(piece, tx, ty);
          }

          tx = px + 2;
          ty = py - 2;
          if (tx <= 9 && ty >= 6 && this.isSquareEmpty(px + 1, py - 1)) {
            this.markAttack(piece, tx, ty);
          }

          tx = px - 2;
          ty = py + 2;
          if (tx >= 1 && ty <= 10 && this.isSquareEmpty(px - 1, py + 1)) {
            this.markAttack(piece, tx, ty);
          }

          tx = px - 2;
          ty = py - 2;
          if (tx >= 1 && ty >= 6 && this.isSquareEmpty(px - 1, py - 1)) {
            this.markAttack(piece, tx, ty);
          }
          break;
        case 5:
        case 6:
          if (this.isSquareEmpty(px + 1, py)) {
            tx = px + 2;
            ty = py + 1;
            if (tx <= 9 && ty <= 10) {
              this.markAttack(piece, tx, ty);
            }

            tx = px + 2;
            ty = py - 1;
            if (tx <= 9 && ty >= 1) {
              this.markAttack(piece, tx, ty);
            }
          }

          if (this.isSquareEmpty(px - 1, py)) {
            tx = px - 2;
            ty = py + 1;
            if (tx >= 1 && ty <= 10) {
              this.markAttack(piece, tx, ty);
            }

            tx = px - 2;
            ty = py - 1;
            if (tx >= 1 && ty >= 1) {
              this.markAttack(piece, tx, ty);
            }
          }

          if (this.isSquareEmpty(px, py + 1)) {
            tx = px + 1;
            ty = py + 2;
            if (tx <= 9 && ty <= 10) {
              this.markAttack(piece, tx, ty);
            }

            tx = px - 1;
            ty = py + 2;
            if (tx >= 1 && ty <= 10) {
              this.markAttack(piece, tx, ty);
            }
          }

          if (this.isSquareEmpty(px, py - 1)) {
            tx = px + 1;
            ty = py - 2;
            if (tx <= 9 && ty >= 1) {
              this.markAttack(piece, tx, ty);
            }

            tx = px - 1;
            ty = py - 2;
            if (tx >= 1 && ty >= 1) {
              this.markAttack(piece, tx, ty);
            }
          }
          break;
        case 7:
        case 8:
          // Marks each square up to and including the first occupied one, whatever its side, then
          // stops.
          for(tx = px + 1; tx <= 9; ++tx) {
            this.markAttack(piece, tx, py);
            if (!this.isSquareEmpty(tx, py)) {
              break;
            }
          }

          for(tx = px - 1; tx >= 1; --tx) {
            this.markAttack(piece, tx, py);
            if (!this.isSquareEmpty(tx, py)) {
              break;
            }
          }

          for(ty = py + 1; ty <= 10; ++ty) {
            this.markAttack(piece, px, ty);
            if (!this.isSquareEmpty(px, ty)) {
              break;
            }
          }

          ty = py - 1;

          while(true) {
            if (ty < 1) {
              // Reaching the edge leaves the switch directly. Meeting a piece breaks only the
              // loop, and the break after it ends the case, so neither path falls into the cannon
              // case.
              break attacks;
            }

            this.markAttack(piece, px, ty);
            if (!this.isSquareEmpty(px, ty)) {
              break;
            }

            --ty;
          }
          break;
        case 9:
        case 10:
          // blocked turns 1 once a screen piece has been passed
          blocked = 0;

          // Empty squares count only before the screen, and the screen itself is not marked. The
          // first piece after the screen is marked, friend or enemy, and ends the scan.
          for(tx = px + 1; tx <= 9; ++tx) {
            if (this.isSquareEmpty(tx, py)) {
              if (blocked == 0) {
                this.markAttack(piece, tx, py);
              }
            } else {
              if (blocked != 0) {
                this.markAttack(piece, tx, py);
                break;
              }

              blocked = 1;
            }
          }

          blocked = 0;

          for(tx = px - 1; tx >= 1; --tx) {
            if (this.isSquareEmpty(tx, py)) {
              if (blocked == 0) {
                this.markAttack(piece, tx, py);
              }
            } else {
              if (blocked != 0) {
                this.markAttack(piece, tx, py);
                break;
              }

              blocked = 1;
            }
          }

          blocked = 0;

          for(ty = py + 1; ty <= 10; ++ty) {
            if (this.isSquareEmpty(px, ty)) {
              if (blocked == 0) {
                this.markAttack(piece, px, ty);
              }
            } else {
              if (blocked != 0) {
                this.markAttack(piece, px, ty);
                break;
              }

              blocked = 1;
            }
          }

          blocked = 0;

          for(ty = py - 1; ty >= 1; --ty) {
            if (this.isSquareEmpty(px, ty)) {
              if (blocked == 0) {
                this.markAttack(piece, px, ty);
              }
            } else {
              if (blocked != 0) {
                this.markAttack(piece, px, ty);
                break;
              }

              blocked = 1;
            }
          }
          break;
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
          // Side-0 pawn reach: one step toward y 1, plus sideways steps at y 5 or less.
          if ((ty = py - 1) >= 1) {
            this.markAttack(piece, px, ty);
          }

          if (py <= 5) {
            if ((tx = px + 1) <= 9) {
              this.markAttack(piece, tx, py);
            }

            if ((tx = px - 1) >= 1) {
              this.markAttack(piece, tx, py);
            }
          }
          break;
        case 16:
          // Mirror of the open-file mark for king 16 reaching king 0.
          if (this.pieceX[0] == this.pieceX[16]) {
            blocked = 0;

            for(ty = this.pieceY[16] + 1; ty < this.pieceY[0]; ++ty) {
              if (this.board[px][ty] != 32) {
                blocked = 1;
                break;
              }
            }

            if (blocked == 0) {
              this.markAttack(16, px, this.pieceY[0]);
            }
          }

          if ((ty = py + 1) <= 3) {
            this.markAttack(16, px, ty);
          }

          if ((ty = py - 1) >= 1) {
            this.markAttack(16, px, ty);
          }

          if ((tx = px + 1) <= 6) {
            this.markAttack(16, tx, py);
          }

          if ((tx = px - 1) >= 4) {
            this.markAttack(16, tx, py);
          }
          break;
        case 17:
        case 18:
          tx = px + 1;
          ty = py + 1;
          if (tx <= 6 && ty <= 3) {
            this.markAttack(piece, tx, ty);
          }

          tx = px + 1;
          ty = py - 1;
          if (tx <= 6 && ty >= 1) {
            this.markAttack(piece, tx, ty);
          }

          tx = px - 1;
          ty = py + 1;
          if (tx >= 4 && ty <= 3) {
            this.markAttack(piece, tx, ty);
          }

          tx = px - 1;
          ty = py - 1;
          if (tx >= 4 && ty >= 1) {
            this.markAttack(piece, tx, ty);
          }
          break;
        case 19:
        case 20:
          tx = px + 2;
          ty = py + 2;
          if (tx <= 9 && ty <= 5 && this.isSquareEmpty(px + 1, py + 1)) {
            this.markAttack(piece, tx, ty);
          }

          tx = px + 2;
          ty = py - 2;
          if (tx <= 9 && ty >= 1 && this.isSquareEmpty(px + 1, py - 1)) {
            this.markAttack(piece, tx, ty);
          }

          tx = px - 2;
          ty = py + 2;
          if (tx >= 1 && ty <= 5 && this.isSquareEmpty(px - 1, py + 1)) {
            this.markAttack(piece, tx, ty);
          }

          tx = px - 2;
          ty = py - 2;
          if (tx >= 1 && ty >= 1 && this.isSquareEmpty(px - 1, py - 1)) {
            this.markAttack(piece, tx, ty);
          }
          break;
        case 21:
        case 22:
          if (this.isSquareEmpty(px + 1, py)) {
            tx = px + 2;
            ty = py + 1;
            if (tx <= 9 && ty <= 10) {
              this.markAttack(piece, tx, ty);
            }

            tx = px + 2;
            ty = py - 1;
            if (tx <= 9 && ty >= 1) {
              this.markAttack(piece, tx, ty);
            }
          }

          if (this.isSquareEmpty(px - 1, py)) {
            tx = px - 2;
            ty = py + 1;
            if (tx >= 1 && ty <= 10) {
              this.markAttack(piece, tx, ty);
            }

            tx = px - 2;
            ty = py - 1;
            if (tx >= 1 && ty >= 1) {
              this.markAttack(piece, tx, ty);
            }
          }

          if (this.isSquareEmpty(px, py + 1)) {
            tx = px + 1;
            ty = py + 2;
            if (tx <= 9 && ty <= 10) {
              this.markAttack(piece, tx, ty);
            }

            tx = px - 1;
            ty = py + 2;
            if (tx >= 1 && ty <= 10) {
              this.markAttack(piece, tx, ty);
            }
          }

          if (this.isSquareEmpty(px, py - 1)) {
            tx = px + 1;
            ty = py - 2;
            if (tx <= 9 && ty >= 1) {
              this.markAttack(piece, tx, ty);
            }

            tx = px - 1;
            ty = py - 2;
            if (tx >= 1 && ty >= 1) {
              this.markAttack(piece, tx, ty);
            }
          }
          break;
        case 23:
        case 24:
          for(tx = px + 1; tx <= 9; ++tx) {
            this.markAttack(piece, tx, py);
            if (!this.isSquareEmpty(tx, py)) {
              break;
            }
          }

          for(tx = px - 1; tx >= 1; --tx) {
            this.markAttack(piece, tx, py);
            if (!this.isSquareEmpty(tx, py)) {
              break;
            }
          }

          for(ty = py + 1; ty <= 10; ++ty) {
            this.markAttack(piece, px, ty);
            if (!this.isSquareEmpty(px, ty)) {
              break;
            }
          }

          ty = py - 1;

          while(true) {
            if (ty < 1) {
              break attacks;
            }

            this.markAttack(piece, px, ty);
            if (!this.isSquareEmpty(px, ty)) {
              break;
            }

            --ty;
          }
          break;
        case 25:
        case 26:
          blocked = 0;

          for(tx = px + 1; tx <= 9; ++tx) {
            if (this.isSquareEmpty(tx, py)) {
              if (blocked == 0) {
                this.markAttack(piece, tx, py);
              }
            } else {
              if (blocked != 0) {
                this.markAttack(piece, tx, py);
                break;
              }

              blocked = 1;
            }
          }

          blocked = 0;

          for(tx = px - 1; tx >= 1; --tx) {
            if (this.isSquareEmpty(tx, py)) {
              if (blocked == 0) {
                this.markAttack(piece, tx, py);
              }
            } else {
              if (blocked != 0) {
                this.markAttack(piece, tx, py);
                break;
              }

              blocked = 1;
            }
          }

          blocked = 0;

          for(ty = py + 1; ty <= 10; ++ty) {
            if (this.isSquareEmpty(px, ty)) {
              if (blocked == 0) {
                this.markAttack(piece, px, ty);
              }
            } else {
              if (blocked != 0) {
                this.markAttack(piece, px, ty);
                break;
              }

              blocked = 1;
            }
          }

          blocked = 0;

          for(ty = py - 1; ty >= 1; --ty) {
            if (this.isSquareEmpty(px, ty)) {
              if (blocked == 0) {
                this.markAttack(piece, px, ty);
              }
            } else {
              if (blocked != 0) {
                this.markAttack(piece, px, ty);
                break;
              }

              blocked = 1;
            }
          }
          break;
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
          if ((ty = py + 1) <= 10) {
            this.markAttack(piece, px, ty);
          }

          if (py >= 6) {
            if ((tx = px + 1) <= 9) {
              this.markAttack(piece, tx, py);
            }

            if ((tx = px - 1) >= 1) {
              this.markAttack(piece, tx, py);
            }
          }
        }
      }
    }

  }

  /**
   * Plays piece to (toX, toY) for sideToMove, scores the result and undoes the move. The score is
   * from the mover's side: each child's score is from the replying side and is negated on return.
   * At ply == searchDepth the position is evaluated statically; otherwise every reply is searched
   * and the best one kept. Fixed results are 9999 for taking a king, -9700 when a leaf shows the
   * mover's king attacked, -9800 when the reply side can take that king, and 10000 when the reply
   * side has no move.
   */
  private int search(int piece, int toX, int toY) {
    int captured = 32;
    ++this.ply;
    int fromX = this.pieceX[piece];
    int fromY = this.pieceY[piece];
    // Moves target only empty or enemy squares, so an enemy on the target means a capture.
    if (pieceSide[this.board[toX][toY]] == opponentOf(this.sideToMove)) {
      captured = this.board[toX][toY];
      // Taking a king returns at once, before the board changes, so only ply needs undoing. Deeper
      // in the tree generateMoves returns false whenever such a move exists, so this branch is
      // reached only from chooseMove's root moves.
      if (captured == 0 || captured == 16) {
        --this.ply;
        return 9999;
      }

      // pieceX of 0 removes the captured piece from every piece loop until the undo below restores
      // it.
      this.pieceX[captured] = 0;
    }

    this.board[toX][toY] = piece;
    this.board[fromX][fromY] = 32;
    this.pieceX[piece] = toX;
    this.pieceY[piece] = toY;
    // From here on sideToMove is the replying side, so the leaf evaluation below is from that
    // side's view.
    this.sideToMove = opponentOf(this.sideToMove);
    int score;
    int total;
    int i;
    if (this.ply == this.searchDepth) {
      // Clears the per-leaf tables, because generateAttacks and the loops below only add into
      // them.
      for(total = 0; total < 32; ++total) {
        this.pieceScores[total] = 0;
        this.supportScores[total] = 0;
        this.defenceBalance[total] = 0;

        for(i = 0; i < 32; ++i) {
          this.attackMatrix[total][i] = 0;
        }
      }

      total = 0;
      this.generateAttacks();

      // If any replying piece reaches the mover's king, the move left that king capturable. The
      // move is undone inline and -9700 is returned for the mover. This undo repeats the one at
      // the end of the method and must stay in step with it.
      for(i = sideFirstIndex[this.sideToMove]; i <= sideLastIndex[this.sideToMove]; ++i) {
        if (this.attackMatrix[i][sideFirstIndex[opponentOf(this.sideToMove)]] != 0) {
          this.pieceX[piece] = fromX;
          this.pieceY[piece] = fromY;
          this.board[fromX][fromY] = piece;
          if (captured != 32) {
            this.pieceX[captured] = toX;
            this.pieceY[captured] = toY;
            this.board[toX][toY] = captured;
          } else {
            this.board[toX][toY] = 32;
          }

          this.sideToMove = opponentOf(this.sideToMove);
          --this.ply;
          return -9700;
        }
      }

      // Turns each reached-square count into value plus weight times count, and pawns also get
      // zoneBonus. Example: a type-4 piece reaching 9 squares scores 400 + 6 * 9 = 454. A side-0
      // pawn at x 5, y 3 reaches 3 squares and reads entry 4 from positionTables, so it scores 100
      // + 45 + 120 = 265.
      for(i = 0; i < 32; ++i) {
        this.tempValue = pieceType[i];
        this.pieceScores[i] = pieceValues[this.tempValue] + pieceWeights[this.tempValue] * this.pieceScores[i];
        if (this.tempValue == 6) {
          this.pieceScores[i] += zoneBonus[positionTables[pieceSide[i]][this.pieceY[i]][this.pieceX[i]]];
        }
      }

      // attackMatrix[i][j] is set at most once per pair, so each attacker or defender counts once.
      // Defending a piece scored 454 adds 454 >> 5 = 14 to the defender, and attacking it adds 454
      // >> 3 = 56. defenceBalance[j] ends as defenders minus attackers of j, so a negative value
      // means more attackers than defenders.
      for(i = 0; i < 32; ++i) {
        for(int j = 0; j < 32; ++j) {
          if (this.attackMatrix[i][j] != 0) {
            if (pieceSide[i] == pieceSide[j]) {
              this.supportScores[i] += this.pieceScores[j] >> 5;
              ++this.defenceBalance[j];
            } else {
              this.supportScores[i] += this.pieceScores[j] >> 3;
              --this.defenceBalance[j];
            }
          }
        }
      }

      // total is kept from the replying side's view: its on-board pieces add score plus support,
      // and the mover's subtract.
      for(i = sideFirstIndex[this.sideToMove]; i <= sideLastIndex[this.sideToMove]; ++i) {
        if (this.pieceX[i] != 0) {
          total += this.pieceScores[i] + this.supportScores[i];
        }
      }

      boolean kingAttacked = false;
      int attacker = 32;

      // The same loop finds the first mover piece that reaches the replying side's king, which
      // tells whether the move just made gives check.
      for(i = sideFirstIndex[opponentOf(this.sideToMove)]; i <= sideLastIndex[opponentOf(this.sideToMove)]; ++i) {
        if (this.pieceX[i] != 0) {
          total -= this.pieceScores[i] + this.supportScores[i];
        }

        if (!kingAttacked && this.attackMatrix[i][sideFirstIndex[this.sideToMove]] != 0) {
          kingAttacked = true;
          attacker = i;
        }
      }

      int best;
      // Under check, the penalty depends on the checking piece. If it has at least as many
      // defenders as attackers, the score of the replying side's highest-scored piece with
      // negative defenceBalance is subtracted. If the checker itself has more attackers than
      // defenders, nothing is subtracted.
      if (kingAttacked) {
        if (this.defenceBalance[attacker] >= 0) {
          best = 0;

          for(i = sideFirstIndex[this.sideToMove]; i <= sideLastIndex[this.sideToMove]; ++i) {
            if (this.defenceBalance[i] < 0 && this.pieceScores[i] > best) {
              best = this.pieceScores[i];
            }
          }

          total -= best;
        }
      } else {
        // Without check the replying side moves next, so the highest score among the mover's
        // pieces with negative defenceBalance is added. Example: if mover pieces scoring 454 and
        // 265 are both net attacked, 454 is added.
        best = 0;

        for(i = sideFirstIndex[opponentOf(this.sideToMove)]; i <= sideLastIndex[opponentOf(this.sideToMove)]; ++i) {
          if (this.defenceBalance[i] < 0 && this.pieceScores[i] > best) {
            best = this.pieceScores[i];
          }
        }

        total += best;
      }

      score = total;
    } else {
      // -10000 stays if no reply exists, and the final negation turns it into 10000 for the mover.
      score = -10000;
      // Zeroes this ply's count before generateMoves writes row ply.
      this.moveCounts[this.ply] = 0;
      int moveIndex = 0;
      if (this.generateMoves()) {
        i = this.moveCounts[this.ply];

        for(; moveIndex < i; ++moveIndex) {
          int childScore;
          // Each child call returns its score from the replying side's view; the loop keeps the
          // maximum.
          if ((childScore = this.search(this.movePieces[this.ply][moveIndex], this.moveXs[this.ply][moveIndex], this.moveYs[this.ply][moveIndex])) > score) {
            score = childScore;
          }
        }
      } else {
        // The reply side can capture the mover's king. 9800 becomes -9800 after the negation
        // below, with no deeper search.
        score = 9800;
      }
    }

    // The undo puts the mover back, then either restores the captured piece, returning its pieceX
    // from 0, or clears the target. Side and ply are flipped back last. chooseMove's capture test
    // and the parent's move loop depend on the board being exactly as it was before the call.
    this.pieceX[piece] = fromX;
    this.pieceY[piece] = fromY;
    this.board[fromX][fromY] = piece;
    if (captured != 32) {
      this.pieceX[captured] = toX;
      this.pieceY[captured] = toY;
      this.board[toX][toY] = captured;
    } else {
      this.board[toX][toY] = 32;
    }

    this.sideToMove = opponentOf(this.sideToMove);
    --this.ply;
    return -score;
  }

  static {
    // Pawn zone per side, indexed [side][y][x]
    positionTables = new int[][][]{
        {
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 2, 2, 3, 4, 4, 4, 3, 2, 2, 0},
            {0, 2, 2, 3, 4, 4, 4, 3, 2, 2, 0},
            {0, 1, 2, 3, 3, 3, 3, 3, 2, 1, 0},
            {0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
        {
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0},
            {0, 1, 2, 3, 3, 3, 3, 3, 2, 1, 0},
            {0, 2, 2, 3, 4, 4, 4, 3, 2, 2, 0},
            {0, 2, 2, 3, 4, 4, 4, 3, 2, 2, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}}};
    sideFirstIndex = new int[]{0, 16};
    sideLastIndex = new int[]{15, 31};
    // Side of each piece index; index 32 (empty square) maps to -1
    pieceSide = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, -1};
    // Display name index per piece; not used by the engine
    int[] pieceNameIndex = {0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 6, 6, 6, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13, 13, 13, 13, -1};
    pieceType = new int[]{0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 6, 6, 6, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 6, 6, 6, -1};
    String[] pieceNames = {"\u5e05", "\u4ed5", "\u76f8", "\u9a6c", "\u8f66", "\u70ae", "\u5175", "\u5c06", "\u58eb",
        "\u8c61", "\u9a6c", "\u8f66", "\u70ae", "\u5352"};
  }
}
