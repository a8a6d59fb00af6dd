// Replacement for the recruiting base data's MailInfoService (kd.tsc.tsrbd, a sibling module): opens the
// configuration (tsrbd_mailinfo) of a resume-collecting mailbox.
package kd.tsc.tsrbd.business.domain.basedata.service.recycleresume.email;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;

public class MailInfoService {
    private static final MailInfoService INSTANCE = new MailInfoService();

    public static MailInfoService getInstance() {
        return INSTANCE;
    }

    public void openMailConfigPage(IFormView view, long mailId, OperationStatus status, BillOperationStatus billStatus,
        IFormPlugin plugin) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tsrbd_mailinfo");
        parameter.setPkId(mailId);
        parameter.setStatus(status);
        parameter.setBillStatus(billStatus);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCloseCallBack(new CloseCallBack(plugin, "tsrbd_mailinfo"));
        view.showForm(parameter);
    }
}
