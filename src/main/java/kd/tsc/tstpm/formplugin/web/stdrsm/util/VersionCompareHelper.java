/*
 * Helpers that put a fresh child flex panel with the given key into a container. Each returns a
 * show parameter of type InContainer aimed at that panel, which the caller must still pass to
 * showForm. One variant returns a bill parameter and the other a plain form parameter.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm.util;

import java.util.Collections;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.metadata.form.container.FlexPanelAp;

/**
 * 在弹性面板中显示页面的工具类
 */
public class VersionCompareHelper {

  
    public static BillShowParameter setFlexBillShow(Container flexPanel, String flexKey, String formId) {
        FlexPanelAp flex = new FlexPanelAp();
        //新加flexpanelap
        flex.setKey(flexKey);
        // Deleting any existing control with this key first means repeated calls replace the panel
        // instead of adding a second one with the same key.
        flexPanel.deleteControls(new String[]{flexKey});
        flexPanel.addControls(Collections.singletonList(flex.createControl()));
        BillShowParameter billShowParameter = new BillShowParameter();
        //setFormId
        billShowParameter.setFormId(formId);
        //设置显示样式为InContainer
        billShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        //设置目标容器
        billShowParameter.getOpenStyle().setTargetKey(flex.getKey());
        return  billShowParameter;
    }

    /**
     * Same steps as setFlexBillShow, but this returns a plain form parameter for non-bill forms.
     */
    public static FormShowParameter setFlexFormShow(Container flexPanel, String flexKey, String formId) {
        FlexPanelAp flex = new FlexPanelAp();
        //新加flexpanelap
        flex.setKey(flexKey);
        flexPanel.deleteControls(new String[]{flexKey});
        flexPanel.addControls(Collections.singletonList(flex.createControl()));
        FormShowParameter formShowParameter = new FormShowParameter();
        //setFormId
        formShowParameter.setFormId(formId);
        //设置显示样式为InContainer
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        //设置目标容器
        formShowParameter.getOpenStyle().setTargetKey(flex.getKey());
        return  formShowParameter;
    }

  }
