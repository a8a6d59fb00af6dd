/*
 * Drives the toolbar buttons, row double-clicks, hyperlink cells and dialog callbacks of a
 * candidate list that sits beside a tree. It turns selected candidate rows into reserve, removal,
 * position recommendation, label and messaging actions. A button click gathers the selected
 * primary keys, handleOpButton checks the selection size, and judgeIsEjectTips runs the blacklist
 * and permission checks, caches the full and permitted id lists in the page cache, then either
 * opens the next dialog at once or waits for a prompt dialog to close. closedCallBack routes each
 * dialog result by action id: ids ending in NOTBTNKEY resume a paused action from the cached
 * lists, while plain ids apply the user's choice from a selection dialog. selectTalentPool or
 * selectPositions must write the permitted id list under CANDIDATEIDSWITHRIGHTS before their
 * dialogs close, because operateReserveRecord and recommend2Position read it back.
 */
package kd.tsc.tstpm.formplugin.web.talentpool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.label.service.LabelDataHelper;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;
import kd.tsc.tstpm.business.domain.stdrsm.helper.ResumeAttentionHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tstpm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tstpm.business.domain.stdrsm.service.stdrsm.oprecord.TalentPoolOperateRecordService;
import kd.tsc.tstpm.business.domain.stdrsm.util.CandidateDetailPageHelper;
import kd.tsc.tstpm.business.domain.talentpool.entity.TalentPoolFallMessage;
import kd.tsc.tstpm.business.domain.talentpool.entity.TalentPoolMessageEntity;
import kd.tsc.tstpm.business.domain.talentpool.entity.TalentPoolPermEntity;
import kd.tsc.tstpm.business.domain.talentpool.helper.TalentPoolFunHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.CheckPermissionHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentListDaoHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentListServiceHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tstpm.business.domain.talentpool.service.TalentPoolMgtQFilterHelper;
import kd.tsc.tstpm.common.enums.stdrsm.MsgSceneEnum;
import kd.tsc.tstpm.common.enums.stdrsm.ResumeAttentionEnum;

/**
 * Adds button and callback handling on top of TalentPoolListPlugin, whose tree view, tree model,
 * itemClick and closedCallBack it calls. The dialogs opened here name this plugin as their close
 * callback target, so their results come back to closedCallBack below.
 */
public class TalentPoolListBtnPlugin extends TalentPoolListPlugin {
    /**
     * 标识
     */
    private static final String NOTBTNKEY = "<>";
    /**
     * Caption limit for candidate names in the position and reserve pool dialogs; a name of 40 or
     * more characters is cut to its first 40 before the suffix is added.
     */
    private static final int FULLNAMEMAXLENGTG = 40;
    /**
     * 临时缓存有权限的列表
     */
    private static final String CANDIDATEIDSWITHRIGHTS = "candidateidswithrights";
    /**
     * 最大数量
     */
    private static final Integer MAX_SELECT_QUA = 3000;
    /**
     * Upper bound for sharing candidates: 100 selected rows pass, while 101 are rejected by
     * judgeSelectNumShareCandidate, which formats this number into the tip.
     */
    private static final Integer MAX_SELECT_SHARE = 100;

    @Override
    public void registerListener(EventObject e) {
        // Registers this plugin as the Enter listener of the searchap control, so search box
        // submissions are delivered to it.
        Search searchListener = this.getControl("searchap");
        searchListener.addEnterListener(this);
    }

    /**
     * 双击列表事件，跳转至标准简历详情页
     * 
     * @param evt 列表行点击事件
     */
    public void listRowDoubleClick(ListRowClickEvent evt) {
        BillList billList = this.getView().getControl("billlistap");
        // The primary key value is an Object, and the cast unboxes it, so a key that is not a Long
        // would fail with a ClassCastException before any page opens.
        long candidateId = (long) billList.getCurrentSelectedRowInfo().getPrimaryKeyValue();
        openStdRsmDetails(candidateId);
    }

    /**
     * 列表超链接点击事件
     * 
     * @param args 点击事件入参
     */
    public void billListHyperLinkClick(final HyperLinkClickArgs args) {
        // Cancelling the event stops the platform's default hyperlink handling, so only the
        // field-specific actions below run for a clicked cell; an unknown field name does nothing.
        args.setCancel(true);
        IListView listView = (IListView) this.getView();
        // The focused row, not the selection, identifies the candidate. Its key is turned into
        // text because most handlers below take the id as a string, and fullname parses it back to
        // a long.
        String candidateId = listView.getFocusRowPkId().toString();
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        switch (fieldName) {
            case "fullname":
                openStdRsmDetails(Long.parseLong(candidateId));
                break;
            case "susphoto":
                openSusPhotoDetails(candidateId);
                break;
            case "positionnum":
                showApplyPositionList(candidateId);
                break;
            case "talentpoolnum":
                showTalentPoolList(candidateId);
                break;
            case "porphoto":
                // The portrait page is keyed by the resume's sourcevid, not the candidate id, so
                // the standard resume row is loaded first to read it.
                DynamicObject stdRsmDy = StandardResumeDataHelper.queryOne(Long.valueOf(candidateId));
                Long sourceVid = stdRsmDy.getLong("sourcevid");
                LabelDataHelper.showAppRsmPortraitPage(this.getView(), sourceVid,
                        LabelTagObjTypeEnum.OUT_STDRSM.getId());
                break;
            default:
                break;
        }
    }

