// Stand-in for the platform's AttachmentPanel (kd.bos): the files attached to the page's record (bos_attachment rows
// of the form and record).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class AttachmentPanel extends Control {

    public List<Map<String,Object>> getAttachmentData() {
        List<Map<String, Object>> attachmentData = new ArrayList<>();
        QFilter filter = new QFilter("formid", "=", view.getEntityId())
            .and("interid", "=", ORM.toLong(view.getModel().getDataEntity().getPkValue()));
        for (DynamicObject file : ORM.load("bos_attachment", filter.toArray(), null, 0)) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("name", file.get("name"));
            data.put("url", file.get("url"));
            attachmentData.add(data);
        }
        return attachmentData;
    }
}
