/*
 * Wraps the private htb_sp SharedPreferences file. putString uses apply, so it returns before the
 * disk write, and a read right afterwards already sees the new value.
 */
package obnerel.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The union SDK's own preferences file. */
public class SPUtils {
    private final SharedPreferences sp;

    public SPUtils(Context context) {
        sp = context.getSharedPreferences("htb_sp", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
