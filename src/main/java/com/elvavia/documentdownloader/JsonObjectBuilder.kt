/*
 * Builds org.json objects with a small DSL: each json call pushes a fresh object, runs the block,
 * whose `key to value` calls fill the object on top, then pops and returns it.
 */
package com.elvavia.documentdownloader

import java.util.ArrayDeque
import java.util.Deque

import org.json.JSONObject

class JsonObjectBuilder {
    private val deque: Deque<JSONObject> = ArrayDeque()

    fun json(build: JsonObjectBuilder.() -> Unit): JSONObject {
        deque.push(JSONObject())
        this.build()
        return deque.pop()
    }

    infix fun <T> String.to(value: T) {
        deque.peek().put(this, value)
    }
}

fun json(build: JsonObjectBuilder.() -> Unit): JSONObject = JsonObjectBuilder().json(build)
