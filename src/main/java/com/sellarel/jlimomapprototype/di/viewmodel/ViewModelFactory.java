/*
 * Hands ViewModelProvider whatever the provider filed under exactly the requested class returns.
 */
package com.sellarel.jlimomapprototype.di.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Creates the ViewModels that ViewModelModule puts in the map, with their injected constructors.
 */
public class ViewModelFactory implements ViewModelProvider.Factory {
    private final Map<Class<? extends ViewModel>, Provider<ViewModel>> creators;

    @Inject
    public ViewModelFactory(Map<Class<? extends ViewModel>, Provider<ViewModel>> creators) {
        this.creators = creators;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // The key must match exactly, so a subclass of a registered ViewModel is not found.
        Provider<ViewModel> creator = creators.get(modelClass);
        if (creator == null) {
            // Reached for any class missing from the map.
            throw new IllegalArgumentException("Unknown ViewModel " + modelClass);
        }
        // The unchecked cast holds only while each key's provider builds that key's class.
        return (T) creator.get();
    }
}
