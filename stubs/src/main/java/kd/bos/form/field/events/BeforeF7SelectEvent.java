// Stand-in for the platform's BeforeF7SelectEvent (kd.bos), written from its callers in this module.
package kd.bos.form.field.events;

import java.util.*;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent extends EventObject {
    private FormShowParameter formShowParameter;
    private IDataEntityProperty property;

    public BeforeF7SelectEvent(Object source, FormShowParameter formShowParameter, IDataEntityProperty property) {
        super(source);
        this.formShowParameter = formShowParameter;
        this.property = property;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }
}
