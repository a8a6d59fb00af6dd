// Replacement for the recruiting base data's HeaderService (kd.tsc.tsrbd, a sibling module): what the resume
// header card (tstpm_head_template) shows and does for one kind of page.
package kd.tsc.tsrbd.business.domain.headtemplate;

import java.io.Serializable;
import java.util.Collection;

import kd.bos.form.IFormView;

public interface HeaderService extends Serializable {

    Collection<String> getClickListeners();

    Collection<String> getHideItemList(IFormView view);

    void initData(IFormView view);

    void click(IFormView view, String key);

    void savePhoto(Long id, String url);
}
