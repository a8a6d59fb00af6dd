// Stand-in for the platform's Axis (kd.bos), written from its callers in this module.
package kd.bos.form.chart;

import java.util.*;

public class Axis {
    private List<String> categorys;

    public void setCategorys(List<String> categorys) {
        this.categorys = categorys;
    }

    public void setPropValue(String arg0, Object arg1) {
    }
}
