// Stand-in for the platform's Log (kd.bos), written from its callers in this module.
package kd.bos.logging;

import java.util.*;

public class Log {
    private final String name;

    public Log(String name) {
        this.name = name;
    }

    public void info(String format, Object... args) {
    }

    public void error(String format, Object... args) {
        System.err.println(name + ": " + format + " " + Arrays.toString(args));
    }

    public void error(String message, Throwable t) {
        System.err.println(name + ": " + message + " " + t);
    }
}
