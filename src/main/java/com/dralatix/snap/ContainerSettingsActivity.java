/*
 * Hosts the container settings fragment and restarts itself when that fragment's language request
 * returns RESULT_OK, which builds the screen again from scratch.
 */
package com.dralatix.snap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Shows ContainerSettingDetailsFragment, anew when a language was chosen.
 */
public class ContainerSettingsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a restart the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, ContainerSettingDetailsFragment.getInstance(), ContainerSettingDetailsFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ContainerSettingDetailsFragment.CONTAINER_SETTINGS_LANGUAGE_INTENT_CODE && resultCode == RESULT_OK) {
            // On recreation savedInstanceState is non-null, so the restored fragment is reused
            // rather than added again.
            recreate();
        }
    }
}
