/*
 * Replays saved assignment rules against the selected résumés. Each résumé tries the rules in id
 * order and stops at the first rule that both matches and yields a successful assignment through
 * AssignPositionHelper.
 */
package kd.tsc.tstpm.business.domain.rsm.unallocate;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.IOperation;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.ORM;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbs.common.enums.rsm.RsmAssignTypeEnum;
import kd.tsc.tstpm.business.domain.rsm.sr.helper.AssignPositionHelper;

/**
 * 操作“执行分配规则”（execallocrule）：按已保存的分配规则把所选待分配简历分配到职位
 */
public class ExecAllocRuleOp implements IOperation {

    @Override
    public void execute(String entity, DynamicObject[] dataEntities, OperateOption option, OperationResult result) {
        // All rules are loaded once, ordered by id; with no rules, nothing is assigned or
        // reported.
        List<DynamicObject> rules = ORM.load("tstpm_rsmassignrule", null, "id", 0);
        for (DynamicObject rsm : dataEntities) {
            for (DynamicObject rule : rules) {
                // A rule that matches but whose assignment fails, for instance a repeat
                // application, is passed over and the next rule is tried. Résumés that no rule
                // assigns are not reported.
                if (matches(rule, rsm) && AssignPositionHelper.getInstance()
                    .appFileJudgmentRepetition(rsm.getLong("id"), rule.getLong("position")).get(0).isSuccess()) {
                    result.getSuccessPkIds().add(rsm.getPkValue());
                    break;
                }
            }
        }
    }

    /** 按邮件主题：主题包含关键词；按收件邮箱：邮箱相同。规则限定了邮箱时邮箱也须相同 */
    private static boolean matches(DynamicObject rule, DynamicObject rsm) {
        String address = rule.getString("address");
        // An empty rule address places no limit on the mailbox; a set one must equal the résumé's
        // mailaddress exactly.
        if (HRStringUtils.isNotEmpty(address) && !address.equals(rsm.getString("mailaddress"))) {
            return false;
        }
        String subject = rsm.getString("mailsubject");
        // For a mail-subject rule the subject must contain the keyword, and a null subject never
        // matches. A rule of any other mode matches as soon as the address check passes.
        return !RsmAssignTypeEnum.MAIL_SUBJECT.getCode().equals(rule.getString("distributedmode"))
            || subject != null && subject.contains(rule.getString("keyword"));
    }
}
