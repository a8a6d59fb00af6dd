// Stand-in for the platform's IDataModel (kd.bos): the data of an open page.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public interface IDataModel extends IEntryOperate {
    int[] batchCreateNewEntryRow(String entryKey, int count);

    void beginInit();

    void endInit();

    void createNewData();

    void deleteEntryData(String entryKey);

    void deleteEntryRow(String entryKey, int row);

    String getChangeDesc();

    boolean getDataChanged();

    void setDataChanged(boolean changed);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntries);

    MainEntityType getDataEntityType();

    IDataEntityProperty getProperty(String name);

    Object getValue(String name);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int row);

    void updateCache();
}
