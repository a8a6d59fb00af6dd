// Stand-in for the platform's FilterKeyValue (kd.bos), written from its callers in this module.
package kd.bos.entity.filter;

public class FilterKeyValue {
}
