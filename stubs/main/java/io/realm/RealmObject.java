// Stand-in for Realm (io.realm): Realm's Android build needs its native library and bytecode
// transformer, which do not run here. Base class of the stored models.
package io.realm;

public abstract class RealmObject {
}
