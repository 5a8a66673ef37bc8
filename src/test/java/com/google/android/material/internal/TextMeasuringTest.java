package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextMeasuringTest {

    @Test
    public void measuresWithAppearanceCachesUntilDirtyAndTellsDelegate() {
        int[] told = {0};
        i_2 helper = new i_2(new i_2.b_2() {
            @Override
            public void a() {
                told[0]++;
            }

            @Override
            public boolean onStateChange(int[] state) {
                return false;
            }

            @Override
            public int[] getState() {
                return new int[]{android.R.attr.state_pressed};
            }
        });
        ColorStateList colors = new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{Color.RED, Color.BLACK});
        helper.j(new p5.d_2(40f, Typeface.DEFAULT_BOLD, colors), RuntimeEnvironment.getApplication());
        assertEquals(1, told[0]);
        assertEquals(40f, helper.f().getTextSize(), 0f);
        assertEquals(Color.RED, helper.f().getColor());

        float width = helper.g("Hello");
        assertEquals(helper.f().measureText("Hello"), width, 0.01f);
        assertTrue(width > 0);
        assertEquals(width, helper.g("Hello, world"), 0f);
        helper.k(true);
        assertTrue(helper.g("Hello, world") > width);
    }
}
