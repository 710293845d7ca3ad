/*
 * Holds the application as a plain Context, assigned together with HTSession.application.
 */
package obnerel.core.init;

import android.content.Context;

public class KyzhLib {
    /** The application, set by the base channel's appInit. */
    public static Context context;
}
