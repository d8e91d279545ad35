/*
 * Holds an Amazons position on a 10x10 board stored in a 12x12 array whose outer ring is filled
 * with arrows, so every ray walk stops at the edge without bounds checks. Queens 0-3 are white
 * (player 0) and 4-7 black (player 1), and each per-player method takes queens player*4 to
 * player*4+3. The queen array mirrors the board and is kept in step by doMove and the UI update
 * methods. Move generation and counting lift the moving queen for the search and put it back
 * afterwards. The evaluation methods first run minStonePlyMatrix for both players, which fills the
 * shared msp and msp_mobility arrays they then read.
 */
package com.beldara.amazonsboardgamefree.model;

import java.util.ArrayList;

public class Board {
	public static final int FREE = 0;
	public static final int BLACK = 1;
	public static final int WHITE = 2;
	public static final int ARR = 3;

	/**
	 * Playable width; kBoardFullSize adds a one-cell border on each side, giving 12 per side and
	 * an array of 144 cells.
	 */
	public static final int kBoardSize = 10;
	public static final int kBoardFullSize = kBoardSize + 2;
	public static final int kBoardArrSize = kBoardFullSize * kBoardFullSize;

	/**
	 * Index offsets for the eight queen directions on the 12-wide array: plus or minus 1 moves one
	 * column and plus or minus 12 one row. Every loop here reads only the first eight entries.
	 */
	public static final int queen_direction[] = {-1, -1*kBoardFullSize - 1, -1*kBoardFullSize, -1*kBoardFullSize + 1, 1, 1*kBoardFullSize + 1, 1*kBoardFullSize, 1*kBoardFullSize - 1, -1};

	/**
	 * Column c and row r, both counting the border as 0, map to r*12+c. For example (4, 10) gives
	 * 124, and GET_COL and GET_ROW turn 124 back into 4 and 10.
	 */
	public static int BOARD_INDEX(int c, int r) {return ((r) * (kBoardFullSize) + (c));}

	public static int GET_COL(int n) {
		return ((n) % kBoardFullSize);
	}

	public static int GET_ROW(int n) {
		return ((n) / kBoardFullSize);
	}


	public int board[] = new int[kBoardArrSize];
	/**
	 * Board index of each of the eight queens; entry i must match the cell that holds that queen
	 * in board.
	 */
	public int queen[] = new int[8];


	public int moveNo;
	public  boolean gameOver;
	public int currentPlayer; // -- 0:white's turn 1:black's turn

	//minQueenMobility evaluation funcs --------------------------------------------------
	public int[][] msp;
	/**
	 * Together with msp above, indexed [player][board index] and refilled by minStonePlyMatrix.
	 * msp holds the fewest queen moves that player needs to reach a square, or Integer.MAX_VALUE
	 * if it cannot, and msp_mobility holds how many of that player's queens reach the square in
	 * one move.
	 */
	public int[][] msp_mobility;
	/**
	 * Counts of free squares the player, and the opponent, reach strictly first, set by
	 * checkCanEndGameEarly.
	 */
	public int estimateCurPlayerStonePly;
	public int estimateCurOppPlayerStonePly;
	//end TerrorLibMobility variables


	public Board() {
		msp = new int[2][kBoardArrSize];
		msp_mobility = new int[2][kBoardArrSize];


		for (int i = 0; i < kBoardArrSize; i++) {
			board[i] = FREE;
			int c = GET_COL(i);
			int r = GET_ROW(i);
			// Border cells become arrows so a direction walk always meets a non-FREE cell before
			// it leaves the array.
			if (c == 0 || r == 0 || c == kBoardSize + 1 || r == kBoardSize + 1) {
				board[i] = ARR;
			}

		}

		/*
	   * white: queens 0 - 3
	   * black: queens 4 - 7
	   */

		// default game layout
		queen[0] = BOARD_INDEX(1, 7);
		queen[1] = BOARD_INDEX(4, 10);
		queen[2] = BOARD_INDEX(7, 10);
		queen[3] = BOARD_INDEX(10, 7);

		queen[4] = BOARD_INDEX(4, 1);
		queen[5] = BOARD_INDEX(7, 1);
		queen[6] = BOARD_INDEX(1, 4);
		queen[7] = BOARD_INDEX(10, 4);



		// -- set turn no to 0
		moveNo = 0;



		// Marks each starting queen on the board: indices below 4 are white and the rest black,
		// matching the player*4 grouping used elsewhere.
		for (int i = 0; i < 8; i++) {
			if (i < 4) {
				board[queen[i]] = WHITE;
			} else {
				board[queen[i]] = BLACK;
			}
		}

		gameOver = false;
		currentPlayer = 0;
	}

