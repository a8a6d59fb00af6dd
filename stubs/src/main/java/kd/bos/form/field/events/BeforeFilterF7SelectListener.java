// Stand-in for the platform's BeforeFilterF7SelectListener (kd.bos), written from its callers in this module.
package kd.bos.form.field.events;

public interface BeforeFilterF7SelectListener {

    default void beforeF7Select(BeforeFilterF7SelectEvent evt) {
    }
}
