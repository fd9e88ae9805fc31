// Stand-in for Realm Java's io.realm.RealmResults: the objects a query found, in store order.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
  private final BaseRealm realm;
  private final List<E> items;
  private final boolean frozen;

  RealmResults(BaseRealm realm, List<E> items, boolean frozen) {
    this.realm = realm;
    this.items = items;
    this.frozen = frozen;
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

  public boolean isValid() {
    return !realm.isClosed();
  }

  public boolean isLoaded() {
    return true;
  }

  public boolean isFrozen() {
    return frozen;
  }

  /** A snapshot that stays readable after this realm's later writes. */
  public RealmResults<E> freeze() {
    realm.checkIfValid();
    return new RealmResults<>(realm, new ArrayList<>(items), true);
  }

  public boolean deleteAllFromRealm() {
    realm.checkIfInTransaction();
    if (items.isEmpty()) {
      return false;
    }
    for (E o : items) {
      realm.remove((RealmModel) o);
    }
    items.clear();
    return true;
  }
}
