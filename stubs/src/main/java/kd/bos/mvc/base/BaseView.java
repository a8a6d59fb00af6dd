// Stand-in for the platform's BaseView (kd.bos): the page of a form or bill; a list page is another kind of view.
package kd.bos.mvc.base;

import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;

public class BaseView extends AbstractFormView {
    protected BaseView(FormShowParameter parameter, MainEntityType meta, AbstractFormView parent) {
        super(parameter, meta, parent);
    }
}
