// Stand-in for the platform's AbstractColumnDesc (kd.bos), written from its callers in this module.
package kd.bos.entity.list.column;

public class AbstractColumnDesc {

    public String getFieldKey() {
        return null;
    }
}
