/*
 * Static helpers that open forms from a candidate page and keep the send message form's recipient
 * list in step with its page cache. openSendMessagePage passes the scene and resume ids as custom
 * parameters. setRecipientInfo fills the entryentity grid from Recipient objects.
 * refreshStdRsmCache removes one recipient from the JSON list cached under recipients, so the
 * cache matches the grid after a row is deleted.
 */
package kd.tsc.tstpm.business.domain.stdrsm.util;

import com.alibaba.fastjson.JSON;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.tsc.tstpm.business.domain.sendmessage.pojo.Recipient;
import kd.tsc.tstpm.common.utils.ViewUtils;
import java.util.ArrayList;
import java.util.List;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.tsc.tstpm.common.enums.stdrsm.MsgSceneEnum;
import java.util.Map;

/**
 * 候选人页面跳转
 */
public class CandidateDetailPageHelper {

    private CandidateDetailPageHelper() {
    }

    /**
     * 打开发消息页面（通知、邀请、分享）
     */
    public static void openSendMessagePage(IFormView view, MsgSceneEnum scene, List<Long> stdRsmIds, CloseCallBack callBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tstpm_sendmessage");
        parameter.setCaption(scene.getName());
        // The enum constant name is passed as text; the display name is used only as the caption.
        parameter.setCustomParam("cfgMsgScene", scene.name());
        // A new ArrayList copy is passed, so the parameter does not share the caller's list.
        parameter.setCustomParam("stdRsmIdList", new ArrayList<>(stdRsmIds));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(callBack);
        view.showForm(parameter);
    }

    /**
     * 收件人面板的分录，每位收件人一行，不触发值更新事件
     */
    public static void setRecipientInfo(List<Recipient> recipients, AbstractFormDataModel model) {
        model.beginInit();
        // Existing rows are cleared first, so each call replaces the grid rather than appending to
        // it.
        model.deleteEntryData("entryentity");
        for (Recipient recipient : recipients) {
            // Creates a single row and takes its index from the one-element result.
            int row = model.batchCreateNewEntryRow("entryentity", 1)[0];
            model.setValue("photo", recipient.getPhoto(), row);
            model.setValue("candidate", recipient.getName(), row);
            model.setValue("phone", recipient.getPhone(), row);
            model.setValue("email", recipient.getEmail(), row);
            model.setValue("stdrsmid", recipient.getId(), row);
        }
        model.endInit();
    }

    /**
     * 从页面缓存 recipients 中去掉该行的收件人，返回剩余人数
     */
    public static int refreshStdRsmCache(IFormView view, int deletedRowIndex) {
        // The cached list must be in the same order as the grid, because the row index is used
        // directly as the list index. An index outside the list throws IndexOutOfBoundsException.
        List<Recipient> recipients = JSON.parseArray(view.getPageCache().get("recipients"), Recipient.class);
        // deletedRowIndex is an int, so this calls List.remove(int) and removes by position.
        // Boxing it would call remove(Object), which removes by value instead.
        recipients.remove(deletedRowIndex);
        view.getPageCache().put("recipients", JSON.toJSONString(recipients));
        // The count is kept as a string beside the list.
        view.getPageCache().put("recipientsSize", String.valueOf(recipients.size()));
        // Marks the form as changed and records candidate as the changed field in the page cache.
        view.getModel().setDataChanged(true);
        ViewUtils.setDataChangedFieldInPageCache(view.getPageCache(), "candidate");
        return recipients.size();
    }

    public static void openDynamicForm(IFormView view, String formId, ShowType showType, CloseCallBack cb,
        Map<String, Object> customParams) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        parameter.setCustomParams(customParams);
        parameter.setCloseCallBack(cb);
        view.showForm(parameter);
    }
}
