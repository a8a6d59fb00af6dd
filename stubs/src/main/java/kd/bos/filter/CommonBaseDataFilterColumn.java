// Stand-in for the platform's CommonBaseDataFilterColumn (kd.bos), written from its callers in this module.
package kd.bos.filter;

import java.util.*;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;

public class CommonBaseDataFilterColumn extends CommonFilterColumn {
    private LocaleString caption;
    private List<ComboItem> comboItems;
    private boolean entityField;
    private boolean multi;
    private String type;

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    /**
     * Shadowed in this stub: the inherited getComboItems ignores these items, unlike the platform.
     */
    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }

    public void setEntityField(boolean entityField) {
        this.entityField = entityField;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public void setType(String type) {
        this.type = type;
    }
}
