/*
 * Robolectric tests of the container settings screen: its language row, its Logout row and the
 * blurred background it caches. Each test reaches the screen through openSettings, which clicks
 * "Settings" on the first screen and builds the settings activity from the intent that click
 * started. The first test points the "server" setting at a local EventServerStub, so logout calls
 * reach a real HTTP endpoint. The second test turns off container login and turns on the
 * transparent theme.
 */
package com.dralatix.snap;

import static com.dralatix.TestSupport.app;
import static com.dralatix.TestSupport.event;
import static com.dralatix.TestSupport.find;
import static com.dralatix.TestSupport.setting;
import static com.dralatix.TestSupport.texts;
import static com.dralatix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dralatix.conference.categories.CategoriesActivity;
import com.dralatix.conference.languages.ContainerLanguagesFragmentActivity;
import com.dralatix.conference.logon.QMLogonComponent;
import com.dralatix.conference.start.AppStartupFlowActivity;
import com.dralatix.ptc17.R;
import com.dralatix.stubs.EventServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ContainerSettingsTest {

    /** the settings screen, opened from the event's first screen */
    private ActivityController<ContainerSettingsActivity> openSettings() {
        // Robolectric does not launch started activities by itself, so the intent the click
        // started is taken from the shadow and handed to a fresh controller.
        Activity first = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        find(first.getWindow().getDecorView(), "Settings").performClick();
        return Robolectric.buildActivity(ContainerSettingsActivity.class, shadowOf(first).getNextStartedActivity()).setup();
    }

    private static View screen(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    private String logOut() throws InterruptedException {
        // The callback turns its result into a string: the boolean, plus " unreachable" when an
        // error is passed; waitFor polls until the callback has set it.
        AtomicReference<String> answer = new AtomicReference<>();
        ((QMLogonComponent) event().getQMComponentsByKey().get(QMLogonComponent.getComponentKey()))
                .logOutRPC((ok, e) -> answer.set(ok + (e == null ? "" : " unreachable")));
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void languageRowChangesTheLocaleAndLogoutEndsTheSession() throws Exception {
        // Port 0 lets the system pick a free port, which getPort reports for the "server" setting;
        // A100 is the only attendee with an open session.
        EventServerStub server = new EventServerStub(0, Collections.singletonList("A100"));
        setting("server", "http://localhost:" + server.getPort());
        ActivityController<ContainerSettingsActivity> settings = openSettings();
        assertTrue(texts(screen(settings.get())).containsAll(Arrays.asList("Language Settings", "Language", "English")));

        find(screen(settings.get()), "Language setting").performClick();
        Intent request = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals("ptc17", request.getStringExtra("snapEventAppId"));
        assertTrue(request.getBooleanExtra("containerSettingLanguage", false));
        Activity languages = Robolectric.buildActivity(ContainerLanguagesFragmentActivity.class, request).setup().get();
        // Clicks position 1 of the list that is the content view's first child; the next
        // assertions expect this pick to finish the picker and show "Deutsch".
        shadowOf((ListView) ((ViewGroup) screen(languages)).getChildAt(0)).performItemClick(1);
        assertTrue(languages.isFinishing());
        // The result is not delivered on its own, so the picker's result code is passed back with
        // the original request; idling the main looper lets the screen refresh first.
        shadowOf(settings.get()).receiveResult(request, shadowOf(languages).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(screen(settings.get())).contains("Deutsch"));

        find(screen(settings.get()), "Logout").performClick();
        waitFor(() -> shadowOf(settings.get()).peekNextStartedActivity() != null);
        Intent restart = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(AppStartupFlowActivity.class.getName(), restart.getComponent().getClassName());
        // The test expects "false" here because the Logout row already ended the session; once the
        // server is stopped, the call fails and the error adds " unreachable".
        assertEquals("false", logOut());
        server.stop();
        assertEquals("false unreachable", logOut());
        settings.destroy();
    }

    @Test
    public void noLogoutWithoutContainerLoginAndTheBlurredBackgroundIsCachedOnce() {
        setting("containerLogin", "false");
        setting("themeTransparent", "true");
        ActivityController<ContainerSettingsActivity> settings = openSettings();
        assertNull(find(screen(settings.get()), "Logout"));
        File cached = new File(app().getCacheDir(), app().getString(R.string.blur_bg_master_app));
        assertTrue(cached.exists());
        // Backdating the file to 1000 ms means a rewrite during the second opening would change
        // its time, which the last assertion checks did not happen.
        assertTrue(cached.setLastModified(1000));
        ActivityController<ContainerSettingsActivity> again = openSettings();
        assertTrue(texts(screen(again.get())).contains("Language"));
        again.destroy();
        settings.destroy();
        assertEquals(1000, cached.lastModified());
    }
}
