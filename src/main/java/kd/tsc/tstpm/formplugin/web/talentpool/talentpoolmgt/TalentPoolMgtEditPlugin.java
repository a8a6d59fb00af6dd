/*
 * Edit form for a talent pool record, opened modal with a caption chosen by bill status. It
 * filters the recruitment type picker with a filter built from a page parameter two views up,
 * stamps a generated number on new records, and invokes save again with a "confirm" variable when
 * the "btnsave" message box is answered Yes. Before closing, it clears the business-changed flag
 * on each talent pool column and refreshes the model cache.
 */
package kd.tsc.tstpm.formplugin.web.talentpool.talentpoolmgt;

import java.util.EventObject;
import java.util.HashMap;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtEnum;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtQFilterHelper;

/**
 * bos插件--人才池编辑
 */
public class TalentPoolMgtEditPlugin extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Only ADDNEW, VIEW and AUDIT have captions, e.g. ADDNEW gives TPM_1's text; any other status
     * gets null from the map.
     */
    private static final HashMap<BillOperationStatus, String> CAPTION = new HashMap<>(8);

    static {
        CAPTION.put(BillOperationStatus.ADDNEW, TalentPoolMgtEnum.TPM_1.getValue());
        CAPTION.put(BillOperationStatus.VIEW, TalentPoolMgtEnum.TPM_2.getValue());
        CAPTION.put(BillOperationStatus.AUDIT, TalentPoolMgtEnum.TPM_3.getValue());
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both pickers get this plugin as their listener, but beforeF7Select only acts when the
        // property name is "recrutyp".
        BasedataEdit parent = this.getView().getControl("parent");
        parent.addBeforeF7SelectListener(this);
        BasedataEdit recrutyp = this.getView().getControl("recrutyp");
        recrutyp.addBeforeF7SelectListener(this);
        this.addClickListeners("btnsave");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        final BaseShowParameter showParameter = (BaseShowParameter) e.getSource();
        showParameter.setCaption(CAPTION.get(showParameter.getBillStatus()));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Only a Yes answer to the "btnsave" callback re-runs save, passing "confirm" = "true" as
        // an operation variable so the save operation receives the confirmation.
        if (HRStringUtils.equals("btnsave", messageBoxClosedEvent.getCallBackId()) && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            final OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("confirm", "true");
            getView().invokeOperation("save", operateOption);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Routes the listener call to the overload below with this form's own view.
        this.beforeF7Select(beforeF7SelectEvent, this.getView());
    }

    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent, IFormView view) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if (HRStringUtils.equals(name, "recrutyp"))
            beforeF7SelectRecrutyp(beforeF7SelectEvent, view);
    }

    public void beforeF7SelectRecrutyp(BeforeF7SelectEvent beforeF7SelectEvent, IFormView view) {
        ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        // The page parameter comes from the grandparent view, so this form has to be opened two
        // levels below the view that carries it.
        String pageParam = TalentPoolMgtHelper.getInstance().getPageParam(view.getParentView().getParentView());
        QFilter qFilter = TalentPoolMgtQFilterHelper.getRecrutypQFilter(pageParam, true);
        // The filter is appended to whatever list filters the picker already has.
        formShowParameter.getListFilterParameter().getQFilters().add(qFilter);
    }

    @Override
    public void beforeClosed(final BeforeClosedEvent e) {
        super.beforeClosed(e);
        e.setSkipNoField(true);
        final DynamicObject dataEntity = this.getModel().getDataEntity(true);
        final DataEntityState dataEntityState = dataEntity.getDataEntityState();
        final DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        // Each listed column must exist on the entity type, because its ordinal is used to clear
        // that column's business-changed flag.
        for (final String column : TalentPoolMgtHelper.getTalentPoolColumns()) {
            final IDataEntityProperty iDataEntityProperty = properties.get(column);
            dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
        }
        // Pushes the changed entity state into the model cache after the flags are cleared.
        this.getModel().updateCache();
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // Only new records get a generated number; view and edit keep the stored one.
        if (status == OperationStatus.ADDNEW) {
            String codeNumber = TalentPoolMgtHelper.getCodeNumber();
            this.getModel().setValue("number", codeNumber);
        }
    }
}
