/*
 * Lists, for the candidate whose id is passed as a custom parameter, the talent pool retention
 * records, showing pool name, retaining person and retention time. `afterCreateNewData` queries
 * the records, rebuilds the entry with one row per record, and `setResInfoEntity` fills row i from
 * record i.
 */
package kd.tsc.tstpm.formplugin.web.talentpool;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentListServiceHelper;

/**
 * @Description 人才盘点-保留关系表单插件类
 */
public class ShowReservecordListPlugin extends HRDynamicFormBasePlugin {

    private static final String KEY_ENTRY_ENTITY = "entryentity";
    private static final String KEY_RESERVETIME = "reservetime";
    private static final String KEY_TALENTPOOLNAME = "talentpoolname";
    private static final String KEY_RESERVEPER = "reserveper";

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // With no custom parameters, the entry is left as created.
        if (customParams.size() == 0) {
            return;
        }
        //取候选人id
        Object stdIdObj = this.getView().getFormShowParameter().getCustomParam("id");
        //用候选人id查出人才库保留关系表有的人才库
        Long stdId = stdIdObj == null ? null : Long.parseLong(stdIdObj.toString());
        // `stdId` is null when no `id` parameter was passed.
        DynamicObject[] resDynObj = TalentListServiceHelper.getInstance().getReserveReListInfo(stdId);
        // If no records are found, the existing entry rows are kept and not cleared.
        if (resDynObj.length == 0) {
            return;
        }
        // Clearing first and then creating exactly `length` rows keeps row indexes aligned with
        // record indexes.
        getModel().deleteEntryData(KEY_ENTRY_ENTITY);
        //需要修改行数，多余就删除少的就新增
        getModel().batchCreateNewEntryRow(KEY_ENTRY_ENTITY, resDynObj.length);
        //设置录入的数据
        setResInfoEntity(resDynObj);
    }

    /**
     *设置候选人滞留相关信息
     * @param resDynObj 查询出的人才库和候选人滞留数据
     */
    private void setResInfoEntity(DynamicObject[] resDynObj) {
        for (int i = 0,resDynObjLength = resDynObj.length; i < resDynObjLength; i++) {
            // Only display fields are copied; no candidate or pool ids are stored in the rows.
            getModel().setValue(KEY_TALENTPOOLNAME, resDynObj[i].get("talentpool.name"),i);
            getModel().setValue(KEY_RESERVEPER, resDynObj[i].get(KEY_RESERVEPER),i);
            getModel().setValue(KEY_RESERVETIME, resDynObj[i].get(KEY_RESERVETIME),i);
        }
    }
}
