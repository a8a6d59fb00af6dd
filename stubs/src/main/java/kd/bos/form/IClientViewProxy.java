// Stand-in for the platform's IClientViewProxy (kd.bos): direct calls to a page's client controls.
package kd.bos.form;

public interface IClientViewProxy {
    void invokeControlMethod(String key, String method, Object[] args);
}
