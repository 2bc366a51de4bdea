// Stand-in for Realm's RealmObject: the base of stored models; the stand-in Realm stores their
// fields by reflection.
package io.realm;

public abstract class RealmObject {
}
