/*
 * Runs the share-candidates dialog and keeps its message template parent page up to date. The
 * parent view is found through a page id stored in this view's parent page cache under
 * "cfgmsgintegrate_pageid". The postscript and the first recipient's name and masked email are
 * written to that view's custom parameters, and cacheFormShowParameter is called to keep them.
 * Recipients come from the user tree F7, which gets a close callback in beforeF7Select.
 * closedCallBack then rejects more than ten users, loads the selected users and fills the
 * recipient field in selection order.
 */
package kd.tsc.tstpm.formplugin.web.stdrsm.bill;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tstpm.common.utils.TalentPoolDeseUtil;

public class ShareCandidatesEdit extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {
    /**分享给**/
    private static final String SHARE_RECIPIENTS = "mulbasedatafield";
    /**附言**/
    private static final String SHARE_MARK = "textareafield";
    /**分享给弹框回调**/
    private static final String SHARE_CALLBACK = "userListCloseCallBack";

    @Override
    public void afterCreateNewData(EventObject e) {
        // The value read here is not used.
        getModel().getValue(SHARE_RECIPIENTS);

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        MulBasedataEdit userEdit = this.getView().getControl(SHARE_RECIPIENTS);
        // Registering here lets beforeF7Select attach the close callback to the user list this
        // field opens.
        userEdit.addBeforeF7SelectListener(this);

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // Only the first change row's new value is used.
        ChangeData changeData = e.getChangeSet()[0];
        if(HRStringUtils.equals(name, SHARE_MARK)){
            // The page id stored in the parent's page cache locates the message template view that
            // receives the parameters.
            String fromPageId = this.getView().getParentView().getPageCache().get("cfgmsgintegrate_pageid");
            IFormView parentView = this.getView().getView(fromPageId);
            parentView.getFormShowParameter().setCustomParam("sharemark", changeData.getNewValue());
            // cacheFormShowParameter is called so that the parent keeps the updated custom
            // parameters.
            parentView.cacheFormShowParameter();
        }
        if(HRStringUtils.equals(name, SHARE_RECIPIENTS)){
            DynamicObjectCollection shareRecipientCollection = (DynamicObjectCollection)this.getModel().getValue(SHARE_RECIPIENTS);
            String fromPageId = this.getView().getParentView().getPageCache().get("cfgmsgintegrate_pageid");
            IFormView parentView = this.getView().getView(fromPageId);
            FormShowParameter msgTplParameter = parentView.getFormShowParameter();
            // With no recipients, the receiver name falls back to a placeholder text and
            // "receiveremail" is removed.
            if(shareRecipientCollection.size()==0){
                msgTplParameter.setCustomParam("receivername", ResManager.loadKDString("{分享收件人姓名}","ShareCandidatesEdit_1","tsc-tstpm-formplugin",new Object[0]));
                msgTplParameter.getCustomParams().remove("receiveremail");
            }else {
                // Only the first recipient row supplies the name and email. The email is passed
                // through replaceEmailX before it is stored.
                msgTplParameter.setCustomParam("receivername", shareRecipientCollection.get(0).getDynamicObject("fbasedataid").getString("name"));
                String email=shareRecipientCollection.get(0).getDynamicObject("fbasedataid").getString("email");
                msgTplParameter.setCustomParam("receiveremail", TalentPoolDeseUtil.replaceEmailX(email));
            }
            parentView.cacheFormShowParameter();

        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        ListShowParameter formShowPatameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        String formId = formShowPatameter.getFormId();
        // Only the user tree list F7 gets the callback; other F7 forms open without it.
        if ("bos_usertreelistf7".equals(formId)){
            CloseCallBack closeCallBack = new CloseCallBack(this, SHARE_CALLBACK);
            formShowPatameter.setCloseCallBack(closeCallBack);
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if(HRStringUtils.equals(closedCallBackEvent.getActionId(), SHARE_CALLBACK)){
            ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
            // A cancelled or empty selection leaves the field and the parent parameters unchanged.
            if (null == listSelectedRows || listSelectedRows.isEmpty()){
                return;
            }
            // A selection of more than ten users is rejected as a whole with a tip, and the field
            // is not changed.
            if (listSelectedRows.size()>10){
                this.getView().showTipNotification(ResManager.loadKDString("最多可选10个收件人","ShareCandidatesEdit_0","tsc-tstpm-formplugin",new Object[0]));
                return;
            }
            List<Long> shareRecipient = new ArrayList<>();
            for (ListSelectedRow listSelectedRow : listSelectedRows) {
                // The primary key of each selected row is used as the user id to query.
                long userFid = (long) listSelectedRow.getPrimaryKeyValue();
                shareRecipient.add(userFid);
            }
            DynamicObject[] shareRecipients = StandardResumeDataHelper.queryBosUserByQFilter(shareRecipient);
            List<DynamicObject> userList = Lists.newArrayListWithCapacity(shareRecipient.size());
            // Walks the selected ids in order and picks the matching queried user for each, so the
            // result follows selection order and ids with no queried user are dropped. For
            // example, if ids 7 then 3 are selected and the query returns users 3 and 7, the list
            // is user 7 then user 3, so the receiver is user 7.
            shareRecipient.forEach(userId -> Arrays.stream(shareRecipients).filter(
                    dynamicObject -> userId == dynamicObject.getLong("id")
            ).forEach(userList::add));
            String fromPageId = this.getView().getParentView().getPageCache().get("cfgmsgintegrate_pageid");
            IFormView parentView = this.getView().getView(fromPageId);
            FormShowParameter msgTplParameter = parentView.getFormShowParameter();
            // As in propertyChanged, the first user in the list gives the receiver name and the
            // masked email.
            msgTplParameter.setCustomParam("receivername", userList.get(0).getString("name"));
            String email=userList.get(0).getString("email");
            msgTplParameter.setCustomParam("receiveremail",TalentPoolDeseUtil.replaceEmailX(email));
            parentView.cacheFormShowParameter();
            // The field receives the users in selection order too, as propertyChanged names its
            // first row in the template.
            DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
            dynamicObjectCollection.addAll(userList);
            getModel().setValue(SHARE_RECIPIENTS, dynamicObjectCollection);
        }

    }



}
