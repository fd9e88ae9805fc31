// Stand-in for Realm Java's io.realm.Realm (the core is Android-only native code): an in-memory
// store per configuration path (see BaseRealm). Objects are kept as handed in, found by their
// fields and replaced by primary key; writes need a write transaction.
package io.realm;

import android.content.Context;
import io.realm.exceptions.RealmException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Realm extends BaseRealm {
  static Context applicationContext;

  public interface Transaction {
    void execute(Realm realm);
  }

  Realm(RealmConfiguration configuration) {
    super(configuration);
  }

  public static synchronized void init(Context context) {
    if (context == null) {
      throw new IllegalArgumentException("Non-null context required.");
    }
    Context app = context.getApplicationContext();
    applicationContext = app != null ? app : context;
  }

  public static Realm getInstance(RealmConfiguration configuration) {
    if (configuration == null) {
      throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
    }
    // Each call makes a new instance over the file's shared store, so closing one leaves the
    // others open; Realm Java returns one reference-counted instance per thread and configuration.
    return new Realm(configuration);
  }

  public void executeTransaction(Transaction transaction) {
    if (transaction == null) {
      throw new IllegalArgumentException("Transaction should not be null");
    }
    beginTransaction();
    try {
      transaction.execute(this);
      commitTransaction();
    } catch (Throwable e) {
      if (isInTransaction()) {
        cancelTransaction();
      }
      throw e;
    }
  }

  public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
    checkIfValid();
    return new RealmQuery<>(this, clazz);
  }

  public void insertOrUpdate(RealmModel object) {
    store(object, true, new IdentityHashMap<>());
  }

  /**
   * Stores a top-level object and the top-level objects it links to. With update, an object with
   * the same primary key is replaced in its place; without, a repeated key is an error.
   */
  private void store(RealmModel object, boolean update, Map<Object, Boolean> seen) {
    checkIfInTransaction();
    if (object == null) {
      throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
    }
    if (seen.put(object, Boolean.TRUE) != null) {
      return;
    }
    Class<?> clazz = object.getClass();
    if (Fields.isEmbedded(clazz)) {
      throw new IllegalArgumentException("Embedded objects cannot be copied into Realm by themselves. They need to be attached to a parent object");
    }
    Field pk = Fields.primaryKey(clazz);
    synchronized (store) {
      List<RealmModel> list = store.objects.computeIfAbsent(clazz, c -> new ArrayList<>());
      int at = -1;
      for (int i = 0; i < list.size() && at < 0; i++) {
        RealmModel o = list.get(i);
        if (o == object || (pk != null && Fields.same(Fields.get(o, pk), Fields.get(object, pk)))) {
          at = i;
        }
      }
      // The object itself is kept, not a copy, so later changes to it show in queries; Realm Java
      // copies its values and leaves the passed object unmanaged.
      if (at < 0) {
        list.add(object);
      } else if (update || list.get(at) == object) {
        list.set(at, object);
      } else {
        throw new RealmException("Primary key value already exists: " + Fields.get(object, pk) + " in " + clazz.getSimpleName());
      }
    }
    // Linked top-level objects are stored with their parent; embedded ones live inside it.
    for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field f : c.getDeclaredFields()) {
        if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
          continue;
        }
        f.setAccessible(true);
        Object value = Fields.get(object, f);
        Iterable<?> items = value instanceof RealmList ? (RealmList<?>) value : Collections.singletonList(value);
        for (Object item : items) {
          if (item instanceof RealmModel && !Fields.isEmbedded(item.getClass())) {
            store((RealmModel) item, true, seen);
          }
        }
      }
    }
  }
}
