/*
 * Checks how ActivityPlay passes touch, keys and the accelerometer on to the engine, reading the
 * result from Engine.calls. The touch helper builds multi-pointer MotionEvents whose pointer ids
 * differ from their indexes, so the record shows which of the two the activity sends. The
 * accelerometer tests feed 1 g, 2 g and 4 g on the three axes and trace how each display rotation
 * swaps and negates them. The last test checks that the engine can add and remove the sensor
 * listener.
 */
package eu.evrezo.acrobatgeckonewyork;

import static dg.Launcher.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import dg.Engine;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;

/** Touch, the back key and the accelerometer. */
public class InputTest extends GameTestBase {
    /**
     * Takes x and y pairs, one pair per pointer; an odd final value is dropped by the halving.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids start at 5, so pointer index 0 has id 5 and index 1 has id 6, and the record
            // shows the id, not the index.
            properties[i].id = i + 5;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The zeros and ones are the down time, event time, meta state, button state, x and y
        // precision, device, edge flags, source and flags.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesReachTheEngineWithEachPointer() {
        launch();
        Engine.calls.clear();
        // The index of the pointer that goes down or up, here 1, sits in the action's index bits.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        for (MotionEvent event : Arrays.asList(
                touch(MotionEvent.ACTION_DOWN, 10, 20),
                touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, 20, 30, 40),
                touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41),
                touch(MotionEvent.ACTION_POINTER_UP | second, 11, 21, 31, 41),
                touch(MotionEvent.ACTION_UP, 11, 21),
                touch(MotionEvent.ACTION_CANCEL, 12, 22)))
            assertTrue(ActivityPlay.mGLView.dispatchTouchEvent(event));
        // A POINTER_DOWN or POINTER_UP reports only the pointer at the action's index, id 6 here;
        // MOVE reports every pointer; UP and even CANCEL report a button up for the last pointer,
        // id 5.
        assertEquals("[AndroidLButtonDown(10.0, 20.0, 5), AndroidLButtonDown(30.0, 40.0, 6),"
                + " AndroidMove(11.0, 21.0, 5), AndroidMove(31.0, 41.0, 6), AndroidLButtonUp(31.0, 41.0, 6),"
                + " AndroidLButtonUp(11.0, 21.0, 5), AndroidLButtonUp(12.0, 22.0, 5)]", Engine.calls.toString());
    }

    @Test
    public void backKeyGoesToTheEngineAndOtherKeysToTheActivity() {
        launch();
        Engine.calls.clear();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Down and up of the back key reach the engine as key 20, and the activity is not closed
        // by it.
        assertEquals("[AndroidGameKeyDown(20), AndroidGameKeyUp(20)]", Engine.calls.toString());
        assertFalse(activity.isFinishing());

        Engine.calls.clear();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // Keys other than back send nothing to the engine.
        assertTrue(Engine.calls.isEmpty());
    }

    private ShadowSensorManager sensors() {
        return shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
    }

    private SensorEvent gravity() {
        Sensor accelerometer = ((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The values are 1, 2 and 4 times 9.81, so after division by 9.81 they read as whole
        // numbers of g.
        return SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {9.81f, 2 * 9.81f, 4 * 9.81f}).build();
    }

    @Test
    public void accelerometerReachesTheEngineInG() {
        launch();
        Engine.calls.clear();
        sensors().sendSensorEventToListeners(gravity());
        // At the default rotation, x and z are negated and y is kept: 1, 2, 4 becomes -1, 2, -4.
        assertEquals("[AndroidAccelerometer(-1.0, 2.0, -4.0)]", Engine.calls.toString());
    }

    @Test
    public void accelerometerAxesFollowTheDisplayRotation() {
        launch();
        // The 7 is no Surface rotation, so it shows what the activity does with a value it does
        // not expect.
        int[] rotations = {Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270, 7};
        Engine.calls.clear();
        for (int rotation : rotations) {
            // DeviceOrient is set and onSensorChanged called directly, so the sensor manager plays
            // no part in this test.
            activity.DeviceOrient = rotation;
            activity.onSensorChanged(gravity());
        }
        // Traced from 1, 2, 4: at 90 degrees x is the y reading and y is the x reading (2, 1, -4);
        // 180 gives 1, -2, -4; 270 gives -2, -1, -4; the unknown value 7 sends the raw readings,
        // 1, 2, 4, with no sign changed.
        assertEquals("[AndroidAccelerometer(-1.0, 2.0, -4.0), AndroidAccelerometer(2.0, 1.0, -4.0),"
                + " AndroidAccelerometer(1.0, -2.0, -4.0), AndroidAccelerometer(-2.0, -1.0, -4.0),"
                + " AndroidAccelerometer(1.0, 2.0, 4.0)]", Engine.calls.toString());
    }

    @Test
    public void engineTurnsTheAccelerometerOffAndOn() {
        DGRenderer renderer = startEngine();
        // The listener is already registered once the engine has started, before any call to
        // UseAccelerometer.
        assertTrue(sensors().hasListener(activity));
        renderer.UseAccelerometer(false);
        idle();
        assertFalse(sensors().hasListener(activity));
        renderer.UseAccelerometer(true);
        idle();
        assertTrue(sensors().hasListener(activity));
    }
}
