// Stand-in for the platform's MessageBoxOptions (kd.bos).
package kd.bos.form;

public enum MessageBoxOptions {
    OK, OKCancel, YesNo
}
