/*
 * Contract for reading one resume version grouped by entity, with a main entity that can be
 * switched.
 */
package kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.resume;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 简历模型读取
 */
public interface IResumeService {

    /**
     * Sets the main entity from which getStdRsm loads its rows.
     */
    void setMainEntryNumber(String entityNumber);

    /**
     * 简历的一个版本：主实体一行及各分录实体的行，按实体编码分组
     */
    Map<String, DynamicObjectCollection> getStdRsm(Long vid);
}
