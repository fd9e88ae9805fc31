// Stand-in for Realm Java's io.realm.BaseRealm. Realm's core is Android-only native code, so this
// stand-in keeps every configuration's objects in memory: one Store per realm file, shared by the
// instances opened on it, that follows the file when it is renamed. Objects are stored as they
// are handed in; queries read their fields.
package io.realm;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public abstract class BaseRealm implements Closeable {
  static final Map<Object, Store> stores = new HashMap<>();

  /** The objects of one realm file, by their model class, and its single write lock. */
  static final class Store {
    final Map<Class<?>, List<RealmModel>> objects = new LinkedHashMap<>();
    final Semaphore writeLock = new Semaphore(1);
  }

  final RealmConfiguration configuration;
  final Store store;
  private boolean closed;
  private Map<Class<?>, List<RealmModel>> rollback;
  private final RealmSchema schema = new RealmSchema();

  BaseRealm(RealmConfiguration configuration) {
    this.configuration = configuration;
    synchronized (stores) {
      File file = new File(configuration.getPath());
      // A missing file is a new, empty realm, whatever an earlier one at this path held.
      boolean created = !file.exists();
      try {
        if (created) {
          file.getParentFile().mkdirs();
          file.createNewFile();
        }
        Object key = fileKey(file);
        Store current = created ? null : stores.get(key);
        if (current == null) {
          current = new Store();
          stores.put(key, current);
        }
        this.store = current;
      } catch (IOException e) {
        throw new IllegalStateException("Cannot open the realm file " + file, e);
      }
    }
  }

  /** The file's identity, which a rename keeps, so the objects go with the file. */
  static Object fileKey(File file) throws IOException {
    Object key = Files.readAttributes(file.toPath(), BasicFileAttributes.class).fileKey();
    return key != null ? key : file.getAbsolutePath();
  }

  public String getPath() {
    return configuration.getPath();
  }

  public boolean isClosed() {
    return closed;
  }

  public boolean isInTransaction() {
    return rollback != null;
  }

  public RealmSchema getSchema() {
    checkIfValid();
    return schema;
  }

  public void checkIfValid() {
    if (closed) {
      throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }
  }

  void checkIfInTransaction() {
    checkIfValid();
    if (!isInTransaction()) {
      throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }
  }

  /** Waits for the file's write lock, as another thread may hold it, and keeps what to restore. */
  public void beginTransaction() {
    checkIfValid();
    if (isInTransaction()) {
      throw new IllegalStateException("The Realm is already in a write transaction in " + getPath());
    }
    store.writeLock.acquireUninterruptibly();
    Map<Class<?>, List<RealmModel>> copy = new LinkedHashMap<>();
    synchronized (store) {
      for (Map.Entry<Class<?>, List<RealmModel>> e : store.objects.entrySet()) {
        copy.put(e.getKey(), new ArrayList<>(e.getValue()));
      }
    }
    rollback = copy;
  }

  public void commitTransaction() {
    checkIfInTransaction();
    rollback = null;
    store.writeLock.release();
  }

  /** Puts back the objects that the file held when the transaction began. */
  public void cancelTransaction() {
    checkIfInTransaction();
    synchronized (store) {
      store.objects.clear();
      // Only which objects the lists held is restored: fields changed on stored objects stay
      // changed, whereas Realm Java discards every write of the cancelled transaction.
      store.objects.putAll(rollback);
    }
    rollback = null;
    store.writeLock.release();
  }

  @Override
  public void close() {
    if (closed) {
      return;
    }
    if (isInTransaction()) {
      cancelTransaction();
    }
    closed = true;
  }

  /** The stored objects whose class is clazz or one of its subtypes, in insertion order. */
  <E> List<E> objectsOf(Class<E> clazz) {
    checkIfValid();
    List<E> found = new ArrayList<>();
    synchronized (store) {
      for (Map.Entry<Class<?>, List<RealmModel>> e : store.objects.entrySet()) {
        if (clazz.isAssignableFrom(e.getKey())) {
          for (RealmModel o : e.getValue()) {
            found.add(clazz.cast(o));
          }
        }
      }
    }
    return found;
  }
}
