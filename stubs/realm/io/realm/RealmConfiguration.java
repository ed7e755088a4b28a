/*
 * In-memory stand-in for io.realm.RealmConfiguration (Realm database library). The in-memory
 * Realm has nothing to configure, so this only carries the default configuration object.
 */
package io.realm;

public class RealmConfiguration {

    private RealmConfiguration() {
    }

    public static class Builder {

        /**
         * Needs no Realm.init first, unlike Realm's builder.
         */
        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
