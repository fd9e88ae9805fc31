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
    realm.checkIfValid();
    return items.get(index);
  }

  @Override
  public int size() {
    return items.size();
  }

  /** A snapshot that stays readable after this realm's later writes. */
  public RealmResults<E> freeze() {
    realm.checkIfValid();
    return new RealmResults<>(realm, new ArrayList<>(items));
  }
}
