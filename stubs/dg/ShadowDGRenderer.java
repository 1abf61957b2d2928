// Stand-in for the native engine DG's side of DGRenderer: each native method is recorded in Engine.
package dg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "eu.evrezo.acrobatgeckonewyork.DGRenderer")
public class ShadowDGRenderer {
    @Implementation protected void AndroidReLoadAllTextures() { Engine.record("AndroidReLoadAllTextures"); }
    @Implementation protected void AndroidLoop() { Engine.record("AndroidLoop"); }
    @Implementation protected void AndroidInit(int width, int height, char lang1, char lang2, String name) { Engine.record("AndroidInit", width, height, lang1, lang2, name); }
    @Implementation protected void AndroidOnSurfaceChanged(int width, int height) { Engine.record("AndroidOnSurfaceChanged", width, height); }
    @Implementation protected static void AndroidSendStrToGameUI(String msg, int numGameUI) { Engine.record("AndroidSendStrToGameUI", msg, numGameUI); }
    /**
     * Records under the same name as ActivityPlay's BackFromJava, so the record alone does not
     * show which class was called.
     */
    @Implementation protected static void BackFromJava(int returnCode) { Engine.record("BackFromJava", returnCode); }
    @Implementation protected static void SetAndroidLoop(int loopMode) { Engine.record("SetAndroidLoop", loopMode); }
}
