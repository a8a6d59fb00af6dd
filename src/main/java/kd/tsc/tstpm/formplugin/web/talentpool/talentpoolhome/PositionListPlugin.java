/*
 * Shows positions in the "entryentity" grid. When a new form is created, it loads every position
 * by passing null search fields. When the search bar is submitted, it loads only the positions
 * matching the search fields. Both paths clear the grid, stop early on an empty result,
 * batch-create one row per position, and call setPositionEntity. setPositionEntity copies values
 * by row index and flattens referenced objects into display strings. Status codes become localized
 * text through transStatus, and multi-valued references are joined with ", ".
 */
package kd.tsc.tstpm.formplugin.web.talentpool.talentpoolhome;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentListFunService;

/**
 * @Description 职位列表
 */
public class PositionListPlugin extends HRDynamicFormBasePlugin implements SearchEnterListener {
    /**
     * 查询栏控件标识
     */
    private static final String SEARCHAP = "searchap";
    /**
     * 招聘中
     */
    private static final String POSITION_STATUS_OPEN = "A";
    /**
     * 草稿
     */
    private static final String POSITION_STATUS_DRAFT = "B";
    /**
     * 暂停
     */
    private static final String POSITION_STATUS_STOP = "C";
    /**
     * 已关闭
     */
    private static final String POSITION_STATUS_CLOSE = "D";
    /**
     * 未生效
     */
    private static final String POSITION_STATUS_INVALID = "E";
    /**
     * 审批中
     */
    private static final String POSITION_STATUS_AUDITING = "F";
    /**
     * 所属部门
     */
    private static final String POSITION_ADMINORG = "adminorg";
    /**
     * 职位类别
     */
    private static final String RECRUIT_CATEGORY = "reccategory";
    /**
     * 工作地点
     */
    private static final String WORK_ADDR = "workaddr";
    /**
     * 城市名称
     */
    private static final String CITY_NAME = "city.name";
    /**
     * 招聘人数
     */
    private static final String POSITION_RECRUIT_NUM = "recruitnum";
    /**
     * 岗位状态
     */
    private static final String POSITION_STATUS = "positionstatus";

    /**
     * Key of a multi-valued field. For each entry, the "name" of its "fbasedataid" reference is
     * joined for display.
     */
    private static final String POSITION_PRINCIPLE = "posprin";

    @Override
    public void registerListener(EventObject event) {

        // Subscribes to the search bar so that pressing enter calls search with the entered field
        // conditions.
        final Search search = this.getControl(SEARCHAP);
        search.addEnterListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject event) {
        // 查询职位数据
        DynamicObject[] resDynObj = TalentListFunService.getPositionDts(null);
        // The grid is cleared after querying but before the empty check, so no result leaves the
        // grid empty.
        this.getModel().deleteEntryData("entryentity");
        if (resDynObj.length == 0) {
            return;
        }
        // One row is created per position, so index i in setPositionEntity matches array element
        // i.
        this.getModel().batchCreateNewEntryRow("entryentity", resDynObj.length);
        //查询结果赋值展示
        this.setPositionEntity(resDynObj);
    }

    @Override
    public void search(SearchEnterEvent event) {

        // The search fields from the event are passed unchanged as the filter for getPositionDts.
        List<Map<String, Object>> searchFieldsList = event.getSearchFields();
        this.searchEnter(searchFieldsList);
    }

    private void searchEnter(List<Map<String, Object>> searchFieldsList) {

        // The grid is cleared here before the query runs, unlike afterCreateNewData, which queries
        // first. Both orders leave the grid empty when nothing matches.
        this.getModel().deleteEntryData("entryentity");
        // 查询职位数据
        final DynamicObject[] resDynObj = TalentListFunService.getPositionDts(searchFieldsList);

        if (resDynObj.length == 0) {
            return;
        }
        this.getModel().batchCreateNewEntryRow("entryentity", resDynObj.length);
        // 查询结果赋值展示
        this.setPositionEntity(resDynObj);
    }

