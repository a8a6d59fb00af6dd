/*
 * Shows a candidate's current standard résumé beside a second résumé version, filling two parallel
 * sets of controls. Controls for the current side use plain keys and those for the other side use
 * a "sus_" prefix; getTitle builds both. afterCreateNewData reads the "mid" of the résumé passed
 * as "stdRsmId". fillResumeData then loads the basic info and job intention for both sides, and
 * the education, work, project, language and relation history records for each side, into that
 * side's card entries. The open and close buttons only change the shared *_isflod fields.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm.list;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbs.business.domain.rsm.service.AdminDivisionHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.HistoryServiceHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tstpm.common.utils.CandidateSortUtil;

public class ExperiencesShowPlugin extends AbstractFormPlugin {

    /**
     * Maps the stored codes "0" and "1" to localized No and Yes; isYesOrNo returns null for any
     * other code.
     */
    private static final Map<String, String> IS_RELATION_WORK = new HashMap<>(2);

    static {
        IS_RELATION_WORK.put("0", ResManager.loadKDString("否", "SrRsmKDString_71", "tsc-tstpm-formplugin", new Object[0]));
        IS_RELATION_WORK.put("1", ResManager.loadKDString("是", "SrRsmKDString_70", "tsc-tstpm-formplugin", new Object[0]));
    }

    @Override
    public void registerListener(EventObject event) {
        // click picks the action from substrings of these keys, so any key added here must contain
        // "open" or "close" to take effect.
        this.addClickListeners(new String[]{"allopen", "allclose", "cur_work_open", "cur_work_close", "false_work_open", "false_work_close", "cur_item_open", "cur_item_close"
                , "false_item_open", "false_item_close"});
    }

    @Override
    public void afterCreateNewData(EventObject event) {
        Long stdRsmId = (Long) this.getView().getFormShowParameter().getCustomParam("stdRsmId");
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(Long.valueOf(stdRsmId.toString()));
        // The résumé named by "mid" is the one loaded as the current side.
        long mid = stdRsmDy.getLong("mid");
        fillResumeData(mid);
    }

    @Override
    public void click(EventObject event) {
        super.click(event);
        Object source = event.getSource();
        String key = ((Control) source).getKey();

        // Every registered key contains one of these words, so all of them reach clickFlodDetails.
        if (key.contains("open") || key.contains("close")) {
            clickFlodDetails(key);
        }
    }

    /**
     * A key containing "open" gives "0", any other key gives "1". "all" keys set all four flags,
     * "work" keys set both work flags, and the rest set both item flags. So "cur_work_open" also
     * sets false_work_isflod to "0", and the plain "close" used at load sets only the two item
     * flags to "1".
     */
    private void clickFlodDetails(String key) {
        String value = key.contains("open") ? "0" : "1";
        if (key.contains("all")) {
            this.getModel().setValue("cur_work_isflod", value);
            this.getModel().setValue("false_work_isflod", value);
            this.getModel().setValue("cur_item_isflod", value);
            this.getModel().setValue("false_item_isflod", value);
        } else if (key.contains("work")) {
            this.getModel().setValue("cur_work_isflod", value);
            this.getModel().setValue("false_work_isflod", value);
        } else {
            this.getModel().setValue("cur_item_isflod", value);
            this.getModel().setValue("false_item_isflod", value);
        }
    }

    /**
     * The parameter holds the "mid" value from afterCreateNewData. It first sets the item fold
     * flags through clickFlodDetails("close"), then fills the current side and afterwards the
     * "sus" side.
     */
    private void fillResumeData(Long stdRsmId) {
        //初始化默认状态
        clickFlodDetails("close");
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        // History records for the current side are looked up by "sourcevid", not by the résumé id
        // loaded above.
        long sourceId = stdRsmDy.getLong("sourcevid");
        fillResumeDy(stdRsmDy, "cur");
        //填写求职意向
        fillJobIntentionEntry(stdRsmDy, "cur");
        // 查询人才标准模型教育经历
        DynamicObject[] stdEduDys = HistoryServiceHelper.getStdRsmHis("tstpm_stdeduexp", sourceId);
        // 填充教育经历
        fillEduEntry(stdEduDys, "cur");
        // 查询人才标准模型工作经历
        DynamicObject[] stdWorkDys = HistoryServiceHelper.getStdRsmHis("tstpm_stdworkexp", sourceId);
        // 填充工作经历
        fillWorkEntry(stdWorkDys, "cur");
        // 查询人才标准模型项目经验
        DynamicObject[] stdPrjDys = HistoryServiceHelper.getStdRsmHis("tstpm_stdprjexp", sourceId);
        // 填充项目经验
        fillProjectEntry(stdPrjDys, "cur");
        // 查询人才标准模型语言能力
        DynamicObject[] stdLangAbl = HistoryServiceHelper.getStdRsmHis("tstpm_stdlangabl", sourceId);
        fillLanguageEntry(stdLangAbl, "cur");

        //关系工作
        DynamicObject[] stdRelationWork = HistoryServiceHelper.getStdRsmHis("tstpm_stdrelationwork", sourceId);
        fillRelationEntry(stdRelationWork, "cur");
        //处理疑似相似简历
        Long vid = (Long) this.getView().getFormShowParameter().getCustomParam("vid");
        // The "vid" parameter is used both to load the "sus" résumé and as the history key for its
        // records.
        DynamicObject hisStdDy = StdRsmServiceHelper.getStdRsmDy(vid);
        // 填充人员基本信息
        fillResumeDy(hisStdDy, "sus");
        //填写求职意向
        fillJobIntentionEntry(hisStdDy, "sus");
        // 查询人才标准模型教育经历
        DynamicObject[] hisStdEduDys = HistoryServiceHelper.getStdRsmHis("tstpm_stdeduexp", vid);
        // 填充教育经历
        fillEduEntry(hisStdEduDys, "sus");
        // 查询人才标准模型工作经历
        DynamicObject[] hisStdWorkDys = HistoryServiceHelper.getStdRsmHis("tstpm_stdworkexp", vid);
        // 填充工作经历
        fillWorkEntry(hisStdWorkDys, "sus");
        // 查询人才标准模型项目经验
        DynamicObject[] hisStdPrjDys = HistoryServiceHelper.getStdRsmHis("tstpm_stdprjexp", vid);
        // 填充项目经验
        fillProjectEntry(hisStdPrjDys, "sus");
        // 查询人才标准模型语言能力
        DynamicObject[] hisStdLangAbl = HistoryServiceHelper.getStdRsmHis("tstpm_stdlangabl", vid);
        fillLanguageEntry(hisStdLangAbl, "sus");

        //关系记录
        DynamicObject[] hisStdRelationWork = HistoryServiceHelper.getStdRsmHis("tstpm_stdrelationwork", vid);
        fillRelationEntry(hisStdRelationWork, "sus");
    }

    /**
     * 填充人员基本信息
     */
    private void fillResumeDy(DynamicObject dy, String type) {
        String photoUrl = dy.getString("photo");
        // 头像
        if (null != photoUrl && photoUrl.length() > 0) {
            // The image key is built as "image_" plus the type, unlike the getTitle keys, so the
            // current side uses "image_cur".
            Image image = this.getControl("image_" + type);
            image.setUrl(HRImageUrlUtil.getImageFullUrl(photoUrl));
        }

        // 容器
        Container control = this.getControl(this.getTitle("personinfo", type));
        // 找到画面上认为需要显示的字段
        List<String> list = parseContainer(control, type);
        // Each collected key is split on "_" and its second part names the résumé property, e.g.
        // "sus_natreg" reads "natreg"; any further parts of the key are ignored.
        for (String key : list) {
            String[] split = key.split("_");
            String prop = split[1];
            Object obj = dy.get(prop);
            // Null becomes "", so the string-based branches below treat a missing value as empty.
            String value = Optional.ofNullable(obj).map(Object::toString).orElse("");
            // 如果参数2 是dataEntity 默认放名称,名称为空则隐藏
            if (obj instanceof DynamicObject) {
                // For a referenced object only its name is shown, read through the dotted path
                // "prop.name".
                String name = dy.getString(prop + ".name");
                if (HRStringUtils.isEmpty(name)) {
                    // 隐藏该字段
                    this.getView().setVisible(Boolean.FALSE, new String[]{key});
                } else {
                    this.getModel().setValue(key, name);
                }
            } else {
                switch (prop) {
                    case "politicsstatus":
                    case "natreg":
                    case "jobstatus":
                        // These three are not set here; they are only hidden when the résumé has
                        // no value.
                        if (Objects.isNull(obj)){
                            this.getView().setVisible(Boolean.FALSE, new String[]{key});
                        }
                        break;
                    case "nativeplace":
                    case "rgstprmtrsd":
                        String fullName = "";
                        if (HRStringUtils.isNotEmpty(value)) {
                            // The value is parsed as an administrative division id and shown as
                            // its full name; an empty value clears the field to "".
                            fullName = AdminDivisionHelper.fullName(Long.parseLong(value));
                        }
                        this.getModel().setValue(key, fullName);
                        break;
                    case "workingyears":
                        //非空，展示年月
                        if (HRStringUtils.isNotEmpty(value)) {
                            // The stored number is turned into display text by getWorkYearShow; an
                            // empty value leaves the field unchanged.
                            this.getModel().setValue(key, ResumeAnalysisHelper.getWorkYearShow(Integer.parseInt(value)));
                        }
                        break;
                    default:
                        // Any other property is written as the raw object.
                        this.getModel().setValue(key, obj);
                        break;
                }
            }
        }
    }

    /**
     * 递归找到容器中需要显示的标题   {v}_编号
     * @param control 容器
     * @param type    当前类型
     * @return {v}_编号
     */
    private List<String> parseContainer(Container control, String type) {
        // Walks the container depth-first, descending into every nested container and collecting
        // leaf keys that start with the type, e.g. "cur" or "sus".
        List<String> result = Lists.newArrayListWithExpectedSize(16);
        List<Control> items = control.getItems();
        for (Control item : items) {
            if (item instanceof Container) {
                List<String> list = parseContainer((Container) item, type);
                result.addAll(list);
            } else {
                String key = item.getKey();
                if (key.startsWith(type)) {
                    result.add(item.getKey());
                }
            }
        }
        return result;
    }

    /**
     * @param titleName 标题名称
     * @param type      前缀
     * @return 标题全称
     */
    private String getTitle(String titleName, String type) {
        // "cur" keeps the bare name, and any other type is prefixed: ("edu_entry", "sus") gives
        // "sus_edu_entry".
        return type.equals("cur") ? titleName : type + "_" + titleName;
    }

    /**
     * 填充教育经历
     */
    private void fillEduEntry(DynamicObject[] stdEduDys, String type) {
        // An empty array returns before deleteEntryData, so rows already in this entry are kept.
        if (stdEduDys.length == 0) {
            return;
        }
        String entryNumber = this.getTitle("edu_entry", type);
        //教育经历分录排序处理
        List<DynamicObject> sortEduDys = this.getEntryDysOrdered(stdEduDys);
        this.getModel().deleteEntryData(entryNumber);
        this.getModel().batchCreateNewEntryRow(entryNumber, sortEduDys.size());
        CardEntry cardEntry = this.getView().getControl(entryNumber);
        int index = 0;
        for (DynamicObject dy : sortEduDys) {
            String timeSlot = timeSlotHandle(dy);
            setTextValue("edutimeslot", timeSlot, type, index);
            // 计算月数
            int month = ResumeAnalysisHelper.calMonthByStartDate(dy.getDate("startdate"), dy.getDate("endingdate"));
            setTextValue("lengthofstudy", ResumeAnalysisHelper.getWorkYearShow(month), type, index);

            DynamicObject school = (DynamicObject) dy.get("schoolname");
            if (school != null) {
                //院校总部没有时，默认取其他院校名称字段值
                if(HRStringUtils.equals(school.getString("number"), "30000010_S")){
                    setTextValue("schoolname", dy.getString("othschname"), type, index);
                }else{
                    setTextValue("schoolname", school.getString("name"), type, index);
                }
            }

            setTextValue("specialtyname", dy.getString("specialtyname"), type, index);

            DynamicObject education = (DynamicObject) dy.get("education");
            if (education != null) {
                setTextValue("education", education.getString("name"), type, index);
            }
            DynamicObject schoolCou = (DynamicObject) dy.get("schoolcoureg");

            if (schoolCou != null) {
                setTextValue("schoolcoureg", schoolCou.getString("name"), type, index);
            }

            // Only the last card hides its guideline; with 3 rows, indexes 0 and 1 show it and
            // index 2 hides it.
            Boolean isShowGuide =  index == sortEduDys.size() -1 ? Boolean.FALSE : Boolean.TRUE;
            //最后一行隐藏引导线
            cardEntry.setChildVisible(isShowGuide, index, new String[]{this.getTitle("edu_guideline", type)});
            index++;
        }
    }

    /**
     * 填充工作经历
     */
    private void fillWorkEntry(DynamicObject[] stdRsmWorkDys, String type) {
        // With no records the expand button is hidden, and this entry's existing rows are left in
        // place.
        if (stdRsmWorkDys.length == 0) {
            this.getView().setVisible(Boolean.FALSE, new String[]{this.getTitle("jobbutton", type)});
            return;
        }
        String entryNumber = this.getTitle("job_entry", type);
        //工作经历分录排序处理
        this.getModel().deleteEntryData(entryNumber);

        List<DynamicObject> sortWorkDys = this.getEntryDysOrdered(stdRsmWorkDys);

        // The input was non-empty, so this checks the result of the sort step.
        if (sortWorkDys.size() > 0) {

            this.getModel().batchCreateNewEntryRow(entryNumber, sortWorkDys.size());
            CardEntry cardEntry = this.getView().getControl(entryNumber);
            int index = 0;
            for (DynamicObject dy : sortWorkDys) {
                String timeSlot = timeSlotHandle(dy);
                setTextValue("jobtimeslot", timeSlot, type, index);
                // 计算月数
                int month = ResumeAnalysisHelper.calMonthByStartDate(dy.getDate("startdate"), dy.getDate("endingdate"));
                setTextValue("lengthofwork", ResumeAnalysisHelper.getWorkYearShow(month), type, index);

                setTextValue("companyname", dy.getString("companyname"), type, index);
                setTextValue("positionname", dy.getString("positionname"), type, index);
                setTextValue("workresponsibility", dy.getString("workresponsibility"), type, index);
                Boolean isShowGuide =  index == sortWorkDys.size() -1 ? Boolean.FALSE : Boolean.TRUE;
                //最后一行隐藏引导线
                cardEntry.setChildVisible(isShowGuide, index, new String[]{this.getTitle("job_guideline", type)});
                index++;
            }
            // The expand button is shown only when at least one work row was written.
            this.getView().setVisible(Boolean.TRUE, new String[]{this.getTitle("jobbutton", type)});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{this.getTitle("jobbutton", type)});
        }
    }

    /**
     * 填充项目经验
     */
    private void fillProjectEntry(DynamicObject[] stdRsmPrjDys, String type) {
        // Same pattern as work history: no records hides the project button and keeps the old
        // rows.
        if (stdRsmPrjDys.length == 0) {
            this.getView().setVisible(Boolean.FALSE, new String[]{this.getTitle("probutton", type)});
            return;
        }

        String entryNumber = this.getTitle("pro_entry", type);
        //项目经历分录排序处理
        this.getModel().deleteEntryData(entryNumber);
        List<DynamicObject> sortPrjDys = this.getEntryDysOrdered(stdRsmPrjDys);

        this.getModel().batchCreateNewEntryRow(entryNumber, sortPrjDys.size());
        CardEntry cardEntry = this.getView().getControl(entryNumber);
        int index = 0;
        for (DynamicObject dy : sortPrjDys) {
            String timeSlot = timeSlotHandle(dy);
            setTextValue("protimeslot", timeSlot, type, index);
            // 计算月数
            int month = ResumeAnalysisHelper.calMonthByStartDate(dy.getDate("startdate"), dy.getDate("endingdate"));
            setTextValue("projectduration", ResumeAnalysisHelper.getWorkYearShow(month), type, index);

            setTextValue("projectname", dy.getString("projectname"), type, index);
            setTextValue("projectjob", dy.getString("projectjob"), type, index);
            setTextValue("projectresp", dy.getString("projectresp"), type, index);
            Boolean isShowGuide =  index == sortPrjDys.size() -1 ? Boolean.FALSE : Boolean.TRUE;
            //最后一行隐藏引导线
            cardEntry.setChildVisible(isShowGuide, index, new String[]{this.getTitle("pro_guideline", type)});
            index++;
        }
        this.getView().setVisible(Boolean.TRUE, new String[]{this.getTitle("probutton", type)});
    }

    /**
     * 填充语种能力
     */
    private void fillLanguageEntry(DynamicObject[] stdRsmLangDys, String type) {
        // Language rows keep the order of the array; they are not sorted.
        if (stdRsmLangDys.length == 0) {
            return;
        }
        String entryNumber = this.getTitle("lang_entry", type);
        this.getModel().deleteEntryData(entryNumber);
        this.getModel().batchCreateNewEntryRow(entryNumber, stdRsmLangDys.length);
        int index = 0;
        for (DynamicObject dy : stdRsmLangDys) {
            // Each referenced field shows its name, and a null reference passes null, which
            // setTextValue skips.
            setTextValue("languagename", dy.getDynamicObject("languagename") != null ?
                    dy.getDynamicObject("languagename").getString("name") : null, type, index);
            setTextValue("listandspkabl", dy.getDynamicObject("listandspkabl") != null ?
                    dy.getDynamicObject("listandspkabl").getString("name") : null, type, index);
            setTextValue("literacy", dy.getDynamicObject("literacy") != null ?
                    dy.getDynamicObject("literacy").getString("name") : null, type, index);
            setTextValue("spoken", dy.getDynamicObject("spoken") != null ?
                    dy.getDynamicObject("spoken").getString("name") : null, type, index);
            setTextValue("read", dy.getDynamicObject("read") != null ?
                    dy.getDynamicObject("read").getString("name") : null, type, index);
            setTextValue("languagecert", dy.getDynamicObject("languagecert") != null ?
                    dy.getDynamicObject("languagecert").getString("name") : null, type, index);
            setTextValue("certificatetitle", dy.getString("certificatetitle"), type, index);
            // Trailing zeros are stripped, e.g. 85.50 becomes "85.5"; a zero score such as 0.00
            // becomes "0" and is then replaced by null so it is not shown.
            String langScore = dy.getBigDecimal("langcertscore") != null ?
                    dy.getBigDecimal("langcertscore").stripTrailingZeros().toPlainString() : null;
            String showLangScore = "0".equals(langScore) ? null : langScore;
            setTextValue("langcertscore", showLangScore, type, index);
            index++;
        }
    }

    /**
     * 填充关系人信息
     */
    private void fillRelationEntry(DynamicObject[] stdRsmRelationDys, String type) {
        // An empty array leaves the relation entry untouched.
        if (stdRsmRelationDys.length == 0) {
            return;
        }
        String entryNumber = this.getTitle("relation_entry", type);
        this.getModel().deleteEntryData(entryNumber);
        this.getModel().batchCreateNewEntryRow(entryNumber, stdRsmRelationDys.length);
        int index = 0;
        for (DynamicObject dy : stdRsmRelationDys) {
            // The record's "fullname" and "phone" go to the fields "relfullname" and "relphone".
            setTextValue("relfullname", dy.getString("fullname"), type, index);
            setTextValue("relation", dy.getString("relation"), type, index);
            setTextValue("department", dy.getString("department"), type, index);
            setTextValue("relphone", dy.getString("phone"), type, index);
            index++;
        }
    }

    /**
     * 填充求职意向
     */
    private void fillJobIntentionEntry(DynamicObject stdRsmDy, String type) {
        if (stdRsmDy == null) {
            return;
        }
        // Index -1 writes a header field rather than an entry row.
        setTextValue("isrelationwork", isYesOrNo(stdRsmDy.getString("isrelationwork")), type, -1);
        String entryNumber = this.getTitle("jobinte_entry", type);
        this.getModel().deleteEntryData(entryNumber);
        // Job intention is always a single row at index 0.
        this.getModel().batchCreateNewEntryRow(entryNumber, 1);
        setTextValue("expccity", stdRsmDy.getDynamicObject("expccity") != null ?
                stdRsmDy.getDynamicObject("expccity").getString("name") : null, type, 0);
        setTextValue("expcfunction", stdRsmDy.getDynamicObject("expcfunction") != null ?
                stdRsmDy.getDynamicObject("expcfunction").getString("name") : null, type, 0);
        setTextValue("iscompemp", isYesOrNo(stdRsmDy.getString("iscompemp")), type, 0);
        setTextValue("accplacechange", isYesOrNo(stdRsmDy.getString("accplacechange")), type, 0);
    }

    /**
     * 时间处理
     */
    private String timeSlotHandle(DynamicObject item) {
        // Each date keeps only the text before its first space, and a missing or empty date shows
        // the localized "unknown". If both are unknown, the whole slot reads the localized "time
        // unknown"; otherwise it is start, the localized "to", then end.
        String noVal = ResManager.loadKDString("未知", "SuspectedResumePlugin_5", "tsc-tstpm-formplugin", new Object[0]);
        String start = noVal;
        String end = noVal;
        if (item.get("startdate") != null) {
            start = HRStringUtils.isEmpty(item.get("startdate").toString()) ? noVal : item.get("startdate").toString().split(" ")[0];
        }
        if (item.get("endingdate") != null) {
            end = HRStringUtils.isEmpty(item.get("endingdate").toString()) ? noVal : item.get("endingdate").toString().split(" ")[0];
        }
        if (HRStringUtils.equals(start, noVal) && HRStringUtils.equals(end, noVal)) {
            return ResManager.loadKDString("时间未知", "SuspectedResumePlugin_6", "tsc-tstpm-formplugin", new Object[0]);
        }
        return start + " " + ResManager.loadKDString("至", "SuspectedResumePlugin_7", "tsc-tstpm-formplugin", new Object[0]) + " " + end;
    }

    /**
     * 转换为是/否显示文本
     */
    private String isYesOrNo(String value) {
        // A null code means No; a code other than "0" or "1" returns null, which setTextValue then
        // skips.
        if (Objects.isNull(value)) {
            return ResManager.loadKDString("否", "SrRsmKDString_71", "tsc-tstpm-formplugin", new Object[0]);
        }
        return IS_RELATION_WORK.get(value);
    }

    /**
     * Empty or null values are skipped, so the field keeps whatever it held before. Index -1
     * targets a header field, and any other index sets that entry row.
     */
    private void setTextValue(String titleName, String value, String type, int index) {
        if (HRStringUtils.isNotEmpty(value)) {
            if (index == -1) {
                this.getModel().setValue(this.getTitle(titleName, type), value);
            } else {
                this.getModel().setValue(this.getTitle(titleName, type), value, index);
            }
        }
    }

    /**
     * 对电子简历分录进行排序
     */
    public static List<DynamicObject> getEntryDysOrdered(DynamicObject[] dys) {
        // An empty input returns an empty list without calling the sorter.
        List<DynamicObject> entryDysOrdered = Lists.newArrayListWithCapacity(dys.length);
        if (dys.length > 0) {
            entryDysOrdered = CandidateSortUtil.sortExperience(dys, "startdate", "endingdate", "createtime");
        }
        return entryDysOrdered;
    }
}
