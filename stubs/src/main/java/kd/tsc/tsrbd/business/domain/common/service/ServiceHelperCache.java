// Replacement for the recruiting base data's ServiceHelperCache (kd.tsc.tsrbd, a sibling module): one service
// helper per entity, kept for reuse.
package kd.tsc.tsrbd.business.domain.common.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ServiceHelperCache {
    private static final Map<String, HRBaseServiceHelper> HELPERS = new ConcurrentHashMap<>();

    public static HRBaseServiceHelper getHrBaseServiceHelper(String entityNumber) {
        return HELPERS.computeIfAbsent(entityNumber, HRBaseServiceHelper::new);
    }
}