	/**
	 * Returns an independent copy of the cell array, so changing the copy leaves this board
	 * untouched.
	 */
	public int[] copyBoardToArr() {
		int[] cloneBoard = new int[board.length];
		for (int i = 0, l = board.length; i < l; i++) {
			cloneBoard[i] = board[i];
		}
		return cloneBoard;
	}

	/**
	 * x is the column and y the row, both 1 to 10 for playable cells.
	 */
	public int getSquare(int x, int y) {return board[BOARD_INDEX(x,y)];}
	public void setSquare(int x, int y, int state) {board[BOARD_INDEX(x,y)] = state;}
	public boolean isSquare(int x, int y, int state) {return getSquare(x,y) == state;}

	/**
	 * Renders rows 1 to 10 labelled 0 to 9 and columns A to J. Border cells are skipped, and any
	 * state other than FREE, WHITE or BLACK prints as an asterisk.
	 */
	public String display() {
		StringBuffer sb = new StringBuffer();
		for (int y = 1; y < kBoardFullSize - 1; y++) {
			sb.append("    -----------------------------------------\n");
			sb.append(String.format("  %d ", y - 1));
			for (int x = 1; x < kBoardFullSize - 1; x++) {
				sb.append("|");
				if (isSquare(x, y, FREE)) {
					sb.append("   ");
				} else if (isSquare(x, y, WHITE)) {
					sb.append(" W ");
				} else if (isSquare(x, y, BLACK)) {
					sb.append(" B ");
				} else {
					sb.append(" * ");
				}
			}
			sb.append("|\n");
		}

		sb.append("    -----------------------------------------\n");
		sb.append("      A   B   C   D   E   F   G   H   I   J  \n");
		return sb.toString();
	}

	/* UI INTERACTION FUNCS --------------------------------------------------------- */

	public ArrayList<Integer> getQueenMovesForUI(int queenBoardPosition) {
		// Collects every free square the queen at this board index could reach in one move,
		// walking each direction until a non-free cell. The arrow shot is not considered.
		int newPosition;
		int dir;
		ArrayList<Integer> results = new ArrayList<>();
		//8 directions
		for (int m = 0; m < 8; m++) {
			dir = queen_direction[m];
			newPosition = queenBoardPosition + dir;
			while (board[newPosition] == FREE) {
				results.add(newPosition);
				newPosition += dir;
			}
		}
		return results;
	}

	public void updateQueenPosFromUI(int oldPos, int newPos) {
		// Finds which queen sits on oldPos; if none does, neither board nor queen list changes. No
		// legality check is made, and moveNo is left for updateArrPosFromUI.
		int queenIndex = -1;

		for (int i = 0; i < 8; i++) {
			if (queen[i] == oldPos) {
				queenIndex = i;
				break;
			}
		}

		if (queenIndex > -1) {
			// The state is copied from the old square so the moved piece keeps its side.
			int oldState = board[oldPos];

			board[oldPos] = FREE;
			board[newPos] = oldState;

			//don't forget to update the queen location list
			queen[queenIndex] = newPos;
		}
	}

	public void updateArrPosFromUI(int newPos) {
		board[newPos] = ARR;
		// The arrow completes a UI turn, so the move counter advances here rather than when the
		// queen moves.
		moveNo++;
	}

	public boolean hasMovesForQueen(int queenIndex) {
		// A free neighbour is enough. After any step the vacated start square lies on the same
		// line, so an arrow can always be shot back onto it, which makes this agree with a nonzero
		// countLegalMovesForQueen.
		int movePosition = queen[queenIndex];

		for (int i = 0; i < 8; i++) {
			int dir = queen_direction[i];
			int pos = movePosition + dir;
			if (board[pos] == FREE) {
				return true;
			}
		}

		return false;
	}

	public boolean hasMovesForPlayer(int player) {
		//4 queens
		int startIndex = player * 4;

		for (int i = startIndex; i < startIndex + 4; i++) {
			if (hasMovesForQueen(i)) {
				return true;
			}
		}

		return false;
	}


	/* MOVE GENERATION FUNCS ---------------------------------------------------- */

