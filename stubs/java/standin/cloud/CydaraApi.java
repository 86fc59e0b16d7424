/*
 * Part of the cloud stand-in (see CloudServer): the paths com.cydara.http calls.
 */
package standin.cloud;

final class CydaraApi {
    private CydaraApi() {
    }

    static void register(CloudServer server) {
    }
}
