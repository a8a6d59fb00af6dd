/*
 * Shows the sharers of the record open in the parent view as a header on this form, keeping the
 * sharer list as a JSON string in the page cache under "sharers". On new data it loads the users
 * shared on the parent record into that cache. Before each bind it clears "entryentity", reads the
 * cache back, hands the list to TalentSharHelper to fill the model and shows the count in
 * "labelap". Clicks on the label, the delete control and the add button are passed to helper
 * singletons. When a callback with action id "sharer" returns selected rows, those users are
 * appended to the cache and the view is updated.
 */
package kd.tsc.tstpm.formplugin.web.talentpool.talentpoolmgt;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtPriHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentSharHelper;
import kd.tsc.tstpm.common.talentpool.UserDto;

public class SharerHeader extends HRCoreBaseBillEdit {

    /**
     * Helper singletons shared by every instance of this plugin; neither holds per-form state
     * here.
     */
    private final TalentPoolMgtPriHelper talentPoolMgtPriHelper = TalentPoolMgtPriHelper.getInstance();
    private final TalentSharHelper talentSharHelper = TalentSharHelper.getInstance();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // click only acts on these three keys, so a key handled in click has to be registered here
        // as well.
        this.addClickListeners("labelap", "deleteap", "btn_add");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        final String key = source.getKey();
        if (HRStringUtils.equals(key, "labelap")) {
            // The label opens the fuller sharer list, delete goes through the helper with this
            // form's own view and model, and the add button opens the sharer window with this
            // plugin as owner.
            talentSharHelper.showMoreHeader(this, this.getView());
        } else if (HRStringUtils.equals(key, "deleteap")) {
            talentSharHelper.deleteUser(this, this.getView(), this.getModel());
        } else if (HRStringUtils.equals(key, "btn_add")) {
            talentPoolMgtPriHelper.showSharerWindowForm(this.getView(), this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The lookup is keyed on the parent view's record id, so this form only works when opened
        // under a form whose data entity has an "id" field.
        long id = this.getView().getParentView().getModel().getDataEntity().getLong("id");
        DynamicObject[] dynamicObjects = TalentSharHelper.selectShare(id);
        List<UserDto> sharers = new ArrayList<>(dynamicObjects.length);
        // Each share row's "user" reference is flattened into a UserDto with id, name, number and
        // picture URL; the list is presized to the row count.
        for (DynamicObject dynamicObject : dynamicObjects) {
            final UserDto userDto = new UserDto();
            DynamicObject user = dynamicObject.getDynamicObject("user");
            userDto.setId(user.getLong("id"));
            userDto.setName(user.getString("name"));
            userDto.setNumber(user.getString("number"));
            userDto.setPictureUrl(user.getString("picturefield"));
            sharers.add(userDto);
        }
        // This JSON is what beforeBindData and closedCallBack read back through
        // TalentPoolMgtHelper.getUsers under the same "sharers" key.
        this.getView().getPageCache().put("sharers", SerializationUtils.toJsonString(sharers));
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IDataModel model = this.getModel();
        IFormView mainView = this.getView();
        // Clearing the entry first means the rows shown come only from the cached list on each
        // bind.
        model.deleteEntryData("entryentity");
        this.getView().setVisible(Boolean.FALSE, "labelap");

        List<UserDto> sharerList = TalentPoolMgtHelper.getUsers(mainView, UserDto.class, "sharers");
        talentSharHelper.setSharerMessage(sharerList, this.getModel(), this.getView());
        // 共享人数
        Label lblSharerCount = getControl("labelap");
        // With three cached sharers the label reads "3名共享人".
        lblSharerCount.setText(sharerList.size() + "名共享人");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        final String actionId = closedCallBackEvent.getActionId();
        if (actionId.equals("more_user_header")) {
            // This callback only refreshes the view and leaves the cache as it is.
            this.getView().updateView();
        } else if (HRStringUtils.equals("sharer", actionId)) {
            final Object returnData = closedCallBackEvent.getReturnData();
            // Null return data leaves both the cache and the view unchanged.
            if (returnData == null) {
                return;
            }
            final ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnData;
            final List<UserDto> cacheSharers = TalentPoolMgtHelper.getUsers(this.getView(), UserDto.class, "sharers");
            List<Long> userIds = new ArrayList<>(listSelectedRows.size());
            // Primary keys of the selected rows are collected in selection order and cast to Long.
            for (final ListSelectedRow listSelectedRow : listSelectedRows) {
                final Long userID = (Long) listSelectedRow.getPrimaryKeyValue();
                userIds.add(userID);
            }
            // One query fetches all selected users; the outer loop over userIds appends the new
            // DTOs in selection order, and an id with no matching row adds nothing.
            final DynamicObject[] dynamicObjects = TalentPoolMgtHelper.getInstance().queryUser(userIds);
            for (final Long userID : userIds) {
                for (DynamicObject dynamicObject : dynamicObjects) {
                    if (userID == dynamicObject.getLong("id")) {
                        final UserDto userDto = new UserDto();
                        userDto.setId(dynamicObject.getLong("id"));
                        userDto.setName(dynamicObject.getString("name"));
                        userDto.setNumber(dynamicObject.getString("number"));
                        userDto.setPictureUrl(dynamicObject.getString("picturefield"));
                        cacheSharers.add(userDto);
                        // Stops at the first row matching this id.
                        break;
                    }
                }
            }
            // The cache is written before updateView so the bind step reads the enlarged list and
            // recounts it.
            this.getView().getPageCache().put("sharers", SerializationUtils.toJsonString(cacheSharers));
            this.getView().updateView();
        }
    }
}
