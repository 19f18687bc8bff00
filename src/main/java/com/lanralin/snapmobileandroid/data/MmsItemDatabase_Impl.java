package com.lanralin.snapmobileandroid.data;

import I0.D_2;
import I0.c_2;
import I0.n_2;

import N0.b_2;
import N0.d_2;

import N1.a_2;

import dao.MmsItemDao;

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
 * The MMS item DAO is created on first request and reused from then on.
 */
public final class MmsItemDatabase_Impl extends MmsItemDatabase {
    public volatile MmsItemDao _mmsItemDao;

    @Override
    public final n_2 d() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new n_2(this, _shadowTablesMap, _viewTables, "mms_item_table");
    }

    @Override
    public final d_2 e(c_2 configuration) {
        // Both hex strings are passed to the open callback unchanged and go together with the
        // schema.
        final D_2 _openCallback = new D_2(configuration, new E_2(this, 1, 4), "d6f3a4138faa95827fb2876bfbf8bc06", "5d436dd9b1258c47d6e6f2e24490a658");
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
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // An empty converter list marks this DAO as needing no type converters.
        _typeConvertersMap.put(MmsItemDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final MmsItemDao mmsItemDao() {
        // Fast path without locking; the re-check under the lock keeps creation to a single
        // instance.
        if (_mmsItemDao != null) {
            return _mmsItemDao;
        } else {
            synchronized(this) {
                if(_mmsItemDao == null) {
                    _mmsItemDao = new MmsItemDao(this, 0);
                }
                return _mmsItemDao;
            }
        }
    }
}
