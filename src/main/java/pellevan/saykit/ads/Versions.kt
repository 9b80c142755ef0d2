package pellevan.saykit.ads

/** Reads a static String field by reflection, such as a BuildConfig constant. */
fun readStaticField(clazz: Class<*>, name: String): String = clazz.getField(name).get(null) as String
