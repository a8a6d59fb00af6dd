/*
 * Drives a tree-plus-list page of standard résumés, where the tree nodes pick which talent pool is
 * listed. initializeTree builds the tree and afterBindData selects node "1". buildTreeListFilter
 * reacts to the selected node: it narrows the list to résumé ids and records a data status under
 * the page-cache key "OTHERS". setFilter and setListDataBlackListFlag later read that status to
 * switch between blacklist and normal filtering, sort order and column visibility. Rows are
 * fetched through the nested BillListDataProvider, which masks contact fields and fills the
 * similar-data, attention, recruitment and work-year fields before the rows are shown.
 */
package kd.tsc.tstpm.formplugin.web.talentpool;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.business.domain.label.service.LabelDataHelper;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsrbs.common.utils.TscTreeUtils;
import kd.tsc.tstpm.business.domain.stdrsm.helper.ResumeAttentionHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.SimilarServiceHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.CheckPermissionHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentListDaoHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentListFilterServiceHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentListServiceHelper;
import kd.tsc.tstpm.common.enums.stdrsm.ResumeAttentionEnum;
import kd.tsc.tstpm.common.utils.TalentPoolDeseUtil;

/**
 * @Description: 人才库 人才列表
 */

public class TalentPoolListPlugin extends AbstractTreeListPlugin {

    private static final Log logger = LogFactory.getLog(SimilarServiceHelper.class);
    /**
     * Sent unchanged as the "cstyles" metadata of the split panel in afterBindData.
     */
    private static final String CUSTOM_STYLE="eyJ0eXBlIjowLCJjb250ZW50IjoiwqAvKiogXG4qIOagt+S+i1xuKiDmlK/mjIHljp/nlJ9jc3PmoLflvI/lhpnms5Vcbiog5b2T5YmN5YWD57Sg55qEY2xhc3NOYW1l5L2/55SoIFwiJFwiIOS7o+abv++8jOS4jeaUr+aMgeiHquWumuS5ieWFg+e0oGNsYXNzTmFtZVxuKiDnm67liY3mj5DkvpvkuInkuKrmoLfmnb/vvIzmiZPlvIDms6jph4rljbPlj6/kvb/nlKhcbiog5rOo6YeK5YaF5a655Lya6KKr6L+H5ruk5LiN5bGV56S6XG4qIOWmgumcgOS9v+eUqOW5s+WPsOS4u+mimOiJsu+8jOWPr+S7peS9v+eUqCd0aGVtZUNvbG9yJ+adpeS7o+aMh1xuICovXG4vKipcbiog5b2T5YmN5YWD57Sg6IOM5pmv6aKc6Imy6Lef6ZqP5Li76aKY6ImyXG4qL1xuLyoqXG4kIHtcbsKgwqBiYWNrZ3JvdW5kOid0aGVtZUNvbG9yJztcbsKgfVxuKi9cbsKgLyoqXG4qIOS/ruaUueW9k+WJjeWFg+e0oOiDjOaZr+minOiJslxuKi9cbi8qKlxuJCB7XG7CoMKgYmFja2dyb3VuZDpyZWQ7XG7CoH1cbiovXG7CoC8qKlxuKiDkv67mlLnlvZPliY3lhYPntKBob3ZlcuaViOaenFxuwqAgKi9cbi8qKlxuJDpob3ZlciB7XG7CoMKgYmFja2dyb3VuZDpyZWQ7XG7CoH1cbiovXG4vKipcbiAqIOS/ruaUueW9k+WJjeWFg+e0oOS4umRpduagh+etvuWtkOWFg+e0oFxuKi9cbi8qKlxuJCA+IGRpdiB7XG7CoGJhY2tncm91bmQ6cmVkO1xuwqB9XG4gKi9cbltjb2wtaWQ9J21lcmdlbGlzdGNvbHVtbmFwJ10gLkNlbGxDbGFzc19jb21iaW5lZEZpZWxkX3JlbmRlcl8yWGxxIC5DZWxsQ2xhc3NfY29tYmluZWRJdGVtXzIxVWkge1xub3ZlcmZsb3c6aGlkZGVuO1xuZmxleC1ncm93OiAwO1xufVxuW2NvbC1pZD0nbWVyZ2VsaXN0Y29sdW1uYXAnXSAuQ2VsbENsYXNzX2NvbWJpbmVkRmllbGRfcmVuZGVyXzJYbHEgLkNlbGxDbGFzc19jb21iaW5lZEl0ZW1fMjFVaTpudGgtY2hpbGQoMiksXG5bY29sLWlkPSdtZXJnZWxpc3Rjb2x1bW5hcCddIC5DZWxsQ2xhc3NfY29tYmluZWRGaWVsZF9yZW5kZXJfMlhscSAuQ2VsbENsYXNzX2NvbWJpbmVkSXRlbV8yMVVpOm50aC1jaGlsZCgzKSAge1xuZmxleC1zaHJpbms6IDA7XG5mbGV4LWdyb3c6IDA7XG59XG5bY29sLWlkPSdtZXJnZWxpc3Rjb2x1bW5hcCddIC5DZWxsQ2xhc3NfY29tYmluZWRGaWVsZF9yZW5kZXJfMlhscSAuQ2VsbENsYXNzX2NvbWJpbmVkSXRlbV8yMVVpOm50aC1jaGlsZCgyKSBpbWd7XG53aWR0aDogMTJweDtcbmhlaWdodDogMTJweDtcbm1hcmdpbi1yaWdodDogLTFweDtcbn0ifQ==";
    /**
     * Used as the button key in the permission lookup inside setDesField.
     */
    private static final String NOTBTNKEY = "<>";

