// Stand-in for Realm Java's io.realm.ProxyState: the realm, row and flags a generated proxy reads.
package io.realm;

import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import java.util.Collections;
import java.util.List;

public final class ProxyState<E extends RealmModel> {
  private BaseRealm realm;
  private Row row;
  private boolean acceptDefaultValue;
  private List<String> excludeFields = Collections.emptyList();
  private boolean underConstruction = true;

  public ProxyState(E model) {
  }

  public BaseRealm getRealm$realm() {
    return realm;
  }

  public void setRealm$realm(BaseRealm realm) {
    this.realm = realm;
  }

  public Row getRow$realm() {
    return row;
  }

  public void setRow$realm(Row row) {
    this.row = row;
  }

  public boolean getAcceptDefaultValue$realm() {
    return acceptDefaultValue;
  }

  public void setAcceptDefaultValue$realm(boolean acceptDefaultValue) {
    this.acceptDefaultValue = acceptDefaultValue;
  }

  public List<String> getExcludeFields$realm() {
    return excludeFields;
  }

  public void setExcludeFields$realm(List<String> excludeFields) {
    this.excludeFields = excludeFields;
  }

  public boolean isUnderConstruction() {
    return underConstruction;
  }

  public void setConstructionFinished() {
    underConstruction = false;
    excludeFields = null;
  }

  /** A linked object must be a proxy of this same realm. */
  public void checkValidObject(RealmModel value) {
    if (!(value instanceof RealmObjectProxy) || !RealmObject.isValid(value) || !RealmObject.isManaged(value)) {
      throw new IllegalArgumentException("'value' is not a valid managed object.");
    }
    if (((RealmObjectProxy) value).realmGet$proxyState().getRealm$realm() != realm) {
      throw new IllegalArgumentException("'value' belongs to a different Realm.");
    }
  }
}
