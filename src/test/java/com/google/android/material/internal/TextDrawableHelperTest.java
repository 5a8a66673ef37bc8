/*
 * One Robolectric test drives the helper through a delegate that counts size notices and always
 * reports the pressed state. It then checks the paint, the cached width, and the width's refresh
 * after the cache is marked dirty.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;

import com.google.android.material.resources.TextAppearance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextDrawableHelperTest {

    @Test
    public void measuresWithAppearanceCachesUntilDirtyAndTellsDelegate() {
        int[] told = {0};
        TextDrawableHelper helper = new TextDrawableHelper(new TextDrawableHelper.TextDrawableDelegate() {
            @Override
            public void onTextSizeChange() {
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
        helper.setTextAppearance(new TextAppearance(40f, Typeface.DEFAULT_BOLD, colors), RuntimeEnvironment.getApplication());
        // The single notice is the one setTextAppearance sends after applying the appearance.
        assertEquals(1, told[0]);
        assertEquals(40f, helper.getTextPaint().getTextSize(), 0f);
        // Red because the delegate reports state_pressed, which is copied into the paint before
        // the draw state picks a color. An empty state would match the {} entry and give black.
        assertEquals(Color.RED, helper.getTextPaint().getColor());

        float width = helper.getTextWidth("Hello");
        assertEquals(helper.getTextPaint().measureText("Hello"), width, 0.01f);
        assertTrue(width > 0);
        // The longer text still returns the "Hello" width, because the cache ignores which text is
        // asked for.
        assertEquals(width, helper.getTextWidth("Hello, world"), 0f);
        helper.setTextSizeDirty(true);
        // Once dirtied, "Hello, world" is measured anew and comes out wider.
        assertTrue(helper.getTextWidth("Hello, world") > width);
    }
}
