/*
 * Draws pageCount circles of radius 4dp, 16dp apart and centred as a row. The dot at currentPage
 * is filled and the others are outlined with a 2dp stroke. Each setter triggers a redraw.
 */
package com.welleza.avs.intro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one for each page; the current page's dot is filled.
 */
public class CircleIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    private int currentPage;

    public CircleIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setPageIndicators(int count) {
        pageCount = count;
        invalidate();
    }

    public void setCurrentPage(int page) {
        currentPage = page;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = 4 * getResources().getDisplayMetrics().density;
        float gap = 4 * radius;
        // Left offset that centres the row: a width of 100 at density 1 with three pages gives x =
        // 34 and dots at 34, 50 and 66. With zero pages nothing is drawn.
        float x = (getWidth() - gap * (pageCount - 1)) / 2;
        for (int i = 0; i < pageCount; i++) {
            paint.setStyle(i == currentPage ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x + i * gap, getHeight() / 2f, radius, paint);
        }
    }
}
