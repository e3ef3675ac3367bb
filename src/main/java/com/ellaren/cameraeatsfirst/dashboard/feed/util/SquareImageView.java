/*
 * An ImageView that measures itself as a square when only one side has a fixed size. That side's
 * size is copied to the other side, and every other case keeps the normal measuring. For example,
 * an EXACTLY width of 300 with an AT_MOST height of 500 measures as 300 by 300.
 */
package com.ellaren.cameraeatsfirst.dashboard.feed.util;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class SquareImageView extends android.support.v7.widget.AppCompatImageView {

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

    // When both sides are EXACTLY, the given sizes are kept as they are, even if they differ.
    if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
      // Fixed width, but not fixed height.
      setMeasuredDimension(widthSize, widthSize);
    } else if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
      // Fixed height, but not fixed width.
      setMeasuredDimension(heightSize, heightSize);
    } else {
      // The else case covers both sides fixed and neither side fixed; in both cases ImageView
      // measures as usual.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

}
