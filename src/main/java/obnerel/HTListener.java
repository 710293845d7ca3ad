/*
 * HTBHelper invokes it on the main looper, passing an empty map when a request fails.
 */
package obnerel;

import java.util.Map;

/** The answer of every union SDK call: the result's fields and whether it succeeded. */
public interface HTListener {
    void onFinish(Map<String, String> resultParams, boolean isSuccess);
}
