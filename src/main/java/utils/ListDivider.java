/*
 * Paints, over the rows, a one-pixel rectangle in the white color below each visible child but the
 * last, spanning the width inside the list's left and right padding.
 */
package utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.braverel.ludopro2018game.R;

// Draws a thin line between the rows of a list.
public class ListDivider extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    public ListDivider(Context context) {
        paint.setColor(context.getResources().getColor(R.color.white));
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Stopping one short of the child count leaves no line under the last row; three visible
        // rows get two lines.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            canvas.drawRect(parent.getPaddingLeft(), child.getBottom(),
                    parent.getWidth() - parent.getPaddingRight(), child.getBottom() + 1, paint);
        }
    }
}