    private void openStdRsmDetails(long candidateId) {
        // The value cached under OTHERS is passed as the status argument of the status query, so
        // the list's current filter state decides whether the row still counts as present.
        String status = this.getView().getPageCache().get("OTHERS");
        DynamicObject[] stdRsmStatusData =
                TalentListDaoHelper.getInstance().getStdRsmStatusData(candidateId, status);
        // A null or empty result means the candidate no longer matches, so the shared data-changed
        // tip is shown instead of opening the page.
        if (stdRsmStatusData != null && stdRsmStatusData.length > 0) {
            // The error shows only when the user lacks current-talent authority and the first
            // status row is not a blacklist record; blacklisted candidates open without passing
            // that authority check.
            if (!CheckPermissionHelper.getInstance().isCurTalentAuth(candidateId)
                    && !ResumeHisDataStatusEnum.BLACK_LIST.getStatus()
                            .equals(stdRsmStatusData[0].getString("datastatus"))) {
                this.getView().showErrorNotification(ResManager.loadKDString("您没有该候选人的查看权限。",
                        "TalentPoolListBtnPlugin_0", "tsc-tstpm-formplugin", new Object[0]));
            } else {
                // The fullname action id makes closedCallBack refresh the current tree node when
                // the detail page closes.
                CloseCallBack closeCallBack = new CloseCallBack(this, "fullname");
                TalentListServiceHelper.getInstance().formShowCandidate(candidateId,
                        this.getView(), closeCallBack);
            }
        } else {
            showRefreshPageTips();
        }
    }

