// Stand-in for Realm Java's io.realm.RealmConfiguration: where a realm lives (directory and file
// name); the in-memory store keeps one set of objects per realm file.
package io.realm;

import java.io.File;

public class RealmConfiguration {
  private final File directory;
  private final String name;

  RealmConfiguration(Builder builder) {
    this.directory = builder.directory;
    this.name = builder.name;
  }

  public String getPath() {
    return new File(directory, name).getAbsolutePath();
  }

  public static class Builder {
    private File directory;
    private String name = "default.realm";

    public Builder() {
      if (Realm.applicationContext == null) {
        throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
      }
      directory = Realm.applicationContext.getFilesDir();
    }

    public Builder directory(File directory) {
      if (directory == null) {
        throw new IllegalArgumentException("Non-null 'dir' required.");
      }
      this.directory = directory;
      return this;
    }

    public Builder name(String name) {
      if (name == null || name.isEmpty()) {
        throw new IllegalArgumentException("A non-empty filename must be provided");
      }
      this.name = name;
      return this;
    }

    public Builder schemaVersion(long schemaVersion) {
      if (schemaVersion < 0) {
        throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
      }
      // The version is checked but not kept; Realm Java records it in the configuration.
      return this;
    }

    /** Modules name the classes a realm holds; the in-memory store takes any model class. */
    public Builder modules(Object baseModule, Object... additionalModules) {
      return this;
    }

    /** An in-memory store has no older schema on disk to migrate. */
    public Builder deleteRealmIfMigrationNeeded() {
      return this;
    }

    /** An in-memory store has no file space to compact. */
    public Builder compactOnLaunch() {
      return this;
    }

    public RealmConfiguration build() {
      return new RealmConfiguration(this);
    }
  }
}
