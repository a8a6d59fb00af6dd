// Stand-in for the platform's IPageCache (kd.bos): a page's string cache.
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
