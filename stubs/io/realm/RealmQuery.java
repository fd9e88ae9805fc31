// Stand-in for Realm Java's io.realm.RealmQuery: conditions on the stored objects' fields, read
// when the query runs.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {
  private final BaseRealm realm;
  private final Class<E> clazz;
  private final List<Predicate<Object>> conditions = new ArrayList<>();

  RealmQuery(BaseRealm realm, Class<E> clazz) {
    this.realm = realm;
    this.clazz = clazz;
  }

  public RealmQuery<E> equalTo(String fieldName, Integer value) {
    Field f = Fields.find(clazz, fieldName);
    conditions.add(o -> Fields.same(Fields.get(o, f), value));
    return this;
  }

  /**
   * Conditions are checked against the stored objects here, once. Unlike Realm's live results, the
   * list this returns never updates.
   */
  public RealmResults<E> findAll() {
    List<E> found = new ArrayList<>();
    for (E o : realm.objectsOf(clazz)) {
      boolean match = true;
      for (Predicate<Object> c : conditions) {
        match &= c.test(o);
      }
      if (match) {
        found.add(o);
      }
    }
    return new RealmResults<>(realm, found);
  }

  public E findFirst() {
    RealmResults<E> all = findAll();
    return all.isEmpty() ? null : all.get(0);
  }
}
