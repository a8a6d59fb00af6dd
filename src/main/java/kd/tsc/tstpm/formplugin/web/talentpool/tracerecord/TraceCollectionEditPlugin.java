/*
 * Builds a container form that, when opened with custom parameters, embeds two child forms, a
 * trace record list and trace statistics, handing both the same parameters. The keys
 * "tracerecordlist" and "statistics" given to showParameter are the ones the list and statistics
 * plugins later look up in their parent's page cache to find each other.
 */
package kd.tsc.tstpm.formplugin.web.talentpool.tracerecord;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtHomeHelper;

public class TraceCollectionEditPlugin extends HRDataBaseEdit{

    private static final Log LOGGER = LogFactory.getLog(TraceCollectionEditPlugin.class);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        LOGGER.info("TraceCollectionEditPlugin.afterCreateNewData.Map:{}", SerializationUtils.toJsonString(customParams));
        // Seeds the switch state as "0", which Boolean.parseBoolean reads as false wherever it is
        // parsed.
        this.getPageCache().put("switchbtn", "0");
        // With no custom parameters no child is shown, since both children read the resume "id"
        // from these parameters.
        if(customParams.size() > 0){
            TalentPoolMgtHomeHelper talentPoolMgtHomeHelper = TalentPoolMgtHomeHelper.getInstance();
            //追踪记录
            talentPoolMgtHomeHelper.showParameter("tracerecordlist", OperationStatus.EDIT, "tstpm_tracerecordlist", customParams, this.getView());
            //追踪记录统计
            talentPoolMgtHomeHelper.showParameter("statistics", OperationStatus.EDIT, "tstpm_tracestatistics", customParams, this.getView());
        }
    }
}
