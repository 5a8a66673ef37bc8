/* Stand-in for the amplitude library's AudioRecordView (not served): only what this app calls. */
package com.visualizer.amplitude;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** One bar per amplitude, newest on the right; older bars scroll off the left. */
public class AudioRecordView extends View {
    private static final float BAR_WIDTH = 6f;
    private static final float MAX_AMPLITUDE = 32767f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> amplitudes = new ArrayList<>();

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(229, 57, 53));
    }

    public void update(int amplitude) {
        amplitudes.add(amplitude);
        int fitting = Math.max(1, (int) (getWidth() / (BAR_WIDTH * 2)));
        while (amplitudes.size() > fitting) {
            amplitudes.remove(0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middle = getHeight() / 2f;
        float x = getWidth() - amplitudes.size() * BAR_WIDTH * 2;
        for (int amplitude : amplitudes) {
            float half = Math.max(1f, Math.min(1f, amplitude / MAX_AMPLITUDE) * middle);
            canvas.drawRect(x, middle - half, x + BAR_WIDTH, middle + half, paint);
            x += BAR_WIDTH * 2;
        }
    }
}
