// Stand-in for the platform's ItemClickListener (kd.bos), written from its callers in this module.
package kd.bos.form.control.events;

public interface ItemClickListener {

    default void itemClick(ItemClickEvent evt) {
    }

    default void beforeItemClick(BeforeItemClickEvent evt) {
    }
}
