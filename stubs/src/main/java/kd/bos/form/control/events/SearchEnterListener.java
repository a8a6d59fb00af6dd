// Stand-in for the platform's SearchEnterListener (kd.bos), written from its callers in this module.
package kd.bos.form.control.events;

public interface SearchEnterListener {

    default void search(SearchEnterEvent evt) {
    }
}
