// Stands in for flexbox-layout's FlexboxLayout (com.google.android.flexbox): lays its children out in rows that wrap.
package com.google.android.flexbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayout extends ViewGroup {
    public static final int FLEX_DIRECTION_ROW = FlexDirection.ROW;
    public static final int FLEX_WRAP_WRAP = FlexWrap.WRAP;
    public static final int ALIGN_ITEMS_CENTER = AlignItems.CENTER;
    public static final int ALIGN_CONTENT_FLEX_START = AlignContent.FLEX_START;
    public static final int JUSTIFY_CONTENT_FLEX_START = JustifyContent.FLEX_START;

    private int flexDirection;
    private int flexWrap;
    private int alignItems;
    private int alignContent;
    private int justifyContent;
    /** Each line: first child, end child (exclusive), used width, height, visible children. */
    private final List<int[]> lines = new ArrayList<>();

    public FlexboxLayout(Context context) {
        this(context, null);
    }

    public FlexboxLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlexboxLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getFlexDirection() { return flexDirection; }
    /**
     * The direction is stored but never read: children are always laid out in rows, unlike
     * flexbox-layout, which also lays out columns for the column directions.
     */
    public void setFlexDirection(int flexDirection) { this.flexDirection = flexDirection; requestLayout(); }
    public int getFlexWrap() { return flexWrap; }
    public void setFlexWrap(int flexWrap) { this.flexWrap = flexWrap; requestLayout(); }
    public int getAlignItems() { return alignItems; }
    public void setAlignItems(int alignItems) { this.alignItems = alignItems; requestLayout(); }
    public int getAlignContent() { return alignContent; }
    public void setAlignContent(int alignContent) { this.alignContent = alignContent; requestLayout(); }
    public int getJustifyContent() { return justifyContent; }
    public void setJustifyContent(int justifyContent) { this.justifyContent = justifyContent; requestLayout(); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        lines.clear();
        int[] line = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int width = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // Widths are never shrunk, so without wrap one line may overflow, unlike
            // flexbox-layout, where the default flex shrink of 1 shrinks children to fit.
            if (line == null || (flexWrap == FlexWrap.WRAP && line[2] + width > maxWidth)) {
                line = new int[] {i, i, 0, 0, 0};
                lines.add(line);
            }
            line[1] = i + 1;
            line[2] += width;
            line[3] = Math.max(line[3], child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            line[4]++;
        }
        int width = 0;
        int height = 0;
        for (int[] l : lines) {
            width = Math.max(width, l[2]);
            height += l[3];
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int contentWidth = r - l - getPaddingLeft() - getPaddingRight();
        int contentHeight = 0;
        for (int[] line : lines) contentHeight += line[3];
        int top = getPaddingTop();
        if (alignContent == AlignContent.CENTER) {
            top += Math.max(0, (b - t - getPaddingTop() - getPaddingBottom() - contentHeight) / 2);
        }
        for (int[] line : lines) {
            // Only SPACE_BETWEEN spreads children here; other values pack them from the left,
            // unlike flexbox-layout, which also centres and end-aligns them.
            int gap = justifyContent == JustifyContent.SPACE_BETWEEN && line[4] > 1
                    ? Math.max(0, contentWidth - line[2]) / (line[4] - 1) : 0;
            int left = getPaddingLeft();
            for (int i = line[0]; i < line[1]; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) continue;
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int childTop = top + lp.topMargin;
                // Values other than CENTER leave children at the line's top, unlike
                // flexbox-layout, which also handles end, baseline and stretch.
                if (alignItems == AlignItems.CENTER) {
                    childTop += (line[3] - child.getMeasuredHeight() - lp.topMargin - lp.bottomMargin) / 2;
                }
                left += lp.leftMargin;
                child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                left += child.getMeasuredWidth() + lp.rightMargin + gap;
            }
            top += line[3];
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
