/*
 * End-to-end tests of push registration. Setting up pzMainActivity prepares GcmManager, and
 * register starts pzGcmRegistrationIntentService. The test then runs that service by hand against
 * a LocalServerRule server. One callback records success or failure into results, and the test
 * also checks the stored token, what the server holds and the sent-token preference. Stopping the
 * server before the service runs produces the failure case.
 */
package com.nortavan.pzsharedlibrary.common.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.nortavan.airforce.LocalServerRule;
import com.nortavan.airforce.pzMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J18: push registration from GcmManager.register through the token service to the server and back to the callback. */
@RunWith(RobolectricTestRunner.class)
public class GcmManagerTest
{
    /**
     * Local server the service sends the token to. It is stopped to make the failure case.
     */
    @Rule
    public LocalServerRule server = new LocalServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * onSuccess and onFailure both append here, so the status value shows which one ran.
     */
    private final List<GcmManager.RegistrationStatus> results = new ArrayList<>();

    /** The app sets GcmManager up; a caller registers; the service the registration starts runs. */
    private void register(boolean serverUp) throws Exception
    {
        Robolectric.setupActivity(pzMainActivity.class);
        GcmManager.getInstance().register("airforce", new GcmManager.RegistrationCallback()
        {
            public void onSuccess(GcmManager.RegistrationStatus status) { results.add(status); }
            public void onFailure(GcmManager.RegistrationStatus status) { results.add(status); }
        });
        if (!serverUp)
            server.server.stop();
        // register only starts the service, so the test takes the recorded start intent and checks
        // its target class.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(pzGcmRegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric records service starts without running them, so the service is built and
        // onHandleIntent is called directly.
        Robolectric.buildIntentService(pzGcmRegistrationIntentService.class, started).create().get().onHandleIntent(started);
        // The callback may arrive off the test thread, so the test waits until a status is
        // recorded.
        LocalServerRule.waitFor(() -> !results.isEmpty());
    }

    @Test
    public void theServerStoresTheTokenAndTheCallbackHearsSuccess() throws Exception
    {
        register(true);
        assertEquals(List.of(GcmManager.RegistrationStatus.SUCCESS), results);
        String token = app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).getString("token", null);
        // The server holds exactly the token the device stored, once.
        assertEquals(List.of(token), server.server.getRegistrationTokens());
        assertEquals(true, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pzSentTokenToServer", false));
    }

    @Test
    public void aServerThatCannotBeReachedGivesFailure() throws Exception
    {
        register(false);
        assertEquals(List.of(GcmManager.RegistrationStatus.FAILED), results);
        // The default here is true, so reading false proves the flag was stored as false.
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pzSentTokenToServer", true));
    }
}
