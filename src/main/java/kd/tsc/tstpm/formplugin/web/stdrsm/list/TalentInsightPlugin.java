/*
 * Builds the "talent insight" card for one resume. It loads the resume by the "id" custom
 * parameter and renders five titled items as HTML into the "htmlap" control. Each value is split
 * so its numeric characters get the larger font and the remaining characters the smaller one.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm.list;

import java.util.EventObject;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Html;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmServiceHelper;

/***
 * 功能描述: 人才洞察
 */
public class TalentInsightPlugin extends HRDynamicFormBasePlugin {

    /**
     * This is a negated class. Removing every match keeps only digits, '.', '|', '^' and '/'; that
     * result becomes the large-font part of a value.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("[^0-9|^//.]");

    /**
     * Removing every match drops digits, '.', '|' and '/', leaving the unit or text for the
     * small-font part.
     */
    private static final Pattern NOT_NUMBER_PATTERN = Pattern.compile("[0-9|//.]");

    private static final String HTML_AP = "htmlap";

    private static final String TOTAL_WORK_DURATION = ResManager.loadKDString("工作总年限", "TalentInsightPlugin_9", "tsc-tsrbs-formplugin");

    private static final String TOTAL_MANAGEMENT_DURATION = ResManager.loadKDString("管理经验时长", "TalentInsightPlugin_10", "tsc-tsrbs-formplugin");

    private static final String COMPANY_TITLE = ResManager.loadKDString("企业级别", "TalentInsightPlugin_11", "tsc-tsrbs-formplugin");

    private static final String SCHOOL_TITLE = ResManager.loadKDString("院校特性", "TalentInsightPlugin_12", "tsc-tsrbs-formplugin");

    private static final String IS_OVERSEA_EDUCATION = ResManager.loadKDString("留学经历", "TalentInsightPlugin_13", "tsc-tsrbs-formplugin");

    private static final int TEXT_FONT_SIZE = 13;

    private static final int NUMBER_FONT_SIZE = 14;

    @Override
    public void afterBindData(EventObject e) {
        DynamicObject stdRsm = StdRsmServiceHelper.getStdRsmDy(Long.valueOf(getView().getFormShowParameter().getCustomParam("id").toString()));
        StringBuilder html = new StringBuilder();
        // Durations are stored in months and shown in years with one decimal. For example, 30
        // months gives "2.5年", which renders as "2.5" large and "年" small.
        appendItem(html, TOTAL_WORK_DURATION, String.format("%.1f年", stdRsm.getInt("workingyears") / 12.0));
        appendItem(html, TOTAL_MANAGEMENT_DURATION, String.format("%.1f年", stdRsm.getInt("managementyears") / 12.0));
        appendItem(html, COMPANY_TITLE, stdRsm.getString("companylevel"));
        appendItem(html, SCHOOL_TITLE, stdRsm.getString("schooltype"));
        appendItem(html, IS_OVERSEA_EDUCATION, stdRsm.getBoolean("isoverseas") ? "有" : "无");
        ((Html) getControl(HTML_AP)).setContent(html.toString());
    }

    /**
     * 一项洞察：标题，数值部分用大号字，单位与文字用小号字
     */
    private static void appendItem(StringBuilder html, String title, String value) {
        // Null or empty values display as "-". That dash has no digits, so the large-font span
        // stays empty.
        String text = value == null || value.isEmpty() ? "-" : value;
        html.append("<div><p>").append(title).append("</p><span style=\"font-size:").append(NUMBER_FONT_SIZE).append("px\">")
            .append(NUMBER_PATTERN.matcher(text).replaceAll("")).append("</span><span style=\"font-size:").append(TEXT_FONT_SIZE)
            .append("px\">").append(NOT_NUMBER_PATTERN.matcher(text).replaceAll("")).append("</span></div>");
    }

}
