// Replacement for the recruiting base-data module's RsmExpCheckPerm (kd.tsc.tsrbd, a sibling module): an experience
// may be viewed without the entity's own permission when the resume is seen inside an application file.
package kd.tsc.tsrbd.business.domain.perm.offerapprove;

import kd.bos.form.IFormView;

public class RsmExpCheckPerm {

    public boolean skipCheckPerm(IFormView listView, long userId) {
        for (IFormView view = listView; view != null; view = view.getParentView()) {
            if (view.getEntityId().startsWith("tssrm_appfile_view")) {
                return true;
            }
        }
        return false;
    }
}
