// Stand-in for the platform's page (kd.bos), the part its form pages (BaseView) and list pages share: opens a form
// from its metadata, makes its plugins and fires their callbacks in the platform's order, runs operations, and
// records what the page shows (messages, opened forms, visibility, enabled states, confirms) so that the runner can print it.
package kd.bos.mvc.base;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class AbstractFormView implements IFormView {
    private static final Map<String, AbstractFormView> PAGES = new LinkedHashMap<>();
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control", "kd.bos.list", "kd.bos.form.container",
        "kd.bos.form.field", "kd.bos.form.chart", "kd.bos.ext.form.control", "kd.bos.form.cardentry", "kd.bos.filter"};
    private static int pageSeq;

    protected final FormShowParameter parameter;
    protected final MainEntityType meta;
    protected final AbstractFormView parent;
    protected final List<Object> plugins = new ArrayList<>();
    protected AbstractFormDataModel model;
    private final Map<String, String> cache = new LinkedHashMap<>();
    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) {
            return cache.get(key);
        }

        @Override
        public void put(String key, String value) {
            cache.put(key, value);
        }

        @Override
        public void remove(String key) {
            cache.remove(key);
        }
    };
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Boolean> enabled = new LinkedHashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private Object returnData;
    private boolean closed;
    private Object[] pendingConfirm;

    protected AbstractFormView(FormShowParameter parameter, MainEntityType meta, AbstractFormView parent) {
        this.parameter = parameter;
        this.meta = meta;
        this.parent = parent;
        this.model = new AbstractFormDataModel(meta);
        this.model.setChangeListener(args -> fire("propertyChanged", args));
    }

    /** Opens a form as the host does; null when a plugin cancelled the opening (its message goes to the parent). */
    public static AbstractFormView open(FormShowParameter p, AbstractFormView parent) {
        if (p.getPageId() == null) {
            p.setPageId("page" + ++pageSeq);
        }
        if (parent != null) {
            p.setParentPageId(parent.getPageId());
            p.setRootPageId(parent.parameter.getRootPageId() == null ? parent.getPageId() : parent.parameter.getRootPageId());
        }
        // Custom params travel to the client as JSON: a list of beans comes back as a JSON array.
        p.getCustomParams().replaceAll((k, v) -> v instanceof java.util.Collection && ((java.util.Collection<?>) v).stream().anyMatch(
            e -> e != null && !(e instanceof Number || e instanceof String || e instanceof Boolean)) ? com.alibaba.fastjson.JSON.toJSON(v) : v);
        boolean list = p instanceof ListShowParameter;
        String entity = list && ((ListShowParameter) p).getBillFormId() != null ? ((ListShowParameter) p).getBillFormId() : p.getFormId();
        MainEntityType meta = EntityMetadataCache.getDataEntityType(entity);
        AbstractFormView view = list ? new kd.bos.mvc.list.ListView(p, meta, parent) : new BaseView(p, meta, parent);
        MainEntityType layout = list && !entity.equals(p.getFormId()) && EntityMetadataCache.exists(p.getFormId())
            ? EntityMetadataCache.getDataEntityType(p.getFormId()) : meta;
        for (String cls : list ? layout.getListPlugins() : meta.getPlugins()) {
            try {
                Object plugin = Class.forName(cls).getDeclaredConstructor().newInstance();
                ((IFormPlugin) plugin).setView(view);
                view.plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make plugin " + cls, e);
            }
        }
        PAGES.put(p.getPageId(), view);
        if (opening > 0 && p.getOpenStyle().getShowType() == kd.bos.form.ShowType.InContainer) {
            // as on the platform, a page embedded while another page opens loads after that opening;
            // its view can be found (getView) at once
            EMBEDDED.add(view);
            return view;
        }
        opening++;
        try {
            return view.start();
        } finally {
            if (--opening == 0) {
                while (!EMBEDDED.isEmpty()) {
                    opening++;
                    try {
                        EMBEDDED.remove(0).start();
                    } finally {
                        opening--;
                    }
                }
            }
        }
    }

    private static int opening;
    private static final List<AbstractFormView> EMBEDDED = new ArrayList<>();

    private AbstractFormView start() {
        AbstractFormView view = this;
        FormShowParameter p = parameter;
        view.fire("initialize", null);
        view.fire("registerListener", new EventObject(view));
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(p);
        view.fire("preOpenForm", pre);
        if (pre.isCancel()) {
            PAGES.remove(p.getPageId());
            view.closed = true;
            String msg = pre.getCancelMessage() == null ? "open cancelled" : pre.getCancelMessage();
            if (view.parent != null) {
                view.parent.showErrorNotification(msg);
            }
            view.record("cancelled: " + msg);
            lastCancelled = view;
            return null;
        }
        view.loadAndBind();
        return view;
    }

    /** The page whose opening was cancelled last, with its message. */
    public static AbstractFormView lastCancelled;

    protected void loadAndBind() {
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        DynamicObject loaded = pk == null || !meta.hasTable() ? null : ORM.loadSingle(pk, meta.getName());
        if (loaded != null && parameter.getCustomParam("iscopy") != null) {
            // a copy: the record's values without its id, then afterCopyData
            loaded.set("id", 0L);
            ((BillShowParameter) parameter).setPkId(null);
            model.setDataEntity(loaded);
            fire("afterCopyData", new EventObject(this));
        } else if (loaded != null) {
            model.setDataEntity(loaded);
            fire("afterLoadData", new EventObject(this));
        } else {
            BizDataEventArgs args = new BizDataEventArgs(this);
            fire("createNewData", args);
            if (args.getDataEntity() != null) {
                model.setDataEntity(args.getDataEntity());
            }
            if (meta.getTreeParent() != null && parameter.getCustomParam("treeparent") != null) {
                // a new record of a tree list starts under the list's current node
                model.getDataEntity().set(meta.getTreeParent(), ORM.toRef(meta.getName(), parameter.getCustomParam("treeparent")));
            }
            fire("afterCreateNewData", new EventObject(this));
        }
        model.setDataChanged(false);
        fire("beforeBindData", new EventObject(this));
        fire("afterBindData", new EventObject(this));
    }

    /** A page this one opened was closed (a list reloads after its editor). */
    public void childClosed(AbstractFormView child) {
        // a form does nothing
    }

    /** Calls a callback on every plugin that has it; a plugin's exception is rethrown as it is. */
    public void fire(String name, Object arg) {
        for (Object plugin : new ArrayList<>(plugins)) {
            call(plugin, name, arg);
        }
    }

    public static void call(Object target, String name, Object arg) {
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(name)) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            boolean fits = arg == null ? types.length == 0 : types.length == 1 && types[0].isInstance(arg);
            if (fits) {
                try {
                    m.setAccessible(true);
                    if (arg == null) {
                        m.invoke(target);
                    } else {
                        m.invoke(target, arg);
                    }
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException) {
                        throw (RuntimeException) e.getCause();
                    }
                    throw new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
    }

    public List<Object> getPlugins() {
        return plugins;
    }

    public Object findPlugin(String className) {
        for (Object p : plugins) {
            if (p.getClass().getName().equals(className)) {
                return p;
            }
        }
        return null;
    }

    public MainEntityType getMeta() {
        return meta;
    }

    public boolean isClosed() {
        return closed;
    }

    public List<String> getMessages() {
        return messages;
    }

    /** What the pages showed, in order, for the runner to print. */
    public static final List<String> LOG = new ArrayList<>();

    public void record(String msg) {
        messages.add(msg);
        LOG.add("[" + meta.getName() + "] " + msg);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public Map<String, Boolean> getVisibleStates() {
        return visible;
    }

    public Map<String, Boolean> getEnabledStates() {
        return enabled;
    }

    public Map<String, Control> getControls() {
        return controls;
    }

    public Object getReturnData() {
        return returnData;
    }

    public Object[] getPendingConfirm() {
        return pendingConfirm;
    }

    public static AbstractFormView page(String pageId) {
        return PAGES.get(pageId);
    }

    public static List<AbstractFormView> openPages() {
        return new ArrayList<>(PAGES.values());
    }

    public OperationStatus getStatus() {
        return parameter.getStatus();
    }

    @Override
    public void addClientCallBack(String name, int milliseconds) {
        // The delay is only printed here: the callback waits in a queue until runClientCallBacks
        // is called, and pages closed by then are skipped, whereas on the platform the client
        // calls back once the given milliseconds have passed.
        record("client callback " + name + " in " + milliseconds + " ms");
        CALLBACKS.add(new Object[] {this, name});
    }

    private static final List<Object[]> CALLBACKS = new ArrayList<>();

    /** The client calls back what pages asked for (the runner does so after each command): clientCallBack. */
    public static void runClientCallBacks() {
        while (!CALLBACKS.isEmpty()) {
            Object[] c = CALLBACKS.remove(0);
            AbstractFormView view = (AbstractFormView) c[0];
            if (!view.closed) {
                view.fire("clientCallBack", new kd.bos.form.events.ClientCallBackEvent(view, (String) c[1]));
            }
        }
    }

    @Override
    public void cacheFormShowParameter() {
        // the parameter object lives with the page
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        fire("beforeClosed", before);
        if (before.isCancel()) {
            return;
        }
        closed = true;
        PAGES.remove(getPageId());
        record("closed" + (returnData == null ? "" : ", returned " + returnData));
        if (parent != null) {
            parent.childClosed(this);
        }
        if (parent != null && parameter.getCloseCallBack() != null) {
            Object target = parent.findPlugin(parameter.getCloseCallBack().getClassName());
            if (target != null) {
                call(target, "closedCallBack", new ClosedCallBackEvent(parent, parameter.getCloseCallBack().getActionId(), returnData));
            }
        }
    }

    @Override
    public void download(String url) {
        // The file is read from the attachment service only so that its size can be printed; on
        // the platform the download is handed to the client.
        byte[] bytes = kd.bos.fileservice.FileServiceFactory.getAttachmentFileService().read(url);
        record("download: " + url + (bytes == null ? " (no such file)" : " (" + bytes.length + " bytes)"));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            Control c = newControl(meta.getControlType(k) == null && meta.getContainerItems(k) != null ? "Container" : meta.getControlType(k));
            c.setKey(k);
            c.setView(this);
            return c;
        });
    }

    private static Control newControl(String type) {
        if (type != null) {
            for (String pkg : CONTROL_PACKAGES) {
                try {
                    return (Control) Class.forName(pkg + "." + type).getDeclaredConstructor().newInstance();
                } catch (ClassNotFoundException e) {
                    continue;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            throw new IllegalArgumentException("no control type " + type);
        }
        return new Control();
    }

    @Override
    public String getEntityId() {
        return meta.getEntityId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public IFormView getMainView() {
        AbstractFormView v = this;
        while (v.parent != null) {
            v = v.parent;
        }
        return v;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        // The requested type is not looked at: every call gets a new ClientViewProxy over this
        // page, whereas the platform returns the service that matches the type asked for.
        return (T) new kd.bos.mvc.form.ClientViewProxy(this);
    }

    @Override
    public IFormView getView(String pageId) {
        return PAGES.get(pageId);
    }

    @Override
    public void hideLoading() {
        // nothing is shown while loading here
    }

    @Override
    public OperationResult invokeOperation(String key) {
        return invokeOperation(key, OperateOption.create());
    }

    @Override
    public OperationResult invokeOperation(String key, OperateOption option) {
        String cls = meta.getOperationClass(key);
        // Whether the platform's own work runs is decided here by the operation key alone, while
        // the platform goes by the operation's type in the form's metadata.
        boolean platformWork = "save".equals(key) || "submit".equals(key) || "delete".equals(key)
            || "refresh".equals(key) || "close".equals(key) || "new".equals(key);
        AbstractOperate operate = platformWork ? new FormOperate(key, option) : new Donothing(key, option);
        OperationResult result = new OperationResult();
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire("beforeDoOperation", before);
        if (before.isCancel()) {
            result.setSuccess(false);
            return result;
        }
        if (cls != null || meta.hasTable() && ("save".equals(key) || "submit".equals(key) || "delete".equals(key))) {
            result = OperationServiceHelper.executeOperate(key, meta.getName(), operationData(), option);
            if ("save".equals(key) || "submit".equals(key)) {
                model.setDataChanged(false);
            }
        } else {
            doPlatformOperation(key, result);
        }
        if (result.getMessage() != null) {
            record((result.isSuccess() ? "success: " : "error: ") + result.getMessage());
        }
        fire("afterDoOperation", new AfterDoOperationEventArgs(operate, result));
        return result;
    }

    /** The records an operation works on: the page's record (a list gives its selected rows). */
    protected DynamicObject[] operationData() {
        return new DynamicObject[] {model.getDataEntity()};
    }

    protected void doPlatformOperation(String key, OperationResult result) {
        switch (key) {
            case "refresh":
                refresh();
                break;
            case "new":
                model.createNewData();
                fire("afterCreateNewData", new EventObject(this));
                break;
            case "close":
                close();
                break;
            default:
                break;
        }
    }

    /** Loads the page's record again and binds it. */
    public void refresh() {
        Object pk = model.getDataEntity().getPkValue();
        if (pk != null && meta.hasTable() && ORM.toLong(pk) != 0L && parameter instanceof BillShowParameter) {
            ((BillShowParameter) parameter).setPkId(pk);
        }
        loadAndBind();
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    @Override
    public void sendFormAction(IFormView view) {
        // the page's state is printed whole by the runner
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String k : keys) {
            enabled.put(k, enable);
        }
    }

    @Override
    public void setVisible(Boolean show, String... keys) {
        for (String k : keys) {
            visible.put(k, show);
        }
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options) {
        showConfirm(msg, null, options, ConfirmTypes.Default, null, null, null);
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(msg, null, options, ConfirmTypes.Default, listener, null, null);
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        showConfirm(msg, null, options, type, listener, null, null);
    }

    @Override
    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        showConfirm(msg, detail, options, type, listener, null, null);
    }

    @Override
    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes type,
        ConfirmCallBackListener listener, Map<Integer, String> buttons) {
        showConfirm(msg, detail, options, type, listener, buttons, null);
    }

    @Override
    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes type,
        ConfirmCallBackListener listener, Map<Integer, String> buttons, String customValue) {
        // The buttons map is not used, and a new confirm replaces any pending one, so only the
        // last confirm's listener can get an answer; on the platform the map gives the dialog's
        // button captions.
        record("confirm (" + options + "): " + msg + (detail == null ? "" : " / " + detail));
        pendingConfirm = new Object[] {listener, customValue};
    }

    /** The user's answer to the pending confirm: fires confirmCallBack on its listener's plugin. */
    public void answerConfirm(MessageBoxResult result) {
        Object[] pending = pendingConfirm;
        pendingConfirm = null;
        if (pending == null || pending[0] == null) {
            return;
        }
        ConfirmCallBackListener listener = (ConfirmCallBackListener) pending[0];
        MessageBoxClosedEvent evt = new MessageBoxClosedEvent(this, listener.getCallBackId(), result, (String) pending[1]);
        if (listener.getPlugin() != null) {
            call(listener.getPlugin(), "confirmCallBack", evt);
        } else {
            fire("confirmCallBack", evt);
        }
    }

    @Override
    public void showErrorNotification(String msg) {
        record("error: " + msg);
    }

    @Override
    public void showFieldTip(FieldTip tip) {
        record("field tip: " + tip);
    }

    @Override
    public void showForm(FormShowParameter p) {
        // the platform hands custom params to the new page as JSON: a list of objects arrives as a JSON array
        p.getCustomParams().replaceAll((k, v) -> v instanceof java.util.Collection && ((java.util.Collection<?>) v).stream()
            .anyMatch(e -> !(e instanceof Number || e instanceof String)) ? com.alibaba.fastjson.JSON.toJSON(v) : v);
        shownForms.add(p);
        record("show form " + p.getFormId() + " (" + p.getOpenStyle().getShowType()
            + (p.getOpenStyle().getTargetKey() == null ? "" : " in " + p.getOpenStyle().getTargetKey()) + ")"
            + (p.getCustomParams().isEmpty() ? "" : " params " + p.getCustomParams()));
        // The new page opens and runs its plugins' callbacks before showForm returns, unless it is
        // embedded while another page is opening; on the platform the client opens it after the
        // current request.
        open(p, this);
    }

    @Override
    public void showLoading(LocaleString text) {
        // nothing is shown while loading here
    }

    @Override
    public void showMessage(String msg) {
        record("message: " + msg);
    }

    @Override
    public void showSuccessNotification(String msg) {
        record("success: " + msg);
    }

    @Override
    public void showTipNotification(String msg) {
        record("tip: " + msg);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> config) {
        record("control " + key + " metadata: " + config);
    }

    /** Draws the page again from its model and cache: the bind callbacks run again. */
    @Override
    public void updateView() {
        fire("beforeBindData", new EventObject(this));
        fire("afterBindData", new EventObject(this));
    }

    @Override
    public void updateView(String key) {
        // the page's state is printed whole by the runner
    }
}