	//make move
	public void makeMove(AmazonMove m) {
		// Places the arrow as ARR and counts the move; unmakeMove with the same move object
		// reverses it.
		doMove(m, ARR);
		moveNo++;
	}

	public void unmakeMove(AmazonMove m) {
		// Runs the move backwards: the queen goes from to back to from and the arrow square is
		// cleared. This restores the board only if m was the latest move made.
		AmazonMove unmove = new AmazonMove();
		unmove.from = m.to;
		unmove.to = m.from;
		unmove.arr = m.arr;
		doMove(unmove, FREE);
		moveNo--;
	}

	public void doMove(AmazonMove m, int shotType) {
		// The state is read before clearing, and the destination is written last. When the arrow
		// was shot onto the start square (arr == from), making writes FREE then ARR there, while
		// unmaking clears that square and then puts the queen back on it, so both directions end
		// correct.
		int state = board[m.from];
		board[m.from] = FREE;
		board[m.arr] = shotType;
		board[m.to] = state;

		int queenIndex = -1;

		// Keeps the queen list in step with the board; if no queen is on from, only the board
		// changes.
		for (int i = 0; i < 8; i++) {
			if (queen[i] == m.from) {
				queenIndex = i;
				break;
			}
		}

		if (queenIndex > -1) {
			queen[queenIndex] = m.to;
		}
	}

	public ArrayList<AmazonMove> generateLegalMovesForQueen(int queenIndex) {

		// Each result pairs one queen destination with one arrow square reachable from it. For
		// example, three free destinations that each see five free arrow squares yield 15 moves.
		int from = queen[queenIndex];

		int state = board[from];
		board[from] = FREE;		// lift the queen so an arrow may land on its starting square

		ArrayList<AmazonMove> moveList = new ArrayList<>(16);

		for (int i = 0; i < 8; i++) {	// queen moves
			int qDir = queen_direction[i];
			int movePosition = from + qDir;

			while (board[movePosition] == FREE) {
				// ARROW MOVE
				for (int j = 0; j < 8; j++) {
					int aDir = queen_direction[j];
					int arrPosition = movePosition + aDir;

					while (board[arrPosition] == FREE) {
						AmazonMove move = new AmazonMove();
						move.from = from;
						move.to = movePosition;
						move.arr = arrPosition;
						moveList.add(move);
						arrPosition += aDir;
					}
				}
				movePosition += qDir;
			}
		}
		// Puts the queen back so the board is unchanged on return.
		board[from] = state;
		return moveList;
	}

	public ArrayList<AmazonMove> generateLegalMovesForPlayer(int player) {
		ArrayList<AmazonMove> moveList = new ArrayList<>();
		//4 queens
		int startIndex = player * 4;

		// Concatenates the per-queen lists in queen order, so moves come grouped by queen.
		for (int i = startIndex; i < startIndex + 4; i++) {
			ArrayList<AmazonMove> list = generateLegalMovesForQueen(i);
			moveList.addAll(list);
		}

		return moveList;
	}

	public int countLegalMovesForQueen(int queenIndex) {
		// Same walk as generateLegalMovesForQueen without building move objects, so the count
		// equals that list's size.
		int from = queen[queenIndex];

		int state = board[from];
		board[from] = FREE; 		// lift the queen so an arrow may land on its starting square

		int count = 0;

		for (int i = 0; i < 8; i++) { // queen moves
			int qDir = queen_direction[i];
			int movePosition = from + qDir;

			while (board[movePosition] == FREE) {
				// ARROW MOVE
				for (int j = 0; j < 8; j++) {
					int aDir = queen_direction[j];
					int arrPosition = movePosition + aDir;

					while (board[arrPosition] == FREE) {
						count++;
						arrPosition += aDir;
					}
				}
				movePosition += qDir;
			}
		}
		board[from] = state;
		return count;
	}

	public int countLegalMovesForPlayer(int player) {
		int count = 0;
		int startIndex = player * 4; // 4 queens

		// Summed over the player's four queens; zero means the player has no legal move.
		for (int i = startIndex; i < startIndex + 4; i++) {
			int queenCount = countLegalMovesForQueen(i);
			count += queenCount;
		}

		return count;
	}

	/* MOBILITY FUNCS --------------------------------------------------- */

	public int countQueenMobility(int queenIndex) {
		// Counts destination squares for one queen move, ignoring the arrow. The queen is not
		// lifted, which has no effect since every ray starts beside it. A queen boxed in on all
		// eight sides scores 0.
		int count = 0;
		int from = queen[queenIndex];

		for (int i = 0; i < 8; i++) {
			int qDir = queen_direction[i];
			int movePosition = from + qDir;

			while (board[movePosition] == FREE) {
				count++;
				movePosition += qDir;
			}
		}

		return count;
	}

