// Stand-in for the platform's ClientViewProxy (kd.bos): records the control calls a page sends to the client.
package kd.bos.mvc.form;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;
import kd.bos.mvc.base.AbstractFormView;

public class ClientViewProxy implements IClientViewProxy {
    private final AbstractFormView view;

    public ClientViewProxy(AbstractFormView view) {
        this.view = view;
    }

    @Override
    public void invokeControlMethod(String key, String method, Object[] args) {
        view.record("client: " + key + "." + method + Arrays.toString(args));
    }

    public void setFieldProperty(String key, String property, List<Map<String, Object>> value) {
        view.record("client: " + key + "." + property + " = " + value);
    }
}
