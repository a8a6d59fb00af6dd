// Stand-in for the platform's IEntryOperate (kd.bos): entry rows of a model.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IEntryOperate {
    int getEntryCurrentRowIndex(String entryKey);

    int getEntryRowCount(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int row);
}
