/*
 * Builds its screen in code: a vertical layout with a settings button above a list of the event's
 * categories. The button is present only when the event has a container component. It opens
 * ContainerSettingsActivity and names, through an extra, the component whose settings to show.
 */
package com.dralatix.conference.categories;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dralatix.conference.categories.adapter.CategoryRowCursorAdapter;
import com.dralatix.conference.categories.dao.CategoryDAO;
import com.dralatix.conference.categories.model.QMCategoryObject;
import com.dralatix.core.conference.container.QMContainerComponent;
import com.dralatix.qmactivity.WidgetDetailsFragment;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.snap.ContainerSettingsActivity;

/**
 * The event's first screen: its categories, and the way to the container settings.
 */
public class CategoriesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The current event supplies the components, the localized button text, the database
        // context and the stylesheet used below.
        QMQuickEvent quickEvent = QMMultiEventManager.getInstance(this).getCurrentQuickEvent();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Events without a container component get no settings button, so the list fills the
        // screen.
        if (quickEvent.getQMComponentsByKey().containsKey(QMContainerComponent.getComponentKey())) {
            Button settings = new Button(this);
            settings.setText(quickEvent.getLocaler().getString(L.BUTTON_SETTINGS));
            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The extra carries the container component's key, so the settings screen
                    // knows which component to show.
                    startActivity(new Intent(CategoriesActivity.this, ContainerSettingsActivity.class)
                            .putExtra(WidgetDetailsFragment.EXTRA_COMPONENT_KEY, QMContainerComponent.getComponentKey()));
                }
            });
            layout.addView(settings);
        }
        CategoryDAO categoryDAO = new CategoryDAO(quickEvent.getQMContext());
        ListView list = new ListView(this);
        // The list is fed the DAO's listing cursor, opened once here when the screen is created.
        list.setAdapter(new CategoryRowCursorAdapter<CategoryDAO, QMCategoryObject>(this, categoryDAO, quickEvent.getStyleSheet(),
                categoryDAO.getListingData(), false));
        layout.addView(list);
        // The settings button is added first, so it sits above the list.
        setContentView(layout);
    }
}
