/*
 * Adds the same fixed bottom gap, in pixels, below every item of a RecyclerView, the last one
 * included; the other edges of outRect are not set here.
 */
package com.galvitia.gps.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int bottomSpacing;

    public SpacingItemDecoration(int bottomSpacing) {
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = bottomSpacing;
    }
}
