package com.lannofen.common.tool;

import java.lang.reflect.Field;

/**
 * Cette classe met a disposition des methode permetent de manipuler les variables
 * de type {@link Object}.
 */
public class ObjectUtil {

    /**
     * Compare {@code param obj1} et {@code param obj2}.
     * @param obj1 un objet {@link Object}.
     * @param obj2 un objet {@link Object}.
     * @return {@code true} si {@param obj1} est non {@code null} et égal à {@param obj2}.
     */
    public static boolean Equals(Object obj1, Object obj2) {
        // A null obj1 gives false even when obj2 is null too.
        return (obj1 != null) && (obj1.equals(obj2));
    }

    /**
     * Compare {@param o1} et {@param o2} lorsque les deux sont non {@code null}.
     * @param o1       Une variable {@link Object}.
     * @param o2       Une variable {@link Object}
     * @return {@code true} si {@param o1 ou o2} est {@code null} ou encore si {@param o1} est égale à {@param o2}.
     */
    public static boolean equalsOrNull(Object o1, Object o2) {
        // Either side being null counts as a match.
        return o1 == null || o2 == null || o1.equals(o2);
    }

    /**
     * @see ObjectUtil#toString(Object, boolean, boolean)
     */
    public static String toString(Object obj) {
        return toString(obj, false, true);
    }

    /**
     * @param obj Un objet.
     * @param onlyPublics {@code true} si on ne veut que les {@link Field} publics.
     * @param displayNullValue {@code True} si on veut afficher les valeurs à null.
     * @return Toutes les propriétés d'un objet {@link Object} et leurs valeurs.
     */
    public static String toString(Object obj, boolean onlyPublics, boolean displayNullValue) {

        // A null object gives null, not the text "null".
        if (obj == null) {
            return null;
        }

        try {
            // getFields includes inherited public fields; getDeclaredFields covers only this
            // class, private and static fields included, none from superclasses.
            StringBuilder ret = new StringBuilder();
            // Recuperation des champs publics, ou de tous les champs declares par la classe.

            Field[] f = onlyPublics ? obj.getClass().getFields() : obj.getClass().getDeclaredFields();

            ret.append(obj.getClass().getSimpleName() + " :\n");
            for (int i = 0; i < f.length; i++) {
                // Needed to read private fields; if access is refused the exception is caught
                // below.
                f[i].setAccessible(true);
                if (displayNullValue) {
                    ret.append("\t" + f[i].getName() + " -----> " + f[i].get(obj) + "\n");
                } else if (f[i].get(obj) != null) {
                    ret.append("\t" + f[i].getName() + " -----> " + f[i].get(obj) + "\n");
                }
            }
            return ret.toString();

        } catch (Exception e) {
            // Any failure discards the partial text and falls back to obj.toString().
            e.printStackTrace();
        }
        return obj.toString();
    }
}
