/*
 * Wires the app's object graph by hand. Context, SharedPreferences and Repository are each created
 * once and reused, while PreferencesManager and LocalData are built anew whenever asked for.
 * Callers obtain an instance through Builder and then call inject on an already constructed
 * BaseViewModel or ButtonClient. Those calls fill the repository or preferences-manager field from
 * the providers set up in initialize.
 */
package com.jaltatia.vantageremote.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaltatia.vantageremote.data.Repository;
import com.jaltatia.vantageremote.data.Repository_Factory;
import com.jaltatia.vantageremote.data.local.LocalData;
import com.jaltatia.vantageremote.data.local.LocalData_Factory;
import com.jaltatia.vantageremote.data.local.PreferencesManager;
import com.jaltatia.vantageremote.data.local.PreferencesManager_Factory;
import com.jaltatia.vantageremote.data.remote.ButtonClient;
import com.jaltatia.vantageremote.data.remote.ButtonClient_MembersInjector;
import com.jaltatia.vantageremote.viewModel.BaseViewModel;
import com.jaltatia.vantageremote.viewModel.BaseViewModel_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
    private Provider<Context> contextProvider;
    private Provider<LocalData> localDataProvider;
    private Provider<PreferencesManager> preferencesManagerProvider;
    private Provider<Repository> repositoryProvider;
    private Provider<SharedPreferences> sharedPreferencesProvider;

    private DaggerAppComponent(AppModule appModuleParam, DataModule dataModuleParam) {
        initialize(appModuleParam, dataModuleParam);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Bypasses preferencesManagerProvider but gives the same result: a fresh manager wrapping the
     * single cached SharedPreferences.
     */
    private PreferencesManager preferencesManager() {
        return new PreferencesManager(this.sharedPreferencesProvider.get());
    }

    /**
     * Steps must stay in this order, because each factory captures the provider assigned just
     * before it. Reordering would hand a null provider to the next factory.
     */
    private void initialize(final AppModule appModuleParam, final DataModule dataModuleParam) {
        // DoubleCheck memoizes the wrapped factory, so its first get computes the value and every
        // later get returns that same object.
        this.contextProvider = DoubleCheck.provider(AppModule_ContextFactory.create(appModuleParam));
        this.sharedPreferencesProvider = DoubleCheck.provider(DataModule_SharedPreferencesFactory.create(dataModuleParam, this.contextProvider));
        // Left unmemoized, so each request builds a new PreferencesManager, though all of them
        // share one SharedPreferences.
        this.preferencesManagerProvider = PreferencesManager_Factory.create(this.sharedPreferencesProvider);
        this.localDataProvider = LocalData_Factory.create(this.preferencesManagerProvider);
        // Memoizing here means the one LocalData captured at first use lives as long as the
        // Repository that every BaseViewModel receives.
        this.repositoryProvider = DoubleCheck.provider(Repository_Factory.create(this.localDataProvider));
    }

    @Override // com.jaltatia.vantageremote.di.AppComponent
    public void inject(BaseViewModel baseViewModel) {
        injectBaseViewModel(baseViewModel);
    }

    @Override // com.jaltatia.vantageremote.di.AppComponent
    public void inject(ButtonClient buttonClient) {
        injectButtonClient(buttonClient);
    }

    private BaseViewModel injectBaseViewModel(BaseViewModel instance) {
        BaseViewModel_MembersInjector.injectRepository(instance, this.repositoryProvider.get());
        return instance;
    }

    private ButtonClient injectButtonClient(ButtonClient instance) {
        // Each ButtonClient injection gets its own manager instance.
        ButtonClient_MembersInjector.injectSharedPreferences(instance, preferencesManager());
        return instance;
    }

    public static final class Builder {
        private AppModule appModule;
        private DataModule dataModule;

        private Builder() {
        }

        public Builder appModule(AppModule appModule) {
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        public Builder dataModule(DataModule dataModule) {
            this.dataModule = Preconditions.checkNotNull(dataModule);
            return this;
        }

        /**
         * Fails if appModule was never set. dataModule is optional and falls back to a
         * default-constructed module, so only appModule must be supplied.
         */
        public AppComponent build() {
            Preconditions.checkBuilderRequirement(this.appModule, AppModule.class);
            if (this.dataModule == null) {
                this.dataModule = new DataModule();
            }
            return new DaggerAppComponent(this.appModule, this.dataModule);
        }
    }
}
