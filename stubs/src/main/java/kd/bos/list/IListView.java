// Stand-in for the platform's IListView (kd.bos): a list page.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    Object getFocusRowPkId();

    ListSelectedRowCollection getSelectedRows();
}
