/*
 * Works the unallocated résumé list. getPositionNameAndAddress reads mail subject and recipient
 * address for the chosen résumés, assignPosition turns those rows into suggested positions, and
 * getRsmAssignRule condenses the suggestions into one mail-subject rule when they all agree.
 * appFileJudgmentRepetition hands a résumé to AddResumeHandleService and, on success, changes its
 * allocation status. insertRsmAssignRule stores a rule that ExecAllocRuleOp later replays. The
 * status codes A, B and C defined here are shared with DiscardRsmOp and the list filter in
 * UnAllocateRsmHelper.
 */
package kd.tsc.tstpm.business.domain.rsm.sr.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.sdk.tsc.common.vo.BizResult;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tsrbs.common.enums.rsm.RsmAssignTypeEnum;
import kd.tsc.tstpm.business.domain.rsm.common.helper.ResumeBoHelper;
import kd.tsc.tstpm.business.domain.rsm.common.mhelper.RsmPositionHelper;
import kd.tsc.tstpm.business.domain.rsm.sr.entity.PositionAndAddressDto;
import kd.tsc.tstpm.business.domain.rsm.sr.entity.RsmAssignRuleDto;
import kd.tsc.tstpm.business.domain.rsm.sr.service.AddResumeHandleService;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;

/**
 * 待分配简历分配职位
 */
public class AssignPositionHelper {

    /** 待分配简历 */
    public static final String UNALLOCATED = "tstpm_rsm_unallocated";

    /** 分配状态：待分配、已分配、不合适 */
    public static final String WAIT_ALLOCATE = "A";

    /**
     * Set by appFileJudgmentRepetition once the résumé has been turned into an application file.
     */
    public static final String ALLOCATED = "B";

    /**
     * Set by DiscardRsmOp; the list filter in UnAllocateRsmHelper admits only status A, so rows
     * with B or C drop out of the list.
     */
    public static final String DISCARDED = "C";

    private static final AssignPositionHelper INSTANCE = new AssignPositionHelper();

    public static AssignPositionHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 当前用户是否有该功能权限
     */
    public static boolean checkPermission(String appId, String entity, String permItemId) {
        // The check runs for the user of the current request, so the answer depends on whose
        // context the call runs in.
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId, entity, permItemId);
    }

    /**
     * 根据简历ID查询邮件主题和收件邮箱
     */
    public DynamicObject[] getPositionNameAndAddress(List<Long> rsmIds) {
        // Ids that have no record produce no row, so the result can be shorter than rsmIds.
        return ORM.query(UNALLOCATED, "id, number, mailsubject, mailaddress", new QFilter[] {new QFilter("id", "in", rsmIds)}, null, 0)
            .toArray(new DynamicObject[0]);
    }

    /**
     * 邮件主题中出现的有效职位名称（取最长的）作为建议职位
     */
    public List<PositionAndAddressDto> assignPosition(DynamicObject[] rows) {
        // Every position with status A or C is loaded once, and the whole list is then scanned for
        // each row, so the cost grows with rows times positions.
        List<DynamicObject> positions = ORM.load("tssrm_position_add",
            new QFilter[] {new QFilter("positionstatus", "in", Arrays.asList("A", "C"))}, null, 0);
        List<PositionAndAddressDto> result = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            PositionAndAddressDto dto = new PositionAndAddressDto();
            dto.setRsmID(row.getLong("id"));
            dto.setRsmNumber(row.getString("number"));
            dto.setAddress(row.getString("mailaddress"));
            // A null subject becomes empty text, which contains no non-empty name, so such rows
            // get no suggested position.
            String subject = Objects.toString(row.getString("mailsubject"), "");
            for (DynamicObject position : positions) {
                String name = position.getString("name");
                // Keeps the longest matching name, and a tie keeps the one met first. For the
                // subject 'Senior Java Developer' with positions 'Java' and 'Java Developer',
                // 'Java' matches first and 'Java Developer' then replaces it because 14 > 4.
                if (name != null && !name.isEmpty() && subject.contains(name)
                    && (dto.getPositionName() == null || name.length() > dto.getPositionName().length())) {
                    dto.setPositionName(name);
                }
            }
            result.add(dto);
        }
        return result;
    }

    /**
     * 所有简历的邮件主题都指向同一职位时，给出按邮件主题分配的规则，否则为 null
     */
    public RsmAssignRuleDto getRsmAssignRule(List<PositionAndAddressDto> list) {
        // The comparison is seeded from the first entry; an empty list leaves name null, skips the
        // loop and ends in the null return below.
        String name = list.isEmpty() ? null : list.get(0).getPositionName();
        String address = list.isEmpty() ? null : list.get(0).getAddress();
        for (PositionAndAddressDto dto : list) {
            // Any entry with no suggestion, or with a different one, rules out a shared rule.
            if (name == null || !name.equals(dto.getPositionName())) {
                return null;
            }
            // The address survives only while every entry has the same one. Two entries suggesting
            // 'Java', at a@x and b@x, give keyword 'Java' and a null address.
            address = Objects.equals(address, dto.getAddress()) ? address : null;
        }
        if (name == null) {
            return null;
        }
        // positionId is not set here and stays 0 on the returned rule.
        RsmAssignRuleDto rule = new RsmAssignRuleDto();
        rule.setDistributedMode(RsmAssignTypeEnum.MAIL_SUBJECT.getCode());
        rule.setKeyword(name);
        rule.setAddress(address);
        return rule;
    }

    /**
     * 把简历分配到职位：判断重复应聘，生成应聘档案，并把简历标为已分配（在线程池中执行，不使用页面）
     */
    public List<SaveCandidateResult> appFileJudgmentRepetition(Long rsmId, long positionId) {
        AppResumeBo bo = ResumeBoHelper.getAppResumeBo(rsmId);
        DynamicObject position = RsmPositionHelper.queryOneById(positionId);
        // A missing résumé BO or missing position yields one failed result with zero ids instead
        // of an exception.
        if (bo == null || position == null) {
            return Collections.singletonList(new SaveCandidateResult(false, 0L, 0L, rsmId,
                ResManager.loadKDString("简历或职位不存在。", "AssignPositionHelper_0", "tsc-tstpm-business")));
        }
        // Duplicate applications are detected inside handle, which returns a failure that carries
        // the existing application file id.
        SaveCandidateResult result = AddResumeHandleService.getInstance().handle(bo, position, Boolean.TRUE, ResumeTypeEnum.ANALYSIS);
        // Only a successful save marks the unallocated row as allocated; a failure leaves its
        // status untouched, so the row stays in the list.
        if (result.isSuccess()) {
            DynamicObject rsm = ORM.loadSingle(rsmId, UNALLOCATED);
            rsm.set("allocstatus", ALLOCATED);
            ORM.save(new DynamicObject[] {rsm});
        }
        return Collections.singletonList(result);
    }

    /**
     * 保存简历分配规则
     */
    public BizResult insertRsmAssignRule(RsmAssignRuleDto rule) {
        // A new rule row is built on each call, and nothing checks for an existing rule with the
        // same values, so saving the same rule twice stores two rows.
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType("tstpm_rsmassignrule"));
        row.set("distributedmode", rule.getDistributedMode());
        row.set("keyword", rule.getKeyword());
        row.set("address", rule.getAddress());
        row.set("position", ORM.toRef("tssrm_position_add", rule.getPositionId()));
        ORM.save(new DynamicObject[] {row});
        // Once the save call returns, the result is always success with an empty message.
        return new BizResult(Boolean.TRUE, "");
    }
}
