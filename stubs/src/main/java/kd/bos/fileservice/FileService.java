// Stand-in for the platform's file server (kd.bos): keeps uploaded files in memory by path.
package kd.bos.fileservice;

import java.util.LinkedHashMap;
import java.util.Map;

public class FileService {
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private int seq;

    /** Stores a file and returns its path. */
    public synchronized String upload(String name, byte[] bytes) {
        String path = "/tstpm/" + ++seq + "/" + name;
        files.put(path, bytes);
        return path;
    }

    /** The bytes stored at a path (a full URL or a path), or null. */
    public synchronized byte[] read(String path) {
        int at = path == null ? -1 : path.indexOf("/tstpm/");
        return at < 0 ? null : files.get(path.substring(at));
    }

    /** Stores new bytes at a path that holds a file (a file replaced on the server). */
    public synchronized void replace(String path, byte[] bytes) {
        files.put(path.substring(path.indexOf("/tstpm/")), bytes);
    }

    public synchronized void delete(String path) {
        int at = path == null ? -1 : path.indexOf("/tstpm/");
        if (at >= 0) {
            files.remove(path.substring(at));
        }
    }
}
