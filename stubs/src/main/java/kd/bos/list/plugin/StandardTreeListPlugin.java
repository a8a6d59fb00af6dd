// Stand-in for the platform's StandardTreeListPlugin (kd.bos), written from its callers in this module.
package kd.bos.list.plugin;

public class StandardTreeListPlugin extends AbstractTreeListPlugin {
}
