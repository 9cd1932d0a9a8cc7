/*
 * Finds the documents component of the current event and loads the document whose id came in the
 * intent's object-id extra. It shows the document's title as the screen title and its description
 * as the only view.
 */
package com.dralatix.conference.documents;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dralatix.conference.documents.model.QMDocument;
import com.dralatix.core.conference.navigation.QMComponentNavigator;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.quickstart.configuration.QMQuickEvent;

/**
 * Shows one document: its title and description.
 */
public class DocumentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QMQuickEvent quickEvent = QMMultiEventManager.getInstance(this).getCurrentQuickEvent();
        // The component is looked up under the documents key and cast, so it must be a
        // QMDocumentsComponent.
        QMDocumentsComponent component = (QMDocumentsComponent) quickEvent.getQMComponentsByKey().get(QMDocumentsComponent.getComponentKey());
        QMDocument document = component.getDocumentDAO().init(getIntent().getStringExtra(QMComponentNavigator.EXTRA_OBJECT_ID));
        setTitle(document.getTitle());
        TextView text = new TextView(this);
        text.setText(document.getDescription());
        setContentView(text);
    }
}
