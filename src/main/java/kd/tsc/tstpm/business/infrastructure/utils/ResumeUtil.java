/*
 * Static helpers for resume forms: an input prompt, date order and span checks, age from a
 * birthday, phone validation handed to the resume analysis helper, and the ids of country-level
 * administrative divisions. The date helpers convert to local dates in the server's default time
 * zone, so day counts ignore the time of day.
 */
package kd.tsc.tstpm.business.infrastructure.utils;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

/**
 * 简历字段的计算与校验
 */
public class ResumeUtil {

    /**
     * 行政区划级次：0 为国家
     */
    private static final int COUNTRY_LEVEL = 0;

    private ResumeUtil() {
    }

    /**
     * 经历页面的输入提示
     */
    public static void setPromptInfo(IFormView view) {
        view.updateControlMetadata("othschname", Collections.singletonMap("emptytip",
                ResManager.loadKDString("请输入学校名称", "ResumeUtil_0", "tsc-tstpm-business")));
    }

    /**
     * 开始时间不晚于结束时间
     */
    public static Boolean comPareDate(Date start, Date end) {
        // Equal dates count as in order; a null argument throws.
        return !start.after(end);
    }

    /**
     * 起止时间相隔的天数
     */
    public static int calculateDuration(Date start, Date end) {
        // Counts whole calendar days, so late one evening to early the next morning gives 1.
        return (int) ChronoUnit.DAYS.between(toLocal(start), toLocal(end));
    }

    /**
     * 到今天的周岁，没有生日时为 0
     */
    public static int calculateAge(Date birthday) {
        // Counts full years only: someone whose birthday is tomorrow is counted a year younger.
        return birthday == null ? 0 : Period.between(toLocal(birthday), LocalDate.now()).getYears();
    }

    public static boolean checkPhone(String phone) {
        return ResumeAnalysisHelper.checkPhone(phone);
    }

    /**
     * 国家级行政区划的 id
     */
    public static Collection<String> getCountrys() {
        List<DynamicObject> countries = ORM.load("bd_admindivision",
                new QFilter[]{new QFilter("basedatafield.level", "=", COUNTRY_LEVEL)}, null, 0);
        // Primary keys are returned as strings.
        return countries.stream().map(dy -> String.valueOf(dy.getPkValue())).collect(Collectors.toList());
    }

    private static LocalDate toLocal(Date date) {
        // Converting through the millisecond value and Timestamp also works for java.sql.Date
        // inputs, whose toInstant throws.
        return new java.sql.Timestamp(date.getTime()).toLocalDateTime().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
