package com.tortafen.inbox.tools

import com.google.gson.Gson

/**
 * The value as JSON text ("null" for null), for logs.
 */
fun Any?.toJSON(): String = Gson().toJson(this)
