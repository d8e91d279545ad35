/*
 * Draws an Amazons board as a grid of square views with queen image views on top, and turns taps
 * into moves on the shared Board model. A human turn moves through states: tapping one of your own
 * queens sets QUEEN_SELECTED and puts dots on the squares it can reach. Tapping a dotted square
 * slides the queen (animateQueen) and sets WAIT_FOR_SHOT, and tapping a dotted square again slides
 * the arrow (animateArrow). After the arrow lands, changeTurn records the move, flips the current
 * player and picks NORMAL or GAME_OVER. Computer moves enter through makeMove, which runs the
 * queen slide and then the arrow slide before the same changeTurn. Views are found by tag: a
 * queen's tag is its board index, a square's tag is that index plus SQUARE_TAG_CONSTANT, and
 * setBoard and setBoardEventDelegate must be called before initViews, which builds every view from
 * the board.
 */
package com.beldara.amazonsboardgamefree.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.beldara.amazonsboardgamefree.R;
import com.beldara.amazonsboardgamefree.model.AmazonMove;
import com.beldara.amazonsboardgamefree.model.Board;
import com.beldara.amazonsboardgamefree.model.BoardEventInterface;

import java.util.ArrayList;

public class BoardView extends RelativeLayout implements View.OnClickListener
{
    /**
     * Added to a board index to form a square view's tag, so square tags differ from queen tags,
     * which are the bare board index.
     */
    public static final int SQUARE_TAG_CONSTANT = 150;
    /**
     * Tag of the temporary dot view that slides from the queen to the arrow square during arrow
     * animations.
     */
    public static final int ANI_TAG = 9999;
    /**
     * Inset in pixels between a queen image and the edges of its square.
     */
    public static final int QUEEN_OFFSET = 2;

    /**
     * Player for the move sound; it is released and created again each time the sound plays.
     */
    private MediaPlayer moveSound = null;
    public static final String enableSoundKey = "enableSound";
    public static final String highlightLastMoveKey = "highlightLastMove";

    /**
     * NORMAL waits for a queen tap, QUEEN_SELECTED waits for a destination, WAIT_FOR_SHOT waits
     * for an arrow target, and GAME_OVER is set by changeTurn when a side has no moves; touchQueen
     * and onClick react only in the first three states.
     */
    public static final int NORMAL = 0;
    public static final int QUEEN_SELECTED = 1;
    public static final int WAIT_FOR_SHOT = 2;
    public static final int GAME_OVER = 3;
    /**
     * Side of one square in pixels, set by initViews and 0 until then.
     */
    int squareSize = 0;

    private Board board;
    private BoardEventInterface boardEventDelegate = null;

    public int boardState;
    private ArrayList<SquareView> squares = new ArrayList<>();
    /**
     * Completed moves, oldest first, each a copy of lastMove appended by changeTurn and removed
     * from the end by undoMove.
     */
    public ArrayList<AmazonMove> moveHistory = new ArrayList<>();
    private ArrayList<QueenView> queenViews = new ArrayList<>();
    /**
     * Squares that currently show a possible-move dot; onClick accepts only taps on these, and
     * removeHighlights clears them.
     */
    private ArrayList<View> highlightViews = new ArrayList<>();

    /**
     * Queen picked by the last accepted touchQueen call; onClick slides this queen and later
     * shoots the arrow from it.
     */
    private QueenView lastSelectQueenView = null;
    /**
     * Move in progress or last completed move; during a human turn arr stays 0 until the arrow
     * lands.
     */
    public AmazonMove lastMove;

    public BoardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    //-----------------------------------------------------------------------------

