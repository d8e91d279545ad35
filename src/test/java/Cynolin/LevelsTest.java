/*
 * Runs the search engine in this package from a Board's start position and checks every move it
 * returns against Board's own legal-move generator. Each case builds a new Levels over a copy of
 * the board array. The timed searches first set Engine.TimeMax, which is static and so shared by
 * every Levels. Other cases cover a forbidden move in the book search, do and undo keeping the
 * engine's array in step with a Board, the mobility evaluator's chosen square, zone values in a
 * sealed pocket, and the text form of moves.
 */
package Cynolin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.beldara.amazonsboardgamefree.model.AmazonMove;
import com.beldara.amazonsboardgamefree.model.Board;

import org.junit.Test;

/** J12: the engine's public calls, checked against the app's own move generator. */
public class LevelsTest
{
	/**
	 * Gives every search one shape, levels and colour to move, so unbound method references and
	 * lambdas that fix the timed searches' extra arguments can share one array.
	 */
	interface Search
	{
		Move find(Levels levels, int color);
	}

	/** Engine colours are the Board values: 1 Black, 2 White. */
	private static void assertLegal(Board board, int color, Move m)
	{
		boolean legal = false;
		// Board numbers its players 0 for White and 1 for Black, so the engine colour is mapped
		// first. The move counts as legal when any generated move matches it on all three squares.
		for (AmazonMove l : board.generateLegalMovesForPlayer(color == Board.WHITE ? 0 : 1))
			legal |= l.from == m.from && l.to == m.to && l.arr == m.shoot;
		assertTrue("illegal " + m, legal);
	}

	@Test
	public void everyLevelFindsLegalMovesForBothColours()
	{
		Search[] searches = {
				Levels::find_move_eumel, Levels::find_move_bart, Levels::find_move_beginner,
				Levels::find_move_advanced, Levels::find_move_expert, Levels::find_move_hero,
				Levels::find_move_superhero,
				(l, c) -> l.find_move_time_per_move(c, 300, 0),
				(l, c) -> l.find_move_time_per_move2(c, 300, 5000),
				(l, c) -> l.find_move_time_per_game(c, 30, 10000, 0)};
		Board board = new Board();
		for (Search s : searches)
			for (int color = Board.BLACK; color <= Board.WHITE; color++)
			{
				// A new Levels for each search and colour, so every search starts from an
				// untouched copy of the start position.
				Levels levels = new Levels(board.copyBoardToArr(), 5);
				Engine.TimeMax = 400; // the deeper levels keep the best move found when time runs out
				assertLegal(board, color, s.find(levels, color));
			}
	}

	@Test
	public void bookMoveAvoidsForbiddenMoves()
	{
		Board board = new Board();
		Levels levels = new Levels(board.copyBoardToArr(), 5);
		Engine.TimeMax = 400;
		// The hero level's choice for White becomes the move the book search is told to avoid.
		Move best = levels.find_move_hero(Board.WHITE);

		levels = new Levels(board.copyBoardToArr(), 5);
		Engine.TimeMax = 400;
		Move other = levels.find_book_move(Board.WHITE, new Move[] {best}, 1);
		assertLegal(board, Board.WHITE, other);
		assertNotEquals(best, other);
	}

	@Test
	public void doAndUndoMoveFollowTheGame()
	{
		Board board = new Board();
		Levels levels = new Levels(board.copyBoardToArr(), 5);
		Move m = levels.find_move_eumel(Board.WHITE);
		// The engine applies the move to its own array; applying the same move to a Board must
		// give an identical array, and Black must then get a legal reply.
		levels.do_move(m);

		AmazonMove played = new AmazonMove();
		played.from = m.from;
		played.to = m.to;
		played.arr = m.shoot;
		board.makeMove(played);
		assertArrayEquals(board.board, levels.board);
		assertLegal(board, Board.BLACK, levels.find_move_eumel(Board.BLACK));

		levels.undo_move(m);
		// Undoing the one move must bring the engine's array back to a fresh start position.
		assertArrayEquals(new Board().board, levels.board);
	}

	@Test
	public void mobilityAimsAtTheRoomiestSquare()
	{
		Levels levels = new Levels(new Board().copyBoardToArr(), 5);
		levels.init_search(Board.WHITE);
		EngEval ev = levels.engev;
		for (int w = 0; w < 8; w++)
		{
			// the first square, in scan order, of the largest room that the queen reaches
			int su = EngEval.queens[w], best = -1;
			// The analysis row is 1 for a white queen and 0 otherwise. Only directions whose first
			// square has a negative entry are walked, and the strict comparison keeps the first
			// square found when two rooms are equally large.
			int[] ana = ev.b_analyze[ev.board[su] == Board.WHITE ? 1 : 0];
			for (int d : EngEval.queen_direction)
				if (ana[su + d] < 0)
					for (int to = su + d; ev.board[to] == 0; to += d)
						if (best < 0 || ev.n2[to] > ev.n2[best])
							best = to;
			assertEquals("queen " + w, best, ev.mobEval.best_to[w]);
		}
	}