    /**
     * List field keys that get a different visible value from all other columns while the
     * blacklist node is selected; see setListDataBlackListFlag.
     */
    private List<String> blackListFlag = Arrays.asList(new String[]
            {"mergelistcolumnap", "phone", "email", "gender", "addsource", "blatime", "blareason"});

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners("filtercontainerap");
    }

    @Override
    public void afterBindData(EventObject args) {
        super.afterBindData(args);
        // A capacity of 1 matches the single "cstyles" entry put into the map.
        Map<String, Object> ctrl = new HashMap<>(1);
        ctrl.put("cstyles", CUSTOM_STYLE);
        getView().updateControlMetadata("splitpanelap1", ctrl);

        // 默认选中人才库树的所有人才节点
        Object currentNodeId = getTreeModel().getCurrentNodeId();
        logger.info("TalentPoolListPlugin.createTalentTree.CurrentNodeId {}}", currentNodeId);
        // Forces node "1" as the current tree node after binding, whatever node the model held
        // before; the log lines record the id before and after.
        getTreeModel().setCurrentNodeId("1");
        Object currentNodeIdSet = getTreeModel().getCurrentNodeId();
        logger.info("TalentPoolListPlugin.createTalentTree.CurrentNodeId {}}", currentNodeIdSet);


    }

    @Override
    public void filterContainerAfterSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerAfterSearchClick(args);
        // Turning off the go-back-to-root flag after a filter search keeps the tree on its current
        // node rather than returning to the root.
        TreeListModel treeListModel = (TreeListModel) treeListView.getTreeModel();
        treeListModel.setGobackToRoot(false);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs preOpenFormEventArgs) {
        super.preOpenForm(preOpenFormEventArgs);
        // When the permission check fails the open is cancelled, but the form id below is still
        // set on the parameter.
        if (!CheckPermissionHelper.getInstance().checkTstpmPermission()) {
            preOpenFormEventArgs.setCancel(true);
        }
        // The event source is cast to ListShowParameter, so this plugin assumes it is opened as a
        // list; the form id is replaced with the tree-list form.
        ListShowParameter parameter = (ListShowParameter) preOpenFormEventArgs.getSource();
        parameter.setFormId("tstpm_talenttemtreelist");
    }

    @Override
    public void initializeTree(EventObject arg) {
        TreeView treeView = this.getView().getControl("treeview");
        logger.info("TalentPoolListPlugin.createTalentTree.starttime {}}", System.currentTimeMillis());
        createTalentTree(treeView);
        logger.info("TalentPoolListPlugin.createTalentTree.endtime {}}", System.currentTimeMillis());

        RequestContext requestContext = RequestContext.get();
        logger.info("TalentPoolListPlugin.requestContext.getCurrUserId {}}", requestContext.getCurrUserId());
        logger.info("TalentPoolListPlugin.requestContext.getAccountId {}}", requestContext.getAccountId());
        logger.info("TalentPoolListPlugin.requestContext.getTenantId {}}", requestContext.getTenantId());
        logger.info("TalentPoolListPlugin.requestContext.getOrgId {}}", requestContext.getOrgId());
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        //人才标签字段替换
        CommonFilterColumn labelColumn = (CommonFilterColumn) args.getFilterColumn("lableinfo.name");
        // The original label column is removed only when the common column list is not empty; on
        // an empty list there is nothing to remove.
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        // 移除高级过滤条件的人才标签原字段
        if (commonFilterColumns.size() > 0) {
            commonFilterColumns.remove(labelColumn);
        }
        // 添加人才标签新字段
        CommonFilterColumn labColumn = TalentListFilterServiceHelper.getInstance().addLabelFilterColumn(labelColumn);
        args.addFilterColumn(labColumn);
        super.filterContainerInit(args);
        // Runs after the base initialisation so the fast filter columns already exist when the
        // home-page defaults are applied.
        setHomePageJumpParam(args);
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        // Both the label id field and the label name field get the same restriction, so the F7
        // picker offers only labels whose tag object type is OUT_STDRSM.
        if ("lableinfo.id".equals(args.getFieldName())
                || "lableinfo.name".equals(args.getFieldName())) {
            List<Long> tagObjTypeIds = new ArrayList<>(1);
            tagObjTypeIds.add(LabelTagObjTypeEnum.OUT_STDRSM.getId());
            QFilter labelQFilter = LabelDataHelper.getLabelQfilter(tagObjTypeIds);
            args.addCustomQFilter(labelQFilter);
        }
        super.filterContainerBeforeF7Select(args);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // The custom provider is installed before the base call, so the list uses it for every
        // page of rows.
        args.setListDataProvider(new BillListDataProvider());
        super.beforeCreateListDataProvider(args);
        // Column visibility depends on the "OTHERS" status cached by the last node selection.
        setListDataBlackListFlag();
    }

    /**
     * Post-processes each page of rows after the base query: masks contact data, marks similar and
     * followed résumés, fills recruitment placeholders and the work-year text. The rows are
     * changed in place and the same collection is returned.
     */
    static class BillListDataProvider extends ListDataProvider {
        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            logger.info("TalentPoolListPlugin.dynObjGetData.starttime {}}", System.currentTimeMillis());
            DynamicObjectCollection coll = super.getData(start, limit);
            logger.info("TalentPoolListPlugin.dynObjGetData.endtime {}}", System.currentTimeMillis());
            // 在动态对象集合返回前，对其中的数据进行脱敏，并设置是否存在相似数据、是否被关注字段
            if (coll == null) {
                // A null page becomes an empty collection, so callers never get null.
                return new DynamicObjectCollection();
            }

            int collSize = coll.size();
            // Two lists hold the same ids because setDesField removes ids from its argument; list
            // stays complete for the similar-data and attention lookups that run after it.
            List<Long> list=new ArrayList<>(collSize);
            List<Long> desList=new ArrayList<>(collSize);
            for(DynamicObject dynamicObject : coll){
                list.add(dynamicObject.getLong("id"));
                desList.add(dynamicObject.getLong("id"));
            }

            // An empty page returns early and skips every helper query.
            if (list.size() < 1) {
                return coll;
            }
            //脱敏显示
            logger.info("TalentPoolListPlugin.setDeseField.starttime {}}", System.currentTimeMillis());
            setDesField(coll, desList);
            logger.info("TalentPoolListPlugin.setDeseField.endtime {}}", System.currentTimeMillis());

            //相似数据标识
            logger.info("TalentPoolListPlugin.setSusPicture.starttime {}}", System.currentTimeMillis());
            setSusPicture(coll, list);
            logger.info("TalentPoolListPlugin.setSusPicture.endtime {}}", System.currentTimeMillis());

            logger.info("TalentPoolListPlugin.setSusPicture.starttime {}}", System.currentTimeMillis());
            setRecruitStatus(coll);
            logger.info("TalentPoolListPlugin.setSusPicture.endtime {}}", System.currentTimeMillis());

            //解析工作经验
            logger.info("TalentPoolListPlugin.setWorkYear.starttime {}}", System.currentTimeMillis());
            setWorkYear(coll);
            logger.info("TalentPoolListPlugin.setWorkYear.endtime {}}", System.currentTimeMillis());
            //关注字段
            setAttPicture(coll, list);

            return coll;
        }

        /**
         * Masks fullname, phone and email for every row the user may not see in full. The seeable
         * ids and the blacklisted ids are taken out of the list, and only ids still in it are
         * masked. Example: ids [10, 20, 30], seeable [20], blacklisted [30] leaves [10], so only
         * row 10 is masked.
         */
        private void setDesField(DynamicObjectCollection coll, List<Long> list) {
            List<Long> seeCandidateIds = CheckPermissionHelper.getInstance().getCurTalentAuth(NOTBTNKEY, list, "tstpm_stdrsm");
            // 查询黑名单，去掉无法脱敏数据
            List<Long> blackListStdRsmIds = StdRsmServiceHelper.getBlackListStdRsmId(list);
            // removeAll changes the caller's list; this is why getData passes desList here and not
            // list.
            list.removeAll(seeCandidateIds);
            list.removeAll(blackListStdRsmIds);
            // Null field values are passed to the masking utility as null rather than as the
            // string "null".
            coll.stream().forEach(collect -> {
                Long stdId = collect.getLong("id");
                if (list.contains(stdId)) {
                    collect.set("fullname", TalentPoolDeseUtil.replacePartName(collect.get("fullname") == null ? null : collect.get("fullname").toString()));
                    collect.set("phone", TalentPoolDeseUtil.replacePhoneX(collect.get("phone") == null ? null : collect.get("phone").toString()));
                    collect.set("email", TalentPoolDeseUtil.replaceEmailX(collect.get("email") == null ? null : collect.get("email").toString()));
                }
            });
        }

        //根据是否存在相似数据设置相似图标显示
        private void setSusPicture(DynamicObjectCollection coll, List<Long> list) {
            // Rows whose id is in the returned set get susphoto "1"; other rows keep their loaded
            // value.
            Set<Long> similarList = SimilarServiceHelper.querySimilarList(list);
            coll.forEach(dy -> {
                long mid = dy.getLong("id");
                if (similarList.contains(mid)) {
                    dy.set("susphoto", "1");
                }
            });
        }

        /**
         * Rows with both a recruitment stage and a status get recstatus "-". Rows missing either
         * one get both fields replaced by empty objects of the stage and status types. The two
         * empty objects are created once and shared by every such row.
         */
        private void setRecruitStatus(DynamicObjectCollection coll){
            DynamicObject recStgDynObj=new DynamicObject(new DynamicObjectType("tsrbd_recrustgnew"));
            DynamicObject recStatDynObj=new DynamicObject(new DynamicObjectType("tsrbd_recrustatnew"));
            coll.forEach(dy -> {
                if(dy.getDynamicObject("recrustg")!=null&&dy.getDynamicObject("recrustat")!=null){
                    dy.set("recstatus","-");
                }else{
                    dy.set("recrustg",recStgDynObj);
                    dy.set("recrustat",recStatDynObj);
                }});
            }


        /**
         * Sets porphoto to "1" on every row, then sets the attention flag from the followed-résumé
         * map keyed by résumé id.
         */
        private void setAttPicture(DynamicObjectCollection coll, List<Long> list) {
            Map<Long, DynamicObject> idMap = ResumeAttentionHelper.queryAttentionList(list, ResumeAttentionEnum.getNumberByName("tstpm_stdrsm"));
            int collSize = coll.size();
            for (int i = 0; i < collSize; i++) {
                coll.get(i).set("porphoto", "1");
                // When the map is empty, or the row id is null, attention is cleared to null. When
                // the map has entries and the id is not in it, attention keeps its loaded value.
                if (idMap.size() >= 1 && coll.get(i).get("id") != null) {
                    if (idMap.get(coll.get(i).getLong("id")) != null) {
                        coll.get(i).set("attention", "1");
                    }
                } else {
                    coll.get(i).set("attention", null);
                }
            }

        }

        // 处理工作年限的显示
        private void setWorkYear(DynamicObjectCollection coll) {
            // Only rows with a non-null workingyears get a workingyear text; the integer is turned
            // into display text by ResumeAnalysisHelper.
            int collSize = coll.size();
            for(int i=0;i<collSize;i++){
                if(coll.get(i).get("workingyears")!=null){
                    coll.get(i).set("workingyear",ResumeAnalysisHelper.getWorkYearShow(coll.get(i).getInt("workingyears")));
                }

            }
        }




    }
    /**
     * After the base search, the same text is used to search the talent tree with the view, the
     * page cache and the tree list view.
     */
    @Override
    public void search(SearchEnterEvent event) {
        super.search(event);
        String searchText = event.getText();
        IFormView view = this.getView();
        IPageCache pageCache = this.getPageCache();
        ITreeListView treeListView = this.getTreeListView();
        TscTreeUtils.searchTalentTree(searchText, view, pageCache, treeListView);
    }

    /**
     * Node ids "1", "2" and "3" are fixed nodes. Any other id is treated as a custom talent pool
     * id. Each branch stores the data status under "OTHERS" in the page cache, which later drives
     * setFilter and the column flags.
     */
    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent buildTreeListFilterEvent) {
        super.buildTreeListFilter(buildTreeListFilterEvent);
        String talentPoolId = (String) buildTreeListFilterEvent.getNodeId();

        // Node "1" adds no id filter, so all non-blacklisted résumés are listed and the action
        // buttons are shown.
        if ("1".equals(talentPoolId)) {
            getView().getPageCache().put("OTHERS", ResumeHisDataStatusEnum.EFFECTING.getStatus());
            // 所有人才
            setBtnVisible(true);
        } else if ("2".equals(talentPoolId)) {
            getView().getPageCache().put("OTHERS", ResumeHisDataStatusEnum.EFFECTING.getStatus());
            // 我关注的
            List<Long> retList = ResumeAttentionHelper.getMyAttention(ResumeAttentionEnum.getNumberByName("tstpm_stdrsm"));

            // The followed ids are mapped to main standard résumé ids before filtering. The
            // buttons are hidden, which also shows the remove-attention button.
            List<Long> idLists = StandardResumeDataHelper.getMainStdIds(retList);

            QFilter treeFilter = new QFilter("id", "in", idLists);
            buildTreeListFilterEvent.addQFilter(treeFilter);
            setBtnVisible(false);
        } else if ("3".equals(talentPoolId)) {
            // 黑名单
            getView().getPageCache().put("OTHERS", ResumeHisDataStatusEnum.BLACK_LIST.getStatus());
            // Passing false hides the action buttons and the filter views and shows tblclose; no
            // id filter is added, because setFilter selects blacklisted data by status.
            setBlackListBtnVisible(false);

        } else {
            // 自定义人才库
            getView().getPageCache().put("OTHERS", ResumeHisDataStatusEnum.EFFECTING.getStatus());

            // The pool is loaded by the node id string. A missing pool or a pool without a number
            // stops here with no id filter and no button change.
            DynamicObject dynObj = TalentListDaoHelper.getInstance().getTalentPool(talentPoolId);

            // 为空判断,因一进页面会自动加载首节点，所以当不存在时直接返回
            if (dynObj == null || dynObj.get("number") == null) {
                return;
            }

            // 获取人才库创建人ID
            long creator = -9999999999L;
            // The creator stays at the sentinel -9999999999 when the pool has no creator object;
            // the sentinel is passed on to the sub-pool lookup.
            if (dynObj.getDynamicObject("creator") != null) {
                creator = dynObj.getDynamicObject("creator").getLong("id");
            }

            // A null array of sub pools ends the method without adding a filter; the ids gathered
            // below come from the sub pools it returns.
            DynamicObject[] dynObjAllChild = TalentListDaoHelper.getInstance().getSubTalentPool(talentPoolId, dynObj, creator);
            if (dynObjAllChild == null) {
                return;
            }

            // 获取所有子节点人才库ID
            List<Long> childIdList = Lists.newArrayListWithCapacity(dynObjAllChild.length);
            for (DynamicObject dynamicObject : dynObjAllChild) {
                long id = dynamicObject.getLong("id");
                childIdList.add(id);
            }
            // Reserve rows link pools to résumés; rows without a stdrsm reference are skipped when
            // collecting ids.
            DynamicObject[] dynamicObjects = TalentListDaoHelper.getInstance().getStdReserve(childIdList);
            // 通过标准人才预留得到标准人才ID
            List<Long> idList = Lists.newArrayListWithCapacity(dynamicObjects.length);
            for (DynamicObject dy : dynamicObjects) {
                if (dy.getDynamicObject("stdrsm") != null) {
                    long id = dy.getDynamicObject("stdrsm").getLong("id");
                    idList.add(id);
                }
            }
            // As for node "2", the collected ids are mapped to main standard résumé ids, and the
            // list is limited to those ids.
            List<Long> idLists = StandardResumeDataHelper.getMainStdIds(idList);
            QFilter treeFilter = new QFilter("id", "in", idLists);
            buildTreeListFilterEvent.addQFilter(treeFilter);
            setBtnVisible(true);
        }
    }

    /**
     * 清除空白的过滤器
     * @param setFilterEvent
     */
    @Override
    public void setFilter(SetFilterEvent setFilterEvent){
        // Null entries are dropped into a new working list; the event's own filter list still
        // holds them.
        List<QFilter> oldFilters=setFilterEvent.getQFilters();
        logger.info("TalentPoolListPlugin.setFilter.oldFilters {}}", oldFilters);
        List<QFilter> oldFilterNotNulls= new ArrayList<>();
        for(QFilter qFilter : oldFilters){
            if(qFilter!=null){
                oldFilterNotNulls.add(qFilter);
            }
        }
        // The status is whatever the last node selection cached. If nothing is cached it is null,
        // and the non-blacklist branch is taken.
        String status = getView().getPageCache().get("OTHERS");
        // In blacklist mode only blacklisted rows are loaded, newest blacklist time first, and any
        // datarange filter is dropped.
        if(ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(status)){
            setFilterEvent.setMainOrgQFilter(new QFilter("datastatus","=",ResumeHisDataStatusEnum.BLACK_LIST.getStatus()));
            setFilterEvent.setOrderBy("blatime desc");

            // If several filters have the datarange property, only the last one found is removed;
            // if none is found, null is passed to remove and nothing is removed.
            QFilter dataRangeFilter=null;
            for(QFilter qFilter : oldFilterNotNulls){
                if ("datarange".equals(qFilter.getProperty())) {
                    dataRangeFilter=qFilter;
                }
            }

            oldFilterNotNulls.remove(dataRangeFilter);

            // The filter is removed from both the working list and the event list, so it is
            // neither replaced below nor applied.
            setFilterEvent.getQFilters().remove(dataRangeFilter);

        }else{
            // Outside blacklist mode blacklisted rows are excluded and rows are sorted by latest
            // modify time.
            setFilterEvent.setMainOrgQFilter(new QFilter("datastatus","!=",ResumeHisDataStatusEnum.BLACK_LIST.getStatus()));
            setFilterEvent.setOrderBy("modifytime desc");
        }
        // 替换过滤栏中需要处理的过滤器
         Map<QFilter,QFilter> map=new HashMap<QFilter,QFilter>(16);
        int filterSize=oldFilterNotNulls.size();
        logger.info("TalentPoolListPlugin.setFilter.oldFiltersAfter {}}", oldFilterNotNulls);
        logger.info("TalentPoolListPlugin.setFilter.starttime {}}", System.currentTimeMillis());
        for(int i=0;i<filterSize;i++) {
            String property = oldFilterNotNulls.get(i).getProperty();
            // The helper gets the whole list and the index and records pairs in the map, the old
            // filter as key and its replacement as value.
            TalentListFilterServiceHelper.getInstance().handlePageFilter(oldFilterNotNulls,i,map,property);
        }
        // Each recorded old filter is swapped in the event list: the old one is removed and the
        // new one is appended at the end.
        for (Map.Entry<QFilter, QFilter> entry: map.entrySet()) {
            setFilterEvent.getQFilters().remove(entry.getKey());
            QFilter newFilter=entry.getValue();
            setFilterEvent.getQFilters().add(newFilter);
        }
        logger.info("TalentPoolListPlugin.setFilter.endtime {}}", System.currentTimeMillis());
      // After the base call, a filter is added that keeps only rows whose tpsys is a single space
      // character.
      super.setFilter(setFilterEvent);
      // 只保留 tpsys 为空白字符的数据
        setFilterEvent.getQFilters().add(new QFilter("tpsys", "=", ' '));
    }

    /**
     * 简历首页跳转添加过滤条件
     * @param args
     */
    private void setHomePageJumpParam(FilterContainerInitArgs args){
        // Lookup opens skip the home-page defaults entirely.
        ListShowParameter parameter = (ListShowParameter) this.getView().getFormShowParameter();
        if (parameter.isLookUp()) {
            return;
        }
        // Default values apply only when custom params exist and include combofield.
        Map<String, Object> map = parameter.getCustomParams();
        if(map != null && map.size() > 0){
            Object search = map.get("combofield");
            if(search == null) {
                return;
            }
            List<FilterColumn> fastFilterColumns = args.getFastFilterColumns();
            // combofield must be a decimal integer index into the fast filter columns. A
            // non-numeric value throws NumberFormatException, and an index outside the list throws
            // IndexOutOfBoundsException. The column at that index gets searchtext as its default
            // value.
            int index=Integer.parseInt(search.toString());
            fastFilterColumns.get(index).setDefaultValues(new Object[] {map.get("searchtext")});
        }
    }


    //人才库树形tree
    private void createTalentTree(TreeView treeView) {
        // The root comes from the service and is hidden, so its children show as the top level.
        // The first child is focused, so the root must have at least one child.
        TreeNode root = TalentListServiceHelper.getInstance().createTalentTree();
        // 模型设置Root节点
        this.getTreeModel().setRoot(root);
        // 设置隐藏根节点
        this.getTreeModel().setRootVisable(false);
        // The serialized root is kept in the page cache under the tree view key. The model's
        // current node is also set to "1".
        treeView.addNode(root);
        treeView.focusNode(root.getChildren().get(0));
        // 将 root 存放至缓存中。只存放节点信息
        this.getPageCache().put(treeView.getKey(), SerializationUtils.toJsonString(root));
        // 设置默认节点
        this.getTreeModel().setCurrentNodeId("1");
        logger.info("TalentPoolListPlugin.createTalentTree.CurrentNodeId {}}", root.getChildren().get(0).getId());
    }

    //给动态列表加黑名单标识
    private void setListDataBlackListFlag() {
        // Only in blacklist mode does every list column get a visible value: 11 for keys in
        // blackListFlag and 10 for all others. Outside blacklist mode the columns are left as they
        // are.
        BillList billList = this.getControl("billlistap");
        List<Map<String, Object>> listFieldsControlColumns = billList.getListFieldsControlColumns();
        String status = getView().getPageCache().get("OTHERS");
        if (ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(status)) {
            for (Map<String, Object> column : listFieldsControlColumns) {
                if (blackListFlag.contains(column.get("listFieldKey"))) {
                    column.put("visible", 11);
                } else {
                    column.put("visible", 10);
                }
            }

        }
    }


    /**
     * Shows or hides the action buttons together, with remattention set the opposite way. The
     * filter views are always shown here.
     */
    private void setBtnVisible(boolean flag) {
        getView().setVisible(flag, "savetalent", "selectposition", "addlable", "btn_invitedelivery", "btn_sendntfc", "btn_invite", "btn_share");
        getView().setVisible(!flag, "remattention");
        getView().setVisible(true, "filtergridview", "schemefilterview");
    }

    /**
     * Same buttons as setBtnVisible plus remattention; tblclose gets the opposite value. The
     * filter views are always hidden.
     */
    private void setBlackListBtnVisible(boolean flag) {
        getView().setVisible(flag, "savetalent", "selectposition", "addlable", "btn_invitedelivery", "btn_sendntfc", "btn_invite", "btn_share", "remattention");
        getView().setVisible(!flag, "tblclose");
        getView().setVisible(false, "filtergridview", "schemefilterview");

    }
}
