// Replacement for the recruiting module's AppResumeBo (kd.tsc.tsrbs, a sibling module): a resume with its
// experience entries (by entity key), its delivery and the talent pool it goes to.
package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class AppResumeBo implements Serializable {
    private static final long serialVersionUID = 1L;
    private DynamicObject rsm;
    private DynamicObject delivery;
    private Long talentId;
    private final Map<String, List<DynamicObject>> entries = new LinkedHashMap<>();

    public AppResumeBo(DynamicObject rsm) {
        this.rsm = rsm;
    }

    public AppResumeBo(DynamicObject rsm, DynamicObject delivery) {
        this.rsm = rsm;
        this.delivery = delivery;
    }

    public DynamicObject getRsm() {
        return rsm;
    }

    public void setRsm(DynamicObject rsm) {
        this.rsm = rsm;
    }

    public DynamicObject getDelivery() {
        return delivery;
    }

    public void setDelivery(DynamicObject delivery) {
        this.delivery = delivery;
    }

    public Long getTalentId() {
        return talentId;
    }

    public void setTalentId(Long talentId) {
        this.talentId = talentId;
    }

    public List<DynamicObject> getEntry(String entityKey) {
        return entries.get(entityKey);
    }

    public void setEntry(String entityKey, List<DynamicObject> rows) {
        entries.put(entityKey, rows);
    }
}
