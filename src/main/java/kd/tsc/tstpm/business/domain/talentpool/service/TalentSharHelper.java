/*
 * Reads and shows the people a private pool is shared with. Share records link a pool to a user,
 * and the list column joins their names. The form keeps the edited sharer list as JSON in a page
 * cache under SHARERS and mirrors up to HEADER_SIZE of them into an entry grid. Deleting a sharer
 * rewrites that cache, which is what the save option later reads.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tstpm.common.talentpool.UserDto;

/**
 * 私人人才库共享人：共享记录的查询，共享人区域的显示与删除
 */
public class TalentSharHelper {

    /**
     * Serves as both the page cache key and the save option variable that hold the sharer list as
     * JSON.
     */
    public static final String SHARERS = "sharers";

    /**
     * 共享人区域最多显示的共享人，更多的在"全部共享人"弹窗中显示
     */
    public static final int HEADER_SIZE = 5;

    private static final String ENTRY = "entryentity";

    /**
     * Default fields for share queries, including the user's name, number and picture used by the
     * sharer area.
     */
    private static final String SELECT = "id,talentpool.id,user.id,user.name,user.number,user.picturefield";

    private static final HRBaseServiceHelper SHARE_HELPER = new HRBaseServiceHelper("tstpm_talentpoolshar");

    private static final TalentSharHelper INSTANCE = new TalentSharHelper();

    public static TalentSharHelper getInstance() {
        return INSTANCE;
    }

    public static DynamicObject[] selectShare(long talentPoolId) {
        return SHARE_HELPER.query(SELECT, new QFilter[]{new QFilter("talentpool", "=", talentPoolId)}, "id");
    }

    public static DynamicObject[] querySharPool(String select, QFilter filter, String orderBy) {
        // A null select or order falls back to the default field list and ordering by id.
        return SHARE_HELPER.query(select == null ? SELECT : select, new QFilter[]{filter}, orderBy == null ? "id" : orderBy);
    }

    /**
     * 人才库行共享人列的共享人名称，如"A;B;"
     */
    public void packageSharData(PackageDataEvent e) {
        // Only the sharer column is formatted; other columns keep their value.
        if (!"sharer".equals(((AbstractColumnDesc) e.getSource()).getFieldKey())) {
            return;
        }
        StringBuilder names = new StringBuilder();
        for (DynamicObject share : selectShare(e.getRowData().getLong("id"))) {
            // Each name is followed by a semicolon, so two sharers give "A;B;" and no sharers give
            // an empty string.
            names.append(share.getString("user.name")).append(';');
        }
        e.setFormatValue(names.toString());
    }

    /**
     * 共享人写入分录；有页面时只显示前几名，更多时显示"N名共享人"入口
     */
    public void setSharerMessage(List<UserDto> sharers, IDataModel model, IFormView view) {
        model.deleteEntryData(ENTRY);
        // Without a view, every sharer is written; with one, at most five rows are shown.
        int size = view == null ? sharers.size() : Math.min(sharers.size(), HEADER_SIZE);
        for (int row = 0; row < size; row++) {
            UserDto user = sharers.get(row);
            // Rows are added one at a time, so each row index matches its list index.
            model.batchCreateNewEntryRow(ENTRY, 1);
            model.setValue("userid", user.getId(), row);
            model.setValue("username", user.getName(), row);
            model.setValue("usernumber", user.getNumber(), row);
            model.setValue("picture", user.getPictureUrl(), row);
        }
        if (view != null) {
            // The more-sharers label is shown only when the list is longer than the rows shown.
            view.setVisible(sharers.size() > HEADER_SIZE, "labelap");
        }
    }

    /**
     * 删除当前行的共享人：从 cacheView 的共享人缓存中移除后重绘
     */
    public void deleteUser(AbstractFormPlugin plugin, IFormView cacheView, IDataModel model) {
        int row = model.getEntryCurrentRowIndex(ENTRY);
        // No selected row, or an index outside the grid, does nothing.
        if (row < 0 || row >= model.getEntryRowCount(ENTRY)) {
            return;
        }
        long userId = model.getEntryRowEntity(ENTRY, row).getLong("userid");
        List<UserDto> sharers = TalentPoolMgtHelper.getUsers(cacheView, UserDto.class, SHARERS);
        // Removes every entry with that user id, so duplicates go too.
        sharers.removeIf(user -> user.getId() == userId);
        cacheView.getPageCache().put(SHARERS, SerializationUtils.toJsonString(sharers));
        // When the cache belongs to another view, this grid is refilled here with all remaining
        // sharers. The owning view is refreshed either way.
        if (cacheView != plugin.getView()) {
            setSharerMessage(sharers, model, null);
        }
        cacheView.updateView();
    }

    public void showMoreHeader(AbstractFormPlugin plugin, IFormView view) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tstpm_sharer_more");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(plugin, "more_user_header"));
        view.showForm(parameter);
    }
}
