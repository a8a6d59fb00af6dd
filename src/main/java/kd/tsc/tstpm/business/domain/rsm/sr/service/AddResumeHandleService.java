/*
 * Saves one candidate from a résumé BO. matchStdRsm looks for an existing standard résumé, and
 * handle refuses a second application to the same position. Otherwise handle creates the standard
 * résumé if needed, saves the delivery record, links résumé, delivery and application file, and
 * saves the BO. Only a newly created standard résumé receives copies of the résumé's experience
 * rows through copyExperiences and gets a version recorded. The current user is stamped as
 * creator, delivering person and modifier.
 */
package kd.tsc.tstpm.business.domain.rsm.sr.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.id.ID;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tstpm.business.domain.rsm.common.helper.ResumeBoHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.HistoryServiceHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.ResumeTypeEnum;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentListFunService;

/**
 * 添加候选人：保存简历及经历、投递记录，匹配或新建标准简历，有职位时建应聘档案，无职位时储备到人才库
 */
public class AddResumeHandleService {

    private static final AddResumeHandleService INSTANCE = new AddResumeHandleService();
    /** 简历的经历实体与标准简历的分录实体 */
    private static final String[][] EXPERIENCES = {{"tstpm_srrsmeduexp", "tstpm_stdeduexp"}, {"tstpm_srrsmworkexp", "tstpm_stdworkexp"},
        {"tstpm_srrsmprjexp", "tstpm_stdprjexp"}, {"tstpm_srrsmlangabl", "tstpm_stdlangabl"}, {"tstpm_srrsmworkrela", "tstpm_stdrelationwork"}};
    /** 经历字段在标准简历分录中的名称（其余字段同名） */
    private static final Map<String, String> RENAMED = Map.of("specialty", "specialtyname", "company", "companyname",
        "position", "positionname", "jobdesc", "workresponsibility", "role", "projectjob", "prjdesc", "projectresp",
        "langcert", "certificatetitle", "name", "fullname");

    public static AddResumeHandleService getInstance() {
        return INSTANCE;
    }

    /**
     * 候选人已应聘该职位时不保存，返回失败及已有的应聘档案ID
     */
    public SaveCandidateResult handle(AppResumeBo bo, DynamicObject position, Boolean flag, ResumeTypeEnum type) {
        DynamicObject rsm = bo.getRsm();
        Long rsmId = ORM.toLong(rsm.getPkValue());
        // Matching runs before anything is saved, so a duplicate application leaves the database
        // untouched.
        DynamicObject stdRsm = matchStdRsm(rsm);
        // With no position, or no matching standard résumé, the duplicate check is skipped; a
        // standard résumé that is about to be created cannot have application files yet.
        if (stdRsm != null && position != null) {
            // At most one id is fetched, which is enough to know an application file exists and to
            // report it.
            List<Long> appFileIds = ORM.queryIds("tspr_appfile", new QFilter[] {new QFilter("stdrsm", "=", stdRsm.getPkValue()),
                new QFilter("position", "=", position.getPkValue())}, null, 1);
            if (!appFileIds.isEmpty()) {
                return new SaveCandidateResult(false, appFileIds.get(0), ORM.toLong(stdRsm.getPkValue()), rsmId,
                    ResManager.loadKDString("候选人已应聘该职位。", "AddResumeHandleService_0", "tsc-tstpm-business"));
            }
        }
        Date now = new Date();
        // created records whether the standard résumé is new, and later decides whether
        // experiences are copied and a version is made.
        boolean created = stdRsm == null;
        if (created) {
            stdRsm = new DynamicObject(EntityMetadataCache.getDataEntityType("tstpm_stdrsm"));
            // The id is generated before the first save so mid can be set to the same value.
            stdRsm.set("id", ID.genLongId());
            stdRsm.set("mid", stdRsm.getPkValue());
            for (String field : new String[] {"fullname", "phone", "email", "gender", "birthday", "age", "partwt", "workingyears",
                "nativeplace", "photo", "expccity", "selfevaluation"}) {
                stdRsm.set(field, rsm.get(field));
            }
            // The standard résumé's name is filled from the résumé's fullname.
            stdRsm.set("name", rsm.get("fullname"));
            stdRsm.set("datastatus", ResumeHisDataStatusEnum.EFFECTING.getStatus());
            stdRsm.set("creator", currentUser());
            stdRsm.set("createtime", now);
            ORM.save(new DynamicObject[] {stdRsm});
        }
        // When the BO has no delivery, a blank one is generated with no channel or method and the
        // current time as apply time.
        DynamicObject delivery = bo.getDelivery() != null ? bo.getDelivery() : AddResumeService.generateDeliveryDt((DynamicObject) null, null, null, null);
        delivery.set("postposition", position);
        delivery.set("deliveryper", currentUser());
        // The delivery is saved here so the résumé can reference it; it is saved again below once
        // an application file exists.
        ORM.save(new DynamicObject[] {delivery});
        rsm.set("stdrsm", stdRsm);
        rsm.set("delivery", delivery);
        rsm.set("modifytime", now);
        // Stays 0 when no position is given, and that 0 is what the success result reports.
        Long appFileId = 0L;
        if (position != null) {
            DynamicObject appFile = new DynamicObject(EntityMetadataCache.getDataEntityType("tspr_appfile"));
            for (String field : new String[] {"fullname", "phone", "email", "birthday", "highesteduschool", "highesteducation"}) {
                appFile.set(field, rsm.get(field));
            }
            appFile.set("appres", rsm);
            appFile.set("stdrsm", stdRsm);
            appFile.set("position", position);
            appFile.set("isbinddelyrec", Boolean.TRUE);
            appFile.set("modifier", currentUser());
            appFile.set("modifytime", now);
            // The application file is saved before the résumé and the delivery reference it, so
            // its primary key is available for appFileId.
            ORM.save(new DynamicObject[] {appFile});
            appFileId = ORM.toLong(appFile.getPkValue());
            rsm.set("appfile", appFile);
            delivery.set("appfile", appFile);
            ORM.save(new DynamicObject[] {delivery});
        }
        // The BO is saved after all links are set on the résumé, so the stored résumé points at
        // the standard résumé, the delivery and, when present, the application file.
        ResumeBoHelper.saveAppResumeBo(bo);
        if (created) {
            // An existing standard résumé keeps its own entries. Only a new one receives copies of
            // this résumé's experiences, and its version is created after those copies exist.
            copyExperiences(rsmId, ORM.toLong(stdRsm.getPkValue()));
            HistoryServiceHelper.createVersion(ORM.toLong(stdRsm.getPkValue()));
        }
        // A talent pool reserve is saved only when no position is given and the BO names a
        // non-zero talent pool id.
        if (position == null && bo.getTalentId() != null && bo.getTalentId() != 0L) {
            ORM.save(TalentListFunService.saveReserveRecord(Collections.singletonList(bo.getTalentId()),
                Collections.singletonList(ORM.toLong(stdRsm.getPkValue()))));
        }
        // A success result whose appFileId is 0 means the candidate was saved without an
        // application.
        return new SaveCandidateResult(true, appFileId, ORM.toLong(stdRsm.getPkValue()), rsmId, "");
    }

