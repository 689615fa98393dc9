/*
 * Gives each item of a grid RecyclerView left, right, top and bottom offsets so that neighbouring
 * columns are spacing pixels apart and each column gives up about the same width. With includeEdge
 * set, spacing also goes along the outer edges and above the first row.
 */
package com.lormevio.app_login.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * GridRecyclerView 分割线
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

  private int spanCount;
  private int spacing;
  private boolean includeEdge;


  public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
    this.spanCount = spanCount;
    this.spacing = spacing;
    this.includeEdge = includeEdge;
  }


  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int position = parent.getChildAdapterPosition(view);
    // Column index from the adapter position, e.g. with spanCount 2, position 5 is column 1.
    int column = position % spanCount;

    if (includeEdge) {
      // Example with spanCount 2 and spacing 12: column 0 gets left 12 and right 6, and column 1
      // gets left 6 and right 12, so inner and outer gaps are all 12.
      outRect.left = spacing - column * spacing / spanCount;
      outRect.right = (column + 1) * spacing / spanCount;
      if (position < spanCount) {
        outRect.top = spacing;
      }
      outRect.bottom = spacing;
    } else {
      // Example with spanCount 2 and spacing 12: column 0 gets left 0 and right 6, and column 1
      // gets left 6 and right 0, which leaves a 12 px gap between them and none at the edges.
      outRect.left = column * spacing / spanCount;
      outRect.right = spacing - (column + 1) * spacing / spanCount;
      if (position >= spanCount) {
        outRect.top = spacing;
      }
    }
  }

}
