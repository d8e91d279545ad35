/*
 * Runs one game of Amazons on a BoardView and reports the result. The view reports each state
 * change through onNewBoardState, which updates the status label, the undo item and whether the
 * board takes touches. When the computer is to move, it starts an AsyncTask that searches in the
 * background and sends its move back to the view. setupGame resets the board, the labels and the
 * stopwatch, and it cancels any search still running, so a new game starts clean. The undo and
 * end-early dialogs act on the same board and view.
 */
package com.beldara.amazonsboardgamefree;

import Cynolin.Levels;
import Cynolin.Move;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.beldara.amazonsboardgamefree.model.AmazonMove;
import com.beldara.amazonsboardgamefree.model.Board;
import com.beldara.amazonsboardgamefree.model.BoardEventInterface;
import com.beldara.amazonsboardgamefree.model.MyConstants;
import com.beldara.amazonsboardgamefree.view.BoardView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BoardActivity extends Activity implements BoardEventInterface
{

	private TextView statusLabel;
	private TextView blackLabel;
	private TextView timeLabel;
	private TextView whiteLabel;

	private Board board;
	private BoardView boardView;
	private AmazonMove bestMove=null;
	private int gameMode; // 0 for computer vs human, 1 for human vs human
	private int human; // 0 for white, 1 for black
	private int computerLevel;
	private boolean searchTimeUp;
	private Timer timer;
	private AsyncTask<Void, Void, ?> moveTask; // the computer's search, dropped by a new game
	/**
	 * Cleared at the start of each alpha-beta search and set by searchLimit on the timer thread;
	 * the search loop polls it.
	 */
	boolean timeUp;
	boolean undoEnabled = false;
	//for stopwatch
	Timer updateTimer = null;
	/**
	 * Elapsed seconds for the stopwatch label, bumped on the Timer thread and reset by startTimer.
	 */
	int seconds = 0;
	/**
	 * True at the start of each game; set false once the player declines to end early, which stops
	 * checkEarlyEndGame from asking again.
	 */
	private boolean willCheckEndGameEarly=true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_board);
		getActionBar().setDisplayShowHomeEnabled(false);

		Intent curIntent = getIntent();
		// The extras default to human vs human, human as white and level 3 when the starting
		// intent leaves them out.
		gameMode = curIntent.getIntExtra("gameMode", 1);
		human = curIntent.getIntExtra("human", 0);
		computerLevel = curIntent.getIntExtra("computerLevel", 3);

		if (gameMode == 0)
			setTitle("Computer Level:  "
					+ MyConstants.computerLevels.get(computerLevel));

		timeLabel = (TextView) findViewById(R.id.timeLabelTv);
		whiteLabel = (TextView) findViewById(R.id.whiteLabelTV);
		blackLabel = (TextView) findViewById(R.id.blackLabelTV);
		statusLabel = (TextView) findViewById(R.id.insTextView);
		boardView = (BoardView) findViewById(R.id.board);

		setupGame();
	}

	public void setupGame()
	{
		// cancel(false) does not interrupt a search that is running, but AsyncTask then skips
		// onPostExecute, so an old move never lands on the new board.
		if (moveTask != null)
			moveTask.cancel(false);
		willCheckEndGameEarly = true;
		boardView.removeAllViews();
		board = new Board();
		boardView.setBoard(board);
		boardView.setBoardEventDelegate(this);
		boardView.initViews();

		if (gameMode == 0)
		{
			if (human == 0)
			{
				whiteLabel.setText("YOU");
				blackLabel.setText("COM");
			} else
			{
				whiteLabel.setText("COM");
				blackLabel.setText("YOU");
			}
		} else
		{
			whiteLabel.setText("WHITE");
			blackLabel.setText("BLACK");
		}
		// Stopping first keeps a single update timer running after a restart.
		this.stopTimer();
		this.startTimer();
	}
	public void startTimer(){
		seconds=0;
		timeLabel.setText("00 : 00");
		updateTimer = new Timer("update");
		// Zero delay, then every 1000 ms: the first tick runs at once, so the label shows 00 : 01
		// right away.
		updateTimer.scheduleAtFixedRate(new TimerTask()
	    {
	      public void run()
	      {
	    	// The counter changes on the Timer thread and the label is set on the UI thread. For
	    	// example, 75 seconds shows as 01 : 15.
	    	seconds++;
	        runOnUiThread(new Runnable()
	        {
	          public void run()
	          {
	        	  timeLabel.setText(String.format("%02d : %02d",(int)Math.floor(seconds/60.0),seconds%60));
	          }
	        });
	      }
	    }, 0, 1000);
	}
	@Override
	protected void onDestroy()
	{
		stopTimer();
		super.onDestroy();
	}

	public void stopTimer(){
		if(updateTimer !=null){
			updateTimer.cancel();
			updateTimer=null;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_board, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(R.id.action_undo);
		// The menu is rebuilt whenever enableUndo calls invalidateOptionsMenu, so this reflects
		// the latest flag.
		if (undoEnabled)
			item.setEnabled(true);
		else
			item.setEnabled(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle action bar item clicks here.
		boolean consumed = true;
		int id = item.getItemId();
		if (id == R.id.action_newgame)
			displayNewGame();
		else if (id == R.id.action_undo)
			undoMove();
		else
			consumed = super.onOptionsItemSelected(item);
		return consumed;
	}
	
	/**
	 * Scores the board from player's side: higher is better for player. AlphaBeta negates the
	 * score for the other side. Only the alpha-beta search calls this, and that search runs for
	 * levels below 3, so the last branch serves level 2.
	 */
	public int eval(Board gs, int player)
	{
		int score=0;
		if (computerLevel == 0)
		{
			// Level 0 gives equal weight to the difference in legal moves and the stone-ply
			// estimate.
			return (int) (0.5 * getMobilityScore(gs, player) + 0.5 * minStonePly(gs, player));
		} 
		else if (computerLevel == 1)
		{
			// Level 1 blends min-mobility with stone-ply through move 30, then uses stone-ply
			// alone.
			if (gs.moveNo <= 30)
				score = (int) (0.5 * getMinMobility(gs, player) + 0.5 *minStonePly(gs, player));
			else
				score = minStonePly(gs, player);
		} else
		{
			// Higher levels use three phases: through move 30 a 0.6/0.4 blend, through move 50
			// terror-mobility, then stone-ply.
			if (gs.moveNo <= 30)
			{
				score = (int) (0.6 * getMinMobility(gs, player) + 0.4 * terrorMobility(gs, player));
			} else if (gs.moveNo <= 50)
			{
				score = terrorMobility(gs, player);
			}
			else{
				score = minStonePly(gs, player);
			}
		}
		return score;
	}

	public int getMinMobility(Board gs, int player)
	{
		// Player's count minus the opponent's. For example, 12 against 9 gives +3.
		return gs.countMinQueenMobilityForPlayer(player) - gs.countMinQueenMobilityForPlayer(1 - player);
	}

	public int getMobilityScore(Board gs, int player)
	{
		return gs.countLegalMovesForPlayer(player) - gs.countLegalMovesForPlayer(1 - player);
	}

	public int minStonePly(Board gs, int player)
	{
		return gs.minStonePlyEval(player);
	}

	public int terrorMobility(Board gs, int player)
	{
		return gs.TerrorMobilityFunction(player);
	}

	/**
	 * Negamax with alpha-beta pruning. Each child is scored from the mover's side by negating the
	 * recursive score with the window flipped to (-beta, -alpha). It stops at depth 0 or when the
	 * player has no move, then evaluates for that player.
	 */
	public int AlphaBeta(Board gs, int depth, int alpha, int beta, int player)
	{
		if (depth <= 0 || !gs.hasMovesForPlayer(player))
			return eval(gs, player);
		int score = -Integer.MAX_VALUE;
		ArrayList<AmazonMove> movelist = gs.generateLegalMovesForPlayer(player);
		int cur = 0;

		for (AmazonMove m : movelist)
		{

			gs.makeMove(m);
			// The child is searched for the other player, so its score is negated back to this
			// player's view.
			cur = -AlphaBeta(gs, depth - 1, -beta, -alpha, 1 - player);

			if (cur > score)
				score = cur;

			if (score > alpha)
				alpha = score;

			// The move is unmade before any cutoff return, so the shared board is always restored
			// to its state on entry.
			gs.unmakeMove(m);

			// Once alpha reaches beta, the opponent will avoid this line, so the remaining moves
			// are skipped.
			if (alpha >= beta)
				return alpha;
		}
		return score;
	}

	private void makeCynolinMove()
	{
		moveTask = new CynolinMoveTask().execute();
	}
	private void makeBestAlphaBetaMove()
	{
		moveTask = new AlphaBetaMoveTask().execute();
	}

//a task to find the best move with alpha beta search in a limited time interval
	private class AlphaBetaMoveTask extends AsyncTask<Void, Void, AmazonMove>
	{
		// The search keeps the board of the game it was started for; a new game gets a new one.
		private final Board board = BoardActivity.this.board;

		@Override
		protected AmazonMove doInBackground(Void... params)
		{
			// Each search gets its own 5000 ms timer, which flips timeUp through searchLimit.
			timer=new Timer();
			timer.schedule(new searchLimit(), 5000);
			timeUp = false;
			int depth=0;
			int score=-Integer.MAX_VALUE;
			AmazonMove best=null;
			// The root moves are generated once and only reordered between depths.
			ArrayList<AmazonMove> movelist=board.generateLegalMovesForPlayer(board.currentPlayer);
			
			// Iterative deepening that runs until the 5000 ms searchLimit task sets timeUp, capped
			// at depth 100. Depth 0 still plays each root move and evaluates the reply position.
			// Each depth compares only its own scores, and the best move of the depth before is
			// searched first, so a depth cut short by the time limit still weighs it.
			while (!timeUp)
			{
				score=-Integer.MAX_VALUE;
				if (best!=null)
				{
					// Moving the previous best to index 0 makes it the first move scored at the
					// new depth.
					movelist.remove(best);
					movelist.add(0, best);
				}
				for (AmazonMove m : movelist)
				{
					if (timeUp)
						break;
					board.makeMove(m);
					int cur=-AlphaBeta(board, depth, -Integer.MAX_VALUE, Integer.MAX_VALUE, 1 - board.currentPlayer);
					if (cur>score)
					{
						score=cur;
						best=m;
					}
					board.unmakeMove(m);
				}
				depth++;
				if(depth>100)
					break;
			}
			return best;
		}
		@Override
		protected void onPostExecute(AmazonMove result){
			bestMove=result;
			boardView.makeMove(bestMove);
		}
	}
	/**
	 * Fires once, after the delay, and cancels its own Timer so its thread ends.
	 */
	class searchLimit extends TimerTask {
	    public void run() {
	        timeUp = true;
	        timer.cancel(); //terminate the timer thread
	    }
	}
	
	//a task to find a move with the Cynolin engine
	private class CynolinMoveTask extends AsyncTask<Void, Void, Move>
	{
		@Override
		protected Move doInBackground(Void... params)
		{
			Levels lvl;

			// The engine works on an int array copy of the board, not on the Board object.
			int[] arr = board.copyBoardToArr();
			lvl = new Levels(arr, 5);
			Move move;
			switch (computerLevel)
			{
			case 0:
				move=lvl.find_move_beginner(human+1);
				break;
			case 1:
				move = lvl.find_move_eumel(human+1); 
				break;
			case 2:
				move = lvl.find_move_eumel(human+1); 
				break;
			case 3:
				move = lvl.find_move_eumel(human+1); 
			    break;
			case 4:
				move = lvl.find_move_bart(human+1); 
				break;
			case 5:
				move =lvl.find_move_beginner(human+1);
				break;
			case 6:
			    move = lvl.find_move_time_per_move(human+1, 7000, 5000);
				break;
			case 7:
			    move = lvl.find_move_time_per_move(human+1, 15000, 10000);  
			    break;
			default:
				move = lvl.find_move_beginner(human+1);
			    break;
			}
			return move;
		}
		@Override
        protected void onPostExecute(Move move) {
			// Converts the engine's from, to and shot squares into an AmazonMove for the view.
			bestMove=new AmazonMove();
			bestMove.from=move.from;
			bestMove.to =move.to;
			bestMove.arr=move.shoot;
			boardView.makeMove(bestMove);
        }
	}

	private void makeComputerMove()
	{
		// Levels 0–2 use the local alpha-beta search until move 40 and the Cynolin engine after
		// that. Level 3 and above always use the engine.
		if (computerLevel<3)
			if(board.moveNo<40)
				makeBestAlphaBetaMove();
			else
				makeCynolinMove();
		else
			makeCynolinMove();
	}

	public void undoMove()
	{
		// Against the computer, two undos remove the computer's reply and the human's move, so it
		// is the human's turn again with no change of side. WAIT_FOR_SHOT means the queen has moved
		// but the arrow is not shot yet, so only the queen move is undone.
		if (gameMode == 0)
		{
			// In NORMAL or QUEEN_SELECTED, no half-move is pending, so whole moves are undone.
			if (boardView.boardState == BoardView.NORMAL
					|| boardView.boardState == BoardView.QUEEN_SELECTED)
			{
				boardView.undoMove();
				boardView.undoMove();
			} else if (boardView.boardState == BoardView.WAIT_FOR_SHOT)
			{
				boardView.undoQueenMove();
			}
		} else
		{
			if (boardView.boardState == BoardView.NORMAL
					|| boardView.boardState == BoardView.QUEEN_SELECTED)
			{
				// In human vs human, one undo returns the turn to the other player. The side is
				// flipped before the view undoes the move.
				board.currentPlayer = 1 - board.currentPlayer;
				boardView.undoMove();
			} else if (boardView.boardState == BoardView.WAIT_FOR_SHOT)
			{
				boardView.undoQueenMove();
			}
		}
	}

	/**
	 * invalidateOptionsMenu makes onPrepareOptionsMenu run again and apply the new flag to the
	 * undo item.
	 */
	public void enableUndo(boolean enabled)
	{
		undoEnabled = enabled;
		invalidateOptionsMenu();
	}

	/**
	 * Enabling or disabling every child of the board turns touch input on or off as a whole.
	 */
	public void enableBoardInteraction(boolean enabled)
	{
		for (int i = 0; i < boardView.getChildCount(); i++)
		{
			View child = boardView.getChildAt(i);
			child.setEnabled(enabled);
		}
	}

	@Override
	public void onNewBoardState(int newState)
	{
		// NORMAL starts a turn. Against the computer, who is to move decides between prompting the
		// human and starting a search.
		if (newState == BoardView.NORMAL)
		{
			if (gameMode == 0)
			{
				if (board.currentPlayer == human)
				{
					statusLabel.setText("Your Turn. Please select a queen.");
					enableBoardInteraction(true);
					enableUndo(true);
					checkEarlyEndGame();
				} 
				else
				{
					statusLabel.setText("Computer's Turn. Thinking...");
					enableBoardInteraction(false);
					enableUndo(false);
					makeComputerMove();
				}
				// With black to move and fewer than two moves recorded, undo stays off, since
				// undoMove would need two moves to take back.
				if (board.currentPlayer == 1
						&& boardView.moveHistory.size() < 2)
					enableUndo(false);
			} else
			{
				enableBoardInteraction(true);
				if (board.currentPlayer == 0)
				{
					statusLabel.setText("White's Turn. Please select a queen.");
				} 
				else
				{
					statusLabel.setText("Black's Turn. Please select a queen.");
				}
				if (boardView.moveHistory.size() > 0)
					enableUndo(true);
				checkEarlyEndGame();
			}

			// With an empty history there is nothing to undo, whatever the branches above enabled.
			if (boardView.moveHistory.size() == 0)
				enableUndo(false);
		} else if (newState == BoardView.QUEEN_SELECTED)
		{
			statusLabel.setText("Please select where to move the queen.");
		} else if (newState == BoardView.WAIT_FOR_SHOT)
		{
			enableUndo(true);
			statusLabel.setText("Please select where to shoot the arrow.");
		} else if (newState == BoardView.GAME_OVER)
		{
			this.stopTimer();
			enableUndo(false);
			// Both sides are tested, because the winner is read from which side is still able to
			// move.
			boolean canMove = board.hasMovesForPlayer(board.currentPlayer);
			boolean canOppMove = board.hasMovesForPlayer(1-board.currentPlayer);
			// The side to move can still move and the other side cannot, so the side to move wins.
			// Both sides still able to move should not reach GAME_OVER.
			if (canMove && !canOppMove)
			{
				if (gameMode == 0)
				{
					if (board.currentPlayer == human)
						statusLabel.setText("You Win!");
					else
						statusLabel.setText("You Lose.");
				} else
				{
					if (board.currentPlayer == 0)
						statusLabel.setText("White Wins!");
					else
						statusLabel.setText("Black Wins!");
				}
			} 
			else if(!canMove && canOppMove){
				if (gameMode == 0)
				{
					if (board.currentPlayer != human)
						statusLabel.setText("You Win!");
					else
						statusLabel.setText("You Lose.");
				} else
				{
					if (board.currentPlayer == 0)
						statusLabel.setText("Black Wins!");
					else
						statusLabel.setText("White Wins!");
				}
			}else if(!canMove && !canOppMove)
				statusLabel.setText("Game ends in Draw.");
			else
				{
					Log.e("BoardActivity", "something is wrong");
					statusLabel.setText("Game Over.");
				}
			enableBoardInteraction(false);
			// The dialog offers a new game; the finished board stays locked.
			displayGameOver();
		}
	}

	/**
	 * A new game only starts after the player confirms, so a mis-tap keeps the current game.
	 */
	public void displayNewGame()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Confirmation");
		builder.setMessage("Are you sure that you want to start a new game ?");
		builder.setPositiveButton("YES",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						setupGame();
						dialog.dismiss();
					}
				});

		builder.setNegativeButton("NO",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Do nothing
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public void displayGameOver()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Game Over");
		builder.setMessage("Play Again ?");
		builder.setPositiveButton("YES",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						setupGame();
						dialog.dismiss();
					}
				});

		builder.setNegativeButton("NO",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Do nothing
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public void checkEarlyEndGame()
	{
		// The preference is read on each call, so a change in settings applies on the next turn.
		boolean check = getPrefBoolValue("earlyEndGame", false);
		if (check && willCheckEndGameEarly)
		{
			boolean canEndEarly=board.checkCanEndGameEarly(board.currentPlayer);
			if(canEndEarly){
				final int playerSquares=board.estimateCurPlayerStonePly;
				final int oppSquares=board.estimateCurOppPlayerStonePly;
				int whiteSquares,blackSquares;
				// The counts are given for the side to move, so they are mapped to colours. With
				// black to move, 20 and 15 become white 15 and black 20.
				if(board.currentPlayer==0)
					whiteSquares=playerSquares;
				else 
					whiteSquares=oppSquares;
				
				if(board.currentPlayer==0)
					blackSquares=oppSquares;
				else 
					blackSquares=playerSquares;

				String message = String.format("Do you want to end the game early ?\n\nWhite Territory: %d squares\nBlack Territory: %d squares",whiteSquares,blackSquares);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("End game early?");
				builder.setMessage(message);
				
				final int finalWhiteSquares=whiteSquares;
				final int finalBlackSquares=blackSquares;
				
				builder.setPositiveButton("YES", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								stopTimer();
								enableUndo(false);
								enableBoardInteraction(false);
								statusLabel.setText("Game Over.");
								if (gameMode == 0)
								{
									// In computer mode this only runs on the human's turn, so the
									// side to move is the human.
									if (playerSquares < oppSquares)
										statusLabel.setText("Game Over. Computer Wins!");
									else if (playerSquares > oppSquares)
										statusLabel.setText("Game Over. You Win!");
									else
										statusLabel.setText("Game Over. Draw.");
								} else
								{
									if (finalWhiteSquares < finalBlackSquares)
										statusLabel.setText("Game Over. Black Wins!");
									else if (finalWhiteSquares > finalBlackSquares)
										statusLabel.setText("Game Over. White Wins!");
									else
										statusLabel.setText("Game Over. Draw.");
								}
								dialog.dismiss();
							}
						});

				builder.setNegativeButton("NO", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// don't ask again during this game
								willCheckEndGameEarly=false;
								dialog.dismiss();
							}
						});

				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	/**
	 * Reads from the app's default shared preferences, falling back to defaultValue when the key
	 * is absent.
	 */
	public boolean getPrefBoolValue(String key, boolean defaultValue)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		return sharedPref.getBoolean(key, defaultValue);
	}
}
