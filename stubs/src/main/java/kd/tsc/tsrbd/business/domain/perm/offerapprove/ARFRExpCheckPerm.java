// Replacement for the recruiting base-data module's ARFRExpCheckPerm (kd.tsc.tsrbd, a sibling module): the same
// check for the experiences of an application registration form.
package kd.tsc.tsrbd.business.domain.perm.offerapprove;

public class ARFRExpCheckPerm extends RsmExpCheckPerm {
}
