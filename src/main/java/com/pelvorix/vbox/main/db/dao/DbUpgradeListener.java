/*
 * Migration hook passed to DbManager.openDao; it runs after the table has been created if missing.
 */
package com.pelvorix.vbox.main.db.dao;

import com.pelvorix.vbox.main.db.model.DbModel;

/** Called when a database opens with a newer version than it was written with. */
public interface DbUpgradeListener<T extends DbModel> {
    void onUpgrade(VipModuleDao<T> dao, int oldVersion, int newVersion);
}
