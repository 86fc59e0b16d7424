/*
 * Part of the cloud stand-in (see CloudServer): the SMS gateway of the callavex API, which cannot be
 * had here. A text "sent" to a phone number lands in this inbox and on standard output.
 */
package standin.cloud;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CallavexSms {
    private static final Map<String, String> INBOX = new ConcurrentHashMap<>();

    private CallavexSms() {
    }

    static void send(String tel, String text) {
        INBOX.put(tel, text);
        System.out.println("SMS to " + tel + ": " + text);
    }

    /** The last text sent to the phone number, or null. */
    public static String lastTo(String tel) {
        return INBOX.get(tel);
    }
}
