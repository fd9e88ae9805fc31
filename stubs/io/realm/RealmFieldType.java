// Stand-in for Realm Java's io.realm.RealmFieldType: the property types the proxies' schemas name.
package io.realm;

public enum RealmFieldType {
  INTEGER, BOOLEAN, STRING, BINARY, FLOAT, DOUBLE, OBJECT, LIST,
  INTEGER_LIST, BOOLEAN_LIST, STRING_LIST, BINARY_LIST, FLOAT_LIST, DOUBLE_LIST
}
