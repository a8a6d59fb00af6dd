// The start: the host's part. Reads commands (a script or stdin), opens forms as the platform would, plays the
// commands on them and prints what the pages show. See README.md for the commands.
package host;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.BeforeUploadEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.base.AbstractFormView;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class Runner {
    private final PrintStream out;
    private AbstractFormView current;
    private int printed;

    public Runner(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        Runner runner = new Runner(System.out);
        try (Reader in = args.length > 0 ? new FileReader(args[0]) : new InputStreamReader(System.in)) {
            runner.run(new BufferedReader(in));
        }
    }

    public void run(BufferedReader in) throws IOException {
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            try {
                execute(line);
            } catch (RuntimeException e) {
                out.println("! " + e);
            }
            printLog();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends AbstractFormView> T current() {
        return (T) current;
    }

    /** Runs one command line. */
    public void execute(String line) {
        List<AbstractFormView> before = AbstractFormView.openPages();
        List<String> words = split(line);
        String cmd = words.get(0);
        String rest = line.substring(cmd.length()).trim();
        switch (cmd) {
            case "sql":
                sql(rest);
                break;
            case "data":
                data(words);
                break;
            case "open":
                open(words);
                break;
            case "set":
                current.getModel().setValue(words.get(1), value(words.size() > 2 ? words.get(2) : null),
                    words.size() > 3 ? Integer.parseInt(words.get(3)) : -1);
                break;
            case "click":
                click(words.get(1));
                break;
            case "item":
                item(words.get(1));
                break;
            case "op":
                current.invokeOperation(words.get(1));
                break;
            case "select":
                ListView list = (ListView) current;
                list.getSelectedRows().clear();
                for (String pk : words.subList(1, words.size())) {
                    list.getSelectedRows().add(new ListSelectedRow(Long.parseLong(pk)));
                }
                break;
            case "page":
                current = page(words.get(1)) == null ? current : page(words.get(1));
                break;
            case "hyperlink":
                hyperlink(words);
                break;
            case "dblclick":
                ((ListView) current).getBillList().setFocusPk(Long.parseLong(words.get(1)));
                current.fire("listRowDoubleClick", new kd.bos.list.events.ListRowClickEvent(((ListView) current).getBillList()));
                break;
            case "upload":
                upload(words);
                break;
            case "search":
                fireOnControl(words.get(1), "search", new SearchEnterEvent(current.getControl(words.get(1)), rest.substring(words.get(1).length()).trim()));
                break;
            case "tab":
                fireOnControl(words.get(1), "tabSelected", new TabSelectEvent(current.getControl(words.get(1)), words.get(2)));
                break;
            case "f7view":
                fireOnControl(words.get(1), "accept", new kd.bos.form.field.events.BeforeF7ViewDetailEvent(
                    current.getControl(words.get(1)), ORM.toLong(current.getModel().getValue(words.get(1)))));
                break;
            case "listbox":
                fireOnControl(words.get(1), "listboxClick", new kd.bos.form.control.events.ListboxEvent(current.getControl(words.get(1)), words.get(2)));
                break;
            case "menu":
                fireOnControl(words.get(1), "treeMenuClick", new kd.bos.form.control.events.TreeNodeEvent(current.getControl(words.get(1)), words.get(2)));
                break;
            case "event":
                current.fire("customEvent", new CustomEventArgs(current.getControl(words.get(1)), words.get(2),
                    words.size() > 3 ? rest.substring(rest.indexOf(words.get(2)) + words.get(2).length()).trim() : null));
                break;
            case "delrow":
                current.getModel().deleteEntryRow(words.get(1), Integer.parseInt(words.get(2)));
                current.fire("afterDeleteRow", new AfterDeleteRowEventArgs(current.getControl(words.get(1)),
                    new int[] {Integer.parseInt(words.get(2))}));
                break;
            case "scheme":
                scheme(words);
                break;
            case "f7":
                f7(words.get(1));
                break;
            case "filter":
                List<Object> values = new ArrayList<>();
                for (String v : words.subList(2, words.size())) {
                    values.add(value(v));
                }
                ((ListView) current).searchFilter(words.get(1), values);
                break;
            case "filterf7":
                filterF7(words.get(1));
                break;
            case "row":
                ((kd.bos.entity.datamodel.AbstractFormDataModel) current.getModel()).setEntryCurrentRowIndex(words.get(1), Integer.parseInt(words.get(2)));
                break;
            case "node":
                ((ListView) current).clickTreeNode(words.get(1));
                break;
            case "confirm":
                current.answerConfirm(MessageBoxResult.valueOf(words.get(1)));
                break;
            case "close":
                current.close();
                break;
            case "show":
                show();
                break;
            case "user":
                RequestContext.get().setCurrUserId(Long.parseLong(words.get(1)));
                break;
            case "deny":
                PermissionServiceHelper.deny(words.get(1));
                break;
            default:
                throw new IllegalArgumentException("unknown command " + cmd);
        }
        BaseView.runClientCallBacks();
        follow(before);
    }

    /** The page the user now looks at: the last page this command opened that is still open and not embedded,
     * else the current one, else its nearest open parent. */
    private void follow(List<AbstractFormView> before) {
        for (AbstractFormView p : AbstractFormView.openPages()) {
            if (!before.contains(p) && p.getFormShowParameter().getOpenStyle().getShowType() != ShowType.InContainer) {
                current = p;
            }
        }
        while (current != null && current.isClosed()) {
            current = (AbstractFormView) current.getParentView();
        }
    }

    private void sql(String statement) {
        List<String> cols = new ArrayList<>();
        List<Object[]> rows = DB.execute(statement, new ArrayList<>(), cols);
        if (cols.isEmpty()) {
            out.println("updated " + rows.get(0)[0]);
            return;
        }
        out.println(String.join(" | ", cols));
        for (Object[] row : rows) {
            List<String> cells = new ArrayList<>();
            for (Object v : row) {
                cells.add(String.valueOf(v));
            }
            out.println(String.join(" | ", cells));
        }
    }

    private void data(List<String> words) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(words.get(1));
        DynamicObject obj = new DynamicObject(type);
        for (String pair : words.subList(2, words.size())) {
            int eq = pair.indexOf('=');
            String name = pair.substring(0, eq);
            String text = String.valueOf(value(pair.substring(eq + 1)));
            DynamicProperty p = (DynamicProperty) type.getProperty(name);
            if (p == null) {
                throw new IllegalArgumentException("no field " + name + " in " + type.getName());
            }
            if (p.isMulBasedata()) {
                DynamicObjectCollection links = obj.getDynamicObjectCollection(name);
                for (String id : text.split(",")) {
                    links.addNew().set("fbasedataid", ORM.toRef(p.getRefEntity(), id));
                }
            } else {
                obj.set(name, p.isBasedata() ? ORM.toRef(p.getRefEntity(), text) : text);
            }
        }
        ORM.save(new DynamicObject[] {obj});
        out.println("id " + obj.getPkValue());
    }

    private void open(List<String> words) {
        String formId = words.get(1);
        int i = 2;
        if (formId.contains("?")) {
            // a link: its formId opens as a form, its other query parameters become (text) custom params
            List<String> link = new ArrayList<>(List.of("open", "", "form"));
            for (String pair : formId.substring(formId.indexOf('?') + 1).split("&")) {
                String[] kv = java.net.URLDecoder.decode(pair, java.nio.charset.StandardCharsets.UTF_8).split("=", 2);
                if ("formId".equals(kv[0])) {
                    link.set(1, kv[1]);
                } else {
                    link.add(kv[0] + "=\"" + kv[1] + "\"");
                }
            }
            open(link);
            return;
        }
        String as = "bill";
        if (words.size() > 2 && List.of("form", "bill", "list").contains(words.get(2))) {
            as = words.get(2);
            i = 3;
        }
        FormShowParameter p = "list".equals(as) ? new ListShowParameter() : !"bill".equals(as) ? new FormShowParameter()
            : "base".equals(EntityMetadataCache.getDataEntityType(formId).getFormType()) ? new BaseShowParameter() : new BillShowParameter();
        AbstractFormView parent = null;
        p.setFormId(formId);
        p.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        for (String pair : words.subList(i, words.size())) {
            int eq = pair.indexOf('=');
            String name = pair.substring(0, eq);
            Object v = value(pair.substring(eq + 1));
            if ("parent".equals(name)) {
                parent = page(v.toString());
            } else if ("lookup".equals(name)) {
                ((ListShowParameter) p).setLookUp(Boolean.TRUE.equals(v));
            } else if ("pkid".equals(name)) {
                ((BillShowParameter) p).setPkId(v);
                if (p.getStatus() == OperationStatus.ADDNEW) {
                    p.setStatus(OperationStatus.EDIT);
                }
            } else if ("status".equals(name)) {
                p.setStatus(OperationStatus.valueOf(v.toString()));
            } else {
                p.setCustomParam(name, v);
            }
        }
        BaseView.open(p, parent);
    }

    /** The last opened page of a form (or of the entity a form shows). */
    private static AbstractFormView page(String formId) {
        AbstractFormView found = null;
        for (AbstractFormView p : AbstractFormView.openPages()) {
            if (p.getEntityId().equals(formId) || formId.equals(p.getFormShowParameter().getFormId())) {
                found = p;
            }
        }
        return found;
    }

    /** A digit string is a Long, true/false a Boolean, a quoted text stays text. */
    private static Object value(String text) {
        if (text == null) {
            return null;
        }
        if (text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        if (text.matches("-?\\d+")) {
            return Long.parseLong(text);
        }
        if ("true".equals(text) || "false".equals(text)) {
            return Boolean.valueOf(text);
        }
        return text;
    }

    private void click(String key) {
        Control control = current.getControl(key);
        BeforeClickEvent before = new BeforeClickEvent(control);
        current.fire("beforeClick", before);
        if (before.isCancel()) {
            return;
        }
        for (ClickListener l : new ArrayList<>(control.getClickListeners())) {
            l.click(new EventObject(control));
        }
    }

    private void item(String key) {
        Control bar = current.getControl("toolbarap");
        BeforeItemClickEvent before = new BeforeItemClickEvent(bar, key, key);
        current.fire("beforeItemClick", before);
        if (before.isCancel()) {
            return;
        }
        current.fire("itemClick", new ItemClickEvent(bar, key));
        if (current.getMeta().getOperationClass(key) != null) {
            current.invokeOperation(key);
        }
    }

    /** Calls a listener method on what plugins added to a control, else on the page's plugins. */
    private void fireOnControl(String key, String method, Object evt) {
        Control control = current.getControl(key);
        if (control.getListeners().isEmpty()) {
            current.fire(method, evt);
        }
        for (Object l : new ArrayList<>(control.getListeners())) {
            BaseView.call(l, method, evt);
        }
    }

    /** scheme <field> <v1,v2>: values the list's saved filter panel holds; scheme <property> <op> <value>: a
     * filter-scheme condition. The list is read again. */
    private void scheme(List<String> words) {
        ListView list = (ListView) current;
        if (words.size() > 3) {
            ((ListShowParameter) list.getFormShowParameter()).getListFilterParameter().getQFilters()
                .add(new kd.bos.orm.query.QFilter(words.get(1), words.get(2), value(words.get(3))));
        } else {
            kd.bos.entity.filter.FilterKeyValueCollection values = new kd.bos.entity.filter.FilterKeyValueCollection();
            values.getFilterKeyValues().add(new kd.bos.entity.filter.FilterKeyValue(words.get(1),
                new ArrayList<>(java.util.Arrays.asList((Object[]) words.get(2).split(",")))));
            ((kd.bos.filter.FilterContainer) list.getControl("filtercontainerap")).getCachedFilterValues()
                .getOtherFilterValues().getFilterValueCollection().add(values);
            list.fire("filterColumnSetFilter", new kd.bos.form.events.SetFilterEvent(list, new ArrayList<>()));
        }
        list.refresh();
    }

    /** f7 <field>: the user opens the lookup list of a basedata field; plugins may change it in beforeF7Select. */
    private void f7(String key) {
        DynamicProperty p = (DynamicProperty) current.getModel().getProperty(key);
        ListShowParameter lookup = new ListShowParameter();
        // users are picked from the user tree list, other basedata from the plain lookup list
        lookup.setFormId("bos_user".equals(p.getRefEntity()) ? "bos_usertreelistf7" : "bos_listf7");
        lookup.setBillFormId(p.getRefEntity());
        lookup.setLookUp(true);
        lookup.getOpenStyle().setShowType(ShowType.Modal);
        fireOnControl(key, "beforeF7Select", new kd.bos.form.field.events.BeforeF7SelectEvent(current.getControl(key), lookup, p));
        current.showForm(lookup);
    }

    /** filterf7 <field>: the lookup list of a basedata column of the list's filter panel (filterContainerBeforeF7Select runs). */
    private void filterF7(String field) {
        kd.bos.form.field.events.BeforeFilterF7SelectEvent evt = new kd.bos.form.field.events.BeforeFilterF7SelectEvent(current, field);
        current.fire("filterContainerBeforeF7Select", evt);
        // and the beforeF7Select listeners plugins added to the filter container
        for (Object l : new ArrayList<>(current.getControl("filtercontainerap").getListeners())) {
            BaseView.call(l, "beforeF7Select", evt);
        }
        ListShowParameter lookup = new ListShowParameter();
        lookup.setFormId("bos_listf7");
        lookup.setBillFormId(((DynamicProperty) current.getModel().getProperty(field.split("\\.")[0])).getRefEntity());
        lookup.setLookUp(true);
        lookup.getOpenStyle().setShowType(ShowType.Modal);
        lookup.getListFilterParameter().getQFilters().addAll(evt.getQfilters());
        lookup.getListFilterParameter().getQFilters().addAll(evt.getCustomQFilters());
        current.showForm(lookup);
    }

    /** On a list: hyperlink <field> <pk>; on a form: hyperlink <entryKey> <field> <row>. */
    private void hyperlink(List<String> words) {
        if (current instanceof ListView) {
            ListView list = (ListView) current;
            Long pk = Long.parseLong(words.get(2));
            int row = 0;
            for (int i = 0; i < list.getBillList().getRows().size(); i++) {
                if (pk.equals(list.getBillList().getRows().get(i).getPkValue())) {
                    row = i;
                }
            }
            list.getBillList().setFocusPk(pk);
            BillListHyperLinkClickEvent link = new BillListHyperLinkClickEvent(list.getBillList(), words.get(1), row, new ListSelectedRow(pk));
            HyperLinkClickArgs args = new HyperLinkClickArgs(list.getBillList(), words.get(1), link, row);
            current.fire("billListHyperLinkClick", args);
            if (!args.isCancel() && List.of("number", "name").contains(words.get(1))) {
                // the platform opens the record from its number or name link unless a plugin cancelled
                list.openEditor(pk, false);
            }
            return;
        }
        int row = Integer.parseInt(words.get(3));
        ((kd.bos.entity.datamodel.AbstractFormDataModel) current.getModel()).setEntryCurrentRowIndex(words.get(1), row);
        fireOnControl(words.get(1), "hyperLinkClick", new HyperLinkClickEvent(current.getControl(words.get(1)), words.get(2), row));
    }

    /** upload <key> <file> ...: the files go to the file server; the control's listeners get their paths. */
    private void upload(List<String> words) {
        Control control = current.getControl(words.get(1));
        List<Object> urls = new ArrayList<>();
        for (String file : words.subList(2, words.size())) {
            try {
                java.nio.file.Path path = java.nio.file.Paths.get(value(file).toString());
                urls.add(FileServiceFactory.getAttachmentFileService().upload(path.getFileName().toString(),
                    java.nio.file.Files.readAllBytes(path)));
            } catch (IOException e) {
                throw new IllegalArgumentException("cannot read " + file, e);
            }
        }
        BeforeUploadEvent before = new BeforeUploadEvent(control);
        fireOnControl(words.get(1), "beforeUpload", before);
        if (!before.isCancel()) {
            fireOnControl(words.get(1), "afterUpload", new UploadEvent(control, urls.toArray()));
        }
    }

    private void printLog() {
        List<String> log = BaseView.LOG;
        for (; printed < log.size(); printed++) {
            out.println(log.get(printed));
        }
        if (BaseView.lastCancelled != null) {
            BaseView.lastCancelled = null;
        }
    }

    private void show() {
        if (current == null) {
            out.println("no page is open");
            return;
        }
        FormShowParameter p = current.getFormShowParameter();
        out.println("page " + p.getFormId() + " (" + current.getMeta().getFormType() + ", " + p.getStatus() + ")"
            + (p.getCaption() == null ? "" : " caption " + p.getCaption()));
        if (!(current instanceof ListView)) {
            DynamicObject data = current.getModel().getDataEntity();
            for (IDataEntityProperty prop : data.getDataEntityType().getProperties()) {
                Object v = data.get(prop.getName());
                if (v instanceof DynamicObjectCollection) {
                    for (DynamicObject row : (DynamicObjectCollection) v) {
                        out.println("  " + prop.getName() + "[] " + row);
                    }
                } else {
                    out.println("  " + prop.getName() + " = " + (v instanceof DynamicObject ? ((DynamicObject) v).getPkValue()
                        + " " + ((DynamicObject) v).get("name") : v));
                }
            }
        }
        for (Map.Entry<String, Control> c : current.getControls().entrySet()) {
            String text = c.getValue().describe();
            if (!text.isEmpty()) {
                out.println("  control " + c.getKey() + ":");
                for (String l : text.split("\n")) {
                    out.println("    " + l);
                }
            }
        }
        if (!current.getVisibleStates().isEmpty()) {
            out.println("  visible " + current.getVisibleStates());
        }
        if (!current.getEnabledStates().isEmpty()) {
            out.println("  enabled " + current.getEnabledStates());
        }
        if (current.getPendingConfirm() != null) {
            out.println("  a confirm waits for an answer");
        }
    }

    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder w = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                any = true;
                w.append(c);
            } else if (Character.isWhitespace(c) && !quoted) {
                if (any) {
                    words.add(w.toString());
                    w.setLength(0);
                    any = false;
                }
            } else {
                w.append(c);
                any = true;
            }
        }
        if (any) {
            words.add(w.toString());
        }
        return words;
    }
}
