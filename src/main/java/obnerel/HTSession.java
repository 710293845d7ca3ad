/*
 * Static state set once by appInit and read by HTBLog; HTBHelper's threads use the handler to
 * deliver answers on the main looper.
 */
package obnerel;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/** What the union SDK shares between its parts. */
public class HTSession {
    /** Set by the base channel's appInit. */
    public static Application application;
    public static final Handler handler = new Handler(Looper.getMainLooper());
}
