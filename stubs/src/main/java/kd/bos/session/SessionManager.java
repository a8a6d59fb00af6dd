// Stand-in for the platform's SessionManager (kd.bos): the CSRF token of a session.
package kd.bos.session;

import java.util.UUID;

public class SessionManager {

    public static String getCSRFTokenValue(String sessionId) {
        return UUID.nameUUIDFromBytes(String.valueOf(sessionId).getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString();
    }
}
