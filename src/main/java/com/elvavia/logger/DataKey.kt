/*
 * Four keys: category, action, name and value of a data record.
 */
package com.elvavia.logger

enum class DataKey {
    CATEGORY,
    ACTION,
    NAME,
    VALUE
}
