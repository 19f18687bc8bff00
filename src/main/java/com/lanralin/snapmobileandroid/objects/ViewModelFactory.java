/*
 * Creates ContactListViewModel instances bound to the Application given to a ViewModelProvider.
 */
package com.lanralin.snapmobileandroid.objects;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.viewmodel.ContactListViewModel;

public final class ViewModelFactory implements ViewModelProvider.Factory {
    public final Application application;

    public ViewModelFactory(Application application) {
        this.application = application;
    }

    @Override
    public final <T extends ViewModel> T create(Class<T> modelClass) {
        // Passes when modelClass is ContactListViewModel or a supertype of it; any other class
        // throws IllegalArgumentException.
        if (!modelClass.isAssignableFrom(ContactListViewModel.class)) {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }

        return (T) new ContactListViewModel(application);
    }
}
