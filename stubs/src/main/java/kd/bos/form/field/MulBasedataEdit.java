// Stand-in for the platform's MulBasedataEdit (kd.bos), written from its callers in this module.
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
}
