// Stand-in for the platform's TreeMenuClickListener (kd.bos), written from its callers in this module.
package kd.bos.form.control.events;

public interface TreeMenuClickListener {

    default void treeMenuClick(TreeNodeEvent evt) {
    }

    default void treeMenuDoubleClick(TreeNodeEvent evt) {
    }
}
