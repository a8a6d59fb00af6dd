// Replacement for the recruiting base data's PageUtils (kd.tsc.tsrbd, a sibling module): shows an error on the
// main page and closes a page; makes stable page ids.
package kd.tsc.tsrbd.common.utils;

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

    /** The same record of the same form under the same root page always gets the same page id. */
    public static String getPageId(String pkId, String appId, String formId, String rootPageId) {
        return rootPageId + "_" + appId + "_" + formId + "_" + pkId;
    }
}
