/*
 * Checks the launch path: the game data is unpacked once into a DATAS folder, the GL view is
 * added, and the engine gets its paths. It then checks what the first frames do: the surface size
 * first, then a single init, then one loop call per frame, with the splash and progress views
 * hidden. The tests also cover surfaces of zero size, init values on a French locale with a user
 * name set, and the cap of about 30 frames per second.
 */
package eu.evrezo.acrobatgeckonewyork;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;

import dg.Engine;
import dg.Launcher;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Launch, then the engine's start and frames. */
public class LaunchTest extends GameTestBase {
    @Test
    public void launchUnpacksDataAndAddsTheGlView() throws Exception {
        launch();
        File datas = new File(activity.pathToDatas, "DATAS");
        assertTrue(new File(datas, "placeholder.txt").isFile());
        // The files dir's full path is nested inside DATAS, so the path is built by joining
        // strings rather than with new File(parent, child).
        File appInfo = new File(datas.getPath() + File.separator + activity.getFilesDir() + File.separator + "AppInfo.bin");
        assertArrayEquals(new byte[] {16}, Files.readAllBytes(appInfo.toPath()));
        // Index 0 puts the GL view beneath every other child of the layout.
        assertEquals(0, activity.m_Layout.indexOfChild(ActivityPlay.mGLView));
        // Both paths reach the engine with a trailing separator.
        assertTrue(Engine.calls.contains("AndroidSetPath(" + datas + File.separator + ", " + activity.getFilesDir() + File.separator + ")"));
        // The splash and progress views stay visible until a frame is drawn.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashscreen).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressRound).getVisibility());
    }

    @Test
    public void secondLaunchSkipsTheUnpack() throws Exception {
        launch();
        File placeholder = new File(activity.pathToDatas, "DATAS" + File.separator + "placeholder.txt");
        // The unpacked file is overwritten; if the second launch unpacked again, the text "kept"
        // would be lost.
        Files.write(placeholder.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        newProcess();
        launch();
        assertEquals("kept", new String(Files.readAllBytes(placeholder.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void engineStartsOnceAndDrawsFrames() {
        launch();
        Engine.calls.clear();
        Launcher.drawFrames(activity, 1024, 768, 2);
        // The surface size comes first, then one init, then one loop call for each of the 2
        // frames.
        assertEquals("[AndroidOnSurfaceChanged(1024, 768), AndroidInit(1024, 768, U, S, UserName), AndroidLoop(), AndroidLoop()]", Engine.calls.toString());
        assertEquals(View.GONE, activity.findViewById(R.id.splashscreen).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressRound).getVisibility());

        Engine.calls.clear();
        Launcher.drawFrames(activity, 800, 600, 0);
        // A later size change with no frames reloads the textures and passes the new size, but
        // init does not run again.
        assertEquals("[AndroidReLoadAllTextures(), AndroidOnSurfaceChanged(800, 600)]", Engine.calls.toString());
    }

    @Test
    public void zeroSizedSurfaceIsIgnored() {
        launch();
        Engine.calls.clear();
        // A width or height of 0 records nothing and leaves the splash showing.
        Launcher.drawFrames(activity, 0, 768, 0);
        Launcher.drawFrames(activity, 1024, 0, 0);
        assertTrue(Engine.calls.isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashscreen).getVisibility());
    }

    @Test
    @Config(qualifiers = "fr")
    public void initTakesTheUserNameAndFallsBackToZeroCountry() {
        launch();
        Settings.System.putString(activity.getContentResolver(), "name", "Ann");
        Launcher.drawFrames(activity, 1024, 768, 0);
        // The name is read from Settings.System's "name" entry, set here after the launch and
        // before the first frame.
        assertTrue(Engine.calls.toString(), Engine.calls.contains("AndroidInit(1024, 768, 0, 0, Ann)"));
    }

    @Test
    public void framesAreCappedNearThirtyPerSecond() {
        startEngine();
        long start = System.currentTimeMillis();
        Launcher.drawFrames(activity, 1024, 768, 4);
        // The frames after the first each wait out the rest of 33 ms.
        assertTrue(System.currentTimeMillis() - start >= 3 * 30);
    }
}
