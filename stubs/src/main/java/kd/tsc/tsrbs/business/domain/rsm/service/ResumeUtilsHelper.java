// Replacement for ResumeUtilsHelper (kd.tsc.tsrbs, a sibling module): resume copies, service helpers and the
// page-cache lists of experience rows (Base64 lists of DynamicObject under the entity name).
package kd.tsc.tsrbs.business.domain.rsm.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

public class ResumeUtilsHelper {

    /** A deep copy that the caller may change freely. */
    public static AppResumeBo copyResumeBo(AppResumeBo bo) {
        return (AppResumeBo) SerializationUtils.deSerializeFromBase64(SerializationUtils.serializeToBase64(bo));
    }

    public static HRBaseServiceHelper getServiceHelper(String entity) {
        return new HRBaseServiceHelper(entity);
    }

    /** The id of a reference field, 0 when it is empty. */
    public static long getId(DynamicObject obj, String refField) {
        return obj == null ? 0L : obj.getLong(refField);
    }

    /** The rows cached under key; empty when there are none. */
    @SuppressWarnings("unchecked")
    public static List<DynamicObject> deserializeDynamicObject(IPageCache cache, String key) {
        String text = cache.get(key);
        return text == null || text.isEmpty() ? new ArrayList<>() : (List<DynamicObject>) SerializationUtils.deSerializeFromBase64(text);
    }

    /** Adds displayName to the list of changed fields kept under key (read by the data-change prompt). */
    public static void cacheChangeDisplayName(String displayName, IPageCache cache, String key) {
        List<String> names = getChangeDisplayNames(cache, key);
        if (!names.contains(displayName)) {
            names.add(displayName);
            cache.put(key, com.alibaba.fastjson.JSON.toJSONString(names));
        }
    }

    /** The changed fields kept under key; empty when none. */
    public static List<String> getChangeDisplayNames(IPageCache cache, String key) {
        String text = cache.get(key);
        return text == null || text.isEmpty() ? new ArrayList<>() : com.alibaba.fastjson.JSON.parseArray(text, String.class);
    }
}
