/*
 * Part of the cloud stand-in (see CloudServer): the paths com.callavex.http calls.
 */
package standin.cloud;

final class CallavexApi {
    private CallavexApi() {
    }

    static void register(CloudServer server) {
    }
}
