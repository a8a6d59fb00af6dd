/*
 * Supplies the private talent pool page with its list filter, save options, parent F7 limits and a
 * sharer picker. Tree filtering, delete checks and post-save handling are handed to the public
 * helper instance, so both pages behave the same for those steps. The only shared state is page
 * caches: the sharer area's cache feeds the save option built here.
 */
package kd.tsc.tstpm.business.domain.talentpool.service;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * 私人人才库管理：列表过滤、共享人选择与保存、上级F7过滤、保存后处理
 */
public class TalentPoolMgtPriHelper {

    private static final TalentPoolMgtPriHelper INSTANCE = new TalentPoolMgtPriHelper();

    private final TalentPoolMgtPubHelper pubHelper = TalentPoolMgtPubHelper.getInstance();

    public static TalentPoolMgtPriHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 当前用户的私人人才库
     */
    public static QFilter getDefaultFilter(IFormView view) {
        // The view is not consulted; the filter depends only on the current user, read from the
        // request context.
        return TalentPoolMgtQFilterHelper.privateTalentPoolQFilter();
    }

    public void notRootAddQFilter(QFilter qFilter, String nodeId, IFormView view, IDataModel model) {
        pubHelper.notRootAddQFilter(qFilter, nodeId, view, model);
    }

    public boolean isDeleteConfirmOperation(MessageBoxClosedEvent e) {
        return pubHelper.isDeleteConfirmOperation(e);
    }

    public boolean isDeleteData(ITreeModel treeModel) {
        return pubHelper.isDeleteData(treeModel);
    }

    /**
     * 保存参数带上共享人区域缓存的共享人，保存时写入共享记录
     */
    public OperateOption createOperateOption(IFormView sharerAreaView) {
        OperateOption option = OperateOption.create();
        // Without a sharer area no variable is set, so the save leaves existing share records
        // alone. With one, an empty cache still sends "[]", which makes the save clear every share
        // of the pool.
        if (sharerAreaView != null) {
            String sharers = sharerAreaView.getPageCache().get(TalentSharHelper.SHARERS);
            option.setVariableValue(TalentSharHelper.SHARERS, sharers == null ? "[]" : sharers);
        }
        return option;
    }

    public void afterDoOperation(AfterDoOperationEventArgs e, IFormView view, IDataModel model) {
        pubHelper.afterDoOperation(e, view, model);
    }

    /**
     * 可选的上级：当前用户的私人人才库（或私人人才库节点），未到最大层级，不是当前人才库或其下级
     */
    public void beforeF7SelectParent(BeforeF7SelectEvent e, IFormView pageView) {
        // Matches the current user's private pools or the preset private node itself, so a pool
        // can sit directly under that node. addParentLimit then adds the level limit and the self
        // and descendant limits.
        QFilter qFilter = TalentPoolMgtQFilterHelper.privateTalentPoolQFilter()
                .or(TalentPoolMgtQFilterHelper.getQFilterByID(Long.valueOf(TalentPoolMgtTreeHelper.PRIVATE_ID)));
        TalentPoolMgtPubHelper.addParentLimit(e, qFilter);
    }

    /**
     * 选择共享人：用户多选（不含自己）
     */
    public void showSharerWindowForm(IFormView view, AbstractFormPlugin plugin) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_user");
        parameter.setLookUp(true);
        parameter.setMultiSelect(true);
        parameter.setCaption("选择共享人");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // Excluding the current user keeps the owner off their own sharer list. The selection
        // comes back to the plugin's close callback under the id "sharer".
        parameter.getListFilterParameter().getQFilters().add(new QFilter("id", "!=", RequestContext.get().getCurrUserId()));
        parameter.setCloseCallBack(new CloseCallBack(plugin, "sharer"));
        view.showForm(parameter);
    }
}
