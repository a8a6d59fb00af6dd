/*
 * Keeps version snapshots of a standard resume in the same tables as the live data. createVersion
 * copies the resume row and its live rows of the five entry entities, tags the copies with the new
 * version's id, and points the resume's sourcevid at it. setCurrentVersion copies a chosen
 * version's detail fields and entry rows back over the live data, then takes a fresh snapshot.
 * copy leaves out the key and versioning fields, so each copy is a new object with no primary key.
 */
package kd.tsc.tstpm.business.domain.stdrsm.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 标准简历的历史版本。版本是 tstpm_stdrsm 中 boid 指向简历的一行（datastatus "0"），各分录实体中
 * vid 为该版本 id 的行是它的分录；简历本身与 vid 为 0 的分录行是当前数据，sourcevid 指向与之相同的版本。
 */
public class HistoryServiceHelper {

    public static final String STD_RSM = "tstpm_stdrsm";
    public static final List<String> ENTRY_ENTITIES = Arrays.asList("tstpm_stdeduexp", "tstpm_stdworkexp",
            "tstpm_stdprjexp", "tstpm_stdlangabl", "tstpm_stdrelationwork");
    private static final String VERSION_DATA_STATUS = "0";
    /**
     * Because these fields are skipped, copies get new ids, and setCurrentVersion never overwrites
     * the resume's own id, boid, version or sourcevid.
     */
    private static final List<String> NOT_COPIED = Arrays.asList("id", "boid", "version", "datastatus", "sourcevid", "vid", "mid");

    private HistoryServiceHelper() {
    }

    /**
     * 查找候选人时的条件：未删除的简历本身，不含历史版本
     */
    public static QFilter candidateFilter() {
        // The separate null test keeps rows whose datastatus is null, which a "not in" condition
        // alone would leave out.
        return new QFilter("datastatus", "not in", Arrays.asList(VERSION_DATA_STATUS, ResumeHisDataStatusEnum.DELETED.getStatus()))
                .or("datastatus", "=", null);
    }

    /**
     * 简历的全部版本，新的在前
     */
    public static DynamicObject[] getStdRsmHisDys(Long stdRsmId) {
        // The highest version number comes first.
        return ORM.load(STD_RSM, new QFilter[]{new QFilter("boid", "=", stdRsmId),
                new QFilter("datastatus", "=", VERSION_DATA_STATUS)}, "version desc", 0).toArray(new DynamicObject[0]);
    }

    /**
     * 某一版本的分录行
     */
    public static DynamicObject[] getStdRsmHis(String entityNumber, long vid) {
        // vid is the primary key of one version row, so no resume filter is needed.
        return ORM.load(entityNumber, new QFilter[]{new QFilter("vid", "=", vid)}, null, 0).toArray(new DynamicObject[0]);
    }

    /**
     * 简历当前的分录行
     */
    public static List<DynamicObject> getCurrentEntries(String entityNumber, long stdRsmId) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : ORM.load(entityNumber, new QFilter[]{new QFilter("stdrsm", "=", stdRsmId)}, null, 0)) {
            // Rows with a nonzero vid belong to a snapshot and are skipped.
            if (row.getLong("vid") == 0L) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * 以简历当前数据生成新版本，并设为显示版本；返回版本 id
     */
    public static long createVersion(long stdRsmId) {
        DynamicObject stdRsm = ORM.loadSingle(stdRsmId, STD_RSM);
        DynamicObject version = copy(stdRsm);
        version.set("boid", stdRsmId);
        version.set("datastatus", VERSION_DATA_STATUS);
        // The number counts existing versions: with 3 versions, the new one is 4.
        version.set("version", getStdRsmHisDys(stdRsmId).length + 1);
        version.set("createtime", new Date());
        // Saved first so its primary key exists before the entry copies are tagged with it.
        ORM.save(new DynamicObject[]{version});
        long vid = ORM.toLong(version.getPkValue());
        for (String entity : ENTRY_ENTITIES) {
            List<DynamicObject> rows = new ArrayList<>();
            for (DynamicObject row : getCurrentEntries(entity, stdRsmId)) {
                DynamicObject copied = copy(row);
                copied.set("vid", vid);
                rows.add(copied);
            }
            // Saved per entity; the array is empty when the resume has no live rows there.
            ORM.save(rows.toArray(new DynamicObject[0]));
        }
        // The live resume is saved last, with sourcevid pointing at the new snapshot.
        stdRsm.set("sourcevid", vid);
        ORM.save(new DynamicObject[]{stdRsm});
        return vid;
    }

    /**
     * 引用历史版本生成最新版本：版本中详情各区块的字段与分录成为简历的当前数据（计数、激活信息等不动），再存为新版本；返回新版本 id
     */
    public static long setCurrentVersion(long stdRsmId, long vid) {
        DynamicObject stdRsm = ORM.loadSingle(stdRsmId, STD_RSM);
        DynamicObject version = ORM.loadSingle(vid, STD_RSM);
        // A property is copied only when the detail entity lists it and the version row also has
        // it.
        for (IDataEntityProperty p : EntityMetadataCache.getDataEntityType("tstpm_stdrsm_detail").getProperties()) {
            if (!NOT_COPIED.contains(p.getName()) && version.containsProperty(p.getName())) {
                stdRsm.set(p.getName(), version.get(p.getName()));
            }
        }
        ORM.save(new DynamicObject[]{stdRsm});
        for (String entity : ENTRY_ENTITIES) {
            // Live entry rows are deleted before the version's rows are copied in with vid 0, so
            // the entries are replaced, not merged.
            ORM.delete(entity, getCurrentEntries(entity, stdRsmId).stream().map(DynamicObject::getPkValue).toArray());
            List<DynamicObject> rows = new ArrayList<>();
            for (DynamicObject row : getStdRsmHis(entity, vid)) {
                DynamicObject copied = copy(row);
                copied.set("vid", 0L);
                rows.add(copied);
            }
            ORM.save(rows.toArray(new DynamicObject[0]));
        }
        // The restored state becomes a new, highest version and sourcevid moves to it; the
        // returned id is that new version, not vid.
        return createVersion(stdRsmId);
    }

    private static DynamicObject copy(DynamicObject from) {
        // The type is looked up by the source's entity name, so the copy is a new object of the
        // same entity with no primary key set.
        DynamicObject to = new DynamicObject(EntityMetadataCache.getDataEntityType(from.getDataEntityType().getName()));
        for (IDataEntityProperty p : from.getDataEntityType().getProperties()) {
            if (!NOT_COPIED.contains(p.getName())) {
                to.set(p.getName(), from.get(p.getName()));
            }
        }
        return to;
    }
}
