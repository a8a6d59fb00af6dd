/*
 * Fills a resume page's header card from one record of the entity chosen at construction, found by
 * the page's "id" custom param. getHideItemList and initData each load that record: the first
 * hides empty phone, email and working years, and the second fills the labels, photo and attention
 * mark. The phone stays masked until the user clicks it; click then reloads the record and shows
 * the full number. savePhoto writes a new photo url to the same entity.
 */
package kd.tsc.tstpm.business.domain.stdrsm.detail;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.orm.ORM;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.headtemplate.HeaderService;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.ResumeAttentionHelper;
import kd.tsc.tstpm.common.enums.stdrsm.ResumeAttentionEnum;

/**
 * 标准简历头部卡片：照片、姓名、手机（点击后显示完整号码）、邮箱、工作年限、关注标识
 */
public class StdRsmHeadService implements HeaderService {

    private static final long serialVersionUID = 1L;

    private static final String PHONE = "phone";

    /**
     * The entity the card reads and writes: the subclasses shown pass tstpm_srrsm, and the no-arg
     * constructor uses tstpm_stdrsm.
     */
    private final String entityNumber;

    public StdRsmHeadService() {
        this("tstpm_stdrsm");
    }

    public StdRsmHeadService(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    @Override
    public Collection<String> getClickListeners() {
        // Only the phone label reacts to clicks; click below handles it.
        return Collections.singletonList(PHONE);
    }

    /**
     * 没有值的信息项不显示
     */
    @Override
    public Collection<String> getHideItemList(IFormView view) {
        DynamicObject rsm = load(view);
        // With no record, all three items are hidden.
        List<String> hide = new ArrayList<>(3);
        for (String key : new String[] {PHONE, "email"}) {
            if (rsm == null || HRStringUtils.isEmpty(rsm.getString(key))) {
                hide.add(key);
            }
        }
        // Zero or negative working years are hidden.
        if (rsm == null || rsm.getInt("workingyears") <= 0) {
            hide.add("workingyears");
        }
        return hide;
    }

    @Override
    public void initData(IFormView view) {
        DynamicObject rsm = load(view);
        // Without an id param or a record, the controls keep their defaults.
        if (rsm == null) {
            return;
        }
        ((Label) view.getControl("fullname")).setText(rsm.getString("fullname"));
        // Values of 7 or more characters keep the first 3 and last 4, so 12345678901 shows as
        // 123****8901; shorter or null values are shown unchanged.
        String phone = rsm.getString(PHONE);
        ((Label) view.getControl(PHONE)).setText(phone == null || phone.length() < 7 ? phone
            : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4));
        ((Label) view.getControl("email")).setText(rsm.getString("email"));
        ((Label) view.getControl("workingyears")).setText(ResumeAnalysisHelper.getWorkYearShow(rsm.getInt("workingyears")));
        // With no stored photo, the image control is left as it is.
        if (HRStringUtils.isNotEmpty(rsm.getString("photo"))) {
            ((Image) view.getControl("photo")).setUrl(HRImageUrlUtil.getImageFullUrl(rsm.getString("photo")));
        }
        // The attention image shows only when the current user follows this resume under the type
        // number looked up for tstpm_candidate_detail.
        view.setVisible(ResumeAttentionHelper.isAttention(rsm.getLong("id"),
            ResumeAttentionEnum.getNumberByName("tstpm_candidate_detail")), "imageat");
    }

    /**
     * 点击手机号显示完整号码
     */
    @Override
    public void click(IFormView view, String key) {
        DynamicObject rsm = load(view);
        // Any other key, or a missing record, changes nothing.
        if (PHONE.equals(key) && rsm != null) {
            ((Label) view.getControl(PHONE)).setText(rsm.getString(PHONE));
        }
    }

    @Override
    public void savePhoto(Long id, String url) {
        // The id must belong to a record of entityNumber, since the loaded record is used
        // directly.
        DynamicObject rsm = ORM.loadSingle(id, entityNumber);
        rsm.set("photo", url);
        ORM.save(new DynamicObject[] {rsm});
    }

    private DynamicObject load(IFormView view) {
        // Each call loads from the database again; nothing is kept between calls.
        Object id = view.getFormShowParameter().getCustomParam("id");
        return id == null ? null : ORM.loadSingle(id, entityNumber);
    }
}
