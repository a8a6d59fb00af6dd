// Stand-in for the platform's HyperLinkClickListener (kd.bos), written from its callers in this module.
package kd.bos.form.events;

public interface HyperLinkClickListener {

    default void hyperLinkClick(HyperLinkClickEvent evt) {
    }
}
