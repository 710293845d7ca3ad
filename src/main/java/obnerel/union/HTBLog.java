/*
 * Shows a toast through HTSession.application, so appInit must have run first.
 */
package obnerel.union;

import android.widget.Toast;

import obnerel.HTSession;

public class HTBLog {
    public static void toast(String text, int duration) {
        Toast.makeText(HTSession.application, text, duration).show();
    }
}
