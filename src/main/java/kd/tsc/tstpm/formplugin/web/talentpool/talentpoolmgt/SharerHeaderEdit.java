/*
 * Fills a sharer list from the "sharers" JSON cache held by its parent view, passing no view to
 * TalentSharHelper.setSharerMessage, unlike SharerHeader, which passes its own. Clicks on
 * "deleteap" go to the same helper's deleteUser with the parent view, so deletion works against
 * the view that holds the cached list.
 */
package kd.tsc.tstpm.formplugin.web.talentpool.talentpoolmgt;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentSharHelper;
import kd.tsc.tstpm.common.talentpool.UserDto;

public class SharerHeaderEdit extends AbstractListPlugin {

    private final TalentSharHelper talentSharHelper = TalentSharHelper.getInstance();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("deleteap");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        final String key = source.getKey();
        if (HRStringUtils.equals("deleteap", key)) {
            talentSharHelper.deleteUser(this, this.getView().getParentView(), this.getModel());
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        IFormView mainView = this.getView().getParentView();
        List<UserDto> sharerList = TalentPoolMgtHelper.getUsers(mainView, UserDto.class, "sharers");
        talentSharHelper.setSharerMessage(sharerList, this.getModel(), null);
    }
}
