// Stand-in for Realm Java's io.realm.RealmResults: the objects a query found, in store order.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
  private final BaseRealm realm;
  private final List<E> items;

  RealmResults(BaseRealm realm, List<E> items) {
    this.realm = realm;
    this.items = items;
  }

  @Override
  public E get(int index) {
    if (realm != null) {
      realm.checkIfValid();
    }
    return items.get(index);
  }

  @Override
  public int size() {
    return items.size();
  }

  /** A snapshot, readable on any thread and after this realm's later writes or its close. */
  public RealmResults<E> freeze() {
    realm.checkIfValid();
    return new RealmResults<>(null, new ArrayList<>(items));
  }
}
