/*
 * Checks that the activity's lifecycle steps, driven through the controller, reach the engine in
 * order, that pausing and resuming the render loop only records real changes, and that the
 * engine's Exit either sends the task to the back or destroys the activity.
 */
package eu.evrezo.acrobatgeckonewyork;

import static dg.Launcher.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import dg.Engine;

import org.junit.Test;

/** The activity's lifecycle, and the engine's Exit. */
public class LifecycleTest extends GameTestBase {
    @Test
    public void lifecycleReachesTheEngine() {
        launch();
        Engine.calls.clear();
        controller.pause();
        assertEquals("[BackFromJava(-500000), AndroidPauseAllWav(), SetAndroidLoop(4)]", Engine.calls.toString());
        Engine.calls.clear();
        controller.stop();
        controller.start();
        controller.resume();
        // stop, start and resume each add their own report, and resume also switches the loop back
        // and resumes the sounds.
        assertEquals("[BackFromJava(-600000), BackFromJava(-650000), SetAndroidLoop(-1), AndroidResumeAllWav(), BackFromJava(-550000)]", Engine.calls.toString());
        Engine.calls.clear();
        controller.pause().stop().destroy();
        assertTrue(Engine.calls.contains("AndroidUninit()"));
    }

    @Test
    public void renderLoopSwitchesOnlyOnARealChange() {
        launch();
        Engine.calls.clear();
        DGRenderer.ResumeRender();
        DGRenderer.PauseRender();
        DGRenderer.PauseRender();
        controller.pause();
        DGRenderer.ResumeRender();
        DGRenderer.ResumeRender();
        // The first ResumeRender and the second PauseRender change nothing; the controller's pause
        // adds its reports but no loop switch, since the loop is already paused; only the first
        // ResumeRender afterwards records -1.
        assertEquals("[SetAndroidLoop(4), BackFromJava(-500000), AndroidPauseAllWav(), SetAndroidLoop(-1)]", Engine.calls.toString());
    }

    @Test
    public void exitMovesTheTaskBackOrDestroys() {
        DGRenderer renderer = startEngine();
        renderer.Exit(false);
        idle();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        // Exit(false) moves the task to the back without uninit; only Exit(true) leads to
        // AndroidUninit.
        assertFalse(Engine.calls.contains("AndroidUninit()"));
        renderer.Exit(true);
        idle();
        assertTrue(Engine.calls.contains("AndroidUninit()"));
    }
}
