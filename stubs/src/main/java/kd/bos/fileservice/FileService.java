// Stand-in for the platform's FileService (kd.bos), written from its callers in this module.
package kd.bos.fileservice;

public class FileService {

    public void delete(String arg0) {
    }
}
