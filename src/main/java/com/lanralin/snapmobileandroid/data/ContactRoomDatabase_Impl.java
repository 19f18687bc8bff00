package com.lanralin.snapmobileandroid.data;

import I0.D_2;
import I0.c_2;
import I0.n_2;

import N0.b_2;
import N0.d_2;

import N1.a_2;

import dao.ContactDao;

import b1.E_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The contact DAO is built on first use and shared by all later callers.
 */
public final class ContactRoomDatabase_Impl extends ContactRoomDatabase {
    public volatile ContactDao _contactDao;

    @Override
    public final n_2 d() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new n_2(this, _shadowTablesMap, _viewTables, "contact_table");
    }

    @Override
    public final d_2 e(c_2 configuration) {
        // The two hex strings are handed straight to the open callback and must stay matched to
        // the table schema.
        final D_2 _openCallback = new D_2(configuration, new E_2(this, 18, 3), "edda3f7e4983b11472accbf32f7b4d9b", "7dafd8250c998464c82ffa4c276382be");
        final b_2 _sqliteConfigBuilder = a_2.t(configuration.a);
        _sqliteConfigBuilder.b = configuration.b;
        _sqliteConfigBuilder.c = _openCallback;
        final b_2 _supportConfig = _sqliteConfigBuilder.a();
        return configuration.c.a(_supportConfig);
    }

    @Override
    public final List g(LinkedHashMap autoMigrationSpecsMap) {
        return new ArrayList<>();
    }

    @Override
    public final Set i() {
        final HashSet _requiredAutoMigrationSpecs = new HashSet<>();
        return _requiredAutoMigrationSpecs;
    }

    @Override
    public final Map j() {
        // No type converters are needed for this DAO, so its list is empty.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(ContactDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final ContactDao contactDao() {
        // Double-checked locking: the second null test inside the lock keeps two racing threads
        // from creating separate DAOs.
        if (_contactDao != null) {
            return _contactDao;
        } else {
            synchronized(this) {
                if(_contactDao == null) {
                    _contactDao = new ContactDao(this, 0);
                }
                return _contactDao;
            }
        }
    }
}
