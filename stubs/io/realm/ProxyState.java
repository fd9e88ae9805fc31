// Stand-in for Realm Java's io.realm.ProxyState: the row a generated proxy reads.
package io.realm;

import io.realm.internal.Row;

public final class ProxyState<E extends RealmModel> {
  private Row row;

  public Row getRow$realm() {
    return row;
  }

  public void setRow$realm(Row row) {
    this.row = row;
  }
}
