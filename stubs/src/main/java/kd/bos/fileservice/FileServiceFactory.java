// Stand-in for the platform's FileServiceFactory (kd.bos), written from its callers in this module.
package kd.bos.fileservice;

public class FileServiceFactory {

    public static FileService getAttachmentFileService() {
        return null;
    }
}
