// Stand-in for Realm Java's io.realm.ImportFlag, handed through the proxies' copy methods.
package io.realm;

public enum ImportFlag {
  CHECK_SAME_VALUES_BEFORE_SET
}
