// Stand-in for the native engine DG's side of ActivityPlay: each native method is recorded in Engine.
package dg;

import eu.evrezo.acrobatgeckonewyork.ActivityPlay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(ActivityPlay.class)
public class ShadowActivityPlay extends ShadowActivity {
    @Implementation protected static void AndroidLButtonDown(float x, float y, int no) { Engine.record("AndroidLButtonDown", x, y, no); }
    @Implementation protected static void AndroidLButtonUp(float x, float y, int no) { Engine.record("AndroidLButtonUp", x, y, no); }
    @Implementation protected static void AndroidMove(float x, float y, int no) { Engine.record("AndroidMove", x, y, no); }
    @Implementation protected void AndroidSetPath(String data, String files) { Engine.record("AndroidSetPath", data, files); }
    @Implementation protected void AndroidAccelerometer(float x, float y, float z) { Engine.record("AndroidAccelerometer", x, y, z); }
    @Implementation protected void AndroidGameKeyDown(int key) { Engine.record("AndroidGameKeyDown", key); }
    @Implementation protected void AndroidGameKeyUp(int key) { Engine.record("AndroidGameKeyUp", key); }
    @Implementation protected void AndroidUninit() { Engine.record("AndroidUninit"); }
    @Implementation protected static void AndroidPauseAllWav() { Engine.record("AndroidPauseAllWav"); }
    @Implementation protected static void AndroidResumeAllWav() { Engine.record("AndroidResumeAllWav"); }
    @Implementation protected static void AndroidSavePhtFile(String fname, String text) { Engine.record("AndroidSavePhtFile", fname, text); }
    @Implementation protected static void AndroidSetGameUIMapFromFile(String fname, int numGameUI, int mapType) { Engine.record("AndroidSetGameUIMapFromFile", fname, numGameUI, mapType); }
    @Implementation protected static void BackFromJava(int num) { Engine.record("BackFromJava", num); }
}
