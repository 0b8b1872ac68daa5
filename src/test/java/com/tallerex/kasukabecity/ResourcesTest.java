/*
 * Checks that the ids in R resolve in the application's resource table, read through Robolectric's
 * application context. Each assertion covers a different resource type: two strings by value, a
 * string, a layout and a style by entry name, and a drawable by decoding it.
 */
package com.tallerex.kasukabecity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hand-written R ids must name the same resources in the table that aapt builds. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void idsOfRJavaResolveToTheirResources() {
        Context context = RuntimeEnvironment.getApplication();
        // getString returns the value, not the name, so these two strings must hold their own
        // entry names as values.
        assertEquals("achievement_lv_up_5", context.getString(R.string.achievement_lv_up_5));
        assertEquals("leaderboards_travel_count", context.getString(R.string.leaderboards_travel_count));
        // Joining type and entry name as "type/name" checks both the type part of the id and the
        // entry it names.
        assertEquals("string/app_name", context.getResources().getResourceTypeName(R.string.app_name)
                + "/" + context.getResources().getResourceEntryName(R.string.app_name));
        assertEquals("activity_copy", context.getResources().getResourceEntryName(R.layout.activity_copy));
        assertEquals("GdxTheme", context.getResources().getResourceEntryName(R.style.GdxTheme));
        // decodeResource returns null when the data cannot be decoded as an image, so a non-null
        // bitmap shows the id reaches real image data.
        assertNotNull(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
    }
}
