// Replacement for the recruiting base-data module's PageUtils (kd.tsc.tsrbd, a sibling module): panel settings,
// an error on the main page that closes a page, stable page ids.
package kd.tsc.tsrbd.common.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;

public class PageUtils {
    private PageUtils() {
    }

    /** Error toast on mainView; closes closeView. */
    public static void showErrorNotificationAndClosePage(IFormView mainView, IFormView currentView, IFormView closeView,
        String message) {
        mainView.showErrorNotification(message);
        currentView.sendFormAction(mainView);
        if (closeView != null) {
            closeView.close();
            currentView.sendFormAction(closeView);
        }
    }

    public static void setFlexCollapsible(List<String> panelKeys, boolean collapsible, IFormView view) {
        Map<String, Object> config = new HashMap<>();
        config.put("collapsible", collapsible);
        for (String key : panelKeys) {
            view.updateControlMetadata(key, config);
        }
    }

    /** The same record of the same form under the same root page always gets the same page id. */
    public static String getPageId(String pkId, String appId, String formId, String rootPageId) {
        return rootPageId + "_" + appId + "_" + formId + "_" + pkId;
    }
}
