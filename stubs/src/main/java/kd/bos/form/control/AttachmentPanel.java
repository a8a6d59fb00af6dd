// Stand-in for the platform's AttachmentPanel (kd.bos), written from its callers in this module.
package kd.bos.form.control;

import java.util.*;

public class AttachmentPanel extends Control {
    private List<Map<String,Object>> attachmentData = new ArrayList<>();

    public List<Map<String,Object>> getAttachmentData() {
        return attachmentData;
    }
}
