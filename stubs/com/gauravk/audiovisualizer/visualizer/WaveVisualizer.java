/* Stand-in for the audiovisualizer library's WaveVisualizer (not served): only what this app calls. */
package com.gauravk.audiovisualizer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

/** Draws the waveform of an audio session as one line, ten times a second. */
public class WaveVisualizer extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Visualizer visualizer;
    private byte[] waveform;

    public WaveVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour is fixed here; the library's view takes it from layout attributes.
        paint.setColor(Color.rgb(0, 137, 123));
        paint.setStrokeWidth(3);
    }

    public void setAudioSessionId(int audioSessionId) {
        if (visualizer != null) {
            visualizer.release();
        }
        visualizer = new Visualizer(audioSessionId);
        visualizer.setCaptureSize(512);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
                waveform = bytes;
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
            }
        }, 10000, true, false);
        visualizer.setEnabled(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (waveform == null || waveform.length < 2) {
            return;
        }
        float step = (float) getWidth() / (waveform.length - 1);
        float middle = getHeight() / 2f;
        for (int i = 1; i < waveform.length; i++) {
            // Samples are unsigned 8-bit values centred on 128.
            float y0 = middle + ((waveform[i - 1] & 0xFF) - 128) * middle / 128;
            float y1 = middle + ((waveform[i] & 0xFF) - 128) * middle / 128;
            canvas.drawLine((i - 1) * step, y0, i * step, y1, paint);
        }
    }
}
