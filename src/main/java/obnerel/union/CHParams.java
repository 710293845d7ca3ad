/*
 * Loads htb_channel.properties from the classpath on the first getParams call and serves every key
 * from that cache. A missing file leaves the set empty, so every key gives null.
 */
package obnerel.union;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** The channel settings, from htb_channel.properties beside the code. */
public class CHParams {
    private static Properties params;

    public static synchronized String getParams(String key) {
        if (params == null) {
            params = new Properties();
            try (InputStream in = CHParams.class.getClassLoader().getResourceAsStream("htb_channel.properties")) {
                if (in != null) {
                    params.load(in);
                }
            } catch (IOException e) {
                // params was already assigned above, so after a read failure later calls return
                // from the unloaded set instead of retrying.
                throw new IllegalStateException(e);
            }
        }
        return params.getProperty(key);
    }
}
