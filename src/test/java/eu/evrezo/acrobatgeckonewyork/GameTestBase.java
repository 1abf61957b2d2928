package eu.evrezo.acrobatgeckonewyork;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import dg.Engine;
import dg.Launcher;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Starts the game as a new process would, through the launcher's steps, with the engine's record cleared. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    ActivityController<ActivityPlay> controller;
    ActivityPlay activity;

    @Before
    public void newProcess() {
        // Robolectric keeps static fields from one test to the next; a new process starts them afresh.
        ReflectionHelpers.callStaticMethod(ActivityPlay.class, "__staticInitializer__");
        ReflectionHelpers.callStaticMethod(DGRenderer.class, "__staticInitializer__");
        // These statics are not reset by the two static initializers above, so they are set by
        // hand.
        BannerAd.m_BannerAd = null;
        BannerAd.m_LayoutParams = null;
        // A new process starts with personalized ads until consent says otherwise.
        EUConsent.m_PersonalizedAds = true;
        Launcher.setUpDevice();
        // Each test sees only its own engine calls.
        Engine.calls.clear();
    }

    /** Launches ActivityPlay, answers the consent dialog with the given button and waits for the data unpack. */
    ActivityPlay launch(int consentButton) {
        controller = Robolectric.buildActivity(ActivityPlay.class).setup();
        activity = controller.get();
        Launcher.answerConsent(consentButton);
        // Fails the test if the data unpack does not finish.
        assertTrue(Launcher.waitForUnpack(activity));
        return activity;
    }

    ActivityPlay launch() {
        return launch(AlertDialog.BUTTON_POSITIVE);
    }

    /** The launched game with its engine started on a 1024x768 surface. */
    DGRenderer startEngine() {
        launch();
        // One frame is enough to run the engine's init.
        Launcher.drawFrames(activity, 1024, 768, 1);
        Engine.calls.clear();
        // The renderer is private to the activity.
        return ReflectionHelpers.getField(activity, "m_Renderer");
    }
}
