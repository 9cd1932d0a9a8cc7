/*
 * Runs the current event's startup steps through a StartupRunner. Once the runner finishes, it
 * opens CategoriesActivity and closes itself. The beacon step is given the runner before the first
 * next() call. Each permission answer is recorded and then resumes the runner.
 */
package com.dralatix.conference.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.beacons.startupevents.QuickEventBeaconStartEvent;
import com.dralatix.conference.categories.CategoriesActivity;
import com.dralatix.conference.start.startupevents.StartupRunner;
import com.dralatix.quickstart.configuration.QMMultiEventManager;
import com.dralatix.utility.RuntimePermissionUtility;

/**
 * The launcher: runs the startup steps of the current event, then opens its first screen.
 */
public class AppStartupFlowActivity extends Activity {

    private StartupRunner mStartupRunner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStartupRunner = new StartupRunner(new Runnable() {
            @Override
            public void run() {
                // The finish action runs only after the last step is passed, and finish() keeps
                // the launcher out of the back stack.
                startActivity(new Intent(AppStartupFlowActivity.this, CategoriesActivity.class));
                finish();
            }
        });
        // The step object is not kept here; it is handed the runner and the multi-event manager.
        new QuickEventBeaconStartEvent(this, QMMultiEventManager.getInstance(this), mStartupRunner);
        mStartupRunner.next();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RuntimePermissionUtility.onRequestPermissionsResult(requestCode, grantResults);
        // The permission answer resumes the runner at the step that was waiting, which is not
        // started again.
        mStartupRunner.next();
    }
}
