// Stand-in for the platform's FlexPanelAp (kd.bos), written from its callers in this module.
package kd.bos.metadata.form.container;

import java.util.*;

public class FlexPanelAp {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new HashMap<>();
        control.put("type", "flexpanelap");
        control.put("key", key);
        control.put("items", new ArrayList<Map<String, Object>>());
        return control;
    }
}
