/*
 * A flow layout: onMeasure and onLayout walk the visible children with the same wrapping rule, so
 * children land where their size was counted. Each child's footprint includes its margins, and a
 * row is as tall as its tallest footprint. The layout-param overrides make every child carry
 * MarginLayoutParams, which both passes cast to.
 */
package com.zm.module.wallpaper.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

/** Lays its labels out in rows, left to right, starting a new row where a label does not fit. */
class LaybelLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    fun clearLabels() = removeAllViews()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val max = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        var widest = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            // No width is counted as used, so each child may be as wide as the whole row;
            // measureChildWithMargins takes the padding and the child's margins off the spec.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val cw = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val ch = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // The x > 0 test keeps a child wider than the row from leaving an empty row: it sits
            // alone on its row. With 100 px of room, children of 60 and 50 px take two rows
            // because 110 > 100.
            if (x > 0 && x + cw > max) {
                x = 0
                y += rowHeight
                rowHeight = 0
            }
            x += cw
            // Widest row so far, so a wrap-content layout is no wider than its longest row.
            widest = maxOf(widest, x)
            rowHeight = maxOf(rowHeight, ch)
        }
        // resolveSize keeps each size within the parent's limit; an exact spec wins over the
        // content size.
        setMeasuredDimension(
            resolveSize(widest + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(y + rowHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Wraps by the final inner width, the same rule as onMeasure.
        val max = r - l - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val cw = child.measuredWidth + lp.leftMargin + lp.rightMargin
            if (x > 0 && x + cw > max) {
                x = 0
                y += rowHeight
                rowHeight = 0
            }
            val left = paddingLeft + x + lp.leftMargin
            val top = paddingTop + y + lp.topMargin
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            x += cw
            rowHeight = maxOf(rowHeight, child.measuredHeight + lp.topMargin + lp.bottomMargin)
        }
    }

    /**
     * Params that fail this check are passed through generateLayoutParams(p) when a child is
     * added, so the MarginLayoutParams casts hold.
     */
    override fun checkLayoutParams(p: LayoutParams?) = p is MarginLayoutParams

    override fun generateLayoutParams(attrs: AttributeSet?) = MarginLayoutParams(context, attrs)

    override fun generateLayoutParams(p: LayoutParams?) = MarginLayoutParams(p)

    override fun generateDefaultLayoutParams() = MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
}
