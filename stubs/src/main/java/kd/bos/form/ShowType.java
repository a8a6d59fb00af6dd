// Stand-in for the platform's ShowType (kd.bos).
package kd.bos.form;

public enum ShowType {
    InContainer, MainNewTabPage, Modal, NonModal
}
