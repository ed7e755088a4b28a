/*
 * In-memory stand-in for io.realm.Realm (Realm database library). Replaces the Android-only
 * Realm whose native core cannot load on a plain JVM: stored objects are kept in memory for the
 * life of the process.
 */
package io.realm;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final Realm defaultInstance = new Realm();

    /** Stored objects, one list per model class, in creation order. */
    private final Map<Class<?>, List<RealmObject>> objects = new LinkedHashMap<>();
    /** Every RealmList and RealmResults made, so a deleted object can be taken out of them. */
    private final List<WeakReference<List<?>>> holders = new ArrayList<>();

    private Realm() {
    }

    public static void init(Context context) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return defaultInstance;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        // Copies the store now, so objects created before findAll are missed, unlike Realm, whose
        // queries read the store when they run.
        List<E> stored = new ArrayList<>();
        List<RealmObject> list = objects.get(clazz);
        if (list != null) {
            for (RealmObject object : list) {
                stored.add(clazz.cast(object));
            }
        }
        return new RealmQuery<>(stored);
    }

    // Objects live in memory and every change is seen at once, so a transaction has nothing to
    // do; callers nest them freely.
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    /**
     * Makes and stores a new object of the class; its RealmList fields start as empty lists.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
            for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.getType() == RealmList.class) {
                        field.setAccessible(true);
                        if (field.get(object) == null) {
                            field.set(object, new RealmList<>());
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // No write transaction is needed here, unlike Realm, which throws IllegalStateException
        // outside one.
        objects.computeIfAbsent(clazz, k -> new ArrayList<>()).add(object);
        return object;
    }

    void track(List<?> holder) {
        holders.add(new WeakReference<>(holder));
    }

    /** Takes the object out of the store and out of every list that holds it. */
    void remove(RealmObject object) {
        List<RealmObject> list = objects.get(object.getClass());
        if (list != null) {
            list.removeIf(o -> o == object);
        }
        Iterator<WeakReference<List<?>>> it = holders.iterator();
        while (it.hasNext()) {
            List<?> holder = it.next().get();
            if (holder == null) {
                it.remove();
            } else {
                holder.removeIf(o -> o == object);
            }
        }
    }

    /** Reads a model field by name, private fields and superclass fields included. */
    static Object fieldValue(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass().getName());
    }
}
