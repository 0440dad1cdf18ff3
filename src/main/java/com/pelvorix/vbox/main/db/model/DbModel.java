/*
 * The base row type; VipModuleDao fills id from _id on insert and on query.
 */
package com.pelvorix.vbox.main.db.model;

/** A row of a table opened through {@link com.pelvorix.vbox.main.db.DbManager}; {@code id} is its key. */
public class DbModel {
    public long id;
}
