// Stand-in for the platform's SearchEnterEvent (kd.bos), written from its callers in this module.
package kd.bos.form.control.events;

import java.util.*;

public class SearchEnterEvent extends EventObject {
    private List<Map<String,Object>> searchFields = new ArrayList<>();
    private String text;

    public SearchEnterEvent(Object source, String text) {
        super(source);
        this.text = text;
    }

    public List<Map<String,Object>> getSearchFields() {
        return searchFields;
    }

    public String getText() {
        return text;
    }
}
