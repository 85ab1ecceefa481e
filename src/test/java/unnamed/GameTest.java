package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 3 to 6: the classic and battle boards, the end of a game and the in-game options. Board
 * cells are the game's own indices (row * 9 + col, the player's side in rows 0 to 4); the screen
 * shows them reversed.
 */
public class GameTest {

    private XiangqiScreen screen;

    @Before
    public void atTheTitleMenu() {
        screen = Phone.toTitleMenu(Phone.RIGHT_SOFT);
        assertTrue(screen.titleMenu.visible);
        XiangqiEngine.random.setSeed(7);
    }

    @After
    public void backToTheTitleMenu() {
        if (screen.state != 3) {
            Phone.leaveGame();
        }
    }

    /** Starts a game from the title menu and closes the opening portrait. */
    private void startGame(int row) {
        Phone.open(row);
        assertEquals(4, screen.state);
        assertEquals(row, screen.boardStyle);
        assertEquals(10, screen.boardState);
        Phone.press(Phone.FIRE);
        assertEquals(1, screen.boardState);
    }

    @Test
    public void classicGameMovesAPieceAndTheComputerAnswers() {
        startGame(0);
        // The cursor starts at column 4, row 8 and wraps at the edges.
        Phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals(0, screen.cursorRow);
        Phone.press(Phone.UP, Phone.UP);
        assertEquals(8, screen.cursorRow);
        Phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT);
        assertEquals(8, screen.cursorCol);
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals(4, screen.cursorCol);

        // The middle pawn (the game's cell 31) is selected, then sent two rows: not allowed.
        Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals(1, screen.phase);
        assertEquals("C", screen.selectedPiece);
        String message;
        Phone.press(Phone.UP, Phone.UP);
        synchronized (screen) {
            screen.keyPressed(Phone.FIRE);
            message = screen.match.message;
            screen.keyReleased(Phone.FIRE);
        }
        assertEquals("不能这么走！", message);
        assertEquals(2, screen.phase);
        assertEquals('C', screen.match.board[31]);

        // One row forward is a move; the computer answers on the next status tick.
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(3, screen.phase);
        assertEquals('C', screen.match.board[40]);
        assertEquals(0, screen.match.board[31]);
        Phone.waitFor("the computer's move", () -> screen.moveSent == 0);
        assertEquals(XiangqiGame.RED_SIDE, screen.match.turn);
        String move = screen.match.lastMove;
        int col = move.charAt(1) - 'a';
        int row = 9 - (move.charAt(2) - 'a');
        assertEquals(Character.toLowerCase(move.charAt(0)), screen.match.board[row * 9 + col]);
    }

    @Test
    public void battleBoardPaintsThePieceInfoPanelForTheSelectedPiece() {
        startGame(1);
        Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals("C", screen.selectedPiece);
        Image shown = Phone.snapshot();
        // kuang.png's panel under the board, with the pawn's frame of the player's colour on it.
        assertEquals(0x5A3214, Phone.rgb(shown, 100, 310));
        assertEquals(0xC80000, Phone.rgb(shown, 28, 300));
    }

    @Test
    public void gameEndShowsTheStageLabelThenWinnerAdvancesAndLoserReplays() {
        startGame(0);
        assertEquals(1, screen.stage);
        // The player's rook (cell 3) can take the computer's king (cell 84).
        setBoard(new int[] {4, 'L', 3, 'H', 84, 'l'});
        Phone.press(Phone.RIGHT, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        Phone.waitFor("the end of the game", () -> screen.state == 5);
        assertEquals("厉害，你赢了！", screen.match.message);
        assertTrue(screen.stageOneChatC.visible);
        assertFalse(screen.stageOneChatA.visible);

        Phone.press(Phone.FIRE);
        assertEquals(2, screen.stage);
        assertEquals(4, screen.state);
        assertFalse(screen.stageOneChatC.visible);
        assertArrayEquals(XiangqiGame.startLayout, screen.match.board);

        // After a pawn move, the computer's rook (cell 49) takes the player's king (cell 4).
        Phone.press(Phone.FIRE);
        setBoard(new int[] {4, 'L', 27, 'A', 84, 'l', 49, 'h'});
        XiangqiGame lost = screen.match;
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.UP, Phone.UP);
        Phone.press(Phone.FIRE, Phone.UP, Phone.FIRE);
        Phone.waitFor("the end of the game", () -> screen.state == 5);
        assertEquals("哎，你输了！", lost.message);
        assertTrue(screen.stageTwoChatA.visible);

        Phone.press(Phone.FIRE);
        assertEquals(2, screen.stage);
        assertEquals(4, screen.state);
        assertNotSame(lost, screen.match);
        assertArrayEquals(XiangqiGame.startLayout, screen.match.board);
    }

    private void setBoard(int[] cellsAndPieces) {
        synchronized (screen) {
            int[] board = screen.match.board;
            Arrays.fill(board, 0);
            for (int i = 0; i < cellsAndPieces.length; i += 2) {
                board[cellsAndPieces[i]] = cellsAndPieces[i + 1];
            }
        }
    }

    @Test
    public void inGameOptionsContinueRestartHelpMusicAndMenu() {
        startGame(0);
        XiangqiGame game = screen.match;
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(2, screen.boardState);
        assertTrue(screen.overlay.visible);
        Phone.press(Phone.FIRE);
        assertEquals(1, screen.boardState);
        assertFalse(screen.overlay.visible);

        // New game: "no" keeps the game, "yes" starts another behind the portrait.
        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE);
        assertTrue(screen.overlay.confirming);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, screen.boardState);
        assertSame(game, screen.match);
        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE, Phone.LEFT_SOFT);
        assertNotSame(game, screen.match);
        assertEquals(4, screen.mode);
        Phone.press(Phone.FIRE);
        assertEquals(1, screen.boardState);

        // Help, closed by the right soft key, which closes the options too.
        Phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertTrue(screen.overlay.helpScreen.visible);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(screen.overlay.helpScreen.visible);
        assertEquals(1, screen.boardState);

        // Music: row 0 on, row 1 off. The page opens on the current setting.
        Phone.press(Phone.LEFT_SOFT, Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals(1, screen.overlay.page);
        assertEquals(1, screen.overlay.musicSelected);
        Phone.press(Phone.UP, Phone.FIRE);
        assertTrue(screen.soundOn);
        Phone.press(Phone.FIRE);
        assertEquals(0, screen.overlay.musicSelected);
        Phone.press(Phone.FIRE);
        assertTrue(screen.soundOn);
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertFalse(screen.soundOn);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, screen.boardState);

        // Back to the title menu: "no" returns to the game, "yes" leaves it.
        Phone.press(Phone.LEFT_SOFT, Phone.UP, Phone.FIRE, Phone.RIGHT_SOFT);
        assertEquals(1, screen.boardState);
        assertEquals(4, screen.state);
        Phone.press(Phone.LEFT_SOFT, Phone.UP, Phone.FIRE, Phone.LEFT_SOFT);
        assertEquals(3, screen.state);
        assertTrue(screen.titleMenu.visible);
    }
}
