// Stand-in for the platform's LogFactory (kd.bos), written from its callers in this module.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log(type.getName());
    }
}
