// Stand-in for the platform's TabSelectListener (kd.bos), written from its callers in this module.
package kd.bos.form.control.events;

public interface TabSelectListener {

    default void tabSelected(TabSelectEvent evt) {
    }
}
