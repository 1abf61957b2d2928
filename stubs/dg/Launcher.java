// Stand-in for the device and Android starting the game: it launches ActivityPlay in Robolectric,
// the Android host here, does the host's part (a device with OpenGL ES 2.0 and an accelerometer,
// the player answering the consent dialog, the GL thread calling the renderer) and prints what the
// engine stand-in received. Tests start the game through the same steps.
package dg;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;

import eu.evrezo.acrobatgeckonewyork.ActivityPlay;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() {
        setUpDevice();
        ActivityPlay activity = Robolectric.buildActivity(ActivityPlay.class).setup().get();
        answerConsent(AlertDialog.BUTTON_POSITIVE);
        waitForUnpack(activity);
        drawFrames(activity, 1280, 720, 3);

        System.out.println("The engine received:");
        for (String call : Engine.calls) System.out.println("  " + call);
        System.out.println("Unpacked data:");
        printFiles(new File(activity.pathToDatas), "  ");
        System.out.println("Splash showing: " + (activity.findViewById(eu.evrezo.acrobatgeckonewyork.R.id.splashscreen).getVisibility() == View.VISIBLE));
        System.out.println("Progress bar showing: " + (activity.findViewById(eu.evrezo.acrobatgeckonewyork.R.id.progressRound).getVisibility() == View.VISIBLE));
    }

    /** The device: OpenGL ES 2.0 and an accelerometer. */
    public static void setUpDevice() {
        Context context = RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** The player presses a button of the consent dialog, if it shows. */
    public static void answerConsent(int button) {
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Clicks in code; with no dialog showing, the step is skipped.
        if (dialog != null && dialog.isShowing()) dialog.getButton(button).performClick();
        idle();
    }

    /** Runs what the main looper has due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The data unpack ends with the GL view added to mainLayout. */
    public static boolean waitForUnpack(ActivityPlay activity) {
        View glView = ActivityPlay.mGLView;
        return waitFor(() -> glView.getParent() == activity.m_Layout);
    }

    /** What the GL thread does: a new surface of the given size, then frames. */
    public static void drawFrames(ActivityPlay activity, int width, int height, int frames) {
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(activity, "m_Renderer");
        // Passes null for the GL10 and EGLConfig that a real GL thread supplies.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
        // Runs on the test thread, not a separate GL thread, and stops after the given count.
        for (int i = 0; i < frames; i++) renderer.onDrawFrame(null);
        idle();
    }

    private static void printFiles(File file, String indent) {
        System.out.println(indent + file.getName() + (file.isDirectory() ? "/" : " (" + file.length() + " bytes)"));
        File[] children = file.listFiles();
        if (children != null) for (File child : children) printFiles(child, indent + "  ");
    }
}
