// Stand-in for the platform's IFormView (kd.bos): what a plugin asks of the page it runs on.
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    void addClientCallBack(String name, int milliseconds);

    void cacheFormShowParameter();

    void close();

    void download(String url);

    <T extends Control> T getControl(String key);

    String getEntityId();

    FormShowParameter getFormShowParameter();

    IFormView getMainView();

    IDataModel getModel();

    IPageCache getPageCache();

    String getPageId();

    IFormView getParentView();

    <T> T getService(Class<T> type);

    IFormView getView(String pageId);

    void hideLoading();

    OperationResult invokeOperation(String key);

    OperationResult invokeOperation(String key, OperateOption option);

    void returnDataToParent(Object data);

    void sendFormAction(IFormView view);

    void setEnable(Boolean enable, String... keys);

    void setVisible(Boolean visible, String... keys);

    void showConfirm(String msg, MessageBoxOptions options);

    void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes type,
        ConfirmCallBackListener listener, Map<Integer, String> buttons);

    void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes type,
        ConfirmCallBackListener listener, Map<Integer, String> buttons, String customValue);

    void showErrorNotification(String msg);

    void showFieldTip(FieldTip tip);

    void showForm(FormShowParameter parameter);

    void showLoading(LocaleString text);

    void showMessage(String msg);

    void showSuccessNotification(String msg);

    void showTipNotification(String msg);

    void updateControlMetadata(String key, Map<String, Object> config);

    void updateView();

    void updateView(String key);
}
