/*
 * A quick-jump card with a search box, an upload-resume label and a clickable blank panel.
 * Pressing enter in the search box opens the "tstpm_stdrsm" list in a new main tab. The list
 * receives the typed text and the current "combofield" value as custom parameters. A click on the
 * label or on panel "flexpanelap11" opens the "tstpm_addcandidate" form in a new main tab, with a
 * localized caption and an openFormSource parameter.
 */
package kd.tsc.tstpm.formplugin.web.talentpool.talentpoolhome;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tsrbs.business.domain.common.service.FormShowHelper;

/**
 * @Description: 快速跳转卡片插件
 */
public class QuickJumpCardPlugin extends AbstractFormPlugin implements ClickListener, SearchEnterListener {

    private static final Log LOGGER = LogFactory.getLog(QuickJumpCardPlugin.class);

    @Override
    public void registerListener(EventObject event) {
        Search search = this.getView().getControl("searchap");
        search.addEnterListener(this);

        // Both the label and the blank panel route to click, which does not check the event
        // source. Clicking either one opens the upload page.
        Label label = this.getView().getControl("uploadresume");
        label.addClickListener(this);

        // 空白区域添加点击事件
        this.addClickListeners("flexpanelap11");
    }

    @Override
    public void search(SearchEnterEvent searchEnterEvent) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("tstpm_stdrsm");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The map is sized for exactly the two entries put below.
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(2);
        map.put("searchtext", searchEnterEvent.getText());
        map.put("combofield", this.getModel().getValue("combofield"));
        // Logs the outgoing parameters as JSON before the list opens.
        LOGGER.info("QuickJumpCardPlugin.search.Map:{}", SerializationUtils.toJsonString(map));
        parameter.setCustomParams(map);
        this.getView().showForm(parameter);
    }

    @SuppressWarnings("all")
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // 打开上传简历页面
        Map<String, Object> params = new HashMap<>(1);
        // The opened form receives openFormSource with the value "tstpm_talentpoolmgt".
        params.put("openFormSource", "tstpm_talentpoolmgt");
        FormShowParameter formShowParameter =
                FormShowHelper.createFormShowParameter("tstpm_addcandidate", "_submaintab_",
                        ShowType.MainNewTabPage, params);
        formShowParameter.setCaption(ResManager.loadKDString("上传简历", "QuickJumpCardPlugin_1", "tsc-tstpm-formplugin"));
        this.getView().showForm(formShowParameter);
    }

}
