// Stand-in for the platform's AbstractBillPlugIn (kd.bos), written from its callers in this module.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractBillPlugIn extends AbstractFormPlugin {
}
