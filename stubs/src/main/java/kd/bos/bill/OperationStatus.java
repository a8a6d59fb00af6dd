// Stand-in for the platform's OperationStatus (kd.bos): a page's add, edit or view state.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW(0), EDIT(1), VIEW(2);

    private final int value;

    OperationStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static OperationStatus forValue(Integer value) {
        for (OperationStatus s : values()) {
            if (s.value == value) {
                return s;
            }
        }
        return null;
    }
}
