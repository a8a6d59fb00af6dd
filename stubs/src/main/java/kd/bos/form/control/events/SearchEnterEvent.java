// Stand-in for the platform's SearchEnterEvent (kd.bos): the text typed, also as one search field {value: [text]}.
package kd.bos.form.control.events;

import java.util.*;

public class SearchEnterEvent extends EventObject {
    private List<Map<String,Object>> searchFields = new ArrayList<>();
    private String text;

    public SearchEnterEvent(Object source, String text) {
        super(source);
        this.text = text;
        if (text != null && !text.isEmpty()) {
            Map<String, Object> field = new HashMap<>();
            field.put("value", Collections.singletonList(text));
            searchFields.add(field);
        }
    }

    public List<Map<String,Object>> getSearchFields() {
        return searchFields;
    }

    public String getText() {
        return text;
    }
}