    /** 简历的经历存为新标准简历的当前分录 */
    private static void copyExperiences(long rsmId, long stdRsmId) {
        // The five experience kinds are handled in the order listed. Each kind's rows are saved in
        // one call, which receives an empty array when the résumé has none of that kind.
        for (String[] entities : EXPERIENCES) {
            List<DynamicObject> rows = new ArrayList<>();
            for (DynamicObject exp : ORM.load(entities[0], new QFilter[] {new QFilter("rsm", "=", rsmId)}, null, 0)) {
                DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entities[1]));
                // Values are copied property by property from the source type: names go through
                // RENAMED, the id is never copied, and properties the target entity lacks are
                // dropped.
                for (IDataEntityProperty p : exp.getDataEntityType().getProperties()) {
                    String field = RENAMED.getOrDefault(p.getName(), p.getName());
                    if (!"id".equals(field) && row.containsProperty(field)) {
                        row.set(field, exp.get(p.getName()));
                    }
                }
                // Each new entry is linked to the standard résumé by a reference built from its
                // id.
                row.set("stdrsm", ORM.toRef("tstpm_stdrsm", stdRsmId));
                rows.add(row);
            }
            ORM.save(rows.toArray(new DynamicObject[0]));
        }
    }

    /** 简历已关联的标准简历，否则按手机号、再按邮箱匹配未删除的标准简历（不含历史版本） */
    private static DynamicObject matchStdRsm(DynamicObject rsm) {
        // The same filter from HistoryServiceHelper.candidateFilter is applied to every lookup
        // below.
        QFilter notDeleted = HistoryServiceHelper.candidateFilter();
        long linked = rsm.getLong("stdrsm");
        // A linked standard résumé is used only if it still passes that filter; otherwise matching
        // falls through to phone and email.
        if (linked != 0L && ORM.exists("tstpm_stdrsm", new QFilter[] {new QFilter("id", "=", linked), notDeleted})) {
            return ORM.loadSingle(linked, "tstpm_stdrsm");
        }
        // Phone is tried before email, and the first record found is taken. Empty values are
        // skipped, so a résumé with neither returns null and handle creates a new standard résumé.
        for (String field : new String[] {"phone", "email"}) {
            String value = rsm.getString(field);
            if (HRStringUtils.isNotEmpty(value)) {
                List<DynamicObject> found = ORM.load("tstpm_stdrsm", new QFilter[] {new QFilter(field, "=", value), notDeleted}, null, 1);
                if (!found.isEmpty()) {
                    return found.get(0);
                }
            }
        }
        return null;
    }

    private static DynamicObject currentUser() {
        // A reference to the request's user, used as creator, delivering person and modifier.
        return ORM.toRef("bos_user", RequestContext.get().getCurrUserId());
    }
}
