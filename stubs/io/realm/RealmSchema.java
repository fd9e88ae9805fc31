// Stand-in for Realm Java's io.realm.RealmSchema, which an open realm hands out. The in-memory
// store keeps objects as they are, not in proxy rows, so it has no columns to describe.
package io.realm;

/**
 * This schema is empty here, unlike Realm's, which lists and edits the stored classes.
 */
public class RealmSchema {
}
