// Stand-in for the platform's BaseShowParameter (kd.bos): opens one record of a bill or base entity.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
    private static final long serialVersionUID = 1L;
}
