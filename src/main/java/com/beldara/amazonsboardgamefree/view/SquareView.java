/*
 * Draws one board square's overlays: a blue frame for the selected queen, a dark frame for part of
 * the last move, a small dot for a possible target and a large dot for an arrow. The selection,
 * possible-move and arrow setters clear every overlay before setting their own, so any of them
 * leaves one effect. setShowHighlightLastMove clears only the blue frame, so a last-move frame can
 * appear together with a dot. The paints are static and shared by all squares.
 */
package com.beldara.amazonsboardgamefree.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class SquareView extends View
{
    /**
     * Widths in canvas pixels: the frame stroke and the smallest dot radius.
     */
    protected static float borderStrokeWidth = 4;
    protected static float circleRadiusWidth = 8;

    protected static Paint borderPaint = new Paint();
    protected static Paint highlightPaint;
    protected static Paint circlePaint;

    private boolean showBorder = false;
    private boolean showHighlightLastMove = false;
    private boolean showPossibleMove = false;
    private boolean showArrHighlight = false;

    static
    {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.BLUE);
        borderPaint.setStrokeWidth(borderStrokeWidth);

        highlightPaint = new Paint();
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(0xff2f343b);
        highlightPaint.setStrokeWidth(borderStrokeWidth);

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.BLACK);
    }

    public SquareView(Context context)
    {
        super(context);

        this.removeAllEffects();
    }

    private void removeAllEffects()
    {
        showArrHighlight = false;
        showBorder = false;
        showHighlightLastMove = false;
        showPossibleMove = false;
    }

    /**
     * Clears the other effects, then redraws the square with or without the arrow dot.
     */
    public void setShowArrHighlight(boolean show)
    {
        this.removeAllEffects();

        this.showArrHighlight = show;
        this.invalidate();
        this.requestLayout();
    }

    public void setShowPossibleMove(boolean showPossibleMove)
    {
        this.removeAllEffects();

        this.showPossibleMove = showPossibleMove;
        this.invalidate();
        this.requestLayout();
    }

    public void setBorder(boolean show)
    {
        this.removeAllEffects();

        showBorder = show;
        this.invalidate();
        this.requestLayout();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (showBorder)
        {
            canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
        }

        if (showHighlightLastMove)
        {
            canvas.drawRect(0, 0, getWidth(), getHeight(), highlightPaint);
        }

        if (showPossibleMove)
        {
            // Small fixed-radius dot centered on the square, marking a reachable target.
            canvas.drawCircle(0.5f * getWidth(), 0.5f * getHeight(), circleRadiusWidth, circlePaint);
        }

        if (showArrHighlight)
        {
            // The arrow dot's radius is 35% of the width but at least 8; a 108-pixel square gives
            // 37.8.
            canvas.drawCircle(0.5f * getWidth(), 0.5f * getHeight(), Math.max(circleRadiusWidth, 0.35f * getWidth()), circlePaint);
        }
    }

    public boolean isShowHighlightLastMove()
    {
        return showHighlightLastMove;
    }

    /**
     * Keeps any dot, so an arrow dot stays visible inside the last-move frame.
     */
    public void setShowHighlightLastMove(boolean showHighlightLastMove)
    {
        this.showHighlightLastMove = showHighlightLastMove;
        this.showBorder = false;

        this.invalidate();
        this.requestLayout();
    }
}
