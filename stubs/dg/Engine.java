// Stand-in for the native engine library DG, which is not in the repository: the shadows beside
// this file receive every native call of ActivityPlay and DGRenderer and record it here, and the
// engine does nothing else. Tests and the launcher read the record; a test clears it itself.
package dg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Engine {
    /** Each call as "Name(arg, arg)", in the order the engine received them. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) call.append(i > 0 ? ", " : "").append(args[i]);
        calls.add(call.append(')').toString());
    }
}
