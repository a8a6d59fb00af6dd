/*
 * List plugin for the resume recycle bin. It sets the page caption before opening and swaps in a
 * list data provider that adds a computed work-years text column to every page of rows. A
 * hyperlink click on a row runs a recycle validation for the first selected row and opens the
 * recycled resume only when that validation returns no message. A successful "recover" operation
 * triggers a list refresh.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.mvc.list.ListDataProvider;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.ResumeFormHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.ResumeValidateHelper;

/**
 * 简历回收站
 */
public class RecycleListPlugin extends HRDataBaseList {

    /**
     * Key of the runtime-only string property added to each page of list data; it holds the
     * display text built from the integer "workingyears" field.
     */
    private static final String SHOW_WORK_YEAR = "showworkingyears";

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        FormShowParameter parameter = args.getFormShowParameter();
        parameter.setCaption(ResManager.loadKDString("简历回收站", "RecycleListPlugin_01", "tsc-tstpm-formplugin"));
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // The anonymous provider post-processes every page that the base provider loads, so the
        // extra column is present however the list pages or refreshes.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection data = super.getData(start, limit);
                // The property is registered on the collection's type before the loop, so the set
                // calls below have a declared property to write to.
                DynamicProperty showworkingyears = new DynamicSimpleProperty(SHOW_WORK_YEAR, String.class, null);
                showworkingyears.setName(SHOW_WORK_YEAR);
                data.getDynamicObjectType().addProperty(showworkingyears);
                data.forEach(rowData -> {
                    int workingYears = rowData.getInt("workingyears");
                    String yearShow = ResumeAnalysisHelper.getWorkYearShow(workingYears);
                    rowData.set(SHOW_WORK_YEAR, yearShow);
                });
                return data;
            }
        });
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancelling stops the platform's default hyperlink navigation; the recycled resume is
        // opened only through the validated path below.
        args.setCancel(true);
        ListSelectedRowCollection collection = getSelectedRows();
        // Only the first selected row is used. The cast assumes the list's primary key is a Long,
        // and the code assumes at least one row is selected.
        Long primaryKeyValue = (Long) collection.get(0).getPrimaryKeyValue();
        String message = ResumeValidateHelper.recycleResumeValidate(this.getView(), primaryKeyValue);
        // 校验通过时打开回收简历
        if (HRStringUtils.isEmpty(message)) {
            ResumeFormHelper.openShowRecycleFrom(this.getView(), primaryKeyValue);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        if ("recover".equals(args.getOperateKey())) {
            getView().invokeOperation("refresh");
        }
    }
}
