/*
 * Shows a blacklist entry as read-only detail: the form is forced into view status before opening,
 * then the entry for the standard resume ID in custom parameter "stdrsm.id" is loaded, and its
 * reason and modifier name are copied into the model.
 */
package kd.tsc.tstpm.formplugin.web.rsm.sr;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tstpm.business.domain.stdrsm.helper.BlacklistDataHelper;

public class BlacklistDetailPlugin extends AbstractFormPlugin {

    @Override
    public void preOpenForm(PreOpenFormEventArgs ee){
        ee.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }

    @Override
    public void beforeBindData(EventObject ee){
        Long stdrsmId = (Long) getView().getFormShowParameter().getCustomParam( "stdrsm.id");
        // 读取黑名单
        DynamicObject obj = BlacklistDataHelper.loadSingle(stdrsmId);
        if (obj != null) {
            getModel().setValue("reason",obj.get("blareason"));
            getModel().setValue("lastmod",obj.getDynamicObject("modifier").getString("name"));
        }
    }
}
