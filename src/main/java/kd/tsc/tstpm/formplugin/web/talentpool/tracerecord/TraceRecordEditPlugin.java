/*
 * Fills a new trace record from the standard resume whose id arrives in the form's custom
 * parameters, stamping the current user as tracker. After a save it returns Boolean.TRUE to the
 * parent view only if the operation succeeded, so the opener can react to a completed save.
 */
package kd.tsc.tstpm.formplugin.web.talentpool.tracerecord;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmServiceHelper;

public class TraceRecordEditPlugin extends HRDataBaseEdit {

    private static final Log LOGGER = LogFactory.getLog(TraceRecordEditPlugin.class);

    @SuppressWarnings("unchecked")
    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        LOGGER.info("TraceRecordEditPlugin.afterCreateNewData.Map:{}", SerializationUtils.toJsonString(customParams));
        if (customParams.size() > 0) {
            // The "id" parameter must exist and parse as a long: a missing key throws
            // NullPointerException and non-numeric text throws NumberFormatException.
            long stdrsmId = Long.parseLong(customParams.get("id").toString());
            DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(stdrsmId);
            this.getModel().setValue("stdrsm", stdRsmDy);
            // Assumes the id resolved to a resume, because stdRsmDy is read directly to copy its
            // "mid" value into the new record.
            this.getModel().setValue("mid", stdRsmDy.get("mid"));
            // The logged-in user from the request context becomes the tracking person.
            this.getModel().setValue("trackper", Long.valueOf(TSCRequestContext.getUserId()));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        final String operateKey = e.getOperateKey();
        if (HRStringUtils.equals(operateKey, "save")) {
            final OperationResult opResult = e.getOperationResult();
            // A null or failed result returns nothing to the parent, so it is told only about
            // saves that went through.
            if (opResult != null && opResult.isSuccess()) {
                this.getView().returnDataToParent(Boolean.TRUE);
            }
        }
    }

}
