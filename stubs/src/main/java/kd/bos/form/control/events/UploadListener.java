// Stand-in for the platform's UploadListener (kd.bos), written from its callers in this module.
package kd.bos.form.control.events;

public interface UploadListener {

    default void afterUpload(UploadEvent evt) {
    }

    default void beforeUpload(BeforeUploadEvent evt) {
    }
}
