// Stand-in for the platform's BillOperationStatus (kd.bos).
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW, AUDIT
}
