// Stand-in for the platform's BeforeF7SelectListener (kd.bos), written from its callers in this module.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    default void beforeF7Select(BeforeF7SelectEvent evt) {
    }
}
