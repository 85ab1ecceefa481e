package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The move rules and outcomes of XiangqiGame for the player's (upper-case) side, and how the
 * computer weighs its answer. Cells are row * 9 + col; the player's half is rows 0 to 4.
 */
public class XiangqiGameTest {

    /** A game with only the given pieces and the two kings, the player's king at cell 3. */
    private static XiangqiGame game(int... cellsAndPieces) {
        XiangqiGame game = new XiangqiGame(1);
        Arrays.fill(game.board, 0);
        game.board[3] = 'L';
        game.board[86] = 'l';
        for (int i = 0; i < cellsAndPieces.length; i += 2) {
            game.board[cellsAndPieces[i]] = cellsAndPieces[i + 1];
        }
        return game;
    }

    /** Sends the player's move as the board screen does: piece, column letter, row letter. */
    private static void send(XiangqiGame game, char piece, int row, int col) {
        game.sendCommand("" + piece + (char) ('A' + 8 - col) + (char) ('A' + row));
    }

    /** Whether the piece may go to (row, col) from the given position; a refusal says so. */
    private static boolean allowed(int[] position, char piece, int row, int col) {
        XiangqiGame game = game(position);
        send(game, piece, row, col);
        if (game.board[row * 9 + col] == piece) {
            return true;
        }
        assertEquals("不能这么走！", game.message);
        return false;
    }

    @Test
    public void pawnGoesStraightBeforeTheRiverAndSidewaysButNotBackAfterIt() {
        int[] home = {27, 'A'};
        assertTrue(allowed(home, 'A', 4, 0));
        assertFalse(allowed(home, 'A', 3, 1));
        assertFalse(allowed(home, 'A', 5, 0));
        int[] across = {46, 'A'};
        assertTrue(allowed(across, 'A', 5, 2));
        assertTrue(allowed(across, 'A', 6, 1));
        assertFalse(allowed(across, 'A', 4, 1));
    }

    @Test
    public void cannonMovesFreelyButCapturesOverExactlyOneScreen() {
        assertTrue(allowed(new int[] {19, 'F'}, 'F', 2, 7));
        assertTrue(allowed(new int[] {19, 'F', 37, 'B', 55, 'a'}, 'F', 6, 1));
        assertFalse(allowed(new int[] {19, 'F', 55, 'a'}, 'F', 6, 1));
        assertFalse(allowed(new int[] {19, 'F', 28, 'B', 37, 'b', 55, 'a'}, 'F', 6, 1));
        assertFalse(allowed(new int[] {19, 'F', 37, 'B'}, 'F', 5, 1));
    }

    @Test
    public void rookAndHorseAreBlockedOnTheirWay() {
        assertTrue(allowed(new int[] {0, 'H', 63, 'a'}, 'H', 7, 0));
        assertFalse(allowed(new int[] {0, 'H', 27, 'A', 63, 'a'}, 'H', 7, 0));
        assertFalse(allowed(new int[] {0, 'H', 27, 'A'}, 'H', 3, 0));
        assertTrue(allowed(new int[] {7, 'I'}, 'I', 2, 6));
        assertFalse(allowed(new int[] {7, 'I', 16, 'B'}, 'I', 2, 6));
        assertFalse(allowed(new int[] {7, 'I'}, 'I', 2, 7));
    }

    @Test
    public void elephantIsBlockedByItsEyeAndStaysOnItsSideOfTheRiver() {
        assertTrue(allowed(new int[] {6, 'J'}, 'J', 2, 4));
        assertFalse(allowed(new int[] {6, 'J', 14, 'B'}, 'J', 2, 4));
        assertFalse(allowed(new int[] {38, 'N'}, 'N', 6, 4));
    }

    @Test
    public void advisorAndKingStayInThePalace() {
        assertTrue(allowed(new int[] {5, 'K'}, 'K', 1, 4));
        assertFalse(allowed(new int[] {5, 'K'}, 'K', 1, 5));
        assertFalse(allowed(new int[] {23, 'M'}, 'M', 3, 6));
        assertTrue(allowed(new int[0], 'L', 1, 3));
        assertFalse(allowed(new int[0], 'L', 0, 2));
        assertFalse(allowed(new int[0], 'L', 2, 3));
    }

    @Test
    public void facingKingsMayTakeEachOtherOnAnOpenFileAndEndTheGame() {
        XiangqiGame blocked = game(3, 0, 4, 'L', 85, 'l', 86, 0, 40, 'B');
        send(blocked, 'L', 9, 4);
        assertEquals("不能这么走！", blocked.message);

        XiangqiGame open = game(3, 0, 4, 'L', 85, 'l', 86, 0);
        send(open, 'L', 9, 4);
        assertEquals("厉害，你赢了！", open.message);
        assertEquals(0, open.state);
        assertEquals(XiangqiGame.RED_SIDE, open.winner);
    }

    @Test
    public void computerWeighsACheckingCaptureWithAllItsPieces() {
        // After the player's king step, the computer's rook may take the player's rook and give
        // check, or take a pawn. Its five pawns count in both positions.
        XiangqiGame game = game(3, 0, 12, 'L', 39, 'H', 63, 'A', 36, 'p',
                55, 'a', 56, 'b', 60, 'c', 61, 'd', 62, 'e');
        XiangqiEngine.random.setSeed(7);
        send(game, 'L', 0, 3);
        // The board screen asks for the computer's answer with updateStatus.
        game.updateStatus();
        assertEquals('p', game.board[39]);
        assertEquals('A', game.board[63]);
    }

    @Test
    public void badInputAndMovesAfterTheEndAreRefused() {
        XiangqiGame game = game(27, 'A');
        game.sendCommand("AE");
        assertEquals("输入错误！", game.message);
        game.sendCommand("AZE");
        assertEquals("输入错误！", game.message);
        game.sendCommand("QAE");
        assertEquals("输入错误！", game.message);
        assertEquals('A', game.board[27]);

        // Giving up removes the player's king: the computer wins, and no move is taken after.
        game.sendCommand("giveup");
        assertEquals("哎，你输了！", game.message);
        assertEquals(0, game.state);
        send(game, 'A', 4, 0);
        assertEquals('A', game.board[27]);
    }
}