    private void setPositionEntity(DynamicObject[] resDynObj) {

        int resDynObjLength = resDynObj.length;
        // Relies on the rows already existing: row i must have been created by
        // batchCreateNewEntryRow before its values are set.
        for (int i = 0; i < resDynObjLength; i++) {

            this.getModel().setValue("number", resDynObj[i].getString("number"), i);
            this.getModel().setValue("name", resDynObj[i].getString("name"), i);
            // A missing department or category reference is shown as an empty string instead of
            // failing.
            this.getModel().setValue(POSITION_ADMINORG, getDynamicValue(resDynObj[i], POSITION_ADMINORG, "name"), i);
            this.getModel().setValue(RECRUIT_CATEGORY, getDynamicValue(resDynObj[i], RECRUIT_CATEGORY, "name"), i);
            // Each work-address entry points through "fbasedataid" to a record whose "city.name"
            // is read. Addresses in cities A and B display as "A, B".
            this.getModel().setValue(WORK_ADDR, getDynamicCollectionValue(resDynObj[i], WORK_ADDR, "fbasedataid", CITY_NAME), i);
            this.getModel().setValue(POSITION_RECRUIT_NUM, resDynObj[i].getInt(POSITION_RECRUIT_NUM), i);
            // A status of "C" is shown as the localized "已暂停".
            this.getModel().setValue(POSITION_STATUS, this.transStatus(resDynObj[i].getString(POSITION_STATUS)), i);
            this.getModel().setValue(POSITION_PRINCIPLE, getDynamicCollectionValue(resDynObj[i], POSITION_PRINCIPLE, "fbasedataid", "name"), i);
            this.getModel().setValue("creator", this.getDynamicValue(resDynObj[i], "creator", "name"), i);
            // Only the first ten characters of the creation time's string form are shown.
            this.getModel().setValue("createtime", resDynObj[i].getString("createtime").substring(0, 10), i);
        }
    }

    /**
     * 职位状态编码转换为显示文本
     */
    private String transStatus(String status) {

        // Codes outside A to F fall through to default, so they display as an empty string.
        String reStatus = "";
        switch (status) {
            case POSITION_STATUS_OPEN:
                reStatus = ResManager.loadKDString("招聘中", "PositionList_0", "tsc-tstpm-formplugin");
                break;
            case POSITION_STATUS_DRAFT:
                reStatus = ResManager.loadKDString("草稿", "PositionList_1", "tsc-tstpm-formplugin");
                break;
            case POSITION_STATUS_STOP:
                reStatus = ResManager.loadKDString("已暂停", "PositionList_2", "tsc-tstpm-formplugin");
                break;
            case POSITION_STATUS_CLOSE:
                reStatus = ResManager.loadKDString("已关闭", "PositionList_3", "tsc-tstpm-formplugin");
                break;
            case POSITION_STATUS_INVALID:
                reStatus = ResManager.loadKDString("未生效", "PositionList_4", "tsc-tstpm-formplugin");
                break;
            case POSITION_STATUS_AUDITING:
                reStatus = ResManager.loadKDString("审批中", "PositionList_5", "tsc-tstpm-formplugin");
                break;
            default:
                break;
        }
        return reStatus;
    }

    /**
     * Returns the property str of the object referenced by field dyStr. Returns an empty string
     * when that reference is null.
     */
    private String getDynamicValue(DynamicObject dy, String dyStr, String str) {

        DynamicObject resDy = dy.getDynamicObject(dyStr);
        if (resDy != null) {

            return resDy.getString(str);
        }
        return "";
    }

    /**
     * Flattens a multi-valued field: for each entry, follows reference dyStr, reads property str,
     * and joins the results with ", ".
     */
    private String getDynamicCollectionValue(DynamicObject dy, String dyCollStr, String dyStr, String str) {

        DynamicObjectCollection dynamicCollection = dy.getDynamicObjectCollection(dyCollStr);
        // A null or empty collection yields an empty string.
        if (dynamicCollection != null && dynamicCollection.size() > 0) {

            // 过滤null
            List<DynamicObject> notNullDyList = dynamicCollection.stream()
                    .filter(pvalue -> pvalue.getDynamicObject(dyStr) != null)
                    .collect(Collectors.toList());
            // 值的提取与汇总
            List<String> names = notNullDyList.stream()
                    .map(pvalue -> pvalue.getDynamicObject(dyStr).getString(str))
                    .collect(Collectors.toList());
            // Entries whose reference is null are dropped before joining. With three entries named
            // A, null and C, the result is "A, C", with no empty slot.
            return StringUtils.join(names.toArray(), ", ");
        }
        return "";
    }
}
