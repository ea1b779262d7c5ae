/*
 * Item decorations that pad RecyclerView items. The single-value ones give every item padding on
 * one side and add it on the opposite side only for the end item, so gaps between items are a
 * single padding and both list edges are padded. Sides left unset stay zero, because RecyclerView
 * clears the rect before asking each decoration.
 */
package com.caltara.ora.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerDecorations {

    /**
     * Holds the padding shared by the subclasses; its own offsets are left to the superclass,
     * which adds none.
     */
    private static class PaddingDecoration extends RecyclerView.ItemDecoration {

        protected final int padding;

        protected PaddingDecoration(int padding) {
            super();
            this.padding = padding;
        }

        @Override
        public void getItemOffsets(
            Rect outRect,
            View view,
            RecyclerView parent,
            RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    public static class TopAndBottomPadding extends PaddingDecoration {

        public TopAndBottomPadding(int padding) {
            super(padding);
        }

        @Override
        public void getItemOffsets(
            Rect outRect,
            View view,
            RecyclerView parent,
            RecyclerView.State state) {
            outRect.top = padding;
            // Only the last adapter position also gets bottom padding, closing the lower edge of
            // the list.
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = padding;
            }
        }
    }

    public static class TopAndBottomPaddingReverseStack extends PaddingDecoration {

        public TopAndBottomPaddingReverseStack(int padding) {
            super(padding);
        }

        @Override
        public void getItemOffsets(
            Rect outRect,
            View view,
            RecyclerView parent,
            RecyclerView.State state) {
            outRect.top = padding;
            // Position 0 gets the bottom padding instead, which suits a layout that draws position
            // 0 at the bottom.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.bottom = padding;
            }
        }
    }


    public static class TopAndBottomDiffPadding extends RecyclerView.ItemDecoration {

        protected final int outsidePadding;
        protected final int insidePadding;

        public TopAndBottomDiffPadding(int outsidePadding, int insidePadding) {
            super();
            this.outsidePadding = outsidePadding;
            this.insidePadding = insidePadding;
        }

        @Override
        public void getItemOffsets(
            Rect outRect,
            View view,
            RecyclerView parent,
            RecyclerView.State state) {

            // With outside 16, inside 8 and three items, the tops are 16, 8 and 8 and the last
            // bottom is 16; a single item gets 16 on both sides.
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = outsidePadding;
            }
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = outsidePadding;
            } else {
                outRect.top = insidePadding;
            }
        }
    }

    public static class LeftAndRightPadding extends PaddingDecoration {

        public LeftAndRightPadding(int padding) {
            super(padding);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The same scheme runs sideways: every item gets left padding, and the last one also
            // gets right padding.
            outRect.left = padding;
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.right = padding;
            }
        }
    }
}
