// Stand-in for Realm Java's io.realm.RealmList: a list of values or objects kept in a model.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

public class RealmList<E> extends ArrayList<E> {
  public RealmList() {
  }

  @SafeVarargs
  public RealmList(E... objects) {
    super(Arrays.asList(objects));
  }
}
