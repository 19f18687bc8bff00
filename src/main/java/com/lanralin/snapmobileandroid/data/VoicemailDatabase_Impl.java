package com.lanralin.snapmobileandroid.data;

import I0.D_2;
import I0.c_2;
import I0.n_2;

import N0.b_2;
import N0.d_2;

import N1.a_2;

import dao.TransactionHolder;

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
 * The voicemail DAO is created lazily and kept for the life of this database.
 */
public final class VoicemailDatabase_Impl extends VoicemailDatabase {
    public volatile TransactionHolder _voicemailHelper;

    @Override
    public final n_2 d() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new n_2(this, _shadowTablesMap, _viewTables, "voicemail_table");
    }

    @Override
    public final d_2 e(c_2 configuration) {
        // The two hex strings go to the open callback as they are; any change must match the
        // schema they describe.
        final D_2 _openCallback = new D_2(configuration, new E_2(this, 2, 5), "c0f33becf56060cbebc0ce151b67a1c9", "811766fffc64d6ffb559766e77131666");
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
        // This DAO is registered with no type converters.
        _typeConvertersMap.put(TransactionHolder.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final TransactionHolder voicemailDao() {
        // Double-checked locking on a volatile field, so at most one helper is ever assigned.
        if (_voicemailHelper != null) {
            return _voicemailHelper;
        } else {
            synchronized(this) {
                if(_voicemailHelper == null) {
                    _voicemailHelper = new TransactionHolder(this);
                }
                return _voicemailHelper;
            }
        }
    }
}
