package kd.tsc.tstpm.formplugin.web.search;

import kd.bos.form.events.CustomEventArgs;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 功能：人才盘点首页查询插件
 */
public class SearchHomePlugin extends HRDynamicFormBasePlugin{


    /**
     * 搜索首页标识
     */
    private static final String SEARCHHOME = "ctmctlsearchhome";

    /**
     * 搜索首页事件
     */
    private static final String SEARCHEVENT = "searchBox";



    /**
     * Receives custom events raised on the page; no handling is done for any event.
     */
    public void customEvent(CustomEventArgs cea) {
    }

}
