package com.VALREVIO.ChengHao.CustomView;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the cells of a GridLayoutManager evenly and draws a divider line of the given width and
 * colour in the gaps between them. includeEdge adds the spacing around the outer cells too.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int dividerWidth;
    private final boolean includeEdge;
    private final Paint paint = new Paint();

    public GridItemDecoration(int spacing, int dividerWidth, int dividerColor, boolean includeEdge) {
        this.spacing = spacing;
        this.dividerWidth = dividerWidth;
        this.includeEdge = includeEdge;
        paint.setColor(dividerColor);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            outRect.top = position < spanCount ? spacing : 0;
            outRect.bottom = spacing;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            outRect.top = position >= spanCount ? spacing : 0;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A line centred in the gap below and to the right of each cell
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int gapX = child.getRight() + spacing / 2 - dividerWidth / 2;
            int gapY = child.getBottom() + spacing / 2 - dividerWidth / 2;
            c.drawRect(child.getLeft(), gapY, child.getRight(), gapY + dividerWidth, paint);
            c.drawRect(gapX, child.getTop(), gapX + dividerWidth, child.getBottom(), paint);
        }
    }
}
