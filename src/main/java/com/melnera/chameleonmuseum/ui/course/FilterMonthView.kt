/*
 * Custom month grid for the com.haibin.calendarview library that draws each day cell. The init
 * block converts the dp sizes for text, radius and padding into pixels through dpToPixels and sets
 * up the paints. MonthView then calls the drawing hooks for each cell, with x and y as the cell's
 * offset. onDrawSelected fills an inset block behind a selected day, and onDrawScheme writes the
 * day's scheme text in the scheme color. onDrawText draws the day number with a paint picked from
 * the selection, scheme, current-day, current-month and in-range state.
 */
package com.melnera.chameleonmuseum.ui.course

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MonthView

class FilterMonthView(ctx: Context) : MonthView(ctx) {
    private val mTextPaint = Paint()
    private val mSchemeBasicPaint = Paint()
    private val mRadio: Float
    private val mPadding: Int
    private val mSchemeBaseLine: Float
    override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int, y: Int) {
        mSchemeBasicPaint.color = calendar.schemeColor
        // The scheme text takes the day's scheme color, which replaces the white set in init.
        mTextPaint.color = mSchemeBasicPaint.color
        // Horizontally, the text is centred on the cell centre shifted by mRadio/2 - mPadding; at
        // density 1 that is w/2 + 3.5 - 4 - textWidth/2. Vertically it sits near the bottom of the
        // cell, measured from mItemWidth.
        canvas.drawText(
            calendar.scheme,
            mItemWidth / 2 + x - mPadding + mRadio / 2 - getTextWidth(calendar.scheme) / 2,
            mItemWidth - 2 * mRadio - mPadding + mSchemeBaseLine + y,
            mTextPaint
        )
    }

    private fun getTextWidth(text: String): Float {
        return mTextPaint.measureText(text)
    }

    override fun onDrawSelected(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean): Boolean {
        // FILL style makes the selection a solid block rather than an outline.
        mSelectedPaint.style = Paint.Style.FILL
        // The rectangle is the cell inset by mPadding on every side.
        canvas.drawRect(
            (x + mPadding).toFloat(),
            (y + mPadding).toFloat(),
            (x + mItemWidth - mPadding).toFloat(),
            (y + mItemHeight - mPadding).toFloat(),
            mSelectedPaint
        )
        return true
    }

    companion object {
        fun dpToPixels(context: Context, dpValue: Float): Int {
            val scale = context.resources.displayMetrics.density
            // Adding 0.5 before truncating rounds to the nearest pixel: 7dp at density 2.75 gives
            // 19.25 + 0.5 = 19.75, which becomes 19.
            return (dpValue * scale + 0.5f).toInt()
        }
    }

    init {
        mTextPaint.textSize = dpToPixels(getContext(), 8f).toFloat()
        mTextPaint.color = Color.WHITE
        mTextPaint.isAntiAlias = true
        mTextPaint.isFakeBoldText = true
        mSchemeBasicPaint.isAntiAlias = true
        mSchemeBasicPaint.style = Paint.Style.FILL
        mSchemeBasicPaint.textAlign = Paint.Align.CENTER
        mSchemeBasicPaint.isFakeBoldText = true
        mRadio = dpToPixels(getContext(), 7f).toFloat()
        mPadding = dpToPixels(getContext(), 4f)
        val metrics = mSchemeBasicPaint.fontMetrics
        // The baseline is the radius minus the descent, plus half the font's full height, plus
        // 1dp, all read from mSchemeBasicPaint's metrics.
        mSchemeBaseLine = mRadio - metrics.descent + (metrics.bottom - metrics.top) / 2 + dpToPixels(getContext(), 1f)
    }

    override fun onDrawText(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean, isSelected: Boolean) {
        val cx = x + mItemWidth / 2
        // The day number's baseline is raised by a sixth of the cell height so the number sits
        // above the centre.
        val top = y - mItemHeight / 6
        val isInRange = isInRange(calendar)
        if (isSelected) {
            canvas.drawText(
                calendar.day.toString(),
                cx.toFloat(),
                mTextBaseLine + top,
                mSelectTextPaint
            )
            canvas.drawText(
                "",
                cx.toFloat(),
                mTextBaseLine + y + mItemHeight / 10,
                mSelectedLunarTextPaint
            )
        } else if (hasScheme) {
            canvas.drawText(
                calendar.day.toString(), cx.toFloat(), mTextBaseLine + top,
                if (calendar.isCurrentMonth && isInRange) mSchemeTextPaint else mOtherMonthTextPaint
            )
            canvas.drawText(
                "",
                cx.toFloat(),
                mTextBaseLine + y + mItemHeight / 10,
                mCurMonthLunarTextPaint
            )
        } else {
            canvas.drawText(
                calendar.day.toString(), cx.toFloat(), mTextBaseLine + top,
                if (calendar.isCurrentDay) mCurDayTextPaint else if (calendar.isCurrentMonth && isInRange) mCurMonthTextPaint else mOtherMonthTextPaint
            )
            canvas.drawText(
                "",
                cx.toFloat(),
                mTextBaseLine + y + mItemHeight / 10,
                if (calendar.isCurrentDay && isInRange) mCurDayLunarTextPaint else if (calendar.isCurrentMonth) mCurMonthLunarTextPaint else mOtherMonthLunarTextPaint
            )
        }
    }
}
