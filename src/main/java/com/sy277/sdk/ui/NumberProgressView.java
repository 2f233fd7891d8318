/*
 * Draws a horizontal progress bar split around its percentage label: a pink reached segment, the
 * label, then a grey remainder. setProgress clamps the value and redraws.
 */
package com.sy277.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sy277.sdk.utils.SizeUtils;

/**
 * A 0-100 progress bar with its number riding on it.
 */
public class NumberProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int gap;
    private int progress = 0;

    public NumberProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(SizeUtils.dp2px(context, 12));
        gap = SizeUtils.dp2px(context, 4);
    }

    public void setProgress(int progress) {
        // 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred height is 1.5 times the text size, capped or replaced by the parent's
        // measure spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (paint.getTextSize() * 1.5f), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = paint.measureText(text);
        // The label and its two gaps are subtracted first, so at 100% the label ends at the right
        // edge. Width 400, label 40, gap 8 and 50% give (400-40-16)*0.5 = 172.
        float reached = (getWidth() - textWidth - 2 * gap) * progress / 100f;
        float y = getHeight() / 2f;
        paint.setColor(Color.parseColor("#FE4066"));
        canvas.drawRect(0, y - 2, reached, y + 2, paint);
        // Offsetting the baseline by half of ascent plus descent centres the label vertically on
        // y.
        canvas.drawText(text, reached + gap, y - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(Color.LTGRAY);
        // The grey part starts after the label. At 100% it starts at the view's width and draws
        // nothing.
        canvas.drawRect(reached + textWidth + 2 * gap, y - 2, getWidth(), y + 2, paint);
    }
}
