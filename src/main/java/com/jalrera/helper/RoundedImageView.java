/*
 * A custom view whose onDraw masks the image before the parent class draws it.
 */
package com.jalrera.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView that draws its picture clipped to a circle.
 */
public class RoundedImageView extends AppCompatImageView {

    private final Path clipPath = new Path();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        // A 200 by 100 view gets a circle centred at (100, 50) with radius 50, half of the smaller
        // side.
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // The clip must be set before super.onDraw so the image is drawn inside it.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
