package kd.tsc.tstpm.business.domain.rsm.common.helper;

import java.util.Date;

import kd.bos.form.IFormView;
import kd.bos.form.field.DateEdit;

/**
 * 简历页面的通用处理
 */
public class RsmHelper {

    private RsmHelper() {
    }

    /**
     * 开始时间不晚于结束时间：开始时间的最大值为结束时间，结束时间的最小值为开始时间
     */
    public static void setDataControlMinMax(Date startDate, Date endingDate, IFormView view) {
        DateEdit start = view.getControl("startdate");
        start.setMaxDate(endingDate);
        DateEdit end = view.getControl("endingdate");
        end.setMinDate(startDate);
    }
}