	public int countMinQueenMobilityForPlayer(int player) {
		int startIndex = player * 4;
		// The loop always visits four queens, so the MAX_VALUE start value is always replaced.
		int min = Integer.MAX_VALUE;

		for (int i = startIndex; i < startIndex + 4; i++) {
			int queenMob = countQueenMobility(i);
			if (min > queenMob) {
				min = queenMob;
			}
		}

		return min;
	}

	/* END MOBILITY FUNCS --------------------------------------------------- */

	public boolean checkCanEndGameEarly(int player) {
		int playerSquares = 0;
		int opponentSquares = 0;

		minStonePlyMatrix(player); // set msp and msp_mobility matrix
		minStonePlyMatrix(1 - player);

		// Stays true only if every free square is reachable by at most one side. A square both
		// sides can reach, tied or not, clears it, while a square neither side reaches ties at
		// MAX_VALUE and leaves it alone.
		boolean canEndGameEarly = true;

		for (int i = 0; i < kBoardArrSize; i++) {
			if (board[i] == FREE) {

				int playerStonePly = msp[player][i];
				int oppStonePly = msp[1 - player][i];

				if (playerStonePly < oppStonePly) {
					playerSquares++;

					if (oppStonePly != Integer.MAX_VALUE) {
						// square still reachable by the opponent
						canEndGameEarly = false;
					}
				} else if (playerStonePly > oppStonePly) {
					opponentSquares++;

					if (playerStonePly != Integer.MAX_VALUE) {
						canEndGameEarly = false; // square still reachable by the player
					}
				} else {
					// tie
					if (playerStonePly != Integer.MAX_VALUE) {
						canEndGameEarly = false;
					}
				}
			}
		}

		// Ties are counted for neither side.
		estimateCurPlayerStonePly = playerSquares;
		estimateCurOppPlayerStonePly = opponentSquares;

		return canEndGameEarly;
	}

	public int TerrorMobilityFunction(int player) {
		// Each square a side reaches first scores 4 plus that side's msp_mobility. For example, a
		// square the player reaches in 1 move against the opponent's 2, seen by 2 of the player's
		// queens, adds 6 to playerPoints.
		int weight = 4;
		int playerPoints = 0;
		int oppPoints = 0;

		minStonePlyMatrix(player); // set msp and msp_mobility matrix
		minStonePlyMatrix(1 - player);

		for (int i = 0; i < kBoardArrSize; i++) {
			if (board[i] == FREE) {
				int playerMob = msp_mobility[player][i];
				int oppMob = msp_mobility[1 - player][i];

				int playerStonePly = msp[player][i];
				int oppStonePly = msp[1 - player][i];

				if (playerStonePly < oppStonePly) // player reaches this square first
				{
					playerPoints += weight + playerMob;
				} else {
					// Ties, including squares neither side reaches, score for the opponent.
					oppPoints += weight + oppMob;
				}

			}
		}

		return playerPoints - oppPoints;
	}

	public int minStonePlyEval(int player) {
		int playerSquares = 0;
		int opponentSquares = 0;

		minStonePlyMatrix(player); // set msp and msp_mobility matrix
		minStonePlyMatrix(1 - player);

		for (int i = 0; i < kBoardArrSize; i++) {
			if (board[i] == FREE) {
				int playerStonePly = msp[player][i];
				int oppStonePly = msp[1 - player][i];

				if (playerStonePly < oppStonePly) {
					playerSquares++;
				}

				else {
					// As in TerrorMobilityFunction, ties and squares unreachable by both sides
					// count for the opponent.
					opponentSquares++;
				}
			}
		}
		return playerSquares - opponentSquares;
	}

