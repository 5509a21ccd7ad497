// Stand-in for Crashlytics Answers (analytics, not served): keeps the events that it is given.
package com.crashlytics.android.answers

class Answers private constructor() {

    val searchEvents = ArrayList<SearchEvent>()

    fun logSearch(event: SearchEvent) {
        searchEvents.add(event)
    }

    companion object {
        private val instance = Answers()

        @JvmStatic
        fun getInstance(): Answers = instance
    }
}

class SearchEvent {
    var query: String? = null
    val customAttributes = LinkedHashMap<String, String>()

    fun putQuery(query: String): SearchEvent = apply { this.query = query }

    fun putCustomAttribute(key: String, value: String): SearchEvent = apply { customAttributes[key] = value }
}
