// Replacement for the recruiting base data's PageUtils (kd.tsc.tsrbd, a sibling module): page helpers.
package kd.tsc.tsrbd.common.utils;

import kd.bos.form.IFormView;

public class PageUtils {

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
