package com.lanralin.snapmobileandroid.data;

import I0.D_2;
import I0.c_2;
import I0.n_2;

import N0.b_2;
import N0.d_2;

import N1.a_2;

import dao.MediaSessionHelper;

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
 * The call history DAO is created lazily and reused for the life of this database.
 */
public final class CallHistoryDatabase_Impl extends CallHistoryDatabase {
    public volatile MediaSessionHelper _callHistoryHelper;

    @Override
    public final n_2 d() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new n_2(this, _shadowTablesMap, _viewTables, "call_history_table");
    }

    @Override
    public final d_2 e(c_2 configuration) {
        // The two hex strings go to the open callback as they are; change them only together with
        // the schema they belong to.
        final D_2 _openCallback = new D_2(configuration, new E_2(this, 7, 2), "18ffba0d88002578d7b461359ab9fb5b", "b94ae4781b3b4cdd0926e592464cb99d");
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
        // The DAO class maps to an empty list, so no type converters are registered for it.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(MediaSessionHelper.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final MediaSessionHelper callHistoryDao() {
        // Volatile read outside the lock keeps the common path lock-free; the re-check under the
        // lock ensures only one helper is ever created.
        if (_callHistoryHelper != null) {
            return _callHistoryHelper;
        } else {
            synchronized(this) {
                if(_callHistoryHelper == null) {
                    _callHistoryHelper = new MediaSessionHelper(this);
                }
                return _callHistoryHelper;
            }
        }
    }
}
