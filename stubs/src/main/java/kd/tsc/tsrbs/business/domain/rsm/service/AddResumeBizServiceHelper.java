// Replacement for AddResumeBizServiceHelper (kd.tsc.tsrbs, a sibling module) and the resume-parsing service behind
// it: reads an uploaded file from the file server and takes its "label: value" lines as the resume's fields
// (fullname, phone, email, gender, age, workingyears, school, education, specialty, company, position) and its
// experience rows ("eduexp: school, education, major, start, end", "workexp: company, position, start, end",
// "prjexp: project, role, start, end"; dates yyyy-MM or yyyy-MM-dd).
package kd.tsc.tsrbs.business.domain.rsm.service;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.id.ID;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.ResumeInfo;

public class AddResumeBizServiceHelper {
    private static final AddResumeBizServiceHelper INSTANCE = new AddResumeBizServiceHelper();
    /** The sample resume the add page offers (RS25), parsed like any uploaded file. */
    private static final String SAMPLE = "fullname: 示例候选人\nphone: 13800000000\nemail: sample@example.com\ngender: 1\n"
        + "age: 28\nworkingyears: 5\nspecialty: 计算机科学\ncompany: 示例科技\nposition: 软件工程师\n"
        + "eduexp: 示例大学, 本科, 计算机科学, 2012-09, 2016-06\nworkexp: 示例科技, 软件工程师, 2016-07, \n";

    public static AddResumeBizServiceHelper getInstance() {
        return INSTANCE;
    }

    public ResumeInfo getInputStreamByResumeUrl(String url) {
        ResumeInfo info = new ResumeInfo();
        info.setPath(url);
        info.setFileName(url == null ? "" : url.substring(url.lastIndexOf('/') + 1));
        byte[] bytes = FileServiceFactory.getAttachmentFileService().read(url);
        if (bytes == null) {
            info.setResultStatus(500);
            info.setResult("简历文件不存在");
            return info;
        }
        for (String line : new String(bytes, StandardCharsets.UTF_8).split("\\R")) {
            int colon = line.replace('：', ':').indexOf(':');
            if (colon > 0 && !line.substring(0, colon).isBlank()) {
                info.getPairs().add(new String[] {line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim()});
            }
        }
        boolean parsed = !info.getPairs().isEmpty();
        info.setResultStatus(parsed ? 200 : 500);
        info.setResult(parsed ? "解析成功" : "简历解析失败：文件中没有可识别的简历信息");
        return info;
    }

    public ResumeInfo getLocalJsonResume() {
        String path = FileServiceFactory.getAttachmentFileService().upload("sample_resume.txt", SAMPLE.getBytes(StandardCharsets.UTF_8));
        return getInputStreamByResumeUrl(path);
    }

    public DynamicObject generateResumeInfo(ResumeInfo info) {
        DynamicObject rsm = new DynamicObject(EntityMetadataCache.getDataEntityType("tstpm_srrsm"));
        rsm.set("id", ID.genLongId());
        rsm.set("resumestoadd", info.getPath());
        rsm.set("fullname", info.value("fullname", "name"));
        rsm.set("phone", info.value("phone"));
        rsm.set("email", info.value("email"));
        rsm.set("gender", info.value("gender"));
        rsm.set("age", number(info.value("age")));
        for (String field : new String[] {"fullname", "phone", "email", "gender", "age"}) {
            rsm.set("s" + field, rsm.get(field));
        }
        rsm.set("workingyears", number(info.value("workingyears")) * 12);
        rsm.set("highesteduschool", byName("tsrbd_school", info.value("school")));
        rsm.set("highesteducation", byName("tsrbd_education", info.value("education")));
        rsm.set("highestspecialty", info.value("specialty"));
        rsm.set("recentcompany", info.value("company"));
        rsm.set("recentposition", info.value("position"));
        return rsm;
    }

    public void loadExpEntity(ResumeInfo info, AppResumeBo bo) {
        List<DynamicObject> edu = new ArrayList<>();
        List<DynamicObject> work = new ArrayList<>();
        List<DynamicObject> prj = new ArrayList<>();
        for (String[] pair : info.getPairs()) {
            String[] v = (pair[1] + ",,,,").split("\\s*[,，]\\s*", -1);
            if ("eduexp".equals(pair[0])) {
                DynamicObject row = expRow("tstpm_srrsmeduexp", bo, v[3], v[4]);
                DynamicObject school = byName("tsrbd_school", v[0]);
                row.set("schoolname", school);
                row.set("othschname", school == null ? v[0] : "");
                row.set("education", byName("tsrbd_education", v[1]));
                row.set("specialty", v[2]);
                edu.add(row);
            } else if ("workexp".equals(pair[0])) {
                DynamicObject row = expRow("tstpm_srrsmworkexp", bo, v[2], v[3]);
                row.set("company", v[0]);
                row.set("position", v[1]);
                work.add(row);
            } else if ("prjexp".equals(pair[0])) {
                DynamicObject row = expRow("tstpm_srrsmprjexp", bo, v[2], v[3]);
                row.set("projectname", v[0]);
                row.set("role", v[1]);
                prj.add(row);
            }
        }
        bo.setEntry("tstpm_srrsmeduexp", edu);
        bo.setEntry("tstpm_srrsmworkexp", work);
        bo.setEntry("tstpm_srrsmprjexp", prj);
    }

    private static DynamicObject expRow(String entity, AppResumeBo bo, String start, String end) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        row.set("id", ID.genLongId());
        row.set("rsm", bo.getRsm());
        row.set("startdate", date(start));
        row.set("endingdate", date(end));
        row.set("ishitherto", !start.isEmpty() && end.isEmpty());
        return row;
    }

    private static DynamicObject byName(String entity, String name) {
        if (name.isEmpty()) {
            return null;
        }
        List<DynamicObject> found = ORM.load(entity, new QFilter[] {new QFilter("name", "=", name)}, null, 1);
        return found.isEmpty() ? null : found.get(0);
    }

    private static int number(String text) {
        String digits = text.replaceAll("[^0-9].*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static Date date(String text) {
        for (String pattern : new String[] {"yyyy-MM-dd", "yyyy-MM"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                format.setLenient(false);
                return format.parse(text);
            } catch (ParseException e) {
                continue;
            }
        }
        return null;
    }
}
