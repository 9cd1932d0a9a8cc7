/*
 * Shows each locale's display value from the locale manager's map in a plain list. On a tap it
 * selects the key at the same position, sets RESULT_OK and closes.
 */
package com.dralatix.conference.languages;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dralatix.quickstart.configuration.QMEventLocaleManager;
import com.dralatix.quickstart.configuration.QMMultiEventManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the event's locales by name; the chosen one becomes the event's selected locale.
 */
public class ContainerLanguagesFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final QMEventLocaleManager localeManager = QMMultiEventManager.getInstance(this).getCurrentQuickEvent().getQMEventLocaleManager();
        // Keys and values are copied separately. Position i pairs key i with value i only because
        // a map's keySet and values iterate in the same order, which holds if both calls return
        // the same unchanged map.
        final List<String> locales = new ArrayList<>(localeManager.getLocales().keySet());
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>(localeManager.getLocales().values())));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The stored key, not the shown name, is passed to the locale manager.
                localeManager.setSelectedLocale(locales.get(position));
                setResult(RESULT_OK);
                finish();
            }
        });
        setContentView(list);
    }
}
