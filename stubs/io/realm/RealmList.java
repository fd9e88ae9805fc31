// Stand-in for Realm Java's io.realm.RealmList: a list of values or objects kept in a model.
// A list a proxy builds over a row's list column is managed and keeps that column (OsList).
package io.realm;

import io.realm.internal.OsList;
import java.util.ArrayList;
import java.util.Arrays;

public class RealmList<E> extends ArrayList<E> {
  private final OsList osList;

  public RealmList() {
    this.osList = null;
  }

  @SafeVarargs
  public RealmList(E... objects) {
    super(Arrays.asList(objects));
    this.osList = null;
  }

  /** The elements of a managed list stand in its row's list column, in order. */
  @SuppressWarnings("unchecked")
  public RealmList(Class<E> clazz, OsList osList, BaseRealm realm) {
    this.osList = osList;
    for (int i = 0; i < osList.size(); i++) {
      add((E) osList.getValue(i));
    }
  }

  public boolean isManaged() {
    return osList != null;
  }

  public OsList getOsList() {
    return osList;
  }
}
