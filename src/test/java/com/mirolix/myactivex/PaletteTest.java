/*
 * Checks that coloradaper lists 146 colour cells and that a cell handed back for reuse is returned
 * and refilled. Cell i must carry the tag 2131100019 + i and be painted with that resource's
 * colour.
 */
package com.mirolix.myactivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaletteTest {

    @Test
    public void everyCellShowsItsColourResourceAndCarriesItsId() {
        Context c = RuntimeEnvironment.getApplication();
        coloradaper p = new coloradaper(c);
        assertEquals(146, p.getCount());
        View cell = null;
        for (int i = 0; i < 146; i++) {
            View v = p.getView(i, cell, null);
            if (cell != null) assertSame(cell, v);   // a recycled cell is reset
            cell = v;
            int id = 2131100019 + i;
            assertEquals(id, v.getTag());
            assertEquals(c.getColor(id), ((ColorDrawable) v.getBackground()).getColor());
        }
    }
}
