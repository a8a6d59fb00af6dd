package kd.tsc.tstpm.business.domain.talentpool.service;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.recycle.domain.MailRecycleCount;

/**
 * 人才库首页与人才列表的业务
 */
public class TalentListFunService {

    private static final HRBaseServiceHelper POSITION_HELPER = new HRBaseServiceHelper("tsrbd_position");

    private static final String[] POSITION_SEARCH_FIELDS = {"number", "name"};

    private TalentListFunService() {
    }

    /**
     * 各邮箱自 startDate 起采集的简历数，按邮箱首次出现的顺序
     */
    public static List<MailRecycleCount> queryEmailCollectResumeCount(DynamicObject[] applyResumeRows, LocalDate startDate) {
        Date start = Date.from(startDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
        Map<Long, DynamicObject> mails = new LinkedHashMap<>();
        Map<Long, Integer> counts = new LinkedHashMap<>();
        for (DynamicObject row : applyResumeRows) {
            Date createTime = row.getDate("createtime");
            DynamicObject mail = row.getDynamicObject("mailinfo");
            if (mail != null && createTime != null && !createTime.before(start)) {
                mails.put(mail.getLong("id"), mail);
                counts.merge(mail.getLong("id"), 1, Integer::sum);
            }
        }
        List<MailRecycleCount> result = new ArrayList<>(mails.size());
        mails.forEach((id, mail) -> result.add(new MailRecycleCount(id, mail.getString("mailaddress"),
                mail.getString("source"), counts.get(id), mail.getString("status"))));
        return result;
    }

    /**
     * 职位，按编码排序；每个搜索字段 {fieldName: [...], value: [...]} 要求其中一个字段包含其中一个值，未指定字段时搜编码和名称
     */
    @SuppressWarnings("unchecked")
    public static DynamicObject[] getPositionDts(List<Map<String, Object>> searchFields) {
        List<QFilter> filters = new ArrayList<>();
        if (searchFields != null) {
            for (Map<String, Object> searchField : searchFields) {
                List<String> fieldNames = (List<String>) searchField.get("fieldName");
                QFilter anyMatch = null;
                for (Object value : (List<Object>) searchField.get("value")) {
                    for (String field : fieldNames == null ? List.of(POSITION_SEARCH_FIELDS) : fieldNames) {
                        QFilter match = new QFilter(field, "like", "%" + value + "%");
                        anyMatch = anyMatch == null ? match : anyMatch.or(match);
                    }
                }
                filters.add(anyMatch);
            }
        }
        return POSITION_HELPER.query("number, name, adminorg, reccategory, workaddr, recruitnum, positionstatus, posprin, "
                + "creator, createtime", filters.toArray(new QFilter[0]), "number");
    }
}
