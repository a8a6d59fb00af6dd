// Replacement for the recruiting base-data module's PageUtils (kd.tsc.tsrbd, a sibling module): panel settings,
// closing a page with an error.
package kd.tsc.tsrbd.common.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;

public class PageUtils {
    private PageUtils() {
    }

    public static void setFlexCollapsible(List<String> panelKeys, boolean collapsible, IFormView view) {
        Map<String, Object> config = new HashMap<>();
        config.put("collapsible", collapsible);
        for (String key : panelKeys) {
            view.updateControlMetadata(key, config);
        }
    }

    /** Shows the error on the main page, closes the given page and sends both to the client. */
    public static void showErrorNotificationAndClosePage(IFormView mainView, IFormView currentView, IFormView closeView, String message) {
        mainView.showErrorNotification(message);
        if (closeView != null) {
            closeView.close();
            currentView.sendFormAction(closeView);
        }
        currentView.sendFormAction(mainView);
    }
}