    private void addQueenView(boolean isWhite, int x, int y)
    {
        final QueenView queenView = new QueenView(getContext(), isWhite);

        // Queens are shrunk and inset by QUEEN_OFFSET pixels. For example, squareSize 108 at x = 1,
        // y = 0 gives a 106 by 106 queen at margins 110, 2. The animations add or subtract the same
        // QUEEN_OFFSET to convert between queen and square margins.
        final LayoutParams queenLp = new LayoutParams(squareSize - QUEEN_OFFSET, squareSize - QUEEN_OFFSET);
        queenLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        queenLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        queenLp.setMargins(squareSize * x + QUEEN_OFFSET, squareSize * y + QUEEN_OFFSET, 0, 0);

        queenView.setLayoutParams(queenLp);

        // Later lookups find a queen by its board index alone, so undo and makeMove rely on this
        // tag following the queen.
        queenView.setTag(Board.BOARD_INDEX(x + 1, y + 1));//1 based

        addView(queenView);
        // Puts the queen above its own square, which was added just before it.
        queenView.bringToFront();

        queenViews.add(queenView);

        queenView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (v instanceof QueenView)
                {
                    QueenView qv = (QueenView) v;

                    touchQueen(qv);
                }
            }
        });
    }

    //-----------------------------------------------------------------------------

    private void toggleHighlightBorder(int boardIndex, final boolean highlight)
    {
        // A square's tag is its board index plus the constant; if no SquareView has that tag,
        // nothing changes.
        View view = findViewWithTag(boardIndex + SQUARE_TAG_CONSTANT);
        if (view instanceof SquareView)
        {
            SquareView square = (SquareView) view;
            square.setShowHighlightLastMove(highlight);
        }
    }

    //-----------------------------------------------------------------------------

    public void removeHighlightMove(AmazonMove oldMove)
    {
        // Null before any move has been made, in which case nothing is cleared.
        if (oldMove != null)
        {
            toggleHighlightBorder(oldMove.from, false);
            toggleHighlightBorder(oldMove.to, false);
            toggleHighlightBorder(oldMove.arr, false);
        }
    }

    //-----------------------------------------------------------------------------

    public boolean getPrefBoolValue(String key, boolean defaultValue)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());

        return sharedPref.getBoolean(key, defaultValue);
    }

    //-----------------------------------------------------------------------------

    public void playComputerMoveMadeSound()
    {
        // Sound counts as enabled when the preference has never been set.
        if (getPrefBoolValue(enableSoundKey, true))
        {
            if (moveSound != null)
            {
                // The previous player is released before a new one is created, so at most one
                // player is held.
                moveSound.release();
            }

            try
            {
                // MediaPlayer.create returns null if it cannot set up the resource, hence the
                // check before start.
                moveSound = MediaPlayer.create(getContext(), R.raw.movesound);

                if (moveSound != null)
                {
                    moveSound.start();
                }
            }
            catch (Resources.NotFoundException nfe)
            {
                //not handle
            }
        }
    }

    //-----------------------------------------------------------------------------

    public void highlightMove(AmazonMove move)
    {
        // Last-move frames are drawn only when that preference is on, which is the default.
        if (getPrefBoolValue(highlightLastMoveKey, true))
        {
            if (move != null)
            {
                toggleHighlightBorder(move.from, true);
                toggleHighlightBorder(move.to, true);
                toggleHighlightBorder(move.arr, true);
            }
        }
    }

    //-----------------------------------------------------------------------------

    public void highlightQueen(QueenView queenView, final boolean willHighlight)
    {
        if (queenView != null)
        {
            // The queen's tag is its board index; adding the constant gives the tag of the square
            // under it.
            Integer queenTag = (Integer) queenView.getTag();

            if (queenTag != null)
            {
                View square = this.findViewWithTag(queenTag + SQUARE_TAG_CONSTANT);
                if (square != null)
                {
                    SquareView v = (SquareView) square;

                    // setBorder also clears every other effect on that square.
                    v.setBorder(willHighlight);
                }
            }
        }
    }

    //-----------------------------------------------------------------------------

    public void removeCircleHighlight(View v)
    {
        if (v != null)
        {
            if (v instanceof SquareView)
            {
                SquareView square = (SquareView) v;
                // setShowPossibleMove(false) resets every effect on the square, so it also removes
                // an arrow dot or a last-move frame.
                square.setShowPossibleMove(false);
            }
        }
    }

    //-----------------------------------------------------------------------------

    public void removeHighlights()
    {
        for (View v : highlightViews)
        {
            removeCircleHighlight(v);
        }

        // The list is emptied after the loop, so later onClick taps find no dotted target until
        // new dots are added.
        highlightViews.clear();
    }

    //-----------------------------------------------------------------------------

    public void addCircleHighlight(SquareView square)
    {
        square.setShowPossibleMove(true);
        highlightViews.add(square);
    }

    //-----------------------------------------------------------------------------

    public void touchQueen(QueenView queenView)
    {
        // A queen without a tag cannot be mapped to a board index, so the tap is ignored.
        if (queenView == null || queenView.getTag() == null)
        {
            return;
        }

        // Player 0 moves white queens and player 1 black; taps on the other side's queens are
        // ignored. Reselecting is allowed while QUEEN_SELECTED but not once the queen has started
        // to slide.
        if ((board.currentPlayer == 0) ? (queenView.isWhite) : (!queenView.isWhite))
        {
            if ((boardState == NORMAL)
                    || (boardState == QUEEN_SELECTED && lastSelectQueenView.getAnimation() == null))
            {
                if (boardState == NORMAL)
                {
                    boardState = QUEEN_SELECTED;

                    if (boardEventDelegate != null)
                    {
                        boardEventDelegate.onNewBoardState(boardState);
                    }

                    // On the first selection of a turn, the previous move's frames are removed so
                    // they don't mix with the new selection.
                    this.removeHighlightMove(lastMove);//for init highlight last move
                }

                highlightQueen(queenView, true);
                this.lastSelectQueenView = queenView;

                //dehighlight others
                for (QueenView v : queenViews)
                {
                    if (v != queenView)
                    {
                        highlightQueen(v, false); //dehighlight
                    }
                }

                // Dots from an earlier selection are cleared before the new queen's targets are
                // marked.
                this.removeHighlights();

                int queenTag = (Integer) queenView.getTag();
                // Returns the board indices this queen can reach; each one plus the constant gives
                // a square tag.
                ArrayList<Integer> possibleMoves = board.getQueenMovesForUI(queenTag);
                for (Integer num : possibleMoves)
                {
                    int squareIndex = num + SQUARE_TAG_CONSTANT;
                    View square = findViewWithTag(squareIndex);
                    if (square != null)
                    {
                        SquareView v = (SquareView) square;
                        this.addCircleHighlight(v);
                    }
                }
            }
        }
    }

    //-----------------------------------------------------------------------------

    public void initViews()
    {
        // Resets the selection state and the lists before the grid is built again from the board.
        boardState = NORMAL;

        this.squares.clear();
        this.moveHistory.clear();
        this.queenViews.clear();
        this.highlightViews.clear();
        this.lastSelectQueenView = null;

        int darkColor = getResources().getColor(R.color.darkBoardColor);
        int lightColor = getResources().getColor(R.color.lightBoardColor);

        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // For example, a 1080 by 1920 display with a board size of 10 gives squareSize 108;
        // integer division drops any leftover pixels.
        this.squareSize = Math.min(screenHeight, screenWidth) / Board.kBoardSize;

        for (int x = 0; x < Board.kBoardSize; ++x)
        {
            for (int y = 0; y < Board.kBoardSize; ++y)
            {
                SquareView square = new SquareView(getContext());

                LayoutParams lp = new LayoutParams(squareSize, squareSize);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.setMargins(squareSize * x, squareSize * y, 0, 0);

                // Squares with an even x + y sum are dark, so the top-left square (0, 0) is dark.
                if (((x + y) % 2) == 0)
                {
                    square.setBackgroundColor(darkColor);
                }
                else
                {
                    square.setBackgroundColor(lightColor);
                }

                square.setTag(Board.BOARD_INDEX(x + 1, y + 1) + SQUARE_TAG_CONSTANT);
                square.setLayoutParams(lp);
                square.setOnClickListener(this);

                addView(square);
                this.squares.add(square);

                // The board model uses 1-based coordinates, so the 0-based loop indices are
                // shifted by one.
                if (board.isSquare(x + 1, y + 1, Board.WHITE))
                {
                    addQueenView(true, x, y);
                }
                else if (board.isSquare(x + 1, y + 1, Board.BLACK))
                {
                    addQueenView(false, x, y);
                }
            }
        }

        this.invalidate();
        this.requestLayout();

        // The new NORMAL state is reported without a null check, so the delegate must already be
        // set.
        boardEventDelegate.onNewBoardState(boardState);
    }

    public Board getBoard()
    {
        return board;
    }

    public void setBoard(Board board)
    {
        this.board = board;
    }

    public BoardEventInterface getBoardEventDelegate()
    {
        return boardEventDelegate;
    }

    public void setBoardEventDelegate(BoardEventInterface boardEventDelegate)
    {
        this.boardEventDelegate = boardEventDelegate;
    }

    //-----------------------------------------------------------------------------

    public void animateQueen(final QueenView view, final SquareView touchView)
    {
        final LayoutParams touchLP = (LayoutParams) touchView.getLayoutParams();
        final LayoutParams viewLP = (LayoutParams) view.getLayoutParams();

        // The destination square's tag, from which the new board index is derived when the slide
        // ends.
        final int touchViewTag = (int) touchView.getTag();

        // Slides the queen by the difference between the target square's margins and its own; the
        // lasting position is set in the layout params when the slide ends.
        TranslateAnimation anim = new TranslateAnimation(0, touchLP.leftMargin - viewLP.leftMargin, 0, touchLP.topMargin - viewLP.topMargin);
        anim.setDuration(1000);

        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Clearing the animation drops the translation, so the new margins alone place the
                // queen.
                view.clearAnimation();

                viewLP.setMargins(touchLP.leftMargin + QUEEN_OFFSET, touchLP.topMargin + QUEEN_OFFSET, 0, 0);

                view.setLayoutParams(viewLP);

                int newPos = touchViewTag - SQUARE_TAG_CONSTANT;

                int lastPos = (int) view.getTag();

                // The model is updated only after the slide finishes, so a queen can still be
                // reselected during QUEEN_SELECTED up to this point.
                board.updateQueenPosFromUI(lastPos, newPos);

                // A new AmazonMove is created for each human queen move, so earlier history copies
                // are not affected.
                lastMove = new AmazonMove();
                lastMove.from = lastPos;
                lastMove.to = newPos;
                lastMove.arr = 0;//not init

                // The queen is retagged so that lookups by board index find it on its new square.
                view.setTag(newPos);
                view.bringToFront();

                boardState = WAIT_FOR_SHOT;

                if (boardEventDelegate != null)
                {
                    boardEventDelegate.onNewBoardState(boardState);
                }

                //continue highlight
                highlightQueen(view, true);

                //highlight possible arrow targets
                ArrayList<Integer> possibleMoves = board.getQueenMovesForUI(newPos);
                // Arrow targets are computed as queen moves from the new square, because the arrow
                // travels along the same lines as the queen.
                for (Integer num : possibleMoves)
                {
                    int squareIndex = num + SQUARE_TAG_CONSTANT;
                    View square = findViewWithTag(squareIndex);
                    if (square != null)
                    {
                        SquareView v = (SquareView) square;
                        addCircleHighlight(v);
                    }
                }
            }
        });

        view.startAnimation(anim);
    }

    //-----------------------------------------------------------------------------

    public void changeTurn()
    {
        // Without a lastMove there is nothing to record, and the state stays as it is.
        if (lastMove != null)
        {
            if (moveHistory.size() > 0)
            {
                AmazonMove prevMove = moveHistory.get(moveHistory.size() - 1);

                // The previous move's frames are removed before the new move is framed.
                this.removeHighlightMove(prevMove);
            }

            // A copy is stored, so a history entry does not share the lastMove object, which
            // animateQueen replaces and makeMove assigns.
            AmazonMove newMove = new AmazonMove();
            newMove.from = lastMove.from;
            newMove.to = lastMove.to;
            newMove.arr = lastMove.arr;

            moveHistory.add(newMove);

            if (!getPrefBoolValue(highlightLastMoveKey, true))
            {
                this.removeHighlightMove(lastMove);
            }
            else
            {
                //highlight
                this.highlightMove(lastMove);
            }

            // The sound plays on every turn change, for both human and computer moves.
            playComputerMoveMadeSound();

            // Players are 0 and 1, so this switches between them.
            board.currentPlayer = 1 - board.currentPlayer;

            // The game ends when either side has no moves: if the new player is stuck, or can move
            // while the other side cannot, the state becomes GAME_OVER.
            boolean hasCurrentPlayerMove = board.hasMovesForPlayer(board.currentPlayer);
            if (hasCurrentPlayerMove)
            {
                boolean oppCanMove = board.hasMovesForPlayer(1 - board.currentPlayer);

                if (oppCanMove)
                {
                    boardState = NORMAL;
                }
                else
                {
                    boardState = GAME_OVER;
                }
            }
            else
            {
                boardState = GAME_OVER;
            }

            if (boardEventDelegate != null)
            {
                boardEventDelegate.onNewBoardState(boardState);
            }
        }
    }

    //-----------------------------------------------------------------------------

    public void animateArrow(final QueenView queenView, final SquareView touchView)
    {
        final LayoutParams queenLp = (LayoutParams) queenView.getLayoutParams();
        final LayoutParams touchLP = (LayoutParams) touchView.getLayoutParams();

        // A temporary square showing a large dot stands in for the arrow while it travels.
        final SquareView square = new SquareView(getContext());

        LayoutParams lp = new LayoutParams(squareSize, squareSize);

        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Undoes the queen's inset so the moving dot starts aligned with the queen's square.
        lp.setMargins(queenLp.leftMargin - QUEEN_OFFSET, queenLp.topMargin - QUEEN_OFFSET, 0, 0);

        square.setTag(ANI_TAG);
        square.setLayoutParams(lp);
        square.setShowArrHighlight(true);

        addView(square);

        // The offset runs from the queen's square to the target square, both measured as square
        // margins.
        TranslateAnimation anim = new TranslateAnimation(0, touchLP.leftMargin - lp.leftMargin, 0, touchLP.topMargin - lp.topMargin);
        anim.setDuration(1000);

        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                square.clearAnimation();

                // The moving dot is removed, and the target square takes over the dot permanently.
                removeView(square);

                touchView.setShowArrHighlight(true);

                // Turns the target square's tag back into its board index.
                int arrPos = (int) touchView.getTag() - SQUARE_TAG_CONSTANT;

                board.updateArrPosFromUI(arrPos);

                // Completes the move that animateQueen started, so changeTurn records from, to and
                // arr together.
                lastMove.arr = arrPos;

                changeTurn();
            }
        });

        square.startAnimation(anim);
    }

    //-----------------------------------------------------------------------------

    @Override
    public void onClick(View someView)
    {
        // Only squares with a tap listener arrive here; in NORMAL and GAME_OVER square taps are
        // ignored, and queen taps go through touchQueen instead.
        if ((boardState == QUEEN_SELECTED) || (boardState == WAIT_FOR_SHOT))
        {
            SquareView touchView = null;
            // The tapped view counts only if its tag matches a square that currently shows a dot.
            for (View v : highlightViews)
            {
                if (v instanceof SquareView)
                {
                    if (v.getTag() != null)
                    {
                        if (someView.getTag() != null)
                        {
                            if (v.getTag().equals(someView.getTag()))
                            {
                                touchView = (SquareView) v;
                                break;
                            }
                        }
                    }
                }
            }

            if (touchView != null)
            {
                // Clearing the dots first means more taps during the animation find no target and
                // do nothing.
                this.removeHighlights();

                if (boardState == QUEEN_SELECTED)
                {
                    if (lastSelectQueenView != null)
                    {
                        // Keeps the sliding queen drawn above the squares it passes over.
                        lastSelectQueenView.bringToFront();

                        this.animateQueen(lastSelectQueenView, touchView);
                    }
                }
                else
                {
                    if (lastSelectQueenView != null)
                    {
                        animateArrow(lastSelectQueenView, touchView);
                    }
                }
            }
        }
    }

    //-----------------------------------------------------------------------------

    public void doTranslateAnimationForQueen(final View fromView, final View toView)
    {
        // Slides a queen like animateQueen but changes neither the model nor the board state; both
        // undo methods use it.
        final LayoutParams toViewLP = (LayoutParams) toView.getLayoutParams();
        final LayoutParams fromViewLP = (LayoutParams) fromView.getLayoutParams();

        TranslateAnimation anim = new TranslateAnimation(0, toViewLP.leftMargin - fromViewLP.leftMargin, 0, toViewLP.topMargin - fromViewLP.topMargin);
        anim.setDuration(1000);

        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                fromView.clearAnimation();

                // Same queen inset as in addQueenView.
                fromViewLP.setMargins(toViewLP.leftMargin + QUEEN_OFFSET, toViewLP.topMargin + QUEEN_OFFSET, 0, 0);

                fromView.setLayoutParams(fromViewLP);

                fromView.bringToFront();
            }
        });

        fromView.startAnimation(anim);
    }

    public void undoQueenMove()
    {
        // Only a queen slide whose arrow has not yet been shot can be undone here; in other states
        // nothing happens.
        if (boardState == WAIT_FOR_SHOT)
        {
            if (lastMove != null)
            {
                this.removeHighlights();

                if (lastSelectQueenView != null)
                {
                    this.highlightQueen(lastSelectQueenView, false);
                }

                // The model is moved back first, so a later touchQueen sees the queen on its
                // original square.
                board.updateQueenPosFromUI(lastMove.to, lastMove.from);

                View prevView = findViewWithTag(lastMove.from + SQUARE_TAG_CONSTANT);
                // The moved queen is found by its current board index, which is its tag after
                // animateQueen.
                View lastQueenView = findViewWithTag(lastMove.to);

                if (prevView != null && lastQueenView != null)
                {
                    // The queen is retagged before the slide back, so lookups by index find it at
                    // its original square right away.
                    lastQueenView.setTag(lastMove.from);

                    if (lastQueenView instanceof QueenView)
                    {
                        this.highlightQueen((QueenView) lastQueenView, false);

                        this.doTranslateAnimationForQueen(lastQueenView, prevView);
                    }
                }

                // lastMove falls back to the last completed move, so a following undoMove targets
                // that move.
                lastMove = null;

                if (moveHistory.size() > 0)
                {
                    lastMove = moveHistory.get(moveHistory.size() - 1);
                }
            }

            // State returns to NORMAL even when lastMove was null, so the player can select a
            // queen again.
            boardState = NORMAL;
            boardEventDelegate.onNewBoardState(boardState);
        }
    }

    public void undoMove()
    {
        if (lastMove != null)
        {
            // A pending selection is discarded first: its dots are cleared and the selected
            // queen's frame is removed.
            if (boardState == QUEEN_SELECTED)
            {
                this.removeHighlights();

                if (lastSelectQueenView != null)
                {
                    this.highlightQueen(lastSelectQueenView, false);
                }
            }

            // removeCircleHighlight resets every effect on the square, which also clears the arrow
            // dot left by the undone move.
            View arrView = findViewWithTag(lastMove.arr + SQUARE_TAG_CONSTANT);
            removeCircleHighlight(arrView);

            View prevView = findViewWithTag(lastMove.from + SQUARE_TAG_CONSTANT);
            // The moved queen is found by its board index tag at the move's destination.
            View movedQueenView = findViewWithTag(lastMove.to);

            if (movedQueenView != null)
            {
                movedQueenView.setTag(lastMove.from);

                this.doTranslateAnimationForQueen(movedQueenView, prevView);
            }

            // The model reverts the whole move, queen position and arrow together.
            board.unmakeMove(lastMove);//undoMove

            removeHighlightMove(lastMove);

            if (moveHistory.size() > 0)
            {
                moveHistory.remove(moveHistory.size() - 1);
            }

            // After the last entry is removed, lastMove points to the move before it, or null when
            // the history is empty.
            if (moveHistory.size() > 0)
            {
                lastMove = moveHistory.get(moveHistory.size() - 1);
            }
            else
            {
                lastMove = null;
            }

            boardState = NORMAL;
            boardEventDelegate.onNewBoardState(boardState);
        }
    }

    //-----------------------------------------------------------------------------

    public void animateArrowForComputerMove(final QueenView queenView, final SquareView touchView, final AmazonMove m)
    {
        // Works like animateArrow, but applies the whole move m to the model when the dot lands,
        // because makeMove does not change the model during the queen slide.
        final LayoutParams queenLp = (LayoutParams) queenView.getLayoutParams();
        final LayoutParams touchLP = (LayoutParams) touchView.getLayoutParams();

        final SquareView square = new SquareView(getContext());

        LayoutParams lp = new LayoutParams(squareSize, squareSize);

        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.setMargins(queenLp.leftMargin - QUEEN_OFFSET, queenLp.topMargin - QUEEN_OFFSET, 0, 0);

        square.setTag(ANI_TAG);
        square.setLayoutParams(lp);
        square.setShowArrHighlight(true);

        addView(square);

        TranslateAnimation anim = new TranslateAnimation(0, touchLP.leftMargin - lp.leftMargin, 0, touchLP.topMargin - lp.topMargin);
        anim.setDuration(1000);

        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                square.clearAnimation();

                removeView(square);

                touchView.setShowArrHighlight(true);

                // The model receives from, to and arr in one step, unlike the human path, which
                // updates the queen and the arrow separately.
                board.makeMove(m);
                lastMove = m;

                changeTurn();
            }
        });

        square.startAnimation(anim);
    }

    //-----------------------------------------------------------------------------

    public void makeMove(final AmazonMove m)
    {
        // The queen is looked up by its bare board index, and the destination square by the index
        // plus the constant.
        final View queenView = findViewWithTag(m.from);
        final View touchView = findViewWithTag(m.to + SQUARE_TAG_CONSTANT);

        queenView.bringToFront();

        final LayoutParams touchLP = (LayoutParams) touchView.getLayoutParams();
        final LayoutParams viewLP = (LayoutParams) queenView.getLayoutParams();

        final int touchViewTag = (int) touchView.getTag();
        // The arrow square's tag is computed now and looked up only after the queen has landed.
        final int arrTag = m.arr + SQUARE_TAG_CONSTANT;

        TranslateAnimation anim = new TranslateAnimation(0, touchLP.leftMargin - viewLP.leftMargin, 0, touchLP.topMargin - viewLP.topMargin);
        anim.setDuration(1000);

        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                queenView.clearAnimation();

                viewLP.setMargins(touchLP.leftMargin + QUEEN_OFFSET, touchLP.topMargin + QUEEN_OFFSET, 0, 0);

                queenView.setLayoutParams(viewLP);

                int newPos = touchViewTag - SQUARE_TAG_CONSTANT;

                int lastPos = (int) queenView.getTag();

                // The queen is retagged so that lookups by board index find it on its new square.
                queenView.setTag(newPos);
                queenView.bringToFront();

                // The arrow slide starts only after the queen has landed, so the two animations
                // run one after the other.
                View arrView = findViewWithTag(arrTag);
                if (arrView instanceof SquareView)
                {
                    if (queenView instanceof QueenView)
                    {
                        animateArrowForComputerMove((QueenView) queenView, (SquareView) arrView, m);
                    }
                }
            }
        });

        queenView.startAnimation(anim);
    }
}
