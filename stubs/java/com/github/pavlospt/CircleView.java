/*
 * Stand-in for CircleView from the CircleView library (com.github.pavlospt:circleview). The
 * original library can't be had here; only the setters this app calls are provided, no XML
 * attributes.
 */
package com.github.pavlospt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle with a centred title and, when set, a smaller subtitle below it. Without a fixed
 * size it measures 24dp across.
 */
public class CircleView extends View {

    private static final int DEFAULT_SIZE_DP = 24;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String titleText = "";
    private String subtitleText = "";

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        // XML attributes in attrs are never read in this stub, unlike the library's CircleView,
        // which takes its text and colours from them.
        super(context, attrs, defStyleAttr);
        fillPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTitleText(String title) {
        titleText = title;
        invalidate();
    }

    public void setSubtitleText(String subtitle) {
        subtitleText = subtitle;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, radius, fillPaint);

        boolean hasSubtitle = !TextUtils.isEmpty(subtitleText);
        if (!TextUtils.isEmpty(titleText)) {
            textPaint.setTextSize(radius * (hasSubtitle ? 0.7f : 1f));
            float baseline = hasSubtitle ? cy : cy - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(titleText, cx, baseline, textPaint);
        }
        if (hasSubtitle) {
            textPaint.setTextSize(radius * 0.4f);
            canvas.drawText(subtitleText, cx, cy + radius * 0.5f, textPaint);
        }
    }
}
