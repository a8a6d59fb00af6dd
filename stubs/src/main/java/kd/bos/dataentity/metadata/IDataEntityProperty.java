// Stand-in for the platform's IDataEntityProperty (kd.bos): one field of an entity.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    LocaleString getDisplayName();

    int getOrdinal();
}