    private void openSusPhotoDetails(String candidateId) {
        // Opens the tstpm_suspected form in a new main tab, with the candidate id passed as text
        // under the id custom parameter.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tstpm_suspected");
        showParameter.setCustomParam("id", candidateId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(showParameter);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        IListView listView = (IListView) this.getView();
        ListSelectedRowCollection listSelectedRows = listView.getSelectedRows();
        // Collects the primary keys of the selected rows in selection order. With no selection the
        // list is empty, and each button's own guard decides what happens.
        List<Long> candidateIds = new ArrayList<>(listSelectedRows.size());
        for (ListSelectedRow listSelectedRow : listSelectedRows) {
            Long candidateId = (Long) listSelectedRow.getPrimaryKeyValue();
            candidateIds.add(candidateId);
        }
        // This class's handling runs before the parent's itemClick, so one click can trigger
        // dialogs or notifications from both.
        handleOpButton(evt.getItemKey(), candidateIds);
        super.itemClick(evt);
    }

    /**
     * 处理工具栏按钮点击事件
     * 
     * @param key 按钮标识
     * @param candidateIds 当前选中行
     */
    private void handleOpButton(String key, List<Long> candidateIds) {

        // Every branch that reaches judgeIsEjectTips passes the same string as key and btnNum.
        // Removal, recommendation, tag removal and attention removal warn on an empty selection.
        // The three messaging buttons also cap at MAX_SELECT_QUA, and sharing caps at
        // MAX_SELECT_SHARE. savetalent and addlable show nothing on an empty selection.
        switch (key) {
            case "savetalent":
                if (candidateIds.size() > 0) {
                    judgeIsEjectTips(key, candidateIds, "savetalent");
                }
                break;
            case "removetalent":
                if (judgeIsSelectCandidate(candidateIds)) {
                    break;
                }
                judgeIsEjectTips(key, candidateIds, "removetalent");
                break;
            case "selectposition":
                // 推荐到职位
                if (judgeIsSelectCandidate(candidateIds)) {
                    break;
                }
                judgeIsEjectTips(key, candidateIds, "selectposition");
                break;
            // 添加标签
            case "addlable":
                if (candidateIds.size() > 0) {
                    // 验证有无黑灰名单权限
                    if (CheckPermissionHelper.getInstance().checkDelBlackPermission(candidateIds)) {
                        showRefreshPageTips();
                    } else {
                        LabelDataHelper.showAddLabelPage(this,
                                this.getView(), StdRsmServiceHelper.getStdRsmSouId(candidateIds),
                                LabelTagObjTypeEnum.OUT_STDRSM.getId(), "list");
                    }
                }
                break;
            // 移除标签
            case "removetag":
                if (judgeIsSelectCandidate(candidateIds)) {
                    break;
                }
                // 验证有无黑灰名单权限
                if (CheckPermissionHelper.getInstance().checkDelBlackPermission(candidateIds)) {
                    showRefreshPageTips();
                } else {
                    LabelDataHelper.showRemoveLabelPage(this,
                            this.getView(), StdRsmServiceHelper.getStdRsmSouId(candidateIds),
                            LabelTagObjTypeEnum.OUT_STDRSM.getId(), "list");
                }
                break;
            // 表格刷新
            case "tblrefresh":
                // 刷新表格
                refreshChildViews();
                // 刷新树节点
                this.getTreeListView().refreshTreeNode(this.getTreeModel()
                        .getCurrentNodeId().toString());
                break;
            // 表格关闭
            case "tblclose":
                this.getView().close();
                break;
            case "btn_sendntfc":
                if (judgeIsSelectNumCandidate(candidateIds)) {
                    break;
                }
                judgeIsEjectTips(key, candidateIds, "btn_sendntfc");
                break;
            case "btn_invite":
                if (judgeIsSelectNumCandidate(candidateIds)) {
                    break;
                }
                judgeIsEjectTips(key, candidateIds, "btn_invite");
                break;
            case "remattention":
                if (judgeIsSelectCandidate(candidateIds)) {
                    break;
                }
                // Attention is removed for the whole selection, using the number looked up for
                // tstpm_stdrsm. This button skips the blacklist and permission checks the other
                // buttons run, and the tree node is reloaded right after.
                ResumeAttentionHelper.remAttention(candidateIds,
                        ResumeAttentionEnum.getNumberByName("tstpm_stdrsm"));
                this.getTreeListView().refreshTreeNode(this.getTreeModel()
                        .getCurrentNodeId().toString());
                break;
            case "btn_invitedelivery":
                if (judgeIsSelectNumCandidate(candidateIds)) {
                    break;
                }
                judgeIsEjectTips(key, candidateIds, "btn_invitedelivery");
                break;
            case "btn_share":
                if (judgeSelectNumShareCandidate(candidateIds)) {
                    break;
                }
                judgeIsEjectTips(key, candidateIds, "btn_share");
                break;
            default:
        }
    }

    /**
     * 判断是否选择候选人
     * 
     * @param candidateIds 列表选中的候选人id集合
     * @return 真假
     */
    private boolean judgeIsSelectCandidate(List<Long> candidateIds) {
        // Returns true when the caller must stop: an empty selection shows the select-data tip. A
        // non-empty list returns false with no message.
        if (candidateIds.size() < 1) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择要执行的数据。", "TALENTLIST_9",
                            "tsc-tstpm-formplugin", new Object[0]));
            return true;
        }
        return false;
    }

    /**
     * Repeats the empty-selection check and adds the MAX_SELECT_QUA cap; used by the notification,
     * resume update and delivery invitation buttons.
     */
    private boolean judgeIsSelectNumCandidate(List<Long> candidateIds) {
        if (candidateIds.size() < 1) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择要执行的数据。", "TALENTLIST_9",
                            "tsc-tstpm-formplugin", new Object[0]));
            return true;
        }
        // Exactly 3000 rows still pass; 3001 or more stop the action with a tip.
        if (candidateIds.size() > MAX_SELECT_QUA) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("最多可选择3000条数据执行。", "TALENTLIST_21",
                            "tsc-tstpm-formplugin", new Object[0]));
            return true;
        }
        return false;
    }

    /**
     * Same contract as judgeIsSelectNumCandidate, but with the smaller sharing cap and a tip whose
     * limit is filled in at run time.
     */
    private boolean judgeSelectNumShareCandidate(List<Long> candidateIds) {
        if (candidateIds.size() < 1) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请选择要执行的数据。", "TALENTLIST_9",
                            "tsc-tstpm-formplugin", new Object[0]));
            return true;
        }
        if (candidateIds.size() > MAX_SELECT_SHARE) {
            // The localized pattern holds a %s placeholder that is filled with MAX_SELECT_SHARE
            // under Locale.ROOT, so the tip shows 100 whatever the user's locale.
            this.getView()
                    .showTipNotification(
                            String.format(Locale.ROOT,
                                    ResManager.loadKDString("最多可选择%s条数据执行。",
                                            "TALENTLIST_24",
                                            "tsc-tstpm-formplugin", new Object[0]),
                                    MAX_SELECT_SHARE));
            return true;
        }
        return false;
    }

    /**
     * 点击后是否弹窗
     * 
     * @param key 点击的按钮名称
     * @param candidateIds 列表选中的行id
     */
    private void judgeIsEjectTips(String key, List<Long> candidateIds, String btnNum) {
        // The message list is filled by splicingPromptInfo and then read by checkPermission, so it
        // is created empty here and shared by both calls.
        List<TalentPoolMessageEntity> messageEntityList = new ArrayList<>(candidateIds.size());
        String btnName = null;
        String pageNumber = null;
        // Maps the button to its localized display name for the permission messages. pageNumber is
        // set only for the two reserve pool buttons and stays null for the rest; btnName also
        // stays null for an unknown button.
        switch (btnNum) {
            // 储备人才库
            case "savetalent":
                pageNumber = "tstpm_stdrsm";
                btnName = ResManager.loadKDString("储备到人才库", "TALENTLIST_12",
                        "tsc-tstpm-formplugin", new Object[0]);
                break;
            // 移除人才库
            case "removetalent":
                pageNumber = "tstpm_stdrsm";
                btnName = ResManager.loadKDString("移除人才库", "TALENTLIST_13",
                        "tsc-tstpm-formplugin", new Object[0]);
                break;
            // 推荐到职位
            case "selectposition":
                btnName = ResManager.loadKDString("推荐到职位", "TALENTLIST_14",
                        "tsc-tstpm-formplugin", new Object[0]);
                break;
            // 发通知
            case "btn_sendntfc":
                btnName = ResManager.loadKDString("发通知", "TALENTLIST_15",
                        "tsc-tstpm-formplugin", new Object[0]);
                break;
            // 邀请更新简历
            case "btn_invite":
                btnName = ResManager.loadKDString("邀请更新简历", "TALENTLIST_16",
                        "tsc-tstpm-formplugin", new Object[0]);
                break;
            // 邀请投递简历
            case "btn_invitedelivery":
                btnName = ResManager.loadKDString("邀请投递简历", "TALENTLIST_19",
                        "tsc-tstpm-formplugin", new Object[0]);
                break;
            case "btn_share":
                btnName = ResManager.loadKDString("分享候选人", "TALENTLIST_20",
                        "tsc-tstpm-formplugin", new Object[0]);
                break;
            default:
                break;
        }

        // The key and the full selection are cached before any check, so a later closedCallBack
        // for a paused action can still read them after this method returns. A failed blacklist
        // check has already overwritten them.
        this.getView().getPageCache().put("key", key);
        // 缓存选中的id
        String cacheString = SerializationUtils.serializeToBase64(candidateIds);
        this.getView().getPageCache().put("cacheString", cacheString);

        // 验证有无黑灰名单权限
        if (CheckPermissionHelper.getInstance().checkDelBlackPermission(candidateIds)) {
            showRefreshPageTips();
        } else {
            TalentListFunService.splicingPromptInfo(candidateIds, messageEntityList);
            TalentPoolFallMessage talentPoolFallMessage = CheckPermissionHelper.getInstance()
                    .checkPermission(candidateIds, btnName, btnNum, messageEntityList, pageNumber);
            // getCandidateIds holds the ids that passed the permission check. They are cached as
            // cacheEffString so that getPageJurisData can restore them when a prompt dialog
            // closes.
            List<Long> listWithoutDuplicates = talentPoolFallMessage.getCandidateIds();
            String cacheEffString = SerializationUtils.serializeToBase64(listWithoutDuplicates);
            this.getView().getPageCache().put("cacheEffString", cacheEffString);
            // Appending NOTBTNKEY gives the prompt dialog's close a distinct action id, for
            // example savetalent<> rather than savetalent. closedCallBack uses this to tell a
            // confirmed prompt from a closed selection dialog.
            CloseCallBack closeCallBack = new CloseCallBack(this, btnNum + NOTBTNKEY);
            // A true flag means no prompt is waiting and the action continues immediately. A false
            // flag leaves the continuation to closedCallBack, when the dialog tied to
            // closeCallBack closes.
            boolean flag = TalentListFunService.setEjectPromptInfo(candidateIds,
                    this.getView(), talentPoolFallMessage, listWithoutDuplicates,
                    closeCallBack);
            if (flag) {
                switch (btnNum) {
                    case "savetalent":
                    case "removetalent":
                        selectTalentPool(key, listWithoutDuplicates);
                        break;
                    case "selectposition":
                        selectPositions(listWithoutDuplicates);
                        break;
                    case "btn_sendntfc":
                        // Each messaging page gets a plain action id, so its close reaches the
                        // unsuffixed cases in closedCallBack. Of these, only btn_invite and
                        // btn_invitedelivery trigger a tree refresh there.
                        CloseCallBack closeCallBackSend = new CloseCallBack(this, "btn_sendntfc");
                        CandidateDetailPageHelper.openSendMessagePage(this.getView(),
                                MsgSceneEnum.SEND_NOTIFICATION, candidateIds, closeCallBackSend);
                        break;
                    case "btn_invite":
                        CloseCallBack closeCallBackUpdate = new CloseCallBack(this, "btn_invite");
                        CandidateDetailPageHelper.openSendMessagePage(this.getView(),
                                MsgSceneEnum.INVITE_UPDATE_RESUME, candidateIds,
                                closeCallBackUpdate);
                        break;
                    case "btn_invitedelivery":
                        CloseCallBack closeCallBackDelivery =
                                new CloseCallBack(this, "btn_invitedelivery");
                        CandidateDetailPageHelper.openSendMessagePage(this.getView(),
                                MsgSceneEnum.INVITE_DELIVERY_RESUME, candidateIds,
                                closeCallBackDelivery);
                        break;
                    case "btn_share":
                        CloseCallBack closeCallBackShare =
                                new CloseCallBack(this, "btn_share");
                        CandidateDetailPageHelper.openSendMessagePage(this.getView(),
                                MsgSceneEnum.SHARE_CANDIDATE, candidateIds, closeCallBackShare);
                        break;
                    default:
                }
            }
        }
    }

    private void getPageJurisData(List<Long> candidateIds, List<Long> listWithoutDuplicates) {
        // Restores both lists cached by judgeIsEjectTips into the caller's empty lists. The casts
        // rely on those entries having been written by serializeToBase64 from List<Long> values in
        // this same page cache.
        String cacheString = this.getView().getPageCache().get("cacheString");
        String cacheEffString = this.getView().getPageCache().get("cacheEffString");
        candidateIds.addAll((Collection<Long>) SerializationUtils.deSerializeFromBase64(cacheString));
        listWithoutDuplicates.addAll((Collection<Long>) SerializationUtils.deSerializeFromBase64(cacheEffString));
    }

    /*
     * 储备到人才库/移除人才库弹窗F7 与 tstpm_talenttreelistf7页面交互
     * 
     * @param key 动作 save 人才库/ remove 人才库
     */
    private void selectTalentPool(String key, List<Long> listWithoutDuplicates) {
        // 缓存有权限的候选人id
        this.getPageCache().put(CANDIDATEIDSWITHRIGHTS,
                listWithoutDuplicates.toString().replaceAll("\\[|\\]", ""));
        // The permitted ids were cached just above as comma-separated text, for example [11, 12]
        // becomes 11, 12, for operateReserveRecord to parse. This happens before the remove branch
        // appends merged ids, so those extra ids are not in the cached text.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId("tstpm_talentpoolmgt");
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        listShowParameter.getOpenStyle().setInlineStyleCss(css);
        // 隐藏列表列表的标题
        listShowParameter.setShowTitle(false);
        // 以查找模式打开
        listShowParameter.setLookUp(true);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setFormId("tstpm_talenttreelistf7");
        // 页面编号
        listShowParameter.setCustomParam("pageNumber", "tstpm_stdrsm");
        // 储备人才库
        if (HRStringUtils.equals(key, "savetalent")) {
            // The permission item and the callback id differ per branch. closedCallBack sends both
            // savetalent and removetalent results to operateReserveRecord, which tells them apart
            // by the action id.
            listShowParameter.setCustomParam("permissionItem", "1Y+/5TTR4HPX1");
            listShowParameter.setCaption(ResManager.loadKDString("储备到人才库", "TALENTLIST_12",
                    "tsc-tstpm-formplugin", new Object[0]));
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "savetalent"));
        } else {
            // For removal, the dialog lists only pools that hold these candidates or their merged
            // standard resumes, and containLower is set to 0. Appending the merged ids also
            // changes the list the caller passed in.
            listShowParameter.setCustomParam("containLower", "0");
            listShowParameter.setCustomParam("permissionItem", "2/57Q834RUB41");
            listShowParameter.setCaption(ResManager.loadKDString("移除人才库", "TALENTLIST_13",
                    "tsc-tstpm-formplugin", new Object[0]));
            List<Long> repeatIds = StandardResumeDataHelper.getMergeStdIds(listWithoutDuplicates);
            listWithoutDuplicates.addAll(repeatIds);
            // 查询候选人所在的人才库
            Set<Long> talentPoolIds = TalentPoolFunHelper.queryTalentPoolIds(listWithoutDuplicates);
            QFilter qFilter = new QFilter("id", "in", talentPoolIds);
            listShowParameter.getListFilterParameter().setFilter(qFilter);
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "removetalent"));
        }
        this.getView().showForm(listShowParameter);
    }

    /*
     * 推荐到职位弹窗F7 与 bos_listf7页面交互
     */
    private void selectPositions(List<Long> listWithoutDuplicates) {
        // 缓存有权限的候选人id
        this.getPageCache().put(CANDIDATEIDSWITHRIGHTS,
                listWithoutDuplicates.toString().replaceAll("\\[|\\]", ""));
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId("tssrm_position_add");
        listShowParameter.setFormId("bos_listf7");
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        listShowParameter.getOpenStyle().setInlineStyleCss(css);
        // 隐藏列表列表的标题
        listShowParameter.setShowTitle(false);
        listShowParameter.setLookUp(true);
        // 标题
        listShowParameter.setCaption(ResManager.loadKDString("招聘职位", "TALENTLIST_11",
                "tsc-tstpm-formplugin", new Object[0]));
        // 注册过滤条件
        List<QFilter> qFilterList = new ArrayList<>(1);
        // Only positions whose positionstatus is A or C are offered. The filter is passed as a
        // one-element QFilter list, and the selection returns under the selectposition action id.
        QFilter statusFilter = new QFilter("positionstatus", "in", new String[] {"A", "C"});
        qFilterList.add(statusFilter);
        listShowParameter.getListFilterParameter().setQFilters(qFilterList);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "selectposition"));
        this.getView().showForm(listShowParameter);
    }

    /**
     * 弹窗关闭回调
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // The parent's callback runs first. The first switch sits before the empty returnData
        // check, so these tree refreshes happen even when the closed dialog returned nothing.
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        // key is the button cached by judgeIsEjectTips; when a paused reserve action resumes, it
        // decides between save and remove in selectTalentPool.
        String key = this.getView().getPageCache().get("key");
        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            case "btn_invite":
            case "btn_invitedelivery":
                // 强制刷新树节点
                this.getTreeListView().refreshTreeNode(this.getTreeModel()
                        .getCurrentNodeId().toString());
                break;
            case "fullname":
                // 强制刷新树节点
                this.getTreeListView().refreshTreeNode(this.getTreeModel()
                        .getCurrentNodeId().toString());
                break;
            default:
        }
        List<Long> candidateIds = new ArrayList<>();
        List<Long> listWithoutDuplicates = new ArrayList<>();
        // Empty return data ends here. Each case below, including the NOTBTNKEY ones, therefore
        // needs the closed dialog to return data.
        if (HRObjectUtils.isEmpty(returnData)) {
            return;
        }
        switch (actionId) {
            case "savetalent":
            case "removetalent":
                operateReserveRecord(actionId, returnData);
                // 强制刷新树节点
                this.getTreeListView().refreshTreeNode(this.getTreeModel()
                        .getCurrentNodeId().toString());
                break;
            case "selectposition":
                recommend2Position(returnData);
                // 强制刷新树节点
                this.getTreeListView().refreshTreeNode(this.getTreeModel()
                        .getCurrentNodeId().toString());
                break;
            // 添加/移除标签
            case "tsrbd_addtag":
            case "tsrbd_removetag":
                // Label dialog results are passed to the label helper, and then the child views
                // are refreshed from the cached page ids.
                LabelDataHelper.handleCloseCallBack(closedCallBackEvent, this.getView());
                // 刷新子页面
                refreshChildViews();
                break;
            case "savetalent" + NOTBTNKEY:
                // Resumed actions restore both cached lists and continue with the permitted ids,
                // mirroring the direct path in judgeIsEjectTips.
                getPageJurisData(candidateIds, listWithoutDuplicates);
                selectTalentPool(key, listWithoutDuplicates);
                break;
            case "removetalent" + NOTBTNKEY:
                getPageJurisData(candidateIds, listWithoutDuplicates);
                selectTalentPool(key, listWithoutDuplicates);
                break;
            case "selectposition" + NOTBTNKEY:
                // 推荐到职位
                getPageJurisData(candidateIds, listWithoutDuplicates);
                selectPositions(listWithoutDuplicates);
                break;
            case "btn_sendntfc" + NOTBTNKEY:
                getPageJurisData(candidateIds, listWithoutDuplicates);
                CloseCallBack closeCallBackSend = new CloseCallBack(this, "btn_sendntfc");
                CandidateDetailPageHelper.openSendMessagePage(this.getView(),
                        MsgSceneEnum.SEND_NOTIFICATION, listWithoutDuplicates, closeCallBackSend);
                break;
            case "btn_invite" + NOTBTNKEY:
                getPageJurisData(candidateIds, listWithoutDuplicates);
                CloseCallBack closeCallBackUpdate = new CloseCallBack(this, "btn_invite");
                CandidateDetailPageHelper.openSendMessagePage(this.getView(),
                        MsgSceneEnum.INVITE_UPDATE_RESUME, listWithoutDuplicates,
                        closeCallBackUpdate);
                break;
            case "btn_invitedelivery" + NOTBTNKEY:
                getPageJurisData(candidateIds, listWithoutDuplicates);
                CloseCallBack closeCallBackDelivery =
                        new CloseCallBack(this, "btn_invitedelivery");
                CandidateDetailPageHelper.openSendMessagePage(this.getView(),
                        MsgSceneEnum.INVITE_DELIVERY_RESUME, listWithoutDuplicates,
                        closeCallBackDelivery);
                break;
            case "btn_share" + NOTBTNKEY:
                getPageJurisData(candidateIds, listWithoutDuplicates);
                CloseCallBack closeCallBackShare = new CloseCallBack(this, "btn_share");
                CandidateDetailPageHelper.openSendMessagePage(this.getView(),
                        MsgSceneEnum.SHARE_CANDIDATE, listWithoutDuplicates, closeCallBackShare);
                break;
            default:
        }
    }

    private void refreshChildViews() {
        // childpages holds a JSON map whose values are child page ids; a missing or empty entry
        // means no child page is refreshed.
        String childPageStr = this.getView().getPageCache().get("childpages");
        if (HRStringUtils.isNotEmpty(childPageStr)) {
            Map<String, String> childPages =
                    (Map<String, String>) SerializationUtils.fromJsonString(childPageStr, Map.class);
            for (String childPageId : childPages.values()) {
                // A page id whose view can no longer be found yields null and is skipped; each
                // found view runs its refresh operation and is passed to sendFormAction on this
                // view.
                IFormView view = this.getView().getView(childPageId);
                if (view != null) {
                    view.invokeOperation("refresh");
                    this.getView().sendFormAction(view);
                }
            }
        }
    }

    /*
     * 储备/移除操作
     * 
     * @param actionId F7窗口确认动作
     * 
     * @param returnData F7确认返回内容
     */
    private void operateReserveRecord(String actionId, Object returnData) {
        // 有权限的候选人id集合
        String candidateIdsWithRightsStr = this.getPageCache().get(CANDIDATEIDSWITHRIGHTS);
        // Without the cached permitted ids, nothing is saved or removed and no message is shown.
        // The cached text is parsed back into ids, and the pools come from the rows chosen in the
        // dialog.
        if (HRStringUtils.isEmpty(candidateIdsWithRightsStr)) {
            return;
        }
        List<Long> candidateIds = TalentListFunService.stringToLongList(candidateIdsWithRightsStr);
        ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnData;
        List<Long> talentPoolIds = new ArrayList<>(listSelectedRows.size());
        for (ListSelectedRow listSelectedRow : listSelectedRows) {
            Long talentPoolId = (Long) listSelectedRow.getPrimaryKeyValue();
            talentPoolIds.add(talentPoolId);
        }
        // 总数
        int totalCount = talentPoolIds.size() * candidateIds.size();
        // totalCount above pairs every pool with every candidate, so 2 pools and 3 candidates give
        // 6. A value of 1 means one candidate and one pool, which gets a plain success or failure
        // notice instead of a result dialog.
        QFilter qFilter = TalentPoolMgtQFilterHelper.getQFilter(talentPoolIds, "id");
        // 判断是否存在
        boolean flag = TalentPoolMgtHelper.getInstance().isExists(qFilter);
        switch (actionId) {
            case "savetalent":
                if (flag) {
                    DynamicObject[] addReserveDtArrays =
                            TalentListFunService.saveReserveRecord(talentPoolIds, candidateIds);
                    // 数组为空不保存
                    if (HRArrayUtils.isEmpty(addReserveDtArrays)) {
                        return;
                    }
                    OperationResult addOperationResult = SaveServiceHelper.saveOperate("save",
                            "tstpm_reservere", addReserveDtArrays, OperateOption.create());
                    // The standard resumes' pool data is updated right after the save, before any
                    // errors are inspected.
                    StandardResumeDataHelper.updateStdRsmTalentPool(candidateIds);
                    // Only validation errors are counted. With totalCount above 1 and any error,
                    // the per-record result dialog is shown; otherwise a success or failure notice
                    // is shown.
                    int errorCount = addOperationResult.getValidateResult().errorSize();
                    if (totalCount > 1) {
                        if (errorCount > 0) {
                            showReserveRecordMessage(addReserveDtArrays, addOperationResult);
                        } else {
                            TalentListFunService.showPageNotification(this.getView(), true,
                                    "savetalent");
                        }
                    } else {
                        if (errorCount > 0) {
                            TalentListFunService.showPageNotification(this.getView(), false,
                                    "savetalent");
                        } else {
                            TalentListFunService.showPageNotification(this.getView(), true,
                                    "savetalent");
                        }
                    }
                    // 更新修改时间
                    StandardResumeDataHelper.updateModifyTime(candidateIds);
                    // 从未分类人才库中移除
                    List<Long> unClassifiedCTalentPools = new ArrayList<>(1);
                    // These follow-up steps run whether or not some saves failed: the modify time
                    // is updated, the candidates are taken out of this fixed pool id, and the
                    // reserve operation record is written with the save result.
                    unClassifiedCTalentPools.add(1010L);
                    TalentListFunService.removeReserveRecord(unClassifiedCTalentPools,
                            candidateIds);
                    // 记录储备操作
                    TalentPoolOperateRecordService.getInstance().reserveOpRecord(addReserveDtArrays,
                            addOperationResult);
                } else {
                    getView().showErrorNotification(ResManager.loadKDString("储备失败，数据已不存在或已删除。",
                            "TALENTLIST_22", "tsc-tstpm-formplugin", new Object[0]));
                }
                break;
            case "removetalent":
                if (flag) {
                    // Permission is checked for each chosen pool with the same item used when the
                    // removal dialog opened; idsWithPerm and idsWithoutPerm split the chosen pools
                    // between them.
                    TalentPoolPermEntity talentPoolPermEntity =
                            CheckPermissionHelper.getInstance().hasOperateAuthForList(talentPoolIds,
                                    "2/57Q834RUB41");
                    if (talentPoolPermEntity.isFlag()) {
                        // 有权限 移除
                        List<Long> removeTalentPoolIds =
                                new ArrayList<>(talentPoolPermEntity.getIdsWithPerm().size());
                        removeTalentPoolIds.addAll(talentPoolPermEntity.getIdsWithPerm());
                        // 人才管理 移除储备人才库记录
                        TalentPoolOperateRecordService.getInstance().removeTalentPoolOp(candidateIds,
                                TalentPoolOperateRecordService.getInstance()
                                        .removePrePrivateTalPoo(removeTalentPoolIds));
                        DynamicObject[] reserveRecordDtArrays = TalentListFunService
                                .removeReserveRecord(talentPoolPermEntity.getIdsWithPerm(),
                                        candidateIds);
                        // Success here counts removed reserve records. For example, one pool and
                        // one candidate with no matching record give 0 removed, so errorCount is 1
                        // and the failure notice shows. With more than one pair, this branch
                        // always reports success.
                        int successCount = reserveRecordDtArrays.length;
                        int errorCount = totalCount - successCount;
                        if (totalCount > 1) {
                            TalentListFunService.showPageNotification(this.getView(), true,
                                    "removetalent");
                        } else {
                            if (errorCount > 0) {
                                TalentListFunService.showPageNotification(this.getView(), false,
                                        "removetalent");
                            } else {
                                TalentListFunService.showPageNotification(this.getView(), true,
                                        "removetalent");
                            }
                        }
                    } else {
                        // 移除 过滤无权限的id
                        TalentListFunService.removeReserveRecord(
                                talentPoolPermEntity.getIdsWithPerm(), candidateIds);
                        // Here the counts are pools, not records. Choosing 3 pools, 1 of them
                        // without permission, gives successCount 2 and errorCount 1; with
                        // totalCount above 1, the result dialog then lists the pools without
                        // permission.
                        int successCount = talentPoolPermEntity.getIdsWithPerm().size();
                        int errorCount = talentPoolPermEntity.getIdsWithoutPerm().size();
                        if (totalCount > 1) {
                            if (errorCount > 0) {
                                // 操作结果弹窗
                                Map<String, String> returnMap = TalentListFunService
                                        .showTalentPoolPermMessage(
                                                talentPoolPermEntity.getIdsWithoutPerm(),
                                                listSelectedRows.size(), successCount);
                                // An empty message map returns at once, which also skips the move
                                // to unclassified below.
                                if (returnMap.isEmpty()) {
                                    return;
                                }
                                FormShowParameter formShowParameter =
                                        GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(
                                                returnMap.get("titleMsg"),
                                                returnMap.get("errorMsgTotal"), false);
                                this.getView().showForm(formShowParameter);
                            } else {
                                // 全部已移除
                                TalentListFunService.showPageNotification(this.getView(), true,
                                        "removetalent");
                            }
                        } else {
                            if (errorCount > 0) {
                                // 你没有“移除人才库”的权限。
                                this.getView().showErrorNotification(
                                        ResManager.loadKDString("您没有“移除人才库”的权限。",
                                                "TALENTLIST_18",
                                                "tsc-tstpm-formplugin",
                                                new Object[0]));
                            } else {
                                // 已移除
                                TalentListFunService.showPageNotification(this.getView(), true,
                                        "removetalent");
                            }
                        }
                    }
                    // After either permission branch, any candidates returned by
                    // queryCandidateReserve are passed to saveCandidate2UnClassFy.
                    List<Long> unClassifiedCandidateIds =
                            TalentPoolFunHelper.queryCandidateReserve(candidateIds);
                    if (!CollectionUtils.isEmpty(unClassifiedCandidateIds)) {
                        // 移入未分类人才
                        TalentListFunService.saveCandidate2UnClassFy(unClassifiedCandidateIds);
                    }
                } else {
                    getView().showErrorNotification(ResManager.loadKDString("移除失败，数据已不存在或已删除。",
                            "TALENTLIST_23", "tsc-tstpm-formplugin", new Object[0]));
                }
                break;
            default:
        }
    }

    /*
     * 储备记录
     * 
     * @param reserveDtArrays 储备对象
     * 
     * @param operationResult 保存操作结果
     */
    private void showReserveRecordMessage(DynamicObject[] reserveDtArrays,
            OperationResult operationResult) {
        // The helper builds the title and error text from the saved records and the save result;
        // an empty map means no dialog is shown.
        Map<String, String> returnMap = TalentListFunService.showReserveRecordMessage(reserveDtArrays,
                operationResult);
        if (returnMap.isEmpty()) {
            return;
        }
        FormShowParameter formShowParameter =
                GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(
                        returnMap.get("titleMsg"), returnMap.get("errorMsgTotal"), false);
        this.getView().showForm(formShowParameter);
    }

    /*
     * 推荐到职位
     */
    private void recommend2Position(Object returnData) {
        // 有权限的候选人id集合
        String candidateIdsWithRightsStr = this.getPageCache().get(CANDIDATEIDSWITHRIGHTS);
        // Uses the permitted ids that selectPositions cached; without them, the chosen positions
        // are ignored and no message appears.
        if (HRStringUtils.isEmpty(candidateIdsWithRightsStr)) {
            return;
        }
        List<Long> candidateIds = TalentListFunService.stringToLongList(candidateIdsWithRightsStr);
        ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnData;
        List<Long> positionIds = new ArrayList<>(listSelectedRows.size());
        for (ListSelectedRow listSelectedRow : listSelectedRows) {
            Long positionId = (Long) listSelectedRow.getPrimaryKeyValue();
            positionIds.add(positionId);
        }
        // saveAppFile receives the candidate and position ids. Its message object decides the
        // feedback: a success notice, a plain error when there is no detailed error text, or the
        // operation result dialog otherwise.
        TalentPoolFallMessage talentPoolFallMessage =
                TalentListFunService.saveAppFile(candidateIds, positionIds);
        if (talentPoolFallMessage.getFlag()) {
            this.getView().showSuccessNotification(talentPoolFallMessage.getTitleMsg());
        } else {
            if (HRStringUtils.isEmpty(talentPoolFallMessage.getErrorMsgTotal())) {
                this.getView().showErrorNotification(talentPoolFallMessage.getTitleMsg());
            } else {
                FormShowParameter formShowParameter =
                        GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(
                                talentPoolFallMessage.getTitleMsg(),
                                talentPoolFallMessage.getErrorMsgTotal(), false);
                this.getView().showForm(formShowParameter);
            }
        }
    }

    /*
     * 应聘职位列表详情
     * 
     * @param candidateId 当前选中候选人id
     */
    private void showApplyPositionList(String candidateId) {
        DynamicObject candidateDt = TalentPoolFunHelper.queryCandidateNumber(candidateId);
        // 为空不处理
        if (HRObjectUtils.isEmpty(candidateDt)) {
            return;
        }
        FormShowParameter listShowParameter = new FormShowParameter();
        listShowParameter.setFormId("tstpm_talentpositionlist");
        // 得到当前姓名
        String fullName = candidateDt.getString("fullname");
        // Names of 40 or more characters are cut to 40, so a 45-character name keeps its first 40,
        // before the localized suffix is joined with a hyphen.
        if (fullName.length() >= FULLNAMEMAXLENGTG) {
            fullName = fullName.substring(0, FULLNAMEMAXLENGTG);
        }
        listShowParameter.setCaption(
                fullName + "-" + ResManager.loadKDString("应聘职位", "TALENTLIST_7",
                        "tsc-tstpm-formplugin", new Object[0]));
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        listShowParameter.getOpenStyle().setInlineStyleCss(css);
        // This form receives the id as a Long, while showTalentPoolList passes the same id as
        // text.
        listShowParameter.setCustomParam("id", Long.valueOf(candidateId));
        this.getView().showForm(listShowParameter);
    }

    /*
     * 储备人才库列表详情
     * 
     * @param candidateId 当前选中候选人id
     */
    private void showTalentPoolList(String candidateId) {
        DynamicObject candidateDt = TalentPoolFunHelper.queryCandidateNumber(candidateId);
        // 为空不显示
        if (HRObjectUtils.isEmpty(candidateDt)) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tstpm_showreservecord");
        // 获取姓名
        String fullName = candidateDt.getString("fullname");
        if (fullName.length() >= FULLNAMEMAXLENGTG) {
            fullName = fullName.substring(0, FULLNAMEMAXLENGTG);
        }
        showParameter.setCaption(fullName + "-" + ResManager.loadKDString("储备人才库", "TALENTLIST_8",
                "tsc-tstpm-formplugin", new Object[0]));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("id", candidateId);
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        showParameter.getOpenStyle().setInlineStyleCss(css);
        this.getView().showForm(showParameter);
    }

    private void showRefreshPageTips() {
        // One shared message for every case where the selected data has changed or the blacklist
        // permission check returns true.
        this.getView().showErrorNotification(TSCBaseKDString.dataChangedTip());
    }
}