	/** Black's queen 0 shut in with the 23 other squares of columns 1-3, rows 1-8; the rest hemmed in by arrows. */
	private static int[] pocketForBlack(int[] queens)
	{
		// Every entry, border included, becomes an arrow before the pocket and White's strip are
		// opened.
		int[] b = new Board().copyBoardToArr();
		for (int i = 0; i < b.length; i++)
			b[i] = Board.ARR;
		for (int r = 1; r <= 8; r++)
			for (int c = 1; c <= 3; c++)
				b[Board.BOARD_INDEX(c, r)] = Board.FREE;
		for (int c = 5; c <= 8; c++)
			b[Board.BOARD_INDEX(c, 9)] = Board.FREE; // a little room for White
		// Queens 0-3 are Black and 4-7 White; the three black queens on row 5 sit among arrows,
		// and the white ones stand on row 10 above the free strip.
		int[] at = {Board.BOARD_INDEX(1, 1), Board.BOARD_INDEX(5, 5), Board.BOARD_INDEX(6, 5), Board.BOARD_INDEX(7, 5),
				Board.BOARD_INDEX(5, 10), Board.BOARD_INDEX(6, 10), Board.BOARD_INDEX(7, 10), Board.BOARD_INDEX(8, 10)};
		for (int q = 0; q < 8; q++)
		{
			queens[q] = at[q];
			b[at[q]] = q < 4 ? Board.BLACK : Board.WHITE;
		}
		return b;
	}

	@Test
	public void zoneValuesHoldForEitherColour()
	{
		// a zone counts its reduced size above MIN_SIZE, 5 for the defender, whatever ran before
		int[] queens = new int[8];
		int[] b = pocketForBlack(queens);
		ZoneEval zone = new ZoneEval(b, queens);
		zone.generateQuiescenceMoves(1, new Quiescence_Movelist(b, queens, new float[144], new int[100], zone));
		// The pocket has 3 columns by 8 rows, 24 squares, and the queen fills one, leaving 23;
		// less the 5 the defender keeps, that gives 18.
		assertEquals(23 - 5, zone.bonus[0]);

		// the same pocket with the colours swapped is worth as much to White
		float forBlack = zone.determine_zone2Value(1, new int[2][144]);
		int[] swapped = new int[8];
		for (int q = 0; q < 8; q++)
		{
			// Shifting by four swaps the sides: the first four slots take the old white squares
			// and turn Black, and the pocket queen becomes White's queen 4.
			swapped[q] = queens[(q + 4) % 8];
			b[swapped[q]] = q < 4 ? Board.BLACK : Board.WHITE;
		}
		assertEquals(forBlack, new ZoneEval(b, swapped).determine_zone2Value(2, new int[2][144]), 0f);
		assertNotEquals(0f, forBlack);
	}

	@Test
	public void moveTextRoundTrips()
	{
		Move m = new Move("d1-d7,i7");
		// Row text counts down from the top: d1 is BOARD_INDEX(4, 10), d7 is BOARD_INDEX(4, 4),
		// and a written 0 stands for the tenth row, so j0 is BOARD_INDEX(10, 1).
		assertEquals(Board.BOARD_INDEX(4, 10), m.from);
		assertEquals(Board.BOARD_INDEX(4, 4), m.to);
		assertEquals(Board.BOARD_INDEX(9, 4), m.shoot);
		assertEquals("d1-d7,i7", m.toString());
		assertEquals("a0", Move.coord(13));
		assertEquals(Board.BOARD_INDEX(10, 1), Move.code("j0"));
		assertEquals(m, new Move(m.from, m.to, m.shoot));
		// is_equal_to reads the compact form without separators; here only the shot square
		// differs.
		assertFalse(m.is_equal_to("d1d7i6"));
		assertTrue(m.is_equal_to("d1d7i7"));
		assertEquals(" 0-move ", new Move().toString());

		m.value = 12.34f;
		// The value is padded to six characters with its sign: 12.34 gives +12.34, and -0.05 gets
		// one leading space.
		assertEquals("+12.34", m.valueToString());
		m.value = -0.05f;
		assertEquals(" -0.05", m.valueToString());
	}
}
