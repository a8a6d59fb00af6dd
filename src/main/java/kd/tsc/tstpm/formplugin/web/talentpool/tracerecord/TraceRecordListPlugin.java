/*
 * Loads the trace records of one standard resume into an entry grid and, when the "switchbtn"
 * toggle is on, adds the records of resumes merged with it. The toggle state is kept as a string
 * in this view's page cache: propertyChanged writes it and invokes refresh, and packageData reads
 * it back on the next load. Each load also refreshes the sibling statistics form, found through
 * the page id its parent caches under "statistics". The form therefore needs a parent that holds
 * that key.
 */
package kd.tsc.tstpm.formplugin.web.talentpool.tracerecord;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtHomeHelper;
import kd.tsc.tstpm.business.domain.tracerecord.service.TraceRecordHelper;

import org.apache.commons.lang.StringUtils;

public class TraceRecordListPlugin extends HRDynamicFormBasePlugin {

    private static final Log LOGGER = LogFactory.getLog(TraceRecordListPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        LOGGER.info("TraceRecordListPlugin.afterCreateNewData.Map:{}", SerializationUtils.toJsonString(customParams));
        if (customParams.size() > 0) {
            packageData(customParams);
        }
    }

    @SuppressWarnings("unchecked")
    private void packageData(Map<String, Object> customParams) {
        // Same precondition as the other plugins: "id" must be present and numeric.
        long stdrsmId = Long.parseLong(customParams.get("id").toString());
        List<DynamicObject> list = TraceRecordHelper.queryTraceRecordByStdrsmId(stdrsmId);


        // Defaults to off; only a non-empty cached value changes it, and that value is mirrored
        // into the model so the toggle shows the cached state. parseBoolean yields true only for
        // "true" (any case), so "0" means off.
        Boolean switchbtn = false;
        String switchbtnStr = this.getPageCache().get("switchbtn");
        if(StringUtils.isNotEmpty(switchbtnStr)){
            switchbtn = Boolean.parseBoolean(switchbtnStr);
            this.getModel().setValue("switchbtn", switchbtn);
        }

        IFormView view = this.getView();
        // Resolves the statistics child by the page id cached in the parent under "statistics";
        // getView is handed whatever that cache holds.
        IFormView statisticsView = view.getView(view.getParentView().getPageCache().get("statistics"));
        //刷新追踪记录统计
        statisticsView.invokeOperation("refresh");
        //发送统计视图的指令，使统计表单收到刷新
        this.getView().sendFormAction(statisticsView);


        // Appended merged-resume records each get "mid" set to true, which sets them apart from
        // the resume's own records in the same list.
        if (switchbtn) {
            //获取合并的标准简历ID
            List<Long> mergeStdIds = StandardResumeDataHelper.getMergeStdIds(Collections.singletonList(stdrsmId));

            String selectProperties = TraceRecordHelper.getSelectProperties();
            // Only the merged ids are filtered on; the first argument is passed as null.
            QFilter qFilter = TraceRecordHelper.getQFilterByStdrsmId(null, mergeStdIds);

            List<DynamicObject> query = TraceRecordHelper.queryTraceRecord(selectProperties, qFilter, null);

            for (DynamicObject dynamicObject : query) {
                dynamicObject.set("mid", true);
            }

            list.addAll(query);
        }
        // Own and merged records are sorted together before being written, so the grid shows one
        // ordered list.
        TalentPoolMgtHomeHelper.sortDynamicObject(list);
        TalentPoolMgtHomeHelper.setTraceRecordEntryEntity(this.getModel(), list);

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldName = e.getProperty().getName();
        if (StringUtils.equals("switchbtn", fieldName)) {
            // Takes the first change's new value; a null would be cached as "null", which later
            // parses as false.
            Boolean newValue = (Boolean)e.getChangeSet()[0].getNewValue();
            this.getPageCache().put("switchbtn", String.valueOf(newValue));
            this.getView().invokeOperation("refresh");
        }
    }

}
