// Stand-in for the platform's ConfirmTypes (kd.bos).
package kd.bos.form;

public enum ConfirmTypes {
    Default, Delete, Save
}
