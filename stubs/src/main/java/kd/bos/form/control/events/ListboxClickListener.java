// Stand-in for the platform's ListboxClickListener (kd.bos), written from its callers in this module.
package kd.bos.form.control.events;

public interface ListboxClickListener {

    default void listboxClick(ListboxEvent evt) {
    }
}
