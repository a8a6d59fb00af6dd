// Stand-in for the platform's SessionManager (kd.bos), written from its callers in this module.
package kd.bos.session;

public class SessionManager {

    public static String getCSRFTokenValue(String arg0) {
        return null;
    }
}
