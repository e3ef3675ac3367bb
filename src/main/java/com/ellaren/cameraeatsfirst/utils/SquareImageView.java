/*
 * Image view that measures itself square when exactly one side is fixed, using that side's size
 * for both. For example, a width of exactly 300 with a height set to wrap content gives 300×300.
 */
package com.ellaren.cameraeatsfirst.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The other side's limit is ignored, so a height capped at 200 still measures 300 when the
        // width is exactly 300.
        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            // Fixed Width and Variable Height
            setMeasuredDimension(widthSize, widthSize);
        } else if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
            // Fixed Height and Variable Width
            setMeasuredDimension(heightSize, heightSize);
        }
        else {
            // When both sides are exact, or neither is, normal image measuring applies and the
            // view need not be square.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
