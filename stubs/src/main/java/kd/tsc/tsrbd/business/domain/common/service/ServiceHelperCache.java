// Replacement for ServiceHelperCache (kd.tsc.tsrbd, a sibling module): one HRBaseServiceHelper per entity.
package kd.tsc.tsrbd.business.domain.common.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ServiceHelperCache {
    private static final Map<String, HRBaseServiceHelper> HELPERS = new ConcurrentHashMap<>();

    private ServiceHelperCache() {
    }

    public static HRBaseServiceHelper getHrBaseServiceHelper(String entity) {
        return HELPERS.computeIfAbsent(entity, HRBaseServiceHelper::new);
    }
}
