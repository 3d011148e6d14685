package meldetec.acuity.mobile.security.storage

/**
 * Keys and values are plain strings; a missing key reads as null.
 */
interface SecureDataStorage {

    /**
     * removes all entities from the storage
     */
    fun clear()

    /**
     * return entry stored against a specific [key]
     */
    operator fun get(key: String): String?

    /**
     * removes entry against specific [key]
     */
    fun remove(key: String)

    /**
     * adds a [key] [value] pair to the storage.
     */
    operator fun set(key: String, value: String)

}
