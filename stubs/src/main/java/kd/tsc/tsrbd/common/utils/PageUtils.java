// Replacement for the recruiting base data's PageUtils (kd.tsc.tsrbd, a sibling module): page helpers of the
// recruiting forms (an error shown on the main page while another page closes, collapsible flex panels).
package kd.tsc.tsrbd.common.utils;

import java.util.Collections;
import java.util.List;

import kd.bos.form.IFormView;

public class PageUtils {
    private PageUtils() {
    }

    public static void showErrorNotificationAndClosePage(IFormView mainView, IFormView currentView, IFormView closeView,
        String message) {
        mainView.showErrorNotification(message);
        currentView.sendFormAction(mainView);
        if (closeView != null) {
            closeView.close();
            currentView.sendFormAction(closeView);
        }
    }

    public static void setFlexCollapsible(List<String> flexKeys, boolean collapsible, IFormView view) {
        for (String key : flexKeys) {
            view.updateControlMetadata(key, Collections.singletonMap("collapsible", collapsible));
        }
    }
}
