/*
 * Reads one version of a standard resume into a map keyed by entity number. The main row comes
 * first, then one collection for each entry entity, in the order of
 * HistoryServiceHelper.ENTRY_ENTITIES. Version rows and the resume row are loaded from the same
 * main entity, and a version row's boid points to its resume. When that resume's sourcevid equals
 * the requested version, the live data is read instead of the stored version data.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.resume;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.tsc.tstpm.business.domain.stdrsm.helper.HistoryServiceHelper;

/**
 * 标准简历模型的默认读取：显示版本读简历的当前数据，其他版本读版本数据
 */
public class DefaultResumeService implements IResumeService {

    /**
     * Change this through setMainEntryNumber before calling getStdRsm to read from another main
     * entity.
     */
    private String mainEntryNumber = HistoryServiceHelper.STD_RSM;

    @Override
    public void setMainEntryNumber(String entityNumber) {
        this.mainEntryNumber = entityNumber;
    }

    @Override
    public Map<String, DynamicObjectCollection> getStdRsm(Long vid) {
        Map<String, DynamicObjectCollection> data = new LinkedHashMap<>();
        DynamicObject version = ORM.loadSingle(vid, mainEntryNumber);
        // An unknown version id gives an empty map, not null.
        if (version == null) {
            return data;
        }
        long stdRsmId = version.getLong("boid");
        // A boid of 0 means there is no resume to compare against, so the version data is used.
        DynamicObject stdRsm = stdRsmId == 0L ? null : ORM.loadSingle(stdRsmId, mainEntryNumber);
        // Example: version 200 has boid 100, and resume 100 has sourcevid 200. This reads the live
        // resume 100 with its current entries. Any other sourcevid reads version 200 with its
        // history rows.
        boolean current = stdRsm != null && stdRsm.getLong("sourcevid") == vid;
        data.put(mainEntryNumber, collection(Arrays.asList(current ? stdRsm : version)));
        for (String entity : HistoryServiceHelper.ENTRY_ENTITIES) {
            data.put(entity, collection(current ? HistoryServiceHelper.getCurrentEntries(entity, stdRsmId)
                    : Arrays.asList(HistoryServiceHelper.getStdRsmHis(entity, vid))));
        }
        return data;
    }

    private static DynamicObjectCollection collection(List<DynamicObject> rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.addAll(rows);
        return collection;
    }
}
