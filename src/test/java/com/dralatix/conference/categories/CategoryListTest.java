/*
 * Launches the app with only a settings container configured. It checks that the first screen
 * lists stored category rows in insertion order, with a null name showing as an empty row.
 */
package com.dralatix.conference.categories;

import static com.dralatix.TestSupport.insert;
import static com.dralatix.TestSupport.launch;
import static com.dralatix.TestSupport.setting;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.ptc17.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryListTest {

    @Test
    public void firstScreenListsTheStoredCategoriesInOrder() {
        // With no beacons component configured, the startup flow skips its location step.
        setting("components", "container:Settings");
        insert("Categories", "c1", "Keynotes");
        insert("Categories", "c2", null);
        insert("Categories", "c3", "Workshops");
        CategoriesActivity first = Robolectric.buildActivity(CategoriesActivity.class, shadowOf(launch()).getNextStartedActivity()).setup().get();
        ViewGroup content = first.findViewById(android.R.id.content);
        // The list is the second child of the activity's root layout.
        ListView list = (ListView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
        // populateItems makes the ListView create its rows, so their titles can be read.
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.groupRowTitle)).getText().toString());
        }
        assertEquals(Arrays.asList("Keynotes", "", "Workshops"), rows);
    }
}
