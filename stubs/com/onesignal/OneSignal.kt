// Stand-in for the OneSignal push SDK: keeps the tags sent, and drops those deleted, so that a run
// can read them.
package com.onesignal

object OneSignal {

    val tags = LinkedHashMap<String, String?>()

    @JvmStatic
    fun sendTag(key: String, value: String?) {
        tags[key] = value
    }

    @JvmStatic
    fun deleteTag(key: String) {
        tags.remove(key)
    }
}