	public void minStonePlyMatrix(int player) {
		// Breadth-first layers: searchQueue holds the squares being expanded, and innerSearchQueue
		// collects those first reached at ply minMoves.
		ArrayList<Integer> searchQueue = new ArrayList<>(256); // current search queue
		ArrayList<Integer> innerSearchQueue = new ArrayList<>(256); // next search queue

		int minMoves = 1;

		// -- initialize msp matrix
		for (int i = 0; i < kBoardArrSize; i++) {
			// Every cell starts unreachable; cells that are never FREE, such as the queens' own
			// squares, keep MAX_VALUE.
			msp[player][i] = Integer.MAX_VALUE;
			msp_mobility[player][i] = 0;
		}

		int startIndex = player * 4; // white queens: 0-3, black queens: 4-7
		for (int i = startIndex; i < startIndex + 4; i++) {
			searchQueue.add(queen[i]); // queen position
		}

		// msp_mobility is counted only on the first layer, where the expanded squares are the
		// queens themselves. Since one queen meets a square along at most one direction, the
		// result is the number of the player's queens that reach it in one move.
		boolean firstIteration = true;

		while (searchQueue.size() > 0) {
			innerSearchQueue.clear();

			while (true) {
				// queen position
				final int searchPosition = searchQueue.get(searchQueue.size() - 1);
				searchQueue.remove(searchQueue.size() - 1);

				// iterate queen directions
				for (int i = 0; i < 8; i++) {
					int dir = queen_direction[i];
					int newPosition = searchPosition + dir;

					// add free square positions that are at the same ply count level
					while (board[newPosition] == FREE) {
						if (firstIteration) {
							msp_mobility[player][newPosition]++; // TerrorLibMobility for a specific square.
						}

						if (msp[player][newPosition] == Integer.MAX_VALUE) // initialized in the beginning to infinity.
						{
							msp[player][newPosition] = minMoves; // only update the value if it isn't set to something else yet

							// A square is queued only when first discovered, so each is expanded
							// once and the search ends when a layer finds nothing new.
							innerSearchQueue.add(newPosition);
						}

						newPosition += dir;
					}
				}

				if (!(searchQueue.size() > 0)) {
					break;
				}
			}

			// add free positions we encountered that are one ply moves further than ones being searched
			searchQueue.addAll(innerSearchQueue);

			// Next layer is one queen move further: squares found while expanding 1-move squares
			// get 2.
			minMoves++;

			firstIteration = false;
		}
	}

	public int minStonePlyForPlayer(int player, int aSquare) {
		// Returns Integer.MAX_VALUE when none of the four queens can reach the square.
		int min = Integer.MAX_VALUE;
		int startPlayerQueen = player * 4;

		for (int i = startPlayerQueen; i < startPlayerQueen + 4; i++) {
			int score = minStonePly(i, aSquare);

			if (min > score) {
				min = score;
			}
		}

		return min;
	}

	public int minStonePly(int queenIndex, int aSquare) {
		// Breadth-first search from one queen where minMoves counts layers. A target seen directly
		// from the queen is found in the first layer and returns 1 after one increment, and one
		// seen only from such a square returns 2.
		int queenPos = queen[queenIndex]; // queen position

		boolean found = false;
		ArrayList<Integer> searchQueue = new ArrayList<>(); // current search queue
		ArrayList<Integer> innerSearchQueue = new ArrayList<>(); // next search queue
		int minMoves = 0;

		// visited stops a square being queued twice; the start square is never FREE, so it needs
		// no mark.
		boolean[] visited = new boolean[kBoardArrSize];
		for (int i = 0; i < kBoardArrSize; i++) {
			visited[i] = false;
		}

		searchQueue.add(queenPos);

		while (!found && searchQueue.size() > 0) {
			innerSearchQueue.clear();

			while(true) {
				final int searchPosition = searchQueue.get(searchQueue.size() - 1);
				searchQueue.remove(searchQueue.size() - 1);
				// iterate queen directions

				for (int i = 0; i < 8 && !found; i++) {
					int dir = queen_direction[i];
					int newPosition = searchPosition + dir;

					// add free square positions that are at the same ply count level
					while (board[newPosition] == FREE && !found) {
						// A target that is not FREE is never met here, so it yields MAX_VALUE.
						if (newPosition == aSquare) {
							found = true;

							break;
						}

						if (!visited[newPosition]) {
							visited[newPosition] = true;
							innerSearchQueue.add(newPosition);
						}

						newPosition += dir;
					}
				}
				// Stops expanding the current layer once the target is found; the outer loop then
				// ends after its increment.
				if (found) {
					break;
				}
				// next queen position
				if (!(searchQueue.size() > 0))
					break;
			}

			// add free positions we encountered that are one ply moves further than ones being searched
			searchQueue.addAll(innerSearchQueue);
			minMoves++;
		}

		// The whole reachable area was searched without meeting the target.
		if (!found) {
			minMoves = Integer.MAX_VALUE;
		}

		return minMoves;
	}
}
