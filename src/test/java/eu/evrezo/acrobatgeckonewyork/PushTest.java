/*
 * Checks DGFirebaseMessagingService: a message that carries data starts DGJobService, which stops
 * itself once started, while a message with an empty data map starts no service.
 */
package eu.evrezo.acrobatgeckonewyork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * JUnit makes a new test object for each test, so each test gets a service of its own.
     */
    private final DGFirebaseMessagingService service = Robolectric.buildService(DGFirebaseMessagingService.class).create().get();

    @Test
    public void messageWithDataRunsTheJob() {
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("level", "5")));
        Intent started = shadowOf(service).getNextStartedService();
        assertEquals(DGJobService.class.getName(), started.getComponent().getClassName());
        DGJobService job = Robolectric.buildService(DGJobService.class, started).create().startCommand(0, 1).get();
        // The job reports that it has no work left, so it is stopped at once.
        assertTrue(shadowOf(job).isStoppedBySelf());
    }

    @Test
    public void messageWithoutDataSchedulesNothing() {
        service.onMessageReceived(new RemoteMessage(Collections.emptyMap()));
        assertNull(shadowOf(service).getNextStartedService());
    }
}
