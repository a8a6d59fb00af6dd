/*
 * Fills a message dialog from custom parameters passed by the form that opens it: a title, an
 * error message (either a list of lines or one markup string), a `hasMore` flag, and which button
 * panel to show. `afterCreateNewData` sets the title and content text and may hide the "more"
 * button. `afterBindData` then hides one of the two button panels. `click` sends the key of the
 * pressed button back to the parent and closes the dialog.
 */
package kd.tsc.tstpm.formplugin.web.talentpool;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * @Description 提示框处理
 */
public class JudgeOperationResultPlugin extends AbstractFormPlugin {

    private final static String BTN_MORE = "btnmore";
    private final static String BTN_DETERMINE = "btn_determine";
    private final static String HASMORE = "hasMore";
    /**
     * Keys of the two button panels; `switchMessageBoxOptionsByParam` hides at most one of them.
     */
    private final static String FLEX_OPTIONS_OKCANCEL = "flexpanelap7";
    private final static String FLEX_OPTIONS_OK = "flexpanelap5";

    @Override
    public void initialize() {
        // Both buttons route to click(); each returns its own key to the parent.
        this.addClickListeners(new String[]{BTN_MORE});
        this.addClickListeners(new String[]{BTN_DETERMINE});
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Label label = this.getControl("ftitle");
        label.setText((String) parameter.getCustomParam("title"));
        // `errorMsg` may be a `List` of lines or a single `String`; any other type fails the
        // `String` cast below.
        Object errObj = parameter.getCustomParam("errorMsg");
        if (null != errObj) {
            StringBuilder builder = new StringBuilder();
            // Each list entry is followed by a line separator, so the content ends with a trailing
            // separator; for example, `["a","b"]` gives "a", separator, "b", separator.
            if (errObj instanceof List) {
                List<String> list = (List<String>) errObj;
                for (String text : list) {
                    builder.append(text);
                    builder.append(System.lineSeparator());
                }
            } else {
                String errStr = (String) errObj;
                builder.append(this.extractMessage(errStr));
            }
            // Content is written only when `errorMsg` was passed; otherwise the content field and
            // the "more" button keep their defaults.
            this.getModel().setValue("content", builder.toString());
            // The "more" button is hidden unless `hasMore` is passed as `Boolean.TRUE`.
            if (Boolean.TRUE != parameter.getCustomParam(HASMORE)) {
                this.getView().setVisible(Boolean.FALSE, BTN_MORE);
            }
        }
    }

    @Override
    public void afterBindData(EventObject event) {
        switchMessageBoxOptionsByParam();
    }

    private void switchMessageBoxOptionsByParam() {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String messageBoxOptions = (String) parameter.getCustomParam("messageBoxOptions");
        // `OK` hides the OK/Cancel panel and `OKCancel` hides the OK panel; a missing or other
        // value leaves both panels visible.
        if (StringUtils.equals(MessageBoxOptions.OK.toString(), messageBoxOptions)) {
            this.getView().setVisible(Boolean.FALSE, FLEX_OPTIONS_OKCANCEL);
        } else if (StringUtils.equals(MessageBoxOptions.OKCancel.toString(), messageBoxOptions)) {
            this.getView().setVisible(Boolean.FALSE, FLEX_OPTIONS_OK);
        }
    }

    private String extractMessage(String errStr) {
        // A message that starts with '>' is returned unchanged.
        int index = errStr.indexOf('>');
        if (index == 0) {
            return errStr;
        }
        // Text after the first '>' is split on "<br/>". When there is no '>', `indexOf` returns
        // -1, so the whole string is used. Pieces 0 through length-2 are joined with line
        // separators, so the piece after the last "<br/>" is not included. For example,
        // "<p>a<br/>b<br/>c" gives "a", separator, "b". A single piece such as "x" gives "x".
        String[] lines = StringUtils.substring(errStr, errStr.indexOf('>') + 1).split("<br/>");
        StringBuilder val = new StringBuilder();
        val.append(lines[0]);
        for (int i = 1; i < lines.length - 1; i++) {
            val.append(System.lineSeparator());
            val.append(lines[i]);
        }
        return val.toString();
    }

    @Override
    public void click(EventObject evt) {
        // Only the two registered buttons are handled; clicks on other controls are ignored.
        String key = ((Control) evt.getSource()).getKey();
        if (BTN_DETERMINE.equals(key) || BTN_MORE.equals(key)) {
            // The parent receives a one-entry map keyed by the clicked button, and then the
            // dialog closes.
            Map<String, Object> returnData = new HashMap<>(1);
            returnData.put(key, key);
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }
    }
}
