/*
 * Factory for the app's package name. Unlike the singleton providers beside it, each create builds
 * a new instance bound to a Context provider. get reads the package name from whatever Context
 * that provider supplies at call time and rejects null through Preconditions.checkNotNull.
 */
package transport.persistence;

import android.content.Context;

import app.di.Factory;
import app.di.Preconditions;
import inject.Provider;

public final class PackageNameProvider implements Factory<String> {
  private final Provider<Context> contextProvider;

  public PackageNameProvider(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static PackageNameProvider create(Provider<Context> contextProvider) {
    return new PackageNameProvider(contextProvider);
  }

  public static String providePackageName(Context context) {
    return Preconditions.checkNotNull(
        TransportStorageConstants.readPackageName(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public String get() {
    return providePackageName(contextProvider.get());
  }
}
