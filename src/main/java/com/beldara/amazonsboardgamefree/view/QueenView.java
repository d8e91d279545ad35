/*
 * An image view for one queen that keeps its color, which touchQueen compares with the current
 * player, and shows the matching drawable.
 */
package com.beldara.amazonsboardgamefree.view;

import android.content.Context;
import android.widget.ImageView;

import com.beldara.amazonsboardgamefree.R;

public class QueenView extends ImageView
{
    public boolean isWhite;

    public QueenView(Context context, boolean isWhite)
    {
        super(context);

        this.isWhite = isWhite;

        setImageResource(isWhite ? R.drawable.whitequeen : R.drawable.blackqueen);
    }
}
